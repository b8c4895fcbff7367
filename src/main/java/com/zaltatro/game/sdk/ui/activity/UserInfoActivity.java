/*
 * Shows the signed-in account's profile (avatar, nickname, account name, masked real name, phone
 * and email) and lets the user change the avatar, submit real-name identity details, or open the
 * phone and email binding screens. onCreate picks a layout by orientation, then initViews wires
 * the click targets and initData loads the avatar and fills every field from the User read once
 * from AccountManager. Network work goes through background messages (10 uploads the cropped
 * avatar, 58 submits the identity form), and results come back as UI messages that update the
 * loading view, the fields and the dialog. An avatar change runs from the picker dialog to the
 * camera or gallery, then cropping, then upload.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.listener.ModifyCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkConstants;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.dialog.AvatarPickDialog;
import com.zaltatro.game.sdk.ui.dialog.InputDialog;
import com.zaltatro.game.sdk.ui.recharge.BindPhoneFragment;
import com.zaltatro.game.sdk.ui.recharge.PhoneBindFragment;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ImageCropUtils;
import com.zaltatro.game.sdk.utils.ImageLoader;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastUtil2;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends BaseCommonTitleFragmentActivity implements OnClickListener,
        ImageLoader.ImageLoadListener {
    private LoadingView loadingView;
    private TextView nickNameText;            //显示昵称
    private TextView accountText;            //显示账号
    private TextView realNameText;        //显示实名
    private TextView realNameStatusText;    //显示实名状态
    private TextView phoneText;            //显示手机状态
    private TextView emailText;            //显示邮箱状态
    private RelativeLayout realNameLayout;    //实名认证布局
    private RelativeLayout headLayout;        //头像布局
    private RelativeLayout phoneLayout;        //手机布局
    private RelativeLayout emailLayout;        //邮箱布局
    private ImageView headIcon;            //头像
    /**
     * Read once in onCreate; every show* method and the message handlers use this reference.
     */
    private User user;                    //用户信息
    private InputDialog realNameDialog;
    private ImageLoader imageLoader;
    private AvatarPickDialog headPickerDialog;
    /**
     * The last values entered in the real-name dialog, kept so a failed submission (UI message 90)
     * can refill the form.
     */
    private String realName;
    private String idNumber;
    private String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getCurrentUser();
        int contentViewId = ResourceIds.Layout.userInfo;
        // Landscape selects the landscape layout; any other orientation keeps the
        // default.
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            contentViewId = ResourceIds.Layout.userInfoLandscape;
        }
        // A zero layout id skips the whole setup, so no views are bound and no data is shown.
        if (contentViewId != 0) {
            //设置主界面布局
            setContentView(contentViewId);
            setCommonTitle(ResourceIds.Strings.userInfoTitle);
            setRightButtonVisibility(View.GONE);
            initViews();
            initData();
        }
    }

    /**
     * Reads the URL from a fresh getCurrentUser call rather than the user field. The cache path is
     * IMAGE_DIR plus the encoded URL, so each distinct URL gets its own cached file.
     */
    public void loadHeadIcon() {
        //加载头像
        User user = AccountManager.getInstance().getCurrentUser();
        String url = user.getHeadIconUrl();
        String headPath = SdkConstants.IMAGE_DIR + CodecUtils.encode(url);
        downloadHeadIcon(url, headPath);
    }

    /**
     * 显示用户昵称和账号
     */
    private void showNickAndAccount() {
        nickNameText.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
        // An empty user name still shows the label, so the row is never blank.
        accountText.setText(TextUtils.isEmpty(user.getUserName()) ? "账号： " : "账号：" + user.getUserName());
    }

    /**
     * 显示实名认证的状态
     */
    private void showRealNameStatus() {
        if (!TextUtils.isEmpty(user.getTrueName())) {
            String realName = user.getTrueName();
            // Keeps the first character and masks the rest, one asterisk each; a three-character
            // name becomes its first character followed by "**".
            String newName = realName.substring(0, 1) + maskString(realName.length() - 1);
            realNameText.setText(newName);
            realNameStatusText.setText("已绑定");
        } else {
            realNameStatusText.setText("未绑定");
        }
    }

    /**
     * 显示手机设置的状态
     */
    private void showPhoneStatus() {
        if (!TextUtils.isEmpty(user.getBindPhoneNum())) {
            String phoneNum = user.getBindPhoneNum();
            // Masks the seven characters at indices 2 to 8: "13812345678" has substring(2, 9) =
            // "8123456", giving "13*******78". The substring is used as a regex, and every match
            // is replaced.
            String newNum = phoneNum.replaceAll(phoneNum.substring(2, 9), maskString(7));
            // Removes the row's drawables once a number is bound; the click listener is attached
            // only in the unbound branch below.
            phoneText.setCompoundDrawables(null, null, null, null);
            phoneText.setText(newNum);
        } else {
            phoneText.setText("去设置");
            phoneLayout.setOnClickListener(this);
        }
    }

    /**
     * 显示邮箱设置的状态
     */
    private void showEmailStatus() {
        if (!TextUtils.isEmpty(user.getSecurityEmail())) {
            String email = user.getSecurityEmail();
            String hidden = email.substring(Math.min(2, email.indexOf("@")), email.indexOf("@"));
            String newEmail = email.replace(hidden, maskString(hidden.length()));
            emailText.setCompoundDrawables(null, null, null, null);
            emailText.setText(newEmail);
        } else {
            emailText.setText("去设置");
            emailLayout.setOnClickListener(this);
        }
    }

    /**
     * Does nothing until initData has created imageLoader. The activity is passed as the listener,
     * so the bitmap arrives in onImageLoaded.
     */
    private void downloadHeadIcon(String url, String headPath) {
        if (imageLoader != null) {
            imageLoader.load(this, url, url, headPath, this);
        }
    }

    /**
     * 显示实名系统对话框
     */
    private void showRealNameDialog() {
        // The dialog instance is created once and reused, so a reopen after failure (message 90)
        // works on the same edit fields.
        if (!isFinishing()) {
            if (realNameDialog == null)
                realNameDialog = new InputDialog(this);
            realNameDialog.setMessage("姓名和身份证");
            realNameDialog.setCancelText("取消");
            realNameDialog.setOkText("确定");
            realNameDialog.setCancelable(false);
            realNameDialog.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    realNameDialog.hideKeyboard();
                    realNameDialog.dismiss();
                }
            });
            realNameDialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: auth code, then name, then ID number. The first failure
                    // shows its error and returns, leaving the dialog open for correction.
                    realNameDialog.hideKeyboard();
                    realName = realNameDialog.getName();
                    idNumber = realNameDialog.getIdCard();
                    authCode = realNameDialog.getPassword();
                    if (TextUtils.isEmpty(authCode)) {
                        realNameDialog.showPasswordError();
                        return;
                    }
                    if (TextUtils.isEmpty(realName) || !isChineseName(realName)) {
                        realNameDialog.showNameError();
                        return;
                    } else {
                        realNameDialog.hideNameError();
                    }
                    if (TextUtils.isEmpty(idNumber) || !isIdCard(idNumber)) {
                        realNameDialog.showIdError();
                        return;
                    } else {
                        realNameDialog.hideIdError();
                    }
                    // Only fully valid input gets here. The dialog is dismissed, not cleared, so
                    // handler case 58 can still read its fields.
                    realNameDialog.dismiss();
                    // 后台提交实名信息
                    sendEmptyBackgroundMessage(58);
                }
            });
            realNameDialog.show();
        }
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
        nickNameText = (TextView) findViewById(ResourceIds.Id.nickNameText);
        accountText = (TextView) findViewById(ResourceIds.Id.accountText);
        realNameText = (TextView) findViewById(ResourceIds.Id.realNameText);
        realNameStatusText = (TextView) findViewById(ResourceIds.Id.realNameStatusText);
        phoneText = (TextView) findViewById(ResourceIds.Id.phoneText);
        emailText = (TextView) findViewById(ResourceIds.Id.emailText);
        realNameLayout = (RelativeLayout) findViewById(ResourceIds.Id.realNameLayout);
        headLayout = (RelativeLayout) findViewById(ResourceIds.Id.headLayout);
        phoneLayout = (RelativeLayout) findViewById(ResourceIds.Id.phoneLayout);
        emailLayout = (RelativeLayout) findViewById(ResourceIds.Id.emailLayout);
        headIcon = (ImageView) findViewById(ResourceIds.Id.headIcon);
        // The avatar, head row and real-name row are always clickable; the phone and email rows
        // get listeners only while unbound.
        headIcon.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);

    }

    /**
     * The loader must exist before loadHeadIcon runs, because downloadHeadIcon skips the load
     * while imageLoader is null.
     */
    private void initData() {
        imageLoader = new ImageLoader();
        loadHeadIcon();
        showNickAndAccount();
        showRealNameStatus();
        showPhoneStatus();
        showEmailStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == headIcon) {
            // A new picker is built on each tap; the field holds the latest one so the camera,
            // album and cancel listeners dismiss the dialog that is showing.
            headPickerDialog = new AvatarPickDialog(UserInfoActivity.this);
            headPickerDialog.setTakePhotoListener(takePhotoListener);
            headPickerDialog.setAlbumListener(pickPhotoListener);
            headPickerDialog.setCancelModifyListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    headPickerDialog.dismiss();
                }
            });
            headPickerDialog.show();
        } else if (v == realNameLayout) {
            if (TextUtils.isEmpty(user.getTrueName()))
                showRealNameDialog();
        } else if (v == headLayout) {
            // Tapping the head row also opens the real-name form, and only while no true name is
            // set; otherwise both rows ignore the tap.
            if (TextUtils.isEmpty(user.getTrueName()))
                showRealNameDialog();
        } else if (v == phoneLayout) {
            // An unbound user gets PhoneBindFragment and a bound user BindPhoneFragment, both
            // hosted in CommonSdkActivity under the same title.
            if (TextUtils.isEmpty(user.getBindPhoneNum())) {
                startActivity(CommonSdkActivity.createIntent(this,
                        PhoneBindFragment.class.getName(), ResourceIds.Strings.bindPhoneTitle));
            } else {
                startActivity(CommonSdkActivity.createIntent(this,
                        BindPhoneFragment.class.getName(), ResourceIds.Strings.bindPhoneTitle));
            }
        } else if (v == emailLayout) {
            startActivity(new Intent(this,
                    BindSecurityEmailActivity.class));
        }
    }

    private OnClickListener takePhotoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The camera writes to temp.png at the external storage root; onActivityResult
            // rebuilds the same path for request code 1.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), "temp.png")));
            startActivityForResult(intent, 1);
            headPickerDialog.dismiss();
        }
    };

    //访问相册照片
    private OnClickListener pickPhotoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            headPickerDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 needs no returned Intent because the camera wrote to a known file; requests 2
        // and 3 are handled only when data is non-null.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            if (requestCode == 1) {
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.png");
                ImageCropUtils.cropImage(this, Uri.fromFile(temp));
            }
            if (data != null) {
                if (requestCode == 2) {
                    ImageCropUtils.cropImage(this, data.getData());
                }
                // Request code 3 is handled as the end of cropping; the upload in case 10 reads
                // the cropped image from CROP_HEAD_PATH.
                if (requestCode == 3) {
                    // 裁剪完成，后台上传头像
                    sendEmptyBackgroundMessage(10);
                }
            }
        }
    }

    private boolean isChineseName(String realName) {
        // matches() must cover the whole string: two or more characters from U+4E00 to U+9FA5.
        // "李四" passes, while "李" and "Li四" fail.
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]{2,}");
        Matcher matcher = pattern.matcher(realName);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isIdCard(String idCard) {
        // Exactly 18 characters: 17 digits, then a digit or the check letter X.
        Pattern pattern = Pattern.compile("[0-9]{17}[0-9Xx]");
        // Because matches() anchors both ends, a 17- or 19-character string fails, and so does an
        // X anywhere but the last position.
        Matcher matcher = pattern.matcher(idCard);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // Handles work posted with sendEmptyBackgroundMessage; each branch reports back through
        // sendEmptyUiMessage or sendUiMessage so the views are updated in handleUiMessage.
        switch (msg.what) {
            case 10:
                // With no network the upload is skipped before the loading view is shown, so there
                // is nothing to hide afterwards.
                if (!ContextUtil.isNetworkAvailable(UserInfoActivity.this)) {
                    ToastUtil2.show("当前网络不可用，请检查网络...");
                    return;
                } else {
                    // Shows the loading view first; the upload callback then posts 26 on success
                    // or 42 on failure, and both of those cases hide it.
                    sendEmptyUiMessage(106);
                    //发送修改头像请求
                    AccountManager.getInstance().uploadAvatar(
                            user.getUserName(),
                            new File(SdkConstants.CROP_HEAD_PATH),
                            new ChangePasswordCallback() {
                                @Override
                                public void onSuccess() {
                                    // Clearing the cache keeps the reload in case 26 from
                                    // returning the previous avatar bitmap.
                                    if (imageLoader != null)
                                        imageLoader.clearCache();
                                    sendEmptyUiMessage(26);
                                }

                                @Override
                                public void onFailed(String msg) {
                                    sendEmptyUiMessage(42);
                                }
                            });
                }
                break;
            case 58:
                sendEmptyUiMessage(106);
                // Missing dialog values go straight to 90, which hides the loading view and
                // reopens the form.
                if (realNameDialog.getName() == null || realNameDialog.getIdCard() == null) {
                    sendEmptyUiMessage(90);
                } else {
                    // The callbacks record the outcome in this Message (74 on success, 90 plus the
                    // error text on failure), and it is posted once updateIdCard returns.
                    final Message message = new Message();
                    AccountManager.getInstance().updateIdCard(
                            user.getUserName(),
                            realNameDialog.getPassword(),
                            realNameDialog.getIdCard(),
                            realNameDialog.getName(),
                            new ModifyCallback() {
                                @Override
                                public void onSuccess() {
                                    message.what = 74;
                                }

                                @Override
                                public void onFailed(String msg) {
                                    message.what = 90;
                                    message.obj = msg;
                                    ToastUtil2.show(msg);
                                }
                            }
                    );
                    sendUiMessage(message);
                }
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class handles the message first; only then are this screen's codes applied.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 26:
                // 头像上传成功
                hideSoftInput(UserInfoActivity.this);
                hideLoading();
                // Points the user at the local cropped file, which loadHeadIcon then reads.
                user.setHeadIconUrl(SdkConstants.CROP_HEAD_PATH);
                loadHeadIcon();
                // Broadcasts the head-change action so other components can react to the new
                // avatar.
                sendBroadcast(new Intent(
                        "com.zaltatro.game.sdk.action_modify_head_success"));
                ToastUtil2.show("头像上传成功");
                break;
            case 42:
                // 头像上传失败
                hideLoading();
                showRealNameStatus();
                ToastUtil2.show("头像上传失败");
                break;
            // If the layout had no loading view, a new one is created so showLoading has a view to
            // update.
            case 106:
                // 显示等待
                if (loadingView == null)
                    loadingView = new LoadingView(
                            getApplicationContext());
                showLoading();
                break;
            case 74:
                // 实名设置成功
                user.setTrueName(realNameDialog.getName());
                showRealNameStatus();
                hideLoading();
                ToastUtil2.show("设置成功");
                break;
            case 90:
                // 实名设置失败，重新显示对话框并回填输入
                hideLoading();
                // Reopens the same dialog instance and writes the saved input back into its
                // fields, so the user can correct and resubmit without retyping.
                showRealNameDialog();
                realNameDialog.nameEdit.setText(realName);
                realNameDialog.passwordEdit.setText(authCode);
                realNameDialog.idEdit.setText(idNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageLoaded(Bitmap result, String imageUri) {
        // A null bitmap is ignored and leaves the current image; otherwise the new one fades in
        // over 300 ms with a decelerating curve.
        if (result != null && headIcon != null) {
            headIcon.setImageBitmap(result);
            Animation anim = AnimationUtils.loadAnimation(this,
                    ResourceIds.Anim.fadeIn);
            anim.setDuration(300L);
            anim.setInterpolator(new DecelerateInterpolator());
            headIcon.startAnimation(anim);
        }
    }

    private void showLoading() {
        loadingView.setText("请稍候");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds a run of asterisks of the given length: 3 gives "***", and 0 or a negative length
     * gives an empty string.
     */
    private String maskString(int length) {
        String string = "";
        for (int i = 0; i < length; i++) {
            string += "*";
        }
        return string;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing and dropping the dialog here keeps it from staying attached to the destroyed
        // activity's window.
        if (realNameDialog != null) {
            realNameDialog.dismiss();
            realNameDialog = null;
        }
    }

}
