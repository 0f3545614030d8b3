/*
 * Shows a group's images one at a time, and next and last cycle through them. getMoreByGroupId
 * fetches two page addresses and the image list on a worker thread into htmlUrl, htmlUrl02 and
 * dataList. It then sends message 1 to handler, which hides the overlay and sets up the arrows and
 * first image on the UI thread. index is a 1-based position shared by the arrows, the image click
 * and LoadImage. Tapping the image opens DetailActivityJdShow. shop and more open
 * DetailJdWebActivity with one of the two addresses. code records the ad as a footprint and opens
 * RichActivity.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.evreno.manager.ArServerManager;
import com.evreno.util.ImageViewLoadUtil;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DetailActivityJd extends BaseActivity {
	private Button code = null;
	private Button open = null;
	private TextView act_name = null;
	private Button next = null;
	private Button last = null;
	private ImageView image = null;
	private Button shop = null;
	private Button more = null;
	private Map<String, Object> adInfo = null;
	private MainApplication mApplication;
	private DisplayImageOptions optionsImage;
	private SQLDBUtils sqlDBUtils;
	String htmlUrl = "", htmlUrl02 = "";
	List<Map<String, Object>> dataList = null;
	/**
	 * 1-based: position n shows dataList entry n-1.
	 */
	int index = 1;
	private ArServerManager arServerManager;
	private AnimationDrawable baseLoadingAnimationDrawable;
	public LinearLayout base_loading;
	public ImageView base_loading_image;
	public TextView base_loading_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_jd);
		mApplication = (MainApplication) getApplication();
		arServerManager = new ArServerManager();
		sqlDBUtils = new SQLDBUtils(getApplicationContext());

		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null)
			adInfo = (Map<String, Object>) bundle.getSerializable("ad_info");

		initDisplayImageOptions();
		// The overlay must be looked up before getMoreByGroupId, which makes base_loading visible.
		baseInitViewLoading();

		initView();
		getMoreByGroupId();

	}

	private void initDisplayImageOptions() {
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void baseInitViewLoading() {
		base_loading = (LinearLayout) this.findViewById(R.id.base_loading);
		base_loading_image = (ImageView) this
				.findViewById(R.id.base_loading_image);
		base_loading_msg = (TextView) this.findViewById(R.id.base_loading_msg);
		// The cast needs the image view's drawable to be an AnimationDrawable; any other drawable
		// throws ClassCastException.
		baseLoadingAnimationDrawable = (AnimationDrawable) base_loading_image
				.getDrawable();
		// Posting defers start until the view's message queue runs, after onCreate has returned.
		base_loading_image.post(new Runnable() {
			@Override
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});
	}

	private void initView() {
		act_name = (TextView) this.findViewById(R.id.act_name);
		open = (Button) this.findViewById(R.id.open);
		image = (ImageView) this.findViewById(R.id.image);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dataList != null && dataList.size() > 0) {
					String imageUrl = String.valueOf(dataList.get(index - 1)
							.get("naturalImage"));
					Intent intent = new Intent();
					intent.putExtra("imageUrl", imageUrl);
					intent.setClass(getApplication(),
							DetailActivityJdShow.class);
					startActivity(intent);
				}
			}
		});

		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		code = (Button) this.findViewById(R.id.code);
		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// addListFootprint takes a list, so the current ad is wrapped as a one-entry list.
				List<Map<String, Object>> listMapFootPrint = new ArrayList<Map<String, Object>>();
				listMapFootPrint.add(adInfo);
				sqlDBUtils.addListFootprint(listMapFootPrint);

				Intent intent = new Intent();
				// Here the group id comes from the ad's "id" key and the title from "groupName".
				intent.putExtra("groupId", String.valueOf(adInfo.get("id")));
				intent.putExtra("title",
						String.valueOf(adInfo.get("groupName")));
				intent.setClass(getApplication(), RichActivity.class);
				startActivity(intent);
			}
		});

		next = (Button) this.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// next wraps around: with 3 images, index 3 becomes 4 and is reset to 1. last does
				// the reverse, so 1 becomes 0 and is reset to 3.
				if (dataList != null) {
					index = index + 1;
					if (index > dataList.size()) {
						index = 1;
					}
					LoadImage(index);
				}
			}
		});

		last = (Button) this.findViewById(R.id.last);
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dataList != null) {
					index = index - 1;
					if (index < 1) {
						index = dataList.size();
					}
					LoadImage(index);
				}
			}
		});

		shop = (Button) this.findViewById(R.id.shop1);
		shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// htmlUrl is "" until the worker fills it, and it becomes the text "null" if the
				// response lacks the key.
				intent.putExtra("htmlUrl", htmlUrl);
				intent.putExtra("groupName",
						String.valueOf(adInfo.get("groupName")));
				intent.setClass(getApplication(), DetailJdWebActivity.class);
				startActivity(intent);
			}
		});

		more = (Button) this.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("htmlUrl", htmlUrl02);
				intent.putExtra("groupName",
						String.valueOf(adInfo.get("groupName")));
				intent.setClass(getApplication(), DetailJdWebActivity.class);
				startActivity(intent);
			}
		});

		if (adInfo != null && adInfo.size() > 0) {
			act_name.setText(adInfo.get("groupName") + "");
		}

	}

	private void LoadImage(int index) {
		base_loading.setVisibility(View.VISIBLE);
		// This guard keeps get(index - 1) inside the list; an index of 0 or above the size loads
		// nothing.
		if (index > 0 && index <= dataList.size()) {
			String imageUrl = String.valueOf(dataList.get(index - 1).get(
					"naturalImage"));
			ImageViewLoadUtil.loadImageView(imageUrl, image,
					getApplicationContext());
		}
		base_loading.setVisibility(View.GONE);
	}

	/**
	 * The handler is built as a field while the activity is constructed on the UI thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			base_loading.setVisibility(View.GONE);

			switch (msg.what) {
			case 1:
				if (dataList != null && dataList.size() > 0) {
					// One image hides both arrows but still shows it; a null or empty list hides
					// the arrows and shows no image.
					if (dataList.size() == 1) {
						next.setVisibility(View.INVISIBLE);
						last.setVisibility(View.INVISIBLE);
					}

					LoadImage(1);
				} else {
					next.setVisibility(View.INVISIBLE);
					last.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	private void getMoreByGroupId() {
		base_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Any failure, including a null or non-JSONArray "data", is swallowed; message 1
				// is sent in any case, and its handler copes with no list.
				try {
					// The request uses the user's uid and the ad's "id", the same id that code
					// passes on as groupId.
					Map<String, Object> mapInfo = arServerManager
							.getMoreByGroupId(
									mApplication.uid,
									String.valueOf(adInfo.get("id")),
									getApplicationContext());

					if (mapInfo != null && mapInfo.size() > 0) {
						htmlUrl = String.valueOf(mapInfo.get("htmlUrl"));
						htmlUrl02 = String.valueOf(mapInfo.get("htmlUrl2"));
						// "data" is expected to be a JSONArray; its text is parsed by
						// JSonConvertUtil into a list of maps.
						String strJson = ((JSONArray) mapInfo.get("data"))
								.toString();
						if (!StringUtils.isEmpty(strJson)) {
							dataList = JSonConvertUtil.getList(strJson);
						}
					}
				} catch (Exception e) {

				}
				// The message is sent after the try, so the overlay is hidden whether or not the
				// fetch worked.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

}
