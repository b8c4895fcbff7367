package com.zaltatro.game.sdk.adapter;

import android.content.Context;

/**
 * Amount grid of the balance and UnionPay pages.
 */
public class KubiAmountAdapter extends AmountAdapter {

	public KubiAmountAdapter(Context context, int[] amounts, int type) {
		super(context, amounts, type);
	}
}
