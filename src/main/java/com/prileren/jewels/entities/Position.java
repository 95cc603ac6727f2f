/*
 * In arcade mode with the Object goal only, draws a bobbing marker in each column at the first
 * enabled cell, counting from v = 0.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.states.ArcadeState;

public class Position extends Actor {

    private static final float cycleTime = 1.5F;
    private static final float maxOffset = 2F;

    private final Cells cells;
    private float time;

    public TextureRegion region;

    public Position(Cells cells) {
        this.cells = cells;
        region = Assets.game().findRegion("fall_position");
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (!Jewels.state.isArcadeMode() || ArcadeState.type.goal != Rules.Arcade.GoalType.Object) {
            return;
        }
        time += Gdx.graphics.getDeltaTime();
        if (time > cycleTime) {
            // Wrapping keeps time small; the sine has the same period, so the motion does not
            // change.
            time %= cycleTime;
        }
        // Shift from the cell's y ranges from -15 to -11: it is -13 at time 0 and -11 at a quarter
        // cycle (0.375 s).
        float offset = MathUtils.sinDeg(time / cycleTime * 360) * maxOffset - 13.0F;

        GraphicsUtils.pushColor(batch);
        batch.setColor(1, 1, 1, 0.8F);
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                if (cells.cell(u, v).enabled()) {
                    GraphicsUtils.drawCentered(batch, region,
                            Cells.centerX(u),
                            Cells.y(v) + offset);
                    // This leaves only the v loop, so each column gets at most one marker.
                    break;
                }
            }
        }
        GraphicsUtils.popColor(batch);
    }
}
