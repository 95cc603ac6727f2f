package com.prileren.jewels;

import static com.prileren.jewels.Play.board;
import static com.prileren.jewels.Play.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prileren.jewels.entities.Gem;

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

        // Pausing the app shows the pause stage and stops the music, "-" standing for none.
        play.device.pause();
        assertEquals("PauseStage -", play.stage() + " " + play.device.music());
        // Music comes back, but play stays on the pause stage until RESUME is tapped.
        resume(play, "GameScreen");
        assertEquals("PauseStage music/time.ogg", play.stage() + " " + play.device.music());
        play.tap(Play.RESUME);
        assertEquals("GameStage", play.stage());

        // Killed in the background: what the pause saved comes back.
        play.device.pause();
        play.device.restart();
        play.waitFor("MainMenuScreen");
        play.tap(Play.TIME);
        // The score equals the one taken before the pause, as the pause saved the game.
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

    @Test
    public void specialGemSavedWhileBeingMadeComesBackOnceAndLeavesWhenMatched() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        // (3, 2) up completes four in row 3, and the lightning gem is made at (3, 3).
        Play.paintTwoSwaps();
        paint(4, 3, 5);
        play.swap(3, 2, 3, 3);
        Gem made = board().cell(3, 3).gem();
        // Saved once the swap is over and while the line is still being matched.
        assertTrue(play.within(1, () -> made.isMatched() && !made.isSwapped()));
        // Pausing here saves the board while the special gem is still being made.
        play.device.pause();
        play.device.restart();
        play.waitFor("MainMenuScreen");
        play.tap(Play.TIME);
        play.settle();
        Gem lightning = board().cell(3, 3).gem();
        assertEquals(Gem.TYPE_LIGHTNING_V, lightning.type());

        // (2, 2) right completes column 3 through it: it fires and is gone, not made once more.
        Play.paintNoMatch();
        lightning.setType(Gem.TYPE_LIGHTNING_V);
        paint(3, 3, 5);
        paint(3, 4, 5);
        paint(2, 2, 5);
        play.swap(2, 2, 3, 2);
        assertTrue(play.within(1, lightning::isMatched));
        // The type leaving TYPE_LIGHTNING_V shows it went off and was not made again after the
        // restart.
        assertTrue(play.within(2, () -> lightning.type() != Gem.TYPE_LIGHTNING_V));
    }

    /** The app back: the loading screen, then the given one. */
    private static void resume(Play play, String screen) {
        // One frame after resuming the app shows the loading screen before the given one comes.
        play.device.resume();
        play.device.frame();
        assertEquals("LoadingScreen", play.screen());
        play.waitFor(screen);
    }
}
