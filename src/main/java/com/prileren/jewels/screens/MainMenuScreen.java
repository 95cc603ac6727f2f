/*
 * Builds the main menu as one stage: a title and six buttons in a group that fades in, with this
 * screen listening for the stage's events. Button clicks are dispatched by id to start a time-mode
 * game, open the arcade, help or settings screens, or call the platform helper for more games and
 * rating; a back key goes to the game's back-key handling. Showing the screen gives it input,
 * starts the menu music and shows the menu ad unless ad-free; hiding removes input and that ad.
 */
package com.prileren.jewels.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.Doodle;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.Buttons;
import com.prileren.jewels.scenes.ClickEvent;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.JewelsStage;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.utils.InputUtils;

/**
 * Main menu screen.
 */
public class MainMenuScreen implements Screen, EventListener {

    /**
     * These ids are matched against each button's id field in handleClick, so each must be unique
     * among the buttons on this stage.
     */
    private static final int ID_TIME = 1;
    private static final int ID_ARCADE = 2;

    private static final int ID_HELP = 17;
    private static final int ID_SETTINGS = 18;
    private static final int ID_MORE_GAMES = 19;
    private static final int ID_RATE = 20;

    JewelsStage stage;

    private boolean showFullScreenAd = true;
    private SimpleImage title;
    private FontButton btn_arcade;
    private FontButton btn_time;
    private FontButton btn_more_games;
    private SimpleButton btn_help;
    private SimpleButton btn_settings;
    private SimpleButton btn_rate;

    public MainMenuScreen() {
        stage = new JewelsStage();
        stage.addListener(this);
        stage.setBackgroundImage(Backgrounds.MainMenu);

        Group group = new Group();
        stage.addActor(group);
        // The group starts fully transparent, waits 0.2 s and then fades to opaque over one
        // second, so all menu actors appear together.
        group.addAction(Actions.sequence(Actions.alpha(0F), Actions.delay(0.2F), Actions.alpha(1F, 1F, Interpolation.fade)));

        // Title
        TextureAtlas uiAtlas = Assets.ui();
        title = new SimpleImage(uiAtlas.findRegion("title"));
        title.setPosition(0F, 475F);
        group.addActor(title);

        // Mode buttons
        btn_arcade = Buttons.common(ID_ARCADE, "Arcade", 380);
        group.addActor(btn_arcade);

        btn_time = Buttons.common(ID_TIME, "Time", 290);
        group.addActor(btn_time);

        btn_more_games = Buttons.common(ID_MORE_GAMES, "More Games", 200);
        group.addActor(btn_more_games);

        // Small buttons at the bottom
        btn_help = Buttons.small(ID_HELP, "btn_help", 17, 100);
        group.addActor(btn_help);

        btn_settings = Buttons.small(ID_SETTINGS, "btn_settings", 100, 100);
        group.addActor(btn_settings);

        btn_rate = Buttons.small(ID_RATE, "btn_rate", 397, 100);
        group.addActor(btn_rate);
    }

    @Override
    public void render(float delta) {
        stage.act(delta);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        Audios.playMusic(Audios.MainMenuMusic);

        if (!Jewels.state.adFree) {
            Jewels.game.doodle.showAd(Doodle.MAIN_MENU_AD);
        }
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
        Jewels.game.doodle.hideAd(Doodle.MAIN_MENU_AD);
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
        stage.dispose();
    }

    @Override
    public boolean handle(Event event) {
        // ClickEvent is tested before InputEvent so clicks go to the button handler; any other
        // event is reported unhandled.
        if (event instanceof ClickEvent) {
            return handleClick((ClickEvent) event);
        } else if (event instanceof InputEvent) {
            return handleInput((InputEvent) event);
        }
        return false;
    }

    private boolean handleClick(ClickEvent event) {
        // Every SimpleButton click plays the button sound and is stopped and consumed, even when
        // its id matches no case.
        if (event.getTarget() instanceof SimpleButton) {
            Audios.playSound(Audios.Button);
            int id = ((SimpleButton) event.getTarget()).id;
            switch (id) {
            // The game screen is first reset to show just the board, so no overlay from an earlier
            // session remains, then made current, and only then is a new time game started on the
            // game stage.
            case ID_TIME:
                Jewels.game.getGameScreen().showGameStage();
                Jewels.game.showGameScreen();
                GameStage.get().start(Rules.Mode.Time, false);
                break;
            case ID_ARCADE:
                Jewels.game.showArcadeScreen();
                break;
            case ID_HELP:
                Jewels.game.showHelpScreen();
                break;
            case ID_SETTINGS:
                Jewels.game.showSettingsScreen();
                break;
            case ID_MORE_GAMES:
                Jewels.game.doodle.moreGames();
                break;
            case ID_RATE:
                Jewels.game.doodle.rating();
                break;
            }
            // Stopping the event keeps it from propagating to other listeners.
            event.stop();
            return true;
        }
        return false;
    }

    private boolean handleInput(InputEvent event) {
        // Back-key input is consumed and handed to the game's back-key handling; other input
        // returns false so the stage can process it.
        if (InputUtils.isBackKey(event)) {
            Jewels.game.backKey();
            return true;
        }
        return false;
    }

}
