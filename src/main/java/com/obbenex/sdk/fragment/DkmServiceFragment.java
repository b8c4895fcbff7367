/*
 * Builds, entirely in code, a customer-service form where the user picks one of four problem
 * categories, enters a phone number and a description of up to 500 characters, may attach one
 * picture, and then submits it through DkmProblemModel.question. onCreateView must run first,
 * because it sets context, computes the pixel sizes and creates every widget that onClick and
 * onActivityResult later read. The four radio buttons are not in a RadioGroup, so onClick keeps
 * them exclusive by hand and records the choice in problemType. A picked picture arrives through
 * onActivityResult, which shows a scaled copy and keeps its Base64 text in bitmapBase64 for the
 * next submit.
 */
package com.obbenex.sdk.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.activity.DkmMainActivity;
import com.obbenex.sdk.model.DkmProblemModel;
import com.obbenex.sdk.util.BitmapUtil;
import com.obbenex.sdk.util.CommonUtils;
import com.obbenex.sdk.util.ResourcesUtil;
import com.obbenex.sdk.util.ToastUtil;
import com.obbenex.sdk.view.HistoryListPopWindow;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmServiceFragment extends DkmBaseFragment implements View.OnClickListener {

	/**
	 * Tags the gallery request so onActivityResult can tell its reply apart from other results
	 * delivered to this fragment.
	 */
	private static final int REQUESTCODE = 102;// 选择图片请求码

	/**
	 * Taken from the inflater in onCreateView and null until then, so initSize and anything that
	 * uses the dip_* sizes must run after it is set.
	 */
	private Context context;

	/**
	 * Pixel sizes for 1, 5, 15, 35, 45, 48, 80 and 150 dp, filled by initSize; they stay 0 until
	 * onCreateView calls it.
	 */
	private int dip_1;
	private int dip_5;
	private int dip_15;
	private int dip_35;
	private int dip_45;
	private int dip_48;
	private int dip_80;
	private int dip_150;
	
	/**
	 * These widgets are created in onCreateView and read by onClick and onActivityResult, so both
	 * handlers assume the view has already been built.
	 */
	private EditText phoneEt;
	private EditText descriptEt;
	private TextView remainLengthTv;
	private ImageView problemHistoryIv;
	private ImageView addImgIv;
	private Button submitBtn;

	/**
	 * Created again on each onCreateView and opened from the history image in onClick.
	 */
	private HistoryListPopWindow popWin;

	/**
	 * Serves both as the length cap set on descriptEt and as the starting count shown in
	 * remainLengthTv; nothing here changes it after construction.
	 */
	private int remainLength = 500;

	/**
	 * Laid out as two rows of two inside plain LinearLayouts rather than a RadioGroup, so onClick
	 * must clear and set their checked state itself.
	 */
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;

	// 问题类型 1支付问题 2帐号问题 3游戏故障 4其他问题
	private int problemType = 1;

	/**
	 * Stays null until a picture is picked, so a form submitted without a picture passes null to
	 * the question call.
	 */
	private String bitmapBase64;// 图片base64编码
	/**
	 * Holds the scaled picture currently shown on addImgIv, so it can be recycled when a newer
	 * pick replaces it.
	 */
	private Bitmap bitmap;

	public DkmServiceFragment(DkmMainActivity activity) {
		super(activity);
	}

	/**
	 * Every value depends on the context field, so this must follow the assignment in
	 * onCreateView.
	 */
	private void initSize() {
		dip_1 = CommonUtils.dip2px(context, 1);
		dip_5 = CommonUtils.dip2px(context, 5);
		dip_15 = CommonUtils.dip2px(context, 15);
		dip_35 = CommonUtils.dip2px(context, 35);
		dip_45 = CommonUtils.dip2px(context, 45);
		dip_48 = CommonUtils.dip2px(context, 48);
		dip_80 = CommonUtils.dip2px(context, 80);
		dip_150 = CommonUtils.dip2px(context, 150);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Set before initSize because the size conversions read this field.
		context = inflater.getContext();
		initSize();

		popWin = new HistoryListPopWindow(context);

		// The view tree is a ScrollView, then mainLayout filling it, then formLayout holding every
		// section from top to bottom, so a tall form can scroll on small screens.
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.LTGRAY);

		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Child views are built with mActivity, while mainLayout and the ScrollView use the
		// inflater's context.
		LinearLayout formLayout = new LinearLayout(mActivity);
		formLayout.setPadding(dip_15, dip_15, dip_15, 0);
		formLayout.setOrientation(LinearLayout.VERTICAL);

		// 问题类型
		LinearLayout.LayoutParams typeTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView typeTv = new TextView(mActivity);
		typeTv.setText("问题类型");
		typeTv.setTextSize(18);
		typeTv.setTextColor(DKMConfigManager.CX_COLOR);
		formLayout.addView(typeTv, typeTvLayoutParams);

		LinearLayout.LayoutParams radioGroupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout radioGroupLayout = new LinearLayout(mActivity);
		radioGroupLayout.setOrientation(LinearLayout.VERTICAL);
		radioGroupLayout.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams radioGroupLineOneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioGroupLineOneLayoutParams.setMargins(dip_5, dip_5, dip_5, dip_5);
		LinearLayout radioGroupLineOne = new LinearLayout(mActivity);
		LinearLayout.LayoutParams radioButton1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioButton1LayoutParams.weight = 1;
		radioButton1 = new RadioButton(mActivity);
		radioButton1.setText("支付问题");
		radioButton1.setTextColor(Color.GRAY);
		// Matches the default problemType of 1, so a form submitted without touching the buttons
		// reports category 1.
		radioButton1.setChecked(true);// 默认选中第一个
		// Each button gets its own StateListDrawable from a separate getRadioDrawable call.
		radioButton1.setButtonDrawable(getRadioDrawable());
		radioButton1.setOnClickListener(this);
		radioGroupLineOne.addView(radioButton1, radioButton1LayoutParams);

		LinearLayout.LayoutParams radioButton2LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioButton2LayoutParams.weight = 1;
		radioButton2 = new RadioButton(mActivity);
		radioButton2.setText("帐号问题");
		radioButton2.setTextColor(Color.GRAY);
		radioButton2.setButtonDrawable(getRadioDrawable());
		radioButton2.setOnClickListener(this);
		radioGroupLineOne.addView(radioButton2, radioButton2LayoutParams);

		radioGroupLayout.addView(radioGroupLineOne, radioGroupLineOneLayoutParams);

		LinearLayout.LayoutParams radioGroupLineTwoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioGroupLineTwoLayoutParams.setMargins(dip_5, dip_5, dip_5, dip_5);
		LinearLayout radioGroupLineTwo = new LinearLayout(mActivity);

		LinearLayout.LayoutParams radioButton3LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioButton3LayoutParams.weight = 1;
		radioButton3 = new RadioButton(mActivity);
		radioButton3.setText("游戏故障");
		radioButton3.setTextColor(Color.GRAY);
		radioButton3.setButtonDrawable(getRadioDrawable());
		radioButton3.setOnClickListener(this);
		radioGroupLineTwo.addView(radioButton3, radioButton3LayoutParams);

		LinearLayout.LayoutParams radioButton4LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		radioButton4LayoutParams.weight = 1;
		radioButton4 = new RadioButton(mActivity);
		radioButton4.setText("其它问题");
		radioButton4.setTextColor(Color.GRAY);
		radioButton4.setButtonDrawable(getRadioDrawable());
		radioButton4.setOnClickListener(this);
		radioGroupLineTwo.addView(radioButton4, radioButton4LayoutParams);

		radioGroupLayout.addView(radioGroupLineTwo, radioGroupLineTwoLayoutParams);

		formLayout.addView(radioGroupLayout, radioGroupLayoutParams);

		// First of two divider lines; the second follows the contact section.
		addFormLine(formLayout);

		// 联系方式
		LinearLayout.LayoutParams contactTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView contactTv = new TextView(mActivity);
		contactTv.setText("联系方式");
		contactTv.setTextSize(18);
		contactTv.setTextColor(DKMConfigManager.CX_COLOR);
		formLayout.addView(contactTv, contactTvLayoutParams);

		LinearLayout.LayoutParams phoneEtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip_45);
		phoneEt = new EditText(mActivity);
		phoneEt.setSingleLine();
		phoneEt.setHint("请输入手机号码");
		phoneEt.setHighlightColor(Color.TRANSPARENT);
		phoneEt.setBackgroundColor(Color.WHITE);
		phoneEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		formLayout.addView(phoneEt, phoneEtLayoutParams);

		LinearLayout.LayoutParams contactTipsTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView contactTipsTv = new TextView(mActivity);
		contactTipsTv.setText("必要时客服电话或短信通知您");
		contactTipsTv.setTextSize(12);
		contactTipsTv.setTextColor(Color.WHITE);
		formLayout.addView(contactTipsTv, contactTipsTvLayoutParams);

		addFormLine(formLayout);

		// 问题描述
		LinearLayout.LayoutParams descriptTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView descriptTv = new TextView(mActivity);
		descriptTv.setText("问题描述");
		descriptTv.setTextSize(18);
		descriptTv.setTextColor(DKMConfigManager.CX_COLOR);
		formLayout.addView(descriptTv, descriptTvLayoutParams);

		LinearLayout.LayoutParams descriptLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout descriptLayout = new LinearLayout(mActivity);
		descriptLayout.setBackgroundColor(Color.WHITE);
		descriptLayout.setGravity(Gravity.CENTER_VERTICAL);
		descriptLayout.setPadding(dip_5, dip_5, dip_5, dip_5);

		LinearLayout.LayoutParams descriptEtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the description field take all the width left after the 1 dp divider and
		// the picture column.
		descriptEtLayoutParams.weight = 1;
		descriptEt = new EditText(mActivity);
		descriptEt.setHeight(dip_80);
		descriptEt.setTextSize(12);
		descriptEt.setGravity(Gravity.TOP);
		descriptEt.setHint("请您提供详细的描述（区服、角色、事件、时间），如能提供截图，将更利于我们为您解决问题。");
		descriptEt.setBackgroundColor(Color.TRANSPARENT);
		// Caps typed text at remainLength characters, which keeps the counter computed in
		// afterTextChanged at 0 or above.
		descriptEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(remainLength) });
		descriptEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from the cap. For example, 120 characters typed gives 500 - 120 =
				// 380, shown as the remaining count.
				int num = remainLength - s.toString().length();
				remainLengthTv.setText("文字剩余：" + num);
			}
		});
		descriptLayout.addView(descriptEt, descriptEtLayoutParams);

		// 分割线
		LinearLayout descriptSplitLine = new LinearLayout(mActivity);
		descriptSplitLine.setBackgroundColor(Color.LTGRAY);
		// A bar 1 dp wide, stretched to the row's height, separates the text field from the
		// picture button.
		LinearLayout.LayoutParams descriptSplitLineLayoutParams = new LinearLayout.LayoutParams(dip_1, LinearLayout.LayoutParams.MATCH_PARENT);
		descriptSplitLineLayoutParams.leftMargin = dip_5;
		descriptSplitLineLayoutParams.rightMargin = dip_5;
		descriptLayout.addView(descriptSplitLine, descriptSplitLineLayoutParams);

		LinearLayout.LayoutParams addImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout addImgLayout = new LinearLayout(mActivity);
		addImgLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams addImgIvLayoutParams = new LinearLayout.LayoutParams(dip_48, dip_48);
		addImgIv = new ImageView(mActivity);
		addImgIv.setImageResource(ResourcesUtil.getDrawableId(mActivity, "cx_sdk_add_img"));
		// Clicks go to onClick, which opens the system picture picker.
		addImgIv.setOnClickListener(this);
		addImgLayout.addView(addImgIv, addImgIvLayoutParams);

		LinearLayout.LayoutParams addImgTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView addImgTv = new TextView(mActivity);
		addImgTv.setText("上传图片");
		addImgTv.setTextSize(12);
		addImgLayout.addView(addImgTv, addImgTvLayoutParams);

		descriptLayout.addView(addImgLayout, addImgLayoutParams);

		formLayout.addView(descriptLayout, descriptLayoutParams);

		LinearLayout.LayoutParams remainLengthTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		remainLengthTv = new TextView(mActivity);
		// Shows the full allowance before any typing triggers afterTextChanged.
		remainLengthTv.setText("文字剩余：" + remainLength);
		remainLengthTv.setTextSize(12);
		remainLengthTv.setTextColor(Color.WHITE);
		formLayout.addView(remainLengthTv, remainLengthTvLayoutParams);

		LinearLayout.LayoutParams submitBtnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		submitBtnLayoutParams.topMargin = dip_15;
		submitBtnLayoutParams.bottomMargin = dip_15;

		submitBtn = new Button(mActivity);
		submitBtn.setText("提交问题");
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		submitBtn.setTextColor(Color.WHITE);
		submitBtn.setBackgroundColor(DKMConfigManager.CX_COLOR);
		submitBtn.setOnClickListener(this);
		formLayout.addView(submitBtn, submitBtnLayoutParams);

		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout infoLayout = new LinearLayout(mActivity);

		LinearLayout.LayoutParams telInfoTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both text views take weight 1 around the fixed 150 by 35 dp history image, so they split
		// the remaining width between them.
		telInfoTvLayoutParams.weight = 1;
		TextView telInfoTv = new TextView(mActivity);
		telInfoTv.setText("客服电话：4000000000");
		telInfoTv.setTextSize(12);
		telInfoTv.setTextColor(DKMConfigManager.CX_COLOR);
		infoLayout.addView(telInfoTv, telInfoTvLayoutParams);

		LinearLayout.LayoutParams problemHistoryIvLayoutParams = new LinearLayout.LayoutParams(dip_150, dip_35);
		problemHistoryIv = new ImageView(mActivity);
		problemHistoryIv.setImageResource(ResourcesUtil.getDrawableId(mActivity, "question_history_up"));
		problemHistoryIv.setOnClickListener(this);
		infoLayout.addView(problemHistoryIv, problemHistoryIvLayoutParams);

		LinearLayout.LayoutParams qqInfoTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		qqInfoTvLayoutParams.weight = 1;
		TextView qqInfoTv = new TextView(mActivity);
		qqInfoTv.setText("客服QQ：800000000");
		qqInfoTv.setTextSize(12);
		qqInfoTv.setGravity(Gravity.RIGHT);
		qqInfoTv.setTextColor(DKMConfigManager.CX_COLOR);
		infoLayout.addView(qqInfoTv, qqInfoTvLayoutParams);

		formLayout.addView(infoLayout, infoLayoutParams);

		mainLayout.addView(formLayout, formLayoutParams);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(mainLayout, mainLayoutParams);

		return scrollView;
	}

	/**
	 * Appends a full-width line, 1 dp tall, in the theme color, with 15 dp above and below it, to
	 * the given layout.
	 */
	private void addFormLine(LinearLayout formLayout) {
		// 分割线
		LinearLayout splitLine = new LinearLayout(mActivity);
		splitLine.setBackgroundColor(DKMConfigManager.CX_COLOR);
		LinearLayout.LayoutParams splitLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip_1);
		splitLineLayoutParams.topMargin = dip_15;
		splitLineLayoutParams.bottomMargin = dip_15;
		formLayout.addView(splitLine, splitLineLayoutParams);
	}

	/**
	 * The checked state must be added before the empty state set. A StateListDrawable uses the
	 * first entry that matches, and an empty set matches any state, so reversing the order would
	 * always draw the normal image.
	 */
	private Drawable getRadioDrawable() {
		StateListDrawable radioDrawable = new StateListDrawable();
		Drawable radioNormal = mActivity.getResources().getDrawable(ResourcesUtil.getDrawableId(mActivity, "radio_namal"));
		Drawable radioChecked = mActivity.getResources().getDrawable(ResourcesUtil.getDrawableId(mActivity, "radio_checked"));

		radioDrawable.addState(new int[] { android.R.attr.state_checked }, radioChecked);// checked
		radioDrawable.addState(new int[] {}, radioNormal);// draw normal

		return radioDrawable;
	}

	@Override
	public void onClick(View v) {
		// Any radio click first unchecks all four buttons and then checks only the clicked one, so
		// exactly one stays selected and problemType follows it.
		if (v instanceof RadioButton) {
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);

			if (v == radioButton1) {
				problemType = 1;
				radioButton1.setChecked(true);
			} else if (v == radioButton2) {
				problemType = 2;
				radioButton2.setChecked(true);
			} else if (v == radioButton3) {
				problemType = 3;
				radioButton3.setChecked(true);
			} else if (v == radioButton4) {
				problemType = 4;
				radioButton4.setChecked(true);
			}
		} else if (v == addImgIv) {// 使用本地图库添加图片
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);

			/* 取得相片后返回本画面 */
			startActivityForResult(intent, REQUESTCODE);
		} else if (v == problemHistoryIv) {
			// Opens the history list created in onCreateView.
			popWin.showPopWindow();
		} else if (v == submitBtn) {
			// Validation runs in order and stops at the first failure with a toast: the phone
			// number first, then the description. The question is sent only when both pass.
			String phone = phoneEt.getText().toString();
			if (StringUtils.isEmpty(phone) || !isPhone(phone)) {
				ToastUtil.showToast(mActivity, "请输入正确的手机号码");
				return;
			}

			String descript = descriptEt.getText().toString();
			if (StringUtils.isEmpty(descript)) {
				ToastUtil.showToast(mActivity, "描述不能为空");
				return;
			} else {
				// problemType and bitmapBase64 hold the current selections; with no picture
				// chosen, bitmapBase64 is still null here.
				DkmProblemModel.question(mActivity, descript, bitmapBase64, phone, problemType);
			}

		}
	}

	// 验证手机号码是否合法
	private boolean isPhone(String phone) {
		// Anchored, so the whole string must be eleven digits: 1, then 3 to 9, then nine more
		// digits. 13812345678 and 17712345678 pass; 12812345678 and 1381234567 fail.
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and replies to other request codes are ignored, which keeps any earlier
		// picture.
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {// 添加图片返回
			try {
				// A null data Intent makes getData throw. That, and any stream or decode failure,
				// lands in the catch, which only logs, so the earlier picture and bitmapBase64 are
				// kept.
				Uri uri = data.getData();
				ContentResolver cr = mActivity.getContentResolver();

				// A missing Uri or resolver shows a toast asking the user to pick again, and the
				// current picture stays in place.
				if (cr == null || uri == null) {
					ToastUtil.showToast(context, "请重新选择图片");
					return;
				}

				Bitmap picked;
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream in = cr.openInputStream(uri)) {
					picked = BitmapFactory.decodeStream(in);
				}
				// The decoded picture is reduced with dip_80 passed as its size before it is
				// displayed; only this reduced bitmap is kept.
				picked = BitmapUtil.centerSquareScaleBitmap(picked, dip_80);

				addImgIv.setImageBitmap(picked);
				// 回收bitmap
				if (bitmap != null) {
					// The previous picture is recycled only once the new one is shown in its place.
					bitmap.recycle();
				}
				// Kept so the next pick can recycle it; bitmapBase64 below is derived from this
				// same bitmap.
				bitmap = picked;

				// 压缩bitmap
				bitmapBase64 = BitmapUtil.imgToBase64(BitmapUtil.comp(bitmap));
			} catch (Exception e) {
				// Only logs the error; the user sees no toast for a failed pick.
				Log.e("CX_GAME_SDK", "选择图片失败【" + e.getMessage() + "】");
			}
		}
	}

}
