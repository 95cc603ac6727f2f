/*
 * Banner showing the no-more-matches image and sound, whose end hands its input token to
 * GameStage.noMoreMatchesCallback.
 */
package com.prileren.jewels.scenes.banners;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.GameStage;

class NoMoreMatches extends Banner {
    public static final float Duration = 1.2f;

    public NoMoreMatches() {
        // The region name and sound are handed to Banner, which draws and plays them.
        super("no_more_matches", Audios.NoMoreMatches);
    }

    @Override
    protected void callback(GameStage stage, int inputToken) {
        stage.noMoreMatchesCallback(inputToken);
    }
}
