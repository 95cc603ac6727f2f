/*
 * Base stage sized to the asset width and height that draws with the game's shared SpriteBatch,
 * and creates a Background actor the first time any background setter runs.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;

public class JewelsStage extends Stage {
    private Background bg;

    public JewelsStage() {
        super(Assets.width, Assets.height,
              false, Jewels.game.spriteBatch);
    }

    public void setBackgroundImage(int image) {
        this.getBackground().setImage(image);
    }

    public void setBackgroundMask(float mask) {
        this.getBackground().setMask(mask);
    }

    public void setBackground(int image, float mask) {
        this.getBackground().setBackground(image, mask);
    }

    /**
     * Inserting at index 0 of the root keeps the background under every other actor, whenever they
     * are added; later calls reuse the same instance.
     */
    private Background getBackground() {
        if (bg == null) {
            bg = new Background();
            getRoot().addActorAt(0, bg);
        }
        return bg;
    }
}
