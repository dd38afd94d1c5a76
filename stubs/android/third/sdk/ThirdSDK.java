// Stand-in for the channel SDK's ThirdSDK: the permission hook only logs that it was asked for.
package third.sdk;

import android.app.Application;
import android.util.Log;

public class ThirdSDK {

    private static final ThirdSDK instance = new ThirdSDK();

    public static ThirdSDK getInstance() {
        return instance;
    }

    public void hookPermissionRequest(Application application) {
        Log.i("ThirdSDK", "hookPermissionRequest " + application.getPackageName());
    }
}
