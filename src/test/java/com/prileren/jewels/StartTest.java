/*
 * Boots the game activity on the host device and checks start-up: the loading screen comes first,
 * then the main menu, with the main theme playing and the ad banner logged as shown.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsLoadingThenMainMenuWithMusicAndBanner() {
        Device device = Device.boot(JewelsActivity.class);
        assertEquals("LoadingScreen", device.screen());
        assertTrue(device.until(() -> device.screen().equals("MainMenuScreen"), 60));
        assertEquals("music/main.ogg", device.music());
        assertTrue(Play.logs("DoodleAds").contains("banner shown"));
    }
}
