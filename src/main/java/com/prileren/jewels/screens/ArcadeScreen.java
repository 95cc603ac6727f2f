/*
 * Hosts the arcade menu as two stages, pack selection and level selection, with only one of them
 * acting, drawing and receiving input at a time. showLevelStage moves from the packs to a given
 * pack's levels, and back reverses that or, from the pack stage, leaves the screen through the
 * game's back navigation. Both stages are built with this screen and disposed together.
 */
package com.prileren.jewels.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.arcade.ArcadeLevelStage;
import com.prileren.jewels.scenes.arcade.ArcadePackStage;

/**
 * Arcade screen.
 */
public class ArcadeScreen implements Screen {

    ArcadePackStage packStage = new ArcadePackStage(this);
    ArcadeLevelStage levelStage = new ArcadeLevelStage(this);

    /**
     * Starts on the pack stage; show hands input to whichever stage is current, so returning to
     * this screen resumes on the stage it left.
     */
    private Stage currentStage = packStage;

    @Override
    public void render(float delta) {
        currentStage.act(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        currentStage.draw();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(currentStage);
        Audios.playMusic(Audios.MainMenuMusic);
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        packStage.dispose();
        levelStage.dispose();
    }

    public void back() {
        // From the pack stage, back leaves the screen; from the level stage it only returns to the
        // packs and resets the input processor itself, since switching stages here does not go
        // through show.
        if (currentStage == packStage) {
            packStage.onBack();
            Jewels.game.back();
        } else {
            levelStage.onBack();
            currentStage = packStage;
            Gdx.input.setInputProcessor(packStage);
        }
    }

    public void showLevelStage(int pack) {
        levelStage.setPack(pack);
        currentStage = levelStage;
        Gdx.input.setInputProcessor(levelStage);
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
