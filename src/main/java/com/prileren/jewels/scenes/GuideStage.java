/*
 * Runs an arcade-mode tutorial overlay on top of the game stage, made of an AdvancedMask, a tip
 * box, a Hinter and a "Touch to continue" prompt. start picks the first guide content whose
 * trigger matches the current level, then shows the stage after a delay. From then on, the stage's
 * own listener routes input to that content, and act calls the content's update every frame.
 * Interactive contents limit which cells are playable through allow, wait for a swap and a static
 * board, then either chain to their next content with a fade-out, switch and fade-in, or finish.
 * Tip contents close on a tap or the back key. A root alpha below one acts as a busy flag that
 * swallows input, and any input the overlay leaves unconsumed is forwarded to the game stage.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Fonts;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.entities.Hinter;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.utils.InputUtils;

/**
 * The stage registers itself as its own EventListener, so handle sees every event that reaches the
 * root.
 */
public class GuideStage extends JewelsStage implements EventListener {
    /**
     * Extra pixels added on each side of a cellRect, so a highlighted block reaches slightly past
     * its cells.
     */
    private static final int cellPadding = 5;
    /**
     * The tip box has a fixed size. tipsR and tipsL are the x positions used for right and left
     * placement.
     */
    private static final int tipsH = 144;
    private static final int tipsW = 296;
    private static final int tipsR = 152;
    private static final int tipsPadding = 32;
    /**
     * Places the box's top edge tipsPadding below the bottom of board row 8, so its bottom is 8 *
     * cellSize + 153 - 32 - 144 = 8 * cellSize - 23.
     */
    private static final int tipsY = cellY(8) - tipsPadding - tipsH;
    private static final int tipsL = 32;

    private static final int movesX = 180;
    private static final int movesY = 650;
    private static final int movesW = 120;
    private static final int movesH = 66;

    private static final int goalX = 272;
    private static final int goalY = 732;
    private static final int goalW = 200;
    private static final int goalH = 40;

    private static final int timeX = 0;
    private static final int timeY = 650;
    private static final int timeW = 480;
    private static final int timeH = 56;

    /**
     * Stage y of the board's bottom edge. cellY, inBoard and hinterWrapper all add or compare
     * against it.
     */
    private static final int boardY = 153;

    /**
     * Delay in seconds before the first content fades in. Tip contents started from start also
     * delay their prompt by this amount.
     */
    private static final float ReadyGoTime = 2.7f;

    /**
     * Row indices into text. tips_MovesScoreMode is 0 and so selects the first row.
     */
    private static final int tips_Match3 = 1;
    private static final int tips_MatchLightning = 2;
    private static final int tips_MatchFlame = 3;
    private static final int tips_MatchHyper = 4;
    private static final int tips_UseHyper = 5;
    private static final int tips_CreateLightning = 6;
    private static final int tips_CreateFlame = 7;
    private static final int tips_Swap2Specals = 8;
    private static final int tips_MovesFlipMode = 9;
    private static final int tips_MovesObjectMode = 10;
    private static final int tips_TimeFlipMode = 11;

    private static final int tips_MovesScoreMode = 0;

    /**
     * Fixed stage-coordinate rectangles handed to the mask by the mode tips.
     */
    private static final Rectangle movesRect = new Rectangle(movesX, movesY, movesW, movesH);
    private static final Rectangle goalRect = new Rectangle(goalX, goalY, goalW, goalH);
    private static final Rectangle timeRect = new Rectangle(timeX, timeY, timeW, timeH);

