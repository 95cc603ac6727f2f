/*
 * Out-of-moves banner: the out_of_moves image and sound, with its token passed to the stage's
 * outOfMovesCallback after the animation.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class OutOfMoves extends Banner {
    public OutOfMoves() {
        super("out_of_moves", Audios.OutOfMoves);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.outOfMovesCallback(inputToken);
    }
}
