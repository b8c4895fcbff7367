/*
 * Builds a grid of pay modes and reports each click to OnModeSelectedListener as a fixed mode
 * index, whatever grid position the item occupies. The three newInstance flags are stored as
 * arguments, read back in onCreate, and used by setupViews to decide which items and header rows
 * appear. The click handler reverses the layout choices so callers always see the same numbering:
 * 0, 1 and 2 for the first three modes, 3 for the game-coin mode (grid item or recommend row), and
 * 4 and 5 for the last two. A ratio-change broadcast refreshes the balance and discount text of
 * the recommend row.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.PayModeAdapter;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class PayModeListFragment extends BaseFragment {
	private GridView modeGrid;
	private PayModeAdapter modeAdapter;
	private Context context;
	/**
	 * Set when the recommend row replaces the game-coin grid item.
	 */
	private boolean showRecommend;
	/**
	 * 是否是充酷币
	 */
	private boolean isRechargeYoubi;
	/**
	 * Optional; when it is null, clicks on the grid and the recommend row do nothing.
	 */
	private OnModeSelectedListener modeListener;
	/**
	 * Rebuilt by each setupViews call; the clear() there keeps repeated calls from duplicating
	 * items.
	 */
	private ArrayList<PayModeAdapter.ModeItem> modeItems = new ArrayList<PayModeAdapter.ModeItem>();
	/**
	 * 0 不固定面额，大于 0 固定面额
	 */
	private int fixMoneyNum;

	public void setModeSelectedListener(OnModeSelectedListener modeSelectedListener) {
		modeListener = modeSelectedListener;
	}

	/**
	 * Values go into the arguments Bundle, so onCreate can read them back from getArguments().
	 */
	public static PayModeListFragment newInstance(boolean showRecommond, int fixMoneyNum, boolean isRechargeYoubi) {
		final PayModeListFragment fragment = new PayModeListFragment();
		Bundle args = new Bundle();
		args.putBoolean("showRecommend", showRecommond);
		args.putInt("fixMoneyNum", fixMoneyNum);
		args.putBoolean("isRechargeYoubi", isRechargeYoubi);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnModeSelectedListener {
		public void onModeSelected(int position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// getArguments() is expected to be non-null, so the fragment should be created through
		// newInstance.
		showRecommend = getArguments().getBoolean("showRecommend");
		fixMoneyNum = getArguments().getInt("fixMoneyNum");
		isRechargeYoubi = getArguments().getBoolean("isRechargeYoubi");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		// Adds the ratio-change action to the list; handleBroadcast matches the same string.
		actions.add("com.zaltatro.game.sdk.action_youbi_ratio_change");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		if (action.equals("com.zaltatro.game.sdk.action_youbi_ratio_change")) {
			// findView results are null-checked here, because the recommend row is set up only
			// when showRecommend is true and isRechargeYoubi is false.
			TextView retainYoubi =  (TextView)findView(ResourceIds.Id.retainYoubiText);
			if(retainYoubi!=null){
				// The cast truncates the converted amount; a quotient of 2.5 shows as 2.
				retainYoubi.setText("可用余额 " + (int) AccountManager.getInstance().getCurrentUser().getKubiNum() + "游币 （"
					+ (int) (AccountManager.getInstance().getCurrentUser().getKubiNum() / PayManager.getRatioBase()) + "元）");
			}
			ImageView redRound =  (ImageView)findView(ResourceIds.Id.redRoundImage);
			// With both the red point and a discount, the discount title replaces the balance text
			// just set.
			if (PayManager.isRedPointShown() && PayManager.hasDiscount()) {
				if (redRound != null) {
					redRound.setVisibility(View.VISIBLE);
				}
				if(retainYoubi!=null){
					retainYoubi.setText(PayManager.getDiscountTitle());
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int resid = ResourceIds.Layout.payModeList;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			resid = ResourceIds.Layout.payModeListLand;
		}
		return inflater.inflate(resid, null);
	}

	private void setupViews() {
		TextView accountTv = (TextView) findView(ResourceIds.Id.accountText);
		accountTv.setText(Html.fromHtml("<font color=#33333>账号：</font><font color=#479dfc>"
				+ AccountManager.getInstance().getDisplayName() + "</font>"));
		TextView youbiTv = (TextView) findView(ResourceIds.Id.youbiBalanceText);
		int youbiNum = (int) AccountManager.getInstance().getCurrentUser().getKubiNum();
		youbiTv.setText(Html.fromHtml("<font color=#33333>游币余额：</font><font color=#479dfc>" + youbiNum + "游币（"
				+ youbiNum / PayManager.getRatioBase() + "元）</font>"));
		modeGrid = (GridView) findView(ResourceIds.Id.payModeGrid);
		// 展示推荐的游币支付项
		if (showRecommend && !isRechargeYoubi) {
			RelativeLayout recommedLayout = (RelativeLayout) findView(ResourceIds.Id.recommendLayout);
			recommedLayout.setVisibility(View.VISIBLE);
			TextView retainYoubi = (TextView) findView(ResourceIds.Id.retainYoubiText);
			retainYoubi.setText("可用余额 " + (int) AccountManager.getInstance().getCurrentUser().getKubiNum() + "游币 （"
					+ (int) (AccountManager.getInstance().getCurrentUser().getKubiNum() / PayManager.getRatioBase())
					+ "元）");
			ImageView redRound = (ImageView) findView(ResourceIds.Id.redRoundImage);
			if (PayManager.isRedPointShown() && PayManager.hasDiscount()) {
				redRound.setVisibility(View.VISIBLE);
				retainYoubi.setText(PayManager.getDiscountTitle());
			}
			RelativeLayout recommendItemLayout = (RelativeLayout) findView(ResourceIds.Id.recommendItemLayout);
			recommendItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (modeListener != null)
						modeListener.onModeSelected(3);
				}
			});
		}
		// Item order: modes 0 and 1 always; mode 2 only when the amount is not fixed; game coin
		// only when there is neither a recommend row nor a coin recharge; modes 4 and 5 only when
		// the amount is not fixed.
		modeItems.clear();
		modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payMode0, ResourceIds.Misc.payMode0Label));
		modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payMode1, ResourceIds.Misc.payMode1Label));
		if (fixMoneyNum <= 0) {
			modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payMode2, ResourceIds.Misc.payMode2Label));
		}
		if (!showRecommend && !isRechargeYoubi) {
			modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payModeYoubi, ResourceIds.Misc.payModeYoubiLabel));
		}
		if (fixMoneyNum <= 0) {
			modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payMode4, ResourceIds.Misc.payMode4Label));
			modeItems.add(new PayModeAdapter.ModeItem(ResourceIds.StringRes.payMode5, ResourceIds.Misc.payMode5Label));
		}
		modeAdapter = new PayModeAdapter(modeItems, context);
		modeGrid.setAdapter(modeAdapter);
		modeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the grid position back to the fixed index. Example: with a recommend
				// row and no fixed amount, the grid holds 0,1,2,4,5, so position 3 reports 4. With
				// a fixed amount and no recommend row, the grid holds 0,1,game coin, so position 2
				// reports 3.
				if (modeListener != null) {
					if (isRechargeYoubi) {
						// A coin recharge never has the game-coin item, so positions from 3 up
						// move by one. With a fixed amount only positions 0 and 1 exist, and they
						// pass through unchanged.
						if (position >= 3) {
							modeListener.onModeSelected(position + 1);
						} else {
							modeListener.onModeSelected(position);
						}
					} else {
						if ((showRecommend) && position >= 3 && fixMoneyNum <= 0) {
							modeListener.onModeSelected(position + 1);
						} else if (!showRecommend && fixMoneyNum > 0 && position == 2) {
							modeListener.onModeSelected(3);
						} else {
							// Every other layout matches the fixed numbering position for
							// position, for example the full six-item grid.
							modeListener.onModeSelected(position);
						}
					}
				}
			}
		});
	}

}
