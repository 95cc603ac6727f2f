/*
 * Shows a rising, fading word and plays a matching sound the first time a cascade reaches each of
 * five levels, at counts 3, 5, 7, 9 and 11. create decides whether a level was newly crossed, init
 * starts the move-and-fade actions, and draw tints the word with the actor's colour. The inner
 * asset holder looks up each word region once and clears its cache when asked to dispose assets.
 */
package com.prileren.jewels.scenes.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.actions.FreeAction;

import java.util.Arrays;

public class CascadeEffect extends Actor implements Pool.Poolable {

    private static int[] soundId = {
            Audios.Good, Audios.Perfect, Audios.Awesome, Audios.Spectacular, Audios.Unbelievable
    };

    private int level;

    /**
     * Create a CascadeEffect when the cascade crosses a new level threshold.
     *
     * @param combo     current Cascade, nothing is shown below 3
     * @param lastCombo previous Cascade
     */
    public static void create(int combo, int lastCombo) {
        if (combo >= 3) {

            // Levels go up in steps of two above 3 and are capped at 4: combo 8 gives (8-3)/2 = 2,
            // and combo 20 gives min(8, 4) = 4.
            int level = Math.min((combo - 3) / 2, 4);

            int trigger = 3 + 2 * level;

            // The word shows only when this call crosses the level's threshold. Combo 5 after 4
            // shows level 1, while combo 6 after 5 shows nothing because 5 was already reached.
            if (combo >= trigger && lastCombo < trigger) {
                CascadeEffect sprite = Pools.obtain(CascadeEffect.class);

                sprite.init(level);

                GameStage.get().addEffect(sprite, 3);

                // soundId and cascadeWords share the same 0..4 order, so level picks both the
                // sound and the word.
                Audios.playSound(soundId[level]);
            }
        }
    }

    @Override
    public void reset() {
        level = 0;
    }

    public void init(int level) {
        this.level = level;

        setPosition(240, 288);
        // A pooled instance can come back fully faded, so alpha is restored before the fade action
        // starts again.
        getColor().a = 1;

        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, 120, 0.8f),
                        Actions.delay(0.3f, Actions.fadeOut(0.5f))
                ),
                FreeAction.free())
        );
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        // The batch tint is saved in packed form and put back after drawing, so this actor's fade
        // does not carry into later draws.
        float color = batch.getColor().toFloatBits();

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        GraphicsUtils.drawCentered(
                batch, CascadeAssets.getWord(level), getX(), getY());

        batch.setColor(color);
    }

    private static class CascadeAssets implements AssetUsage {
        private static final String[] cascadeWords = new String[]{
                "good", "perfect", "awesome", "spectacular", "unbelievable"
        };

        private static TextureRegion[] regions = new TextureRegion[cascadeWords.length];

        static {
            // Runs when CascadeAssets is first touched, which is the first getWord call, so that
            // Assets can later call disposeAssets on it.
            Assets.registerUsage(new CascadeAssets());
        }

        public static TextureRegion getWord(int index) {
            TextureRegion word = regions[index];
            if (word == null) {
                word = Assets.game().findRegion(cascadeWords[index]);
                regions[index] = word;
            }
            return word;
        }

        @Override
        public void disposeAssets() {
            Arrays.fill(regions, null);
        }
    }
}
