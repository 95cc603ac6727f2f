/*
 * Level-up banner: the level_up image and sound, with its token passed to the stage's
 * levelUpCallback after the animation.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class LevelUp extends Banner {
    public LevelUp() {
        super("level_up", Audios.LevelUp);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.levelUpCallback(inputToken);
    }
}
