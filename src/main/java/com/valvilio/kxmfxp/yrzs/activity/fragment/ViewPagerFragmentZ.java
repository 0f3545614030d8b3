/*
 * Shows a pull-to-refresh list of server records for one query type, loading the first page lazily
 * once the fragment is both built and visible. onCreateView inflates the layout, finds the
 * loading, reload and empty views, then asks lazyLoad to start a query, and onActivityCreated
 * later attaches the list adapter. searchTaskList fetches a page on a worker thread and reports
 * only through numbered messages to the handler. The handler, on the thread that built the
 * fragment, switches the loading, reload and empty views, appends rows and advances pageno.
 * Pull-down and the reload button both reset to page 1, clear the adapter and query again.
 */
package com.valvilio.kxmfxp.yrzs.activity.fragment;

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
import android.widget.RelativeLayout;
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
import com.evreno.util.SQLDBUtils;
import com.evreno.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ViewPagerFragmentZ extends LazyFragment {
	private static final String TAG = "ViewPagerFragment";
	// 查询类型
	private boolean isPrepared = false;
	/**
	 * Query type sent to the server as a string; without setType the request carries "99".
	 */
	private int type = 99;
	public void setType(int type) {
		this.type = type;
		
	}
    /** 搜索*/
	public static final int TYPE_SEARCH = -1;
	public static final int TYPE_TOP = 0;
	public static final int TYPE_REC = 1;
	public static final int TYPE_POP = 2;
	public static final int TYPE_NEW = 3;
	/** 我的*/
	public static final int TYPE_MY = 4;
	
	private Activity mActivity;
	private MainApplication mApplication;
	private DisplayImageOptions optionsImage;
	private View view = null;
	public RelativeLayout relativeLayout3 = null;
	/**  页码 */
	private int pageno = 1;
	private PullToRefreshListView ptrlvFinanceNews = null;
	private ViewPagerFragmentListAdapter viewPagerFragmentListAdapter = null;
	/**
	 * 网络服务器管理对象
	 */
	private ArServerManager arServerManager;
	private SQLDBUtils sqlDBUtils;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_viewpager_z, container,false);
		mApplication = (MainApplication) mActivity.getApplication();
		arServerManager = new ArServerManager();
		sqlDBUtils = new SQLDBUtils(mActivity.getApplicationContext());
		initViews(view);
		// isPrepared is set only after every view has been found, so the lazyLoad call below can
		// start a query that later touches them.
		isPrepared=true;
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
		// Runs after onCreateView, so the adapter may be created after the first query thread has
		// started; rows reach the adapter only through the handler, on this same thread.
		initDisplayImageOptions();
		initList();
	}

	private void initDisplayImageOptions() {
		// Launcher icon while loading and for an empty URI, memory and disk caching, RGB_565
		// bitmaps, and corners rounded with a radius of 10.
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private void initViews(View view) {
		ptrlvFinanceNews = (PullToRefreshListView) view.findViewById(R.id.ptrlvFinanceNews);
		relativeLayout3 = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		baseInitViewLoading(view);
		
	}
	
	/*******************************************  加载等待画面 start *********************************************************/
	public LinearLayout base_loading ;
	public ImageView base_loading_image;
	public TextView base_loading_msg ;
	public LinearLayout base_reload;
	public Button btn_reload ;
	private AnimationDrawable baseLoadingAnimationDrawable;
	
	public void baseInitViewLoading(View view) {
		base_loading = (LinearLayout) view.findViewById(R.id.base_loading);
		base_loading_image = (ImageView) view.findViewById(R.id.base_loading_image);
		base_loading_msg = (TextView) view.findViewById(R.id.base_loading_msg);
		base_reload = (LinearLayout) view.findViewById(R.id.base_reload);
		btn_reload = (Button) view.findViewById(R.id.btn_reload);
		// 拿到ImageView显示的AnimationDrawable
		baseLoadingAnimationDrawable  = (AnimationDrawable) base_loading_image.getDrawable();
		// 解决不需要点击就可以播放动画的方法
		base_loading_image.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the image's queue so start runs after setup has finished rather than
				// during it.
				baseLoadingAnimationDrawable.start();
			}

		});
		/** 重新加载 */
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as pull-down: back to page 1 with an empty list, so the next rows
				// fill it from the top.
				pageno = 1;
				viewPagerFragmentListAdapter.clearList();
				viewPagerFragmentListAdapter.notifyDataSetInvalidated();
				searchTaskList();
			}
		});
	}
	/*******************************************  加载等待画面 end *********************************************************/
	private void initList() {
		// The adapter is given the activity twice and the screen width in pixels.
		viewPagerFragmentListAdapter = new ViewPagerFragmentListAdapter(getActivity(),mActivity, StringUtils.getScreenWidth(getActivity()));
		ptrlvFinanceNews.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		ptrlvFinanceNews.setOnRefreshListener(new MyOnRefreshListener2(ptrlvFinanceNews));
		ptrlvFinanceNews.setAdapter(viewPagerFragmentListAdapter);
	}
	/**
	 * 查询信息
	 */
	private void searchTaskList() {
		// Only a first-page load covers the list with the loading view and hides the reload
		// button.
		if(pageno == 1){
			base_loading.setVisibility(View.VISIBLE);
			ptrlvFinanceNews.setVisibility(View.VISIBLE);
			base_reload.setVisibility(View.GONE);
		}

		// The page is taken when the load is requested, and goes with its rows to the handler.
		final int page = pageno;
		new Thread(new Runnable() {

			public void run() {
				try {
					// The fragment's type, the application's uid, an empty string, the page number
					// and the application context go to the server.
					Map<String, Object> map = arServerManager.httpsevirceurlgetTracks(String.valueOf(ViewPagerFragmentZ.this.type),  mApplication.uid, "",String.valueOf(page),mActivity.getApplicationContext());
					if (map != null && map.size() > 0) {
						JSONArray jsonArray = (JSONArray) map.get("data");
						if (jsonArray != null) {
							String jsonStr = jsonArray.toString();
							// An empty array text means no rows: a later page gets a toast
							// message, page 1 goes to message 5 to show the empty layout.
							if (StringUtils.isEmpty(jsonStr)) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								if (page != 1) {
									msg.obj = "什么都没有";
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(5);
								}
							} else {
								List<Map<String, Object>> list = JSonConvertUtil.getList(jsonStr);
								// Rows travel as message 4 with their page number in arg1, so the
								// handler can tell which request they answer.
								if (list != null&& list.size() > 0) {
									Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.arg1 = page;
									msg.obj = list;// 查询数据
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = 1;
									if (page != 1) {
										msg.obj = "什么都没有";
										handler.sendMessage(msg);
									} else {
										handler.sendEmptyMessage(5);
									}
								}
							}
						} else {
							// 没有data字段按服务器数据错误处理
							handler.sendEmptyMessage(3);
						}
					} else {
						// A null or empty reply is treated like the missing "data" field: message
						// 3 shows the reload button.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// Any exception from the request or parsing also ends as message 3, so the
					// loading view is never left up by a failure.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Every message first ends the pull-to-refresh spinner, then one case sets the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭刷新
			ptrlvFinanceNews.onRefreshComplete();
			switch (msg.what) {
			case 1:// 信息提示
				String obj = (String) msg.obj;
				Toast.makeText(mActivity.getApplicationContext(), obj, Toast.LENGTH_SHORT).show();
				// The loading view covers the list only on page 1, so only then is it hidden here.
				if (pageno == 1) {
					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
				}
				break;
			// Same view changes as message 3.
			case 2:
				base_reload.setVisibility(View.VISIBLE);
				if (pageno == 1) {
					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				// 请求失败或服务器数据错误
				base_reload.setVisibility(View.VISIBLE);
				if (pageno == 1) {
					base_loading.setVisibility(View.GONE);
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				// Rows of a page that is no longer the next one (a page 1 asked for twice) are
				// dropped.
				if (msg.arg1 != pageno) {
					break;
				}
				// 显示查询数据
				showOrHiddenRelativeLayout(false);
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				// The first lazy load never clears the adapter itself, so page 1 clears any old
				// rows here before appending.
				if(pageno == 1){
					viewPagerFragmentListAdapter.clearList();
				}
				
				viewPagerFragmentListAdapter.addItemList(ListUtil.toDoubleList(list));
				viewPagerFragmentListAdapter.notifyDataSetChanged();
				// pageno now names the next page to request; it moves only when rows have been
				// shown.
				pageno++;
				base_loading.setVisibility(View.GONE);
				ptrlvFinanceNews.setVisibility(View.VISIBLE);
				base_reload.setVisibility(View.GONE);
				break;
			// Page 1 came back empty: the loading view goes and relativeLayout3 is shown in its
			// place.
			case 5:// 第一页没有数据
				base_loading.setVisibility(View.GONE);
				showOrHiddenRelativeLayout(true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Connects the pull gestures of the list it was built with to the fragment's paging state.
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv ;
		
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv ;
		}
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Current date and time, abbreviated, shown as the last-updated label.
			String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Reset before the query so searchTaskList shows the loading view and the handler
			// clears the list.
			pageno = 1;
			viewPagerFragmentListAdapter.clearList();
			viewPagerFragmentListAdapter.notifyDataSetInvalidated();
			searchTaskList();
		}

		/**
		 * The list is set to pull-down mode only, and pulling up starts no load.
		 */
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
		}
	}
	@Override
	protected void lazyLoad() {
		// Loads only when the view is built and isVisible is set; clearing isPrepared then makes
		// the load happen at most once per built view.
		if (!isPrepared||!isVisible) {
			return;
		}
		isPrepared=false;
		System.out.println("页面初始化加载数据");
		searchTaskList();
	}
	/**
	 * 显示或隐藏Layout
	 * @param isFlag
	 */
	private void showOrHiddenRelativeLayout(boolean isFlag) {
		// true shows relativeLayout3, as message 5 does for an empty first page; false hides it,
		// as message 4 does when rows arrive.
		if(isFlag){
			relativeLayout3.setVisibility(View.VISIBLE);
		}else{
			relativeLayout3.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFragmentName() {
		// For example type 2 gives "ViewPagerFragment-->2".
		return TAG+"-->"+this.type ;
	}

}
