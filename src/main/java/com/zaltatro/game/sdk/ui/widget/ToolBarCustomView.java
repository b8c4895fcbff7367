/*
 * Custom toolbar panel with icons for user center, game center, gift bag, forum and login password
 * setup; a click launches the matching screen and, for most icons, reports a stat. initView
 * captures the current user once and binds the views. The update methods read that captured user
 * to set red-point backgrounds and to show or hide the gift bag and password entries. The owning
 * ToolBar is injected through setToolBar; it is told to hide this view on every click and to
 * refresh its own indicator after a reminder is cleared.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.data.prefs.RemindPrefs;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.recharge.SetLoginPasswordFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class ToolBarCustomView extends LinearLayout implements View.OnClickListener {
	private ImageView imgUserCenter, imgGameCenter, imgSetLoginPsd, 
							ivGiftBag, ivGameForum;
	private ViewGroup mGamecenterLayout;
	private View giftBagLayout, setLoginPsdLayout, viewLeft, viewRight, 
				 viewLeftLine, viewRightLine, viewSetloginPsdLine, giftBagLinkLine;
	private Context context;
	private ToolBar toolBar;
	/**
	 * This is a snapshot taken in initView, so this view does not see a user change made after
	 * construction.
	 */
	User mUser;

	public ToolBarCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceIds.Layout.toolBarCustomView, this);
		initView();
	}

	public ToolBarCustomView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceIds.Layout.toolBarCustomView, this);
		initView();
	}

	private void initView() {
		mUser = AccountManager.getInstance().getCurrentUser();
		viewRightLine=findViewById(ResourceIds.Id.toolbarRightLine);
		viewLeftLine=findViewById(ResourceIds.Id.toolbarLeftLine);
		viewLeft=findViewById(ResourceIds.Id.toolbarLeftSpace);
		viewRight=findViewById(ResourceIds.Id.toolbarRightSpace);
		viewSetloginPsdLine=findViewById(ResourceIds.Id.setLoginPsdLine);
		imgSetLoginPsd=(ImageView) findViewById(ResourceIds.Id.setLoginPsdIcon);
		imgUserCenter = (ImageView) findViewById(ResourceIds.Id.userCenterIcon);
		imgGameCenter = (ImageView) findViewById(ResourceIds.Id.gameCenterIcon);
		ivGiftBag=(ImageView) findViewById(ResourceIds.Id.giftBagIcon);
		ivGameForum=(ImageView) findViewById(ResourceIds.Id.gameForumIcon);
		mGamecenterLayout=(ViewGroup) findViewById(ResourceIds.Id.gameCenterLayout);
		giftBagLayout=findViewById(ResourceIds.Id.giftBagLayout);
		setLoginPsdLayout=findViewById(ResourceIds.Id.setLoginPsdLayout); 
		giftBagLinkLine=findViewById(ResourceIds.Id.giftBagLinkLine);
		
		// This call must come after the lookups above, because it sets backgrounds on the icon
		// views.
		updateUsercenterIndicatorBg();
		setListener();
		
		if(SdkCore.isNeedHideGameCenter())
			mGamecenterLayout.setVisibility(View.GONE);
	}

	private void setListener() {
		imgUserCenter.setOnClickListener(this);
		imgGameCenter.setOnClickListener(this);
		ivGiftBag.setOnClickListener(this);
		ivGameForum.setOnClickListener(this);
		imgSetLoginPsd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The panel is hidden before the tap is handled, and the click is still handled when no
		// toolbar is attached.
		if(toolBar!=null)
			toolBar.setCustomViewVisibility(View.GONE,true);
		if (v == imgUserCenter) {//用户中心
			SdkCore.startUserCenter((Activity) context);
			
            // The unread-mail reminder is cleared once per user. After the flag is set, later taps
            // skip the refresh even while mail is still unread.
            if (mUser != null && mUser.getUnreadmails() > 0 && !mUser.isUnreadMailReminded()) {
                mUser.setUnreadMailReminded(true);
                toolBar.updateIndicatorBg();
                updateUsercenterIndicatorBg();
            }
			StatReporter.reportStat(9);
			
		} else if (v == imgGameCenter) {//游戏中心
			SdkCore.startGameCenter((Activity) context);
			// Turning off the red point is recorded on the user and saved to prefs, and then both
			// the toolbar and this view repaint.
			if (mUser != null && mUser.isGameCenterNeedRedPointRemind()) {
				mUser.setGameCenterNeedRedPointRemind(false);
				RemindPrefs.saveRedPointState(getContext(), false);
                toolBar.updateIndicatorBg();
                updateUsercenterIndicatorBg();
            }
			StatReporter.reportStat(6);
			
		} else if (v == ivGiftBag) {//礼包
			SdkCore.startGiftBag((Activity) context);
			StatReporter.reportStat(7);
			
		}else if(v == ivGameForum){//论坛
			// A user without the password flag is sent to set a password first. A registered user
			// opens the forum, while an unregistered user, or no user at all, goes to phone
			// registration. The stat is reported on every path.
			if(mUser!=null){
				if(!mUser.isSetKugouPsd()){
					context.startActivity(CommonSdkActivity.createIntent(context,
	                        SetLoginPasswordFragment.class.getName(), ResourceIds.TitleRes.setLoginPsdTitle));
				}else{
					if(mUser.isRegistered())
						SdkCore.startGameForum((Activity) context);
					else{						
						Intent intent=new Intent(getContext(),RegisterByPhoneActivity.class);
						intent.putExtra("from_key", 8);
						getContext().startActivity(intent);
					}
				}
			}else{
				Intent intent=new Intent(getContext(),RegisterByPhoneActivity.class);
				intent.putExtra("from_key", 8);
				getContext().startActivity(intent);
			}
			
			StatReporter.reportStat(8);
			
		}else if(v==imgSetLoginPsd){//设置密码
			context.startActivity(CommonSdkActivity.createIntent(context,
                    SetLoginPasswordFragment.class.getName(), ResourceIds.TitleRes.setLoginPsdTitle));
		}
	}

	/**
	 * 根据悬浮窗的位置切换对应的自定义View状态
	 */
	public void setViewStateByPlace(boolean isLeft) {
		// Mirrors the panel for the side the floating window sits on. On the left, the left line
		// and the right spacer show; on the right, the opposite pair shows.
		if (isLeft) {
			viewLeftLine.setVisibility(View.VISIBLE);
			viewRightLine.setVisibility(View.GONE);
			viewLeft.setVisibility(View.GONE);
			viewRight.setVisibility(View.VISIBLE);
		} else {
			viewLeftLine.setVisibility(View.GONE);
			viewRightLine.setVisibility(View.VISIBLE);
			viewLeft.setVisibility(View.VISIBLE);
			viewRight.setVisibility(View.GONE);
		}
	}
	
	public ToolBar getToolBar() {
		return toolBar;
	}

	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

    public void updateUsercenterIndicatorBg() {
    	// With no user, both icons keep whatever background they already had.
    	if (mUser != null) {
            if (mUser.getUnreadmails() > 0 && !mUser.isUnreadMailReminded()) {
                imgUserCenter.setBackgroundResource(ResourceIds.StringRes.userCenterRedPoint);
            } else {
                imgUserCenter.setBackgroundResource(ResourceIds.StringRes.userCenterNormal);
            }
            
            if (mUser.isGameCenterNeedRedPointRemind()) {
                imgGameCenter.setBackgroundResource(ResourceIds.StringRes.gameCenterRedPoint);
            } else {
                imgGameCenter.setBackgroundResource(ResourceIds.StringRes.gameCenterNormal);
            }
        }
    }
    
    public void updateGiftbagIndicatorVisibility(){
    	// The gift bag entry and its divider show only when a user exists and has a gift.
    	if(mUser!=null&&mUser.isHasGift()){
    		giftBagLayout.setVisibility(View.VISIBLE);
    		giftBagLinkLine.setVisibility(View.VISIBLE);
    	}else{
    		giftBagLayout.setVisibility(GONE);
    		giftBagLinkLine.setVisibility(View.GONE);
    	}
    }
    
    public void updateSetLoginPsdViewState(){
    	// Unlike the gift bag, the password entry also shows when there is no user at all, as well
    	// as when the password flag is unset.
    	if(mUser==null||!mUser.isSetKugouPsd()){
    		setLoginPsdLayout.setVisibility(View.VISIBLE);
    		viewSetloginPsdLine.setVisibility(View.VISIBLE);
    	}else{
    		setLoginPsdLayout.setVisibility(View.GONE);
    		viewSetloginPsdLine.setVisibility(View.GONE);
    	}
    }

}
