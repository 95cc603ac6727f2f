/*
 * Full-screen image of a white texture tinted black, where the alpha sets how strongly it dims
 * what lies beneath. The no-argument constructor uses Assets.maskOpacity, and setOpacity changes
 * the alpha later. fadeIn and fadeOut animate the alpha through actions.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.prileren.jewels.assets.Assets;

public class Mask extends Image {
    public Mask() {
        super(new TextureRegionDrawable(new TextureRegion(Assets.newTexture("white.png"))));
        setSize(Assets.width, Assets.height);
        setColor(0f, 0f, 0f, Assets.maskOpacity);
    }

    public Mask(float opacity) {
        super(new TextureRegionDrawable(new TextureRegion(Assets.newTexture("white.png"))));
        setSize(Assets.width, Assets.height);
        setColor(0f, 0f, 0f, opacity);
    }

    public void fadeIn(float duration) {
        // Actions.fadeIn ends at alpha 1, which is fully black, not at the opacity set earlier.
        addAction(Actions.fadeIn(duration));
    }

    public void fadeOut(float duration) {
        addAction(Actions.fadeOut(duration));
    }

    public void setOpacity(float opacity) {
        setColor(0f, 0f, 0f, opacity);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Resets the batch tint to opaque white after drawing, so actors drawn later are not
        // darkened or faded by the mask's color.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
