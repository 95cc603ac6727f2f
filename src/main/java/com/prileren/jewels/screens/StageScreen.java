package com.prileren.jewels.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A screen that shows one stage and gives it the input while shown.
 */
public class StageScreen implements Screen {

    final Stage stage;

    StageScreen(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void render(float delta) {
        // Acting before drawing makes each frame show the state after this delta.
        stage.act(delta);

        // Clearing first keeps the last frame from showing through.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        // Input goes nowhere until the next screen's show hands it to that screen's stage.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        // The screen owns the stage, so it disposes it.
        stage.dispose();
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
