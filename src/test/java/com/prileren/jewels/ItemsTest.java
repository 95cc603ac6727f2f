/*
 * Checks the four arcade items on levels 6 and 52: each changes the board in its own way and
 * lowers its count in the shared state when it is spent. The first test uses all four in turn on
 * one board, so each step depends on the board the previous one left, including where the hyper
 * gem appeared. Going by the asserts, the stock before any use is 3 hypers, 6 hammers, 3 shufflers
 * and 6 swappers. With a count of zero, tapping an item opens the store on that item's product
 * instead.
 */
package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static com.prileren.jewels.Play.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.states.JewelsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The arcade items hyper, hammer, shuffler and swapper (GameStage ID_HYPER..ID_SWAPPER). */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    /**
     * Tap points of the item buttons; the store test pairs them, in this order, with its product
     * ids.
     */
    static final float[] HYPER = {45, 64}, HAMMER = {125, 64}, SHUFFLER = {355, 64}, SWAPPER = {435, 64};
    /** The first product of the store, and its close button. */
    static final float[] PRODUCT = {150, 526}, CLOSE = {428, 568};

    @Test
    public void itemsChangeTheBoardAndAreCountedDown() {
        Play play = new Play();
        play.arcade(6);
        Play.paintTwoSwaps();
        JewelsState state = Play.state();

        // Swapper: two gems that make no line stay swapped, and no move is spent.
        Gem left = board().cell(1, 1).gem(), right = board().cell(2, 1).gem();
        play.tap(SWAPPER);
        play.swap(1, 1, 2, 1);
        play.settle();
        assertSame(left, board().cell(2, 1).gem());
        assertSame(right, board().cell(1, 1).gem());
        assertEquals(5, state.swapperCount);
        // 30 moves are still left, so the swapped pair cost no move.
        assertEquals(30, ArcadeState.remainingMoves);

        // Hyper: a gem turns into a hyper gem.
        play.tap(HYPER);
        assertTrue(play.within(1, () -> hyper() != null));
        assertEquals(2, state.hyperCount);

        // Hammer: the tapped gem breaks.
        play.settle();
        // u is never the hyper gem's column, so both the hammered gem and the gem that falls into
        // its place are ordinary ones.
        int u = hyper()[0] == 5 ? 6 : 5;
        Gem above = board().cell(u, 6).gem();
        play.tap(HAMMER);
        tapCell(play, u, 5);
        play.settle();
        // The gem from row 6 having fallen into row 5 shows that the tapped gem was broken.
        assertSame(above, board().cell(u, 5).gem());
        assertEquals(5, state.hammerCount);

        // Shuffler: the gems are shuffled.
        int[][] colors = colors();
        play.tap(SHUFFLER);
        play.settle();
        assertEquals(2, state.shufflerCount);
        int moved = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                moved += board().cell(x, y).gem().color() != colors[x][y] ? 1 : 0;
            }
        }
        // A shuffle must change the color of more than 16 of the 64 gems, which leaves a margin
        // for gems that land on their old color by chance.
        assertTrue(moved > 16);
    }

    @Test
    public void hammerBreaksAPropBeforeItsGemAndIsSpentOnlyWhenItBreaksSomething() {
        Play play = new Play();
        // Level 52 has chains on its bottom row.
        play.arcade(52);
        Gem hyper = board().cell(3, 4).gem();
        hyper.setType(Gem.TYPE_HYPER);

        // The hyper gem cannot be broken: the hammer stays selected and is not spent.
        play.tap(HAMMER);
        tapCell(play, 3, 4);
        play.seconds(0.5);
        assertSame(hyper, board().cell(3, 4).gem());
        assertFalse(hyper.isMatched());
        assertEquals(6, Play.state().hammerCount);

        Gem chained = board().cell(3, 0).gem();
        tapCell(play, 3, 0);
        play.settle();
        // Only the chain breaks: the gem stays in its cell, unmatched, and one hammer is spent.
        assertEquals(0, board().cell(3, 0).prop());
        assertSame(chained, board().cell(3, 0).gem());
        assertFalse(chained.isMatched());
        assertEquals(5, Play.state().hammerCount);

        // Unselected once spent: a tap on the next chained gem does nothing to it.
        tapCell(play, 4, 0);
        play.seconds(0.5);
        assertEquals(1, board().cell(4, 0).prop());
    }

    @Test
    public void itemWithNoneLeftOpensTheStoreForItAndItsCloseButtonReturnsToTheGame() {
        Play play = new Play();
        play.arcade(6);
        JewelsState state = Play.state();
        // As if all were used up.
        state.hyperCount = state.hammerCount = state.shufflerCount = state.swapperCount = 0;
        String[] skus = {"hyper_199", "hammer_199", "shuffler_199", "swapper_199"};
        float[][] items = {HYPER, HAMMER, SHUFFLER, SWAPPER};
        for (int i = 0; i < items.length; i++) {
            play.tap(items[i]);
            assertEquals("StoreStage", play.stage());
            play.tap(PRODUCT);
            play.seconds(0.2);
            // The sku in the unpaid log line shows that the store opened on this item's own
            // product.
            assertTrue(Play.logs("DoodleStore").contains("unpaid: " + skus[i]));
            play.tap(CLOSE);
            assertEquals("GameStage", play.stage());
        }
        assertEquals(0, state.hyperCount + state.hammerCount + state.shufflerCount + state.swapperCount);
    }

    @Test
    public void swapperSwapThatMakesALineIsPlayedAsAMove() {
        Play play = new Play();
        play.arcade(6);
        Play.paintTwoSwaps();
        play.tap(SWAPPER);
        play.swap(3, 2, 3, 3);
        // (1, 3) is in the line this swap completes, so its match shows the swap was played.
        assertTrue(play.within(1, () -> board().cell(1, 3).gem().isMatched()));
        play.settle();
        // The swapper is not spent on a swap that makes a line, but one move is.
        assertEquals(6, Play.state().swapperCount);
        assertEquals(29, ArcadeState.remainingMoves);

        // No longer selected: a swap making no line goes back.
        Gem gem = board().cell(6, 0).gem();
        play.swap(6, 0, 7, 0);
        play.settle();
        assertSame(gem, board().cell(6, 0).gem());
    }

    @Test
    public void shufflerIsNotSpentWhileTheBoardMoves() {
        Play play = new Play();
        play.arcade(6);
        Play.paintTwoSwaps();
        play.swap(3, 2, 3, 3);
        // The shuffler is tapped while the matched gems are still clearing, and its count stays at
        // 3.
        assertTrue(play.within(1, () -> board().cell(1, 3).gem().isMatched()));
        play.tap(SHUFFLER);
        play.settle();
        assertEquals(3, Play.state().shufflerCount);
    }

    private static void tapCell(Play play, int u, int v) {
        // Cells are 60 points square, measured from x 0 and the board's y; the tap lands in the
        // middle, so (2, 1) is tapped at 150, board y + 90.
        play.tap(u * 60 + 30, board().getY() + v * 60 + 30);
    }

    /** The cell of a hyper gem on the board, or null. */
    private static int[] hyper() {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = board().cell(u, v).gem();
                if (gem != null && gem.type() == Gem.TYPE_HYPER) {
                    return new int[] {u, v};
                }
            }
        }
        return null;
    }

    private static int[][] colors() {
        int[][] colors = new int[8][8];
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                colors[u][v] = board().cell(u, v).gem().color();
            }
        }
        return colors;
    }
}
