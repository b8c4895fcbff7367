/*
 * Shows a gift screen as two pages in a ViewPager: a code-gift fragment at index 0 and a gift-bag
 * fragment at index 1. The pages are tied to a two-button RadioGroup and a sliding cursor image.
 * Selecting a page checks the matching button and animates the cursor. Checking a button moves the
 * pager without smooth scrolling, which runs the same page listener. initCursor must run before
 * the listener is built, because the listener fixes its step width from cursorOffset and
 * cursorWidth at construction. A stat event with code 200 is reported on every onCreate.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.adapter.FragmentListPagerAdapter;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.recharge.CodeGiftFragment;
import com.zaltatro.game.sdk.ui.recharge.GiftBagFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/** 礼包 Activity */
public class GiftBagActivity extends BaseCommonTitleFragmentActivity {

    /** 当前页卡编号 */
    private int currentIndex = 0;
    /** 分页布局 */
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /** 分页标签 */
    private RadioGroup tabGroup;
    /** 动画图片 */
    private ImageView cursorImage;
    /** 动画图片宽度 */
    private int cursorWidth;
    /** 动画图片偏移量 */
    private int cursorOffset = 0;

    /**
     * The stat report runs even when the layout id is 0 and no views are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId =  ResourceIds.Layout.giftBag;
        if(0 != layoutId){
            setContentView(layoutId);
            initView();
        }
        StatReporter.reportStat(200);
    }

    /** 初始化界面 */
    private void initView() {
        setCommonTitle("礼包");
        initCursor();
        if(0 != ResourceIds.Id.viewPager){
            viewPager = (ViewPager) findViewById(ResourceIds.Id.viewPager);
        }
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(CodeGiftFragment.newInstance());
        fragments.add(GiftBagFragment.instance());

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The step between the cursor's positions on adjacent tabs is its margin on both sides
            // plus its width. For example, a 1080 px screen with a 120 px cursor gives
            // cursorOffset 210 and offset 2*210+120 = 540, exactly half the screen. It is computed
            // once, here.
            final int offset = cursorOffset * 2 + cursorWidth;

            public void onPageSelected(int position) {
                // tabGroup is assigned after this listener is created, so it is read on each call.
                // A button is checked only when it differs from the current one; that stops the
                // loop with the checked-change listener, which calls setCurrentItem again.
                int tabId = tabGroup != null ? tabGroup.getChildAt(position).getId() : 0;
                if(tabGroup != null && tabGroup.getCheckedRadioButtonId() != tabId){
                    ((RadioButton)tabGroup.getChildAt(position)).setChecked(true);
                }

                // The cursor moves from the old tab's position to the new one, e.g. 0 to 540 when
                // going from page 0 to 1 with the offset above. currentIndex is updated after use,
                // and fillAfter keeps the image at the end position, since a view animation does
                // not move the view itself.
                Animation animation = new TranslateAnimation(currentIndex * offset, offset * position, 0, 0);
                currentIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(200);
                cursorImage.startAnimation(animation);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        if(0 != ResourceIds.Id.tabGroup){
            tabGroup = (RadioGroup) findViewById(ResourceIds.Id.tabGroup);
            // A zero id means the button resource is absent, so the checks below never match it.
            final int leftButtonId = ResourceIds.Id.leftTabButton;
            final int rightButtonId = ResourceIds.Id.rightTabButton;
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(leftButtonId != 0 && checkedId == leftButtonId){
                        setCurrentPage(0);
                    }else if(rightButtonId != 0 && checkedId == rightButtonId){
                        setCurrentPage(1);
                    }
                }
            });
        }
    }

    /** 初始化动画 */
    private void initCursor() {
        cursorImage = (ImageView) findViewById(ResourceIds.Id.cursorImage);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.StringRes.tabCursor);
        cursorWidth = bitmap.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        // Centers the cursor within the left half of the screen: (screen width / 2 − cursor width)
        // / 2, e.g. (540 − 120) / 2 = 210.
        cursorOffset = (screenW / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // Places the cursor under the first tab; later moves are TranslateAnimations measured from
        // this position.
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    /** 设置当前页面 */
    private void setCurrentPage(int page){
        // Switching without smooth scroll still fires onPageSelected, so the cursor animation and
        // tab check follow a button press too.
        viewPager.setCurrentItem(page, false);
    }

}
