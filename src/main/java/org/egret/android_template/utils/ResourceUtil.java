package org.egret.android_template.utils;

import android.content.Context;

/**
 * 按名字查找资源 id  Looks up the app's resource ids by name
 */
public class ResourceUtil {

    /**
     * getIdentifier gives 0 when the app's package has no resource of that name and type.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
