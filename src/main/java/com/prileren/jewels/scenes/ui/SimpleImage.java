/*
 * Draws one texture region as a scene2d actor, tinted by the actor's color times the parent alpha,
 * with optional scale and rotation and a per-actor switch that turns batch blending off just for
 * this draw. Every constructor funnels into the two-argument one, and setRegion and setAutoResize
 * re-run the same sizing step, so with auto-resize on the actor's size tracks the region's pixel
 * size. A null region is allowed: nothing is sized and nothing is drawn.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A scene2d actor that draws a TextureRegion.
 */
public class SimpleImage extends Actor {
    private TextureRegion region;
    private boolean autoResize;

    private boolean blendingDisabled;

    public SimpleImage() {
        this(null);
    }

    public SimpleImage(TextureAtlas atlas, String name) {
        this(atlas.findRegion(name));
    }

    public SimpleImage(TextureRegion region) {
        this(region, true);
    }

    public SimpleImage(TextureRegion region, boolean autoResize) {
        this.region = region;
        this.autoResize = autoResize;
        autoResize();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (region == null) {
            return;
        }

        // The batch tint is saved as packed float bits and restored at the end, so later draws in
        // the same batch are not tinted by this actor.
        final float spriteBatchColor = batch.getColor().toFloatBits();
        final Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        final float scaleX = getScaleX();
        final float scaleY = getScaleY();
        final float rotation = getRotation();

        // Blending is toggled only when the batch currently has it on, so the matching re-enable
        // below never turns on blending that was off before this draw.
        boolean blendingDisabled = this.blendingDisabled && batch.isBlendingEnabled();
        if (blendingDisabled) {
            batch.disableBlending();
        }

        // The plain overload is used only for unscaled, unrotated images; otherwise the origin is
        // passed so scale and rotation pivot around it.
        if (scaleX == 1 && scaleY == 1 && rotation == 0) {
            batch.draw(region, getX(), getY(), getWidth(), getHeight());
        } else {
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, scaleY, rotation);
        }

        if (blendingDisabled) {
            batch.enableBlending();
        }

        batch.setColor(spriteBatchColor);
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
        autoResize();
    }

    /**
     * Example: with auto-resize on, a 64x32 region sets width 64 and height 32; with it off, or
     * with a null region, the current size is kept.
     */
    private void autoResize() {
        if (autoResize && region != null) {
            this.setWidth(region.getRegionWidth());
            this.setHeight(region.getRegionHeight());
        }
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        autoResize();
    }

    public boolean isBlendingEnabled() {
        return !blendingDisabled;
    }

    public void enableBlending() {
        blendingDisabled = false;
    }

    public void disableBlending() {
        blendingDisabled = true;
    }
}
