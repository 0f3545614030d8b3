package com.evreno.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.evreno.util.http.AjaxCon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新版本检查类
 */
public class UpdateManager {
	private Context mContext;
	// 提示语
	private final String updateMsg = "亲，有新版本，快下载吧！";
	// 返回的安装包url
	private String apkUrl = "";
	// 下载包安装路径
	private String savePath = "";
	// 保存apk的文件名
	private String saveFileName = "kxmf.apk";
	// 进度条
	private ProgressBar mProgressBar;
	// 下载对话框
	private Dialog downloadDialog;
	// ==========================
	// 从服务器获取版本信息
	private String versionUrl = "http://xxxx/apk/version.js";
	private static final String NEW_VER_CODE = "newVerCode";
	private static final String NEW_VER_NAME = "newVerName";
	private static final String APK_URL = "apkUrl";
	private static final String CHANNEL = "channel";
	// 下载目录名
	private String filePath = "general";
	// ==========================

	// 是否自动检测：自动检测时不提示已是最新版本
	private boolean isAuto;
	private ProgressDialog loadingDialog;

	// 是否取消下载
	private Boolean interceptFlag = false;
	private Thread downloadApkThread = null;

	// =================================
	// 下载状态
	private final int DOWNLOAD_ING = 1;
	private final int DOWNLOAD_OVER = 2;
	private int progress = 0;

	// 调试标记
	private final String TAG = "版本更新";
	// How long the download thread's loop runs after its work (Toast.LENGTH_LONG shows for 3.5 s)
	private static final long TOAST_TIME = 4000;

