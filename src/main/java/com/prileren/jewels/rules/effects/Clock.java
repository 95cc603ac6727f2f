/*
 * Plays the clock gem's reward. trigger() spawns a pooled spinning particle at the gem that flies
 * to the progress indicator. When it arrives, a ClockAction applies the bonus for the current mode
 * and FreeAction releases the particle. Once an arcade game has ended nothing happens; this is
 * checked at trigger time and again when the particle lands.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.actions.FreeAction;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.states.JewelsState;

/**
 * The effect of a clock gem.
 * <p>
 * Extend remaining time or add level progress.
 */
class Clock {
    public static void trigger(Gem gem) {
        if (Jewels.state.isArcadeMode() && ArcadeState.end) {
            return;
        }

        float x = gem.getCenterX();
        float y = gem.getCenterY();

        ClockEffect effect = Pools.obtain(ClockEffect.class);
        effect.setup(x, y);
        GameStage.get().addEffect(effect, 2);

        Audios.playSound(Audios.EffectClock);
    }

    /**
     * A 36x36 image whose origin is its center, so setPosition(x - 18, y - 18) centers it on the
     * gem and the rotation spins it in place.
     */
    private static class ClockEffect extends SimpleImage implements Pool.Poolable {
        private static final float originX = 18.0f;
        private static final float originY = 18.0f;

        private static final float width = 36.0f;
        private static final float height = 36.0f;

        /**
         * Pool reset drops only the texture region; setup sets everything else again on each
         * reuse.
         */
        @Override
        public void reset() {
            setRegion(null);
        }

        public void setup(float x, float y) {
            setPosition(x - originX, y - originY);
            setSize(width, height);
            setOrigin(originX, originY);
            setAutoResize(false);
            setRegion(Assets.effect().findRegion("clock_particle"));

            // The move and a 480-degree rotation both take 0.7 s, and the bonus is applied only
            // after both finish.
            addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.moveTo(GameStage.get().getProgressX() - originX,
                                    GameStage.get().getProgressY() - originY, 0.7f, Interpolation.sine),
                            Actions.rotateBy(480.0f, 0.7f)
                    ),
                    Actions.action(ClockAction.class),
                    FreeAction.free()
            ));
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            // The tint follows the stage's current progress color on every frame.
            setColor(GameStage.get().getProgressColor());
            super.draw(batch, parentAlpha);
        }
    }

    private static class ClockAction extends OnceAction {
        @Override
        public void act() {
            // Arcade adds 5 seconds capped at limitTime: 58 remaining with a 60 limit becomes 63
            // and is clamped to 60. Time mode adds a fifth of the current level's score to its
            // progress, and other modes get nothing.
            switch (Jewels.state.getMode()) {
                case Arcade:
                    if (!ArcadeState.end) {
                        ArcadeState.remainingTime += 5.0f;
                        if (ArcadeState.remainingTime > ArcadeState.limitTime) {
                            ArcadeState.remainingTime = ArcadeState.limitTime;
                        }
                    }
                    break;
                case Time:
                    JewelsState.Time state = Jewels.state.time;
                    state.levelProgress += Rules.Time.levelScore(state.level) * 0.2f;
                    break;
            }
        }
    }
}
