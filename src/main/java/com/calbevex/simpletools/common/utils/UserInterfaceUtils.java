/*
 * Plays a view animation loaded from a resource and changes the view's visibility at the moment
 * that suits the direction. When making the view visible, the change happens as the animation
 * starts so it animates in; when hiding, it happens at the end so it animates out.
 * setVisibilityWithAnim attaches a ViewVisibilityAnimationListener to the animation before
 * starting it.
 */
package com.calbevex.simpletools.common.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class UserInterfaceUtils {
	
	/**
	 * 让指定的View以动画的方式显示或隐藏 <br>
	 * 注意相同的view如果同时调用两次显示或者隐藏，动画可能只执行一次。
	 * @param v 要显示或隐藏的view对象
	 * @param visibility 要显示的模式：隐藏显示View.VISIBLE、View.INVISIBLE、View.GONE
	 * @param resId 动画resource Id
	 */
	public static void setVisibilityWithAnim(View v, int visibility, int resId){
		Context context = v.getContext();
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        animation.setAnimationListener(new ViewVisibilityAnimationListener(v, visibility));
        v.startAnimation(animation);
	}
	
	private static class ViewVisibilityAnimationListener implements Animation.AnimationListener{
		private View view;
		private int visibility;
		
		public ViewVisibilityAnimationListener(View v, int visibility) {
			super();
			this.view = v;
			this.visibility = visibility;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if(this.visibility == View.VISIBLE) this.view.setVisibility(this.visibility);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// INVISIBLE and GONE are both applied only after the animation ends, so the view stays
			// on screen while it runs.
			if(this.visibility != View.VISIBLE) this.view.setVisibility(this.visibility);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
}