	/**
	 * 
	 * 注意Context mContext=activity.this
	 */
	public UpdateManager(Context context,boolean isAuto,ProgressDialog loadingDialog) {
		this.mContext = context;
		this.isAuto=isAuto;
		this.loadingDialog=loadingDialog;
		
		
		// ==========安装包下载路径==========
		// 外存可读写
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			this.savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filePath + "/";
		else
			// 内存可读写
			this.savePath = context.getFilesDir().getAbsolutePath() + File.separator + filePath + "/";

	}


	
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_ING:
				// Runs on the main thread; progress is written by the download thread and read
				// here without synchronization, so the bar may show a slightly stale value. A
				// negative progress means the length is unknown.
				mProgressBar.setIndeterminate(progress < 0);
				mProgressBar.setProgress(progress);
				break;
			case DOWNLOAD_OVER:
				// Installation is only started after the download loop saw a non-positive read, so
				// a cancelled or failed download never reaches installApk.
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		getServerVer();
	}

	// 构造一个匿名内部类
	private Handler getVerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			//取消获取更新版本进度条
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			
			// A failed fetch or parse leaves vesions null, so network and JSON errors also end up
			// here; a manual check then says that the check failed, and an automatic one says nothing.
			if (vesions == null || vesions.isEmpty()) {
				// ==========不需显示加载对话框时直接调这儿
				if(!isAuto)
					showNoVersionDialog();
			} else {

				boolean hasFix = false;
				// 获取配置中的渠道号
				String channelid = MyProperties.getValue("channelid");

				for (Map<String, Object> ver : vesions) {
					// Channels are stored as Integer, so String.valueOf turns them into text to
					// compare with the configured channelid string.
					String currentChannel = String.valueOf(ver.get(CHANNEL));
					if (channelid.equals(currentChannel)) {
						hasFix = true;
						int verCode = getVerCode(mContext);
						// Version code and channel were parsed with Integer.parseInt, so a
						// non-numeric value in any entry aborts the whole list in getServerVer.
						int newVerCode = (Integer) ver.get(NEW_VER_CODE);
						if (newVerCode > verCode) {
							// 保证新的安装包路径
							apkUrl = (String) ver.get(APK_URL);
							showNoticeDialog();
						} else {
							// 手动检测时提示已是最新版本
							if(!isAuto)
								showNoVersionDialog();
						}
						// Only the first entry matching the channel is considered; later
						// duplicates for the same channel are ignored.
						break;
					}
				}
				// 没有对应渠道的版本信息，手动检测时提示已是最新版本
				if (!hasFix&&!isAuto) {
					showNoVersionDialog();
				}
			}
			// With no dialog shown, the check ends here, and so does the looper that its caller
			// prepared for it.
			if (noticeDialog == null)
				getLooper().quit();

		}
	};

	// 多个版本信息
	List<Map<String, Object>> vesions = null;
	// 获取版本信息失败
	private boolean fetchFailed = false;

	/**
	 * 获取服务器最新版本信息
	 */
	public void getServerVer() {
		 
		
		new Thread() {
			public void run() {
				// The looper lets Toasts and Handlers be created on this worker thread. Nothing
				// here waits on it, so it is quit before Looper.loop, which then returns and the
				// thread ends.
				Looper.prepare();
				try {
					ConnectivityManager cmr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					// The result is discarded, so connectivity is not checked before the request.
					cmr.getActiveNetworkInfo();

					// ********成功获取更新版本信息***********
					// 获取到json格式服务器更新版本信息
					versionUrl=MyProperties.getValue("http.url")+"apk/version.js";
					
					String json = AjaxCon.get(versionUrl, null, mContext);
					
					JSONArray versionArray = new JSONArray(json);
					if (versionArray.length() > 0) {
						// The list is created only for a non-empty array; an empty array leaves
						// vesions as it was.
						vesions = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < versionArray.length(); i++) {
							// 服务器返回的每个版本信息json
							JSONObject jsonObj = versionArray.getJSONObject(i);
							// 映射列表中的每个版本信息
							Map<String, Object> version = new HashMap<String, Object>();

							// 获取json属性正确值，其中的属性名要与后台对应
							version.put(NEW_VER_CODE, Integer.parseInt(jsonObj.getString("verCode")));
							version.put(NEW_VER_NAME, jsonObj.getString("verName"));
							version.put(APK_URL, jsonObj.getString("apkUrl"));
							// 升级包渠道
							version.put(CHANNEL, Integer.parseInt(jsonObj.getString("channel")));

							// 把一个版本信息加入到列表
							vesions.add(version);
						}
					}
				} catch (Exception e) {
					Log.i("UpdateManager", "========>更新版本异常" + e.getMessage());
					fetchFailed = true;
				}
				// Sent whether or not fetching succeeded, so the loading dialog is always
				// dismissed.
				getVerHandler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();

	}

	/**
	 * 获取当前客户端版本信息
	 */
	public int getVerCode(Context context) {
		// -1 is only returned if the fallback also yields it; a missing or non-numeric config
		// value makes parseInt throw out of this method.
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (Exception e) {
			// 若获取失败，则取在配置文件中定义的版本号与更新信息版本号比较
			Log.e("UpdateManager", "版本号获取异常");
			verCode = Integer.parseInt(MyProperties.getValue("version.vervode"));
		}
		return verCode;
	}

	private Dialog noticeDialog;

	// Ends the check's looper once its dialog is gone, unless 更新 went on to the download, whose
	// thread ends it.
	private DialogInterface.OnDismissListener endCheck = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (downloadDialog == null)
				Looper.myLooper().quit();
		}
	};

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
				// 开启新线程下载apk
				showDownloadDialog();
			}
		});
		// 以后再说
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.setOnDismissListener(endCheck);
		noticeDialog.show();
	}

	/**
	 * 无新版本情况提示
	 */
	private void showNoVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(fetchFailed ? "检查新版本失败，请检查网络" : "已经是最新版本");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button dismisses noticeDialog, which is reassigned just below to
				// this same dialog.
				noticeDialog.dismiss();
			}
		});

		noticeDialog = builder.create();
		noticeDialog.setOnDismissListener(endCheck);
		noticeDialog.show();

	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadDialog.dismiss();
				// Only stops the loop at the next iteration check; the partial file is left in
				// place.
				interceptFlag = true;
			}
		});

		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载apk
		downloadLatestVersionApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadLatestVersionApk() {
		downloadApkThread = new Thread(downloadApkRunnable);
		downloadApkThread.start();
	}

	/**
	 * 在对话框中的下载过程
	 */
	private Runnable downloadApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Needed so the Toasts in the catch blocks can be shown from this worker thread.
			Looper.prepare();
			URL url;

			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream out = null;
			try {
				if (apkUrl.length() > 0) {
					url = new URL(apkUrl);

					// ------------得到服务器文件内容长度
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.connect();
					// -1 when the server sends no length; progress is then -1 too.
					int length = conn.getContentLength();// 此处有时有误
					// 输出总共字节
					Log.e(TAG, "总字节数:" + length);

					is = conn.getInputStream();
					File file = new File(savePath);
					if (!file.exists()) {
						// mkdir creates only the last directory level, so a missing parent causes
						// the FileOutputStream to fail with an IOException.
						file.mkdir();
					}
					String apkFile = savePath + saveFileName;
					out = new FileOutputStream(apkFile);
					// 当前读取总量
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						// On end of stream read returns -1, which is not a byte read.
						count += Math.max(numread, 0);
						// 当前进度=当前读取总量/总量
						progress = length > 0 ? (int) (((float) count / length) * 100) : -1;

						// 更新进度
						mhandler.sendEmptyMessage(DOWNLOAD_ING);
						// The end of the stream triggers installation; a zero-byte read is also
						// treated as completion.
						if (numread <= 0) {
							// 下载完成
							mhandler.sendEmptyMessage(DOWNLOAD_OVER);
							break;
						}
						out.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载
					is.close();
					out.close();
				}
			} catch (IOException e) {
				// ===========存储空间问题===========
				Toast.makeText(mContext, "程序更新失败:文件无法写入", Toast.LENGTH_LONG).show();
				downloadDialog.dismiss();
				Log.i("UpdateManager", e.getMessage());
			} catch (Exception e) {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
				downloadDialog.dismiss();
			} finally {
				if (conn != null)
					try {
						conn.disconnect();
					} catch (Exception e) {
					}
				// Also closes the streams that an exception skipped past.
				try {
					if (is != null)
						is.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
			// The download is over: the check's looper ends once it has handled what was sent to it.
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});

			// ============重点=============================
			// The loop shows a Toast from the catch blocks for its time, then quits and the
			// thread ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			}, TOAST_TIME);
			Looper.loop();
		}
	};

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(savePath + saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// The archive is deleted unless its package name and signatures match the installed app,
		// so a foreign or tampered package is never offered for installation.
		if (!isSignedAsCurrentApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean isSignedAsCurrentApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures in order, so both sets must be the same length
			// and order.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			Log.e("UpdateManager", "安装包签名校验异常");
			return false;
		}
	}
}
