/*
 * Shows the combo count as digit images followed by a fixed label, centred on a point, rising and
 * fading out, for counts of 3 or more. create takes a pooled instance, init stores the count as
 * text and starts the actions, and draw lays out the digits and label from fixed widths. The inner
 * holder fetches the label and digit regions from the game atlas on first use and drops them in
 * disposeAssets.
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

public class ComboEffect extends Actor implements Pool.Poolable {

    /**
     * Layout sizes in pixels: the label width, the width per digit, the shared height, and the gap
     * between digits and label.
     */
    private static final float regionWidth = 260;
    private static final float numberWidth = 40;
    private static final float height = 38;
    private static final float space = 20;

    private String comboString;

    /**
     * Create a comboEffect.
     *
     * @param combo counts of combo
     */
    public static void create(int combo) {
        if (combo >= 3) {
            ComboEffect sprite = Pools.obtain(ComboEffect.class);

            sprite.init(combo);

            GameStage.get().addEffect(sprite, 3);
        }
    }

    @Override
    public void reset() {
        comboString = null;
    }

    public void init(int combo) {
        comboString = String.valueOf(combo);

        setPosition(240, 288);
        // Alpha is reset because the previous use of a pooled instance ends faded to 0.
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
        float color = batch.getColor().toFloatBits();

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        // For combo 12 the width is 2*40 + 20 + 260 = 360, so drawing starts 180 left of the
        // centre. The digits land at x-180 and x-140, and the label at x-80, ending at x+180.
        float totalWidth = numberWidth * comboString.length() + space + regionWidth;
        float startX = getX() - totalWidth * 0.5f;
        float startY = getY() - height * 0.5f;

        for (int i = 0, len = comboString.length(); i < len; i++) {
            // Subtracting '0' turns a digit character into its index among the combo_num regions.
            batch.draw(ComboAssets.getComboNumber(comboString.charAt(i) - '0'), startX, startY);
            startX += numberWidth;
        }

        batch.draw(ComboAssets.getCombos(), startX + space, startY);

        // Restores the tint saved above so the fade affects only this actor.
        batch.setColor(color);
    }

    private static class ComboAssets implements AssetUsage {
        private static TextureRegion combos;
        private static Array<TextureAtlas.AtlasRegion> comboNumbers;

        static {
            Assets.registerUsage(new ComboAssets());
        }

        public static TextureRegion getCombos() {
            if (combos == null) {
                combos = Assets.game().findRegion("combos");
            }

            return combos;
        }

        public static TextureRegion getComboNumber(int index) {
            if (comboNumbers == null) {
                // findRegions returns every region named combo_num, ordered by region index, which
                // is what lets a digit value select its image.
                comboNumbers = Assets.game().findRegions("combo_num");
            }

            return comboNumbers.get(index);
        }

        @Override
        public void disposeAssets() {
            combos = null;
            comboNumbers = null;
        }
    }
}
