/*
 * Shows the arcade start banner, which states the level goal from ArcadeState, then hands control
 * back to the GameStage. begin picks the goal icon and sentence, attaches the actor to the game
 * stage and restarts a slide, bounce, shrink and fade animation. When the animation finishes, run
 * detaches the actor, calls GameStage.readyGoCallback with the stored token and plays the begin
 * sound.
 */
package com.prileren.jewels.scenes.banners;

import static com.badlogic.gdx.math.Interpolation.sine;
import static com.badlogic.gdx.math.Interpolation.sineIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Fonts;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.states.ArcadeState;

import java.util.Locale;

class ReadyGoArcade extends Actor implements Runnable {
    private TextureRegion bg;
    private TextureRegion type;
    private String text;
    private int inputToken;

    public ReadyGoArcade() {
        super();
        // Height 2 is only used to centre the banner vertically; draw paints the full
        // 92-pixel-high image from y.
        setSize(502, 2);
        setTouchable(Touchable.disabled);
        bg = Assets.banner().findRegion("ready_go_arcade");
    }

    public void begin(int inputToken) {
        this.inputToken = inputToken;

        // Any other type falls to default and keeps the icon and text from the previous call.
        switch (ArcadeState.type) {
            case MovesFlip:
                type = Assets.banner().findRegion("ready_go_moves_flip");
                text = String.format(Locale.US, "Remove all bricks in %d moves.",
                        ArcadeState.limitMoves);
                break;
            case MovesObject:
                type = Assets.banner().findRegion("ready_go_moves_object");
                text = String.format(Locale.US, "Collect goal stars in %d moves.",
                        ArcadeState.limitMoves);
                break;
            case MovesScore:
                type = Assets.banner().findRegion("ready_go_moves_score");
                text = String.format(Locale.US, "Get %d points in %d moves.",
                        ArcadeState.goalScore, ArcadeState.limitMoves);
                break;
            case TimeFlip:
                type = Assets.banner().findRegion("ready_go_time_flip");
                text = String.format(Locale.US, "Remove all bricks in %d seconds.",
                        ArcadeState.limitTime);
                break;
            default:
                break;
        }

        GameStage.get().addActor(this);
        // Clearing actions restarts the animation cleanly if begin is called while a previous run
        // is still playing.
        clearActions();

        // It starts just off the right edge; scale and alpha are reset because the previous run
        // left them at 0.4 and transparent.
        setPosition(Assets.width, (Assets.height - getHeight()) / 2f);
        setScale(1f);
        getColor().a = 1f;

        // With a width of 480, the first slide moves by (480 - 502) / 2 - 10 - 480 = -501, landing
        // at -21. The bounces add 20 - 15 + 5 = 10, ending at -11, which is centred. It then holds
        // for a second and shrinks toward (275, 725), fading only in the last 0.1 seconds.
        addAction(sequence(
                delay(0.5f),
                moveBy((Assets.width - getWidth()) / 2f - 10f - Assets.width, 0f, 0.2f, sine),
                moveBy(20, 0, 0.08f),
                moveBy(-15, 0, 0.08f),
                moveBy(5, 0, 0.08f),
                delay(1f),
                parallel(
                        moveTo(275f, 725f, 0.5f, sineIn),
                        scaleTo(0.4f, 0.4f, 0.5f, sineIn),
                        delay(0.4f, fadeOut(0.1f))
                ),
                Actions.run(this)
        ));
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float scale = getScaleX();
        GraphicsUtils.pushColor(batch);
        batch.setColor(getColor());
        // Scale is applied by hand from the bottom-left corner, so the shrink keeps that corner
        // fixed at the moveTo target.
        batch.draw(bg, x, y, scale * 502, scale * 92);
        batch.draw(type, x + scale * 12, y + scale * 4, scale * 82, scale * 83);
        Fonts.draw(batch, text, x + scale * 104, y + scale * 39, scale * 14);
        GraphicsUtils.popColor(batch);
    }

    @Override
    public void run() {
        // Removal comes before the callback, so the banner is off the stage before the game takes
        // input again.
        remove();
        GameStage.get().readyGoCallback(inputToken);
        Audios.playSound(Audios.Begin);
    }
}
