/*
 * Floats a score as coloured digit images from a given centre, rising 80 pixels while fading, and
 * then frees itself. create takes a pooled actor, and init stores the number as text, applies one
 * of eight tints chosen by type and starts the actions. draw lays the digits out at a fixed width.
 * Digit regions are looked up from the game atlas on first use and dropped when disposeAssets
 * runs.
 */
package com.prileren.jewels.scenes.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.actions.FreeAction;

public class ScoreEffect extends Actor implements Pool.Poolable {

    private static final float numberWidth = 18;
    private static final float numberHeight = 23;

    /**
     * Eight tints indexed by type, so type must lie in 0..7, and index 7 is white. Every entry has
     * alpha 1.
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    private static final Color[] colors = {
            rgb(249, 87, 236), rgb(255, 245, 0), rgb(48, 206, 254), rgb(116, 255, 86),
            rgb(255, 47, 67), rgb(255, 169, 31), rgb(176, 113, 250), Color.WHITE
    };

    private static Color rgb(int r, int g, int b) {
        // Turns 0..255 channel values into the 0..1 range Color expects; for example, 255 gives
        // 1.0.
        return new Color(r / 255f, g / 255f, b / 255f, 1f);
    }

    private String scoreString;

    /**
     * Create a ScoreEffect with the given color.
     *
     * @param score the score this effect need to show.
     * @param x     the center of this effect.
     * @param y     the center of this effect.
     * @param type  the color index of this effect.
     */
    public static void create(int score, float x, float y, int type) {
        ScoreEffect sprite = Pools.obtain(ScoreEffect.class);

        sprite.init(score, x, y, type);

        GameStage.get().addEffect(sprite, 3);
    }

    /**
     * Nothing needs clearing here, because init overwrites scoreString and the colour on every
     * reuse.
     */
    @Override
    public void reset() {
    }

    public void init(int score, float x, float y, int type) {
        scoreString = String.valueOf(score);

        setPosition(x, y);

        // Setting a full colour with alpha 1 also undoes the fade left by the previous use of a
        // pooled actor.
        setColor(colors[type]);

        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, 80, 0.8f),
                        Actions.delay(0.3f, Actions.fadeOut(0.5f))
                ),
                FreeAction.free())
        );
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        float color = batch.getColor().toFloatBits();

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        // For score 250 the width is 3 digits * 18 = 54, so drawing starts 27 left of the centre
        // and 11.5 below it.
        float totalWidth = numberWidth * scoreString.length();

        float startX = getX() - totalWidth * 0.5f;
        float startY = getY() - numberHeight * 0.5f;

        for (int i = 0, len = scoreString.length(); i < len; i++) {
            char n = scoreString.charAt(i);
            // Each character is mapped to its digit value and used as an index into the
            // float_score regions.
            TextureRegion region = ScoreAssets.getFloatScore(indexOf(n));

            batch.draw(region, startX, startY);

            startX += numberWidth;
        }

        // Restores the batch tint saved above so that later draws are not faded or recoloured.
        batch.setColor(color);
    }

    private static int indexOf(char c) {
        return c - '0';
    }

    private static class ScoreAssets implements AssetUsage {

        private static Array<TextureAtlas.AtlasRegion> floatNumbers;

        static {
            Assets.registerUsage(new ScoreAssets());
        }

        public static TextureRegion getFloatScore(int index) {
            if (floatNumbers == null) {
                // findRegions gives every float_score region ordered by region index, so a digit
                // value picks the region at that position.
                floatNumbers = Assets.game().findRegions("float_score");
            }

            return floatNumbers.get(index);
        }

        @Override
        public void disposeAssets() {
            floatNumbers = null;
        }
    }

}
