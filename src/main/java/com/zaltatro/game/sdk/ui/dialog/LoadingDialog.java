/*
 * Builds a centered, semi-transparent loading dialog through a static factory, and starts a
 * spinning image on focus changes. create stores the newest dialog in a static field. The instance
 * methods act on that field and return it, so calls can be chained after create.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 等待加载框
 */
public class LoadingDialog extends Dialog {

	/**
	 * Replaced on every create call, and the instance methods use it instead of this.
	 */
	private static LoadingDialog instance = null;
	
	public LoadingDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context, ResourceIds.Style.loadingTheme);
		instance.setContentView(ResourceIds.Layout.loadingDialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Neither the back key nor an outside touch can close it, so only code can dismiss it.
		instance.setCancelable(false);
		instance.setCanceledOnTouchOutside(false);
		Window window = instance.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f; // 窗口半透明
		window.setAttributes(lp);
		return instance;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs when the window gains focus and when it loses focus, and restarts the animation
		// each time.
		if (instance != null) {
			ImageView imageView = (ImageView)instance.findViewById(ResourceIds.Id.loadingImage);
			Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceIds.Anim.loading);
			imageView.startAnimation(animation);
		}
	}
	
	public LoadingDialog setMessage(String strMessage){
		TextView tvMsg = (TextView)instance.findViewById(ResourceIds.Id.messageText);
		// If the layout has no message view, the text is ignored.
		if(tvMsg != null){
			tvMsg.setText(strMessage);
		}
		return instance;
	}

	public LoadingDialog setChangeAccountListener(final ChangeAccountListener listener){
		TextView tvAccountChange = (TextView)instance.findViewById(ResourceIds.Id.changeAccountText);
		tvAccountChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.clickChangeAccount();
				}
			}
		});
		return instance;
	}
	
	public interface ChangeAccountListener {
		public void clickChangeAccount();
	}
}
