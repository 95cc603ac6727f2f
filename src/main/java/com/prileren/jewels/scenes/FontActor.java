/*
 * Actor that draws one text string at its position with a set text height, tinted by its colour
 * and faded by the parent alpha.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.assets.Fonts;
import com.prileren.jewels.graphics.GraphicsUtils;

public class FontActor extends Actor {

    /**
     * Factory combining the constructor with setPosition.
     */
    public static FontActor create(String text, float textHeight, float x, float y) {
        FontActor actor = new FontActor(text, textHeight);
        actor.setPosition(x, y);
        return actor;
    }

    private String text;
    private float textHeight;

    public FontActor(String text, float textHeight) {
        this.text = text;
        this.textHeight = textHeight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The batch colour is saved and restored around the draw so the tint and alpha do not leak
        // into what the batch draws next.
        GraphicsUtils.pushColor(batch);
        Color c = getColor();
        // Alpha multiplies in parentAlpha so the text fades with its group.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        Fonts.draw(batch, text, getX(), getY(), textHeight);
        GraphicsUtils.popColor(batch);
    }
}
