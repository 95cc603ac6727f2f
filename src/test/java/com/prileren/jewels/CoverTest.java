package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static com.prileren.jewels.Play.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Device;

/** Chains, ice and boxes: drawn over the gems by Cover, broken by lines made on or next to them. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    /**
     * Values of Cell.prop(), where 0 is no prop. A box of two layers goes from BOX_2 to BOX_1 when
     * it loses a layer.
     */
    private static final int CHAIN = 1, ICE = 2, BOX_1 = 3, BOX_2 = 4;

    @Test
    public void chainsAreDrawnOverTheirGemsAndBreakWhenALineIsMadeOnThem() {
        Play play = new Play();
        // Level 52 has chains on its bottom row.
        play.arcade(52);
        List<String> drawn = drawBoard();
        assertEquals(8, count(drawn, "prop_chain"));
        // Every gem is drawn before the first chain, so the chains show on top.
        assertTrue(drawn.lastIndexOf("gem") < drawn.indexOf("prop_chain"));

        // With (3, 2) moved to (2, 2), column 2 holds three of colour 5 on rows 0..2. The line is
        // on the chained (2, 0) only, so the chains beside it must stay.
        Play.paintNoMatch();
        paint(2, 0, 5);
        paint(2, 1, 5);
        paint(3, 2, 5);
        play.swap(3, 2, 2, 2);
        // Checked as it breaks, before new gems could make other lines.
        assertTrue(play.within(1, () -> board().cell(2, 0).prop() == 0));
        assertEquals(CHAIN, board().cell(1, 0).prop());
        assertEquals(CHAIN, board().cell(3, 0).prop());
        // One chain of the 8 is gone.
        assertEquals(7, count(drawBoard(), "prop_chain"));
    }

    @Test
    public void iceBreaksWhenALineIsMadeOnItOrNextToIt() {
        Play play = new Play();
        // Level 101 has ice on the cells (3..4, 2..5).
        play.arcade(101);
        assertEquals(8, count(drawBoard(), "prop_ice"));
        Play.paintNoMatch();
        // (4, 1) completes column 3 up to the iced (3, 2).
        paint(3, 0, 5);
        paint(3, 2, 5);
        paint(4, 1, 5);
        // The line ends on (3, 2). That ice breaks, and so does the ice of its neighbours (4, 2)
        // and (3, 3): 8 - 3 leaves 5.
        play.swap(4, 1, 3, 1);
        assertTrue(play.within(1, () -> board().cell(3, 2).prop() == 0 && board().cell(4, 2).prop() == 0
                && board().cell(3, 3).prop() == 0));
        // Ice two cells from the line stays.
        assertEquals(ICE, board().cell(4, 3).prop());
        assertEquals(ICE, board().cell(3, 4).prop());
        assertEquals(5, count(drawBoard(), "prop_ice"));
    }

    @Test
    public void boxTakesNoSwapAndLosesALayerWhenALineIsMadeNextToIt() {
        Play play = new Play();
        // Level 154, the fourth of pack 4, has boxes of two layers on the cells (2..5, 1).
        Play.state().unlocked[150] = 1;
        Play.state().unlocked[153] = 1;
        // Lets the main menu fade in before it takes taps.
        play.seconds(1.5);
        play.tap(Play.ARCADE);
        scrollPacks(play, 160);
        play.tap(240, 227);
        play.tap(240, 385);
        play.seconds(3);
        play.settle();
        assertEquals(154, ArcadeState.level);
        // Also on (0, 0) and (7, 0).
        assertEquals(6, count(drawBoard(), "prop_box2"));

        Play.paintNoMatch();
        // (2, 3) completes row 2 next to the box of (2, 1).
        paint(0, 2, 5);
        paint(1, 2, 5);
        paint(2, 3, 5);
        // (2, 1) holds a box. The swap is refused and spends no move, so 70 are still left.
        play.swap(1, 1, 2, 1);
        play.settle();
        assertEquals(70, ArcadeState.remainingMoves);

        // Row 2 gets (0..2, 2). The box of (2, 1) sits next to (2, 2), while (3, 1) only touches
        // it at a corner.
        play.swap(2, 3, 2, 2);
        assertTrue(play.within(1, () -> board().cell(2, 1).prop() == BOX_1));
        assertEquals(BOX_2, board().cell(3, 1).prop());
        List<String> drawn = drawBoard();
        // 6 two-layer boxes minus 1 leaves 5. The box down to one layer draws as "prop_box".
        assertEquals(5, count(drawn, "prop_box2"));
        assertEquals(1, count(drawn, "prop_box"));
    }

    /** Drags the pack list up by dy, then holds still, so that it does not fling on. */
    private static void scrollPacks(Play play, float dy) {
        float x = 240, y = Device.HEIGHT - 300;
        play.device.touch(MotionEvent.ACTION_DOWN, x, y);
        play.device.frame();
        // Past the tap square: the drag starts from here.
        y -= 20;
        play.device.touch(MotionEvent.ACTION_MOVE, x, y);
        play.device.frame();
        // Several moves to the same point, frame after frame, leave no speed for a fling on
        // release.
        for (int i = 0; i < 10; i++) {
            play.device.touch(MotionEvent.ACTION_MOVE, x, y - dy);
            play.device.frame();
        }
        play.device.touch(MotionEvent.ACTION_UP, x, y - dy);
        play.device.frames(2);
    }

    private static int count(List<String> drawn, String region) {
        return (int) drawn.stream().filter(region::equals).count();
    }

    /** The atlas regions the board draws, in their order. */
    private static List<String> drawBoard() {
        List<String> drawn = new ArrayList<>();
        // Both draw overloads are recorded, since the board may use either one.
        SpriteBatch batch = new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float width, float height) {
                // Regions from outside the atlas still keep their place in the order, as "?".
                drawn.add(region instanceof AtlasRegion ? ((AtlasRegion) region).name : "?");
                super.draw(region, x, y, width, height);
            }

            @Override
            public void draw(TextureRegion region, float x, float y, float originX, float originY, float width,
                    float height, float scaleX, float scaleY, float rotation) {
                drawn.add(region instanceof AtlasRegion ? ((AtlasRegion) region).name : "?");
                super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
            }
        };
        batch.begin();
        board().draw(batch, 1);
        batch.end();
        batch.dispose();
        return drawn;
    }
}
