/*
 * Stand-in for the host proxy framework's customer-service screen (not part of this project).
 */
package cc.dkmproxy.framework.extend;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AkCustomerAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("Customer service");
		setContentView(textView);
	}
}
