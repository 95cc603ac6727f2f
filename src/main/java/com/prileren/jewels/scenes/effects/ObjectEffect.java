/*
 * Plays a burst for a special gem: its region grows twentyfold while spinning and fading, and then
 * the actor is freed. create takes a pooled actor, and init picks the region from the gem type,
 * resets the transform and queues the actions. draw renders the region scaled and rotated about
 * its centre.
 */
package com.prileren.jewels.scenes.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.actions.FreeAction;

public class ObjectEffect extends Actor implements Pool.Poolable {

    private TextureRegion region;

    /**
     * Create a ObjectEffect.
     *
     * @param type type 14 uses "object1", any other "object2"
     * @param x    position of region
     * @param y    position of region
     */
    public static void create(int type, float x, float y) {
        ObjectEffect sprite = Pools.obtain(ObjectEffect.class);

        sprite.init(type, x, y);

        GameStage.get().addEffect(sprite, 4);
    }

    @Override
    public void reset() {
        region = null;
    }

    private void init(int type, float x, float y) {

        String regionName;

        // Only Gem.TYPE_OBJECT1 selects object1; every other type falls back to object2.
        if (type == Gem.TYPE_OBJECT1) {
            regionName = "object1";
        } else {
            regionName = "object2";
        }

        region = Assets.gem().findRegion(regionName);
        setPosition(x, y);
        // Size is one cell with the origin at its middle, so scaling and rotation pivot on the
        // centre while x and y stay the lower-left corner.
        setSize(Assets.cellSize, Assets.cellSize);
        setOrigin(Assets.halfCellSize, Assets.halfCellSize);
        // A reused actor ends its last run at alpha 0, scale 20 and rotated 144 degrees, so all
        // three are restored here.
        getColor().a = 1;
        setScale(1);
        setRotation(0);

        // Scale and rotation run together over 0.8 s, while the fade waits 0.4 s and then takes
        // the remaining 0.4 s.
        addAction(Actions.sequence(Actions.parallel(
                Actions.delay(0.4f, Actions.fadeOut(0.4f)),
                Actions.scaleTo(20, 20, 0.8f, Interpolation.sineIn),
                Actions.rotateBy(144, 0.8f, Interpolation.sine)), FreeAction.free()));
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        // The batch tint is saved and restored around the draw so that only this actor is faded.
        float color = batch.getColor().toFloatBits();

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        batch.setColor(color);
    }

}