    /**
     * Each row holds one tip's lines from top to bottom. Tips.draw centres the whole block inside
     * the box.
     */
    private static final String[][] text = new String[][] {
        {"Reach the goal points", "before running out all", "your moves to win !"},
        {"Swap the jewel to", "match 3 in a line !"},
        {"Swap the jewel to", "match 4 in a line and", "create a lightning", "jewel !"},
        {"Swap to make an \"L\"", "or \"T\" shaped match", "to create a flame", "jewel !"},
        {"Swap to make 5 in a", "line to create a super", "magic diamond !"},
        {"Swap the diamond with", "any jewel to blast all", "jewels of that color !"},
        {"Create a lightning", "jewel !"},
        {"Create a flame jewel !"},
        {"Swap the lighting", "jewel and flame jewel", "to make a super", "powerful blast !"},
        //movesFlipMode
        {"Remove all bricks", "before running out", "all your moves to", "win !"},
        //movesObjectMode
        {"Collect all goal", "stars by moving them", "to the bottom !"},
        {"Remove all bricks", "before running out all", "your time to win !"}
    };

    /**
     * The content that receives input, update, allow and swapped. It is null when no guide is
     * running, and then allow permits every cell. It is set by start and SwitchAction and cleared
     * by HideAction.
     */
    private GuideContent current;
    public final GameScreen screen;
    private AdvancedMask mask;
    private Tips tips;
    private FontActor touch;
    private Group hinterWrapper;
    private Hinter hinter;

    /* Contents */
    private Array<GuideContent> contents;

    /**
     * Actors are added in draw order, so the mask is under the tip box, which is under the prompt
     * and the hinter.
     */
    public GuideStage(GameScreen screen) {
        this.screen = screen;
        addListener(this);

        mask = new AdvancedMask(0.85f);
        addActor(mask);

        tips = new Tips();
        addActor(tips);

        touch = new FontActor("Touch to continue", 22f);
        addActor(touch);

        hinterWrapper = new Group();
        // Offsetting the wrapper by boardY lets the hinter be positioned in board-local
        // coordinates.
        hinterWrapper.setPosition(0, boardY);
        addActor(hinterWrapper);

        hinter = new Hinter();
        hinterWrapper.addActor(hinter);

        // Only contents listed here can be started by start. The rest are reached only through
        // another content's next field.
        contents = new Array<GuideContent>();
        contents.add(new Match3Content());
        contents.add(new MatchLightningContent());
        contents.add(new MatchHyperContent());
        contents.add(new CreateLightningContent());

        contents.add(new MovesFlipModeContent());
        contents.add(new MovesObjectModeContent());
        contents.add(new TimeFlipModeContent());
    }

    public void start() {
        // Cleared first so that a level with no matching guide leaves no content active.
        current = null;
        // Each listed trigger tests a different level (1, 2, 3, 4, 5, 10 or 19), so at most one
        // content starts, and the loop stops at the first match.
        if (Jewels.state.isArcadeMode()) {
            for (GuideContent c : contents) {
                if (c.trigger()) {
                    screen.showGuideStage();
                    current = c;
                    c.start();
                    fadeIn(ReadyGoTime);
                    break;
                }
            }
        }
    }

    private void fadeIn(float time) {
        // Alpha 0 hides the stage at once and makes isFading true, so input is swallowed for the
        // whole delay plus the 0.3 s fade, which is 3.0 s with ReadyGoTime.
        getRoot().getColor().a = 0f;
        addAction(Actions.delay(time, Actions.fadeIn(0.3f)));
    }

