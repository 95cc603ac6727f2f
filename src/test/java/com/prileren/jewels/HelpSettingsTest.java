/*
 * Checks the help pages and the settings toggles through real touches. The help test drags across
 * the page with turn and reads the PageRoller's current page by reflection on private fields of
 * StageScreen and HelpStage, so renaming those fields breaks it. The settings test flips the
 * toggles, checks the saved state and the music that plays, then restarts the app to see that the
 * choices were kept.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prileren.jewels.scenes.HelpStage;
import com.prileren.jewels.scenes.ui.PageRoller;
import com.prileren.jewels.screens.StageScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTest {
    /** The settings' toggles. */
    private static final float[] SOUND = {316, 517}, MUSIC = {316, 405}, HINTS = {316, 293};

    @Test
    public void helpPagesTurnByDragAndStopAtBothEnds() throws Exception {
        Play play = new Play();
        play.tap(Play.HELP);
        assertEquals("HelpScreen", play.screen());
        PageRoller roller = roller();
        assertEquals(0, roller.getCurrent());
        // A drag to the right on the first page does not go back past page 0.
        turn(play, 1);
        assertEquals(0, roller.getCurrent());
        for (int page = 1; page <= 3; page++) {
            turn(play, -1);
            assertEquals(page, roller.getCurrent());
        }
        // A drag to the left on the last page, 3, stays there.
        turn(play, -1);
        assertEquals(3, roller.getCurrent());
        turn(play, 1);
        assertEquals(2, roller.getCurrent());
        play.back();
        assertEquals("MainMenuScreen", play.screen());
    }

    @Test
    public void settingsTogglesFlipTheStateAndMusicAndSurviveAnAppRestart() {
        Play play = new Play();
        play.tap(Play.SETTINGS);
        play.tap(SOUND);
        play.tap(HINTS);
        assertFalse(Play.state().sound);
        assertFalse(Play.state().hints);
        play.tap(MUSIC);
        assertFalse(Play.state().music);
        // "-" is what the device reports while no music plays.
        assertEquals("-", play.device.music());
        play.tap(MUSIC);
        assertEquals("music/main.ogg", play.device.music());
        // Music goes off again here, so all three toggles are off when the app restarts.
        play.tap(MUSIC);
        play.tap(Play.BACK);
        assertEquals("MainMenuScreen", play.screen());

        play.device.restart();
        play.waitFor("MainMenuScreen");
        assertFalse(Play.state().sound || Play.state().music || Play.state().hints);
        assertEquals("-", play.device.music());
        play.tap(Play.SETTINGS);
        play.tap(MUSIC);
        assertTrue(Play.state().music);
        assertEquals("music/main.ogg", play.device.music());
    }

    /** A drag of 300 across the help page: to the right (1) or to the left (-1). */
    private static void turn(Play play, int direction) {
        float y = Device.HEIGHT - 365;
        // For direction 1 the drag runs from x 90 to 390, and for -1 from 390 to 90.
        play.device.drag(240 - 150 * direction, y, 240 + 150 * direction, y);
        // Half a second lets the page settle before its index is read.
        play.seconds(0.5);
    }

    private static PageRoller roller() throws Exception {
        Object screen = Jewels.game.getHelpScreen();
        java.lang.reflect.Field stage = StageScreen.class.getDeclaredField("stage");
        stage.setAccessible(true);
        java.lang.reflect.Field roller = HelpStage.class.getDeclaredField("roller");
        roller.setAccessible(true);
        return (PageRoller) roller.get(stage.get(screen));
    }
}
