/*
 * Records the visibility hint that the pager sends and routes it to lazyLoad when the page is
 * shown and to onInvisible when it is hidden. Subclasses must supply lazyLoad and a name.
 */
package com.valvilio.kxmfxp.yrzs.activity.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：ViewPager把页面切到可见时才调用lazyLoad，切走时调用onInvisible。
 */
public abstract class LazyFragment extends Fragment {
	/** 当前是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Set before the callbacks run so that lazyLoad and onInvisible can already read the new
		// state.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		} else {
			onInvisible();
		}
	}

	protected abstract void lazyLoad();

	protected void onInvisible() {
	}

	public abstract String getFragmentName();
}
