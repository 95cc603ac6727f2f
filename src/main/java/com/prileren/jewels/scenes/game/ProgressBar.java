/*
 * Draws a fill gauge for level progress in Classic and Time modes, easing the fill toward each new
 * value, and a pulsing warning strip with a repeating sound when Time progress runs low. Each act
 * call reads the progress from the shared game state. When it differs from the last value read,
 * the inner Slider is retargeted, and draw uses the eased value. Call start before the first act
 * so the gauge snaps to the current progress instead of easing up from zero.
 */
package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.states.JewelsState;

public class ProgressBar extends Actor {
    /**
     * Pixel layout of the frame pieces relative to the actor origin; the two side pieces are full
     * height and the middle strip sits at the top.
     */
    private static final int bgLeftX = 0;
    private static final int bgLeftY = 0;
    private static final int bgLeftWidth = 115;
    private static final int bgLeftHeight = 202;

    private static final int bgMiddleX = 115;
    private static final int bgMiddleY = 132;
    private static final int bgMiddleWidth = 255;
    private static final int bgMiddleHeight = 70;

    private static final int bgRightX = 370;
    private static final int bgRightY = 0;
    private static final int bgRightWidth = 110;
    private static final int bgRightHeight = 202;

    private static final int bgWidth = bgLeftWidth + bgMiddleWidth + bgRightWidth;
    private static final int bgHeight = bgLeftHeight;

    /**
     * The liquid starts liquidX in and is liquidRight wide when empty, plus up to liquidFull more
     * at full progress.
     */
    private static final int liquidX = 106;
    private static final int liquidY = 140;
    private static final int liquidHeight = 38;
    private static final int liquidFull = 182;
    private static final int liquidRight = 54;

    private static final int colorRGB = 0x1EEF2E;

    private TextureRegion bgLeft;
    private TextureRegion bgMiddle;
    private TextureRegion bgRight;
    private NinePatch liquid;
    private TextureRegion warning;


    public ProgressBar() {
        TextureAtlas atlas = Assets.game();
        bgLeft = atlas.findRegion("progress_left");
        bgMiddle = atlas.findRegion("progress_middle");
        bgRight = atlas.findRegion("progress_right");

        // Only the right edge is fixed, so the liquid's rounded tip keeps its shape while the left
        // part stretches.
        liquid = new NinePatch(atlas.findRegion("progress_liquid"), 0, liquidRight, 0, 0);
        warning = atlas.findRegion("border_warning_below");

        setSize(bgWidth, bgHeight);
        setTouchable(Touchable.disabled);
    }

    public void start() {
        // Syncing expectedProgress first means reset puts start, end and value all at the current
        // progress, so no animation plays.
        expectedProgress = getProgress();
        slider.reset();
    }

    private float expectedProgress;

