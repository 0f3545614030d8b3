/*
 * Feeds a list in which each row is a grid of up to twelve image tiles, one for each map in that
 * row's group. getView hides all twelve tiles first. It then loads and shows one tile per map in
 * order and binds a click that opens DetailActivityJd with that map. Tile sizes come from
 * screenWidth: standard tiles are a third of it, and photo_04 and photo_12 span two tiles plus a
 * gap. The add, remove and clear methods change the list directly, so the caller refreshes the
 * view after using them.
 */
package com.valvilio.kxmfxp.yrzs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.yrzs.activity.DetailActivityJd;
import com.evreno.util.ImageViewLoadUtil;
import com.evreno.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerFragmentListAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	public static String comicId = "";
	/**
	 * Pixel width set once in the constructor and used to size every tile; a value of 0 would give
	 * zero-sized tiles.
	 */
	private int screenWidth = 0;
	/**
	 * Each inner list is one row's group of maps; entries past index 11 are never displayed. The
	 * adapter creates this list itself, so it starts empty.
	 */
	private List<List<Map<String, Object>>> mList = new ArrayList<List<Map<String, Object>>>();

	public ViewPagerFragmentListAdapter(Context mContext, Activity mActivity,
			int screenWidth) {
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.screenWidth = screenWidth;
	}

	public void addItem(final List<Map<String, Object>> product) {
		mList.add(product);
	}

	/**
	 * Inserting at 0 moves every existing group down one position.
	 */
	public void addTopItem(final List<Map<String, Object>> product) {
		mList.add(0, product);
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
	 */
	public void remove(final int position) {
		mList.remove(position);
	}

	public void addItemList(List<List<Map<String, Object>>> pList) {
		mList.addAll(pList);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public List<Map<String, Object>> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearList() {
		mList.clear();
	}

	/**
	 * Returns the internal list itself, so changes made through it alter the adapter's data.
	 */
	public List<List<Map<String, Object>>> getAdapterList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflating and sizing happen only for a new row; sizes never need recomputing because
		// screenWidth never changes after construction.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_home_viewpager_item_02, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.photo_01 = (ImageView) convertView
					.findViewById(R.id.photo_01);
			viewHolder.photo_02 = (ImageView) convertView
					.findViewById(R.id.photo_02);
			viewHolder.photo_03 = (ImageView) convertView
					.findViewById(R.id.photo_03);
			viewHolder.photo_04 = (ImageView) convertView
					.findViewById(R.id.photo_04);
			viewHolder.photo_05 = (ImageView) convertView
					.findViewById(R.id.photo_05);
			viewHolder.photo_06 = (ImageView) convertView
					.findViewById(R.id.photo_06);
			viewHolder.photo_07 = (ImageView) convertView
					.findViewById(R.id.photo_07);
			viewHolder.photo_08 = (ImageView) convertView
					.findViewById(R.id.photo_08);
			viewHolder.photo_09 = (ImageView) convertView
					.findViewById(R.id.photo_09);
			viewHolder.photo_10 = (ImageView) convertView
					.findViewById(R.id.photo_10);
			viewHolder.photo_11 = (ImageView) convertView
					.findViewById(R.id.photo_11);
			viewHolder.photo_12 = (ImageView) convertView
					.findViewById(R.id.photo_12);

			// Example: with screenWidth 1080, a standard tile is 360 by 360 pixels; integer
			// division drops any remainder.
			ViewGroup.LayoutParams params01 = viewHolder.photo_01.getLayoutParams();
			params01.width = screenWidth/3;
			params01.height = screenWidth/3;
			// params02 is the LayoutParams object taken from photo_02, resized to two standard
			// widths plus the pixel value dip2px returns for 2 dp; on a 1080 screen that is 720
			// plus that gap.
			ViewGroup.LayoutParams params02 = viewHolder.photo_02.getLayoutParams();
			params02.width = params01.width*2+StringUtils.dip2px(mContext, 2.0F);
			params02.height = params01.width*2+StringUtils.dip2px(mContext, 2.0F);
			// All standard tiles receive the same params01 instance, while photo_04 and photo_12
			// share params02.
			viewHolder.photo_01.setLayoutParams(params01);
			viewHolder.photo_02.setLayoutParams(params01);
			viewHolder.photo_03.setLayoutParams(params01);
			viewHolder.photo_04.setLayoutParams(params02);
			viewHolder.photo_05.setLayoutParams(params01);
			viewHolder.photo_06.setLayoutParams(params01);
			viewHolder.photo_07.setLayoutParams(params01);
			viewHolder.photo_08.setLayoutParams(params01);
			viewHolder.photo_09.setLayoutParams(params01);
			viewHolder.photo_10.setLayoutParams(params01);
			viewHolder.photo_11.setLayoutParams(params01);
			viewHolder.photo_12.setLayoutParams(params02);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every tile is hidden before binding, because a recycled row would otherwise keep tiles
		// showing from a larger previous group.
		viewHolder.photo_01.setVisibility(View.GONE);
		viewHolder.photo_02.setVisibility(View.GONE);
		viewHolder.photo_03.setVisibility(View.GONE);
		viewHolder.photo_04.setVisibility(View.GONE);
		viewHolder.photo_05.setVisibility(View.GONE);
		viewHolder.photo_06.setVisibility(View.GONE);
		viewHolder.photo_07.setVisibility(View.GONE);
		viewHolder.photo_08.setVisibility(View.GONE);
		viewHolder.photo_09.setVisibility(View.GONE);
		viewHolder.photo_10.setVisibility(View.GONE);
		viewHolder.photo_11.setVisibility(View.GONE);
		viewHolder.photo_12.setVisibility(View.GONE);

		// A null or empty group leaves the row with all twelve tiles hidden.
		List<Map<String, Object>> list = mList.get(position);
		if (list != null && list.size() > 0) {
			// Index i fills photo_(i+1); for entries at index 12 or beyond no branch matches and
			// nothing happens.
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					// The map is final so the click listener can capture it; a missing imagePath
					// becomes the text "null" before it is passed to ImageViewLoadUtil.
					final Map<String, Object> map = list.get(0);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_01,mContext);
					viewHolder.photo_01.setVisibility(View.VISIBLE);
					// A new listener is set on every bind, so a recycled tile opens the map of its
					// current group and not the one it showed before.
					viewHolder.photo_01
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The cast requires the map object to be Serializable;
									// otherwise the click throws ClassCastException.
									bundle.putSerializable("ad_info",
											(Serializable) map);
									// The map sits under ad_info inside a Bundle stored under the
									// extra key bundle, so the receiving activity unwraps both
									// keys.
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 1) {
					final Map<String, Object> map = list.get(1);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_02,mContext);
					viewHolder.photo_02.setVisibility(View.VISIBLE);
					viewHolder.photo_02
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 2) {
					final Map<String, Object> map = list.get(2);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_03,mContext);
					viewHolder.photo_03.setVisibility(View.VISIBLE);
					viewHolder.photo_03
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				// Index 3 fills photo_04, the first of the two double-size tiles.
				if (i == 3) {
					final Map<String, Object> map = list.get(3);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_04,mContext);
					viewHolder.photo_04.setVisibility(View.VISIBLE);
					viewHolder.photo_04
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				// Indexes 4 to 10 fill the standard tiles photo_05 to photo_11 in the same way.
				if (i == 4) {
					final Map<String, Object> map = list.get(4);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_05,mContext);
					viewHolder.photo_05.setVisibility(View.VISIBLE);
					viewHolder.photo_05
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 5) {
					final Map<String, Object> map = list.get(5);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_06,mContext);
					viewHolder.photo_06.setVisibility(View.VISIBLE);
					viewHolder.photo_06
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 6) {
					final Map<String, Object> map = list.get(6);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_07,mContext);
					viewHolder.photo_07.setVisibility(View.VISIBLE);
					viewHolder.photo_07
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 7) {
					final Map<String, Object> map = list.get(7);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_08,mContext);
					viewHolder.photo_08.setVisibility(View.VISIBLE);
					viewHolder.photo_08
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 8) {
					final Map<String, Object> map = list.get(8);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_09,mContext);
					viewHolder.photo_09.setVisibility(View.VISIBLE);
					viewHolder.photo_09
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 9) {
					final Map<String, Object> map = list.get(9);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_10,mContext);
					viewHolder.photo_10.setVisibility(View.VISIBLE);
					viewHolder.photo_10
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				if (i == 10) {
					final Map<String, Object> map = list.get(10);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_11,mContext);
					viewHolder.photo_11.setVisibility(View.VISIBLE);
					viewHolder.photo_11
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
				// Index 11 fills photo_12, the second double-size tile and the last slot.
				if (i == 11) {
					final Map<String, Object> map = list.get(11);
					String url = String.valueOf(map.get("imagePath"));
					ImageViewLoadUtil.loadImageView(url,viewHolder.photo_12,mContext);
					viewHolder.photo_12.setVisibility(View.VISIBLE);
					viewHolder.photo_12
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("ad_info",
											(Serializable) map);
									intent.putExtra("bundle", bundle);
									intent.setClass(mActivity,
											DetailActivityJd.class);
									mActivity.startActivity(intent);
								}
							});
				}
			}
		}
		// The same view is returned whether it was inflated or recycled; only its tile contents
		// and listeners change.
		return convertView;
	}

	/**
	 * Holds the twelve tile views, found once per inflated row so that rebinding needs no
	 * findViewById calls.
	 */
	class ViewHolder {
		ImageView photo_01;
		ImageView photo_02;
		ImageView photo_03;
		ImageView photo_04;
		ImageView photo_05;
		ImageView photo_06;
		ImageView photo_07;
		ImageView photo_08;
		ImageView photo_09;
		ImageView photo_10;
		ImageView photo_11;
		ImageView photo_12;
	}
}
