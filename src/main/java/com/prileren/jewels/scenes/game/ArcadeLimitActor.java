/*
 * Draws the arcade limit bar, which shows either the moves left or the time left, as an actor that
 * ignores touch. Each draw first advances a pulsing warning state, then draws frames, progress art
 * and the number. The progress art is tinted through four stops by gradientPercent, and the two
 * neighbouring frames are cross-faded between stops. Public getters expose the bar's tip position,
 * its current gradient colour and the warning alpha. Textures come from a lazily loaded nested
 * holder registered with Assets.
 */
package com.prileren.jewels.scenes.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.utils.StringUtils;

public class ArcadeLimitActor extends Actor {
    /**
     * Converts 0–255 channels to the 0–1 floats Color uses, with full alpha.
     */
    private static Color rgb(int r, int g, int b) {
        return new Color(r / 255f, g / 255f, b / 255f, 1f);
    }

    /**
     * Four gradient stops, 0 for plenty left and 3 for nearly out, matching the four progress
     * frames so getCurrentColor stays in step with the drawn bar.
     */
    private static final Color[] colors = {
            rgb(23, 195, 229), rgb(23, 229, 23), rgb(229, 229, 23), rgb(229, 57, 23) };

    public ArcadeLimitActor() {
        setPosition(0, 653);
        setTouchable(Touchable.disabled);
    }

    /**
     * Reused by getCurrentColor to avoid allocating a Color each frame.
     */
    private final Color tmpColor = new Color();
    /**
     * warningTime cycles from 0 to 1 second; warningAlpha is derived from it and fades the warning
     * image.
     */
    private float warningAlpha;
    private float warningTime;

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        LimitAssets.load();

        final float x = getX();
        final float y = getY();

        // Advanced inside draw, so the pulse and the warning sound only progress while this actor
        // is being drawn.
        updateWarningAlpha();

