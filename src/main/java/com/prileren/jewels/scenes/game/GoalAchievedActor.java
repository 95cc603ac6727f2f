package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.graphics.GraphicsUtils;

/**
 * Marks the arcade goal panel once the goal is reached: it pops in beside the counters and stays
 * until hidden.
 */
public class GoalAchievedActor extends Actor {
    public GoalAchievedActor() {
        // Centre of the mark, right of the goal panel's counters.
        setPosition(440, 741);
        // Taps at the mark's spot reach what lies beneath it.
        setTouchable(Touchable.disabled);
        // Hidden at first, so the first show call pops it in.
        setVisible(false);
    }

    /**
     * Called every frame while the goal is reached; only the first call after hide pops it in.
     */
    public void show() {
        if (!isVisible()) {
            setVisible(true);
            // Growing from 0 with swingOut overshoots past full size, then settles at 1.
            setScale(0);
            addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
        }
    }

    public void hide() {
        // Dropping a pop still running keeps it from going on while hidden, so the next show
        // starts from scale 0.
        clearActions();
        setVisible(false);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The region is fetched on the first draw, and again after disposeAssets has cleared it.
        AchievedAssets.load();

        TextureRegion r = AchievedAssets.achieved;
        // Drawn around the actor's position, so that position is the mark's centre; the size
        // follows the scale while it pops in.
        GraphicsUtils.drawCentered(batch, r, getX(), getY(), r.getRegionWidth() * getScaleX(),
                r.getRegionHeight() * getScaleY(), 0);
    }

    /**
     * Registered with Assets when the class loads, so disposing the assets drops the region and
     * load fetches it anew.
     */
    private static class AchievedAssets implements AssetUsage {
        static {
            Assets.registerUsage(new AchievedAssets());
        }

        public static TextureRegion achieved;

        @Override
        public void disposeAssets() {
            achieved = null;
        }

        public static void load() {
            if (achieved == null) {
                achieved = Assets.game().findRegion("goal_achieved");
            }
        }
    }
}
