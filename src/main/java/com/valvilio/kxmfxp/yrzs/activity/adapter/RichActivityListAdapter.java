/*
 * Backs a list whose rows each show an image loaded from an upload base URL plus the row map's
 * naturalImage value, a semi-transparent mosaic overlay and a reveal label. The caller supplies
 * and keeps the list of maps, and the add, remove and clear methods change that list directly
 * without notifying the list view, so the caller has to refresh it. getView decides whether the
 * overlay shows from the is_end flag and each map's isScan value.
 */
package com.valvilio.kxmfxp.yrzs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilio.kxmfxp.R;
import com.evreno.util.MyProperties;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RichActivityListAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsImage;
	/**
	 * Compared with "1" in getView; when equal, every row shows as revealed whatever its isScan
	 * value.
	 */
	private String is_end = null;// 是否结局
	public static String comicId = "";

	private List<Map<String, Object>> mList = null;
	/**
	 * Counts getView calls across all rows rather than positions, cycling 1, 2, 3 and back to 0 to
	 * pick a mosaic image.
	 */
	private int num = 0;

	public RichActivityListAdapter(Context mContext, Activity mActivity,
			ImageLoader imageLoader, List<Map<String, Object>> mList,
			String is_end) {
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.imageLoader = imageLoader;
		this.mList = mList;
		this.is_end = is_end;
		// Shows top_01 while loading or for an empty URL, and caches in memory and on disk;
		// RGB_565 decodes at 2 bytes per pixel instead of 4.
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.top_01)// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.top_01)// image连接地址为空时
				.cacheInMemory()// 加载图片时会在内存中加载缓存
				.cacheOnDisc()// 加载图片时会在磁盘中加载缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
	}

	public void addItem(final Map<String, Object> product) {
		mList.add(product);
	}

	public void addTopItem(final Map<String, Object> product) {
		mList.add(0, product);
	}

	public void remove(final int position) {
		mList.remove(position);
	}

	public void addItemList(List<Map<String, Object>> pList) {
		mList.addAll(pList);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearList() {
		mList.clear();
	}

	public List<Map<String, Object>> getAdapterList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Child views are looked up only when a row is inflated; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_pop_option_list, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.actPreview = (ImageView) convertView
					.findViewById(R.id.actPreview);
			viewHolder.actShelter = (ImageView) convertView
					.findViewById(R.id.actShelter);
			viewHolder.actText = (TextView) convertView
					.findViewById(R.id.actText);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		// String.valueOf turns a missing naturalImage into the text "null", which is then appended
		// to the base URL.
		String imageUrl = MyProperties.getValue("http.url.upload")
				+ String.valueOf(map.get("naturalImage"));
		
		imageLoader.displayImage(imageUrl, viewHolder.actPreview, optionsImage);

		// The ImageView alpha runs from 0 to 255, so 200 leaves the overlay about 78% opaque.
		viewHolder.actShelter.setAlpha(200);
		// Trace: the first call uses mosaics01 and the second mosaics02; the third uses mosaics03
		// and resets num to 0, so the fourth starts again at mosaics01.
		num++;
		if (num == 1) {
			viewHolder.actShelter.setImageResource(R.drawable.mosaics01);
		} else if (num == 2) {
			viewHolder.actShelter.setImageResource(R.drawable.mosaics02);
		} else if (num == 3) {
			viewHolder.actShelter.setImageResource(R.drawable.mosaics03);
			num = 0;
		}

		if (!is_end.equals("1")) {
			// String.valueOf accepts isScan as either the string "1" or the number 1; any other
			// value, or none, keeps the overlay and the unrevealed label.
			if (String.valueOf(map.get("isScan")).equals("1")) {
				viewHolder.actShelter.setVisibility(View.GONE);
				viewHolder.actText.setText("已揭秘");
			} else {
				viewHolder.actShelter.setVisibility(View.VISIBLE);
				viewHolder.actText.setText("待揭秘");
			}
		} else {
			viewHolder.actShelter.setVisibility(View.GONE);
			viewHolder.actText.setText("已揭秘");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView actPreview;
		ImageView actShelter;
		TextView actText;
	}
}
