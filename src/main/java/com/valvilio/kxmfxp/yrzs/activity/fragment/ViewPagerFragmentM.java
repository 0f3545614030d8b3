/*
 * Shows a paged list of server rows that the user reaches by typing a code into an input panel.
 * Submitting the code stores it in name and calls searchTaskList, which fetches the page numbered
 * by pageno on a worker thread through ArServerManager. The worker posts the outcome to the
 * Handler as message 4 (rows, with the page in arg1), 1 (no rows) or 3 (failure). Pulling down or
 * tapping reload resets pageno to 1 and empties the adapter before fetching, while pulling up
 * fetches the current pageno. The Activity must be attached and the views bound before
 * onActivityCreated builds the adapter that all these paths share.
 */
package com.valvilio.kxmfxp.yrzs.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ViewPagerFragmentM  extends LazyFragment {

	/**
	 * 日志标签
	 */
	private static final String TAG = "ViewPagerFragment";

	/** fragment 类型(-1 代表搜索) */
	public static final int TYPE_TOP = 0;
	public static final int TYPE_REC = 1;
	public static final int TYPE_POP = 2;
	public static final int TYPE_NEW = 3;
	public static final int TYPE_MY = 4;
	public static final int TYPE_SEARCH = -1;

	/** fragment初始化完毕 */
	private boolean isPrepared = false;

	/** fragment类型 */
	private int type = TYPE_POP;

	/** 根视图(缓存处理) */
	private View view = null;
	/** 宿主 Activity */
	private Activity mActivity;
	// 全局application
	private MainApplication mApplication;

	/** 加载图片 */
	private DisplayImageOptions optionsImage;

	/** 列表翻页号 */
	private int pageno = 1;

	/** 列表下拉刷新 */
	private PullToRefreshListView ptrlvFinanceNews = null;

	/** 适配器 */
	private ViewPagerFragmentListAdapter viewPagerFragmentListAdapter = null;

	/** 暗号输入 */
	private LinearLayout dialog;
	private Button btn_ok;
	private EditText edit_ok;

	/**
	 * Holds the code last submitted. The worker thread reads it, so it is empty until the first
	 * submit and null after onInvisible.
	 */
	private String name = "";

	/**
	 * Sets the type sent with every request. It defaults to TYPE_POP and is only read when a fetch
	 * runs, so set it before the first submit.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that onCreateView, the listeners and the Handler can reach the Activity's
		// Application, context and system services.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_viewpager_m, container, false);
		// 全局application
		mApplication = (MainApplication) mActivity.getApplication();

		// Created before initViews so that the submit button's first request finds a manager.
		arServerManager = new ArServerManager();

		initViews(view);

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

		// Runs after initViews, because it attaches the listener and the adapter to the list view
		// that initViews looked up.
		initList();
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * 加载图片使用
	 */
	private void initDisplayImageOptions() {
		optionsImage = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				// 图片加载过程中默认图片
				.showImageForEmptyUri(R.drawable.ic_launcher) //
				.cacheInMemory() //
				.cacheOnDisc() //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build();
	}

	private void initViews(View view) {
		// 列表下拉刷新
		ptrlvFinanceNews = (PullToRefreshListView) view.findViewById(R.id.ptrlvFinanceNews);
	
		dialog = (LinearLayout) view.findViewById(R.id.dialog);
		edit_ok = (EditText) view.findViewById(R.id.edit_ok);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the text is read, so it closes even when the input
				// turns out empty.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_ok.getWindowToken(), 0); //强制隐藏键盘
				name = edit_ok.getEditableText().toString();
				// An empty entry only shows a toast and sends no request.
				if (!StringUtils.isEmpty(name)) {
					searchTaskList();
				}else{
					Toast.makeText(mActivity.getApplicationContext(), "请输入暗号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		baseInitViewLoading(view);
	}
	
	/**
	 * 初始化加载页面base
	 */
	public LinearLayout base_loading;
	public ImageView base_loading_image;
	public TextView base_loading_msg;
	public LinearLayout base_reload;
	public Button btn_reload;
	private AnimationDrawable baseLoadingAnimationDrawable;
	private ArServerManager arServerManager;
	public void baseInitViewLoading(View view){
		base_loading = (LinearLayout) view.findViewById(R.id.base_loading);
		base_loading_image = (ImageView) view.findViewById(R.id.base_loading_image);
		base_loading_msg = (TextView) view.findViewById(R.id.base_loading_msg);
		base_reload = (LinearLayout) view.findViewById(R.id.base_reload);
		btn_reload = (Button) view.findViewById(R.id.btn_reload);
		
		// The cast needs the loading image's drawable to be an AnimationDrawable. Starting the
		// animation is posted so it runs after the view is attached.
		baseLoadingAnimationDrawable = (AnimationDrawable) base_loading_image.getDrawable();
		base_loading_image.post(new Runnable() {
			public void run() {
				baseLoadingAnimationDrawable.start();
			}
		});
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload repeats the pull-down reset: page 1, empty list, then a new request with
				// the stored code.
				pageno = 1;
				viewPagerFragmentListAdapter.clearList();
				viewPagerFragmentListAdapter.notifyDataSetInvalidated();
				searchTaskList();
			}
		});
	}

	private void initList() {
		// The screen width in pixels is handed to the adapter along with the Activity.
		viewPagerFragmentListAdapter = new ViewPagerFragmentListAdapter(getActivity(), mActivity, StringUtils.getScreenWidth(getActivity()));

		//模式设定
		ptrlvFinanceNews.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新监听
		ptrlvFinanceNews.setOnRefreshListener(new MyOnRefreshListener2(ptrlvFinanceNews));
		ptrlvFinanceNews.setAdapter(viewPagerFragmentListAdapter);
	}

	private void searchTaskList() {

		// Nothing is requested while no code is entered. After onInvisible sets name to null,
		// pulls only end their refresh until a code is entered again.
		if (StringUtils.isEmpty(name)) {
			ptrlvFinanceNews.onRefreshComplete();
		}else{
			
			// Only a first-page load covers the screen with the loading layer. Later pages rely on
			// the pull indicator.
			if (pageno==1) {
				//总加载层显示
				base_loading.setVisibility(View.VISIBLE);
				//下拉刷新显示
				ptrlvFinanceNews.setVisibility(View.VISIBLE);
				//总刷新层隐藏
				base_reload.setVisibility(View.GONE);
			}
			
			btn_reload.setText("点击重新加载");
			// The code panel stays hidden while a load runs and comes back only when page 1 fails
			// or is empty.
			dialog.setVisibility(View.GONE);
			
			// The page is taken when the load is requested, and goes with its rows to the
			// handler. The name is read off the main thread when the call runs.
			final int page = pageno;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// Type and page go out as decimal strings, with the uid kept on the
						// Application.
						Map<String, Object> map = arServerManager.httpsevirceurlgetTracks(type+"",mApplication.uid,name,page+"",mActivity.getApplicationContext());
						// A null or empty reply map counts as a failure and sends message 3.
						if (null != map && map.size() > 0) {
							// A missing "data" entry makes toString throw, and a value that is not
							// a JSONArray fails the cast. Both land in the catch below.
							String str = ((JSONArray) map.get("data")).toString();

							if (!StringUtils.isEmpty(str)) {

								List<Map<String, Object>> list = JSonConvertUtil.getList(str);

								// An empty row list sends message 1 with a text for the toast.
								if (null != list && list.size() > 0) {
									//-----这个是取数据用的
									Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.arg1 = page;
									msg.obj = list;
									handler.sendMessage(msg);
								}else {
									//下拉刷新之后等待加载或最后一页加载为空
									Message msg = handler.obtainMessage();
									msg.what = 1;
									if (page!=1) {
										msg.obj = "暗号不对劲";
									}else{
										msg.obj = "暗号不对劲";
									}
									handler.sendMessage(msg);
								}
							}else {
								//下拉刷新之后等待加载或最后一页加载为空
								Message msg = handler.obtainMessage();
								msg.what = 1;
								if (page!=1) {
									msg.obj = "暗号不对劲";
								}else{
									msg.obj = "暗号不对劲";
								}
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(3);
						}

					} catch (Exception e) {
						// Any exception, parsing included, is reported the same way as an empty
						// reply.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			//下拉刷新获取数据完毕
			ptrlvFinanceNews.onRefreshComplete();
			switch (msg.what) {

			//无记录错误
			case 1:
				String msgString = (String) msg.obj;
				Toast.makeText(mActivity.getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();
				// A failed first page brings back the code panel so a new code can be entered. A
				// failed later page only shows the toast and keeps the rows already listed.
				if (pageno==1) {
					//总加载层隐藏
					base_loading.setVisibility(View.GONE);
					//下拉刷新显示
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
					//暗号输入层显示
					dialog.setVisibility(View.VISIBLE);
				}
				break;
			
			//无网错误
			case 2:
				Toast.makeText(mActivity.getApplicationContext(), "世上最远的距离就是没网", Toast.LENGTH_SHORT).show();
				if (pageno==1) {
					//总加载层隐藏
					base_loading.setVisibility(View.GONE);
					//下拉刷新显示
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
					//暗号输入层显示
					dialog.setVisibility(View.VISIBLE);
				}
				break;
				
			//服务器错误
			case 3:
				Toast.makeText(mActivity.getApplicationContext(), "世上最远的距离就是没网", Toast.LENGTH_SHORT).show();
				if (pageno==1) {
					//总加载层隐藏
					base_loading.setVisibility(View.GONE);
					//下拉刷新显示
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
					//暗号输入层显示
					dialog.setVisibility(View.VISIBLE);
				}
				break;

			case 4:
					// pageno is only advanced here, after a non-empty page is shown. An empty or
					// failed page leaves it unchanged, so the next pull-up asks for the same page
					// again. Rows of a page that is no longer the next one (asked for twice, or
					// before a refresh went back to page 1) are dropped.
					if (msg.arg1 != pageno) {
						break;
					}
					// Trace: pageno 1, page-1 rows arrive with arg1 1, the list is cleared and
					// filled, and pageno becomes 2. If a pull-down resets pageno to 1 before the
					// page-2 reply comes back, that reply has arg1 2 and is dropped.
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
					//下拉刷新
					if (pageno == 1) {
						//已刷新清空列表
						viewPagerFragmentListAdapter.clearList();
					}
					
					viewPagerFragmentListAdapter.addItemList(ListUtil.toDoubleList(list));
					//刷新
					viewPagerFragmentListAdapter.notifyDataSetChanged();
					
					//翻页增加
					pageno += 1;

					//总加载层隐藏
					base_loading.setVisibility(View.GONE);
					//下拉刷新显示
					ptrlvFinanceNews.setVisibility(View.VISIBLE);
					//总刷新层隐藏
					base_reload.setVisibility(View.GONE);
				break;
			}

		};
	};

	/**
	 * 下拉刷新
	 * 
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			// 顶部更新 显示当前更新时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The list is emptied before the request, so a refresh that fails still leaves it
			// empty.
			pageno = 1;
			viewPagerFragmentListAdapter.clearList();
			viewPagerFragmentListAdapter.notifyDataSetInvalidated();

			searchTaskList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Pull-up sends the current pageno unchanged. That number is the page after the last
			// one shown.
			searchTaskList();
		}
	}

	@Override
	protected void onInvisible() {
		// The guard skips the reset until onCreateView has bound the panel.
		if (dialog!=null) {
			dialog.setVisibility(View.VISIBLE);
			// Clearing the code means a return to this page starts again at the code panel with an
			// empty list.
			name = null;
			pageno = 1;
			viewPagerFragmentListAdapter.clearList();
			viewPagerFragmentListAdapter.notifyDataSetInvalidated();
		}
		
		super.onInvisible();
	}
	@Override
	public String getFragmentName() {
		// The name includes the type, for example "ViewPagerFragment-->2" for TYPE_POP.
		return "ViewPagerFragment-->"+type;
	}
}
