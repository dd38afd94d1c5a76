// Stand-in for the Mi game platform, which can't be had here: Init logs the app info and reports
// that init finished, with no splash.
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Collections;

public class MiCommplatform {

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i("MiCommplatform", "Init " + appInfo);
        listener.finishInitProcess(Collections.<String>emptyList(), 0);
    }
}
