/*
 * Actor that draws a NinePatch stretched to its bounds, tinted by the actor colour and
 * parentAlpha. Scaling is applied by shrinking or growing the drawn box around the origin rather
 * than transforming the batch. Rotation is not applied. A null patch draws nothing.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NinePatchImage extends Actor {
    private NinePatch ninePatch;

    public NinePatchImage(NinePatch ninePatch) {
        this.ninePatch = ninePatch;
    }

    public NinePatchImage(TextureRegion texture) {
        this(new NinePatch(texture));
    }

    public NinePatchImage(TextureRegion texture, int padAll) {
        this(new NinePatch(texture, padAll, padAll, padAll, padAll));
    }

    /**
     * padX sets both the left and right borders, and padY sets both the top and bottom borders.
     */
    public NinePatchImage(TextureRegion texture, int padX, int padY) {
        this(new NinePatch(texture, padX, padX, padY, padY));
    }

    public NinePatchImage(TextureRegion texture, int left, int right, int top, int bottom) {
        this(new NinePatch(texture, left, right, top, bottom));
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (ninePatch == null) {
            return;
        }
        // Saves the batch colour as packed bits so the tint below can be undone after drawing.
        float color = batch.getColor().toFloatBits();
        {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

            float scaleX = getScaleX();
            float scaleY = getScaleY();
            if (scaleX == 1 && scaleY == 1) {
                ninePatch.draw(batch, getX(), getY(), getWidth(), getHeight());
            } else {
                float width = getWidth(), height = getHeight();
                // Keeps the origin fixed under scaling: with origin x 50, width 100 and scale 0.8
                // the box starts 10 further right and is 80 wide.
                float x = getX() + (1 - scaleX) * getOriginX();
                float y = getY() + (1 - scaleY) * getOriginY();
                width *= scaleX;
                height *= scaleY;
                ninePatch.draw(batch, x, y, width, height);
            }
        }
        batch.setColor(color);
    }
}
