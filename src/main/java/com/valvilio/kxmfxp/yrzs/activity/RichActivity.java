/*
 * Runs an augmented-reality viewer. It gets a group id from the launching intent or from a scanned
 * QR code, stores that group's markers in a local database and a per-group tracking XML, and then
 * tracks those images through the camera. In onDrawFrame a newly recognised marker goes to
 * tarckStart, which plays a chain of video parts on a plane or fetches and shows a 3D model,
 * depending on geometryType; a lost marker goes to tarckStop. Worker threads, render callbacks and
 * the UI thread share fields such as isPlayFlag, isDownGeomety, flag and coordinateSystemID, and
 * uiHandler carries results back to the main thread.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.valvilio.kxmfxp.yrzs.activity.adapter.RichActivityListAdapter;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.GestureHandlerAndroid;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.EPLAYBACK_STATUS;
import com.velrora.sdk.jni.GestureHandler;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.MovieTextureStatus;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;
import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.GeometryUtils;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.MyProperties;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.evreno.util.StringUtils;
import com.evreno.util.XmlMarkerlessUtils;
import com.evreno.util.ZIP;
import com.evreno.util.http.utils.APNManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Extends ARViewActivity, which supplies velroraSDK, mGUIView and mSurfaceView. This class
 * overrides its loadContents, onDrawFrame, onGeometryTouched and getVelroraSDKCallbackHandler
 * hooks, and it also handles its own button clicks.
 */
public class RichActivity extends ARViewActivity implements View.OnClickListener {

    /**
     * Refers to this activity inside anonymous classes, where this would mean the inner object;
     * initView sets it.
     */
    private RichActivity mThis;

    private AlertDialog mAlert; // 提醒窗口
    private MediaPlayer mMediaPlayer;

    /**
     * Placeholder image shown on a recognised marker while its content loads; loadContents creates
     * it and tarckStart moves it onto the tracked coordinate system.
     */
    private IGeometry mImagePlane;

    private IGeometry mMoviePlane; // 视频播放

    private IGeometry m3DPlane; // 3D
    /**
     * True while a marker is tracked in image mode. onDrawFrame sets it on each tracked frame and
     * clears it on the first untracked frame, so tarckStop runs once per loss instead of on every
     * frame.
     */
    boolean isTrackNotFind = false;
    /**
     * Set when content is loaded and by message 7; tarckStop clears it when it sends the view
     * record, so each loaded content is reported at most once per loss.
     */
    boolean isRecrdMarketFlag = false;

    private IGeometry mMoviePlayPlane;// 播放按钮

    /**
     * Returned to the SDK by getVelroraSDKCallbackHandler and dropped in onDestroy.
     */
    private VelroraSDKCallbackHandler mCallbackHandler;
    /**
     * True while a load shows as in progress. setVisibilityPro writes it on the UI thread, and
     * tarckStart and onTrackingEvent read it so a new recognition or QR code does not start a
     * second load.
     */
    private boolean isDownGeomety;
    private ArServerManager arServerManager;
    /**
     * Copy of every stored marker row, refreshed from the database by getGeometryById on each
     * lookup.
     */
    private List<Map<String, Object>> markerlist;

    private SQLDBUtils sqlDBUtils;
    private GestureHandlerAndroid mGestureHandler;

    /**
     * Centre of the surface in pixels, kept by onSurfaceChanged; create3DGeometry projects it into
     * 3D to place a model in ding mode.
     */
    private Vector2d mMidPoint;

    /**
     * Pose of the last newly recognised marker; onDrawFrame stores it before
     * doloadInteractiveConfig reads it.
     */
    private TrackingValues mTrackingValues;

    private RelativeLayout relativeLayout;
    private RelativeLayout re_bottom;
    private Button systemButton;// 选项
    private Button fullButton;// 全屏
    private Button moreButton;// 详情
    private Button qrButton;// 扫描二维码
    private Button backButton;// 返回按钮
    private TextView textView2;// 显示文字
    private TextView textView3;
    private ImageButton clearButton;// 清理按钮
    private Button ding_Button;// ding按钮
    /**
     * Id of the current content row; recordMarket sends it to the server and moreButtonFun passes
     * it to WebViewActivity.
     */
    private String marketId;

    // 0是二维码扫描
    // 1是识别图片
    private int type = 1;

    /**
     * Local path of the video part last handed to the movie plane; tarckStop gives it to
     * openHtmlVideo so playback can continue off the marker.
     */
    private String currentVodioPath = "";
    /**
     * Type code of the current row: "1" and "5" are video chains and "2" is a 3D model. The two
     * video codes differ only in which setMovieTexture overload doPlayNextVideo calls.
     */
    private String geometryType = "";
    /**
     * These three arrays run in parallel, one slot per video part. The first holds the local paths
     * ready to play, which stay null until that part is on disk; the other two hold the file names
     * to look for and the download paths. voidePlaneDo sizes all three and fills the last two, and
     * doLoadGeometryFile02 fills the first.
     */
    private String[] currentPlayVideo = null;
    private String[] currentGeometryName = null;
    private String[] currentGeometrySdPath = null;

    /**
     * Index of the next part doPlayNextVideo will play; voidePlaneDo resets it to 0 for each new
     * chain.
     */
    private int currentIndexVideo = 0;
    /**
     * Coordinate system id of the content now shown. onDrawFrame starts content whenever the
     * tracked id differs from this value, so setting it to -1 makes the next tracked frame call
     * tarckStart again, even for the same marker.
     */
    private int coordinateSystemID = 0;

    /**
     * OBJ path found by m3DPlaneDo or doLoad3DGeometryFile; create3DGeometry reads it after
     * message 2.
     */
    private String m3DPlaneObjPath = "";

    private int mGestureMask;
    /**
     * Database row of the content now loaded, set by doLoadGeometry. doPlayNextVideo and
     * create3DGeometry read its scale, rotation and translation entries as numeric strings.
     */
    private Map<String, Object> map = null;
    /**
     * Current group id. It is set from the intent, a scanned code or the server's reply, and every
     * local path is built from it as groupId/geometry/name.
     */
    private String groupId = null;
    private String taskId = null;
    private String title = null;
    /**
     * The server's isEnd value, handed to the list adapter.
     */
    private String is_end = null;

    // ***以下为摄像扫描相关的***
    private boolean is3DFlag = false;

    private RelativeLayout capture_containter = null;
    /**
     * Touch state for myOnTouchListener: DRAG after one finger goes down, ZOOM after a second,
     * NONE once a finger lifts.
     */
    TOUCHMODE mode;

    /**
     * First finger's position at touch-down. Moves are measured from here, not from the previous
     * move event.
     */
    int start_x;
    int start_y;
    /**
     * Second finger's position when it went down, used only for zoom.
     */
    int start_x_2;
    int start_y_2;

    private ImageView mQrLineView = null;

    /**
     * Ding mode, toggled by onDingButtonClick and cleared by qrButtonFun. In this mode a new
     * recognition first calls doloadInteractiveConfig, and a 3D model is placed at the view
     * centre.
     */
    private boolean isDing = false;
    private RelativeLayout preview_image = null;
    private MainApplication mApplication;
    // 默认都是离线参数进入
    private boolean isHuodongCome = false;

    /**************************************************** 视频播放相关参数的值 ***************************************************/
    private boolean isMoveidENDFlag = false;
    /**
     * True while the current recognition still wants its content. tarckStop clears it, which ends
     * the download loop in doLoadGeometryFile02 and the waiting loop in doPlayNextVideo.
     * isMoveidENDFlag, declared above, is true when the movie plane is free for the next part.
     */
    private boolean isPlayFlag = false;

