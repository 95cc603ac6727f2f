/*
 * Out-of-time banner: the out_of_time image and sound, with its token passed to the stage's
 * outOfTimeCallback after the animation.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class OutOfTime extends Banner {
    public OutOfTime() {
        super("out_of_time", Audios.OutOfTime);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.outOfTimeCallback(inputToken);
    }
}
