/*
 * Shows a code with a copy button and a close link, and a touch outside the dialog does not close
 * it. The constructor only stores the code; onCreate inflates the layout, binds the views and
 * fills in the text, so the views exist only after the dialog is first shown.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.sdk.utils.ResourceIds;

@SuppressLint("NewApi")
public class CopyCodeDialog extends Dialog {
	TextView codeText;
	TextView closeText;
	Button copyButton;

	String codeValue;

	public CopyCodeDialog(Context context, String code){
		super(context, ResourceIds.Style.isYoubiRecharge);
		codeValue = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(false);
		int layoutId = ResourceIds.Layout.copyCodeDialog;
		setContentView(layoutId);
		codeText = (TextView) findViewById(ResourceIds.Id.codeText);
		closeText = (TextView) findViewById(ResourceIds.Id.closeText);
		copyButton = (Button) findViewById(ResourceIds.Id.copyButton);

		// An empty or null code leaves whatever text the layout defines.
		if(!TextUtils.isEmpty(codeValue)) {
			codeText.setText(codeValue);
		}
		
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the text on screen rather than codeValue, so an empty code copies the
				// layout's default text.
				copyToClipboard(codeText.getText().toString(), getContext());
				Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Gets the older text ClipboardManager from CLIPBOARD_SERVICE and trims the content before
	 * storing it.
	 */
	public void copyToClipboard(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
	}
}
