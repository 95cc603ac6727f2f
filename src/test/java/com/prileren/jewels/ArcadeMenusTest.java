/*
 * Walks the arcade menus through Play: from the main menu into the pack list, a pack's level list,
 * a level and back, checking the stage or screen name after each tap or back. Sounds are observed
 * by putting proxies, through reflection, in place of entries of the Audios sound map; a proxy
 * records its id in sounds when play is called. Only the ids passed to listen are recorded. Tap
 * points come from PACK_1 and LEVEL_1, with packs 160 apart and levels 69 apart, each step
 * lowering y.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.states.ArcadeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArcadeMenusTest {
    /** Sound ids played since the test began, of the ids listened to. */
    private final List<Integer> sounds = new ArrayList<>();

    @Test
    public void arcadeLeadsThroughPacksAndLevelsToALevelAndBackToTheMenu() throws Exception {
        Play play = new Play();
        // Only these two ids are recorded, so the sound lists below leave out every other sound.
        listen(Audios.ArcadeButton, Audios.Locked);
        for (int level = 1; level <= 3; level++) {
            Play.state().win(level, 1, 1000); // won before (their tutorial is not what this shows)
        }
        play.seconds(1.2);
        play.tap(Play.ARCADE);
        assertEquals("ArcadePackStage", play.stage());
        // Pack 2 is locked, so the tap leaves the stage as it is and plays Locked.
        play.tap(Play.PACK_1[0], Play.PACK_1[1] - 160); // pack 2: locked
        assertEquals("ArcadePackStage", play.stage());
        play.tap(Play.PACK_1);
        assertEquals("ArcadeLevelStage", play.stage());
        play.tap(Play.LEVEL_1[0], Play.LEVEL_1[1] - 6 * 69); // level 7: after three unfinished ones, locked
        assertEquals("ArcadeLevelStage", play.stage());
        // In tap order: the locked pack, pack 1 opened, the locked level 7.
        assertEquals(List.of(Audios.Locked, Audios.ArcadeButton, Audios.Locked), sounds);

        // Five steps of 69 from level 1 reach level 6, the last of the three open unfinished
        // levels, and it opens the game.
        play.tap(Play.LEVEL_1[0], Play.LEVEL_1[1] - 5 * 69);
        assertEquals("GameScreen", play.screen());
        assertEquals("GameStage", play.stage());
        assertEquals(6, ArcadeState.level);
        assertEquals("music/arcade.ogg", play.device.music());
        Object banner = Play.find(Play.game(), "ReadyGoArcade");
        assertNotNull(banner);
        // The banner's private text is read by reflection; 6600 and 30 are the level's goal and
        // move limit.
        assertEquals("Get 6600 points in 30 moves.", field(banner, "text"));
        assertNotNull(Play.find(Play.game(), "ArcadeGoalActor"));
        assertNotNull(Play.find(Play.game(), "ArcadeLimitActor"));
        assertEquals(Rules.Arcade.Type.MovesScore, ArcadeState.type);
        assertEquals(30, ArcadeState.remainingMoves);

        // Back during a level opens the pause stage, whose menu button leads to the level list;
        // two more backs reach the main menu.
        play.back();
        assertEquals("PauseStage", play.stage());
        play.tap(240, 420); // menu
        assertEquals("ArcadeLevelStage", play.stage());
        play.back();
        assertEquals("ArcadePackStage", play.stage());
        play.back();
        assertEquals("MainMenuScreen", play.screen());
    }

    @Test
    public void everyPackListsItsLevelsAndContinueAfterTheLastLevelLeadsBackToTheList() throws Exception {
        Play play = new Play();
        listen(Audios.ArcadeButton, Audios.ComingSoon);
        Arrays.fill(Play.state().unlocked, 1); // as if 250 levels were won: playing them would take long
        for (int pack = 1; pack <= 6; pack++) {
            // toLevel(pack, 50) picks each pack's last level, numbered pack * 50.
            play.openLevel(Rules.Arcade.toLevel(pack, 50));
            assertEquals("GameScreen", play.screen());
            assertEquals(pack * 50, ArcadeState.level);
            // Packs 1 to 5 are left through pause and menu. Level 300 of pack 6 is won, and
            // continue then returns to the level list.
            if (pack < 6) {
                play.back();
                play.tap(240, 420); // menu
            } else {
                play.settle();
                play.flipBricks(); // the goal at once, and no moves left for a bonus: not what this shows
                play.seconds(0.1);
                ArcadeState.remainingMoves = 0;
                assertTrue(play.within(60, () -> play.stage().equals("WinStage")));
                play.tap(240, 430); // continue
            }
            assertEquals("ArcadeLevelStage", play.stage());
            play.back();
            play.back();
            assertEquals("MainMenuScreen", play.screen());
        }
        // Drops the sounds of the level plays, so only those of the pack list are checked.
        sounds.clear();
        play.seconds(1.2);
        play.tap(Play.ARCADE);
        // Two drags of 430 scroll the pack list toward its end; ending a drag over a pack must not
        // open it.
        play.scroll(430);
        play.scroll(430);
        assertEquals(List.of(), sounds); // the drags, released over a pack, opened none
        // Pack 7 lies six steps of 160 below pack 1, shifted 641 by the scrolling; it opens
        // nothing and plays only ComingSoon.
        play.tap(Play.PACK_1[0], Play.PACK_1[1] - 6 * 160 + 641); // pack 7, at the end of the list
        assertEquals("ArcadePackStage", play.stage());
        assertEquals(List.of(Audios.ComingSoon), sounds);
    }

    /** Replaces the game's sounds of these ids with ones that note each play. */
    @SuppressWarnings("unchecked")
    private void listen(int... ids) throws Exception {
        // soundMap is a private static field, so it is read with get(null) and its entries are
        // replaced in place.
        Field field = Audios.class.getDeclaredField("soundMap");
        field.setAccessible(true);
        IntMap<Sound> map = (IntMap<Sound>) field.get(null);
        for (int id : ids) {
            map.put(id, (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("play")) {
                            // Records the id this proxy was made for, so each map entry reports
                            // its own id.
                            sounds.add(id);
                        }
                        // Methods returning long, such as play, get 0; every other method gets
                        // null.
                        return method.getReturnType() == long.class ? 0L : null;
                    }));
        }
    }

    /**
     * Reads a field declared on the object's own class (not an inherited one), with access checks
     * turned off.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
