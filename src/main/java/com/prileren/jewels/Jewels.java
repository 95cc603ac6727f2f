/*
 * Runs the game's top-level lifecycle and screen navigation on libGDX. The create method builds
 * the camera, sprite batch and assets, loads saved state, and shows the loading screen while all
 * assets load. Each render frame first moves any products that Doodle reports as purchased into
 * the shared static state and saves it, then draws the current screen and refreshes audio. Screens
 * are built lazily and reused. A history stack of earlier screens drives back navigation, and
 * showing the main menu empties it. Other code reaches this instance through the static game field
 * and the shared state through the static state field.
 */
package com.prileren.jewels;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.debug.JewelsDebug;
import com.prileren.jewels.screens.ArcadeScreen;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.screens.HelpScreen;
import com.prileren.jewels.screens.LeaderboardScreen;
import com.prileren.jewels.screens.LoadingScreen;
import com.prileren.jewels.screens.MainMenuScreen;
import com.prileren.jewels.screens.SettingsScreen;
import com.prileren.jewels.states.JewelsState;
import com.prileren.jewels.utils.LogUtils;

public class Jewels extends Game {

    public static final boolean DEBUG = false;
    /**
     * A zero-length array passed to toArray makes the purchased list copy into a new Product array
     * of exactly its size.
     */
    private static final Product[] EPMTY_PRODUCTS = new Product[0];

    public final Doodle doodle;
    private LoadingScreen loadingScreen;
    private MainMenuScreen mainMenuScreen;
    private ArcadeScreen arcadeScreen;
    private GameScreen gameScreen;
    private LeaderboardScreen leaderboardScreen;
    private HelpScreen helpScreen;
    private SettingsScreen settingsScreen;
    /**
     * Volatile so that a write from any thread is seen by backKey on its next read.
     */
    private volatile boolean fullScreenAdShowing;

    public OrthographicCamera camera;
    public SpriteBatch spriteBatch;
    /**
     * A stack of screens to return to: the show methods push the current screen, back and backKey
     * pop it, and showMainMenuScreen empties it.
     */
    private Array<Screen> history;

    /**
     * Set in both create and resume so that static callers reach the running instance.
     */
    public static Jewels game;
    public static JewelsState state;
    public JewelsDebug debug;

    public Jewels(Doodle doodle) {
        // Null is rejected up front because billing, ads and backKey all call into doodle.
        if (doodle == null) {
            throw new NullPointerException();
        }

        this.doodle = doodle;
    }

    @Override
    public void create() {
        game = this;

        TimeUtils.nanoTime();

        // Catching the back key stops the system from handling it, so the game decides what back
        // does.
        Gdx.input.setCatchBackKey(true);
        spriteBatch = new SpriteBatch();

        camera = new OrthographicCamera();
        // The camera spans Assets.width by Assets.height, with false putting the y axis pointing
        // up.
        camera.setToOrtho(false, Assets.width, Assets.height);

        // Any assets still held in the static Assets are released before init builds them again.
        Assets.dispose();
        Assets.init();
        JewelsState.load();

        history = new Array<Screen>();
        loadingScreen = new LoadingScreen();
        // The loading screen is set before loadAll starts so that it is what shows while the
        // assets load.
        setScreen(loadingScreen);

        Assets.loadAll();
    }

    @Override
    public synchronized void render() {
        // Purchases are applied before super.render so the current screen draws the updated counts
        // in the same frame.
        updateBilling();
        super.render();

        Audios.refresh();
    }

