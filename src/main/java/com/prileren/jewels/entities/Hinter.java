/*
 * Draws four copies of the hint arrow around a hinted gem, rotated 0, 180, 90 and 270 degrees,
 * pulsing on a 0.6-second cosine cycle. hint restarts the fade-in and the clock. The arrows fade
 * out and hide after timeOut seconds, or once the gem is matched or has no cell.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.graphics.GraphicsUtils;

public class Hinter extends Actor {

    private static final float cycleTime = 0.6F;
    private static final float maxOffset = 3.0F;

    private static final float timeOut = 3.0F;

    private TextureRegion region;
    private Gem gem;
    /**
     * Seconds since hint was called. It advances in draw rather than act, so it grows only while
     * the hinter is drawn.
     */
    private float time;

    public Hinter() {
        region = Assets.game().findRegion("hinter");
        setVisible(false);
    }

    public void hint(Gem gem) {
        if (gem != null) {
            this.gem = gem;
            clearActions();
            setVisible(true);
            // Alpha is zeroed so the fade always starts from invisible; clearActions drops any
            // fade-out and hide step still running.
            getColor().a = 0;
            addAction(Actions.fadeIn(cycleTime));
            time = 0.0F;
        } else {
            unhint();
        }
    }

    public void unhint() {
        // The gem check makes sure act, which calls this every frame once the hint expires, adds
        // the fade-out sequence only once.
        if (gem != null) {
            gem = null;
            addAction(Actions.sequence(Actions.fadeOut(0.3F), Actions.visible(false)));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (time >= timeOut || gem == null || gem.isMatched() || gem.cell() == null) {
            unhint();
        } else {
            if (gem != null) {
                setPosition(gem.getCenterX(), gem.getCenterY());
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        time += Gdx.graphics.getDeltaTime();
        // The distance from the gem centre swings between 27 and 33: at time 0, cos is 1, giving
        // 33; at 0.3 s, cos(180) is -1, giving 27.
        float offset = 30.0F + MathUtils.cosDeg(time / cycleTime * 360) * maxOffset;
        float x = getX(), y = getY();

        GraphicsUtils.pushColor(batch);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        GraphicsUtils.drawCentered(batch, region, x, y + offset, 0);
        GraphicsUtils.drawCentered(batch, region, x, y - offset, 180);
        GraphicsUtils.drawCentered(batch, region, x - offset, y, 90);
        GraphicsUtils.drawCentered(batch, region, x + offset, y, 270);
        GraphicsUtils.popColor(batch);
    }
}
