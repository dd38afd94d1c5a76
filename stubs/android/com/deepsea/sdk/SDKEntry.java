// Stand-in for the sign-in and billing SDK, whose service can't be had here. It logs what each
// call receives (tag SDKEntry) so a run can read it: init succeeds, login answers code 0 with a
// uid and token it makes up, pay answers unpaid, and exit asks the game to close.
package com.deepsea.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.deepsea.bean.GameRoleBean;
import com.deepsea.bean.PayInfo;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.PayCallback;

import java.util.Arrays;
import java.util.UUID;

public class SDKEntry {

    private static final String TAG = "SDKEntry";

    private static final SDKEntry instance = new SDKEntry();

    public static SDKEntry getSdkInstance() {
        return instance;
    }

    public void initSdk(Activity activity, InitCallback callback, boolean landscape) {
        Log.i(TAG, "initSdk");
        callback.onInitSuccess(0, "init success");
    }

    public void login(Activity activity, LoginCallback callback) {
        String uid = UUID.randomUUID().toString();
        Log.i(TAG, "login uid=" + uid);
        callback.onLoginSuccess(0, new LoginResult(uid, UUID.randomUUID().toString()));
    }

    public void uploadUserInfo(Activity activity, GameRoleBean bean) {
        Log.i(TAG, "uploadUserInfo " + bean);
    }

    public void pay(PayInfo info, PayCallback callback, Activity activity) {
        Log.i(TAG, "pay " + info);
        callback.onPayFailed(-1, "unpaid");
    }

    public void exitGame(Activity activity, ExitCallback callback) {
        Log.i(TAG, "exitGame");
        callback.onExit(true);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleResult " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "sdkOnNewIntent " + intent);
    }

    public void sdkOnStart(Activity activity) {
        Log.i(TAG, "sdkOnStart");
    }

    public void sdkOnRestart(Activity activity) {
        Log.i(TAG, "sdkOnRestart");
    }

    public void sdkOnResume(Activity activity) {
        Log.i(TAG, "sdkOnResume");
    }

    public void sdkOnPause(Activity activity) {
        Log.i(TAG, "sdkOnPause");
    }

    public void sdkOnStop(Activity activity) {
        Log.i(TAG, "sdkOnStop");
    }

    public void sdkOnDestroy(Activity activity) {
        Log.i(TAG, "sdkOnDestroy");
    }
}
