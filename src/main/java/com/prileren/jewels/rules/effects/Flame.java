/*
 * Draws flame effects. trigger() fires a full four-way flame at a matched gem's pixel center,
 * while effect() places one at a cell's center with chosen directions for combination effects.
 * Each call takes a pooled FlameEffect actor. That actor draws a central flame animation plus up
 * to four tongues clipped at the board edge, then removes and frees itself after 0.55 s.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;

/**
 * The effect of a flame gem, or two flame gems.
 * <p>
 * Draws flame tongues to the left, right, above and below of the gem.
 */
class Flame {
    public static void trigger(Gem gem) {
        trigger0(gem.getCenterX(), gem.getCenterY(), true, true, true, true);
        // Only trigger starts the Linear action and the sound; effect() leaves those to its
        // caller.
        Linear.action(gem);
        Audios.playSound(Audios.EffectFlame);
    }

    public static void effect(int u, int v) {
        effect(u, v, true, true, true, true);
    }

    public static void effect(int u, int v, boolean left, boolean right, boolean above, boolean below) {
        trigger0(Cells.centerX(u), Cells.centerY(v), left, right, above, below);
    }

    private static void trigger0(float x, float y, boolean left,
                                 boolean right, boolean above, boolean below) {
        FlameEffect effect = Pools.obtain(FlameEffect.class);
        effect.setup(x, y, left, right, above, below);
        GameStage.get().addEffect(effect, 1);
    }

    /**
     * It is not Poolable, so setup must set every field again on each reuse, including time.
     */
    private static class FlameEffect extends Actor {
        private static final float regionY = 0.0f;

        private float time;

        private boolean left;
        private boolean right;
        private boolean above;
        private boolean below;

        private int leftHeight;
        private int rightHeight;
        private int aboveHeight;
        private int belowHeight;

        private final TextureRegion tmpRegion = new TextureRegion();

        public void setup(float x, float y, boolean left,
                          boolean right, boolean above, boolean below) {
            setX(x);
            setY(y);

            // Each height is the distance from the center to the matching board edge, since
            // regionY is 0. For x = 100, the left tongue can be at most 100 pixels long and the
            // right one boardSize - 100.
            leftHeight = Math.round(x - regionY);
            rightHeight = Math.round(Assets.boardSize - x - regionY);
            aboveHeight = Math.round(Assets.boardSize - y - regionY);
            belowHeight = Math.round(y - regionY);

            this.left = left;
            this.right = right;
            this.above = above;
            this.below = below;

            time = 0.0f;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Time drives the key frames of both animations; after 0.55 s the actor leaves the
            // stage and returns to the pool.
            time += delta;
            if (time > 0.55f) {
                remove();
                Pools.free(this);
            }
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            float x = getX(), y = getY();

            TextureRegion region = FlameAssets.getTongueAnimation().getKeyFrame(time);
            int regionW = region.getRegionWidth();
            int regionH = region.getRegionHeight();

            // Each tongue is drawn with its bottom center at (x, y): x is shifted left by half the
            // width, and the rotation origin is (regionW / 2, 0).
            float originX = -regionW * 0.5f;

            if (above) {
                int height = Math.min(aboveHeight, regionH);
                // The strip starts regionH - height rows down the frame and keeps only the last
                // height rows, so a tongue near an edge is shortened instead of reaching past the
                // board.
                tmpRegion.setRegion(region, 0, regionH - height, regionW, height);
                batch.draw(tmpRegion, x + originX, y + FlameEffect.regionY, regionW, height);
            }

            if (left) {
                int height = Math.min(leftHeight, regionH);
                tmpRegion.setRegion(region, 0, regionH - height, regionW, height);
                // The same upward strip is rotated about the center: 90 degrees points it left,
                // 180 down and -90 right.
                batch.draw(tmpRegion, x + originX, y + FlameEffect.regionY,
                        -originX, -FlameEffect.regionY, regionW, height, 1.0f, 1.0f, 90.0f);
            }

            if (below) {
                int height = Math.min(belowHeight, regionH);
                tmpRegion.setRegion(region, 0, regionH - height, regionW, height);
                batch.draw(tmpRegion, x + originX, y + FlameEffect.regionY,
                        -originX, -FlameEffect.regionY, regionW, height, 1.0f, 1.0f, 180.0f);
            }

            if (right) {
                int height = Math.min(rightHeight, regionH);
                tmpRegion.setRegion(region, 0, regionH - height, regionW, height);
                batch.draw(tmpRegion, x + originX, y + FlameEffect.regionY,
                        -originX, -FlameEffect.regionY, regionW, height, 1.0f, 1.0f, -90.0f);
            }

            // Clearing the texture leaves the scratch region holding no texture reference between
            // frames.
            tmpRegion.setTexture(null);

            GraphicsUtils.drawCentered(batch, FlameAssets.getFlameAmination().getKeyFrame(time), x, y);
        }
    }

    private static class FlameAssets implements AssetUsage {
        private static Animation tongueAnimation;
        private static Animation flameAmination;

        static {
            Assets.registerUsage(new FlameAssets());
        }

        /**
         * Both animations are cached lazily at 0.05 s per frame and nulled together in
         * disposeAssets, so they are rebuilt on the next draw.
         */
        public static Animation getFlameAmination() {
            if (flameAmination == null) {
                flameAmination = new Animation(0.05f, Assets.effect().findRegions("effect_flame"));
            }
            return flameAmination;
        }

        public static Animation getTongueAnimation() {
            if (tongueAnimation == null) {
                tongueAnimation = new Animation(0.05f, Assets.effect().findRegions("effect_flamex"));
            }
            return tongueAnimation;
        }

        @Override
        public void disposeAssets() {
            flameAmination = null;
            tongueAnimation = null;
        }
    }
}
