/*
 * Shows a dialog pinned to the bottom of the screen with three text choices for take photo, album
 * and cancel, and passes each tap to a listener the caller sets. The constructor loads the layout,
 * stretches the window to the full display width at the bottom edge, and then binds the three
 * views. Each view gets a fixed click handler that reads its listener field at click time, so the
 * setters work whether they are called before or after the dialog is shown. None of these clicks
 * dismisses the dialog; any dismissing is left to the listeners.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.framework.base.BaseDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class AvatarPickDialog extends BaseDialog{
    private TextView takePhotoText;
    private TextView albumText;
    private TextView cancelModifyText;
    
    private View.OnClickListener takePhotoListener;
    private View.OnClickListener albumListener;
    private View.OnClickListener cancelModifyListener;
    
	public AvatarPickDialog (Activity activity){
		// Uses a fixed theme from ResourceIds, so both constructors end in the same window setup.
		this(activity, ResourceIds.Style.isYoubiRecharge);
	}
    
	public AvatarPickDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		setCanceledOnTouchOutside(true);
		setContentView(ResourceIds.Layout.avatarPickDialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // Width comes from the activity's default display, not from the dialog window. On a
        // 1080-pixel-wide screen lp.width becomes 1080, and the height follows the content.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int parentWidth = dm.widthPixels;
        lp.width = parentWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        
        initViews();
	}
	
    private void initViews() {
        takePhotoText = (TextView) findViewById(ResourceIds.Id.takePhotoText);
        albumText = (TextView) findViewById(ResourceIds.Id.albumText);
        cancelModifyText = (TextView) findViewById(ResourceIds.Id.cancelModifyText);
        
        // When no listener is set, a tap does nothing instead of failing.
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(takePhotoListener != null) {
                    takePhotoListener.onClick(v);
                }
            }
        });
        
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(albumListener != null) {
                    albumListener.onClick(v);
                }
            }
        });
        
        cancelModifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelModifyListener != null) {
                    cancelModifyListener.onClick(v);
                }
            }
        });
    }
    
    public void setTakePhotoListener(View.OnClickListener onTakePhotoListener) {
        this.takePhotoListener = onTakePhotoListener;
    }
    
    public void setCancelModifyListener(View.OnClickListener onCancelModifyListener) {
        this.cancelModifyListener = onCancelModifyListener;
    }
    
    public void setAlbumListener(View.OnClickListener onAlbumListener) {
        this.albumListener = onAlbumListener;
    }
}
