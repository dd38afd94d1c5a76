// Stand-in for the channel SDK's base application: a plain Application.
package com.third.base;

import android.app.Application;

public class BaseApplication extends Application {
}