    private void fadeOut(boolean hide) {
        // Starting just below one makes isFading report true from this frame on, before the
        // fade-out action has acted for the first time.
        getRoot().getColor().a = 0.999f;
        if (hide)
            addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.action(HideAction.class)));
        else addAction(Actions.fadeOut(0.3f));
    }

    private void hint(Gem gem) {
        hinter.hint(gem);
    }

    /**
     * The timeline is a 0.3 s fade-out, the content switch at alpha 0, a 0.2 s pause and a 0.3 s
     * fade-in, about 0.8 s during which input is consumed.
     */
    private void switchTo(GuideContent another) {
        getRoot().getColor().a = 0.999f;
        // Actions.action takes the instance from a pool, so content is set on the returned object
        // before it is queued.
        SwitchAction action = Actions.action(SwitchAction.class);
        action.content = another;
        addAction(Actions.sequence(
            Actions.fadeOut(0.3f),
            action,
            Actions.delay(0.2f),
            Actions.fadeIn(0.3f)
        ));
    }

    private boolean isFading() {
        // Any alpha below one counts as fading, which covers fade-ins, fade-outs and the pause
        // between them.
        return getRoot().getColor().a < 1f;
    }

    @Override
    public void act(float delta) {
        // Actions run first, so a SwitchAction that fires this frame makes the new content receive
        // update in the same act.
        super.act(delta);
        GuideContent c = current;
        if (c != null) c.update(delta);
    }

    @Override
    public boolean handle(Event event) {
        // Returning true marks the event as handled, so the overridden input methods do not pass
        // it to the game stage while a fade runs.
        if (isFading()) return true;
        GuideContent c = current;
        if (c != null && event instanceof InputEvent) {
            return c.handle((InputEvent)event);
        }
        return false;
    }

    /**
     * Reports whether the cell at column c and row r may be used. With no current content every
     * cell is allowed.
     */
    public boolean allow(int c, int r) {
        GuideContent cur = current;
        return cur == null ? true : cur.allow(c, r);
    }

    /**
     * Forwards a swap to the current content. The call is ignored when no content is running.
     */
    public void swapped() {
        GuideContent c = current;
        if (c != null) c.swapped();
    }

    /* Inputs not consumed here are passed on to the game stage */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The || short-circuits, so the game stage is called only when this stage left the event
        // unhandled.
        return super.touchDown(screenX, screenY, pointer, button)
                || screen.getGameStage().touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer)
                || screen.getGameStage().touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button)
                || screen.getGameStage().touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return super.mouseMoved(screenX, screenY) || screen.getGameStage().mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(int amount) {
        return super.scrolled(amount) || screen.getGameStage().scrolled(amount);
    }

    @Override
    public boolean keyDown(int keyCode) {
        return super.keyDown(keyCode) || screen.getGameStage().keyDown(keyCode);
    }

    @Override
    public boolean keyUp(int keyCode) {
        return super.keyUp(keyCode) || screen.getGameStage().keyUp(keyCode);
    }

    @Override
    public boolean keyTyped(char character) {
        return super.keyTyped(character) || screen.getGameStage().keyTyped(character);
    }

    private static boolean inBoard(InputEvent event) {
        return inBoard(event.getStageX(), event.getStageY());
    }

    private static final int cellX(int x) {
        // Stage x of the left edge of column x. There is no horizontal board offset.
        return x * Assets.cellSize;
    }

    private static final int cellY(int y) {
        return y * Assets.cellSize + boardY;
    }

    /**
     * Builds a block of w by h cells grown by cellPadding on every side. For example, cellRect(3,
     * 1, 1, 1) starts at (3 * cellSize - 5, cellSize + 148) and has size cellSize + 10 by cellSize
     * + 10.
     */
    private static final Rectangle cellRect(int x, int y, int w, int h) {
        return new Rectangle(cellX(x) - cellPadding, cellY(y) - cellPadding,
                w * Assets.cellSize + cellPadding * 2, h * Assets.cellSize + cellPadding * 2);
    }

    /**
     * Only the y range is tested, so a touch at any x inside the board's height counts as in the
     * board.
     */
    private static boolean inBoard(float x, float y) {
        return y >= boardY && y < (boardY + Assets.boardSize);
    }

    /**
     * Lifecycle shared by every tutorial step. trigger decides whether start may launch it, start
     * prepares the overlay, and handle, allow, update and swapped run while it is current. finish
     * ends the guide.
     */
    private static interface GuideContent {
        public void start();
        public boolean trigger();
        public boolean handle(InputEvent event);
        public boolean allow(int c, int r);
        public void update(float delta);
        public void finish();
        public void swapped();
    }

    private static class Tips extends Actor {
        private NinePatch box;
        /**
         * Row of text to draw, set through setText.
         */
        private int index;

        public Tips() {
            box = new NinePatch(Assets.ui().findRegion("dialog"), 24, 24, 24, 24);
        }

        public void setText(int index) {
            this.index = index;
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            // The batch colour is saved and restored around drawing, so the tint set below does
            // not leak into later actors.
            GraphicsUtils.pushColor(batch);

            Color color = getColor();
            // Multiplying by parentAlpha makes the box and its text follow the stage's fades.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            float x = getX(), y = getY();
            box.draw(batch, x, y, tipsW, tipsH);

            /* draw text */
            String[] text = GuideStage.text[index];
            int count = text.length;
            float textX,  textY;

            float lineWidth, maxWidth = 0;
            // The widest line sets the text block's width, so every line starts at the same x.
            for (int i = 0; i < count; i++) {
                lineWidth = Fonts.getWidth(text[i], 14f);
                if (lineWidth > maxWidth) maxWidth = lineWidth;
            }

            textX = x + (tipsW - maxWidth) / 2f;
            // Centres a block of 14-pixel lines with 6-pixel gaps. For three lines the block is 3
            // * 14 + 2 * 6 = 54 high, so textY = y + (144 - 54) / 2 = y + 45.
            textY = y + (tipsH - (count * 14 + (count - 1) * 6)) / 2f;
            for (int i = 0; i < count; i++) {
                // Line i is drawn (count - i - 1) * 20 above textY, so the first line is highest.
                // With three lines they sit at y + 85, y + 65 and y + 45.
                Fonts.draw(batch, text[i], textX, textY + (count - i - 1) * 20, 14f);
            }
            GraphicsUtils.popColor(batch);
        }
    }
    /**
     * Runs once in the middle of switchTo, while the stage is fully transparent, installing and
     * starting the next content. reset clears content so a pooled instance keeps no reference to
     * it.
     */
    private static class SwitchAction extends OnceAction {
        public GuideContent content;

        @Override
        public void act() {
            ((GuideStage)actor.getStage()).current = content;
            content.start();
        }

        @Override
        public void reset() {
            super.reset();
            content = null;
        }
    }

    /**
     * Runs after the final fade-out. It clears current, so allow permits every cell again, and
     * returns the screen to the game stage.
     */
    private static class HideAction extends OnceAction {
        @Override
        public void act() {
            GuideStage stage = (GuideStage)actor.getStage();
            stage.current = null;
            stage.screen.showGameStage();
        }
    }

    /**
     * Defaults shared by all contents. A content that does not override trigger can never be
     * started by start. finish fades the stage out and then hides it.
     */
    private abstract class AbstractContent implements GuideContent {
        @Override
        public void update(float delta) {}
        @Override
        public boolean trigger() {return false;}
        @Override
        public void finish() {
            fadeOut(true);
        }
    }

    private abstract class InteractiveContent extends AbstractContent {
        /**
         * Follow-up step, created lazily by start2 in the contents that set one. When it is null,
         * update calls finish instead.
         */
        protected GuideContent next;
        /**
         * Seconds until the next hint. The value 0 makes the first hint appear on the first frame
         * after the fade-in.
         */
        private float hintTime;
        private boolean swapped;
        /**
         * Guards against calling switchTo or finish more than once, because update keeps running
         * during the fade that follows.
         */
        private boolean switched;

        @Override
        public final void start() {
            // Per-run state is reset here, so a content restarted through switchTo or start begins
            // fresh. Subclasses set up their own parts in start2.
            swapped = false;
            switched = false;
            hintTime = 0f;

            // Interactive steps hide the prompt and stop its blinking loop.
            touch.setVisible(false);
            touch.clearActions();
            start2();
        }

        abstract protected void start2();

        @Override
        public boolean handle(InputEvent event) {
            switch (event.getType()) {
            case touchDown:
                // Touches outside the board are consumed. Touches on the board return false and go
                // on to the game stage, where allow limits which cells can be used.
                return !inBoard(event);
            default:
                break;
            }
            return false;
        }

        @Override
        public void update(float delta) {
            /* Hinting */
            if (!isFading() && !swapped && (hintTime -= delta) < 0f) {
                hintTime = 5f;
                Gem gem = getHint();
                // Only a movable gem is hinted, so a null or fixed cell simply waits for the next
                // interval.
                if (gem != null && gem.movable())
                    hint(gem);
            }

            /* Next content */
            if (swapped && !switched && GameStage.get().getBoard().isStatic()) {
                switched = true;
                if (next != null) switchTo(next);
                else finish();
            }
        }

        @Override
        public void swapped() {
            swapped = true;
        }

        protected abstract Gem getHint();
    }

    /**
     * Static tip step. start shows the prompt at a default spot, and each subclass moves it
     * vertically in start2.
     */
    private abstract class TipsContent extends AbstractContent {
        @Override
        public final void start() {
            touch.setVisible(true);
            touch.setPosition(76f, 130f);
            touch.clearActions();
            start2();
        }

        abstract protected void start2();

        protected final void touchAnimation(float t) {
            // The prompt starts invisible, waits t + 1.5 s, then blinks forever on a 3.3 s cycle:
            // 1.2 s fade-in, 0.3 s hold, 1.2 s fade-out and 0.6 s pause.
            touch.getColor().a = 0f;
            touch.addAction(Actions.delay(t + 1.5f, Actions.repeat(-1, Actions.sequence(
                Actions.fadeIn(1.2f, Interpolation.sine),
                Actions.delay(0.3f),
                Actions.fadeOut(1.2f, Interpolation.sine),
                Actions.delay(0.6f)
            ))));
        }

        @Override
        public boolean handle(InputEvent event) {
            // A touchUp anywhere or the back key closes the tip. Every event is consumed, so no
            // input reaches the game stage while a tip is shown.
            if (InputUtils.isBackKey(event) || event.getType() == InputEvent.Type.touchUp)
                finish();
            return true;
        }

        @Override
        public boolean allow(int c, int r) {
            // Every cell is reported as allowed while a tip is shown.
            return true;
        }

        @Override
        public void swapped() {}
    }

    /**
     * Teaches a first match on level 1. The two rectangles cover columns 1 to 3 of row 2 and cell
     * (3, 1), which are exactly the cells that allow permits.
     */
    private class Match3Content extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(1, 2, 3, 1), cellRect(3, 1, 1, 1)};
        /**
         * Fixed rows passed to the board's predefine. The rows have different lengths.
         */
        private final int[][] gems = {
            {3, 0, 2, 1, 3, 3},
            {2, 4, 0, 0, 4, 3, 2},
            {3, 4, 2, 3, 4, 4, 1},
            {4, 1, 3, 0, 3, 0, 3},
            {4, 1, 2, 4, 1, 0},
            {0, 0, 4, 1, 0, 3},
            {1, 3, 3, 4, 4, 1},
            {0, 0, 3, 0, 2, 2}
        };

        @Override
        public boolean trigger() {
            return ArcadeState.level == 1;
        }

        @Override
        public void start2() {
            // next is created only once, so restarting this step reuses the same follow-up
            // instance.
            if (next == null) next = new MovesScoreModeContent();
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(4));
            tips.setText(tips_Match3);
            GameStage.get().getBoard().predefine(gems);
        }

        @Override
        protected Gem getHint() {
            // The gem at column 3, row 1 is the one to swap down into row 2.
            return GameStage.get().getBoard().cell(3, 1).gem();
        }

        @Override
        public boolean allow(int c, int r) {
            // For example, allow(3, 1) and allow(2, 2) are true, while allow(4, 2) is false.
            return (c == 3 && r == 1) || (c >= 1 && c <= 3 && r == 2);
        }
    }

    /**
     * Shown after Match3Content through switchTo and has no trigger of its own. It passes 0 to
     * touchAnimation because there is no ready delay to wait for here.
     */
    private class MovesScoreModeContent extends TipsContent {
        private final Rectangle[] rects = new Rectangle[] {movesRect, goalRect};

        @Override
        protected void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, tipsY);
            tips.setText(tips_MovesScoreMode);
            // Overrides the y set in TipsContent.start, so the prompt sits under this step's tip
            // box.
            touch.setY(320f);
            touchAnimation(0f);
        }
    }

    /**
     * Level 2 step. The highlighted column covers rows 3 to 6, but allow permits only rows 4 to 6
     * of column 5 plus cell (4, 4).
     */
    private class MatchLightningContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(5, 3, 1, 4), cellRect(4, 4, 1, 1)};
        private final int[][] gems = {
                {0, 1, 3, 4},
                {3, 2, 0, 3},
                {0, 1, 3, 3, 2, 4, 2, 2},
                {3, 3, 1, 0, 1, 3, 4},
                {3, 3, 2, 4, 1, 2, 1},
                {2, 1, 4, 3, 4, 4, 2, 4, 3},
                {4, 2, 0, 2},
                {4, 3, 0, 0}
        };

        @Override
        public boolean trigger() {
            return ArcadeState.level == 2;
        }

        @Override
        public void start2() {
            if (next == null) next = new MatchFlameContent();
            mask.setVisibleRects(rects);
            tips.setPosition(tipsL, cellY(0));
            tips.setText(tips_MatchLightning);
            GameStage.get().getBoard().predefine(gems);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(4, 4).gem();
        }

        @Override
        public boolean allow(int c, int r) {
           return (c == 4 && r == 4) || (c == 5 && r >= 4 && r <= 6);
        }
    }

    /**
     * Reached only from MatchLightningContent. It does not call predefine, so it works on the
     * board left by the previous step.
     */
    private class MatchFlameContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(1, 2, 4, 1), cellRect(2, 3, 1, 2)};

        @Override
        public void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(5) + tipsPadding);
            tips.setText(tips_MatchFlame);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(1, 2).gem();
        }
        @Override
        public boolean allow(int c, int r) {
            return (c == 1 || c == 2) && r == 2;
        }
    }

    /**
     * Level 3 step. The first and last rows of its layout are null.
     */
    private class MatchHyperContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(3, 1, 1, 5), cellRect(2, 3, 1, 1)};
        private final int[][] gems = {
                null,
                {1, 3, 1, 2, 4, 2},
                {2, 1, 3, 1, 2, 0},
                {3, 3, 2, 3, 3, 1, 2, 3, 1, 4},
                {1, 4, 1, 4, 4, 2},
                {1, 0, 2, 3, 3, 2},
                {0, 1, 4, 1, 2, 1},
                null
        };

        @Override
        public boolean trigger() {
            return ArcadeState.level == 3;
        }

        @Override
        public void start2() {
            // After this step comes UseHyperContent, which has no next and ends the guide.
            if (next == null) next = new UseHyperContent();
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(6) + tipsPadding);
            tips.setText(tips_MatchHyper);
            GameStage.get().getBoard().predefine(gems);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(2, 3).gem();
        }

        @Override
        public boolean allow(int c, int r) {
            return (c == 2 || c == 3) && r == 3;
        }
    }

    /**
     * Ends the guide as soon as the swap happens, without waiting for the board to settle. Because
     * swapped is overridden, the inherited flag stays false and update's switch branch never runs.
     * Hinting stops once the fade makes isFading true.
     */
    private class UseHyperContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(3, 1, 2, 1)};

        @Override
        public void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(3) + tipsPadding);
            tips.setText(tips_UseHyper);
        }

        @Override
        public void swapped() {
            fadeOut(true);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(3, 1).gem();
        }
        @Override
        public boolean allow(int c, int r) {
            return (c == 3 || c == 4) && r == 1;
        }
    }

    /**
     * Level 4 step. Its chain continues with CreateFlameContent and then Swap2SpecialsContent.
     */
    private class CreateLightningContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(1, 2, 4, 1), cellRect(3, 3, 1, 1)};
        private final int[][] gems = {
                {4, 2, 4, 2, 0, 1},
                {3, 4, 0, 2, 4, 3, 3, 0, 1},
                {2, 1, 0, 3, 2, 2, 4, 3},
                {2, 4, 2, 0, 4, 0, 2, 0},
                {0, 1, 0, 2, 1, 1, 3, 4, 1, 0},
                {2, 3, 1, 3, 0, 2, 2, 3},
                {1, 2, 1, 0, 3, 0, 3, 4, 0},
                {0, 2, 2, 4, 0, 2}
        };

        @Override
        public boolean trigger() {
            return ArcadeState.level == 4;
        }

        @Override
        public void start2() {
            if (next == null) next = new CreateFlameContent();
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(4) + tipsPadding);
            tips.setText(tips_CreateLightning);
            GameStage.get().getBoard().predefine(gems);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(3, 3).gem();
        }

        @Override
        public boolean allow(int c, int r) {
            return (c >= 1 && c <= 3 && r == 2) || (c == 3 && r == 3);
        }
    }

    /**
     * Reached only from CreateLightningContent and, like MatchFlameContent, it uses the board as
     * it was left.
     */
    private class CreateFlameContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(4, 1, 1, 4), cellRect(5, 2, 2, 1)};

        @Override
        public void start2() {
            if (next == null) next = new Swap2SpecialsContent();
            mask.setVisibleRects(rects);
            tips.setPosition(tipsL,cellY(5) + tipsPadding);
            tips.setText(tips_CreateFlame);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(4, 1).gem();
        }

        @Override
        public boolean allow(int c, int r) {
            // Only column 4, rows 1 and 2, are playable.
            return c == 4 && (r == 1 || r == 2);
        }
    }

    /**
     * Last step of the level 4 chain. Like UseHyperContent, it fades out at the moment of the
     * swap.
     */
    private class Swap2SpecialsContent extends InteractiveContent {
        private final Rectangle[] rects = new Rectangle[] {cellRect(3, 2, 2, 1)};

        @Override
        public void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(3) + tipsPadding);
            tips.setText(tips_Swap2Specals);
        }

        @Override
        public void swapped() {
            fadeOut(true);
        }

        @Override
        protected Gem getHint() {
            return GameStage.get().getBoard().cell(3, 2).gem();
        }

        @Override
        public boolean allow(int c, int r) {
            return (c == 3 || c == 4) && r == 2;
        }
    }

    /**
     * Level 10 tip. The third rectangle is a strip 40 pixels high, starting 30 pixels below the
     * board's bottom edge, beginning at column 1 and six cells wide.
     */
    private class MovesObjectModeContent extends TipsContent {
        private final Rectangle[] rects = new Rectangle[] {
                goalRect,
                cellRect(2, 7, 1, 1),
                new Rectangle(cellX(1), cellY(0) - 30, cellX(6), 40)
        };

        @Override
        public boolean trigger() {
            return ArcadeState.level == 10;
        }

        @Override
        protected void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(3) + tipsPadding);
            tips.setText(tips_MovesObjectMode);
            touch.setY(240f);
            // The prompt waits ReadyGoTime + 1.5 s, so it appears only after the stage has faded
            // in.
            touchAnimation(ReadyGoTime);
        }
    }

    /**
     * Level 5 tip. It shows the goal area and a 4 by 4 block of cells starting at column 2, row 2.
     */
    private class MovesFlipModeContent extends TipsContent {
        private final Rectangle[] rects = new Rectangle[] {goalRect, cellRect(2, 2, 4, 4)};

        @Override
        public boolean trigger() {
            return ArcadeState.level == 5;
        }

        @Override
        protected void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, cellY(6) + tipsPadding);
            tips.setText(tips_MovesFlipMode);
            touch.setY(200f);
            touchAnimation(ReadyGoTime);
        }
    }

    /**
     * Level 19 tip. It shows the time bar and the goal, with the box at the same height as the
     * moves tip.
     */
    private class TimeFlipModeContent extends TipsContent {
        private final Rectangle[] rects = new Rectangle[] {timeRect, goalRect};

        @Override
        public boolean trigger() {
            return ArcadeState.level == 19;
        }

        @Override
        protected void start2() {
            mask.setVisibleRects(rects);
            tips.setPosition(tipsR, tipsY);
            tips.setText(tips_TimeFlipMode);
            touch.setY(240f);
            touchAnimation(ReadyGoTime);
        }
    }
}
