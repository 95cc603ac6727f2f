package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the publisher's store library: no billing service is reached and nothing is ever
 * paid, so a purchase never succeeds. It logs each request under the tag "DoodleStore".
 */
public class DoodleStore {
    private static final String TAG = "DoodleStore";

    public DoodleStore(String publicKey, Goods[] goods) {
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "created");
    }

    public void buy(Goods goods) {
        Log.i(TAG, "unpaid: " + goods.getSku());
    }

    public void onDestroy() {
    }
}
