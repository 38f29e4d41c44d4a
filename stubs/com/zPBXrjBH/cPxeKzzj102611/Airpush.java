// Stand-in for the Airpush ad SDK, which no registry serves: it shows and sends nothing,
// and only logs that push notifications were started.
package com.zPBXrjBH.cPxeKzzj102611;

import android.content.Context;
import android.util.Log;

public class Airpush {

    public Airpush(Context context) {
    }

    public void startPushNotification(boolean test) {
        Log.i("Airpush", "startPushNotification test=" + test);
    }
}
