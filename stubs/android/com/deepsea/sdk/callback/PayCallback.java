// Stand-in for the sign-in and billing SDK's PayCallback.
package com.deepsea.sdk.callback;

public interface PayCallback {
    void onPaySuccess(int code, String msg);
    void onPayFailed(int code, String msg);
    void onPayError(String msg);
}
