/*
 * Shows the main menu background and a looping four-frame animation while assets load, polling the
 * asset loader once per frame. render accumulates elapsed time, and the first frame on which
 * loading is complete records and logs that time, then the game is asked to hide this screen. On
 * the first load on Android the screen stays until a minimum time has passed; on later loads, or
 * on other platforms, it hides as soon as loading ends. The back key goes back through the game
 * only during that first load.
 */
package com.prileren.jewels.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.utils.InputUtils;
import com.prileren.jewels.utils.LogUtils;

/**
 * Screen for assets loading while displaying animation.
 */
public class LoadingScreen extends InputAdapter implements Screen {

    private boolean firstLoad = true;
    private float passTime;
    private float loadingTime;
    private Animation animation;

    public LoadingScreen() {
        Backgrounds.load(Backgrounds.MainMenu);
        Texture texture = Assets.newTexture("loading.png");
        TextureRegion[] animationFrames = new TextureRegion[4];
        // Each frame is a region from the texture's top-left corner, 32 pixels tall, and only the
        // width grows, so successive frames reveal more of the same strip.
        int[] frameWidths = new int[] {133, 144, 155, 166};
        for (int i = 0; i < 4; i++) {
            animationFrames[i] = new TextureRegion(texture, frameWidths[i], 32);
        }
        animation = new Animation(0.5F, animationFrames);
        animation.setPlayMode(Animation.LOOP);
    }

    /**
     * @return loading time in seconds or currently spent loading time.
     */
    public float getLoadingTime() {
        // Zero means loading has not finished yet, so the time elapsed so far is reported instead.
        return loadingTime == 0F ? passTime : loadingTime;
    }

    @Override
    public void render(float delta) {
        passTime += delta;

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        SpriteBatch batch = Jewels.game.spriteBatch;
        batch.setProjectionMatrix(Jewels.game.camera.combined);
        batch.begin();

        Backgrounds.draw(batch, Assets.maskOpacity);

        batch.draw(animation.getKeyFrame(passTime), 160F, 160F);

        batch.end();

        if (Assets.update()) {
            if (loadingTime == 0F) {
                loadingTime = passTime;
                LogUtils.log(this, "loading time: %.3fs", loadingTime);
            }

            // Example for the first Android load: if loading ends at 0.8 s and the minimum is 2 s,
            // loadingTime is fixed at 0.8 but hideScreen stays false until passTime reaches 2 s.
            boolean hideScreen = !firstLoad || (passTime >= Assets.minLoadingTime || Gdx.app.getType() != Application.ApplicationType.Android);

            if (hideScreen) {
                Jewels.game.hideLoadingScreen();
            }
        }
    }

    @Override
    public void show() {
        passTime = 0F;
        loadingTime = 0F;
        Gdx.input.setInputProcessor(this);
        Backgrounds.initMask(Assets.maskOpacity);
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);

        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (InputUtils.isBackKey(keycode) && firstLoad) {
            Jewels.game.back();
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        // nothing to dispose
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void resize(int width, int height) {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }

}
