/*
 * Gives ContentDialog a content view that holds only an image, and lets callers set the picture
 * and a tap handler on it.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class ImagePanel extends ContentDialog{
    private ImageView imageView;
    
	public ImagePanel(Activity activity) {
		super(activity);
	}

	@Override
	protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(ResourceIds.Layout.imagePanel, null);
        // imageView is assigned only here, so every setter below needs createContentView to have
        // run first.
        imageView = (ImageView)contentView.findViewById(ResourceIds.Id.panelImage);
		return contentView;
	}
	
	public void setImageClickListener(View.OnClickListener listner) {
	    // A null listener is ignored, and any earlier listener stays on the image.
	    if(listner != null) {
	        imageView.setOnClickListener(listner);
	    }
	}
	
	public void setImageResource(int resid) {
	    imageView.setImageResource(resid);
	}
	
	public void setImageBitmap(Bitmap bm) {
	    imageView.setImageBitmap(bm);
	}
}
