/*
 * Hosts the libGDX game on Android and bridges it to platform services: the game's calls such as
 * rating, showAd, purchase and logEvent post messages to mHandler, whose handleMessage carries
 * them out on the main thread through the ad, analytics and store libraries or the market app.
 * Billing runs through a second handler. onCreate queues MSG_BILLING_CREATE to build the store,
 * and purchase requests later reach it as MSG_CALL_BILLING, which finds the goods by SKU. Bought
 * products are kept in the purchased list, loaded from shared preferences in onCreate and saved on
 * pause and on each successful purchase. Lifecycle callbacks forward to the platform and ad
 * libraries, and paused and focused together decide whether Audios plays.
 */
package com.prileren.jewels;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.BannerSize;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.flurry.android.FlurryAgent;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JewelsActivity extends AndroidApplication implements DoodleAdsListener, Doodle,
        Handler.Callback, Resources.FullScreenCloseListener {

    private static final String base64PublicKey =
            "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Codes dispatched by handleMessage on mHandler; MSG_CALL_BILLING and MSG_BILLING_CREATE are
     * handled by MyHandler instead.
     */
    private static final int MSG_RATING = 1;
    private static final int MSG_SHOW_AD = 3;
    private static final int MSG_HIDE_AD = 4;
    private static final int MSG_PURCHASE = 5;
    private static final int MSG_LOG_EVENT = 6;
    private static final int MSG_SHOW_APP_LOVIN_AD = 7;

    public static final int MSG_CALL_BILLING = 100001;
    private final int MSG_BILLING_CREATE = 100004;
    private DoodleStore store;

    /**
     * Passed as the type by hideAllAds; doHideAd treats it like any non-fullscreen type, so it
     * hides the banner.
     */
    private static final int ALL_ADS = -1;

    private Jewels game;

    /**
     * Audio plays only while paused is false and focused is true; updateAudios is re-run whenever
     * either one changes.
     */
    private boolean paused = false;
    private boolean focused = true;
    /**
     * Filled by MSG_BILLING_CREATE. Both handlers are created on the main thread and share its
     * looper, so that message, queued in onCreate, is handled before any later MSG_CALL_BILLING.
     */
    private Goods[] goodsArray;
    /**
     * When true, onPause submits forcePause to exec before the rest of the pause work.
     */
    public static boolean useTempPauseSolver = true;
    /**
     * A single worker thread, so submitted forcePause runs execute one at a time off the UI
     * thread; it is shut down in onDestroy.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * Runs on the exec thread: it waits about 100 ms, then asks the libGDX graphics to draw one
     * frame, passing a null GL argument.
     */
    private final Runnable forcePause = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            graphics.onDrawFrame((javax.microedition.khronos.opengles.GL10) null);
        }
    };

    /**
     * Built with this activity as its Callback, so messages are handled by handleMessage(Message)
     * on the main thread, whichever thread the game calls the Doodle methods from.
     */
    private final Handler mHandler = new Handler(this);
    private MyHandler myHandler = new MyHandler();
    /**
     * Volatile because onVideoAdsClosed writes it from the ad callback while the game reads it
     * through isRewardedAdViewed, possibly on another thread.
     */
    private volatile boolean appLovinAdViewed;

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_CALL_BILLING) {
                    String skuId = (String) msg.obj;
                    // Linear search by SKU. If no goods match, nothing is bought and no error is
                    // reported.
                    for (int i = 0; i < goodsArray.length; i++) {
                        if (goodsArray[i].getSku().equals(skuId)) {
                            store.buy(goodsArray[i]);
                            break;
                        }
                    }
                } else if (msg.what == MSG_BILLING_CREATE) {
                    // Sized from Product.map, so it covers every catalog product; the order
                    // follows HashMap iteration, not declaration order.
                    goodsArray = new HintGoods[Product.map.size()];
                    int i = 0;
                    for (final Product product : Product.map.values()) {
                        goodsArray[i++] = new HintGoods(JewelsActivity.this, product.getId(), product);
                    }

                    store = new DoodleStore(base64PublicKey, goodsArray);
                    store.onCreate(JewelsActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Platform.onCreate(this, false, true);
        setLogLevel(Application.LOG_INFO);
        Gdx.app = this;
        // Saved purchases are loaded before the game is created, so getPurchased already holds
        // them when Jewels starts. If an id is unknown, logEvent only posts a message and does not
        // touch the game.
        readPurchaseState();
        // Only queues a message, so the store is built after onCreate returns, on a later pass of
        // the main looper.
        createBilling();
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGL20 = false;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;

        initialize(game = new Jewels(this), cfg);
        // Ads are set up only on API 18 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            DoodleAds.onCreate(this, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        Platform.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
        Platform.onStop();
    }

    @Override
    protected void onDestroy() {
        graphics.clearManagedCaches();
        exec.shutdown();
        disposeBilling();
        super.onDestroy();
        DoodleAds.onDestroy();
        Platform.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Platform.onResume();
        DoodleAds.onResume();
        paused = false;
        updateAudios();
    }

    @Override
    protected void onPause() {
        // The submit happens before super.onPause. A failed submit, for example after exec has
        // been shut down, is ignored so the pause still goes ahead.
        if (useTempPauseSolver) {
            try {
                exec.submit(forcePause);
            } catch (Exception e) {
                // ignored
            }
        }
        try {
            paused = true;
            updateAudios();
            super.onPause();
            Platform.onPause();
            DoodleAds.onPause();

            // Saving on each pause writes the purchase list to disk even when the process is later
            // killed without onDestroy.
            savePurchaseState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Losing focus, for example to a dialog or a full-screen ad, pauses audio even while
            // the activity itself is still resumed.
            focused = hasFocus;
            updateAudios();
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAudios() {
        if (paused || !focused) {
            Audios.pause();
        } else {
            Audios.resume();
        }
    }

    /**
     * Returns true for every code it handles. For any other code it returns false, so the Handler
     * falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RATING:
                doRating();
                return true;
            case MSG_SHOW_AD:
                doShowAd(msg.arg1);
                return true;
            case MSG_HIDE_AD:
                doHideAd(msg.arg1);
                return true;
            case MSG_LOG_EVENT:
                doLogEvent((String) msg.obj);
                return true;
            case MSG_SHOW_APP_LOVIN_AD:
                showAppLovinAd();
                return true;
            case MSG_PURCHASE:
                doPurchase((Product) msg.obj);
                return true;
        }
        return false;
    }

    private void doRating() {
        // Opens this package's store page. If no app handles the market scheme, the
        // ActivityNotFoundException is only logged.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(this, "Rating failed", e);
        }
    }

    // "PARAM:name:key1:value1:key2:value2..." is logged as event "name" with parameters
    private void doLogEvent(String event) {
        String eventName = event;
        if (event.startsWith("PARAM:")) {
            // For example, "PARAM:level_end:level:12:stars" splits into five parts: the name is
            // level_end, the params are {level=12}, and the unpaired "stars" is dropped. "PARAM:"
            // alone splits to one part and is logged under its full text. A value that contains
            // ':' is split apart.
            String[] strings = event.split(":");
            if (strings.length > 1) {
                eventName = strings[1];
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 2; i + 1 < strings.length; i += 2) {
                    params.put(strings[i], strings[i + 1]);
                }
                FlurryAgent.logEvent(eventName, params);
                return;
            }
        }
        FlurryAgent.logEvent(eventName);
    }

    private void doShowAd(int type) {
        // Any type other than FULLSCREEN_AD, including ALL_ADS, counts as the banner.
        if (type != FULLSCREEN_AD) {
            DoodleAds.showBanner(true);
        } else {
            DoodleAds.showInterstitial();
        }
    }

    private void doHideAd(int type) {
        // Hiding a fullscreen ad does nothing; only the banner can be hidden.
        if (type != FULLSCREEN_AD) {
            DoodleAds.showBanner(false);
        }
    }

    @Override
    public void onFullSCreenClosed() {
        game.fullScreenAdHidden();
    }

    private void createBilling() {
        myHandler.sendEmptyMessage(MSG_BILLING_CREATE);
    }

    private void disposeBilling() {
        // store is null if MSG_BILLING_CREATE never ran or failed, and then there is nothing to
        // release.
        if (store != null) {
            store.onDestroy();
            LogUtils.debug(this, "IabHelper disposed.");
        }
    }

    private void doPurchase(Product product) {
        LogUtils.debug(this, "Purchasing " + product.getId() + "...");
        try {
            // Forwards only the product id; MyHandler maps it back to goods. The catch covers only
            // the sending of the message, not the purchase itself.
            myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, product.getId()));
        } catch (Exception e) {
            LogUtils.error(this, "Purchase falied.", e);
            Toast.makeText(this, "Purchase interrupted. If money charged, reopen the game.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The state is saved right away instead of waiting for onPause. An id that is not in
     * Product.map is logged as an "error" event with an unknown_sku parameter.
     */
    public void purchaseSuccess(String productID) {
        LogUtils.debug(this, "Consume successful.");
        try {
            Product product = Product.of(productID);
            purchased(product);
            savePurchaseState();
            Toast.makeText(this, "Purchase successful.", Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            LogUtils.error(this, "Unknown SKU ID: " + productID);
            logEvent("PARAM:error:unknown_sku:" + productID);
        }
    }

    private void purchased(final Product product) {
        // No duplicate check, so buying the same product twice adds it twice.
        purchased.add(product);
        LogUtils.debug(this, "Added " + product.getId());
    }

    /**
     * Copy-on-write, so the game can iterate the list returned by getPurchased while the main
     * thread appends to it.
     */
    private final CopyOnWriteArrayList<Product> purchased = new CopyOnWriteArrayList<Product>();

    private void readPurchaseState() {
        String serialId = getSerial();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is the lowercased serial plus "#p", and the value is a comma-separated list of
        // ids such as "hammer_199,hyper_499". Each unknown id is skipped on its own.
        String ids = settings.getString(serialId + "#p", null);
        LogUtils.debug(this, "readPurchaseState: " + ids);
        if (ids != null) {
            for (String skuId : ids.split(",")) {
                try {
                    Product product = Product.of(skuId);
                    purchased.add(product);
                } catch (IllegalArgumentException e) {
                    LogUtils.error(this, "Unknown SKU ID: " + skuId);
                    logEvent("PARAM:error:unknown_sku:" + skuId);
                }
            }
        }
    }

    private static final Product[] EPMTY_PRODUCTS = new Product[0];

    private void savePurchaseState() {
        String ids = null;
        // Takes a snapshot, so concurrent additions can't change the array while it is joined.
        Product[] products = purchased.toArray(EPMTY_PRODUCTS);
        if (products.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Product product : products) {
                sb.append(product.getId()).append(",");
            }
            // Drops the trailing comma, so "a,b," becomes "a,b".
            sb.deleteCharAt(sb.length() - 1);
            ids = sb.toString();
        }
        String key = getSerial();
        LogUtils.debug(this, "savePurchaseState: " + ids);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // An empty list removes the key rather than storing an empty value, so readPurchaseState
        // later sees null.
        if (ids != null) {
            editor.putString(key + "#p", ids);
        } else {
            editor.remove(key + "#p");
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    private String getSerial() {
        // A null serial is replaced so the key can still be formed; lowercasing keeps the key the
        // same whatever case the serial reports.
        String serialId = Build.SERIAL;
        if (serialId == null) {
            serialId = "";
        }
        return serialId.toLowerCase();
    }

    private void showAppLovinAd() {
        DoodleAds.showVideoAds();
    }

    private boolean isAppLovinAdViewed() {
        return appLovinAdViewed;
    }

    private void setAppLovinAdViewed(boolean viewed) {
        appLovinAdViewed = viewed;
    }

    @Override
    public void rating() {
        mHandler.sendEmptyMessage(MSG_RATING);
    }

    @Override
    public void moreGames() {
        // Sends code 2 to Platform's handler, but only when that handler has a looper.
        if (Platform.getHandler(this).getLooper() != null) {
            Platform.getHandler(this)
                    .sendEmptyMessage(2);
        }
    }

    @Override
    public void showAd(int type) {
        // The ad type travels in arg1, and doShowAd reads it back from there.
        mHandler.obtainMessage(MSG_SHOW_AD, type, 0).sendToTarget();
    }

    @Override
    public void hideAd(int type) {
        mHandler.obtainMessage(MSG_HIDE_AD, type, 0).sendToTarget();
    }

    @Override
    public void hideAllAds() {
        mHandler.obtainMessage(MSG_HIDE_AD, ALL_ADS, 0).sendToTarget();
    }

    @Override
    public void purchase(Product product) {
        mHandler.obtainMessage(MSG_PURCHASE, product).sendToTarget();
    }

    @Override
    public List<Product> getPurchased() {
        // Returns the live list, not a copy, so purchases made later show up in it.
        return purchased;
    }

    @Override
    public void logEvent(String event) {
        mHandler.obtainMessage(MSG_LOG_EVENT, event).sendToTarget();
    }

    @Override
    public boolean isRewardedAdAvailable() {
        // Checked directly rather than through mHandler, so it answers at once on the calling
        // thread.
        return DoodleAds.isVideoAdsReady();
    }

    @Override
    public void showRewardedAd() {
        // Only queues the request; the video is shown from handleMessage on the main thread.
        mHandler.obtainMessage(MSG_SHOW_APP_LOVIN_AD).sendToTarget();
    }

    @Override
    public boolean isRewardedAdViewed() {
        return isAppLovinAdViewed();
    }

    @Override
    public void setRewardedAdViewed(boolean viewed) {
        setAppLovinAdViewed(viewed);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
    }

    @Override
    public boolean isRewardedAdSupported() {
        return true;
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
    }

    @Override
    public int onAdaptiveBannerHeight(int screenWidth) {
        // Always 0, for any screen width.
        return 0;
    }

    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        return new BannerConfig[]{
                new BannerConfig(AdsType.Admob, "YOUR_ADMOB_BANNER_UNIT_ID", true, BannerSize.BANNER),
        };
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        return new DAdsConfig[]{
                new DAdsConfig(AdsType.Admob, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_1"),
                new DAdsConfig(AdsType.Admob, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2"),
        };
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        return new DAdsConfig[]{
                new DAdsConfig(AdsType.UnityAds, "YOUR_UNITY_GAME_ID", "rewardedVideo"),
        };
    }

    @Override
    public void onInterstitialAdLoaded() {
    }

    @Override
    public void onInterstitialAdLoadError(AdsType type, int error) {
    }

    @Override
    public void onInterstitialAdClosed() {
    }

    @Override
    public void onVideoAdsReady(AdsType type) {
    }

    @Override
    public void onVideoAdLoadError(AdsType type, int error) {
    }

    @Override
    public void onVideoShowStart(AdsType type) {
    }

    @Override
    public void onVideoAdsClosed(AdsType type) {
        // Closing the video counts as viewed; a skip does not set the flag. It is cleared only
        // through setRewardedAdViewed.
        appLovinAdViewed = true;
    }

    @Override
    public void onVideoAdsSkipped(AdsType type) {
    }

    @Override
    public void onVideoAdShowFailed(AdsType type) {
    }
}
