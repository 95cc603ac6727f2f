/*
 * Shows the lose overlay above the game screen: a dimming mask, a frame made from four edge
 * images, a title, a reason image, animated time and score counters, three labelled buttons and
 * four product buttons that open the store. The constructor builds every actor once. onShow must
 * be called each time the overlay appears, because it picks the reason image, the visible actors
 * and the button rows from the current game mode (and, for Arcade, the limit type), and it
 * restarts the count-up animations. The stage listens to its own events: clicks on SimpleButtons
 * are routed by id to restart, leaderboard, menu exit or the store, while the back key is passed
 * to the screen.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.IntAction;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.ProductType;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.scenes.game.ProductButton;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.utils.InputUtils;

public class LoseStage extends JewelsStage implements EventListener {
    /**
     * These ids sit in the 8192 range, apart from PauseStage's 4096-range ids; handleClick
     * switches on them.
     */
    public final static int ID_RESTART = 8192;
    public final static int ID_LEADERBOARD = 8193;
    public final static int ID_MENU = 8194;
    public final static int ID_ADD_HYPER = 8195;
    public final static int ID_ADD_HAMMER = 8196;
    public final static int ID_ADD_SHUFFLER = 8197;
    public final static int ID_ADD_SWAPPER = 8198;

    public final GameScreen screen;

    /**
     * Layout constants are in stage pixels. The frame pieces fit together: the left edge at x 84
     * and the right edge at x 374 (84+312-22) both span y 184 to 632, and the bottom and top bars,
     * each 312 wide, sit at y 164 and 632.
     */
    private final static int titleX = 65, titleY = 540,
            titleWidth = 350, titleHeight = 173;
    private final static int reasonX = 86, reasonY = 100,
            reasonWidth = 308, reasonHeight = 107;
    private final static int frameX = 84, frameY = 164;
    private final static int hWidth = 312, hHeight = 20;
    private final static int frameX2 = 374, frameY2 = 184;
    private final static int vWidth = 22, vHeight = 448;
    private final static int frameY3 = 632;

    private Mask mask;
    private SimpleImage reason;
    private TextureRegion reason_no_more_matches;
    private TextureRegion reason_out_of_moves;
    private TextureRegion reason_out_of_time;
    private TimeActor time;
    private ScoreActor score;
    private FontButton btn_restart, btn_leaderboard, btn_menu;
    private ProductButton btn_add_hyper, btn_add_hammer,
            btn_add_shuffler, btn_add_swapper;

    public LoseStage(GameScreen screen) {
        this.screen = screen;

        // Because the stage registers itself, the click and key events that reach the root go
        // through handle.
        addListener(this);

        mask = new Mask(Assets.maskOpacity);
        addActor(mask);

        TextureAtlas atlas = Assets.ui();

        SimpleImage img = new SimpleImage(atlas, "lose_frame_left");
        img.setBounds(frameX, frameY2, vWidth, vHeight);
        addActor(img);

        img = new SimpleImage(atlas, "lose_frame_right");
        img.setBounds(frameX2, frameY2, vWidth, vHeight);
        addActor(img);

        img = new SimpleImage(atlas, "lose_frame_top");
        img.setBounds(frameX, frameY3, hWidth, hHeight);
        addActor(img);

        img = new SimpleImage(atlas, "lose_frame_bottom");
        img.setBounds(frameX, frameY, hWidth, hHeight);
        addActor(img);

        img = new SimpleImage(atlas, "lose_title");
        img.setBounds(titleX, titleY, titleWidth, titleHeight);
        addActor(img);

        // The reason image starts with no region; onShow assigns one of the three regions loaded
        // below.
        reason = new SimpleImage((TextureRegion) null, false);
        reason.setBounds(reasonX, reasonY, reasonWidth, reasonHeight);
        addActor(reason);

        reason_no_more_matches = atlas.findRegion("lose_reason_no_more_matches");
        reason_out_of_moves = atlas.findRegion("lose_reason_out_of_moves");
        reason_out_of_time = atlas.findRegion("lose_reason_out_of_time");

        time = new TimeActor();
        addActor(time);

        score = new ScoreActor();
        addActor(score);

        btn_restart = Buttons.label(ID_RESTART, "restart");
        addActor(btn_restart);

        btn_leaderboard = Buttons.label(ID_LEADERBOARD, "leaderboard");
        addActor(btn_leaderboard);

        btn_menu = Buttons.label(ID_MENU, "menu");
        addActor(btn_menu);

        // The product buttons form a 2×2 grid at x 160 and 254, with rows at buttonY_Arcade(3)=465
        // and buttonY_Arcade(2)=385, each moved down 2. Counts are hidden, and the free badge is
        // shown only when rewarded ads are supported.
        btn_add_hyper = new ProductButton(ID_ADD_HYPER, ProductType.Hyper);
        btn_add_hyper.setPosition(160, buttonY_Arcade(3) - 2);
        btn_add_hyper.setCountVisible(false);
        if (Jewels.game.doodle.isRewardedAdSupported())
            btn_add_hyper.setFreeVisible(true);
        addActor(btn_add_hyper);
        btn_add_hammer = new ProductButton(ID_ADD_HAMMER, ProductType.Hammer);
        btn_add_hammer.setPosition(254, buttonY_Arcade(3) - 2);
        btn_add_hammer.setCountVisible(false);
        if (Jewels.game.doodle.isRewardedAdSupported())
            btn_add_hammer.setFreeVisible(true);
        addActor(btn_add_hammer);
        btn_add_shuffler = new ProductButton(ID_ADD_SHUFFLER, ProductType.Shuffler);
        btn_add_shuffler.setPosition(160, buttonY_Arcade(2) - 2);
        btn_add_shuffler.setCountVisible(false);
        if (Jewels.game.doodle.isRewardedAdSupported())
            btn_add_shuffler.setFreeVisible(true);
        addActor(btn_add_shuffler);
        btn_add_swapper = new ProductButton(ID_ADD_SWAPPER, ProductType.Swapper);
        btn_add_swapper.setPosition(254, buttonY_Arcade(2) - 2);
        btn_add_swapper.setCountVisible(false);
        if (Jewels.game.doodle.isRewardedAdSupported())
            btn_add_swapper.setFreeVisible(true);
        addActor(btn_add_swapper);
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ClickEvent) {
            return handleClick((ClickEvent) event);
        } else if (event instanceof InputEvent) {
            return handleInput((InputEvent) event);
        }
        return false;
    }

    private boolean handleClick(ClickEvent event) {
        // Only clicks whose target is a SimpleButton are handled; that button's id field chooses
        // the action.
        if (event.getTarget() instanceof SimpleButton) {
            Audios.playSound(Audios.Button);
            switch (((SimpleButton) event.getTarget()).id) {
                case ID_RESTART:
                    // Restart and menu return true so the event is marked handled; leaderboard and
                    // the store cases break and reach the final return false.
                    screen.getGameStage().restart();
                    return true;
                case ID_LEADERBOARD:
                    Jewels.game.showLeaderboardScreen();
                    break;
                case ID_MENU:
                    screen.exit();
                    return true;
                case ID_ADD_HYPER:
                    screen.showStoreStage(ProductType.Hyper);
                    Jewels.game.doodle.logEvent("PARAM:action:store:open_hyper(lose)");
                    break;
                case ID_ADD_HAMMER:
                    screen.showStoreStage(ProductType.Hammer);
                    Jewels.game.doodle.logEvent("PARAM:action:store:open_hammer(lose)");
                    break;
                case ID_ADD_SHUFFLER:
                    screen.showStoreStage(ProductType.Shuffler);
                    Jewels.game.doodle.logEvent("PARAM:action:store:open_shuffler(lose)");
                    break;
                case ID_ADD_SWAPPER:
                    screen.showStoreStage(ProductType.Swapper);
                    Jewels.game.doodle.logEvent("PARAM:action:store:open_swapper(lose)");
                    break;
            }
        }
        return false;
    }

    private boolean handleInput(InputEvent event) {
        // The back key plays the button sound and leaves the decision to the screen's backKey
        // handler.
        if (InputUtils.isBackKey(event)) {
            Audios.playSound(Audios.Button);
            screen.backKey();
            return true;
        }
        return false;
    }

    public void onShow() {
        // Classic and Time share one column: leaderboard, restart and menu go at
        // buttonY_Classic(2), (1) and (0), which are 385, 305 and 225. The score sits at 475 in
        // Classic; in Time the time line is at 500 and the score at 465.
        switch (Jewels.state.getMode()) {
            case Classic:
                reason.setRegion(reason_no_more_matches);
                time.setVisible(false);
                score.setVisible(true);
                score.onShow();
                score.setY(buttonY_Classic(3) + 10);
                btn_leaderboard.setVisible(true);
                btn_leaderboard.setY(buttonY_Classic(2));
                btn_restart.setY(buttonY_Classic(1));
                btn_menu.setY(buttonY_Classic(0));
                btn_add_hyper.setVisible(false);
                btn_add_hammer.setVisible(false);
                btn_add_shuffler.setVisible(false);
                btn_add_swapper.setVisible(false);
                break;
            case Time:
                reason.setRegion(reason_out_of_time);
                time.setVisible(true);
                time.onShow();
                time.setY(buttonY_Classic(3) + 35);
                score.setVisible(true);
                score.onShow();
                score.setY(buttonY_Classic(3));
                btn_leaderboard.setVisible(true);
                btn_leaderboard.setY(buttonY_Classic(2));
                btn_restart.setY(buttonY_Classic(1));
                btn_menu.setY(buttonY_Classic(0));
                btn_add_hyper.setVisible(false);
                btn_add_hammer.setVisible(false);
                btn_add_shuffler.setVisible(false);
                btn_add_swapper.setVisible(false);
                break;
            case Arcade:
                // In Arcade the reason image follows the level's limit; a limit value with no case
                // here leaves the reason showing whatever region it already had.
                switch (ArcadeState.type.limit) {
                    case Moves:
                        reason.setRegion(reason_out_of_moves);
                        break;
                    case Time:
                        reason.setRegion(reason_out_of_time);
                        break;
                }
                time.setVisible(false);
                score.setVisible(false);
                btn_leaderboard.setVisible(false);
                // Arcade hides the leaderboard button and moves restart and menu to 305 and 225,
                // leaving rows 385 and 465 free for the product grid.
                btn_restart.setY(buttonY_Arcade(1));
                btn_menu.setY(buttonY_Arcade(0));
                btn_add_hyper.setVisible(true);
                btn_add_hammer.setVisible(true);
                btn_add_shuffler.setVisible(true);
                btn_add_swapper.setVisible(true);
                break;
        }
        Audios.playMusic(Audios.LoseMusic);
        // The score sound plays only in Classic and Time, the modes where the score actor is
        // visible.
        if (score.isVisible())
            Audios.playSound(Audios.ScoreAppear);
    }

    /**
     * Rows are 80 apart starting at 225: i=0 gives 225, 1 gives 305, 2 gives 385 and 3 gives 465.
     */
    private static int buttonY_Arcade(int i) {
        return i * 80 + 225;
    }

    private static int buttonY_Classic(int i) {
        return i * 80 + 225;
    }

    private static class TimeActor extends Actor {
        private TextureRegion title;
        private IntAction intAction;

        public TimeActor() {
            this.title = Assets.ui().findRegion("time");
        }

        public void onShow() {
            // The previous count-up is removed only while it is still attached to this actor, so
            // calling onShow again starts one fresh animation instead of running two.
            if (intAction != null && intAction.getActor() == this)
                removeAction(intAction);
            intAction = Actions.action(IntAction.class);
            intAction.setStart(0);
            // The total time is rounded to the nearest whole second, so 83.6 becomes 84.
            intAction.setEnd((int) (Jewels.state.time.totalTime + 0.5f));
            intAction.setDuration(0.7f);
            intAction.setInterpolation(Interpolation.sineOut);
            addAction(intAction);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            batch.draw(title, getX() + 120, getY());
            // draw needs onShow to have set intAction first. For example, 84 seconds gives m=1 and
            // s=24 and prints "1:24", while 65 prints "1:05" thanks to the leading zero.
            final int time = intAction.getValue();
            final int m = time / 60;
            final int s = time % 60;
            Numbers.draw(batch, m + (s < 10 ? ":0" : ":") + s,
                         getX() + 250, getY() + 4, 22);
        }
    }

    private static class ScoreActor extends Actor {
        private TextureRegion title;
        private IntAction intAction;

        public ScoreActor() {
            this.title = Assets.ui().findRegion("score");
        }

        public void onShow() {
            if (intAction != null && intAction.getActor() == this)
                removeAction(intAction);
            intAction = Actions.action(IntAction.class);
            intAction.setStart(0);
            // The score counts up from 0 to the final score over 0.7 seconds with sine-out easing,
            // so it slows as it nears the end.
            intAction.setEnd(Jewels.state.getScore());
            intAction.setDuration(0.7f);
            intAction.setInterpolation(Interpolation.sineOut);
            addAction(intAction);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            batch.draw(title, getX() + 124, getY());
            Numbers.draw(batch, String.valueOf(intAction.getValue()),
                    getX() + 250, getY() + 4, 22);
        }
    }
}
