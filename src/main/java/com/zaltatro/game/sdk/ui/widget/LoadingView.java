/*
 * Vertical, centered layout with a loading image above a text label. The image animates only while
 * the view is visible: setVisibility starts the loading animation on VISIBLE when its resource id
 * is nonzero, and clears it for any other state, so hiding the view also stops the animation.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class LoadingView extends LinearLayout {
    private ImageView mImage;
    private TextView mText;

    public LoadingView(Context context) {

        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        this.mImage = new ImageView(getContext());

        this.mText = new TextView(getContext());
        initDrawable(context);
        // Both children share this one LayoutParams, so each gets the same 10px top margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = 10;
        addView(this.mImage, lp);
        addView(this.mText, lp);
    }

    private void initDrawable(Context context) {
        this.mImage.setImageResource(ResourceIds.StringRes.loadingImage);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            int animId = ResourceIds.AnimRes.loadingAnim;
            // A zero id means there is no animation resource, and the image then stays still.
            if (animId != 0) {
                Animation animation = AnimationUtils
                        .loadAnimation(getContext(), animId);
                this.mImage.startAnimation(animation);
            }
        } else {
            this.mImage.clearAnimation();
        }
    }

    public void setText(String text) {

        this.mText.setText(text);
    }

}
