/*
 * Shows six full-screen guide images in a ViewPager. The adapter builds all six ImageViews up
 * front and keeps them in pageViews. instantiateItem and destroyItem then only add or remove those
 * same instances from the pager, and the pages are never recreated.
 */
package com.calbevex.assistivetouch.holo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbevex.simpletools.common.BaseActivity;

public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		GuidePageAdapter adapter = new GuidePageAdapter();
		viewPager.setAdapter(adapter);
	}
	
	private class GuidePageAdapter extends PagerAdapter {
		/**
		 * The array index is the page position, and the array length is the page count.
		 */
		View[] pageViews = null;
		
		public GuidePageAdapter() {
			pageViews = new View[6];
			for(int i=0;i<pageViews.length;i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				// Image i is guide_(i+1). For example, i = 0 shows guide_1 and i = 5 shows
				// guide_6.
				switch (i) {
					case 0:
						imageView.setImageResource(R.drawable.guide_1);
						break;
					case 1:
						imageView.setImageResource(R.drawable.guide_2);
						break;
					case 2:
						imageView.setImageResource(R.drawable.guide_3);
						break;
					case 3:
						imageView.setImageResource(R.drawable.guide_4);
						break;
					case 4:
						imageView.setImageResource(R.drawable.guide_5);
						break;
					case 5:
						imageView.setImageResource(R.drawable.guide_6);
						break;
				}
				pageViews[i] = imageView;
			}
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
	        ((ViewPager)container).removeView(pageViews[position]);
		}

		@Override
		public int getItemPosition(Object object) {
			// This returns the PagerAdapter default, POSITION_UNCHANGED, so notifyDataSetChanged
			// would not move or drop pages.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			 ((ViewPager)container).addView(pageViews[position]);
			// The returned key is the view itself, which the identity check in isViewFromObject
			// relies on.
			return pageViews[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getCount() {
			return pageViews.length;
		}
		
	}
}
