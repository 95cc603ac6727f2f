package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.entities.Hinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The hint: the Hint button with its cooldown, and the automatic hint (GameStage.Hint, Hinter). */
@RunWith(RobolectricTestRunner.class)
public class HintTest {
    /** The Hint button of Time mode. */
    private static final float[] HINT = {240, 72};

    @Test
    public void hintButtonShowsTheHinterOnAGemWithAMatchingSwap() {
        Play play = time(new Play());
        play.tap(HINT);
        int[] cell = hinted();
        assertNotNull("no hint shows", cell);
        assertTrue(Arrays.toString(cell), Play.hasMatchingSwap(cell[0], cell[1]));
    }

    @Test
    public void hintButtonWaitsForItsCooldownBeforeHintingTheOtherSwap() {
        Play play = time(new Play());
        // Two gems have a matching swap: (3, 2) up, and (7, 7) down.
        Play.paintTwoSwaps();
        play.tap(HINT);
        int[] first = hinted();
        // Either swap may be hinted first.
        assertTrue(Arrays.toString(first), Arrays.equals(first, new int[] {3, 2}) || Arrays.equals(first, new int[] {7, 7}));

        play.seconds(1);
        play.tap(HINT);
        // Inside the cooldown a tap leaves the hint as it was.
        assertArrayEquals(first, hinted());
        // Time mode's cooldown is 4 s; the hint itself goes after 3 s.
        play.seconds(3.5);
        play.tap(HINT);
        // After the cooldown the other swap is hinted.
        int[] second = hinted();
        assertNotNull(second);
        assertFalse(Arrays.equals(first, second));
    }

    @Test
    public void hyperGemIsHintedAsTheGemToSwap() {
        Play play = time(new Play());
        Play.paintNoMatch();
        board().cell(5, 2).gem().setType(Gem.TYPE_HYPER);
        play.tap(HINT);
        assertArrayEquals(new int[] {5, 2}, hinted());
    }

    @Test
    public void hintComesByItselfEightSecondsAfterTheLastSwap() {
        Play play = time(new Play());
        Play.paintTwoSwaps();
        // The swap 6 s in restarts the wait. 12 s in, but only 6 s after the swap, there is no
        // hint yet.
        play.seconds(6);
        play.swap(3, 2, 3, 3);
        play.seconds(6);
        assertNull(hinted());
        // 8.5 s after the swap.
        play.seconds(2.5);
        int[] cell = hinted();
        assertNotNull(cell);
        assertTrue(Play.hasMatchingSwap(cell[0], cell[1]));
    }

    @Test
    public void noHintComesByItselfWhenHintsAreTurnedOff() {
        Play play = new Play();
        play.seconds(1.5);
        play.tap(Play.SETTINGS);
        // The hints toggle of the settings screen.
        play.tap(316, 293);
        assertFalse(Play.state().hints);
        play.back();
        time(play);
        play.seconds(10);
        assertNull(hinted());
        // With hints off, the button still hints.
        play.tap(HINT);
        assertNotNull(hinted());
    }

    /** Starts Time mode from the main menu, once it has faded in, and waits for the board. */
    private static Play time(Play play) {
        play.seconds(1.5);
        play.tap(Play.TIME);
        play.seconds(2);
        play.settle();
        return play;
    }

    /** The cell of the gem the Hinter shows on, or null when it shows on none. */
    private static int[] hinted() {
        for (Actor actor : board().getChildren()) {
            if (actor instanceof Hinter) {
                Gem gem = (Gem) field(actor, "gem");
                // A Hinter that holds a gem must also be visible.
                assertTrue(gem == null || actor.isVisible());
                return gem == null ? null : new int[] {gem.u(), gem.v()};
            }
        }
        throw new AssertionError("no Hinter on the board");
    }

    private static Object field(Object object, String name) {
        try {
            // Looks only at fields declared by the actor's own class, not its superclasses.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
