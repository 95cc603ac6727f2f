/*
 * Checks the pause screen: resuming, going to help, settings and the leaderboard and back again,
 * leaving to the menu, and the restart button with its confirm dialog. After each of those
 * screens, back or the Back button must land on the game screen, still paused. Restart asks first
 * only when the score is above zero; at zero it starts over at once and shows the ready-go banner.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    /** The restart dialog's buttons. */
    private static final float[] DIALOG_RESTART = {155, 401}, DIALOG_CANCEL = {325, 401};

    @Test
    public void pauseResumesOpensHelpSettingsLeaderboardAndLeavesToTheMenu() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.back(); // while the ready-go banner holds the input
        assertEquals("PauseStage", play.stage());
        play.tap(Play.RESUME);
        assertEquals("GameStage", play.stage());
        play.settle();
        play.tap(Play.PAUSE);
        assertEquals("PauseStage", play.stage());

        play.tap(Play.PAUSE_HELP);
        assertEquals("HelpScreen", play.screen());
        play.back();
        assertEquals("GameScreen PauseStage", play.screen() + " " + play.stage());
        play.tap(Play.PAUSE_SETTINGS);
        assertEquals("SettingsScreen", play.screen());
        play.tap(Play.BACK);
        assertEquals("GameScreen PauseStage", play.screen() + " " + play.stage());
        play.tap(Play.PAUSE_LEADERBOARD);
        assertEquals("LeaderboardScreen", play.screen());
        play.back();
        assertEquals("GameScreen PauseStage", play.screen() + " " + play.stage());

        play.tap(Play.MENU);
        assertEquals("MainMenuScreen", play.screen());
        // Leaving to the menu brings back the main music.
        assertEquals("music/main.ogg", play.device.music());
    }

    @Test
    public void restartAsksFirstOnlyWhenThereIsAScore() {
        Play play = new Play();
        play.tap(Play.TIME);
        play.settle();
        play.swapToMatch();
        play.settle();
        int score = Play.state().getScore();
        assertTrue(score > 0);

        play.tap(Play.PAUSE);
        play.tap(Play.RESTART);
        // Cancel and, below, the back key both close the dialog and keep the score as it was.
        play.tap(DIALOG_CANCEL);
        assertEquals("PauseStage", play.stage());
        play.tap(Play.RESTART);
        play.back();
        assertEquals("PauseStage", play.stage());
        assertEquals(score, Play.state().getScore());

        play.tap(Play.RESTART);
        // Confirming restarts at once: the ready-go banner shows and the score is back to 0.
        play.tap(DIALOG_RESTART);
        assertEquals("GameStage ReadyGo", play.stage() + " " + Play.banner());
        assertEquals(0, Play.state().getScore());

        play.settle();
        play.tap(Play.PAUSE);
        // The score is 0 again, so no dialog comes and the restart is immediate.
        play.tap(Play.RESTART);
        assertEquals("GameStage ReadyGo", play.stage() + " " + Play.banner());
    }
}
