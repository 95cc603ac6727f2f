/*
 * Checks swaps, matches, cascades and special gems by playing arcade levels through Play and
 * watching the board frame by frame. Most tests open level 6 and paint a known position over its
 * random gems (paintNoMatch, paintTwoSwaps, paint). Some use the preset tutorial boards of levels
 * 1 to 4, and levels 52 and 107 bring chains and walls. A typical test drags a swap, polls with
 * within until the gems it expects report isMatched (they do so before they leave the board), then
 * settle waits until the board is static and takes input again. Cells are (u, v): u is the column
 * from the left and v the row from the bottom, on an 8 by 8 board.
 */
package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static com.prileren.jewels.Play.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Swaps, matches, cascades and special gems (rules Swap, Match, effects). */
@RunWith(RobolectricTestRunner.class)
public class SwapTest {
    /** Arcade level 6: a full board, five colours and no tutorial, where positions are painted. */
    private static final int PLAIN_LEVEL = 6;

    /**
     * A cleared line lets the gems above it drop one row, and new gems come in at the top.
     */
    @Test
    public void swapMakingALineRemovesItScoresAndTheGemsAboveFallAndRefill() {
        Play play = new Play();
        play.arcade(1);
        // The tutorial's preset board: the gem of (3, 1) completes a line of three in row 2.
        int[] above = new int[8];
        // Colours of row 3 above the line's cells, taken before the swap; they must reach row 2
        // once the line is gone.
        for (int u = 1; u <= 3; u++) {
            above[u] = board().cell(u, 3).gem().color();
        }
        play.swap(3, 1, 3, 2);
        // All three gems must report matched within a second, before any of them is removed.
        assertTrue(play.within(1, () -> matched(1, 2) && matched(2, 2) && matched(3, 2)));
        play.settle();

        // One line of three scores 50, and the single swap costs one move.
        assertEquals(50, ArcadeState.score);
        assertEquals(24, ArcadeState.remainingMoves);
        for (int u = 1; u <= 3; u++) {
            assertEquals("fell into (" + u + ", 2)", above[u], board().cell(u, 2).gem().color());
            // A gem in (u, 6) shows the columns were filled again from above.
            assertNotNull("refilled", board().cell(u, 6).gem());
        }
    }

    /**
     * On the paintTwoSwaps position, (1, 1) with (2, 1) makes no line.
     */
    @Test
    public void swapMakingNoLineSwapsBackAndCostsNoMove() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintTwoSwaps();
        Gem gem = board().cell(1, 1).gem();
        play.swap(1, 1, 2, 1);
        // Columns are 60 wide: the gem starts at x 60 and would reach 120 in column 2, so 110
        // shows it really travelled before coming back.
        assertTrue("the gem moves over", play.within(1, () -> gem.getX() >= 110));
        play.settle();

