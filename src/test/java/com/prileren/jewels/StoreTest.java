/*
 * Drives the store and its purchase callbacks inside the running game and checks what is credited,
 * saved and logged. Tapping a product with no payment only logs its SKU as unpaid. Calling
 * HintGoods.onPurchaseSuccess directly stands in for a completed payment: it writes the SKU to
 * default preferences under the lowercase device serial plus "#p", and the item counts change once
 * a frame has run. JewelsState.load then shows what was stored. Other tests cover a SKU list left
 * in preferences before start, the rewarded ad and its cooldown, and the lose stage's item
 * buttons.
 */
package com.prileren.jewels;

import static com.prileren.jewels.ItemsTest.CLOSE;
import static com.prileren.jewels.ItemsTest.HAMMER;
import static com.prileren.jewels.ItemsTest.PRODUCT;
import static com.prileren.jewels.ItemsTest.SHUFFLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.preference.PreferenceManager;

import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.states.JewelsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store: purchases (Doodle.purchase, HintGoods, Jewels.updateBilling) and the rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** The rewarded ad item of the store. */
    private static final float[] AD = {241, 316};

    /**
     * A product tap without payment must not credit anything; only a success callback does, and
     * only once.
     */
    @Test
    public void purchaseIsAskedForAndACreditedOneIsCountedOnceAndSaved() {
        Play play = new Play();
        play.arcade(6);
        JewelsState state = Play.state();
        // As if all were used up.
        state.hammerCount = 0;
        // HAMMER and PRODUCT are ItemsTest's taps for the hammer item and the store's product
        // button; the store was reached because no hammers were left.
        play.tap(HAMMER);
        play.tap(PRODUCT);
        play.seconds(0.5);
        assertTrue(Play.logs("DoodleStore").contains("unpaid: hammer_199"));
        assertEquals(0, state.hammerCount);

        JewelsActivity activity = (JewelsActivity) play.device.activity();
        // The SKU is written to preferences inside the callback, before any frame; this is the
        // list that a later start reads back.
        new HintGoods(activity, "hammer_199", Product.hammer_199).onPurchaseSuccess(null);
        assertEquals("hammer_199", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(Build.SERIAL.toLowerCase() + "#p", null));
        // The counts are checked only after a frame has run, and they are 20 both in hand and as
        // bought.
        play.device.frame();
        assertEquals(20, state.hammerCount);
        assertEquals(20, state.hammerCountBought);
        assertFalse(state.adFree);
        // A further second of frames must leave the count at 20, so the purchase was counted once.
        play.seconds(1);
        assertEquals(20, state.hammerCount);

        // Reloading replaces the state from storage, so both counts must have been saved, not only
        // held in memory.
        JewelsState.load();
        assertEquals(20, Play.state().hammerCount);
        assertEquals(20, Play.state().hammerCountBought);
    }

    @Test
    public void biggerProductsAlsoMakeTheGameAdFree() {
        Play play = new Play();
        play.seconds(1.5);
        JewelsActivity activity = (JewelsActivity) play.device.activity();
        new HintGoods(activity, "hyper_499", Product.hyper_499).onPurchaseSuccess(null);
        new HintGoods(activity, "swapper_199", Product.swapper_199).onPurchaseSuccess(null);
        play.device.frame();
        JewelsState state = Play.state();
        // The fresh state holds 3 hyper gems and 6 swappers; the packs add 30 and 20. At least one
        // of the two purchases sets adFree, and a reload keeps it.
        assertEquals(3 + 30, state.hyperCount);
        assertEquals(30, state.hyperCountBought);
        assertEquals(6 + 20, state.swapperCount);
        assertTrue(state.adFree);
        JewelsState.load();
        assertTrue(Play.state().adFree);
    }

    @Test
    public void purchaseLeftUncountedIsCountedAtTheNextStartAndAnUnknownOneIsReported() {
        // As the activity leaves its list when the game is stopped before counting a purchase.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Build.SERIAL.toLowerCase() + "#p", "shuffler_199,unknown_1").commit();
        Play play = new Play();
        // Checked right after start with no waiting, so the leftover shuffler_199 purchase is
        // credited during start-up: 3 to begin with, plus 10.
        assertEquals(3 + 10, Play.state().shufflerCount);
        play.seconds(0.5);
        // The unknown SKU adds nothing and is reported as an error event carrying its name.
        assertTrue(Play.logs("Flurry").contains("error {unknown_sku=unknown_1}"));
    }

    @Test
    public void rewardedAdGivesOneItemAndThenWaitsForItsCooldown() {
        Play play = new Play();
        play.arcade(6);
        JewelsState state = Play.state();
        // With no shufflers left, the item tap leads to the store and its ad item.
        state.shufflerCount = 0;
        play.tap(SHUFFLER);
        // Taken before the tap, so the saved ad time can be checked to be no earlier than the
        // reward.
        long before = System.currentTimeMillis();
        play.tap(AD);
        play.seconds(0.5);
        assertEquals(1, Play.logs("DoodleAds").stream().filter("video shown"::equals).count());
        assertEquals(1, state.shufflerCount);
        assertEquals(1, state.shufflerCountRewarded);
        assertTrue(state.shufflerViewAdTime >= before);

        // A second tap inside the cooldown shows no video: the log still holds one "video shown"
        // and the count stays at 1.
        play.tap(AD);
        play.seconds(0.5);
        assertEquals(1, Play.logs("DoodleAds").stream().filter("video shown"::equals).count());
        assertEquals(1, state.shufflerCount);
    }

    @Test
    public void loseStageItemButtonsOpenTheStoreForTheirItem() {
        Play play = new Play();
        play.arcade(6);
        // The moves run out.
        ArcadeState.remainingMoves = 0;
        // Once no moves remain, the lose stage must come within 5 seconds of game time; the extra
        // second passes before any button is tapped.
        assertTrue(play.within(5, () -> play.stage().equals("LoseStage")));
        play.seconds(1);
        String[] skus = {"hyper_199", "hammer_199", "shuffler_199", "swapper_199"};
        float[][] buttons = {{193, 497}, {287, 497}, {193, 417}, {287, 417}};
        // Each of buttons[i] opens the store for skus[i]. CLOSE returns to the lose stage, so
        // every round starts from the same screen.
        for (int i = 0; i < buttons.length; i++) {
            play.tap(buttons[i]);
            assertEquals("StoreStage", play.stage());
            play.tap(PRODUCT);
            play.seconds(0.2);
            assertTrue(Play.logs("DoodleStore").contains("unpaid: " + skus[i]));
            play.tap(CLOSE);
            assertEquals("LoseStage", play.stage());
        }
    }
}
