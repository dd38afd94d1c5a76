// Stand-in for the sign-in and billing SDK's ExitCallback.
package com.deepsea.sdk.callback;

public interface ExitCallback {
    void onExit(boolean needExit);
}
