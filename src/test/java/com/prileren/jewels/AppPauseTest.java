package com.prileren.jewels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPauseTest {
    /** The music toggle of the settings. */
    private static final float[] MUSIC = {316, 405};

    @Test
    public void appPausePausesTheTimeGameAndMusicAndResumeBringsThemBack() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        play.swapToMatch();
        play.settle();
        int score = Play.state().getScore();

        play.device.pause();
        assertEquals("PauseStage -", play.stage() + " " + play.device.music());
        resume(play, "GameScreen");
        assertEquals("PauseStage music/time.ogg", play.stage() + " " + play.device.music());
        play.tap(Play.RESUME);
        assertEquals("GameStage", play.stage());

        // Killed in the background: what the pause saved comes back.
        play.device.pause();
        play.device.restart();
        play.waitFor("MainMenuScreen");
        play.tap(Play.TIME);
        assertEquals(score, Play.state().getScore());
    }

    @Test
    public void appResumeKeepsTheScreenAndMusicTurnedOffStaysOff() {
        Play play = new Play();
        play.device.pause();
        resume(play, "MainMenuScreen");
        assertEquals("music/main.ogg", play.device.music());
        play.tap(Play.SETTINGS);
        play.tap(MUSIC);
        play.device.pause();
        resume(play, "SettingsScreen");
        assertEquals("-", play.device.music());
    }

    /** The app back: the loading screen, then the given one. */
    private static void resume(Play play, String screen) {
        play.device.resume();
        play.device.frame();
        assertEquals("LoadingScreen", play.screen());
        play.waitFor(screen);
    }
}
