/*
 * Shows a pull-to-refresh list of rows fetched page by page from ArServerManager, with a loading
 * panel and a reload button over it. The first page loads lazily once the view is built and
 * LazyFragment reports it visible; later pages come from pull-up, and pull-down or reload start
 * again at page 1. Each request runs on a worker thread and reports back through the handler with
 * a message code: 4 carries rows and their page, 1 a toast text for no rows, 3 a failure. pageno
 * is the state shared by requests, the handler and the refresh callbacks.
 */
package com.valvilio.kxmfxp.yrzs.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.valvilio.kxmfxp.yrzs.activity.adapter.ViewPagerFragmentListAdapter;
import com.evreno.manager.ArServerManager;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.ListUtil;
import com.evreno.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ViewPagerFragment extends LazyFragment {
	private static final String TAG = "ViewPagerFragment";

	public static final int TYPE_REC = 99;
	public static final int TYPE_SEARCH = -1;
	public static final int TYPE_SK = 98;
	public static final int TYPE_TOP = 1;

	private boolean isPrepared = false;
	/**
	 * Sent as the first request argument; stays 0 unless setType is called before loading.
	 */
	private int type = 0;// 视图标识

	private View view = null;// frgment界面
	private Activity mActivity;// 依赖Activity
	private MainApplication mApplication;// 全局变量
	private DisplayImageOptions optionsImage;// 异步加载图片组件
	/**
	 * Next page to fetch; it advances only when the handler accepts a page of rows.
	 */
	private int pageno = 1;

	// View
	private PullToRefreshListView ptrlvFinanceNews = null;
	private ViewPagerFragmentListAdapter viewPagerFragmentListAdapter = null;

	// base loading
	public LinearLayout base_loading;
	public ImageView base_loading_image;
	public TextView base_loading_msg;

	// base reload
	public LinearLayout base_reload;
	public Button btn_reload;

	private AnimationDrawable baseLoadingAnimationDrawable;

	private ArServerManager arServerManager;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are found and the first load may start here, but the adapter and refresh listener
		// are only set in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_home_viewpager, container,
				false);

		// 全局变量
		mApplication = (MainApplication) mActivity.getApplication();
		arServerManager = new ArServerManager();
		//初始化组件
		initViews(view);
		// Marks the views as ready so lazyLoad can run now or when visibility changes.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initDisplayImageOptions();
		initList();
	}

	private void initDisplayImageOptions() {
		// Placeholder and empty-URI images use the launcher icon, results are cached in memory and
		// on disk, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private void initViews(View view) {
		// 下拉刷新视图
		this.ptrlvFinanceNews = (PullToRefreshListView) view
				.findViewById(R.id.ptrlvFinanceNews);
		// 初始化加载控件
		baseInitViewLoading(view);
	}

	public void baseInitViewLoading(View view) {

		this.base_loading = (LinearLayout) view.findViewById(R.id.base_loading);
		this.base_loading_image = (ImageView) view
				.findViewById(R.id.base_loading_image);
		this.base_loading_msg = (TextView) view
				.findViewById(R.id.base_loading_msg);

		this.base_reload = (LinearLayout) view.findViewById(R.id.base_reload);
		this.btn_reload = (Button) view.findViewById(R.id.btn_reload);

		// The loading image's drawable must be an AnimationDrawable or this cast throws.
		this.baseLoadingAnimationDrawable = (AnimationDrawable) this.base_loading_image
				.getDrawable();

		// Posted so the animation starts after the view is attached; starting it while the view is
		// still being built can leave only the first frame showing.
		this.base_loading_image.post(new Runnable() {
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});

		this.btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload always starts over from page 1, so earlier rows are cleared before the
				// request.
				pageno = 1;
				viewPagerFragmentListAdapter.clearList();
				viewPagerFragmentListAdapter.notifyDataSetInvalidated();
				searchTaskList();
			}
		});
	}

	private void initList() {
		this.viewPagerFragmentListAdapter = new ViewPagerFragmentListAdapter(
				getActivity(), mActivity, StringUtils.getScreenWidth(getActivity()));
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh respectively.
		this.ptrlvFinanceNews.setMode(PullToRefreshBase.Mode.BOTH);

		this.ptrlvFinanceNews.setOnRefreshListener(new MyOnRefreshListener2(
				this.ptrlvFinanceNews));

		this.ptrlvFinanceNews.setAdapter(this.viewPagerFragmentListAdapter);
	}

	/**
	 * Built with the fragment, so messages from the worker thread are handled on the thread that
	 * created it, where touching views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Runs for every message code, so the pull header or footer stops spinning on success,
			// empty result and failure alike.
			ptrlvFinanceNews.onRefreshComplete();

			switch (msg.what) {

			// 获得列表成功
			case 4: {

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> dataList = (List<Map<String, Object>>) msg.obj;

				// Rows of a page that is no longer the next one (asked for twice, or before a
				// refresh went back to page 1) are dropped.
				if (msg.arg1 != pageno) {
					// Example: pageno is 2, a pull-up asks for page 2, then a pull-down sets
					// pageno to 1; when the page 2 rows arrive with arg1 2 they are ignored. Two
					// pull-ups both ask for page 2; the first reply moves pageno to 3 and the
					// second is dropped.
					break;
				}

				// Page 1 replaces the list rather than appending to it.
				if (pageno == 1) {
					viewPagerFragmentListAdapter.clearList();
				}

				viewPagerFragmentListAdapter.addItemList(ListUtil
						.toDoubleList(dataList));

				viewPagerFragmentListAdapter.notifyDataSetChanged();

				// Example: after page 1 is accepted pageno becomes 2, so the next pull-up requests
				// page 2.
				pageno++;

				base_loading.setVisibility(View.GONE);
				ptrlvFinanceNews.setVisibility(View.VISIBLE);

				base_reload.setVisibility(View.GONE);

				break;
			}

			// 加载数据为空
			case 1: {
				String msg_text = (String) msg.obj;

				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mActivity.getApplicationContext(), msg_text,
						0).show();
				
				// For later pages the list already shows rows, so only the toast appears.
				if (pageno == 1) {

					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);

				}

				break;
			}

			case 2:

				base_reload.setVisibility(View.VISIBLE);

				if (pageno == 1) {

					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);

				}

				break;

			// 加载失败
			case 3:

				// The reload button shows on failure; the list stays visible so rows already
				// loaded remain.
				base_reload.setVisibility(View.VISIBLE);

				if (pageno == 1) {

					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);

				}

				break;

			default:
				break;
			}

		}
	};


	/**
	 * 功能描述：搜索列表
	 */
	private void searchTaskList() {
		// Only a first-page load shows the full loading panel and hides the reload button; later
		// pages rely on the pull footer.
		if (pageno == 1) {

			base_loading.setVisibility(View.VISIBLE);
			ptrlvFinanceNews.setVisibility(View.VISIBLE);

			base_reload.setVisibility(View.GONE);
		}

		// The page is taken when the load is requested, and goes with its rows to the handler.
		final int page = pageno;
		// The network call runs off the main thread; results reach the views only through the
		// handler.
		new Thread(new Runnable() {
			public void run() {

				try {

					Map<String, Object> resultMap = arServerManager
							.httpsevirceurlgetTracks(String.valueOf(type),
									mApplication.uid, "",
									String.valueOf(page),
									mActivity.getApplicationContext());
					
					// A null or empty result map is treated as a failure and shows the reload
					// button.
					if (resultMap != null && resultMap.size() > 0) {

						// A missing "data" entry or one that is not a JSONArray throws here, and
						// the catch turns it into a failure message.
						JSONArray dataArray = (JSONArray) resultMap.get("data");
						String data = dataArray.toString();
						if (!StringUtils.isEmpty(data)) {

							List<Map<String, Object>> dataList = JSonConvertUtil.getList(data);

							// Only a non-empty list is sent as rows, tagged with the page it was
							// requested for.
							if (dataList != null && dataList.size() > 0) {

								// 获取数据成功
								Message msg = handler.obtainMessage();
								msg.what = 4;
								msg.arg1 = page;
								msg.obj = dataList;
								handler.sendMessage(msg);

							} else {

								// 没有记录
								Message msg = handler.obtainMessage();
								msg.what = 1;
								if (page != 1) {

									msg.obj = "什么都没有";

								} else {

									msg.obj = "什么都没有";

								}
								handler.sendMessage(msg);

							}

						} else {

							// 没有记录
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (page != 1) {

								msg.obj = "什么都没有";

							} else {

								msg.obj = "什么都没有";

							}
							handler.sendMessage(msg);

						}

					} else {

						handler.sendEmptyMessage(3);
					}

				} catch (Exception e) {

					// Any exception from the request or parsing ends in the same failure message,
					// so a pending refresh always completes.
					handler.sendEmptyMessage(3);

				}

			}
		}).start();

	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; if the view is not yet prepared or not visible,
		// nothing loads.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			// 防止重复加载
			isPrepared = false;

			System.out.println("页面初始化加载数据");

			// Clearing isPrepared before this call means a later visibility change does not load
			// page 1 again.
			searchTaskList();

		}
	}

	@Override
	public String getFragmentName() {
		// Example: type 98 gives "ViewPagerFragment-->98".
		return TAG + "-->"+type;
	}
	
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ma) {
			this.mPtflv = ma;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> lv) {
			// Do work to refresh the list here.

			String label = DateUtils.formatDateTime(
					mActivity.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// 更新最后刷新时间
			lv.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Pull-down restarts at page 1 and clears the list at once; a reply for an older page
			// that arrives afterwards is dropped by the handler.
			pageno = 1;
			viewPagerFragmentListAdapter.clearList();
			viewPagerFragmentListAdapter.notifyDataSetInvalidated();
			searchTaskList();

		}

		/**
		 * Pull-up requests pageno without changing it; the handler advances pageno only when rows
		 * for that page come back.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> lv) {
			// Do work to refresh the list here.

			searchTaskList();

		}

	}

}
