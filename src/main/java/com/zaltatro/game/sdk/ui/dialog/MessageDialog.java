/*
 * Builds a message dialog from the messageDialog layout and exposes setters for each part. The
 * constructor looks up every part once, so the setters only change text, images, visibility,
 * gravity or padding of views already in place. Ok, cancel and the close icon start wired to
 * dismiss; CommonDialog's setOkListener and setCancelListener replace that listener, so a caller's
 * listener must dismiss the dialog itself when it should close.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Message dialog: optional title, icon and close button, a message (text or image), and an ok and
 * a cancel button that close it until a listener of the caller's replaces that.
 */
public class MessageDialog extends CommonDialog {

	private TextView titleText;
	private ImageView iconImage;
	private ImageView closeImage;
	private TextView messageText;
	private ImageView messageImage;
	private LinearLayout buttonLayout;

	/**
	 * One shared listener closes the dialog from the close icon, ok and cancel.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public MessageDialog(Activity activity) {
		// Theme 0 picks the platform's default dialog theme.
		super(activity, 0);
		// The no-title feature must be requested before setContentView adds the content; the
		// transparent window background leaves only the layout's own drawing visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// setContentView triggers CommonDialog.onContentChanged, which fills okButton and
		// cancelButton; the listeners set on them below rely on that.
		setContentView(ResourceIds.Layout.messageDialog);
		titleText = (TextView) findViewById(ResourceIds.Id.titleText);
		iconImage = (ImageView) findViewById(ResourceIds.Id.iconImage);
		closeImage = (ImageView) findViewById(ResourceIds.Id.closeImage);
		messageText = (TextView) findViewById(ResourceIds.Id.messageText);
		messageImage = (ImageView) findViewById(ResourceIds.Id.messageImage);
		buttonLayout = (LinearLayout) findViewById(ResourceIds.Id.buttonLayout);
		closeImage.setOnClickListener(dismissListener);
		okButton.setOnClickListener(dismissListener);
		cancelButton.setOnClickListener(dismissListener);
	}

	/**
	 * Shows the title, or hides it when empty. Also serves setTitle(int), which Dialog passes on as
	 * text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
		// TextUtils.isEmpty is true for both null and "", so either one hides the title and frees
		// its space.
		titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setTitleVisibility(int visibility) {
		titleText.setVisibility(visibility);
	}

	public void setIconResource(int drawableId) {
		iconImage.setImageResource(drawableId);
		// Setting an image also shows the icon.
		iconImage.setVisibility(View.VISIBLE);
	}

	public void setCloseVisibility(int visibility) {
		closeImage.setVisibility(visibility);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}

	public void setMessageGravity(int gravity) {
		messageText.setGravity(gravity);
	}

	/**
	 * Padding on every side of the message, in dp.
	 */
	public void setMessagePadding(int padding) {
		// dp to px with truncation: 8 dp at density 2.0 gives 16 px, while 3 dp at density 1.5
		// gives 4.5, cut to 4.
		int px = (int) (padding * getContext().getResources().getDisplayMetrics().density);
		messageText.setPadding(px, px, px, px);
	}

	/**
	 * Shows an image as (part of) the message.
	 */
	public void setMessageResId(int drawableId) {
		messageImage.setImageResource(drawableId);
		// The image is shown in addition to messageText, which keeps its current text.
		messageImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Text appearance of the message; 0 keeps the layout's.
	 */
	public void setStyle(int style) {
		if (style != 0) {
			// This Context-taking overload of setTextAppearance is the one available on all API
			// levels.
			messageText.setTextAppearance(getContext(), style);
		}
	}

	public void setCancelButtonVisibility(int visibility) {
		cancelButton.setVisibility(visibility);
	}

	public void setConfirmButtonVisibility(int visibility) {
		okButton.setVisibility(visibility);
	}

	public void setPositiveButtonBackground(int drawableId) {
		// Only the ok button's background changes; cancel keeps the layout's.
		okButton.setBackgroundResource(drawableId);
	}

	public void setButtonGravity(int gravity) {
		// Gravity of the row holding both buttons, e.g. Gravity.CENTER to center a lone ok button.
		buttonLayout.setGravity(gravity);
	}
}
