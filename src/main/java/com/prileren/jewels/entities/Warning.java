/*
 * Draws warning borders at the progress-warning alpha from GameStage, and nothing while that alpha
 * is 0. Every mode draws the above border at y 0 and the below border at y 452. Arcade mode adds a
 * second below border at y -48; other modes add a second above border at y 500.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;

public class Warning extends Actor {

    private static final float borderHeight = 20;
    private static final float height = 28;

    private TextureRegion above, below;

    public Warning() {
        above = Assets.game().findRegion("border_warning_above");
        below = Assets.game().findRegion("border_warning_below");
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float alpha = GameStage.get().getProgressWarningAlpha();
        if (alpha != 0) {
            GraphicsUtils.pushColor(batch);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(above, 0, 0);
            batch.draw(below, 0, 452);

            if (Jewels.state.isArcadeMode()) {
                batch.draw(below, 0, -48);
            } else {
                batch.draw(above, 0, 500);
            }

            GraphicsUtils.popColor(batch);
        }
    }
}