    @Override
    public void act(float delta) {
        super.act(delta);

        float progress = getProgress();
        // Retargets only on change, so a steady value lets a running ease finish instead of
        // restarting its timer every frame.
        if (expectedProgress != progress) {
            expectedProgress = progress;
            slider.setup(progress);
        }
        slider.update(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        GraphicsUtils.pushColor(batch);
        {
            // The warning alpha is set without parentAlpha, so the strip still pulses while the
            // actor fades.
            updateWarningAlpha();
            if (warningAlpha > 0) {
                batch.setColor(1, 1, 1, warningAlpha);
                batch.draw(warning, getX(), getY() + 159);
            }

            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            // Liquid is drawn before the frame so the frame pieces cover its edges. At an eased
            // value of 0.5 the width is 54 + 0.5 * 182 = 145.
            liquid.draw(batch, getX() + liquidX, getY() + liquidY, liquidRight + limit(slider.value) * liquidFull, liquidHeight);
            batch.draw(bgLeft, getX() + bgLeftX, getY() + bgLeftY, bgLeftWidth, bgLeftHeight);
            batch.draw(bgMiddle, getX() + bgMiddleX, getY() + bgMiddleY, bgMiddleWidth, bgMiddleHeight);
            batch.draw(bgRight, getX() + bgRightX, getY() + bgRightY, bgRightWidth, bgRightHeight);
        }
        GraphicsUtils.popColor(batch);
    }

    /**
     * Any mode outside the three handled cases yields 0.
     */
    private static float getProgress() {
        switch (Jewels.state.getMode()) {
            case Classic:
                return getProgress_Classic();

            case Time:
                return getProgress_Time();

            case Arcade:
                return getProgress_Arcade();
        }
        return 0;
    }

    private static float getProgress_Classic() {
        JewelsState.Classic classic = Jewels.state.classic;
        // The cast forces floating-point division, so a partial level gives a fraction such as 0.4
        // rather than 0.
        return (float) classic.levelProgress / Rules.Classic.levelScore(classic.level);
    }

    private static float getProgress_Time() {
        JewelsState.Time time = Jewels.state.time;
        return (time.levelProgress - time.restElapse) / Rules.Time.levelScore(time.level);
    }

    @Deprecated
    private static float getProgress_Arcade() {
        return ArcadeState.remainingTime / ArcadeState.limitTime;
    }

    /**
     * Eases value from start to end over 0.6 seconds with sineOut. setup begins from the current
     * value, so a retarget in the middle of an ease carries on from where the fill is. Example:
     * easing 0.2 to 0.6 at 0.3 s gives 0.2 + 0.4 * sin(pi/4), about 0.483.
     */
    private class Slider {
        private static final float duration = 0.6f;

        private float start;
        private float end;
        private float time;

        public float value;

        public void reset() {
            value = end = start = expectedProgress;
            time = 0;
        }

        public void setup(float target) {
            start = value;
            end = target;
            time = 0;
        }

        public void update(float delta) {
            if (value != end) {
                time += delta;
                if (time >= duration) {
                    value = end;
                } else {
                    value = start + (end - start) * Interpolation.sineOut.apply(time / duration);
                }
            }
        }
    }

    private final Slider slider = new Slider();

    /**
     * Clamps to [0, 1] so overshoot or negative progress never draws the liquid past the frame or
     * shorter than its fixed tip.
     */
    private static float limit(float value) {
        if (value > 1) {
            return 1;
        } else if (value < 0) {
            return 0;
        }
        return value;
    }

    /**
     * Reads the raw clamped progress rather than the eased value, so it points at where the fill
     * is heading. At progress 1 it is x + 106 + 182 + 54 - 5 = x + 337.
     */
    public float getCurrentX() {
        return getX() + liquidX + limit(getProgress()) * liquidFull + liquidRight - 5;
    }

    public float getCurrentY() {
        // liquidHeight / 2 is integer division, giving 19, so the point is y + 159, the vertical
        // centre of the liquid.
        return getY() + liquidY + liquidHeight / 2;
    }

    private final Color tmpColor = new Color();

    /**
     * Returns one shared instance that each call overwrites; callers should copy it if they keep
     * it.
     */
    public Color getCurrentColor() {
        Color.rgb888ToColor(tmpColor, colorRGB);
        tmpColor.a = 1;
        return tmpColor;
    }

    private float warningTime;
    private float warningAlpha;

    public float getWarningAlpha() {
        return warningAlpha;
    }

    // Pulses the warning border once per second while time mode progress is low
    private void updateWarningAlpha() {
        // Any other mode, or progress above 15%, clears both fields so the next pulse starts from
        // its dimmest point.
        if (!Jewels.state.isTimeMode() || getProgress_Time() > 0.15f) {
            warningAlpha = 0;
            warningTime = 0;
            return;
        }

        warningTime += Gdx.graphics.getDeltaTime();
        // Each time a full second passes, the wrap plays the warning sound once, and only while
        // this stage is current and taking input.
        if (warningTime >= 1f) {
            warningTime %= 1f;
            if (GameStage.get().isInputEnabled() && GameStage.get().isCurrentStage()) {
                Audios.playSound(Audios.Warning);
            }
        }
        // Triangle wave peaking at 0.5 s: at 0.25 s alpha is 0.4 + 0.3 = 0.7, and at 0.5 s it is
        // 1.0, then it falls back to 0.4.
        if (warningTime <= .5f) {
            warningAlpha = 0.4f + 1.2f * warningTime;
        } else {
            warningAlpha = 0.4f + 1.2f * (1 - warningTime);
        }
    }
}
