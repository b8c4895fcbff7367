/*
 * init must run before any field is read, because every field starts at 0. It makes one fill call
 * per nested class. fill converts each field name, asks Resources.getIdentifier under the host's
 * package name, and writes the first nonzero id into the static field. Several fields, spelled
 * differently or in different classes, convert to the same name and so hold the same id.
 */
package com.zaltatro.game.sdk.utils;

import java.lang.reflect.Field;
import java.util.Locale;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource ids looked up by name at run time, so the SDK works inside any host package. init
 * fills each field with the id of the resource named like the field in lower snake case
 * (payMode0Label: pay_mode0_label), of the type(s) its class gives; 0 where there is none.
 */
public class ResourceIds {

	/**
	 * Each call recomputes every field from the current resources, so calling init again gives the
	 * same values. The classes are independent, so the order of the calls doesn't matter.
	 */
	public static void init(Context context) {
		fill(context, Id.class, "id");
		fill(context, Layout.class, "layout");
		// StringRes names are tried as drawables first and only then as strings, so a name present
		// as both gets the drawable id.
		fill(context, StringRes.class, "drawable", "string");
		fill(context, Strings.class, "string");
		fill(context, Misc.class, "string");
		fill(context, Text.class, "string");
		fill(context, TitleRes.class, "string");
		fill(context, Drawable.class, "drawable");
		fill(context, DrawableRes.class, "drawable");
		fill(context, Anim.class, "anim");
		fill(context, AnimRes.class, "anim");
		fill(context, Style.class, "style");
		fill(context, raw.class, "raw");
	}

