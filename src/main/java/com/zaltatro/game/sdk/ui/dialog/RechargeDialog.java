/*
 * Shows a recharge confirmation with the card type, the amount and an optional gain, as a
 * CommonDialog with OK, cancel and close controls. setContentView triggers onContentChanged, which
 * binds the views, makes close and cancel dismiss, and sets the default button labels. Callers
 * then attach an OK listener and fill in the details through setRechargeInfo.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class RechargeDialog extends CommonDialog {
	
	private Button okButton;
	private Button cancelButton;
	private TextView kindText;
	private TextView amountText;
	private TextView gainText;
	private TextView extraText;
	private ImageView closeImage;
	private View contentLayout;
    private View dividerView;

	private android.view.View.OnClickListener closeListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RechargeDialog.this.dismiss();
		}
	};

	private android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RechargeDialog.this.dismiss();
		}
	};

	protected Activity activity;

	/**
	 * requestWindowFeature runs before the setContentView in initLayout, because window features
	 * must be requested before content is added.
	 */
	public RechargeDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.activity = activity;
		initLayout();
	}

	public RechargeDialog(Activity activity) {
		this(activity, 0);
	}

	private void initLayout() {
		int layoutId = ResourceIds.Layout.rechargeDialog;
		setContentView(layoutId);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		
		okButton = (Button) findViewById(ResourceIds.Id.okButton);
		// Each required control is checked, and a missing one throws from inside the constructor.
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
		}
		cancelButton = (Button) findViewById(ResourceIds.Id.cancelButton);
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
		}
		closeImage = (ImageView) findViewById(ResourceIds.Id.closeImage);
		if (closeImage == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is 'R.id.kg_iv_close'");
		}
		closeImage.setOnClickListener(closeListener);
		// A later setCancelListener replaces this dismiss handler.
		cancelButton.setOnClickListener(cancelListener);
		
		kindText = (TextView) findViewById(ResourceIds.Id.kindText);
		amountText = (TextView) findViewById(ResourceIds.Id.amountText);
		gainText = (TextView) findViewById(ResourceIds.Id.gainText);
		
		extraText = (TextView) findViewById(ResourceIds.Id.titleText);
		
		contentLayout = findViewById(ResourceIds.Id.infoLayout);
        dividerView = findViewById(ResourceIds.Id.dividerLine);
		setOkText("确定");
		setCancelText("取消");
	}

	@Override
	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	@Override
	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
	
	/**
	 * Fills three lines, each with a grey label and an orange value. rechargeValue is printed as a
	 * whole number followed by a fixed unit suffix.
	 */
	public void setRechargeInfo(String kindName, int rechargeValue, String youxibi) {
		kindText.setText(Html.fromHtml("<font color=#ff666666>充值卡类型：</font><font color=#fc5f28>" + kindName + "</font>"));
		amountText.setText(Html.fromHtml("<font color=#ff666666>充值金额：</font><font color=#fc5f28>" + rechargeValue + "元</font>"));
		// A null gain hides its line with GONE; the else branch sets only the text and does not
		// change visibility.
		if(youxibi == null) {
            gainText.setVisibility(View.GONE);
        } else {
            gainText.setText(Html.fromHtml("<font color=#ff666666>您将获得：</font><font color=#fc5f28>" + youxibi + "</font>"));
        }
	}
    
}
