// Stand-in for the Mi platform's init listener.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);
    void onMiSplashEnd();
}
