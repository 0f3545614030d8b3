/*
 * Builds the home screen in code as a ViewPager whose FragmentPagerAdapter creates three child
 * fragments on demand by position. Each fragment is of a different class and is given a type
 * constant through setType before it is returned. Count, offscreen limit and the getItem branches
 * must change together.
 */
package com.valvilio.kxmfxp.yrzs.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvilio.kxmfxp.R;

/**
 * 首页：ViewPager依次放推荐列表、暗号搜索、我的三页。
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = new ViewPager(getActivity());
		// FragmentPagerAdapter按容器id放入页面，代码创建的ViewPager需要一个id
		pager.setId(R.id.home_pager);
		// 三页都保留，切换时列表不重建
		pager.setOffscreenPageLimit(2);
		// getChildFragmentManager makes the pages children of this fragment, so they follow its
		// lifecycle instead of the activity's.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0 and 1 are checked explicitly; any other position, which with a count
				// of 3 can only be 2, gets the third page.
				if (position == 0) {
					ViewPagerFragment fragment = new ViewPagerFragment();
					fragment.setType(ViewPagerFragment.TYPE_REC);
					return fragment;
				} else if (position == 1) {
					ViewPagerFragmentM fragment = new ViewPagerFragmentM();
					fragment.setType(ViewPagerFragmentM.TYPE_SEARCH);
					return fragment;
				}
				ViewPagerFragmentZ fragment = new ViewPagerFragmentZ();
				fragment.setType(ViewPagerFragmentZ.TYPE_MY);
				return fragment;
			}

			@Override
			public int getCount() {
				// Must match the branches in getItem; the offscreen limit of 2 set above is this
				// count minus one.
				return 3;
			}
		});
		return pager;
	}
}
