/*
 * Linear layout that restyles its tagged children while it is pressed. On a single-pointer down or
 * move, focusView turns the title and content text white, switches the more icons to the focused
 * image and sets the focused background. On cancel or up, resumeView restores black text, the
 * normal icons and the normal background. Children are found by tag strings, so a layout that
 * lacks one of the tags simply skips that part.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class TouchToChangeLinearLayout extends LinearLayout{

	public TouchToChangeLinearLayout(Context context) {
		super(context);
	}
	
	public TouchToChangeLinearLayout(Context context, AttributeSet set) {
		super(context, set);
	}
	
	/**
	 * 设置焦点后的样式变化
	 */
	public void focusView(){
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");
		
		if(null != tvTitle){
			tvTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		if(null != tvContent){
			tvContent.setTextColor(getResources().getColor(android.R.color.white));
		}
	
		if(null != ivIconMore){
			ivIconMore.setImageResource(ResourceIds.StringRes.moreIconFocused);
		}
		if(null != ivEditIconMore){
			ivEditIconMore.setImageResource(ResourceIds.StringRes.moreIconFocused);
		}
		setBackgroundDrawable(getResources().
				getDrawable(ResourceIds.StringRes.itemFocusedBackground));
	}
	
	/**
	 * 取消焦点后恢复样式
	 * @param action 取消焦点的action值
	 */
	public void resumeView(int action){
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");
		
		if(null != tvTitle){
			tvTitle.setTextColor(getResources().getColor(android.R.color.black));
		}
		
		if(null != tvContent){
			tvContent.setTextColor(getResources().getColor(android.R.color.black));
		}
		
		if(null != ivIconMore){
			ivIconMore.setImageResource(ResourceIds.StringRes.moreIconNormal);
		}
		if(null != ivEditIconMore){
			ivEditIconMore.setImageResource(ResourceIds.StringRes.moreIconNormal);
		}
		
		setBackgroundResource(ResourceIds.DrawableRes.itemNormalBackground);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Only single-pointer events are consumed; with two or more fingers this returns false and
		// no restyling happens.
		int count = event.getPointerCount();
		if(count == 1){
			// The action is compared unmasked, which works here because a single-pointer event
			// carries no pointer index bits.
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				focusView();
				break;
				
			case MotionEvent.ACTION_CANCEL:
				resumeView(MotionEvent.ACTION_CANCEL);
				break;
				
			case MotionEvent.ACTION_UP:
				resumeView(MotionEvent.ACTION_UP);
				break;

			default:
				break;
			}
			// Every single-pointer event is reported as handled, unlisted actions included, so the
			// layout keeps receiving the rest of the gesture.
			handled = true;
		}
		
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
			
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