    @Override
    public void pause() {
        super.pause();

        // State is saved on pause because the app may be stopped without any further callback.
        JewelsState.save();
        Backgrounds.disposeOldResources();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void resume() {
        game = this;

        // Resume reloads the assets and goes through the loading screen, which pushes the previous
        // screen so that hideLoadingScreen can return to it.
        Assets.reload();
        showLoadingScreen();
        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Only screens that have been opened at least once are non-null, so each one is checked
        // before it is disposed.
        if (mainMenuScreen != null) {
            mainMenuScreen.dispose();
        }

        if (arcadeScreen != null) {
            arcadeScreen.dispose();
        }

        if (gameScreen != null) {
            gameScreen.dispose();
        }

        if (leaderboardScreen != null) {
            leaderboardScreen.dispose();
        }

        if (helpScreen != null) {
            helpScreen.dispose();
        }

        if (settingsScreen != null) {
            settingsScreen.dispose();
        }

        Assets.dispose();
        spriteBatch.dispose();
    }

    /**
     * Each purchased product is removed from the doodle list, and its count is added to both the
     * current and the bought totals for its type. For example, a Hammer with count 5 while
     * hammerCount is 2 leaves hammerCount at 7 and raises hammerCountBought by 5. State is saved
     * once after all products, and not at all when nothing was bought.
     */
    private void updateBilling() {
        // Looping over a copy lets each product be removed from the live list inside the loop
        // without a concurrent modification error.
        Product[] products = doodle.getPurchased().toArray(EPMTY_PRODUCTS);

        if (products.length > 0) {
            for (Product product : products) {
                LogUtils.log(this, "Handling " + product.getId());

                doodle.getPurchased().remove(product);
                int count = product.getCount();

                switch (product.getType()) {
                    case Hyper:
                        state.hyperCount += count;
                        state.hyperCountBought += count;
                        break;
                    case Hammer:
                        state.hammerCount += count;
                        state.hammerCountBought += count;
                        break;
                    case Shuffler:
                        state.shufflerCount += count;
                        state.shufflerCountBought += count;
                        break;
                    case Swapper:
                        state.swapperCount += count;
                        state.swapperCountBought += count;
                        break;
                    default:
                        LogUtils.error(this, "Unknown product: " + product.getId());
                        break;
                }

                // The ad-free flag is checked for every product, including one whose type fell to
                // the default branch.
                if (product.getAdFree()) {
                    state.adFree = true;
                }
            }

            JewelsState.save();
            LogUtils.log(this, "Saved.");
        }
    }

    public LoadingScreen getLoadingScreen() {
        return loadingScreen;
    }

    /**
     * Each getter builds its screen on first use and returns that same instance afterwards, so a
     * screen keeps its state between visits.
     */
    public MainMenuScreen getMainMenuScreen() {
        if (mainMenuScreen == null) {
            mainMenuScreen = new MainMenuScreen();
        }

        return mainMenuScreen;
    }

    public ArcadeScreen getArcadeScreen() {
        if (arcadeScreen == null) {
            arcadeScreen = new ArcadeScreen();
        }

        return arcadeScreen;
    }

    public GameScreen getGameScreen() {
        if (gameScreen == null) {
            gameScreen = new GameScreen();
        }

        return gameScreen;
    }

    public LeaderboardScreen getLeaderboardScreen() {
        if (leaderboardScreen == null) {
            leaderboardScreen = new LeaderboardScreen();
        }

        return leaderboardScreen;
    }

    public SettingsScreen getSettingsScreen() {
        if (settingsScreen == null) {
            settingsScreen = new SettingsScreen();
        }

        return settingsScreen;
    }

    public HelpScreen getHelpScreen() {
        if (helpScreen == null) {
            helpScreen = new HelpScreen();
        }

        return helpScreen;
    }

    public void showLoadingScreen() {
        // This check keeps the loading screen from pushing itself onto history when it is already
        // showing.
        if (getScreen() != loadingScreen) {
            history.add(getScreen());
            setScreen(loadingScreen);
        }
    }

    /**
     * Returns to the screen saved by showLoadingScreen. When history is empty, as after the first
     * load started in create, it falls back to the main menu.
     */
    public void hideLoadingScreen() {
        if (history.size > 0) {
            setScreen(history.pop());
        } else {
            showMainMenuScreen();
        }
    }

    /**
     * History is cleared after the switch, so pressing back from the main menu exits the app.
     */
    public void showMainMenuScreen() {
        setScreen(getMainMenuScreen());
        history.clear();
    }

    public void showArcadeScreen() {
        // The current screen is pushed only when switching to a different screen, so showing the
        // current screen again adds no duplicate history entry.
        if (getScreen() != getArcadeScreen()) {
            history.add(getScreen());
            setScreen(getArcadeScreen());
        }
    }

    public void showGameScreen() {
        if (getScreen() != getGameScreen()) {
            history.add(getScreen());
            setScreen(getGameScreen());
        }
    }

    public void showLeaderboardScreen() {
        if (getScreen() != getLeaderboardScreen()) {
            history.add(getScreen());
            setScreen(getLeaderboardScreen());
        }
    }

    public void showSettingsScreen() {
        if (getScreen() != getSettingsScreen()) {
            history.add(getScreen());
            setScreen(getSettingsScreen());
        }
    }

    public void showHelpScreen() {
        if (getScreen() != getHelpScreen()) {
            history.add(getScreen());
            setScreen(getHelpScreen());
        }
    }

    public void fullScreenAdShown() {
        fullScreenAdShowing = true;
    }

    public void fullScreenAdHidden() {
        fullScreenAdShowing = false;
    }

    /**
     * Returns false only when a full-screen ad was showing and gets hidden; going back a screen or
     * exiting returns true.
     */
    public boolean backKey() {
        if (fullScreenAdShowing) {
            doodle.hideAd(Doodle.FULLSCREEN_AD);
            fullScreenAdShowing = false;
            return false;
        } else if (history.size > 0) {
            setScreen(history.pop());
            return true;
        } else {
            Gdx.app.exit();
            return true;
        }
    }

    /**
     * Works like backKey without the ad check or the return value: it pops history, or exits when
     * history is empty.
     */
    public void back() {
        if (history.size > 0) {
            setScreen(history.pop());
        } else {
            Gdx.app.exit();
        }
    }
}
