/*
 * Reports pay records as a list, or failure text. ChargeHistoryActivity treats a null or empty
 * list as no records.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.PayRecord;

import java.util.ArrayList;

/**
 * 消费记录结果
 */
public interface PayRecordListener {

	void onSuccess(ArrayList<PayRecord> records);

	void onFailed(String msg);
}
