package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Stand-in for the publisher's platform library (cross-promotion, "more games"): no server is
 * reached. Its handler logs the messages it is sent under the tag "Platform"; message 2 is the
 * request for the more-games page.
 */
public class Platform {
    private static final String TAG = "Platform";

    public static void onCreate(Activity activity, boolean landscape, boolean showFullScreen) {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static Handler getHandler(Activity activity) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, msg.what == 2 ? "more games" : "message " + msg.what);
            }
        };
    }
}
