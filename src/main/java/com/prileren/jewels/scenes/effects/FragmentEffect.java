/*
 * Flings a texture fragment under constant downward acceleration with spin, and returns it to the
 * pool once it leaves the sides or bottom of a 480-wide area. When create gets no velocities, it
 * picks random horizontal, vertical and spin speeds. act moves the fragment with the Physics
 * helpers each frame and then checks the bounds.
 */
package com.prileren.jewels.scenes.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.physics.Physics;
import com.prileren.jewels.scenes.GameStage;

public class FragmentEffect extends Actor implements Pool.Poolable {

    private static final float WIDTH = 480;

    /**
     * Downward acceleration in pixels per second squared. There is no top bound, and this pull
     * brings every fragment back down.
     */
    private static final float ACCELERATE = -1920;

    private float vx;

    private float vy;

    /**
     * Spin speed in degrees per second, applied through rotate each frame.
     */
    private float vw;

    private TextureRegion region;
    private float radius;

    /**
     * Create a FragmentEffect with random velocity at the given position.
     *
     * @param region TextureRegion of this fragment.
     * @param x      center of TextureRegion.
     * @param y      center of TextureRegion.
     */
    public static void create(TextureRegion region, float x, float y) {
        create(region, x, y,
                MathUtils.random(-320, 320), MathUtils.random(-240, 640), MathUtils.random(-900, 900)
        );
    }

    public static void create(TextureRegion region, float x, float y, float vx, float vy, float vw) {
        FragmentEffect sprite = Pools.obtain(FragmentEffect.class);

        sprite.setX(x);
        sprite.setY(y);
        sprite.setVelocity(vx, vy, vw);
        sprite.setRegion(region);

        GameStage.get().addEffect(sprite, 0);
    }

    public void setVelocity(float vx, float vy, float vw) {
        this.vx = vx;
        this.vy = vy;
        this.vw = vw;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
        int width = region.getRegionWidth();
        int height = region.getRegionHeight();
        // The full diagonal of the region is used as an off-screen margin: a 30x40 region gives
        // 50.
        radius = (float) Math.sqrt(width * width + height * height);
    }

    public void act(float delta) {
        super.act(delta);

        // Position is advanced with the old vy before vy is updated, so both steps use the
        // velocity from the start of the frame.
        translate(Physics.s(vx, delta), Physics.s(vy, ACCELERATE, delta));
        vy = Physics.v(vy, ACCELERATE, delta);
        rotate(vw * delta);

        // The fragment is removed only once it is past the left, right or bottom edge by more than
        // radius, e.g. x below -50 or above 530 for a margin of 50.
        if (getX() < -radius || getX() > radius + WIDTH || getY() < -radius) {
            remove();
            Pools.free(this);
        }
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        GraphicsUtils.drawCentered(batch, region, getX(), getY(), getRotation());
    }

    @Override
    public void reset() {
        // Velocities and position are not cleared here, because create sets them on every reuse.
        region = null;
    }
}
