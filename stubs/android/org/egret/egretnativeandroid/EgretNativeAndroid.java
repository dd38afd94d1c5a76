// Stand-in for the Egret runtime (engine and renderer), which can't be had here. It draws and runs
// no page: it keeps the config, logs the URL it is handed, gives an empty root layout, keeps the
// interfaces the app registers so the page's side can call one by name (callFromPage), and logs
// what the app sends to the page.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean disableNativeRender;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** The device stand-in has OpenGL ES 2.0. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url);
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to page " + name + " " + message);
    }

    /** The page's side: calls the interface registered under this name. */
    public void callFromPage(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }
}
