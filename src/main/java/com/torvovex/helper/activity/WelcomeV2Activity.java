/*
 * Full-screen welcome pager with three pages: two image pages and a final page whose button opens
 * MainActivity and finishes. The pages are inflated once in onCreate and kept in a list. A simple
 * PagerAdapter attaches and detaches those views by position.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.britevio.helper.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeV2Activity extends BaseActivity implements View.OnClickListener{
	public static final String EXTRA_IS_FLOAT_CLICK = "isFloatClick";
	private ViewPager viewPager;
	private List<View> pages; // Tab页面列表
	private Button goButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		viewPager = findViewById(R.id.in_viewpager);
		pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent drops the root layout parameters from the XML; the pager
		// supplies its own instead.
		RelativeLayout one = (RelativeLayout) inflater.inflate(R.layout.welcome_item, null);
		one.setBackgroundResource(R.drawable.welcome01);
		RelativeLayout two = (RelativeLayout) inflater.inflate(R.layout.welcome_item, null);
		two.setBackgroundResource(R.drawable.welcome02);
		RelativeLayout three = (RelativeLayout) inflater.inflate(R.layout.welcome_03_item_v2, null);
		// The go button exists only on the third page, so the user reaches the main screen by
		// swiping to the end.
		goButton = three.findViewById(R.id.go);
		goButton.setOnClickListener(this);
		pages.add(one);
        pages.add(two);
        pages.add(three);
		viewPager.setAdapter(new WelcomePagerAdapter(pages));

	}
	
	
	/**
	 * Each page view is its own key object. instantiateItem adds the view from the list and
	 * returns it, and isViewFromObject matches by identity. destroyItem only detaches the view and
	 * leaves it in the list, so it can be re-added when the user swipes back.
	 */
	public class WelcomePagerAdapter extends PagerAdapter {
		private List<View> pageViews;
		public WelcomePagerAdapter(List<View> pages) {
			this.pageViews = pages;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}

    @Override
    public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.go) {// 点击按钮进入主界面
			MainActivity.start(WelcomeV2Activity.this);
			// Finishing removes the pager from the back stack, so back from the main screen does
			// not return to it.
			finish();

		}
    }

}
