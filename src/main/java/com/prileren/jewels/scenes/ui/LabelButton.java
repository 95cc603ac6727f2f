/*
 * Button whose label is drawn with a BitmapFont picked by state: the disabled font when not
 * touchable, the pressed font while pressed, and otherwise the normal font. A state font left null
 * falls back to the normal font. The label is centred on the actor's origin and tinted with the
 * actor colour.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class LabelButton extends SimpleButton {
    public LabelButton(int buttonId, String label) {
        super(buttonId);
        this.label = label;
    }

    private BitmapFont normalFont;
    private BitmapFont pressedFont;
    private BitmapFont disabledFont;
    protected String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Disabled is checked before pressed, so a disabled button never shows the pressed font.
        if (!isEnabled()) {
            drawLabel(batch, parentAlpha, disabledFont);
        } else if (isPressed()) {
            drawLabel(batch, parentAlpha, pressedFont);
        } else {
            drawLabel(batch, parentAlpha, normalFont);
        }
    }

    protected void drawLabel(SpriteBatch batch, float parentAlpha, BitmapFont font) {
        // normalFont must be set before drawing, since it is both the default and the fallback for
        // unset state fonts.
        if (font == null) {
            font = normalFont;
        }
        Color fontColor = font.getColor();
        Color color = getColor();
        font.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        BitmapFont.TextBounds textBounds = font.getBounds(label);
        font.draw(batch, label,
                getX() + getOriginX() - textBounds.width * 0.5f, getY() + getOriginY() + textBounds.height * 0.5f);

        font.setColor(fontColor);
    }

    /**
     * Clears the pressed and disabled fonts to null, so every state then draws with the normal
     * font.
     */
    public void setFont(BitmapFont normalFont) {
        setFont(normalFont, null);
    }

    public void setFont(BitmapFont normalFont, BitmapFont pressedFont) {
        setFont(normalFont, pressedFont, null);
    }

    public void setFont(BitmapFont normalFont, BitmapFont pressedFont, BitmapFont disabledFont) {
        this.normalFont = normalFont;
        this.pressedFont = pressedFont;
        this.disabledFont = disabledFont;
    }

    public void setNormalFont(BitmapFont normalFont) {
        this.normalFont = normalFont;
    }

    public void setPressedFont(BitmapFont pressedFont) {
        this.pressedFont = pressedFont;
    }

    public void setDisabledFont(BitmapFont disabledFont) {
        this.disabledFont = disabledFont;
    }
}
