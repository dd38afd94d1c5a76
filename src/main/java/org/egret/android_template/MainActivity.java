/*
 * Runs an update launcher before the game starts. After the SDK reports init success, it downloads
 * the server's file list and compares each entry with the stored update log, or with the bundled
 * install log when none can be read. It then downloads the differing files one at a time into the
 * preload directory and opens the game page in the embedded EgretNativeAndroid player. Each
 * download runs on its own background thread and starts the next one itself, so index,
 * downloadList and the failure fields are state shared across those threads; view changes go
 * through runOnUiThread. JavaScript calls from the game reach the SDK for login, role upload and
 * payment.
 */
package org.egret.android_template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.deepsea.bean.GameRoleBean;
import com.deepsea.bean.PayInfo;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.SDKEntry;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.PayCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.android_template.utils.AppUtils;
import org.egret.android_template.utils.ResourceUtil;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private EgretNativeAndroid nativeAndroid;

    private final String TAG = "MainActivity";

    private boolean sdkInitKey = false;

    private int normalSerFailedTimes = 0;   // 开始下载版本号的失败次数

    /**
     * Set by onDownloadFailed and cleared by onDownloadClicked; it decides whether the retry
     * button resumes the failed download or restarts the list from its first entry.
     */
    private boolean downFailed = false;

    /**
     * Download type, Constant.FILELIST or Constant.RES, of the last failure; onDownloadClicked
     * uses it to choose between refetching the file list and refetching a resource.
     */
    private int failedType = 0;

    /**
     * Rebuilt by onFileVersionDownloaded with file paths as keys and the version strings that are
     * compared against the stored log as values.
     */
    Map<String,String> newVerMap = null;   //文件服务器端的最新版本信息（json）

    private JSONObject updVer = null;

    /**
     * Only when true does onPatchFinished copy the downloaded list over the stored update log.
     */
    private boolean versionChanged = false;  // 资源已更新 Construct version changed

    /**
     * Entries are added in the iteration order of newVerMap, a HashMap, so download order need not
     * follow the order in the list file.
     */
    List<String> downloadList = new ArrayList<String>(); // 版本不同文件列表 Different version file list

    /**
     * Index of the last file that finished downloading; onUpdateActionEnd requests index + 1 next,
     * and onDownloadClicked resumes from it.
     */
    private int index = 0; // 当前下载的文件序号

    private boolean isOver = false;  //文件下载完成

    /**
     * A ClipDrawable level runs from 0 to 10000, which is why updateProgress multiplies a percent
     * by 100.
     */
    private ClipDrawable clipDrawable = null; //进度条

    private TextView label = null; //状态信息显示

    private Button updateBtn = null; //下载更新按钮

    private SDKEntry sdk;

    /**
     * Created by showLoading on top of the player and removed when the game calls hideLoadPage.
     */
    private ImageView  dl_bg_dqdt; //地球 页面

    private TextView textView;  // 文字信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole run, including long update downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nativeAndroid = new EgretNativeAndroid(this);

        int barviewId = ResourceUtil.getLayoutId(this,"barview");
        setContentView(barviewId);

        int imageViewBarId = ResourceUtil.getResourceId(this,"imageViewBar");
        ImageView  imageViewBar = findViewById(imageViewBarId);
        // The cast needs the layout's imageViewBar to hold a ClipDrawable; updateProgress drives
        // it.
        clipDrawable = (ClipDrawable)imageViewBar.getDrawable();

        int updlableId = ResourceUtil.getResourceId(this,"updlable");
        label = findViewById(updlableId);
        updateText("正在检测更新...");

        int updBtnId =  ResourceUtil.getResourceId(this,"upd_btn");
        updateBtn = findViewById(updBtnId);
        updateBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               onDownloadClicked();
            }
        });


        // Must run before initSDK, because the update flow that SDK success starts reads
        // PreloadPath and BackUpPath, and cachePath replaces their defaults.
        cachePath();
        initSDK();
    }


    /**
     *
     * init sdk
     */
    private void initSDK(){
        sdkInitKey = true;
        sdk = SDKEntry.getSdkInstance();
        //初始化
        sdk.initSdk(this, new InitCallback() {
            // Only success starts the update flow; failure and error just show a toast and leave
            // the progress screen up with no retry.
            @Override
            public void onInitSuccess(int code, String msg) {
                startGame();
            }
            @Override
            public void onInitFailed(int code,  String msg) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onInitError(String _strError) {
                Toast.makeText(MainActivity.this, _strError, Toast.LENGTH_LONG).show();
            }
        }, false);

        /**
         * 冷启动后调用onStart()
         */
        sdk.sdkOnStart(this);
    }

    /**
     * Started when the game calls loginSDK; on success with code 0 it sends uid and token as one
     * JSON string back through loginSdkSuccess, and any other code sends nothing.
     */
    private void loginSDK(){
        //登陆功能
        sdk.login(this, new LoginCallback() {
            @Override
            public void onLoginSuccess(int code,  LoginResult loginResult) {
                /**
                 * 登陆成功
                 */
                if (code == 0) {
                    String uid = loginResult.getUid();
                    String tokenid = loginResult.getToken();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("uid",uid);
                        data.put("tokenid",tokenid);
                        Log.i(TAG,"--- :"+uid);
                        nativeAndroid.callExternalInterface("loginSdkSuccess", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoginFailed(int code,  String msg) {
                Toast.makeText(MainActivity.this, "LoginFailed:msg=" + msg,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoginError(String msg) {
                Toast.makeText(MainActivity.this, "LoginError:msg=" + msg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 游戏js的交互函数定义
     */
    private void setExternalInterfaces() {

        // These handlers are registered in gotoGame before nativeAndroid.initialize runs, so they
        // exist by the time the game page loads.
        nativeAndroid.setExternalInterface("loginSDK", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                loginSDK();
            }
        });

        // Removes the overlay added by showLoading; the fields keep their views, so a later
        // showLoading sees them non-null and does not add them again.
        nativeAndroid.setExternalInterface("hideLoadPage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                nativeAndroid.getRootFrameLayout().removeView(dl_bg_dqdt);
                nativeAndroid.getRootFrameLayout().removeView(textView);
            }
        });

        nativeAndroid.setExternalInterface("uploadRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A missing key makes get throw JSONException, which the catch logs, so
                    // nothing is uploaded for that call.
                    JSONObject data =new JSONObject(message);
                    // Maps updateType to the SDK role type: createRole gives 1, enterGame gives 3,
                    // and any other value gives 2.
                    String roleType = "2";
                    if(data.get("updateType").equals("createRole")){
                        roleType = "1";
                    }else if(data.get("updateType").equals("enterGame")){
                        roleType = "3";
                    }
                    GameRoleBean bean = new GameRoleBean();
                    bean.setType(roleType);
                    bean.setRoleid(data.get("role_id").toString());
                    bean.setRolename(data.get("role_name").toString());
                    bean.setLevel(data.get("role_level").toString());
                    bean.setServer_id(data.get("server_id").toString());
                    bean.setServer_name(data.get("server_name").toString());
                    bean.setHasGold(data.get("has_gold").toString());
                    bean.setVip(data.get("vip_level").toString());
                    bean.setRoleCreateTime(data.get("create_time").toString());
                    bean.setSword(data.get("role_power").toString());
                    bean.setExt("");
                    sdk.uploadUserInfo(MainActivity.this, bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG,"pay :"+message);
                try {
                    JSONObject data =new JSONObject(message);
                    // The money value is in yuan and is sent in cents, so 6 becomes 600 and 6.5 becomes 650.
                    int money = (int) Math.round(Double.parseDouble(data.get("money").toString())*100);

                    // orderName fills the order description, order name and product name alike.
                    PayInfo info  = new PayInfo();
                    info.setUid(data.get("uid").toString());
                    info.setRole_id(data.get("roleId").toString());
                    info.setRole_name(data.get("roleName").toString());
                    info.setRole_level(data.get("roleLevel").toString());
                    info.setServer_id(data.get("serid").toString());
                    info.setServer_name(data.get("serverName").toString());
                    info.setGame_no(data.get("orderId").toString());
                    info.setPay_money(String.valueOf(money));
                    info.setOrder_desc(data.get("orderName").toString());
                    info.setOrder_name(data.get("orderName").toString());
                    info.setProduct_name(data.get("orderName").toString());
                    info.setProduct_id(data.get("productId").toString());
                    info.setExt("");
                    // All three result callbacks are empty, so this class does not report the
                    // payment outcome back to the game.
                    sdk.pay(info, new PayCallback(){
                        @Override
                        public void onPaySuccess(int code,String msg) {

                        }

                        @Override
                        public void onPayFailed(int code,String msg) {

                        }

                        @Override
                        public void onPayError(String msg) {

                        }
                    },MainActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * sdk is assigned in initSDK during onCreate, which runs before onStart, so it is set here and
     * in the lifecycle methods below.
     */
    @Override
    protected void onStart() {

        //每次重新显示时必须调用 Must be called every time the page is redisplayed
        sdk.sdkOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        //在activity的onStop中调用Called in onStop of activity
        sdk.sdkOnStop(this);
        super.onStop();
    }

    /**
     * The SDK and the player are resumed together here and paused together in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sdk.sdkOnResume(this);
        nativeAndroid.resume();
    }

    @Override
    protected void onDestroy() {
        sdk.sdkOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause(this);
        nativeAndroid.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.sdkOnNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKEntry.getSdkInstance().handleResult(requestCode,resultCode,data);
        //回调，由onActivityResult转入
        sdk.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    /**
     * Back does not close the activity directly; the SDK's exit callback decides, and the activity
     * finishes only when needExit is true.
     */
    @Override
    public void onBackPressed() {
        /**
         * 退出游戏
         */
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean needExit) {
                if(needExit){
                    MainActivity.this.finish();
                }
            }
        });
    }

    /**
     * 设置可读写路径
     */
    private void cachePath(){
        // Example: a cache root R gives PreloadPath R/upd/ and BackUpPath R/backup/.
        String rpath = getCachePath(this);
        Constant.PreloadPath = rpath +"/upd/";
        Constant.BackUpPath = rpath + "/backup/";
    }

    /**
     * 获取应用程序的缓存目录
     * @param context
     * @return
     */
    public String getCachePath(Context context) {
        String cachePath;
        // The external cache is used when external storage is mounted or is not removable;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * 开启游戏 预加载或者直接进入游戏
     */
    private void startGame(){
        if( Constant.needPrevLoad ) {
            preloadGame();
        }
        else
        {
            gotoGame();
        }
    }

    /**
     * 开始下载服务版本信息
     */
    private void preloadGame() {
        // The FILELIST type routes the saved file to onFileVersionDownloaded; the index 0 is not
        // used for this type.
        requestFile(Constant.NAME_FILELIST,Constant.FILELIST,0);
    }

    /**
     * 游戏界面加载（cdn文件都下载完成后）
     */
    private void gotoGame() {

        // The bar jumps to full both after patching and when no file differs.
        if(clipDrawable != null) updateProgress(100);

        // If the GL ES check fails, the player is never configured or shown and the progress
        // screen stays.
        if (!nativeAndroid.checkGlEsVersion()) {
            runUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        /**
         * 配置EgretNativeAndroid的组件。
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.disableNativeRender = true;
        // Uses the same root that resource downloads were written under, with the CDN-derived
        // subdirectory added by downloadGameRes.
        nativeAndroid.config.preloadPath = Constant.PreloadPath;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        setExternalInterfaces();
        /**
         * 创建EgretNativeAndroid的View界面。
         * 如果是使用Activity加载的此View，则Rootview需要使用此View替换setContentView()。
         */
        runUiThread(new Runnable(){
            @Override
            public void run() {
                // The random v value makes each launch request a distinct URL, keeping HTTP caches
                // from serving an older page; PARAMETER starts with & so it appends to that query.
                // The root layout replaces the content view only if initialize returns true.
                if (nativeAndroid.initialize(Constant.CDN_URL + Constant.INDEX_PAGE +"?v="+ Math.random()+Constant.PARAMETER)) {
                    setContentView(nativeAndroid.getRootFrameLayout());
                }
            }
        });

        //------------------添加背景图  SDK都初始完成再开始Show出来
        showLoading();

    }

    /**
     * 下载指定的文件 request file name to download
     * @param name
     * @param download_type
     * @param new_index
     */
    public void requestFile(final String name, final int download_type, int new_index){
        // downloadGameRes takes the index before the type, the reverse of this method's order.
        downloadGameRes(name,new_index,download_type);
    }

    /**
     *  下载服务器文件 download file from the cdn server
     * @param name
     * @param new_index
     * @param inType
     */
    private void downloadGameRes(final String name, final int new_index, final int inType) {

        // The random v query keeps each request, retries included, from being served from an HTTP
        // cache.
        final String loadUrl =  Constant.CDN_URL + name+"?v="+ Math.random();
        String savePath = null;
        // FILELIST saves into the backup directory; RES saves under PreloadPath plus a directory
        // built from CDN_URL plus the file's relative path.
        switch (inType) {
            case Constant.FILELIST:
                savePath = Constant.BackUpPath + Constant.NAME_FILELIST;
                break;
            case Constant.RES:
                String nsDirName = getFileDirByUrl(Constant.CDN_URL);
                savePath = Constant.PreloadPath + nsDirName + name;
                break;
            default:
                break;
        }

        final File saveFile = new File(savePath);

        // The next request is started from this thread once the current file is done, so downloads
        // run one after another, not in parallel.
        new Thread(new Runnable(){
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                InputStream input = null;
                FileOutputStream out = null;

                try {
                    URL url = new URL(loadUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    // Ten seconds for connecting only.
                    urlConn.setConnectTimeout(10 * 1000);

                    int code = urlConn.getResponseCode();
                    Log.i(TAG, loadUrl + ":" + code);
                    // Any status other than 200 goes to the retry path without writing a file.
                    if (code == 200) {
                        input = urlConn.getInputStream();
                    } else {
                        doTempFailed(inType,new_index,name);
                        return;
                    }

                    AppUtils.createFile(saveFile.getPath());
                    out = new FileOutputStream(saveFile);
                    // Copies the body in 4 KB chunks until read returns -1.
                    byte[] bytes = new byte[1024*4];
                    int c;
                    while ((c = input.read(bytes)) != -1) {
                        out.write(bytes, 0, c);
                    }

                    // The follow-up runs on this background thread after the whole body is
                    // written, before the streams are closed in finally.
                    switch (inType) {
                        case Constant.FILELIST:
                            onFileVersionDownloaded(saveFile);
                            break;
                        default:
                            onSingleFileDownloaded(new_index);
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the follow-up methods are caught here too and counted
                    // as a failure of this download.
                    doTempFailed(inType,new_index,name);
                    e.printStackTrace();
                } finally {

                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                        if (urlConn != null) {
                            urlConn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 根据Url获取文件目录
     *
     * @param urlString
     * @return
     */
    private static String getFileDirByUrl(String urlString)
    {
        return urlString.substring(0, urlString.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 判断资源文件是否位于预加载目录内
     *
     * @param name
     * @return
     */
    private static boolean isInPreloadDir(String name)
    {
        // Canonical paths resolve .. segments, so a key like ../x resolves outside the base and
        // returns false; the separator suffix stops a sibling directory whose name only starts
        // with the base from matching. An IOException counts as outside.
        String basePath = Constant.PreloadPath + getFileDirByUrl(Constant.CDN_URL);
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(basePath + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *  开始下载版本号失败后重试机制
     * @param tempType
     * @param new_index
     * @param name
     */
    public void doTempFailed(int tempType, int new_index,String name){
        // The counter is shared by every file and reset only by the retry button, so three failures
        // since the last tap, not per file, stop automatic retries.
        normalSerFailedTimes += 1;
        if(normalSerFailedTimes >= 3){
            // The button lets the user restart from onDownloadClicked, which also resets the
            // counter.
            updateBtnState(View.VISIBLE);
            onDownloadFailed(tempType);
        }
        else{
            // Retries the same file at once, with no delay, on a new thread.
            requestFile(name,tempType,new_index);
        }
    }

    /**
     * 读取日志 filelist.json
     * @param file
     */
    private void onFileVersionDownloaded(File file) {
        if(file ==null){
            onDownloadFailed(Constant.FILELIST);
            return;
        }

        String msg = AppUtils.readFile(file);
        JSONObject newVer = AppUtils.getJsonByStr(msg);//转json格式

        // Values are read with getString; a key whose value cannot be read is logged and left out.
        newVerMap = new HashMap<String,String>();//将json格式转map格式
        Iterator<String> it = newVer.keys();
        while(it.hasNext())
        {
            String key = it.next();
            try
            {
                String value = newVer.getString(key);
                newVerMap.put(key,value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //读取“安装日志”
        String installStr = AppUtils.readString(this,"game/"+Constant.NAME_FILELIST);
        JSONObject installVer = AppUtils.getJsonByStr(installStr);//转json格式

        //读取“更新日志”
        boolean exist = AppUtils.isFileExistCfg(this,Constant.PreloadPath+getFileDirByUrl(Constant.CDN_URL)+Constant.NAME_FILELIST, 2);
        if ( exist ) {
            String updStr = AppUtils.readString(this, Constant.PreloadPath+getFileDirByUrl(Constant.CDN_URL)+Constant.NAME_FILELIST);
            updVer = AppUtils.getJsonByStr(updStr);//转json格式
        }
        //如果更新日志读取有问题则重新安装日志
        if (updVer == null){
            updVer =installVer;
        }

        Map<String, String> updVerMap= new HashMap<String,String>();//将主要日志转换为map格式
        Iterator<String> upIt = updVer.keys();
        while(upIt.hasNext())
        {
            String key = upIt.next();
            try
            {
                String value = updVer.getString(key);
                updVerMap.put(key,value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //循环比对“更新日志”和最新下所得的文件日志“newVer”，得到需要更新的资源文件，落入“downloadList”中按顺序去下载
        for (Map.Entry<String, String> entry : newVerMap.entrySet()) {
            String key = entry.getKey();//文件名路径
            String val = entry.getValue();//文件md5
            String curVal = updVerMap.get(key);//获取更新日志的md5值

            // A key absent from the stored log gives curVal null, which never equals a string, so
            // new files are downloaded too.
            if(!val.equals(curVal))
            {
                // Paths containing /config.json are never downloaded, and keys resolving outside
                // the preload directory are skipped.
                if(key.lastIndexOf("/config.json") == -1 && isInPreloadDir(key)){
                    versionChanged = true;
                    downloadList.add(key);
                }
            }
        }

        // When nothing differs, versionChanged stays false and the stored log is left as is.
        if(downloadList.size()>0)
        {
            //有需要下载的文件就开始下载文件
            updateText("正在更新...");
            // Starts the chain at index 0; each finished file requests the next one through
            // onUpdateActionEnd.
            requestFile(downloadList.get(0),Constant.RES,0);
        }else{
            //无需下载，直接进游戏
            gotoGame();
        }
    }

    /**
     * 进度条控制
     * @param new_index
     */
    private void onSingleFileDownloaded(int new_index) {
        updateProgress(getCurPercent(new_index));
        // index is set after the progress update so onUpdateActionEnd moves on to new_index + 1.
        this.index = new_index;
        onUpdateActionEnd();
    }

    /**
     * 更新动作结束，主要用于更新文件版本（一次更新所有的更新文件均下载完成！进行“真正”更新操作）
     */
    private void onUpdateActionEnd(){
        // Example: with 3 files, finishing index 2 gives 3 >= 3 and ends the chain; finishing
        // index 0 requests index 1.
        if( index + 1 >= downloadList.size() ){
            isOver = true;
            checkFile();
        }
        else{
            int tmp_index = index + 1;  // running file index
            requestFile(downloadList.get(tmp_index), Constant.RES,tmp_index);
        }
    }

    private void checkFile(){
        // isOver is set just before this call, so the timer is always scheduled from
        // onUpdateActionEnd.
        if(isOver){
            // The 500 ms delay runs before onPatchFinished; timer.cancel() then ends the Timer thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    onPatchFinished();
                    timer.cancel();
                }
            }, 500);
        }
    }

    private void onPatchFinished(){
        // The new list in the backup directory becomes the stored update log, so the next
        // comparison skips files already fetched.
        if(versionChanged){
            AppUtils.copyFile(Constant.BackUpPath+Constant.NAME_FILELIST,Constant.PreloadPath+getFileDirByUrl(Constant.CDN_URL)+Constant.NAME_FILELIST);
        }
        gotoGame();
    }

    // 重新下载
    public void onDownloadClicked(){
        updateBtnState(View.INVISIBLE);
        // Resets the counter shared by all files, giving three more automatic attempts.
        normalSerFailedTimes = 0;
        if(downFailed){
            downFailed = false;
            updateText("正在更新...");
            switch (failedType){
                case Constant.FILELIST:
                    requestFile(Constant.NAME_FILELIST,Constant.FILELIST,0);
                    break;
                default:
                    // Resumes two entries before the last completed index, floored at 0; example:
                    // index 5 resumes at 3, and index 0 or 1 resumes at 0.
                    int tmp_index = index-2;
                    if( tmp_index < 0 ) tmp_index = 0;
                    requestFile(downloadList.get(tmp_index),Constant.RES,tmp_index);
                    break;
            }
        }
        else{
            // With no failure pending, the list is restarted from its first file.
            if(downloadList != null ) requestFile(downloadList.get(0),Constant.RES,0);
        }
    }

    /**
     * 进度条更新
     * @param num
     */
    private void updateProgress(final int num){
        runUiThread(new Runnable(){
            @Override
            public void run() {
                // Example: 33 percent sets level 3300 of 10000.
                clipDrawable.setLevel(num * 100);
            }
        });
    }

    /**
     * 更新UI线程调用
     * @param run
     */
    private void runUiThread(Runnable run) {
        runOnUiThread(run);
    }




    /**
     * Overlays a stretched background image and a text view on the player's root layout; existing
     * views are reused, so repeated calls never stack duplicates.
     */
    public void showLoading(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {

                // instanceof is false for null, so this only creates the view when the field is
                // still unset.
                if(!(dl_bg_dqdt instanceof ImageView)){
                    dl_bg_dqdt = new ImageView(MainActivity.this);
                    nativeAndroid.getRootFrameLayout().addView(dl_bg_dqdt);
                }
                if(!(textView instanceof  TextView)){
                    textView = new TextView(MainActivity.this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    textView.setTextColor(Color.rgb(47,79,79));
                    nativeAndroid.getRootFrameLayout().addView(textView);
                }
                try {
                    // The image comes from special/dl_bg_dqdt.jpg in the app assets; a missing or
                    // unreadable file is only logged and the image view stays empty.
                    InputStream is = getAssets().open("special/dl_bg_dqdt.jpg");
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    dl_bg_dqdt.setImageBitmap(bitmap);
                    dl_bg_dqdt.setScaleType(ImageView.ScaleType.FIT_XY);
                } catch (Exception e) {
                    Log.i(TAG,e.toString());
                }
            }
        });
    }

    /**
     * 状态信息
     * @param str
     */
    private void updateText(final String str) {
        runUiThread(new Runnable(){
            @Override
            public void run() {
                label.setText(str);
            }
        });
    }

    // 下载按钮显示状态
    private void updateBtnState(final int type){
        runUiThread(new Runnable(){
            @Override
            public void run() {
                updateBtn.setVisibility(type);
            }
        });
    }

    /**
     * 获取当前的下载进度百分比
     * @param id
     * @return
     */
    private int  getCurPercent(int id)
    {
        int per = 0;

        // A null or empty list gives 0 percent.
        if(downloadList != null && downloadList.size() > 0 )
        {
            // Integer division floors: with 3 files, index 0 gives (1*100)/3 = 33, and the last
            // index always gives 100.
            per = (id+1)*100/downloadList.size();
        }

        return per;
    }

    /**
     * 下载失败，进入下载错误状态
     * @param type
     */
    private void onDownloadFailed(int type){
        // Only records the failure and changes the label; doTempFailed shows the retry button.
        downFailed = true;
        failedType = type;
        updateText("更新失败，请重试...");
    }

}
