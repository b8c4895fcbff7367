/*
 * Stand-in for the host proxy framework's alert dialog (not part of this project): a title, a
 * message, a confirm button that calls the listener and an optional cancel button. Both close it.
 */
package cc.dkmproxy.framework.recharge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RaltatoAlertDailog extends Dialog {
	public interface GameDialogListener {
		void onclick();
	}

	public final Button okButton;
	public final Button cancelButton;
	private final TextView messageTv;
	private GameDialogListener listener;

	public RaltatoAlertDailog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		messageTv = new TextView(context);
		layout.addView(messageTv);
		okButton = new Button(context);
		cancelButton = new Button(context);
		cancelButton.setVisibility(View.GONE);
		layout.addView(okButton);
		layout.addView(cancelButton);
		setContentView(layout);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onclick();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** titleRes names a string resource for the title; message, ok and cancel are texts ("" keeps it). */
	public void replaceResource(String titleRes, String message, String okText, String cancelText) {
		int titleId = getContext().getResources().getIdentifier(titleRes, "string", getContext().getPackageName());
		if (titleId != 0) {
			setTitle(titleId);
		}
		if (message.length() > 0) {
			messageTv.setText(message);
		}
		okButton.setText(okText);
		cancelButton.setText(cancelText);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setDialogListener(GameDialogListener listener) {
		this.listener = listener;
	}

	public void setCancelButtonShow(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
