/*
 * Shows the lightning beam and clears the line for a lightning gem. trigger draws the beam at the
 * gem's centre, queues a Linear action for its row or column and plays the sound; effect draws
 * only the beam, at a given cell. Each beam is a pooled actor on effect layer 1 that removes and
 * frees itself after 0.55 s. Its two animations are loaded lazily and cached until the asset
 * registry drops them.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;

class Lightning {
    public static void trigger(Gem lightning) {
        // Only TYPE_LIGHTNING_H gives a horizontal beam; any other type, flame included, draws a
        // vertical one.
        effect0(lightning.getCenterX(), lightning.getCenterY(), lightning.type() == Gem.TYPE_LIGHTNING_H);
        Linear.action(lightning);
        Audios.playSound(Audios.EffectLightning);
    }

    public static void effect(int u, int v, boolean horizontal) {
        effect0(Cells.centerX(u), Cells.centerY(v), horizontal);
    }

    private static void effect0(float x, float y, boolean horizontal) {
        LightningEffect effect = Pools.obtain(LightningEffect.class);
        effect.setup(x, y, horizontal);
        GameStage.get().addEffect(effect, 1);
    }

    /**
     * The static block registers one instance with Assets when the class is first used, so
     * disposeAssets can clear the cache; the next getter call reloads from the atlas.
     */
    private static class LightningAssets implements AssetUsage {
        private static Animation lightningAnimation;
        private static Animation lightningXAnimation;

        static {
            Assets.registerUsage(new LightningAssets());
        }

        public static Animation getLightningAnimation() {
            if (LightningAssets.lightningAnimation == null) {
                Array<? extends TextureRegion> regions = Assets.effect().findRegions("effect_lightning");
                LightningAssets.lightningAnimation = new Animation(0.05f, regions);
            }
            return LightningAssets.lightningAnimation;
        }

        public static Animation getLightningXAnimation() {
            if (LightningAssets.lightningXAnimation == null) {
                Array<? extends TextureRegion> regions = Assets.effect().findRegions("effect_lightningx");
                LightningAssets.lightningXAnimation = new Animation(0.05f, regions);
            }
            return LightningAssets.lightningXAnimation;
        }

        @Override
        public void disposeAssets() {
            LightningAssets.lightningAnimation = null;
            LightningAssets.lightningXAnimation = null;
        }
    }

    /**
     * Not Pool.Poolable, so setup must set each per-use field; aboveHeight and belowHeight are set
     * only for vertical beams, the only case that reads them.
     */
    private static class LightningEffect extends Actor {
        private static final float regionY = 0;

        private final TextureRegion tmpRegion = new TextureRegion();
        private float time;
        private boolean horizontal;
        private int aboveHeight;
        private int belowHeight;

        public void setup(float x, float y, boolean horizontal) {
            this.setX(x);
            this.setY(y);
            this.horizontal = horizontal;
            if (!horizontal) {
                // Distance from the centre to each board edge, used to crop the two beam halves:
                // with y = 100, belowHeight is 100, so the downward half shows at most 100 px.
                this.aboveHeight = Math.round(Assets.boardSize - y - LightningEffect.regionY);
                this.belowHeight = Math.round(y - LightningEffect.regionY);
            }
            this.time = 0;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            this.time += delta;
            // Lives for 0.55 s of stage time, then frees itself.
            if (this.time <= 0.55f) return;

            this.remove();
            Pools.free(this);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            float x = getX();
            float y = getY();

            TextureRegion keyFrame = LightningAssets.getLightningXAnimation().getKeyFrame(this.time);
            int w = keyFrame.getRegionWidth();
            int h = keyFrame.getRegionHeight();
            float ox = -w / 2f;
            if (this.horizontal) {
                // The origin (w / 2, 0) is the frame's bottom centre, placed on the gem centre;
                // turning by 90 and -90 points the two copies left and right.
                batch.draw(keyFrame, x + ox, y, -ox, -LightningEffect.regionY, w, h, 1, 1, 90);
                batch.draw(keyFrame, x + ox, y, -ox, -LightningEffect.regionY, w, h, 1, 1, -90);
            } else {
                int above = Math.min(this.aboveHeight, h);
                // Keeps only the bottom `above` rows of the frame, the part nearest the centre, so
                // the upward half ends at boardSize.
                this.tmpRegion.setRegion(keyFrame, 0, h - above, w, above);
                batch.draw(this.tmpRegion, x + ox, y + LightningEffect.regionY, w, above);

                int below = Math.min(this.belowHeight, h);
                this.tmpRegion.setRegion(keyFrame, 0, h - below, w, below);
                // Same crop for the lower half, then rotated 180 degrees about the bottom centre
                // so it points downward.
                batch.draw(this.tmpRegion, x + ox, y + LightningEffect.regionY, -ox, -LightningEffect.regionY, w, below, 1, 1, 180);

                // Drops the texture reference held by the scratch region once drawing is done.
                this.tmpRegion.setTexture(null);
            }

            // The core animation is drawn last, over the beam.
            GraphicsUtils.drawCentered(batch, LightningAssets.getLightningAnimation().getKeyFrame(this.time), x, y);
        }
    }
}
