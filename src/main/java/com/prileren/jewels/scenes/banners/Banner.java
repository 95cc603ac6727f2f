/*
 * Drops a named banner image from above the stage onto the game stage, bounces it, then grows and
 * fades it out, playing its sound as it starts. When the animation ends, run removes the banner
 * and hands the stored input token to the subclass's stage callback. Each subclass fixes only the
 * image, the sound and which callback gets the token. begin can be called again on the same
 * instance because it clears pending actions and resets position, scale and alpha.
 */
package com.prileren.jewels.scenes.banners;

import static com.badlogic.gdx.math.Interpolation.sineOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.ui.SimpleImage;

abstract class Banner extends SimpleImage implements Runnable {
    private final int sound;
    private int inputToken;

    Banner(String name, int sound) {
        super(Assets.banner(), name);
        this.sound = sound;
        setOrigin(getWidth() / 2f, getHeight() / 2f);
        setTouchable(Touchable.disabled);
    }

    public void begin(int inputToken) {
        this.inputToken = inputToken;
        GameStage.get().addActor(this);
        clearActions();

        setPosition((Assets.width - getWidth()) / 2f, Assets.height);
        setScale(1f);
        getColor().a = 1f;

        // Half the banner's height plus 345 down in half a second, then five 0.05 s bounces (+30,
        // -20, +15, -10, +5, net +20), a 0.3 s hold, a 0.1 s double-and-fade, then run.
        addAction(sequence(
                moveBy(0f, -(getHeight() / 2f + 345f), 0.5f, sineOut),
                moveBy(0f, 30, 0.05f),
                moveBy(0f, -20, 0.05f),
                moveBy(0f, 15, 0.05f),
                moveBy(0f, -10, 0.05f),
                moveBy(0f, 5, 0.05f),
                delay(0.3f),
                parallel(
                        scaleTo(2f, 2f, 0.1f),
                        fadeOut(0.1f)
                ),
                Actions.run(this)
        ));

        Audios.playSound(sound);
    }

    @Override
    public void run() {
        remove();
        callback(GameStage.get(), inputToken);
    }

    protected abstract void callback(GameStage stage, int inputToken);
}
