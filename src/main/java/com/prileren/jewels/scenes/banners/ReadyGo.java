/*
 * Ready-go banner: the ready_go image and sound; after the animation it hands its token to
 * readyGoCallback, then plays the Begin sound.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class ReadyGo extends Banner {
    public ReadyGo() {
        super("ready_go", Audios.ReadyGo);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.readyGoCallback(inputToken);
        Audios.playSound(Audios.Begin);
    }
}
