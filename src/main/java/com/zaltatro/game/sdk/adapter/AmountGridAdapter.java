/*
 * Amount grid that works exactly like AmountAdapter.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;

/**
 * Amount grid of the Alipay page.
 */
public class AmountGridAdapter extends AmountAdapter {

	public AmountGridAdapter(Context context, int[] amounts, int type) {
		super(context, amounts, type);
	}
}
