/*
 * Button that draws a text label centred on its origin over whatever SimpleButton draws. It tints
 * the text with the actor colour times parentAlpha and restores the batch colour afterwards.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prileren.jewels.assets.Fonts;
import com.prileren.jewels.graphics.GraphicsUtils;

public class FontButton extends SimpleButton {
    protected String label;
    /**
     * Also used as a vertical offset: the label is drawn half this height below the origin.
     */
    protected float fontHeight;
    /**
     * Zero or negative means no width limit; a positive value is passed to Fonts.draw as a width
     * bound.
     */
    protected float maxWidth;

    public FontButton(int id, String label) {
        this(id, label, 20);
    }

    public FontButton(int id, String label, float fontHeight) {
        super(id);
        this.label = label;
        this.fontHeight = fontHeight;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getFontHeight() {
        return fontHeight;
    }

    public void setFontHeight(float fontHeight) {
        this.fontHeight = fontHeight;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Called first so the label is drawn on top of the button's base image.
        super.draw(batch, parentAlpha);
        GraphicsUtils.pushColor(batch);
        {
            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            // The two branches differ only in whether maxWidth is passed; both centre horizontally
            // on the origin.
            if (maxWidth <= 0) {
                Fonts.draw(batch, label,
                        getX() + getOriginX(), getY() + getOriginY() - 0.5f * fontHeight,
                        fontHeight, Fonts.Align.Center);
            } else {
                Fonts.draw(batch, label,
                        getX() + getOriginX(), getY() + getOriginY() - 0.5f * fontHeight,
                        maxWidth, fontHeight, Fonts.Align.Center);
            }
        }
        GraphicsUtils.popColor(batch);
    }
}