        assertSame(gem, board().cell(1, 1).gem());
        assertEquals(60, gem.getX(), 0);
        // Level 6 starts with 30 moves, and the swap that came back leaves the count there.
        assertEquals(30, ArcadeState.remainingMoves);
    }

    @Test
    public void swapThroughAWallIsRefused() {
        Play play = new Play();
        // Level 107 has walls above the cells (1..6, 2).
        play.arcade(107);
        // (3, 2) would complete row 3 through the wall.
        Play.paintTwoSwaps();
        int moves = ArcadeState.remainingMoves;
        // On the painted position this swap would complete row 3, but a wall lies between (3, 2)
        // and (3, 3).
        play.swap(3, 2, 3, 3);
        play.settle();

        // (3, 2) still holds colour 5, so the gems never swapped; nothing matched and no move was
        // spent.
        assertEquals(5, board().cell(3, 2).gem().color());
        assertFalse(board().cell(3, 3).gem().isMatched());
        assertEquals(moves, ArcadeState.remainingMoves);
    }

    @Test
    public void swapOfAChainedGemIsRefused() {
        Play play = new Play();
        // Level 52 has chains on its bottom row.
        play.arcade(52);
        Play.paintNoMatch();
        // Its chained gem (4, 0) would complete a line in row 1; (7, 7) down makes one in row 6.
        paint(2, 1, 5);
        paint(3, 1, 5);
        paint(4, 0, 5);
        paint(5, 6, 6);
        paint(6, 6, 6);
        paint(7, 7, 6);
        // Dragging the chained gem up would make a line of colour 5 in row 1, so only the chain
        // stops it.
        play.swap(4, 0, 4, 1);
        play.settle();

        assertEquals(5, board().cell(4, 0).gem().color());
        assertFalse(board().cell(3, 1).gem().isMatched());
        // Still 20 moves: the refused swap cost none.
        assertEquals(20, ArcadeState.remainingMoves);
    }

    /**
     * After row 3 clears, (1, 4) and (2, 4) fall into (1, 3) and (2, 3) beside (0, 3). All three
     * are colour 6, so a second line forms with no second swap.
     */
    @Test
    public void gemsFallingIntoALineMatchAsACascade() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintTwoSwaps();
        // (1, 4) and (2, 4) fall one row when row 3 matches, next to (0, 3).
        paint(0, 3, 6);
        paint(1, 4, 6);
        paint(2, 4, 6);
        Gem falling = board().cell(1, 4).gem();
        play.swap(3, 2, 3, 3);
        // The falling gem must be matched in the cell it fell into, (1, 3), not in its old one.
        assertTrue(play.within(2, () -> falling.isMatched() && falling.cell() == board().cell(1, 3)));
        play.settle();
        // The cascade costs nothing: one swap takes 30 down to 29.
        assertEquals(29, ArcadeState.remainingMoves);
    }

    @Test
    public void lineWaitsForAGemFallingIntoItsEndAndMatchesWithIt() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintNoMatch();
        // (1, 2) left completes column 0 from the bottom; the gems above fall three rows.
        paint(0, 0, 5);
        paint(0, 1, 5);
        paint(1, 2, 5);
        play.swap(1, 2, 0, 2);
        // Waits until a gem is on its way into the emptied (0, 0); the repainting below must
        // happen while it still falls.
        assertTrue(play.within(2, () -> board().cell(0, 0).gem() != null && board().cell(0, 0).gem().isFalling()));
        // The gem falling into (0, 0) starts a line in row 0, which (3, 0) then makes four: the
        // three wait for it.
        for (int u = 0; u < 3; u++) {
            // Row 0 cells 0 to 2 become colour 6 while (0, 0) is still moving, and (3, 0) joins
            // one frame later, making the line four long.
            paint(u, 0, 6);
        }
        play.device.frame();
        paint(3, 0, 6);
        // The line is matched only once the falling gem has landed in (0, 0), and then with all
        // four gems.
        assertTrue(play.within(2, () -> board().cell(1, 0).gem().isMatched()));
        assertFalse(board().cell(0, 0).gem().isFalling());
        // Four across leave a vertical lightning gem in that row, just as four in a column make a
        // horizontal one in the level 2 test.
        assertTrue(play.within(1, () -> hasType(0, Gem.TYPE_LIGHTNING_V)));
    }

    /**
     * Level 2's tutorial shows two boards in turn; each swap is checked after the board settles.
     */
    @Test
    public void lineOfFourMakesALightningGemAndAnLShapeAFlameGem() {
        Play play = new Play();
        play.arcade(2);
        // The tutorial's preset board: (4, 4) completes four in column 5.
        play.swap(4, 4, 5, 4);
        play.settle();
        assertEquals(Gem.TYPE_LIGHTNING_H, board().cell(5, 3).gem().type());

        // Its next page: (1, 2) completes row 2 and column 2 meeting at (2, 2).
        play.seconds(1);
        play.swap(1, 2, 2, 2);
        play.settle();
        assertEquals(Gem.TYPE_FLAME, board().cell(2, 2).gem().type());
    }

    /**
     * Level 3's tutorial makes a hyper gem from five in a column, then swaps it with a neighbour.
     */
    @Test
    public void lineOfFiveMakesAHyperGemThatClearsTheColourItIsSwappedWith() {
        Play play = new Play();
        play.arcade(3);
        // The tutorial's preset board: (2, 3) completes five in column 3.
        play.swap(2, 3, 3, 3);
        play.settle();
        Gem hyper = board().cell(3, 1).gem();
        assertEquals(Gem.TYPE_HYPER, hyper.type());

        play.seconds(1);
        // The colour of the gem the hyper gem is swapped with. Its normal gems are collected
        // before the swap, because matched gems leave the board.
        int color = board().cell(4, 1).gem().color();
        List<Gem> targets = gems(color);
        play.swap(3, 1, 4, 1);
        // Every gem of that colour, and the hyper gem itself, must be matched within a second.
        assertTrue(play.within(1, () -> targets.stream().allMatch(Gem::isMatched) && hyper.isMatched()));
        // Input stays off while the hyper effect runs.
        assertFalse(Play.game().isInputEnabled());
        play.settle();

        // The effect has run to its end: its curves are gone and the board is unmasked.
        assertNull(find(Play.game().getRoot(), "Curve"));
        assertTrue(board().isStatic());
        // No hyper gem is left anywhere on the board, so the one used was consumed.
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = board().cell(u, v).gem();
                assertTrue(gem == null || gem.type() != Gem.TYPE_HYPER);
            }
        }
    }

    /**
     * Level 4's tutorial first makes both special gems with two swaps, then swaps them with each
     * other.
     */
    @Test
    public void swappingALightningGemWithAFlameGemClearsTheirRowAndBothColumns() {
        Play play = new Play();
        play.arcade(4);
        // The tutorial's preset board: a lightning gem made at (3, 2), a flame gem at (4, 2).
        play.swap(3, 3, 3, 2);
        play.settle();
        play.seconds(1);
        play.swap(4, 1, 4, 2);
        play.settle();
        // The first swap leaves a vertical lightning gem at (3, 2) and the second a flame gem at
        // (4, 2); both are checked only after both swaps.
        assertEquals(Gem.TYPE_LIGHTNING_V, board().cell(3, 2).gem().type());
        assertEquals(Gem.TYPE_FLAME, board().cell(4, 2).gem().type());

        play.seconds(1);
        play.swap(3, 2, 4, 2);
        // allCleared(0, 2, 8, 1) covers all of row 2; allCleared(3, 0, 2, 6) covers columns 3 and
        // 4, rows 0 to 5.
        assertTrue(play.within(1, () -> allCleared(0, 2, 8, 1) && allCleared(3, 0, 2, 6)));
        // (2, 3) lies outside the cleared row and both columns, so it must stay unmatched.
        assertFalse(board().cell(2, 3).gem().isMatched());
    }

    /**
     * Each round repaints the position, since the round before cleared cells and let new gems
     * fall.
     */
    @Test
    public void matchedLightningGemsClearARowOrAColumnAndAFlameGemBoth() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        for (int type : new int[] {Gem.TYPE_LIGHTNING_H, Gem.TYPE_LIGHTNING_V, Gem.TYPE_FLAME}) {
            Play.paintTwoSwaps();
            // The gem of (1, 3) sits in the row 3 line, so it is matched along with the line and
            // fires its effect.
            board().cell(1, 3).gem().setType(type);
            play.swap(3, 2, 3, 3);
            // Horizontal lightning clears row 3 only, vertical lightning column 1 only, and flame
            // both. Comparing with row and column also checks that the line not cleared keeps an
            // unmatched gem.
            boolean row = type != Gem.TYPE_LIGHTNING_V, column = type != Gem.TYPE_LIGHTNING_H;
            assertTrue("type " + type, play.within(1, () ->
                    allCleared(0, 3, 8, 1) == row && allCleared(1, 0, 1, 8) == column
                            && allCleared(1, 3, 3, 1)));
            // (2, 2) and (2, 4) are beside the line but outside row 3 and column 1, so a wider
            // blast would match them.
            assertFalse(board().cell(2, 2).gem().isMatched() || board().cell(2, 4).gem().isMatched());
            play.settle();
        }
    }

    /**
     * A swap of two special gems fires them even without a line of three.
     */
    @Test
    public void swappedFlameGemsClearThreeRowsAndColumnsAndLightningGemsARowAndAColumn() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintTwoSwaps();
        board().cell(3, 3).gem().setType(Gem.TYPE_FLAME);
        board().cell(4, 3).gem().setType(Gem.TYPE_FLAME);
        play.swap(3, 3, 4, 3);
        // Two flame gems clear rows 2 to 4 across the board (allCleared(0, 2, 8, 3)) and columns 2
        // to 4 top to bottom (allCleared(2, 0, 3, 8)).
        assertTrue(play.within(1, () -> allCleared(0, 2, 8, 3) && allCleared(2, 0, 3, 8)));
        // (0, 0) and (5, 5) lie outside both bands, so they must stay unmatched.
        assertFalse(board().cell(0, 0).gem().isMatched() || board().cell(5, 5).gem().isMatched());
        play.settle();

        Play.paintTwoSwaps();
        board().cell(3, 3).gem().setType(Gem.TYPE_LIGHTNING_H);
        board().cell(3, 4).gem().setType(Gem.TYPE_LIGHTNING_H);
        // Two horizontal lightning gems, one above the other, clear row 3 and column 3, as the
        // next check shows.
        play.swap(3, 3, 3, 4);
        assertTrue(play.within(1, () -> allCleared(0, 3, 8, 1) && allCleared(3, 0, 1, 8)));
        assertFalse(board().cell(2, 4).gem().isMatched() || board().cell(4, 2).gem().isMatched());
    }

    @Test
    public void hyperGemSwappedWithASpecialGemSpreadsItAndWithAHyperGemClearsTheBoard() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintTwoSwaps();
        // Two more gems of colour 5 widen the target list, which holds only normal gems and is
        // taken before the swap.
        paint(6, 1, 5);
        paint(0, 0, 5);
        List<Gem> targets = gems(5);
        // A hyper gem and a lightning gem of colour 5.
        board().cell(3, 4).gem().setType(Gem.TYPE_HYPER);
        paint(4, 4, 5);
        board().cell(4, 4).gem().setType(Gem.TYPE_LIGHTNING_H);
        play.swap(3, 4, 4, 4);
        // Each target gem must be matched and must have turned into a lightning gem of either
        // direction, so the hyper gem spread the lightning onto that colour.
        assertTrue(play.within(1, () -> targets.stream().allMatch(gem -> gem.isMatched()
                && (gem.type() == Gem.TYPE_LIGHTNING_H || gem.type() == Gem.TYPE_LIGHTNING_V))));
        play.settle();
        // No Curve actor may remain once the board settles, so the effect's drawing is removed as
        // well.
        assertNull(find(Play.game().getRoot(), "Curve"));

        Play.paintTwoSwaps();
        board().cell(3, 4).gem().setType(Gem.TYPE_HYPER);
        board().cell(4, 4).gem().setType(Gem.TYPE_HYPER);
        play.swap(3, 4, 4, 4);
        // Two hyper gems must match every gem on the 8 by 8 board.
        assertTrue(play.within(1, () -> allCleared(0, 0, 8, 8)));
        play.settle();
        assertNull(find(Play.game().getRoot(), "Curve"));
    }

    /**
     * A cracker gem, matched in a line, also matches every gem in the three by three square around
     * it.
     */
    @Test
    public void matchedCrackerGemExplodesTheGemsAroundIt() {
        Play play = new Play();
        play.arcade(PLAIN_LEVEL);
        Play.paintTwoSwaps();
        board().cell(1, 3).gem().setType(Gem.TYPE_CRACKER);
        play.swap(3, 2, 3, 3);
        // The cracker sits at (1, 3), so the square is columns 0 to 2, rows 2 to 4.
        assertTrue(play.within(1, () -> allCleared(0, 2, 3, 3)));
        // (4, 3) is just past the line's end and (1, 5) two rows above, so neither may be matched.
        assertFalse(board().cell(4, 3).gem().isMatched() || board().cell(1, 5).gem().isMatched());
    }

    /** Whether a gem of row v has the type. */
    private static boolean hasType(int v, int type) {
        // Scans only row v, left to right, skipping empty cells.
        for (int u = 0; u < 8; u++) {
            Gem gem = board().cell(u, v).gem();
            if (gem != null && gem.type() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty cell gives false here; allCleared counts an empty cell as cleared by itself.
     */
    private static boolean matched(int u, int v) {
        Gem gem = board().cell(u, v).gem();
        return gem != null && gem.isMatched();
    }

    /**
     * Whether every gem of the w x h cells from (u, v) is matched, or already gone (the second gem
     * of a swapped pair of special gems leaves at once).
     */
    private static boolean allCleared(int u, int v, int w, int h) {
        for (int x = u; x < u + w; x++) {
            for (int y = v; y < v + h; y++) {
                // Fails at the first gem that is still present and not matched; an empty cell
                // passes.
                if (board().cell(x, y).gem() != null && !matched(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Normal gems only, because a special gem of the colour would be matched by its own effect
     * rather than by the colour.
     */
    private static List<Gem> gems(int color) {
        List<Gem> gems = new ArrayList<>();
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = board().cell(u, v).gem();
                if (gem != null && gem.color() == color && gem.type() == Gem.TYPE_NORMAL) {
                    gems.add(gem);
                }
            }
        }
        // An empty list would make allMatch true at once, so the test fails here instead of
        // passing on nothing.
        assertFalse(gems.isEmpty());
        return gems;
    }

    /**
     * Depth-first search of the actor tree by simple class name. A name match is returned before
     * its children are searched, and the result is the first match or null.
     */
    private static Actor find(Group group, String name) {
        for (Actor actor : group.getChildren()) {
            if (actor.getClass().getSimpleName().equals(name)) {
                return actor;
            }
            if (actor instanceof Group) {
                Actor found = find((Group) actor, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
