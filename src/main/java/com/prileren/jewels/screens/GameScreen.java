/*
 * Runs a game session as a stack of at most two stages: the game stage always at the bottom and
 * optionally one overlay (pause, win, lose, guide or store) on top. Each frame all visible stages
 * act before the screen is cleared and then draw in order, so the overlay is drawn over the board.
 * The top stage receives input, and each stage switch refreshes banner ads so the pause, win and
 * lose overlays get their own ad unless the player is ad-free. Leaving a session, by back key or
 * exit, updates the shared state and clears its mode.
 */
package com.prileren.jewels.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.Doodle;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.ProductType;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.GuideStage;
import com.prileren.jewels.scenes.LoseStage;
import com.prileren.jewels.scenes.PauseStage;
import com.prileren.jewels.scenes.StoreStage;
import com.prileren.jewels.scenes.WinStage;
import com.prileren.jewels.states.ArcadeState;

/**
 * In-game screen.
 */
public class GameScreen implements Screen {

    private static final int MAX_STAGES = 2;
    private static final int SHOW_FULL_SCREEN_AD = 3;

    GameStage gameStage = new GameStage(this);
    PauseStage pauseStage = new PauseStage(this);
    LoseStage loseStage = new LoseStage(this);
    WinStage winStage = new WinStage(this);
    GuideStage guideStage = new GuideStage(this);
    StoreStage storeStage = new StoreStage(this);

    /**
     * Capacity matches MAX_STAGES: the game stage plus one overlay.
     */
    private Array<Stage> visibleStages = new Array<>(MAX_STAGES);

    private int fullScreenAdCounter = 0;

    public GameScreen() {
        visibleStages.add(gameStage);
    }

    @Override
    public void render(float delta) {
        for (Stage stage : visibleStages) {
            stage.act(delta);
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        for (Stage stage : visibleStages) {
            stage.draw();
        }
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(visibleStages.peek());

        updateAds();
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);

        Jewels.game.doodle.hideAllAds();
    }

    @Override
    public void pause() {
        // Auto-pause happens only while the board itself is on top and the session is timed,
        // either time mode or an arcade level whose limit is time; open overlays and move-limited
        // games are left as they are.
        if (getCurrentStage() == gameStage &&
                (Jewels.state.isTimeMode() || (Jewels.state.isArcadeMode() && ArcadeState.type.limit == Rules.Arcade.LimitType.Time))) {
            showPauseStage();
        }
    }

    @Override
    public void resize(int width, int height) {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }

    @Override
    public void dispose() {
        gameStage.dispose();
        pauseStage.dispose();
        loseStage.dispose();
        winStage.dispose();
        guideStage.dispose();
        storeStage.dispose();
    }

    public GameStage getGameStage() {
        return gameStage;
    }

    public GuideStage getGuideStage() {
        return guideStage;
    }

    public Stage getCurrentStage() {
        return visibleStages.peek();
    }

    public void showGameStage() {
        showStage(gameStage);
    }

    public void showPauseStage() {
        showStage(pauseStage);

        pauseStage.onShow();
    }

    public void showWinStage() {
        showStage(winStage);

        winStage.onShow();
    }

    public void showLoseStage() {
        showStage(loseStage);

        loseStage.onShow();
    }

    public void showGuideStage() {
        showStage(guideStage);
    }

    public void showStoreStage(ProductType type) {
        showStage(storeStage);

        storeStage.onShow(type);
    }

    private void showStage(Stage stage) {
        // The list is rebuilt rather than pushed, so a new overlay replaces any previous one
        // instead of stacking, and showing the game stage itself leaves just the board.
        visibleStages.clear();
        visibleStages.add(gameStage);
        if (stage != gameStage) {
            visibleStages.add(stage);
        }

        Gdx.input.setInputProcessor(stage);

        updateAds();
    }

    private void updateAds() {
        // All ads are hidden first so a banner from the previous overlay never remains when the
        // new top stage has none.
        Jewels.game.doodle.hideAllAds();

        if (!Jewels.state.adFree) {
            Stage stage = getCurrentStage();
            if (stage == pauseStage) {
                Jewels.game.doodle.showAd(Doodle.PAUSE_AD);
            } else if (stage == winStage) {
                Jewels.game.doodle.showAd(Doodle.WIN_AD);
            } else if (stage == loseStage) {
                Jewels.game.doodle.showAd(Doodle.LOSE_AD);
            }
        }
    }

    public void updateFullScreenAdCounter() {
        // Counts calls only while not ad-free and shows a full-screen ad on every third; example:
        // calls 1 and 2 just count, call 3 shows the ad and sets the counter back to 0.
        if (!Jewels.state.adFree && ++fullScreenAdCounter >= 3) {
            fullScreenAdCounter = 0;
            Jewels.game.doodle.showAd(Doodle.FULLSCREEN_AD);
            Jewels.game.fullScreenAdShown();
        }
    }

    public void backKey() {
        if (Jewels.game.backKey()) {
            Jewels.state.update();
            Jewels.state.setMode(null);
        }
    }

    public void exit() {
        Jewels.game.back();
        Jewels.state.update();
        Jewels.state.setMode(null);
    }

}