    /**
     * Builds the views before getGroupId, because getGroupId may start a load that writes to
     * textView2 and hides ding_Button and preview_image. The gesture handler wraps velroraSDK with
     * every gesture enabled. The notification sound is prepared once here for playSound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MainApplication) getApplication();
        initView();
        getGroupId();
        mGestureMask = GestureHandler.GESTURE_ALL;
        mGestureHandler = new GestureHandlerAndroid(velroraSDK, mGestureMask);
        mMidPoint = new Vector2d();
        mMediaPlayer = new MediaPlayer();
        loadMp3();
    }

    /**
     * 获取组id号码
     */
    private void getGroupId() {
        // With a group id in the intent, the QR step is skipped: the QR button is hidden and
        // downCodeInfo fetches or reloads the group at once. Without one, only a notice is shown,
        // and loadContents later opens QR scanning.
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        taskId = intent.getStringExtra("taskId");
        title = intent.getStringExtra("title");
        // 直接读取组ID进去
        if (!StringUtils.isEmpty(groupId)) {
            isHuodongCome = true;
            showQrButton(false);
            downCodeInfo();// 再次下载资源
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 隐藏
                    ding_Button.setVisibility(View.GONE);
                    preview_image.setVisibility(View.GONE);
                    ding_Button.setBackgroundResource(R.drawable.btn_ding_backgroup);
                }
            });

        } else {
            doShowText("参数不全无法获取资源 ");
        }
    }

    /**
     * Built during construction with no Looper argument, so it uses the main thread's Looper and
     * handleMessage runs there. Background threads use it to reach the UI. Message 0 exits, 1
     * carries a scanned QR payload, 2 builds the 3D model, 3 shows the answer dialog, 4 carries a
     * download percentage, 5 loads the group's first stored content, 6 opens QR scanning and 7
     * marks the view for recording when the row has callNum.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 退出系统
                    // Ends the app: invalidateAllPackets first asks ActivityManager to stop this
                    // package, then the process kills itself.
                    invalidateAllPackets(mThis);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    break;
                case 1: {// 停止二维码扫描
                    // Returns to image mode, so onDrawFrame reacts to markers again and
                    // onTrackingEvent stops reporting QR payloads.
                    type = 1;
                    // 扫描的二维码ID
                    String groupId = (String) msg.obj;
                    // Keeps only the text after the last "id=". For example, "...?id=42" gives
                    // "42". Without "id=", the whole text is the group id.
                    groupId = groupId.substring(groupId.contains("id=") ? groupId.lastIndexOf("id=") + 3 : 0, groupId.length());
                    RichActivity.this.groupId = groupId;

                    // downCodeInfo hides the scanner and loads the group either over the network
                    // or from its stored XML.
                    downCodeInfo();// 再次下载资源
                    break;
                }
                case 2:
                    // Passes model creation to mSurfaceView's event queue instead of running it
                    // here on the main thread; m3DPlaneObjPath must already be set by the sender.
                    mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            create3DGeometry();
                        }
                    });
                    break;
                case 3:
                    String answer = (String) msg.obj;
                    showAnswerAlert(answer);
                    break;
                case 4:
                    Integer progress = (Integer) msg.obj;
                    // Only values strictly between 0 and 100 are shown, so 25 shows "25%", while
                    // 0, 100 and negative values clear the text.
                    if (progress > 0 && progress < 100) {
                        textView3.setText(progress + "%");
                    } else {
                        textView3.setText("");
                    }
                    break;
                case 5:
                    // 无数据检查数据库
                    List<Map<String, Object>> listm = sqlDBUtils.get(null, null, groupId);
                    String cosName = null;
                    if (listm != null && listm.size() > 0) {
                        cosName = (String) listm.get(0).get("geometryId");
                    }
                    try {
                        if (!StringUtils.isEmpty(cosName)) {
                            // Set before doLoadGeometry so the loaders it starts do not stop at
                            // once on a cleared flag.
                            isPlayFlag = true;
                            doLoadGeometry(cosName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // 打开二维码扫描
                    qrButtonFun();
                case 7:
                    //图像丢失
                    if (isTrackNotFind) {
                        //缺失
                        if (map.get("callNum") != null) {
                            Integer callNum = Integer.parseInt(String.valueOf(map.get("callNum")));
                            if (callNum > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                            //记录扫描历史
                            isRecrdMarketFlag = true;
                        }
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Resets the content state and looks up every view in mGUIView. It also creates the server
     * manager, the list adapter, the SDK callback handler and the database helper, and
     * initVideoView prepares the HTML video overlay.
     */
    private void initView() {
        mImagePlane = null;
        mMoviePlayPlane = null;
        mThis = this;
        isDownGeomety = false;
        mMoviePlane = null;
        markerlist = null;
        m3DPlane = null;

        relativeLayout = (RelativeLayout) mGUIView.findViewById(R.id.relativeLayout);
        re_bottom = (RelativeLayout) mGUIView.findViewById(R.id.re_bottom);
        systemButton = (Button) mGUIView.findViewById(R.id.systemButton);
        systemButton.setOnClickListener(this);
        fullButton = (Button) mGUIView.findViewById(R.id.fullButton);
        fullButton.setOnClickListener(this);
        moreButton = (Button) mGUIView.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(this);
        qrButton = (Button) mGUIView.findViewById(R.id.qrButton);
        qrButton.setOnClickListener(this);
        backButton = (Button) mGUIView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        textView2 = (TextView) mGUIView.findViewById(R.id.textView2);
        textView3 = (TextView) mGUIView.findViewById(R.id.textView3);

        clearButton = (ImageButton) mGUIView.findViewById(R.id.clearButton);
        ding_Button = (Button) mGUIView.findViewById(R.id.ding_Button);

        capture_containter = (RelativeLayout) mGUIView.findViewById(R.id.capture_containter);
        mQrLineView = (ImageView) mGUIView.findViewById(R.id.capture_scan_line);

        preview_image = (RelativeLayout) mGUIView.findViewById(R.id.preview_image);

        // 检查第一次进来的动作引导图片需要显示不
        isShowImageView();

        arServerManager = new ArServerManager();
        // The options list (选项) shows the still empty list until the group arrives with its own.
        richActivityListAdapter = new RichActivityListAdapter(mThis, mThis, ImageLoader.getInstance(), actImageListMap, is_end);
        progressBar = (ProgressBar) mGUIView.findViewById(R.id.progressBar1);
        mCallbackHandler = new VelroraSDKCallbackHandler();
        sqlDBUtils = new SQLDBUtils(getApplicationContext());

        initVideoView();
    }

    /**
     * Marks the first start by storing 1 in shared preferences; when 1 is already stored, nothing
     * is written.
     */
    private void isShowImageView() {

        int flag = SharedPreferencesDB.getInitFlag(mThis);
        if (flag != 1) {
            SharedPreferencesDB.setInitFlag(1, mThis);
        }
    }

    @Override
    protected int getGUILayout() {
        return R.layout.activity_rich;
    }

    /**
     * 通过ID获取对应的数据
     *
     * @param geometryId
     * @return
     */
    public Map<String, Object> getGeometryById(String geometryId) {

        // Reloads every stored row on each call and returns the first whose geometryId equals the
        // given name, or null when none match. Every row must have a geometryId, since equals is
        // called on it.
        markerlist = sqlDBUtils.get();
        Map<String, Object> rstMap = null;
        for (Map<String, Object> map : markerlist) {
            if (map.get("geometryId").equals(geometryId)) {
                rstMap = map;
                break;
            }

        }
        return rstMap;
    }

    /***
     * 识别后加载视频文件
     *
     * @throws Exception
     **/
    public void doLoadGeometry(String geometryId) throws Exception {

        // Dispatches on the row's geometryType: "1" and "5" go to voidePlaneDo for video, "2" goes
        // to m3DPlaneDo for a model, and any other type only shows the ding button. An unknown
        // geometryId changes nothing. Number-format errors from the video path reach the caller.
        map = getGeometryById(geometryId);
        // map为空
        if (map != null) {
            APNManager.isWifi(getApplicationContext());
            marketId = String.valueOf(map.get("id"));
            isRecrdMarketFlag = true;// 丢失时记录浏览
            String geometryTitle = String.valueOf(map.get("geometryTitle"));
            geometryType = String.valueOf(map.get("geometryType"));
            // Every type except "1" offers the ding toggle.
            if (!"1".equals(geometryType)) {
                showDingButton(true);
            }
            if (!geometryType.equals("1") && !geometryType.equals("5")) {
                // 3d图像
                if (geometryType.equals("2")) {
                    // 隐藏配置工具
                    is3DFlag = true;
                    // Keeps the placeholder visible while the model is fetched on a worker thread.
                    mImagePlane.setVisible(true);
                    m3DPlaneDo(map);
                }

            } else {
                is3DFlag = false;

                voidePlaneDo(map);
            }
        }

    }

    /**
     * Chooses which variant of the video chain to play, builds the part arrays, applies the stored
     * scales and starts doLoadGeometryFile02. Off Wi-Fi, the Sd variant is kept only if all its
     * parts are already on disk. For example, with fileSdSize "3" and name "a_1.mp4" it checks
     * a_1.mp4, a_2.mp4 and a_3.mp4; one missing file switches to fileHdSize, geometryHdPath and
     * the name "lowa_1.mp4".
     */
    private void voidePlaneDo(Map<String, Object> map) {
        String fileSize = null;
        String geometryName = null;
        String geometryPath = null;
        // 区分高低图
        boolean isWifi = APNManager.isWifi(getApplicationContext());
        marketId = String.valueOf(map.get("id"));
        if (!isWifi) {

            // 非WIFI时检查标清视频是否已全部缓存
            fileSize = String.valueOf(map.get("fileSdSize"));
            geometryName = String.valueOf(map.get("geometryName"));
            geometryPath = String.valueOf(map.get("geometrySdPath"));

            // A missing size becomes the text "null" through String.valueOf, and Integer.valueOf
            // then throws NumberFormatException, which passes up through doLoadGeometry.
            int sdFileSize = Integer.valueOf(fileSize);
            boolean isFullVideo = true;
            for (int i = 0; i < sdFileSize; i++) {
                if (i == 0) {
                    String voidpath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName,
                            getApplicationContext());
                    if (voidpath == null || (voidpath != null && voidpath.length() <= 0)) {
                        isFullVideo = false;
                        break;
                    }
                } else {
                    String voidpath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/"
                                    + replace(geometryName, i + 1),
                            getApplicationContext());
                    if (voidpath == null || (voidpath != null && voidpath.length() <= 0)) {
                        isFullVideo = false;
                        break;
                    }
                }
            }
            if (!isFullVideo) {
                fileSize = String.valueOf(map.get("fileHdSize"));
                geometryName = "low" + map.get("geometryName");
                geometryPath = String.valueOf(map.get("geometryHdPath"));
            }

        } else {
            // Wifi下加载超清
            fileSize = String.valueOf(map.get("fileSdSize"));
            geometryName = String.valueOf(map.get("geometryName"));
            geometryPath = String.valueOf(map.get("geometrySdPath"));
        }

        // picScale and movieScale must both be present, since toString on a missing entry throws
        // NullPointerException.
        String picScale = map.get("picScale").toString();
        String movieScale = map.get("movieScale").toString();

        mImagePlane.setScale(Float.valueOf(picScale));
        mMoviePlane.setScale(Float.valueOf(movieScale));

        // Part 0 takes the stored name and path as they are; part i takes replace with the number
        // i + 1. So "a_1.mp4" with three parts gives a_1.mp4, a_2.mp4 and a_3.mp4, and the chain
        // restarts at index 0.
        currentGeometryName = new String[Integer.valueOf(fileSize)];
        currentGeometrySdPath = new String[Integer.valueOf(fileSize)];
        currentPlayVideo = new String[Integer.valueOf(fileSize)];
        currentIndexVideo = 0;
        for (int i = 0; i < currentGeometryName.length; i++) {
            if (i == 0) {
                currentGeometryName[i] = geometryName;
                currentGeometrySdPath[i] = geometryPath;
            } else {
                currentGeometryName[i] = replace(geometryName, i + 1);
                currentGeometrySdPath[i] = replace(geometryPath, i + 1);

            }
        }
        // 开始加载视频
        doLoadGeometryFile02();
    }

    /**
     * 根据下标替换视频地址和视频名称
     *
     * @param str
     * @param i
     * @return
     */
    private String replace(String str, int i) {
        // Puts the number i in place of the single character right after the first underscore, so
        // "clip_1.mp4" with 2 gives "clip_2.mp4". Because only one character is replaced,
        // "clip_10.mp4" with 11 gives "clip_110.mp4". With no underscore, zx is -1 and the first
        // character is replaced instead, so "abc" with 2 gives "2bc".
        int zx = str.indexOf("_");
        return str.substring(0, zx + 1) + i + str.substring(zx + 2);
    }

    /**
     * 播放下一段视频
     */
    private void doPlayNextVideo() {
        // Starts one worker that hands a single part to the movie plane and then ends; onMovieEnd
        // starts the worker for the next part. The worker checks once a second until the part at
        // currentIndexVideo has a local path and isMoveidENDFlag says the plane is free. It gives
        // up after 60 checks, about a minute, or as soon as isPlayFlag is cleared. Past the last
        // part it sets coordinateSystemID to -1, so the next tracked frame calls tarckStart again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int maxThread = 60;
                try {
                    while (maxThread > 0) {
                        if (!isPlayFlag) {
                            break;
                        }
                        // 播放
                        int duPlayVideoIndex = currentIndexVideo;
                        if (duPlayVideoIndex >= currentPlayVideo.length) {
                            // 标示播放完了
                            coordinateSystemID = -1;
                            break;
                        }
                        if (duPlayVideoIndex < currentPlayVideo.length) {
                            String geomertyPath = currentPlayVideo[duPlayVideoIndex];
                            if (geomertyPath != null && geomertyPath.length() > 0) {
                                // Clearing the flag before loading claims the plane, so a second
                                // worker waits instead of loading a part over this one.
                                if (isMoveidENDFlag && isPlayFlag) {
                                    isMoveidENDFlag = false;
                                    currentVodioPath = geomertyPath;
                                    System.out.println("geomertyPath===>" + currentVodioPath);
                                    mMoviePlane.pauseMovieTexture();
                                    // Types "1" and "5" load the texture through different
                                    // overloads; any other type sets no new texture here.
                                    if ("1".equals(geometryType)) {
                                        mMoviePlane.setMovieTexture(geomertyPath);
                                    } else if ("5".equals(geometryType)) {
                                        mMoviePlane.setMovieTexture(geomertyPath, true);
                                    }

                                    // 开始播放
                                    String movieScale = map.get("movieScale").toString();
                                    String rotationOffsetX = map.get("rotationOffsetX").toString();
                                    String rotationOffsetY = map.get("rotationOffsetY").toString();
                                    String rotationOffsetZ = map.get("rotationOffsetZ").toString();
                                    String translationOffsetX = map.get("translationOffsetX").toString();
                                    String translationOffsetY = map.get("translationOffsetY").toString();
                                    String translationOffsetZ = map.get("translationOffsetZ").toString();

                                    // 更改方向
                                    mMoviePlane.setRotation(new Rotation(Float.valueOf(rotationOffsetX), Float
                                            .valueOf(rotationOffsetY), Float.valueOf(rotationOffsetZ)));

                                    mMoviePlane.setTranslation(new Vector3d(Float.valueOf(translationOffsetX), Float
                                            .valueOf(translationOffsetY), Float.valueOf(translationOffsetZ)));
                                    // 视频是那种坐标系
                                    mMoviePlane.setCoordinateSystemID(coordinateSystemID);
                                    mMoviePlane.setVisible(true);
                                    // 开始播放
                                    mMoviePlane.startMovieTexture(false);
                                    // 隐藏图片
                                    mImagePlane.setVisible(false);
                                    // 下标+1
                                    currentIndexVideo = duPlayVideoIndex + 1;
                                    break;
                                } else {
                                    // 1秒钟检查一次
                                    Thread.sleep(1000);
                                    maxThread--;
                                    continue;
                                }
                            } else {
                                // 1秒钟检查一次
                                Thread.sleep(1000);
                                maxThread--;
                                continue;
                            }

                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    private boolean flag;
    private ProgressBar progressBar;

    /**
     * 加载当前geometry的资源文件
     */
    private void doLoadGeometryFile() {
        // 判断文件是否存在
        setVisibilityPro(true);
        // Fetches each part in order on a worker. A part missing on disk is fetched with
        // AssetUtils.addGeometryFile02 when a network is present, and every part found is stored
        // in currentPlayVideo. Storing index 0 starts playback, and the loop stops early once
        // isPlayFlag is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                    for (int i = 0; i < currentGeometryName.length; i++) {
                        if (!isPlayFlag) {
                            break;
                        }
                        // 文件名称
                        String geometryName = currentGeometryName[i];
                        String geometrySdPath = currentGeometrySdPath[i];
                        // 查看这个文件存不存在
                        String geomertyPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName,
                                getApplicationContext());
                        if (geomertyPath == null) {
                            // 去下载
                            boolean flag = APNManager.isNetworkConnected(getApplicationContext());
                            if (!flag) {
                                doShowToask("世上最远的距离就是没网");
                            } else {
                                // 去下载
                                AssetUtils.addGeometryFile02(geometrySdPath, geometryName, groupId,
                                        getApplicationContext());
                                geomertyPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName,
                                        getApplicationContext());
                            }
                        }
                        if (geomertyPath != null && currentPlayVideo.length > i) {
                            currentPlayVideo[i] = geomertyPath;
                            if (i == 0) {
                                isMoveidENDFlag = true;
                                currentIndexVideo = i;
                                doPlayNextVideo();
                                doShowFullVoideButton(true);
                            }
                        }
                    }
                    setVisibilityPro(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records on the UI thread whether a load is in progress. isDownGeomety changes only when the
     * posted runnable runs, not when this method returns, so another thread may still read the old
     * value for a moment.
     */
    public void setVisibilityPro(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDownGeomety = flag;
                if (flag) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
        return mCallbackHandler;
    }

    /**
     * Creates the three planes the content uses: the placeholder image and the play button on
     * coordinate system 0, and the movie plane on 1, offset 2 along z. The play button is offset 4
     * along z, further out than the movie plane. tarckStart later moves the image and play planes
     * onto the recognised marker. Without a group from the intent, QR scanning starts here. A
     * failure is only logged and leaves the later planes null.
     */
    @Override
    protected void loadContents() {
        try {

            // 读取跟踪的地址
            AssetUtils.getTrackingData_MarkerlessFastXmlPath(getApplicationContext());

            mImagePlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/back_teurx.png", velroraSDK);
            mImagePlane.setCoordinateSystemID(0);

            mMoviePlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/load_teurx.png", velroraSDK);
            mMoviePlane.setCoordinateSystemID(1);
            mMoviePlane.setTranslation(new Vector3d(0, 0, 2));

            mMoviePlayPlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/play.png", velroraSDK);
            mMoviePlayPlane.setTranslation(new Vector3d(0, 0, 4));
            mMoviePlayPlane.setCoordinateSystemID(0);
            mMoviePlayPlane.setVisible(true);
            if (!isHuodongCome) {
                qrButtonFun(); // 打开二维码扫描
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 通过HTTP请求获取
     */
    private void doLoadTrackingDataHttp() {

        // Replaces the whole local marker table with every marker from the server, writes the
        // shared tracking XML and each marker's tracking image, and reloads the tracker through
        // doReloadContent. The table is emptied before the request, so an empty reply leaves no
        // markers stored. An exception is swallowed and also skips the final
        // setVisibilityPro(false).
        setVisibilityPro(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 查询所有的标记
                try {

                    sqlDBUtils.delAll();
                    // 通过HTTP更新本地库
                    List<Map<String, Object>> list = arServerManager.getAllMarket(getApplicationContext());
                    if (list != null && list.size() > 0) {
                        sqlDBUtils.doAddDB(list);
                        List<Map<String, Object>> listAll = sqlDBUtils.get();
                        markerlist = listAll;
                        // 生成xml文件
                        String xmlFile = XmlMarkerlessUtils.toXml(listAll);
                        AssetUtils.addTrackingData_markerlessFastFile(xmlFile, getApplicationContext());

                        // 更新跟踪图片
                        for (Map<String, Object> map : list) {
                            AssetUtils.addTrackingData_Image(String.valueOf(map.get("naturalImageCut")),
                                    String.valueOf(map.get("naturalName")), getApplicationContext());
                        }

                        doReloadContent();
                    }
                    // Cleared whether or not the markers arrived.
                    setVisibilityPro(false);
                } catch (Exception ex) {
                }

            }
        }).start();

    }

    /**
     * 弹出提示窗口
     *
     * @param message
     */
    public void doMessage(final String message) {
        // Reuses one dialog. A message that arrives while it is showing is dropped; otherwise the
        // text is replaced and the dialog is shown. Posting lets worker threads call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlert == null) {
                    mAlert = new AlertDialog.Builder(mThis).setTitle("提示：").setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();

                }
                if (!mAlert.isShowing()) {
                    mAlert.setMessage(message);
                    mAlert.show();
                }
            }
        });

    }

    /**
     * 提示框
     *
     * @param message
     */
    public void doShowToask(final String message) {
        // Shows a short toast centred on screen; posting lets worker threads call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * 显示文字
     *
     * @param message
     */
    public void doShowText(final String message) {
        // Status line the workers update; posting keeps the TextView change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView2.setText(message);
            }
        });

    }

    /**
     * 重新加载配置文件
     */
    public void doReloadContent() {

        // Points the tracker at the default tracking XML rather than a group's. With no such file,
        // nothing changes and no text is shown.
        String trackConfigPath = AssetUtils.getTrackingData_MarkerlessFastXmlPath(getApplicationContext());
        if (trackConfigPath != null) {
            boolean result = velroraSDK.setTrackingConfiguration(trackConfigPath);
            if (result) {
                doShowText("资源文件加载资源完成");
            } else {
                doShowText("资源文件加载资源失败");
            }
        }

    }

    /**
     * Prefers continuous-picture focus, falls back to continuous-video, and leaves the camera
     * alone when neither is supported or no camera is available. Any camera error is ignored.
     */
    private void requestCameraAutoFocusMode() {
        try {
            Camera mCamera = IVelroraSDKAndroid.getCamera(this);
            if (mCamera == null) {
                return;
            }

            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();

            final String CAF_PICTURE = "continuous-picture";
            final String CAF_VIDEO = "continuous-video";
            String chosenMode = "";

            if (focusModes.contains(CAF_PICTURE)) {
                chosenMode = CAF_PICTURE;
            } else if (focusModes.contains(CAF_VIDEO)) {
                chosenMode = CAF_VIDEO;
            }


            if (!chosenMode.equals("")) {
                params.setFocusMode(chosenMode);
                mCamera.setParameters(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A tap on the movie pauses it and shows the play button when it is playing; for any other
     * status it starts playback and hides the button. A tap on the play button always starts
     * playback. Taps on other geometry are ignored.
     */
    @Override
    protected void onGeometryTouched(IGeometry geometry) {
        // 对文件进行点击处理
        if (geometry.equals(mMoviePlane)) {
            // 点以后需要显示播放
            MovieTextureStatus status = mMoviePlane.getMovieTextureStatus();
            if (status.getPlaybackStatus() == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING) {

                mMoviePlane.pauseMovieTexture();
                // 显示播放按钮
                mMoviePlayPlane.setVisible(true);

            } else {
                mMoviePlane.startMovieTexture();
                // 隐藏播放按钮
                mMoviePlayPlane.setVisible(false);
            }
        } else if (geometry.equals(mMoviePlayPlane)) {

            mMoviePlane.startMovieTexture();
            // 隐藏播放按钮
            mMoviePlayPlane.setVisible(false);
        }


    }

    /**
     * 进行全屏播放在线视频
     */
    public void doPlayVideo() {
        // Hands every part path to VideoActivity for full-screen playback after hiding the AR
        // planes; parts not yet downloaded are still null in the array. Setting coordinateSystemID
        // to -1 makes the next tracked frame restart the content.
        if (currentPlayVideo == null || currentPlayVideo.length <= 0) {
            doShowToask("暂无视频！");
        } else {
            mMoviePlane.setVisible(false);
            mMoviePlayPlane.setVisible(false);
            mImagePlane.setVisible(false);
            coordinateSystemID = -1;
            Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("url", currentPlayVideo);
            startActivity(intent);
        }

    }

    /**
     * Releases the notification sound's MediaPlayer and drops the geometry, callback handler and
     * database helper references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
        mMoviePlane = null;
        m3DPlane = null;
        mCallbackHandler = null;
        mMoviePlayPlane = null;
        sqlDBUtils = null;
    }

    /**
     * Runs for each rendered frame and looks only at the first tracking value. An empty or
     * untracked result means tracking was lost: the first such frame after a tracked one calls
     * tarckStop, and later ones do nothing. In image mode, a tracked marker whose coordinate
     * system differs from coordinateSystemID counts as new and goes to tarckStart, so a marker
     * that stays in view starts its content only once. In QR mode isTrackNotFind is not set.
     */
    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
        TrackingValuesVector trackingValuesVector = velroraSDK.getTrackingValues();
        if (trackingValuesVector.isEmpty() || !(trackingValuesVector.get(0).isTrackingState())) {
            if (isTrackNotFind) {
                isTrackNotFind = false;
                //停止
                tarckStop();
            }
            return;
        }
        final TrackingValues trackingValues = trackingValuesVector.get(0);
        // 二维码扫描不进行执行
        if (type == 1) {
            int coordinteSystemId = trackingValues.getCoordinateSystemID();

            if (coordinteSystemId != coordinateSystemID) {
                // Stored before doloadInteractiveConfig, which reads it.
                mTrackingValues = trackingValues;
                if (isDing) {
                    doloadInteractiveConfig();
                }
                //播放
                tarckStart(trackingValues);
            }

            isTrackNotFind = true;

        }

    }

    /**
     * 识别丢失后停止播放
     */
    private void tarckStop() {
        // Tears down the shown content when the marker is lost. It pauses and hides the movie,
        // hides the ding button, the preview and the planes, and clears isPlayFlag so the download
        // loop and any waiting play worker stop. Resetting coordinateSystemID to -1 makes the next
        // recognition start afresh. For type "1" with a first part on disk, playback continues off
        // the marker in the HTML overlay, and the view is then reported once through recordMarket.
        try {
            if (mMoviePlane != null) {
                mMoviePlane.pauseMovieTexture();
                mMoviePlane.setVisible(false);
            }
            System.out.println("停止播放");
            // 隐藏ding按钮
            showDingButton(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview_image.setVisibility(View.GONE);
                }
            });


            mImagePlane.setVisible(false);
            mMoviePlayPlane.setVisible(false);


            isPlayFlag = false;
            // Set directly as well as through setVisibilityPro, whose UI-thread post would
            // otherwise leave it true until that runnable runs.
            isDownGeomety = false;
            setVisibilityPro(false);
            coordinateSystemID = -1;

            if ("1".equals(geometryType)) {
                if (currentPlayVideo != null && currentPlayVideo.length > 0
                        && currentPlayVideo[0].length() > 0) {
                    //在线视频播放
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          openHtmlVideo(currentVodioPath);
                                      }
                                  }
                    );
                }
            }
            if (isRecrdMarketFlag) {
                if (marketId != null && marketId.length() > 0) {
                    isRecrdMarketFlag = false;
                    recordMarket(marketId, groupId);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 识别图片进入
     *
     * @param trackingValues
     */
    private void tarckStart(TrackingValues trackingValues) {
        // Starts content for a newly recognised marker. It plays the notification sound, records
        // the marker's coordinate system, shows the placeholder on it and hides the movie, the
        // play button and any model. The marker's cos name is used as the geometryId to look up,
        // but only when no load is already in progress. stopVideoView then hides the overlay that
        // tarckStop may have opened. Any exception is swallowed.
        try {
            // 开始加载视频
            playSound();
            final TrackingValues tarck = trackingValues;
            coordinateSystemID = tarck.getCoordinateSystemID();

            String cosName = trackingValues.getCosName();
            // 加载图片动画
            mImagePlane.setCoordinateSystemID(coordinateSystemID);
            mImagePlane.setVisible(true);

            mMoviePlayPlane.setCoordinateSystemID(coordinateSystemID);
            mMoviePlayPlane.setVisible(false);

            mMoviePlane.setVisible(false);
            if (m3DPlane != null) {
                m3DPlane.setVisible(false);
            }

            if (!isDownGeomety) {
                // 开始播放
                isPlayFlag = true;
                doLoadGeometry(cosName);
                stopVideoView();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 显示和隐藏视频播放
     *
     * @param isFlag
     */
    private void doShowFullVoideButton(boolean isFlag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    /**
     * 记录用户扫描历史
     *
     * @param marketId 内容ID
     * @param groupId  组id
     */
    private void recordMarket(final String marketId, final String groupId) {
        // 使用HTTP请求数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker because the call goes over the network; the user id comes from
                // the application object.
                String returnStr = arServerManager.recordMarket(marketId, mApplication.uid, taskId, groupId, getApplicationContext());
                if (!StringUtils.isEmpty(returnStr)) {
                    if (returnStr.equals("ok")) {

                    } else {

                    }
                }

            }
        }).start();
    }

    /**
     * 设置手电筒开关
     *
     * @param isOpen
     */
    @SuppressWarnings("unused")
    private void cameraFlashMode(boolean isOpen) {
        // Switches the torch through the SDK's camera, starting the preview before turning it on;
        // without a camera nothing happens.
        Camera camera = IVelroraSDKAndroid.getCamera(this);
        if (camera != null) {
            Camera.Parameters parameter = camera.getParameters();
            if (isOpen) {
                camera.startPreview();
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameter);
        }

    }

    @Override
    public void onClick(View v) {
        if (systemButton == v) {
            morePop(v);
        } else if (fullButton == v) {
            fullButtonFun();
        } else if (moreButton == v) {
            moreButtonFun();
        } else if (qrButton == v) {
            qrButtonFun();
        } else if (backButton == v) {
            // With a group from the intent, the back button always closes the screen. Otherwise it
            // first returns to QR scanning, and closes only when the scanner is already showing.
            if (isHuodongCome) {
                this.finish();
            } else {
                if (this.capture_containter.getVisibility() == View.GONE) {
                    //打开扫描
                    qrButtonFun();
                } else {
                    //关闭当前窗口
                    this.finish();
                }
            }
        }
    }

    /**
     * 进行视频全屏播放
     */
    private void fullButtonFun() {
        doPlayVideo();

    }

    /**
     * 开启更多详情页面
     */
    private void moreButtonFun() {
        // Opens the detail page for the current content, or for id "0" before any content was
        // loaded, after hiding the AR planes. Setting coordinateSystemID to -1 restarts the
        // content on the next tracked frame.
        String mid = "0";
        if (marketId != null && marketId.length() > 0) {
            mid = marketId;
        }
        mMoviePlane.setVisible(false);
        mMoviePlayPlane.setVisible(false);
        mImagePlane.setVisible(false);
        coordinateSystemID = -1;
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("marketId", mid);
        startActivity(intent);
    }

    private void btnSystemActivity() {
        Intent intent = new Intent(getApplicationContext(), OptionActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 结束程序确认
     *
     * @param context
     */
    public void exitSystemDialog(final Context context) {
        // Only the positive button acts: it sends message 0, which ends the whole process on the
        // main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定要退出程序？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uiHandler.sendEmptyMessage(0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Asks ActivityManager to restart this package and kill its background processes; the caller
     * then kills its own process.
     */
    @SuppressLint("NewApi")
    private void invalidateAllPackets(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(context.getPackageName());
        am.killBackgroundProcesses(context.getPackageName());
    }

    private void downCodeInfo() {
        // Loads the current group after a code is read or a group is passed in. Resetting flag
        // clears the download-in-progress mark, and a download loop that checks it stops. Online,
        // doLoadTrackingData fetches the group from the server. Offline, a tracking XML already
        // stored for this group is reloaded after m3DPlane is cleared.
        showQrAnim(false);
        // 显示提示窗口
        flag = false;
        doShowText("二维码扫描完成");

        // This local shadows the field flag from here on; only the field assignment above affects
        // the download code.
        boolean flag = APNManager.isNetworkConnected(getApplicationContext());
        if (flag) {
            doShowText("正在获取资源文件 ");
            doLoadTrackingData(groupId);
        } else {
            doShowText("世上最远的距离就是没有网络");
            // 判断本地文件夹是否有文件夹存在

            String trackConfigPath = AssetUtils.getXmlByPath(getApplicationContext(), groupId);
            if (trackConfigPath != null && trackConfigPath.length() > 0) {
                // 切换二维码扫描退出3d的标记
                m3DPlane = null;
                doReloadContentByPath(groupId);
            } else {
                // 提示用户没有
                doShowText("世上最远的距离就是没有网络");
            }
        }
    }

    /**
     * 二维码打开地方
     */
    private void qrButtonFun() {
        // 切换到二维码扫描模式
        type = 0;
        // Switches the tracker to QR-code mode so onTrackingEvent reports codes. It shows the scan
        // overlay, leaves ding mode and resets the ding button's background. Outside a passed-in
        // group, the QR and options buttons are hidden during the scan.
        velroraSDK.setTrackingConfiguration("QRCODE");
        doShowText("扫描你的专属二维码激活私人影像");
        showQrAnim(true);
        isDing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ding_Button.setVisibility(View.GONE);
                preview_image.setVisibility(View.GONE);
                ding_Button.setBackgroundResource(R.drawable.btn_ding_backgroup);
                if (!isHuodongCome) {
                    qrButton.setVisibility(View.GONE);
                    systemButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 显示二维码扫描
     *
     * @param flag
     */
    private void showQrAnim(final boolean flag) {
        // The overlay's visibility is what the back button checks to decide between returning to
        // scanning and closing; showing it also hides the preview image.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    System.out.println("显示二维码扫描窗口");
                    capture_containter.setVisibility(View.VISIBLE);
                    preview_image.setVisibility(View.GONE);
                } else {
                    System.out.println("隐藏二维码扫描窗口");
                    capture_containter.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 显示二维码扫描按钮
     *
     * @param flag
     */
    private void showQrButton(final boolean flag) {
        // Shows or hides the QR button; posting lets any thread call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    qrButton.setVisibility(View.VISIBLE);
                } else {
                    qrButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 如果是3D模型需要进行下载压缩包,解压后再加载对象
     *
     * @param map
     */
    private void m3DPlaneDo(final Map<String, Object> map) {
        // 先进行下载文件
        setVisibilityPro(true);
        // Finds the model's OBJ file on a worker, or makes it available. The model folder is the
        // download path's last segment without its extension, so ".../models/car.zip" with name
        // "car.obj" is looked for as groupId/geometry/car/car.obj. An existing OBJ is used at
        // once. Otherwise an existing groupId/geometry/car.zip is unzipped and searched again, and
        // with neither, doLoad3DGeometryFile downloads it. A found OBJ is handed over by message
        // 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                marketId = String.valueOf(map.get("id"));
                String geometryName = String.valueOf(map.get("geometryName"));
                String geometryPath = String.valueOf(map.get("geometrySdPath"));

                // 判断OBJ文件是否存在
                String objPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/"
                                + geometryPath.substring(geometryPath.lastIndexOf("/") + 1, geometryPath.lastIndexOf("."))
                                + "/" + geometryName,
                        getApplicationContext());

                if (objPath != null && objPath.length() > 0) {
                    System.out.println("obj文件已存在-->" + objPath);
                    RichActivity.this.m3DPlaneObjPath = objPath;
                    //发送消息
                    uiHandler.sendEmptyMessage(2);
                    System.out.println("已结束-->");
                } else {
                    // 判断ZIP文件
                    String m3Dpath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/"
                                    + geometryPath.substring(geometryPath.lastIndexOf("/") + 1, geometryPath.length()),
                            getApplicationContext());
                    if (m3Dpath != null && m3Dpath.length() > 0) {
                        System.out.println("zip文件已存在-->" + m3Dpath);
                        // Unzips beside the archive into a folder named like it without the
                        // extension, which is the folder the OBJ lookup searches.
                        String mUn3Dpath = m3Dpath.substring(0, m3Dpath.lastIndexOf("."));
                        try {
                            ZIP.UnZipFolder(m3Dpath, mUn3Dpath);
                            // 寻找obj文件
                            String objPath02 = AssetUtils.getFilePathByGroup02(groupId + "/geometry/"
                                            + geometryPath.substring(geometryPath.lastIndexOf("/") + 1, geometryPath.lastIndexOf("."))
                                            + "/" + geometryName,
                                    getApplicationContext());
                            if (objPath02 != null && objPath02.length() > 0) {
                                RichActivity.this.m3DPlaneObjPath = objPath02;
                                uiHandler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("解压失败");
                        }
                        System.out.println("已结束-->");
                    } else {
                        System.out.println("下载文件开始-->");
                        doLoad3DGeometryFile(map);
                        System.out.println("结束");
                    }
                }
                setVisibilityPro(false);
            }
        }).start();

    }

    /**
     * 下载3D文件
     *
     * @param map
     */
    private void doLoad3DGeometryFile(Map<String, Object> map) {
        try {
            // Runs on m3DPlaneDo's worker. After a one-second pause it downloads the archive named
            // by the last segment of geometrySdPath, unless another download holds flag. It then
            // unzips whatever archive is on disk and looks up the OBJ the same way m3DPlaneDo
            // does. A found OBJ sends message 2, a missing OBJ shows a failure notice, and a
            // still-missing archive does neither.
            Thread.sleep(1000);
            String geometrySdPath = String.valueOf(map.get("geometrySdPath"));
            String geometryName = geometrySdPath.substring(geometrySdPath.lastIndexOf("/") + 1, geometrySdPath.length());
            if (!flag) {
                downLoadVoide(geometrySdPath, geometryName);
            }
            System.out.println("下载完成-->");
            String m3Dpath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName, getApplicationContext());
            if (m3Dpath != null) {
                // 解压
                String mUn3Dpath = m3Dpath.substring(0, m3Dpath.lastIndexOf("."));
                ZIP.UnZipFolder(m3Dpath, mUn3Dpath);
                m3DPlaneObjPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/"
                                + geometrySdPath.substring(geometrySdPath.lastIndexOf("/") + 1, geometrySdPath.lastIndexOf(".")) + "/"
                                + String.valueOf(map.get("geometryName")),
                        getApplicationContext());
                System.out.println("文件解压完成-->" + m3DPlaneObjPath);
                if (m3DPlaneObjPath != null) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    doShowText("资源获取失败");
                }
            }
            if (!flag) {
                setVisibilityPro(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the surface view's queue after message 2 and builds a new model from m3DPlaneObjPath
     * each time, since m3DPlane is always cleared first. The model takes its scale from movieScale
     * and its rotation from the row's offsets. In ding mode it goes to the 3D point under the view
     * centre, raised 50 on y; otherwise it uses the row's translation offsets. Nothing happens
     * without a loaded row.
     */
    private void create3DGeometry() {
        if (map != null) {
            if (isDing) {
                m3DPlane = null;
            }

            m3DPlane = null;

            String movieScale = map.get("movieScale").toString();
            String rotationOffsetX = map.get("rotationOffsetX").toString();
            String rotationOffsetY = map.get("rotationOffsetY").toString();
            String rotationOffsetZ = map.get("rotationOffsetZ").toString();
            String translationOffsetX = map.get("translationOffsetX").toString();
            String translationOffsetY = map.get("translationOffsetY").toString();
            String translationOffsetZ = map.get("translationOffsetZ").toString();

            System.out.println("m3DPlaneObjPath-->" + m3DPlaneObjPath);

            if (m3DPlane == null) {
                // 在可视化窗口生成物体
                Vector3d translation = velroraSDK.get3DPositionFromViewportCoordinates(coordinateSystemID, mMidPoint);
                translation.setY(translation.getY() + 50);
                m3DPlane = velroraSDK.createGeometry(m3DPlaneObjPath);
                if (isDing) {
                    m3DPlane.setTranslation(translation);
                }
                m3DPlane.setScale(Float.valueOf(movieScale));
                m3DPlane.setRotation(new Rotation(Float.valueOf(rotationOffsetX),
                        Float.valueOf(rotationOffsetY), Float.valueOf(rotationOffsetZ)));
                // Ding mode keeps the view-centre placement set above.
                if (!isDing) {
                    m3DPlane.setTranslation(new Vector3d(Float.valueOf(translationOffsetX),
                            Float.valueOf(translationOffsetY), Float.valueOf(translationOffsetZ)));
                }
                m3DPlane.setCoordinateSystemID(coordinateSystemID);
                // Registers the model with the gesture handler so touch gestures move, scale and
                // rotate it, with rotation about the y axis.
                mGestureHandler.addObject(m3DPlane, 3);
                mGestureHandler.setRotationAxis('y');
            }
            if (m3DPlane != null) {
                // 隐藏图片和播放按钮,显示3D模型
                mImagePlane.setVisible(false);
                mMoviePlayPlane.setVisible(false);
                m3DPlane.setVisible(true);
                System.out.println("m3DPlane完成-->");
            } else {
                System.out.println("m3DPlane=null-->");
            }

            setVisibilityPro(false);
        }
    }

    /**
     * 通过HTTP请求数据过来
     *
     * @param groupId
     */
    private void doLoadTrackingData(final String groupId) {
        // Fetches the group on a worker, then refreshes in this order: the adapter data, the
        // database rows, the group's tracking XML and images, and finally the tracker
        // configuration. Nothing is refreshed when the reply is null or empty. The field groupId,
        // is_end and title take the server's values.
        setVisibilityPro(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 查询所有的标记
                // 获取场景内容,建立xml数据的时候要考虑到,对应的地址
                Map<String, Object> list = arServerManager.getTrackMarkerByGroupId(groupId, mApplication.uid, taskId, getApplicationContext());
                if (list != null && list.size() > 0) {
                    is_end = String.valueOf(list.get("isEnd"));
                    // Overwrites the field with the server's group id; the parameter groupId keeps
                    // the id that was requested.
                    RichActivity.this.groupId = String.valueOf(list.get("groupId"));
                    title = (String) list.get("groupName");
                    // 通过HTTP更新本地库; an answer without data loads nothing
                    JSONArray jsonArray = (JSONArray) list.get("data");
                    String data = jsonArray == null ? "" : jsonArray.toString();
                    // 更新组进来,更新表
                    if (!StringUtils.isEmpty(data)) {
                        List<Map<String, Object>> dataList = JSonConvertUtil.getList(data);
                        actImageListMap = dataList;
                        richActivityListAdapter = new RichActivityListAdapter(mThis, mThis, ImageLoader.getInstance(), actImageListMap, is_end);
                        if (dataList != null && dataList.size() > 0) {

                            // 遍历集合
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, Object> dataMap = dataList.get(i);
                                // A block-local groupId taken from each row. The first row's group
                                // is wiped once before all rows are inserted, so reloading a group
                                // replaces its rows instead of adding duplicates.
                                String groupId = String.valueOf(dataMap.get("groupId"));
                                if (i == 0) {
                                    sqlDBUtils.delAllByGroupId(groupId);// 根据组删除
                                }
                                sqlDBUtils.doAddDbMap(dataMap);
                            }
                            // 生成xml文件
                            String xmlFile = XmlMarkerlessUtils.toXml(dataList);

                            // Here groupId is the method parameter again, the requested id, so the
                            // XML, the images and the reload below use that id even when the
                            // server returned another.
                            AssetUtils.addTrackingData_markerlessFastFileBypath(xmlFile, groupId,
                                    getApplicationContext());
                            // 更新跟踪图片
                            for (Map<String, Object> map : dataList) {
                                AssetUtils.addTrackingData_Image(String.valueOf(map.get("naturalImageCut")), groupId
                                        + "/" + String.valueOf(map.get("naturalName")), getApplicationContext());
                            }
                        }
                    }

                    doShowText("资源获取完成");
                    doReloadContentByPath(groupId);
                }
                // Cleared whether or not the group arrived, so a later scan loads it.
                setVisibilityPro(false);
            }
        }).start();

    }

    /**
     * 重新加载配置文件 根据组id
     */
    public void doReloadContentByPath(String path) {

        // Points the tracker at the group's stored tracking XML; path is a group id. With no
        // stored XML, nothing changes and no text is shown. Otherwise the status line tells
        // whether the SDK accepted the file.
        String trackConfigPath = AssetUtils.getXmlByPath(getApplicationContext(), path);
        if (trackConfigPath != null) {
            boolean result = velroraSDK.setTrackingConfiguration(trackConfigPath);
            if (result) {
                doShowText("镜头对准要扫描的图案");
            } else {
                doShowText("资源文件加载资源失败");
            }
        }

    }

    /**
     * 显示答案框
     */
    public void showAnswerAlert(String answer) {
        // Shows the question text in a full-screen dialog. OK closes it once the answer field is
        // non-empty and otherwise asks for an answer. Cancel closes it and returns to QR scanning.
        final Dialog reNameDialog = new Dialog(this, R.style.FullScreenDialog);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = mInflater.inflate(R.layout.alert_answer, null);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        reNameDialog.addContentView(view, mParams);
        reNameDialog.show();
        TextView answer_te = (TextView) view.findViewById(R.id.answer_te);
        answer_te.setText(answer);

        Button ok = (Button) view.findViewById(R.id.answer_ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进行判断是否是答案
                String answer = ((EditText) view.findViewById(R.id.answer_ed)).getText().toString();

                if (!StringUtils.isEmpty(answer)) {
                    // 关闭答案
                    reNameDialog.cancel();
                } else {
                    doShowToask("请输入正确答案");
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.answer_cancel_bt);
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.cancel();
                qrButtonFun();
            }
        });
    }

    /**
     * Hides every plane and reloads the group's tracking XML, so the group's markers are tracked
     * afresh.
     */
    public void onClearButtonClick(View view) {
        is3DFlag = false;
        clearButton.setVisibility(View.GONE);
        mMoviePlane.setVisible(false);
        mMoviePlayPlane.setVisible(false);
        mImagePlane.setVisible(false);

        if (m3DPlane != null) {
            m3DPlane.setVisible(false);
        }

        doReloadContentByPath(groupId);
    }

    /**
     * 显示3D的切换
     *
     * @param flag
     */
    private void showDingButton(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    ding_Button.setVisibility(View.VISIBLE);
                } else {
                    ding_Button.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Toggles ding mode, hides all content and reloads the group's tracking, so the next
     * recognition starts over in the new mode; the button background shows which mode is on.
     */
    public void onDingButtonClick(View v) {
        isDing = !isDing;
        is3DFlag = false;
        clearButton.setVisibility(View.GONE);
        mMoviePlane.setVisible(false);
        mMoviePlayPlane.setVisible(false);
        mImagePlane.setVisible(false);

        if (m3DPlane != null) {
            m3DPlane.setVisible(false);
        }

        doReloadContentByPath(groupId);

        if (isDing) {
            ding_Button.setBackgroundResource(R.drawable.btn_ding_u_backgroup);
        } else {
            ding_Button.setBackgroundResource(R.drawable.btn_ding_backgroup);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Keeps mMidPoint at the surface centre: a 1080 by 1920 surface gives (540, 960).
        super.onSurfaceChanged(width, height);
        mMidPoint.setX(width / 2f);
        mMidPoint.setY(height / 2f);
    }

    void doloadInteractiveConfig() {

        // Called from onDrawFrame in ding mode when a new marker is found. It replaces the
        // tracking configuration with "DUMMY" and gives coordinate system 1 the offset of the pose
        // that onDrawFrame stored in mTrackingValues just before.
        velroraSDK.setTrackingConfiguration("DUMMY");
        velroraSDK.setCosOffset(1, mTrackingValues);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Passes each touch to the base activity first and then to the gesture handler; returning
        // true consumes the event.
        super.onTouch(v, event);

        mGestureHandler.onTouch(v, event);
        return true;
    }

    /**
     * touch 滑移动事件
     */
    final View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down starts a drag, a second finger switches to zoom, lifting any finger ends both,
            // and each move goes to onTouchMove.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mode = TOUCHMODE.NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);
                    break;
            }

            return true;
        }
    };

    void onTouchDown(MotionEvent event) {
        mode = TOUCHMODE.DRAG;
        start_x = (int) event.getX();
        start_y = (int) event.getY();

    }

    void onPointerDown(MotionEvent event) {
        // Only exactly two fingers enter zoom; the second finger's start is read from pointer
        // index 1.
        if (event.getPointerCount() == 2) {

            mode = TOUCHMODE.ZOOM;

            start_x_2 = (int) event.getX(1);
            start_y_2 = (int) event.getY(1);
        }

    }

    /**
     * In drag mode, the larger of the horizontal and vertical offsets from the touch-down point
     * picks the gesture: horizontal turns the model and vertical tilts it. Each move event applies
     * one fixed step, so holding a finger to the right of the start keeps turning the model on
     * every move event.
     */
    void onTouchMove(MotionEvent event) {

        if (mode == TOUCHMODE.DRAG) {
            int curent_x = (int) event.getX();
            int curent_y = (int) event.getY();

            int dist_x = curent_x - start_x;
            int dist_y = curent_y - start_y;
            int abs_x = Math.abs(dist_x);
            int abs_y = Math.abs(dist_y);
            if (abs_x > abs_y) {
                // 旋转
                if (dist_x > 0) {
                    // 逆时针
                    doRotation(false, dist_x);
                } else {
                    // 顺时针
                    doRotation(true, dist_x);
                }
            } else {
                // 倾斜
                if (dist_y > 0) {
                    // 向下
                    doTilt(false, dist_y);
                } else {
                    // 向上
                    doTilt(true, dist_y);
                }
            }
        } else if (mode == TOUCHMODE.ZOOM) {
            // 缩放
            int current_x = (int) event.getX();
            int current_x_2 = (int) event.getX(1);
            // Compares the current horizontal finger gap with the gap at pointer-down, keeping its
            // sign. With the second finger on the right, a start at 100 and 300 (gap 200) followed
            // by 80 and 350 (gap 270) enlarges. With it on the left, 300 and 100 (gap -200)
            // followed by 350 and 80 (gap -270) also enlarges, because the negative gap grew.
            if (start_x_2 > start_x) {
                // 放大
                int dict_x = current_x_2 - current_x;
                if (dict_x > start_x_2 - start_x) {
                    doScal(true, dict_x);
                } else {
                    doScal(false, dict_x);
                }
            } else {
                // 缩小
                int dict_x = current_x_2 - current_x;
                if (dict_x < start_x_2 - start_x) {
                    doScal(true, dict_x);
                } else {
                    doScal(false, dict_x);
                }
            }

        }

    }

    enum TOUCHMODE {
        NONE, DRAG, ZOOM
    }

    /**
     * Turns the model by 0.9 degrees per call. Once the absolute y Euler angle reaches 90, the
     * direction is inverted. When the x angle is exactly 0 the step goes to z, otherwise to y; for
     * example, angles (0, 10, 20) with isFlag true become (0, 10, 20.9).
     */
    void doRotation(boolean isFlag, int dist) {
        Rotation rotation = m3DPlane.getRotation();
        Vector3d vectory = rotation.getEulerAngleDegrees();
        float distC = (float) 0.90;
        System.out.println(distC);
        System.out.println("y:" + vectory.getY());
        System.out.println("z:" + vectory.getZ());

        // 超过90度后方向反转
        if (Math.abs(vectory.getY()) >= 90) {
            isFlag = !isFlag;
        }

        if (isFlag) {
            if (vectory.getX() == 0) {
                vectory.setZ(vectory.getZ() + distC);
            } else {
                vectory.setY(vectory.getY() + distC);
            }
            System.out.println("y:" + vectory.getY());
            System.out.println("z:" + vectory.getZ());
        } else {
            if (vectory.getX() == 0) {
                vectory.setZ(vectory.getZ() - distC);
            } else {
                vectory.setY(vectory.getY() - distC);
            }
        }

        System.out.println("y:" + vectory.getY());
        System.out.println("z:" + vectory.getZ());

        rotation.setFromEulerAngleDegrees(vectory);
        m3DPlane.setRotation(rotation);
    }

    /**
     * Tilts the model by 0.9 degrees about x per call: upward movement, with isFlag true, adds and
     * downward movement subtracts.
     */
    void doTilt(boolean isFlag, int dist) {
        Rotation rotation = m3DPlane.getRotation();
        Vector3d vectory = rotation.getEulerAngleDegrees();
        float distC = (float) 0.9;
        System.out.println(distC);

        if (isFlag) {
            // 向上移动
            vectory.setX(vectory.getX() + distC);
        } else {
            vectory.setX(vectory.getX() - distC);
        }
        rotation.setFromEulerAngleDegrees(vectory);
        m3DPlane.setRotation(rotation);
    }

    /**
     * Scales all three axes by 2% per call, judged by x alone. Growing multiplies by 1.02 only
     * while x is below 20, and shrinking multiplies by 0.98 while x is above 0. So x = 10 becomes
     * 10.2 or 9.8; x can reach just under 20.4, and shrinking approaches zero but never reaches
     * it.
     */
    void doScal(boolean isFlag, int dist) {
        Vector3d vectory = m3DPlane.getScale();
        float distC = (float) 0.02;
        if (isFlag) {
            // 放大
            if (vectory.getX() < 20) {
                vectory.setX(vectory.getX() + vectory.getX() * distC);
                vectory.setY(vectory.getY() + vectory.getY() * distC);
                vectory.setZ(vectory.getZ() + vectory.getZ() * distC);
            }
        } else {
            if (vectory.getX() > 0) {
                vectory.setX(vectory.getX() - vectory.getX() * distC);
                vectory.setY(vectory.getY() - vectory.getY() * distC);
                vectory.setZ(vectory.getZ() - vectory.getZ() * distC);
            }
        }
        m3DPlane.setScale(vectory);
    }

    /**
     * 加载当前geometry的资源文件
     */
    private void doLoadGeometryFile02() {
        // 判断文件是否存在
        setVisibilityPro(true);
        // Makes each video part available on a worker, in order, starting half a second after the
        // call. A part not on disk is downloaded through downLoadVoide when a network is present
        // and no other download holds flag, then looked up again. Storing part 0 starts
        // doPlayNextVideo, whose worker picks up later parts as they arrive. The loop stops once
        // isPlayFlag is cleared, and if part 0 never becomes available, no playback starts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                    for (int i = 0; i < currentGeometryName.length; i++) {
                        if (!isPlayFlag) {
                            break;
                        }
                        // 文件名称
                        String geometryName = currentGeometryName[i];
                        String geometrySdPath = currentGeometrySdPath[i];
                        // 查看这个文件存不存在
                        String geomertyPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName,
                                getApplicationContext());
                        if (geomertyPath == null) {
                            // 去下载
                            boolean isNet = APNManager.isNetworkConnected(getApplicationContext());
                            if (!isNet) {
                                doShowToask("世上最远的距离就是没有网络");
                            } else {
                                // 去下载
                                if (!flag) {
                                    downLoadVoide(geometrySdPath, geometryName);
                                }
                                geomertyPath = AssetUtils.getFilePathByGroup02(groupId + "/geometry/" + geometryName,
                                        getApplicationContext());
                            }
                        }
                        if (geomertyPath != null && currentPlayVideo.length > i) {
                            currentPlayVideo[i] = geomertyPath;
                            if (i == 0) {
                                isMoveidENDFlag = true;
                                currentIndexVideo = i;
                                doPlayNextVideo();
                                doShowFullVoideButton(true);
                            }
                        }
                    }
                    if (!flag) {
                        setVisibilityPro(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 进行下载
     *
     * @param urlPath
     * @param fileName
     */
    private void downLoadVoide(String urlPath, String fileName) {
        // Downloads one file into groupId/geometry under the app's file path, resuming any partial
        // download. flag is the shared download mark: it is set on entry, checked before each read
        // so clearing it elsewhere stops the transfer, and cleared in finally. Data goes to
        // name_tmp, which is renamed to name only once all bytes have arrived, so a lookup by the
        // final name never finds a half-written file.
        flag = true;
        HttpURLConnection httpConnection = null;
        FileOutputStream fos = null;
        InputStream is = null;
        String basePath = AssetUtils.getFilePath(getApplicationContext());
        String download_file = basePath + "/" + groupId + "/geometry/";
        File baseDir = new File(basePath == null || basePath.length() == 0 ? "." : basePath);
        // Refuses when the folder, the target or the temporary file would resolve outside the base
        // folder, for example a fileName containing "../". flag is cleared so other loaders are
        // not blocked.
        if (!isInsideFolder(baseDir, new File(download_file))
                || !isInsideFolder(baseDir, new File(download_file + "/" + fileName))
                || !isInsideFolder(baseDir, new File(download_file + "/" + fileName + "_tmp"))) {
            flag = false;
            return;
        }
        File file_d = new File(download_file);
        if (!file_d.exists()) {
            // mkdir creates only the last folder, so the group's folder must already exist;
            // otherwise opening the output file fails and the catch logs it.
            file_d.mkdir();
        }
        try {
            // urlPath is appended to the configured upload base unless it already starts with
            // http, in which case it is used as is.
            URL url = new URL(MyProperties.getValue("http.url.upload") + urlPath);
            if (urlPath.startsWith("http")) {
                url = new URL(urlPath);
            }
            httpConnection = (HttpURLConnection) url.openConnection();
            download_file = download_file + "/" + fileName;
            // 1: 创建一个接收数据的文件
            fos = new FileOutputStream(download_file + "_tmp", true);
            // 2: 查询已经读取的数据的文件长度
            File file = new File(download_file + "_tmp");
            // The temporary file was opened for appending just above, so its length is what
            // earlier attempts saved. With 300 bytes saved, the request asks for "bytes=300-" and
            // the new data lands after them.
            long nPos = 0;
            if (file.exists()) {
                nPos = file.length();// 接着上次的文件长度向下进行读取
            }
            httpConnection.setRequestProperty("User-Agent", "NetFox");
            // The range header must be set before getContentLength, which opens the connection.
            String sProperty = "bytes=" + nPos + "-";
            // 3： 设置从那个位置开始查找数据
            httpConnection.setRequestProperty("RANGE", sProperty);
            // The total is the remaining length the server reports plus the bytes already saved.
            // When a resumed request reports nothing left, the saved file is complete and is only
            // renamed.
            int total_length = (int) (httpConnection.getContentLength() + nPos);
            if (nPos != 0 && total_length == nPos) {
                file.renameTo(new File(download_file));
                return;
            }
            // 4: 读取数据
            is = httpConnection.getInputStream();
            if (is != null) {
                byte[] buf = new byte[1024 * 10];
                int ch = 0;
                // 5: 开始读取网络数据
                while (ch != -1 && flag) {
                    if (!flag) {
                        break;
                    }
                    ch = is.read(buf);
                    if (ch > 0) {
                        fos.write(buf, 0, ch);
                        nPos = nPos + ch;
                    }
                    // nPos is a long, so the multiplication does not overflow for large files:
                    // 500,000 of 2,000,000 bytes gives 25, which message 4 shows as "25%". A total
                    // of 0 makes the division throw, and the catch logs it, leaving the _tmp file
                    // in place.
                    int loadProgress = (int) (nPos * 100L / total_length);
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 4;
                    msg.obj = loadProgress;
                    uiHandler.sendMessage(msg);
                }

                //6: 结束网络数据的读取
                fos.close();
                is.close();
                // A transfer that stopped early leaves the _tmp file for the next call to resume.
                if (nPos >= total_length) {
                    file.renameTo(new File(download_file));
                }
                flag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (Exception ex) {
                }
                httpConnection = null;
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception ex) {
                }
                fos = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
                is = null;
            }
            flag = false;
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, and requires the
     * target to start with the base plus a separator. So base /data/x accepts /data/x/a but not
     * /data/xy/a, and rejects the base itself. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 更多选项
     */
    private void morePop(View v) {
        // 获取ImageButton的位置
        int[] locations = new int[2];
        // Opens the options side panel at full screen height, with its width from pop_width and a
        // horizontal offset equal to that width. The window is new on each call, so isShowing is
        // false and it is always shown. The list uses richActivityListAdapter, which
        // doLoadTrackingData replaces when a group arrives.
        v.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.heightPixels;
        View mMenuView = LayoutInflater.from(this).inflate(R.layout.activity_pop_option, null);
        PopupWindow mMenuPopupWindow = new PopupWindow(mMenuView,
                getResources().getDimensionPixelSize(R.dimen.pop_width), wh, true);
        mMenuPopupWindow.setFocusable(true);
        mMenuPopupWindow.setOutsideTouchable(true);
        mMenuPopupWindow.update();
        // A background drawable is set so that touches outside the window dismiss it.
        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMenuPopupWindow.setAnimationStyle(R.style.ModePopupRightInAnimation);
        if (mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
        } else {
            mMenuPopupWindow.showAtLocation(relativeLayout, Gravity.NO_GRAVITY, mMenuPopupWindow.getWidth(), 0);
        }

        // 显示列表集合
        act_list = (ListView) mMenuView.findViewById(R.id.act_list);
        act_list.setAdapter(richActivityListAdapter);
        richActivityListAdapter.notifyDataSetChanged();

    }

    private ListView act_list = null;
    private RichActivityListAdapter richActivityListAdapter = null; // 列表适配器
    private List<Map<String, Object>> actImageListMap = new ArrayList<Map<String, Object>>();// 活动资源图片列表

    /**************************************************** 视频相关的代码处理 **************************************************/
    private View myView = null;
    /**
     * frameLayout is the same view as dingbo_FrameLayout. myView holds the full-screen custom view
     * while one is shown, and myCallBack holds its callback.
     */
    private FrameLayout frameLayout = null;
    private FrameLayout dingbo_FrameLayout;
    private WebView webView1;
    private WebChromeClient chromeClient = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;

    /**
     * Sets up the WebView that keeps playing a video after the marker is lost. JavaScript is
     * enabled for the page's play and pause functions, caching is off, and a suffix is added to
     * the user agent. A full-screen request swaps the WebView out of frameLayout for the page's
     * view and back, and a second request while one is shown is refused at once. Every link loads
     * in this WebView, and each finished page calls myFunction so the video starts by itself.
     */
    public void initVideoView() {
        dingbo_FrameLayout = (FrameLayout) mGUIView.findViewById(R.id.dingbo_FrameLayout);
        frameLayout = dingbo_FrameLayout;
        webView1 = (WebView) mGUIView.findViewById(R.id.webView1);
        // 开启对JavaScript的支持
        final WebSettings set = webView1.getSettings();
        // 不支持缩放
        set.setSupportZoom(false);
        set.setJavaScriptEnabled(true);

        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setLoadWithOverviewMode(true);
        set.setPluginState(WebSettings.PluginState.ON);
        // 进行浏览器UA参数设置
        String USER_AGENT_STRING = webView1.getSettings().getUserAgentString() + " Rong/2.0";
        set.setUserAgentString(USER_AGENT_STRING);
        webView1.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView1.setVerticalScrollBarEnabled(false); // 垂直不显示

        webView1.setWebChromeClient(chromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (myView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                frameLayout.removeView(webView1);
                frameLayout.addView(view);
                myView = view;
                myCallBack = callback;
            }

            @Override
            public void onHideCustomView() {
                if (myView != null) {
                    frameLayout.removeView(myView);
                    myView = null;
                    frameLayout.addView(webView1);
                    myCallBack.onCustomViewHidden();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

        });

        webView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView1.requestFocus();
                return false;
            }
        });
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView1.loadUrl("javascript:myFunction()");
            }
        });
    }

    /**
     * Builds a page with one full-size video from the local filePath, myFunction to play it,
     * pauseVid to pause it, and an ended listener that calls jsObj.HtmlVideoEnd. It shows the
     * overlay, loads the page and registers the Java object under jsObj, the name the script uses;
     * onPageFinished then starts playback.
     */
    private void openHtmlVideo(String filePath) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<style type=\"text/css\">");
        sb.append("* {");
        sb.append("margin: 0;");
        sb.append("padding: 0;");
        sb.append("}");
        sb.append("</style>");
        sb.append("<script type=\"text/javascript\">");
        sb.append("function myFunction()");
        sb.append("{");
        sb.append("var videos = document.getElementById('videoTag'); ");
        sb.append("videos.play();");
        sb.append("}");
        sb.append("function pauseVid()");
        sb.append("{");
        sb.append("var videos = document.getElementById('videoTag'); ");
        sb.append("videos.pause();");
        sb.append("}");
        sb.append("</script>");
        sb.append("</head>");
        sb.append("<body bgcolor=\"#000000\">");
        sb.append("<video id=\"videoTag\" height=\"100%\" width=\"100%\" src=\"file://");

        sb.append(filePath);
        sb.append("\"></video>");
        sb.append("</body>");
        sb.append("<script type=\"text/javascript\">");
        sb.append("var videos = document.getElementById('videoTag'); ");
        sb.append("videos.addEventListener(\"ended\", function () {");
        sb.append("  jsObj.HtmlVideoEnd();   ");// 必须是jsObj因为接口的名称为jsObj
        sb.append("}, false);");
        sb.append("</script>");
        sb.append("</html>");
        //开启播放
        dingbo_FrameLayout.setVisibility(View.VISIBLE);
        webView1.loadDataWithBaseURL("index.htm", sb.toString(), "text/html", "utf-8", null);
        webView1.addJavascriptInterface(getHtmlObject(), "jsObj");
    }

    // 供网页调用的视频结束回调接口
    private Object getHtmlObject() {
        // HtmlVideoEnd carries @JavascriptInterface so the page can call it; it hides the overlay
        // when the video ends.
        return new Object() {
            @JavascriptInterface
            public void HtmlVideoEnd() {
                stopVideoView();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a full-screen video, and only after that reaches the normal back
        // handling.
        if (myView == null) {
            super.onBackPressed();
        } else {
            chromeClient.onHideCustomView();
        }
    }

    private void stopVideoView() {
        // Pauses the page video through pauseVid and hides the overlay. It is posted to the UI
        // thread because callers include the JavaScript bridge and tarckStart.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView1.loadUrl("javascript:pauseVid()");
                dingbo_FrameLayout.setVisibility(View.GONE);
            }
        });

    }


    @Override
    protected void onStop() {
        // Stops the overlay video whenever the activity leaves the screen.
        stopVideoView();
        super.onStop();
    }

    /**
     * 加载提示音
     */
    private void loadMp3() {
        // Prepares the notification sound from the SDK assets once. A failure is only logged and
        // leaves the player unprepared, so the later start in playSound fails and is logged too.
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            FileInputStream fis = new FileInputStream(AssetsManager.getAssetPath(getApplicationContext(), "dingding.mp3"));
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays the prepared sound on each recognition; a sound that already finished starts again
     * from its beginning, and errors are only logged.
     */
    private void playSound() {
        try {
            VelroraDebug.log("Playing sound");

            mMediaPlayer.start();
        } catch (Exception e) {
            VelroraDebug.log("Error playing sound: " + e.getMessage());
        }
    }


    /**
     * SDK回调
     */
    private final class VelroraSDKCallbackHandler extends IVelroraSDKCallback {
        /**
         * Requests continuous focus on the UI thread once the SDK reports ready.
         */
        @Override
        public void onSDKReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestCameraAutoFocusMode();
                }
            });

        }

        /**
         * After each part ends, the plane is hidden and marked free, and a new worker plays the
         * next part; after the last part, that worker sets coordinateSystemID to -1.
         */
        @Override
        public void onMovieEnd(IGeometry geometry, String movieName) {
            // 结束后隐藏所有的视频; the tracking configuration is not reloaded, as a reload loses
            // the image for a frame and starts the video again from its first part.
            mMoviePlane.setVisible(false);

            isMoveidENDFlag = true;
            doPlayNextVideo();


        }

        /**
         * Acts only in QR mode. For each tracked value, the additional values are split on "::"
         * and the second piece is sent to uiHandler as message 1, unless a load is in progress.
         * type changes to 1 only when the handler runs, so events arriving before then can queue
         * the same code more than once, and each of those runs downCodeInfo.
         */
        @Override
        public void onTrackingEvent(TrackingValuesVector trackingValues) {
            super.onTrackingEvent(trackingValues);
            if (type == 0) {
                for (int i = 0; i < trackingValues.size(); i++) {
                    TrackingValues v = trackingValues.get(i);
                    if (v.isTrackingState()) {
                        String[] tokens = v.getAdditionalValues().split("::");
                        if (tokens.length > 1 && !isDownGeomety) {
                            System.out.println(tokens[1]);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = tokens[1];
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }
}
