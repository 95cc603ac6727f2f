/*
 * Plays a libGDX Animation at a fixed point and rotation for a given number of seconds, then
 * removes itself from the stage and goes back to the pool. create fills every per-use field of a
 * pooled instance and adds it to GameStage, act advances the clock and ends the effect, and draw
 * shows the frame for the elapsed time.
 */
package com.prileren.jewels.scenes.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;

public class AnimationEffect extends Actor implements Pool.Poolable {

    private float time;
    private float duration;
    private Animation animation;

    public static void create(Animation animation, float duration, float x, float y, float rotate) {
        AnimationEffect effect = Pools.obtain(AnimationEffect.class);
        effect.setAnimation(animation);
        effect.setDuration(duration);
        effect.setX(x);
        effect.setY(y);
        effect.setRotation(rotate);
        GameStage.get().addEffect(effect, 1);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void act(float delta) {
        super.act(delta);

        time += delta;
        // The effect ends only once elapsed time passes duration. It is removed from the stage
        // before being freed so the reused instance is not drawn, and free calls reset, which
        // zeroes the clock for the next use.
        if (time > duration) {
            remove();
            Pools.free(this);
        }
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        TextureRegion region = animation.getKeyFrame(time);
        GraphicsUtils.drawCentered(batch, region, getX(), getY(), getRotation());
    }

    @Override
    public void reset() {
        time = 0;
        animation = null;
    }

}