        switch (ArcadeState.type.limit) {
        case Moves:
            if (warningAlpha > 0.0f) {
                GraphicsUtils.pushColor(batch);
                batch.setColor(1f, 1f, 1f, warningAlpha);
                batch.draw(LimitAssets.limit_moves_warning, x, y + 8);
                GraphicsUtils.popColor(batch);
            }
            batch.draw(LimitAssets.limit_moves_frame_left, x, y - 1);
            batch.draw(LimitAssets.limit_moves_frame_middle, x + 170, y - 1);
            batch.draw(LimitAssets.limit_moves_frame_right, x + 310, y - 1);

            float percent = gradientPercent();
            // Exact 0 and 1 come only from the clamped branches of gradientPercent; handling them
            // here keeps the blend below from reading index 4.
            if (percent == 0.0f) {
                batch.draw(LimitAssets.limit_moves_progress[0], x + 203, y + 1);
            } else if (percent == 1.0f) {
                batch.draw(LimitAssets.limit_moves_progress[3], x + 203, y + 1);
            } else { // blend between the two adjacent progress frames
                // Example: percent 0.5 gives position 1.5, so frame 1 is drawn opaque and frame 2
                // over it at alpha 0.5. Because percent is below 1 here, index is at most 2, so
                // the atlas must provide at least four limit_moves_progress regions.
                float position = percent * 3;
                int index = (int) position;
                batch.draw(LimitAssets.limit_moves_progress[index], x + 203, y + 1);
                GraphicsUtils.pushColor(batch);
                batch.setColor(1f, 1f, 1f, position - index);
                batch.draw(LimitAssets.limit_moves_progress[index + 1], x + 203, y + 1);
                GraphicsUtils.popColor(batch);
            }

            Numbers.draw(batch, StringUtils.toString(ArcadeState.remainingMoves), x + 241, y + 5, 25,
                    Numbers.Align.Center);
            break;
        case Time:
            batch.draw(LimitAssets.limit_time_bg, x + 11, y);

            // Fraction of time left, used to scale the bar width; for example, 30 of 60 seconds
            // gives 0.5 and a 228-unit bar.
            float progress = getProgress();

            // percent was declared in the Moves case, and all cases share the switch block's
            // scope, so it is reassigned here rather than declared again.
            percent = gradientPercent();
            if (percent == 0.0f) {
                // The nine-patch keeps its 8-unit end caps and stretches only its middle to the
                // progress width.
                LimitAssets.limit_time_progress[0].draw(batch, x + 12, y + 1, progress * 456, 22);
            } else if (percent == 1.0f) {
                LimitAssets.limit_time_progress[3].draw(batch, x + 12, y + 1, progress * 456, 22);
            } else {
                float position = percent * 3;
                int index = (int) position;
                LimitAssets.limit_time_progress[index].draw(batch, x + 12, y + 1, progress * 456, 22);
                GraphicsUtils.pushColor(batch);
                batch.setColor(1f, 1f, 1f, position - index);
                LimitAssets.limit_time_progress[index + 1].draw(batch, x + 12, y + 1, progress * 456, 22);
                GraphicsUtils.popColor(batch);
            }

            // Drawn after the bar and before the frame, so the frame overlaps the warning image.
            if (warningAlpha > 0.0f) {
                GraphicsUtils.pushColor(batch);
                batch.setColor(1f, 1f, 1f, warningAlpha);
                batch.draw(LimitAssets.limit_time_warning, x, y + 17);
                GraphicsUtils.popColor(batch);
            }

            batch.draw(LimitAssets.limit_time_frame, x, y);

            // Rounding up keeps the display from reading 0:00 while a fraction of a second
            // remains; for example, 4.2 seconds shows 0:05.
            Numbers.draw(batch, time((int) Math.ceil(ArcadeState.remainingTime)), x + 240, y + 4, 17,
                    Numbers.Align.Center);
            break;
        }
    }

    /**
     * Formats whole seconds as m:ss and pads seconds under ten; for example, 65 becomes 1:05.
     * Minutes are neither padded nor capped.
     */
    private static String time(int time) {
        int minute = time / 60;
        int second = time % 60;
        if (second >= 10) {
            return minute + ":" + second;
        } else {
            return minute + ":0" + second;
        }
    }

    /**
     * Right end of the time bar, using the same 12 offset and 456 width as the nine-patch draw; it
     * uses time progress whatever the limit kind.
     */
    public float getCurrentX() {
        return getX() + 12 + getProgress() * 456;
    }

    /**
     * Vertical middle of the 22-unit bar drawn at y + 1.
     */
    public float getCurrentY() {
        return getY() + 12;
    }

    /**
     * Returns the shared tmpColor, which the next call overwrites, so a caller that keeps it must
     * copy it.
     */
    public Color getCurrentColor() {
        float percent = gradientPercent();

        if (percent == 0.0f) {
            tmpColor.set(colors[0]);
        } else if (percent == 1.0f) {
            tmpColor.set(colors[3]);
        } else { // 0: percent < 0.33f; 1: 0.33f < percent < 0.66f; 2: 0.66f <
                 // percent < 1.0f
            float position = percent * 3;
            int index = (int) position;
            int nextIndex = index + 1;
            // Linear blend of RGB between the two neighbouring stops; for example, percent 0.5
            // gives offset 0.5, an equal mix of stops 1 and 2.
            float offset = position - index;
            float offset1 = 1.0f - offset;
            tmpColor.set(colors[index].r * offset1 + colors[nextIndex].r * offset,
                    colors[index].g * offset1 + colors[nextIndex].g * offset,
                    colors[index].b * offset1 + colors[nextIndex].b * offset, 1.0f);
        }

        return tmpColor;
    }

    /**
     * Value left by the most recent draw; it is not recomputed here.
     */
    public float getWarningAlpha() {
        return warningAlpha;
    }

    private void updateWarningAlpha() {
        // Once the game has ended or the goal is reached, the pulse stops, and it restarts from
        // zero if the warning range is entered again.
        if (ArcadeState.end || ArcadeState.achieve) {
            warningAlpha = 0.0f;
            warningTime = 0.0f;
            return;
        }

        switch (ArcadeState.type.limit) {
        case Moves:
            // Pulsing begins at five moves or fewer, or twelve seconds or fewer, while the
            // gradient only reaches its last stop at five moves or ten seconds.
            if (ArcadeState.remainingMoves > 5) {
                warningAlpha = 0.0f;
                warningTime = 0.0f;
                return;
            }
            break;
        case Time:
            if (ArcadeState.remainingTime > 12.0f) {
                warningAlpha = 0.0f;
                warningTime = 0.0f;
                return;
            }
            break;
        }

        warningTime += Gdx.graphics.getDeltaTime();
        // Each full second wraps the timer and keeps the overshoot, so the first beep comes one
        // second after the warning range is entered. Only time limits beep, and only while the
        // game stage is current and accepting input.
        if (warningTime >= 1.0f) {
            warningTime %= 1.0f;
            if (ArcadeState.type.limit == Rules.Arcade.LimitType.Time) {
                if (GameStage.get().isInputEnabled() && GameStage.get().isCurrentStage()) {
                    Audios.playSound(Audios.Warning);
                }
            }
        }
        // Triangle wave: 0.4 at the start of each second, rising to 1.0 at half a second and
        // falling back toward 0.4; for example, warningTime 0.25 gives 0.7.
        if (warningTime <= 0.5f) {
            warningAlpha = 0.4f + warningTime * 1.2f;
        } else {
            warningAlpha = 0.4f + (1.0f - warningTime) * 1.2f;
        }
    }

    private static float getProgress() {
        return ArcadeState.remainingTime / ArcadeState.limitTime;
    }

    /**
     * Maps the remaining budget to 0..1 for the gradient, with moves running from 15 down to 5 and
     * time from 20 down to 10 seconds; for example, 10 moves gives 0.5 and 14 seconds gives 0.6.
     */
    private static float gradientPercent() {
        switch (ArcadeState.type.limit) {
        case Moves:
            if (ArcadeState.remainingMoves >= 15) {
                return 0.0f;
            } else if (ArcadeState.remainingMoves <= 5) {
                return 1.0f;
            } else {
                return (15 - ArcadeState.remainingMoves) / 10.0f;
            }
        case Time:
            if (ArcadeState.remainingTime >= 20.0f) {
                return 0.0f;
            } else if (ArcadeState.remainingTime <= 10.0f) {
                return 1.0f;
            } else {
                return (20.0f - ArcadeState.remainingTime) / 10.0f;
            }
        // Reached only by limit kinds without a case here, which stay on the first stop.
        default:
            return 0.0f;
        }
    }

    /**
     * Lazily loaded regions shared by every limit actor.
     */
    private static class LimitAssets implements AssetUsage {
        static {
            Assets.registerUsage(new LimitAssets());
        }

        public static TextureRegion limit_moves_frame_left;
        public static TextureRegion limit_moves_frame_middle;
        public static TextureRegion limit_moves_frame_right;
        public static TextureRegion[] limit_moves_progress;
        public static TextureRegion limit_moves_warning;
        public static TextureRegion limit_time_bg;
        public static TextureRegion limit_time_frame;
        public static NinePatch[] limit_time_progress;
        public static TextureRegion limit_time_warning;

        @Override
        public void disposeAssets() {
            limit_moves_frame_left = null;
            limit_moves_frame_middle = null;
            limit_moves_frame_right = null;
            limit_moves_progress = null;
            limit_moves_warning = null;
            limit_time_bg = null;
            limit_time_frame = null;
            limit_time_progress = null;
            limit_time_warning = null;
        }

        public static void load() {
            // Only this field is checked, so a reload happens only after disposeAssets has nulled
            // it.
            if (limit_moves_frame_left != null) {
                return;
            }
            TextureAtlas gameAtlas = Assets.game();
            limit_moves_frame_left = gameAtlas.findRegion("limit_moves_frame_left");
            limit_moves_frame_middle = gameAtlas.findRegion("limit_moves_frame_middle");
            limit_moves_frame_right = gameAtlas.findRegion("limit_moves_frame_right");
            // findRegions collects the indexed regions that share one name; draw uses indices up
            // to 3.
            limit_moves_progress = gameAtlas.findRegions("limit_moves_progress").toArray(TextureRegion.class);
            limit_moves_warning = gameAtlas.findRegion("limit_moves_warning");
            limit_time_bg = gameAtlas.findRegion("limit_time_bg");
            limit_time_frame = gameAtlas.findRegion("limit_time_frame");
            Array<AtlasRegion> limit_time_progressTmp = gameAtlas.findRegions("limit_time_progress");
            limit_time_progress = new NinePatch[limit_time_progressTmp.size];
            for (int i = 0; i < limit_time_progressTmp.size; i++) {
                // Left and right borders of 8 units with none at top or bottom, so stretching is
                // horizontal only.
                limit_time_progress[i] = new NinePatch(limit_time_progressTmp.get(i), 8, 8, 0, 0);
            }
            limit_time_warning = gameAtlas.findRegion("limit_time_warning");
        }
    }
}
