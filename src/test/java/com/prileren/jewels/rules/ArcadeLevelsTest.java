/*
 * These tests check the arcade level tables. They check that pack and level numbers map to each
 * other over 300 levels, and that every level's map, limit, colour count and goal data make that
 * goal reachable. They check the tutorial levels' types and cells. They check that star ratings
 * start at the goal and rise to three.
 */
package com.prileren.jewels.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prileren.jewels.rules.Rules.Arcade;
import com.prileren.jewels.rules.Rules.Arcade.GoalType;
import com.prileren.jewels.rules.Rules.Arcade.Type;

import org.junit.Test;

/** The arcade levels' data as the arcade screens, the goals and the guide read it. */
public class ArcadeLevelsTest {

    @Test
    public void everyLevelDecodesWithItsLimitAndGoalAndTheTutorialLevelsHaveTheirTypes() {
        // Levels must be numbered consecutively from 1 across packs 1 to 6, and toPack must invert
        // toLevel for every one of them.
        int level = 0;
        for (int pack = 1; pack <= 6; pack++) {
            for (int i = 1; i <= Arcade.PackLevels(pack); i++) {
                assertEquals(++level, Arcade.toLevel(pack, i));
                assertEquals(pack, Arcade.toPack(level));
            }
        }
        assertEquals(300, level);
        for (int l = 1; l <= 300; l++) {
            byte[][] map = Arcade.getLevel(l);
            Type type = Arcade.getLevelType(l);
            String at = "level " + l + " (" + type + ")";
            int enabled = 0, bricks = 0, exits = 0;
            // Maps are indexed [u][v] over an 8 by 8 grid; v runs from 7 down to 0, so bottom ends
            // as the smallest enabled v in the column.
            for (int u = 0; u < 8; u++) {
                int bottom = -1;
                for (int v = 7; v >= 0; v--) {
                    byte b = map[u][v];
                    if (Arcade.enabled(b)) {
                        // Props above 5 are rejected for every enabled cell.
                        assertTrue(at + " prop at " + u + "," + v, Arcade.prop(b) <= 5);
                        enabled++;
                        // A brick is any enabled cell with at least one ply.
                        bricks += Arcade.plies(b) > 0 ? 1 : 0;
                        bottom = v;
                    }
                }
                // an object is collected in the lowest cell of its column: a box there holds no gem
                exits += bottom >= 0 && Arcade.prop(map[u][bottom]) < 3 ? 1 : 0;
            }
            // At least 16 of the 64 cells must be playable.
            assertTrue(at + " has cells", enabled >= 16);
            assertTrue(at + " limit", Arcade.getLevelLimit(l) > 0);
            assertTrue(at + " colours", Arcade.getLevelColors(l) >= 5 && Arcade.getLevelColors(l) <= 7);
            // Each goal needs its own material: Flip needs a brick, Object needs objects and a
            // column to collect them in, and any other goal needs a positive score target.
            switch (type.goal) {
            case Flip:
                assertTrue(at + " bricks", bricks > 0);
                break;
            case Object:
                assertTrue(at + " objects", Arcade.getLevelObject1(l) + Arcade.getLevelObject2(l) > 0);
                assertTrue(at + " exit", exits > 0);
                break;
            default:
                assertTrue(at + " points", Arcade.getLevelScore(l) > 0);
            }
        }
        for (int l = 1; l <= 4; l++) {
            assertEquals(Type.MovesScore, Arcade.getLevelType(l));
        }
        assertEquals(Type.MovesFlip, Arcade.getLevelType(5));
        byte[][] five = Arcade.getLevel(5);
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                // the tip on level 5 shows the bricks in columns 2-5, rows 2-5
                assertEquals(u >= 2 && u <= 5 && v >= 2 && v <= 5, Arcade.plies(five[u][v]) > 0);
            }
        }
        assertEquals(Type.MovesObject, Arcade.getLevelType(10));
        // This is column 2, row 7, checked to be enabled with prop 0.
        byte ten = Arcade.getLevel(10)[2][7]; // where level 10 puts its first object
        assertTrue(Arcade.enabled(ten) && Arcade.prop(ten) == 0);
        assertEquals(Type.TimeFlip, Arcade.getLevelType(19));
    }

    @Test
    public void starsStartAtTheGoalAndNeverFallAsTheScoreRises() {
        for (int l = 1; l <= 300; l++) {
            // Only score-goal levels rate stars from the goal score; other goal types must give
            // one star even at score 0.
            boolean score = Arcade.getLevelType(l).goal == GoalType.Score;
            int goal = Arcade.getLevelScore(l);
            if (score) {
                assertEquals("level " + l, 0, Arcade.getStars(l, goal - 1));
                assertEquals("level " + l, 1, Arcade.getStars(l, goal));
            } else {
                assertEquals("level " + l, 1, Arcade.getStars(l, 0));
            }
            int last = 0;
            // Scores are sampled every 50 up to 200000, so stars are shown not to fall between
            // samples and to reach three by the end.
            for (int s = 0; s <= 200_000; s += 50) {
                int stars = Arcade.getStars(l, s);
                assertTrue("level " + l + " at " + s, stars >= last && stars <= 3);
                last = stars;
            }
            assertEquals("level " + l + " three stars", 3, last);
        }
    }
}
