// Stand-in for the sign-in and billing SDK's InitCallback.
package com.deepsea.sdk.callback;

public interface InitCallback {
    void onInitSuccess(int code, String msg);
    void onInitFailed(int code, String msg);
    void onInitError(String msg);
}
