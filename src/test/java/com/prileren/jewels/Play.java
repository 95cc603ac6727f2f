package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.states.JewelsState;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Device;

/**
 * Plays the game on the host's device as a player does, in the game's 480x800 stage coordinates
 * (y up): taps, drags between board cells, the back key, and time passing.
 */
final class Play {
    /** Main menu buttons: Arcade, Time, More Games, and the small Help, Settings and Rate. */
    static final float[] ARCADE = {240, 414}, TIME = {240, 324}, MORE_GAMES = {240, 234},
            HELP = {50, 134}, SETTINGS = {133, 134}, RATE = {430, 134};
    /** The first pack of the pack list, the first level of a level list. */
    static final float[] PACK_1 = {240, 547}, LEVEL_1 = {240, 592};

    /**
     * Every helper below drives this one device, so a Play is one run of the game from boot.
     */
    final Device device = Device.boot(JewelsActivity.class);

    Play() {
        // Every Play starts on the main menu, where the button positions above and openLevel
        // begin.
        waitFor("MainMenuScreen");
    }

    void tap(float[] xy) {
        tap(xy[0], xy[1]);
    }

    void tap(float x, float y) {
        // Device y runs down from the top and stage y runs up from the bottom, so y is flipped
        // here.
        device.tap(x, Device.HEIGHT - y);
        // Lets the game handle the tap before the caller looks at what it did.
        device.frames(2);
    }

    void back() {
        device.back();
        device.frames(2);
    }

    void seconds(double seconds) {
        device.waitSeconds(seconds);
    }

    /**
     * Frames until the screen shows (the first load runs on a thread of its own), and one more: a
     * stage's camera is set up when it is first drawn, so a touch before that lands at a wrong place.
     */
    void waitFor(String screen) {
        // Fails with the device's status rather than hanging when the screen never comes.
        assertTrue("no " + screen + ": " + device.status(),
                device.until(() -> device.screen().equals(screen), 60));
        device.frame();
    }

    String screen() {
        return device.screen();
    }

    String stage() {
        return device.stage();
    }

    static JewelsState state() {
        return Jewels.state;
    }

    static GameStage game() {
        return GameStage.get();
    }

    static Board board() {
        return game().getBoard();
    }

    /** Frames until the board has settled and takes input again. */
    void settle() {
        // A static board is not enough, because input can stay off while an effect is still
        // running.
        assertTrue("the board does not settle", device.until(
                () -> board().isStatic() && game().isInputEnabled(), 30));
    }

    /** Drags the gem of cell (u, v) onto its neighbour (u2, v2). */
    void swap(int u, int v, int u2, int v2) {
        // board().getY() is the stage y of row 0's bottom edge and cells are 60 high, so y0 is the
        // device y of row 0's centre. Rows with higher v lie higher up, so they get a smaller
        // device y.
        float y0 = Device.HEIGHT - board().getY() - 30;
        // The 8 cells of 60 fill the 480-wide stage from x 0, so column u's centre is at u * 60 +
        // 30, e.g. 150 for u = 2.
        device.drag(u * 60 + 30, y0 - v * 60, u2 * 60 + 30, y0 - v2 * 60);
    }

