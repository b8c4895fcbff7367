/*
 * For example, 7 dp at density 1.5 is 10.5, and adding 0.5 before the cast gives 11.
 */
package com.obbenex.sdk.util;

import android.content.Context;

public class CommonUtils {
	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
