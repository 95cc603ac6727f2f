/*
 * Draws a selectable power-up button for one of four product types on top of SimpleButton. It adds
 * a selection image behind the button and a badge showing the owned count read from Jewels.state,
 * or an add icon when none are owned. It can also show a tilted free tag. Flags set from outside
 * switch these layers on and off; every draw reads them, so no refresh call is needed.
 */
package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.ProductType;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.scenes.ui.SimpleButton;

public class ProductButton extends SimpleButton {
    private boolean selected;
    private boolean countVisible = true;
    private boolean freeVisible = false;
    private ProductType type;

    /**
     * Only the four product types handled below are accepted; any other type makes getTextureName
     * throw an AssertionError during construction. Each instance looks up its own regions from the
     * game and store atlases.
     */
    public ProductButton(int id, ProductType type) {
        super(id);
        this.type = type;
        setTexture(Assets.game(), getTextureName(type));
        btn_product_selected = Assets.game().findRegion("btn_product_selected");
        btn_product_count = Assets.game().findRegion("btn_product_count");
        btn_product_add = Assets.game().findRegion("btn_product_add");
        store_price_free = Assets.store().findRegion("store_price_free");
        setSize(66, 68);
        setTouchableEdge(5);
    }

    private TextureRegion btn_product_selected;
    private TextureRegion btn_product_count;
    private TextureRegion btn_product_add;
    private TextureRegion store_price_free;

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Drawn before super.draw so that it sits behind the button, offset to surround it.
        if (selected) {
            batch.draw(btn_product_selected, getX() - 14, getY() - 12);
        }
        super.draw(batch, parentAlpha);
        if (countVisible) {
            batch.draw(btn_product_count, getX() + 38, getY());
            // Read from global state on every draw, so counts that change elsewhere show up at
            // once.
            int count = getCount(type);
            // A count of zero or below shows the add icon instead of a number.
            if (count > 0) {
                Numbers.draw(batch, String.valueOf(count), getX() + 54, getY() + 8, 36, 16, Numbers.Align.Center);
            } else {
                batch.draw(btn_product_add, getX() + 42, getY() + 4);
            }
        }
        if (freeVisible) {
            // Rotates the 41 by 18 free tag by -30 degrees about its own centre, which is placed
            // at (x + 52, y + 56).
            batch.draw(store_price_free, getX() + 52 - 20.5f, getY() + 56 - 9, 20.5f, 9, 41, 18, 1, 1, -30);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        // XOR with true flips the flag.
        this.selected ^= true;
    }

    public boolean isCountVisible() {
        return countVisible;
    }

    public void setCountVisible(boolean countVisible) {
        this.countVisible = countVisible;
    }

    public boolean isFreeVisible() {
        return freeVisible;
    }

    public void setFreeVisible(boolean freeVisible) {
        this.freeVisible = freeVisible;
    }

    private static String getTextureName(ProductType type) {
        switch (type) {
        case Hyper:
            return "btn_hyper";
        case Hammer:
            return "btn_hammer";
        case Shuffler:
            return "btn_shuffler";
        case Swapper:
            return "btn_swapper";
        default:
            throw new AssertionError();
        }
    }

    /**
     * Called from draw only while the count badge is visible; any type outside the four throws an
     * AssertionError.
     */
    private static int getCount(ProductType type) {
        switch (type) {
        case Hyper:
            return Jewels.state.hyperCount;
        case Hammer:
            return Jewels.state.hammerCount;
        case Shuffler:
            return Jewels.state.shufflerCount;
        case Swapper:
            return Jewels.state.swapperCount;
        default:
            throw new AssertionError();
        }
    }
}
