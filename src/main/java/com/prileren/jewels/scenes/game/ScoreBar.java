/*
 * Shows the current level and a score that counts up toward each new score from the shared game
 * state. act polls the score and retargets an integer Slider when it changes, and draw renders the
 * background, the level and the slider's value with the Numbers digit renderer. The arcade flag
 * only picks a narrower background and size. Call start first so the display begins at the current
 * score without counting up.
 */
package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Numbers;

public class ScoreBar extends Actor {
    private static final int bgWidth = 280;
    private static final int bgWidthArcade = 197;
    private static final int bgHeight = 74;

    private TextureRegion bg;

    /**
     * The arcade background is narrower (197 rather than 280), and the score is centred on
     * whichever width is set here.
     */
    public ScoreBar(boolean isArcade) {
        TextureAtlas atlas = Assets.game();
        if (isArcade) {
            bg = atlas.findRegion("arcade_score");
            setSize(bgWidthArcade, bgHeight);
        } else {
            bg = atlas.findRegion("score");
            setSize(bgWidth, bgHeight);
        }

        setTouchable(Touchable.disabled);
    }

    public ScoreBar() {
        this(false);
    }

    public void start() {
        expectedScore = getScore();
        slider.reset();
    }

    private int expectedScore;

    @Override
    public void act(float delta) {
        super.act(delta);

        int score = getScore();
        if (expectedScore != score) {
            expectedScore = score;
            slider.setup(score);
        }
        slider.update(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Saves the batch colour as packed float bits and restores it at the end, so the tint set
        // below does not leak to later actors.
        float color = batch.getColor().toFloatBits();
        {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

            float x = getX();
            float y = getY();
            batch.draw(bg, x, y, getWidth(), getHeight());

            String level = String.valueOf(getLevel());
            Numbers.draw(batch, level,
                    x + 38, y + 26,
                    42, 22,
                    Numbers.Align.Center);

            String score = String.valueOf(slider.value);
            // Centres the score using an average digit width, so a 4-digit score starts 26 + (280
            // - 4w) / 2 in, where w is that average width.
            Numbers.draw(batch, score,
                    x + 26 + (getWidth() - score.length() * Numbers.averageWidth(20)) / 2, y + 27,
                    20);
        }
        batch.setColor(color);
    }

    private static int getLevel() {
        return Jewels.state.getLevel();
    }

    private static int getScore() {
        return Jewels.state.getScore();
    }

    /**
     * Integer form of the progress gauge's easing. The cast truncates each step, and the final
     * frame sets value to end exactly. Example: easing 100 to 200 at 0.3 s gives 100 + (int)(100 *
     * 0.707) = 170.
     */
    private class Slider {
        private static final float duration = 0.6f;

        private int start;
        private int end;
        private float time;

        public int value;

        public void reset() {
            value = end = start = expectedScore;
            time = 0;
        }

        public void setup(int target) {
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
                    value = start + (int) ((end - start) * Interpolation.sineOut.apply(time / duration));
                }
            }
        }
    }

    private final Slider slider = new Slider();
}