	/** Each int field of cls gets the id of the first of types that has its resource. */
	private static void fill(Context context, Class<?> cls, String... types) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// Each field is handled on its own, so the order in which getDeclaredFields returns them
		// doesn't matter.
		for (Field field : cls.getDeclaredFields()) {
			// Fields of other types are left untouched.
			if (field.getType() != int.class)
				continue;
			// The pattern puts an underscore between a lower-case letter or digit and the capital
			// after it. So titleBackButton gives title_back_button, payMode0Label gives
			// pay_mode0_label, and account_tip has no such pair and stays account_tip.
			String name = field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
			int id = 0;
			// getIdentifier returns 0 when no resource has that name and type. So 0 both starts
			// the search and means none was found, and the loop stops at the first nonzero id.
			for (int i = 0; i < types.length && id == 0; i++) {
				id = res.getIdentifier(name, types[i], packageName);
			}
			try {
				// The receiver is null because the fields are static.
				field.setInt(null, id);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * View ids. Pairs such as amountGrid and amount_grid, confirmButton and confirm_button, or
	 * loadingView and loading_view convert to the same name and so share one id.
	 */
	public static final class Id {
		public static int titleBackButton, titleRightButton, listView, iconImage, messageImage, buttonLayout;
		public static int account_tip, accountInput, accountName, accountText, action_container,
				albumText, amount_grid, amount_input, amountButton, amountEdit, amountGrid, amountLayout,
				amountText, answerInput, arrow_image, backButton, bind_phone, bindFormLayout, bindPhoneButton,
				bindPhoneIcon, bindPhoneLayout, bindPhoneRow, bindStatusImage, bindSuccessLayout,
				bindSuccessText, bottom_layout, btnAmount, btnCardSubmit, btnOperator, btnRatioInfo,
				btnSmsSubmit, cancelButton, cancelModifyText, cardInfoButton, cardNumberInput,
				cardPasswordInput, changeAccountText, changePasswordButton, charge_history_layout,
				chargeHistoryList, closeButton, closeImage, closeText, codeText, coinsText, commitButton,
				confirm_button, confirm_password_edit, confirmButton, content_layout, content_scroll,
				contentLayout, contentScroll, copyButton, countdownText, currentAccountText, cursorImage,
				custom_input_layout, customAmountEdit, customAmountInput, customAmountLayout, customAmountText,
				customAmountToggle, deleteButton, descriptionText, detail_layout, dividerLine, emailIcon,
				emailLayout, emailResetLayout, emailText, enter_game_button, enterGameButton, errorText,
				etCardNumber, etCardPassword, exitRechargeButton, faqContentLayout, faqContentText,
				faqListLayout, faqListView, faqTitleText, finish_button, finishButton, first_error_tip,
				fixed_money_text, footerLoadingLayout, footerProgress, footerText, forget_pay_password,
				forgetPassword, forgotText, formLayout, fragmentContainer, gainText, game_info_layout,
				game_name_text, gameCenterIcon, gameCenterLayout, gameForumIcon, gameNameText, get_code_button,
				getBackMainLayout, getCodeButton, getCodeText, getVerifyCodeButton, giftBagIcon, giftBagLayout,
				giftBagLinkLine, guest_panel, gvAmount, head_icon_view, headerLayout, headIcon, headLayout,
				helpMenuItemIcon, helpMenuItemName, helpMenuList, hideSecurityTipCheck, idEdit, identityIcon,
				idErrorText, infoLayout, inputErrorText, inputLayout, kindText, kubi_balance_text,
				kubi_num_text, kubi_panel, kubi_recharge_text, kubi_remain_text, kubiBalanceText,
				leftTabButton, loading_view, loadingImage, loadingView, login_layout, loginButton,
				loginPasswordEdit, mail_layout, messageContentText, messageList, messageText, messageTimeText,
				messageTitleText, nameEdit, nameErrorText, nameFormLayout, new_password_input, newPasswordEdit,
				newPasswordInput, nextButton, nextStepButton, nickNameText, okButton, oldPasswordInput,
				optionCheck, optionList, optionText, order_amount_text, order_text, other_amount_tip,
				other_pay_text, other_recharge_value_text, otherResetLayout, panelImage, panelLayout,
				password_edit, password_text, passwordEdit, passwordErrorText, passwordInput,
				passwordStepLayout, passwordText, pay_block, pay_tip_layout, payAmountText, payButton,
				payCloseImage, payDescText, payModeGrid, payModeText, payPasswordEdit, payTypeButton,
				phone_text, phoneEdit, phoneFormLayout, phoneInput, phoneLayout, phoneResetLayout, phoneText,
				placeholderText, preferentialArrow, preferentialDetail, preferentialLayout, preferentialTitle,
				presetAmountLayout, primaryInput, promo_layout, queryResultButton, questionIcon,
				questionResetLayout, questionStepLayout, questionText, realNameLayout, realNameStatusText,
				realNameText, recharge_layout, recharge_no_kubi_button, rechargeContainer, rechargeStatusImage,
				recommendItemLayout, recommendLayout, recommendUsernameButton, recommendUsernameClose,
				recommendUsernameList, recommendUsernameText, redDotImage, redRoundImage, register_layout,
				registerButton, registerText, remindLayout, resendContentLayout, resultText, retainYoubiText,
				rightTabButton, safeEmail, safePhone, savedAccountsButton, scoreLayout, second_error_tip,
				secondary_edit, secondaryInput, security_layout, security_question_answer_input,
				security_question_arrow, security_question_content, security_question_loading,
				security_question_password_input, security_question_submit_button, security_question_text,
				security_question_user_name, securityConfirmButton, securityLayout, securityScoreText,
				sendCodeButton, sendCountHint, sendHintText, sentHint, service_phone, service_qq,
				servicePhoneText, serviceQqText, set_psd_cancel_button, set_psd_confirm_button,
				set_psd_confirm_error, set_psd_confirm_input, set_psd_form_layout, set_psd_loading,
				set_psd_password_error, set_psd_password_input, set_psd_success_layout, set_psd_user_name_tip,
				setLoginPsdIcon, setLoginPsdLayout, setLoginPsdLine, setPayPasswordLayout, sms_sent_tip,
				smsCodeEdit, status_text, stepIndicator, stepOneLayout, submit_button, submit_layout,
				submitButton, successImage, successLayout, successText, switch_account_layout,
				switchAccountText, switchModeText, tabGroup, takePhotoText, third_error_tip, tip_text,
				tipsLayout, tipsText, tipText, titleText, toolbarLeftLine, toolbarLeftSpace, toolbarRightLine,
				toolbarRightSpace, tvCardTips, tvRechargeDesc, tvSelectAmountTitle, unread_badge_text,
				unregistered_tip_layout, user_info_layout, user_name, user_name_text, userCenterIcon,
				usernameEdit, usernameInput, userNameText, usernameText, verifyCodeInput, viewPager, webView,
				youbi_layout, youbi_ratio_text, youbiBalanceText, youbiText, emailState, identityLayout,
				identityState, payPasswordLayout, payPasswordState, phoneState, questionLayout, questionState;
	}

	/**
	 * Layout ids. For example, alipayRechargeLandscape is looked up as alipay_recharge_landscape
	 * and userInfoLandscape as user_info_landscape.
	 */
	public static final class Layout {
		public static int commonTitleBar, messageDialog, amountItem, payModeItem, messageItem, giftBagItem;
		public static int alipayRecharge, alipayRechargeLandscape, avatarPickDialog, bindPhoneFragment,
				bindSecurityEmailFragment, cardRecharge, cardRechargeLandscape, change_pay_password,
				changeSecurityEmailFragment, chargeHistoryActivity, commonSdkActivity, copyCodeDialog,
				emailReset, emailResetLand, faqListItem, fragment_kubi_pay, fragment_kubi_pay_wide,
				fragmentBindPhone, fragmentFaqDetail, fragmentFaqList, fragmentRechargeResult,
				getBackPasswordLandscape, getBackPasswordPortrait, gift_bag_empty, gift_bag_list, giftBag,
				helpMenuItem, helpMenuPopup, imagePanel, inputDialog, kubiRechargeSuccessLandscape,
				kubiRechargeSuccessPortrait, listFooter, loadingDialog, loadMoreFooter, loginActivity,
				messageDetailActivity, messageListActivity, modifyPasswordLandscape, modifyPasswordPortrait,
				noKubiRechargeLandscape, noKubiRechargePortrait, not_enough_kubi_recharge,
				not_enough_kubi_recharge_land, optionListDialog, optionListItem, payModeList, payModeListLand,
				payPasswordDialog, phoneReset, phoneResetLand, questionReset, questionResetLand,
				rechargeActivity, rechargeActivityLand, rechargeCard, rechargeCardLand, rechargeDialog,
				rechargeSms, rechargeSmsLand, rechargeSuccess, rechargeSuccessLand, recommendUsernameItem,
				recommendUsernamePopup, register_success, register_success_landscape, registerByPhone,
				resendEmailFragment, reset_pay_password, set_login_password, set_pay_password,
				set_security_question, toolBarCustomView, unionPay, unionPayLand, user_center,
				user_center_land, userInfo, userInfoLandscape, webPage, accountSecurityFragment;
	}

	/**
	 * init looks these up as drawables where one exists and as strings otherwise. dialogConfirm
	 * and dialog_confirm resolve to the same resource, and service_qq_number falls through to a
	 * string when no drawable has that name.
	 */
	public static final class StringRes {
		public static int arrow_collapsed, arrow_expanded, arrowDown, arrowUp, bindSuccessIcon,
				checkedIcon, dialog_confirm, dialog_failed_icon, dialogConfirm, dialogIcon, emailSetIcon,
				gameCenterNormal, gameCenterRedPoint, getCodeBackgroundStepOne, getCodeBackgroundStepTwo,
				headerBackground, helpMenuFaqIcon, helpMenuPhoneIcon, helpMenuQqIcon, helpMenuRechargeTipsIcon,
				identitySetIcon, inputFocused, inputNormal, itemFocusedBackground, loadingBackground,
				loadingImage, moreIconFocused, moreIconNormal, payFailedHeader, payMode0, payMode1, payMode2,
				payMode4, payMode5, payModeYoubi, phoneBoundIcon, questionSetIcon, rechargeCheckedIcon,
				rechargeCheckingIcon, rechargeFailed, reset_pay_password_title, service_phone_number,
				service_qq_number, stepOneBackground, stepTwoBackground, successIcon, tabCursor, uncheckedIcon,
				userCenterNormal, userCenterRedPoint, verifyCodeButtonBackground;
	}

	/**
	 * String ids. bindPhoneTitle here and bindPhoneTitle in Misc both become bind_phone_title and
	 * hold the same id.
	 */
	public static final class Strings {
		public static int faqListTitle;
		public static int account_security_title, alipayWechatPayTips, bankPayTips, bindPhoneTitle,
				coinPayTips, faqDetailTitle, layout_load_failed, layout_missing_tip, loadLayoutFailed,
				messageListTitle, mobilePayTips, modifyPasswordTitle, qqPayTips, rechargeTitle,
				register_success_title, remainTimesPrefix, remainTimesSuffix, sendCountHintPrefix,
				sendCountHintSuffix, set_login_password_title, user_center_title, userInfoTitle,
				changePayPasswordTitle, securityEmailTitle, securityQuestionTitle, setPayPasswordTitle;
	}

	/**
	 * String ids, from pay_mode0_label through pay_mode_youbi_label, plus bind_phone_title and
	 * set_password_title.
	 */
	public static final class Misc {
		public static int bindPhoneTitle, payMode0Label, payMode1Label, payMode2Label, payMode4Label,
				payMode5Label, payModeYoubiLabel, setPasswordTitle;
	}

	/**
	 * String ids, for example page_unavailable and service_qq.
	 */
	public static final class Text {
		public static int pageUnavailable, resetPayPassword, securitySettingTitle, servicePhone,
				serviceQq;
	}

	/**
	 * The single string id set_login_psd_title.
	 */
	public static final class TitleRes {
		public static int setLoginPsdTitle;
	}

	/**
	 * Drawable ids. loadingBackground holds the same id as StringRes.loadingBackground whenever
	 * that drawable exists.
	 */
	public static final class Drawable {
		public static int toolBarNormal, toolBarRedPoint;
		public static int editDoneIcon, editIcon, inputBgFocused, inputBgNormal, loadingBackground,
				positive_button_bg, ratioDialogImage;
	}

	/**
	 * The drawable id item_normal_background.
	 */
	public static final class DrawableRes {
		public static int itemNormalBackground;
	}

	/**
	 * Animation ids, looked up as fade_in and loading.
	 */
	public static final class Anim {
		public static int fadeIn, loading;
	}

	/**
	 * The animation id loading_anim.
	 */
	public static final class AnimRes {
		public static int loadingAnim;
	}

	/**
	 * Both fields are looked up as style resources, so isYoubiRecharge is searched as the style
	 * is_youbi_recharge.
	 */
	public static final class Style {
		public static int isYoubiRecharge, loadingTheme;
	}

	/**
	 * The raw resource named channel.
	 */
	public static final class raw {
		public static int channel;
	}
}