    /** Plays the first swap that makes a line of three, as {u, v, u2, v2}; null when none. */
    int[] swapToMatch() {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                // Only the right and upper neighbours are tried, so each pair of cells is tried
                // once.
                for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
                    int u2 = u + d[0], v2 = v + d[1];
                    // Swapping two gems of one colour changes nothing. Each side is checked with
                    // the colour it would receive, and the cell it came from is left out of the
                    // runs.
                    if (movable(u, v) && movable(u2, v2) && board().allow(u, v, u2, v2)
                            && color(u, v) != color(u2, v2)
                            && (lines(u2, v2, color(u, v), u, v) || lines(u, v, color(u2, v2), u2, v2))) {
                        swap(u, v, u2, v2);
                        return new int[] {u, v, u2, v2};
                    }
                }
            }
        }
        return null;
    }

    private static boolean movable(int u, int v) {
        return board().hasCell(u, v) && Board.movable(board().cell(u, v));
    }

    /** Whether a gem of the colour put at (u, v), coming from (fromU, fromV), lines up three. */
    private static boolean lines(int u, int v, int color, int fromU, int fromV) {
        int across = 1 + run(u, v, -1, 0, color, fromU, fromV) + run(u, v, 1, 0, color, fromU, fromV);
        int up = 1 + run(u, v, 0, -1, color, fromU, fromV) + run(u, v, 0, 1, color, fromU, fromV);
        // An empty cell gives -1, and only colours 0 to 6 can make a line.
        return color >= 0 && color < 7 && (across >= 3 || up >= 3);
    }

    private static int run(int u, int v, int du, int dv, int color, int fromU, int fromV) {
        int n = 0;
        // Counts from the next cell outward and stops at the board's edge, at the partner's cell
        // (its gem is the one leaving), or at the first gem that is not matchable or of another
        // colour.
        for (int x = u + du, y = v + dv; board().hasCell(x, y) && (x != fromU || y != fromV); x += du, y += dv) {
            Cell cell = board().cell(x, y);
            if (!Board.matchable(cell) || color(x, y) != color) {
                break;
            }
            n++;
        }
        return n;
    }

    private static int color(int u, int v) {
        Gem gem = board().cell(u, v).gem();
        // -1 stands for an empty cell, and it never equals a gem's colour in run.
        return gem == null ? -1 : gem.color();
    }

    /** The messages logged under the tag since the test began. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // ---- arcade levels and board positions -----------------------------------------------------

    /**
     * From the main menu to an arcade level, unlocked first, since winning the levels before it
     * would take long. Returns when its ready-go banner is over.
     */
    void arcade(int level) {
        // unlocked is indexed from 0, so level 6 is entry 5.
        state().unlocked[level - 1] = 1;
        // The first level of the level's pack is opened as well.
        state().unlocked[Rules.Arcade.toLevel(Rules.Arcade.toPack(level), 1) - 1] = 1;
        openLevel(level);
        // The ready-go banner takes these 3 seconds.
        seconds(3);
        settle();
    }

    /** Frames until the condition holds, for at most the given seconds of game time; whether it held. */
    boolean within(double seconds, BooleanSupplier condition) {
        // 60 frames per second of game time, so 1.5 s gives 90 frames. The condition is checked
        // before each frame, so one that already holds costs no frame.
        for (int frames = (int) Math.round(seconds * 60); !condition.getAsBoolean(); frames--) {
            if (frames == 0) {
                return false;
            }
            device.frame();
        }
        return true;
    }

    /** Gives the gem of cell (u, v) a colour through the game's own Gem.setColor. */
    static void paint(int u, int v, int color) {
        try {
            // setColor is reached by reflection because it cannot be called from here. Any
            // reflection failure fails the test.
            Method setColor = Gem.class.getDeclaredMethod("setColor", int.class);
            setColor.setAccessible(true);
            setColor.invoke(board().cell(u, v).gem(), color);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes every gem a plain one of colour (u + 2v) % 5: no line of three, and no swap makes one. */
    static void paintNoMatch() {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                if (board().cell(u, v).gem() != null) {
                    // Resets any special type first, so no effect is left over from earlier play.
                    board().cell(u, v).gem().setType(Gem.TYPE_NORMAL);
                    // Neighbours across differ by 1 and neighbours up by 2, mod 5. Row 0 reads 0 1
                    // 2 3 4 0 1 2 and column 0 reads 0 2 4 1 3 0 2 4, so no three in a line are
                    // alike.
                    paint(u, v, (u + 2 * v) % 5);
                }
            }
        }
    }

    /**
     * Paints a position on which two swaps make a line: (3, 2) up completes row 3 with (1, 3) and
     * (2, 3), of colour 5; (7, 7) down completes row 6 with (5, 6) and (6, 6), of colour 6.
     */
    static void paintTwoSwaps() {
        // Starts from the no-match board, so the two painted lines are the only ones.
        paintNoMatch();
        paint(1, 3, 5);
        paint(2, 3, 5);
        paint(3, 2, 5);
        paint(5, 6, 6);
        paint(6, 6, 6);
        paint(7, 7, 6);
    }

    /** Whether some swap of the gem of cell (u, v) with a neighbour makes a line of three. */
    static boolean hasMatchingSwap(int u, int v) {
        // All four neighbours are tried, unlike swapToMatch, because only the one gem is fixed
        // here.
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int u2 = u + d[0], v2 = v + d[1];
            if (movable(u, v) && movable(u2, v2) && board().allow(u, v, u2, v2)
                    && (lines(u2, v2, color(u, v), u, v) || lines(u, v, color(u2, v2), u2, v2))) {
                return true;
            }
        }
        return false;
    }

    /** The game's pause button, and the pause menu's buttons (Time layout). */
    static final float[] PAUSE = {437, 753}, RESUME = {240, 619}, RESTART = {240, 519}, MENU = {240, 419},
            PAUSE_LEADERBOARD = {147, 291}, PAUSE_HELP = {240, 291}, PAUSE_SETTINGS = {333, 291};
    /** The back button of the help, settings and leaderboard screens. */
    static final float[] BACK = {79, 58};

    /** The simple class name of the banner now on the game stage, or null. */
    static String banner() {
        for (Actor actor : game().getActors()) {
            // Only actors whose direct superclass is named Banner count, and only the stage's
            // top-level actors are searched.
            if (actor.getClass().getSuperclass().getSimpleName().equals("Banner")) {
                return actor.getClass().getSimpleName();
            }
        }
        return null;
    }

    /** Frames until the banner shows, for at most the given seconds of simulated time. */
    void waitForBanner(String name, double seconds) {
        // Frames are counted at 60 per second. The assertion names the banner that did show, or
        // null.
        for (int i = 0; i < seconds * 60 && !name.equals(banner()); i++) {
            device.frame();
        }
        assertEquals(name, banner());
    }

    /** The board's gems as the game saves them. */
    static int[][] gems() {
        int[][] gems = new int[8][8];
        // The array is 8 x 8, one entry per cell, and serialize fills it.
        board().serialize(gems);
        return gems;
    }

    // ---- the arcade lists ----

    /**
     * Drags the arcade list under the finger up by dy (down when negative; at most 430), holding
     * still before the release so that the list does not fling on.
     */
    void scroll(float dy) {
        // An upward drag starts low (stage y 170) and a downward one starts high (stage y 620), so
        // up to 430 fits on the list. past lies 15 beyond the start, outside the 14 tap square.
        float x = 240, from = Device.HEIGHT - (dy > 0 ? 170 : 620), past = from - Math.signum(dy) * 15;
        device.touch(MotionEvent.ACTION_DOWN, x, from);
        device.frame();
        // The list follows from the first move past its tap square (14) and flings on at the mean
        // speed of the last 8 moves: 8 still ones stop it.
        for (int i = 0; i <= 18; i++) {
            // The first move lands at past. dy is then covered in 10 equal steps, and the later
            // moves stay at the end.
            device.touch(MotionEvent.ACTION_MOVE, x, past - dy * Math.min(i, 10) / 10);
            device.frame();
        }
        // The finger lifts where it last stood, so the release adds no movement.
        device.touch(MotionEvent.ACTION_UP, x, past - dy);
        device.frame();
    }

    /**
     * From the main menu: Arcade, the level's pack, the level (pack rows are 160 high, level rows
     * 69, in lists 479 high).
     */
    void openLevel(int level) {
        int pack = Rules.Arcade.toPack(level);
        seconds(1.2); // the menu fades in
        tap(ARCADE);
        if (pack > 3) {
            scroll(430);
        }
        // Pack rows are 160 apart, and packs past the third sit 430 higher after the scroll. Pack
        // 4 is tapped at 547 - 480 + 430 = 497.
        tap(PACK_1[0], PACK_1[1] - (pack - 1) * 160 + (pack > 3 ? 430 : 0));
        // Offset of the level's row from the pack's first level, e.g. 690 for its eleventh level.
        float row = (level - Rules.Arcade.toLevel(pack, 1)) * 69;
        // Scrolls until the row is at most 200 below the first one, but never past the list's end.
        // For row 690 in a 15-level pack, shift is min(490, 1035 - 479) = 490.
        float shift = Math.max(0, Math.min(row - 200, Rules.Arcade.PackLevels(pack) * 69 - 479));
        // One scroll moves at most 430, so 490 is done as 430 and then 60.
        for (float done = 0; done < shift; done += 430) {
            scroll(Math.min(430, shift - done));
        }
        // The row 690 shifted by 490 is tapped at 592 - 690 + 490 = 392.
        tap(LEVEL_1[0], LEVEL_1[1] - row + shift);
    }

    /** Flips every brick left through Cell.match, the call a match (or the hammer) makes on a cell. */
    void flipBricks() {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Cell cell = board().cell(u, v);
                // At most 8 calls per cell keep the loop bounded if plies does not drop. Each call
                // gets a frame of its own.
                for (int i = 0; i < 8 && cell.plies() > 0; i++) {
                    cell.match(0);
                    device.frame();
                }
            }
        }
    }

    /** The actor of the class of that simple name on the stage, or null. */
    static Actor find(Stage stage, String name) {
        return find(stage.getRoot(), name);
    }

    private static Actor find(Group group, String name) {
        for (Actor actor : group.getChildren()) {
            // Depth-first in child order. A matching actor is returned before its own children are
            // searched.
            Actor found = actor.getClass().getSimpleName().equals(name) ? actor
                    : actor instanceof Group ? find((Group) actor, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
