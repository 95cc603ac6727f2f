/*
 * Draws the arcade mode's goal panel as an actor that ignores touch. It draws a fixed goal image,
 * then reads the goal kind from ArcadeState each frame and shows a flip counter, the target score,
 * or one or two object counters. Its textures come from a nested holder that fetches them from the
 * game atlas on the first draw, and fetches them again after its fields have been nulled.
 */
package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.states.ArcadeState;

public class ArcadeGoalActor extends Actor {
    public ArcadeGoalActor() {
        // Fixed screen position; every offset in draw is relative to this point.
        setPosition(280, 700);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Called every frame but returns at once after the first load; the first call also
        // initializes GoalAssets, which runs its static registration.
        GoalAssets.load();

        final float x = getX();
        final float y = getY();

        batch.draw(GoalAssets.goal, x - 4, y + 38);

        // Read fresh each frame, so counters such as currentFlip and fellObject1 show their latest
        // values without any listener; a goal kind with no case here draws only the goal image.
        switch (ArcadeState.type.goal) {
        case Flip:
            batch.draw(GoalAssets.goal_flip, x + 91, y + 35);
            Numbers.draw(batch, ArcadeState.currentFlip + "/" + ArcadeState.goalFlip, x + 126, y + 41, 21);
            break;
        case Score:
            Numbers.draw(batch, String.valueOf(ArcadeState.goalScore), x + 90, y + 41, 21);
            break;
        case Object:
            // With both object goals set, two rows 30 units apart are drawn; with only one set, a
            // single row goes on the y + 35 line used by the other goal kinds. The final branch
            // also runs when both goals are zero, and then shows the object2 row.
            if (ArcadeState.goalObject1 != 0 && ArcadeState.goalObject2 != 0) {
                batch.draw(GoalAssets.goal_object1, x + 90, y + 50);
                batch.draw(GoalAssets.goal_object2, x + 90, y + 20);
                Numbers.draw(batch, ArcadeState.fellObject1 + "/" + ArcadeState.goalObject1, x + 126, y + 56, 21);
                Numbers.draw(batch, ArcadeState.fellObject2 + "/" + ArcadeState.goalObject2, x + 126, y + 26, 21);
            } else if (ArcadeState.goalObject1 != 0) {
                batch.draw(GoalAssets.goal_object1, x + 90, y + 35);
                Numbers.draw(batch, ArcadeState.fellObject1 + "/" + ArcadeState.goalObject1, x + 126, y + 41, 21);
            } else {
                batch.draw(GoalAssets.goal_object2, x + 90, y + 35);
                Numbers.draw(batch, ArcadeState.fellObject2 + "/" + ArcadeState.goalObject2, x + 126, y + 41, 21);
            }
            break;
        }
    }

    /**
     * Holds the atlas regions shared by every goal actor.
     */
    private static class GoalAssets implements AssetUsage {
        static {
            Assets.registerUsage(new GoalAssets());
        }

        public static TextureRegion goal;
        public static TextureRegion goal_flip;
        public static TextureRegion goal_object1;
        public static TextureRegion goal_object2;

        @Override
        public void disposeAssets() {
            // Nulling goal is what makes the next load call fetch again, since load checks only
            // that field.
            goal = null;
            goal_flip = null;
            goal_object1 = null;
            goal_object2 = null;
        }

        public static void load() {
            if (goal != null) {
                return;
            }
            TextureAtlas gameAtlas = Assets.game();
            goal = gameAtlas.findRegion("goal");
            goal_flip = gameAtlas.findRegion("goal_flip");
            goal_object1 = gameAtlas.findRegion("goal_object1");
            goal_object2 = gameAtlas.findRegion("goal_object2");
        }
    }
}
