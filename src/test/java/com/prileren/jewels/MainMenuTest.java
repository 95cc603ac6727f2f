/*
 * Drives the main menu buttons and the back key: Rate must start a view intent for the app's own
 * package, More Games must reach the platform layer, and back must return from Help and Arcade to
 * the menu and, from the menu itself, finish the activity and destroy the device.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void rateMoreGamesAndBackKeyNavigationThenBackExits() {
        Play play = new Play();
        play.tap(Play.RATE);
        Intent intent = shadowOf(play.device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + play.device.activity().getPackageName(), intent.getDataString());
        play.tap(Play.MORE_GAMES);
        // The platform log holds exactly this one entry.
        assertEquals("[more games]", Play.logs("Platform").toString());

        play.tap(Play.HELP);
        play.back();
        assertEquals("MainMenuScreen", play.screen());
        play.tap(Play.ARCADE);
        assertEquals("ArcadeScreen", play.screen());
        play.back();
        assertEquals("MainMenuScreen", play.screen());
        play.back();
        assertTrue(play.device.activity().isFinishing());
        assertTrue(play.device.isDestroyed());
    }
}
