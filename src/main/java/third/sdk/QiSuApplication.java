/*
 * Reads the app ID and key from param.cnf at startup, starts Xiaomi game center SDK initialization
 * with them, then hooks permission requests through ThirdSDK.
 */
package third.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.deepsea.util.Utils;
import com.third.base.BaseApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public   class QiSuApplication extends BaseApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        String app_id = Utils.getParamCnfValuebyKey(this, "param.cnf", "APP_ID");
        String app_key = Utils.getParamCnfValuebyKey(this, "param.cnf", "APP_KEY");
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(app_id);
        appInfo.setAppKey(app_key);
        // Init reports back through this listener, and the callback only logs; the returned list
        // and code are not checked.
        MiCommplatform.Init(this, appInfo,new OnInitProcessListener(){
            @Override
            public void finishInitProcess(List<String> list, int code) {
                Log.i("Demo", "app_id ："+app_id);
                Log.i("Demo", "Init success");
            }

            @Override
            public void onMiSplashEnd() {
            }});
        // This runs right after Init is called, without waiting for finishInitProcess.
        ThirdSDK.getInstance().hookPermissionRequest(this);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so that classes in secondary dex files can be loaded before onCreate
        // runs.
        MultiDex.install(this);
    }
}
