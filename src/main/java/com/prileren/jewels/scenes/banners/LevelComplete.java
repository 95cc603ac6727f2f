/*
 * Level-complete banner: the level_complete image and sound, with its token passed to the stage's
 * levelCompleteCallback once the animation ends.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class LevelComplete extends Banner {
    public LevelComplete() {
        super("level_complete", Audios.LevelComplete);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.levelCompleteCallback(inputToken);
    }
}
