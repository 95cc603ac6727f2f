/*
 * Runs the in-game stage: it lays out the board, the effect layers and a Classic or Arcade HUD
 * group, and turns player input into board actions and product uses. Each frame, act updates score
 * and hints, then a per-mode check decides whether to level up, end the run or start the Arcade
 * bonus sequence. A status field and a token-counted input lock work together: each banner is
 * shown while input is disabled and only when status is NORMAL, and its callback frees the token
 * and moves status on. start, restart and the callbacks must run in the order they are written,
 * because mode, board position and level data depend on one another.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.ProductType;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.input.JewelsInputProcesser;
import com.prileren.jewels.input.JewelsMouseKeyInput;
import com.prileren.jewels.input.JewelsMultiTouchInput;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.rules.effects.Split;
import com.prileren.jewels.rules.score.Score;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.banners.Banners;
import com.prileren.jewels.scenes.effects.ScoreEffect;
import com.prileren.jewels.scenes.game.ArcadeGoalActor;
import com.prileren.jewels.scenes.game.ArcadeLimitActor;
import com.prileren.jewels.scenes.game.GoalAchievedActor;
import com.prileren.jewels.scenes.game.ProductButton;
import com.prileren.jewels.scenes.game.ProgressBar;
import com.prileren.jewels.scenes.game.ScoreBar;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.states.JewelsState;
import com.prileren.jewels.utils.InputUtils;
import com.prileren.jewels.utils.Token;

/**
 * Registered on itself as both a normal and a capture listener, so handle sees every event twice
 * and can block events while input is locked.
 */
public class GameStage extends JewelsStage implements EventListener, JewelsInputProcesser {

	/**
	 * Board Y offsets in stage units. Arcade sits lower to leave room for the goal and limit
	 * actors above it.
	 */
	final static int boardY_classic = 207;
	final static int boardY_arcade = 153;

	/**
	 * Last step of the addHyper animation. It clears the matched flag and drops the reference
	 * taken when the animation started, so the gem becomes playable again.
	 */
	private final static class AddHyperFinishedAction extends OnceAction {

		@Override
		public void act () {
			final Gem gem = (Gem) actor;
			gem.setMatched(false);
			gem.releaseRef();
		}
	}

	/**
	 * Runs between the shrink and grow phases of addHyper, so the type change happens while the
	 * gem is invisible.
	 */
	private final static class SetHyperAction extends OnceAction {

		@Override
		public void act () {
			((Gem) actor).setType(Gem.TYPE_HYPER);
			Audios.playSound(Audios.AddHyper);
		}
	}

	/**
	 * HUD for one game family. setMode places exactly one of these in the stage, and the stage's
	 * progress getters forward to whichever one is current.
	 */
	private abstract static class GameGroup extends Group {

		public abstract void start ();

		public abstract float getProgressX ();

		public abstract float getProgressY ();

		public abstract Color getProgressColor ();

		public abstract float getProgressWarningAlpha ();
	}

	/**
	 * Banner flow states held in status. Most triggers only fire from NORMAL, so a banner can
	 * never start while another sequence is running.
	 */
	private final static int NORMAL = 0;
	private final static int READY_GO = 1;
	private final static int LEVEL_UP = 2;
	private final static int LEVEL_COMPLETE = 3;
	private final static int NO_MORE_MATCHES = 4;
	private final static int OUT_OF_MOVES = 5;
	private final static int OUT_OF_TIME = 6;
	private final static int BONUS_BEGIN = 7;
	private final static int BONUS_MIDDLE = 8;
	private final static int BONUS_END = 9;
	private final static int WIN = 10;
	private final static int LOSE = 11;

	/**
	 * Number of effect groups; the public layer indices below must stay in 0..LAYERS-1, and
	 * several names share an index.
	 */
	private final static int LAYERS = 5;

	public final static int EFFECT = 1;
	public final static int COMBO = 3;

	public final static int FRAGMENT = 0;
	public final static int FLAME = 1;
	public final static int LIGHTNING = 1;
	public final static int CLOCK = 2;
	public final static int HYPER = 2;
	public final static int CASCADE = 3;
	public final static int SCORE = 3;
	public final static int OBJECT = 4;

	/**
	 * Button ids compared against SimpleButton.id in handleClick.
	 */
	public final static int ID_PAUSE = 0;
	public final static int ID_HINT = 1;
	public final static int ID_HYPER = 2;
	public final static int ID_HAMMER = 3;
	public final static int ID_SHUFFLER = 4;
	public final static int ID_SWAPPER = 5;

	/**
	 * Classic and Time HUD: score bar, pause and hint buttons, two decorative borders, and a
	 * progress bar that supplies the progress values.
	 */
	private static class ClassicGroup extends GameGroup {

		private ScoreBar score_bar = new ScoreBar();
		private SimpleButton btn_pause;
		private SimpleImage border_top;
		private SimpleImage border_bottom;
		private SimpleButton btn_hint;
		private ProgressBar progress_bar;

		public ClassicGroup () {
			super();

			score_bar.setPosition(10, 716);
			addActor(score_bar);

			TextureAtlas atlas = Assets.game();

			btn_pause = new SimpleButton(ID_PAUSE);
			btn_pause.setTexture(atlas, "btn_pause");
			btn_pause.setBounds(404, 720, 66, 66);
			// Widens the touch area of the small pause button by 14 units on each edge.
			btn_pause.setTouchableEdge(14);
			addActor(btn_pause);

			border_top = new SimpleImage(atlas.findRegion("border"));
			border_top.setPosition(0, 687);
			// Borders ignore touches so presses near the board edge reach the board.
			border_top.setTouchable(Touchable.disabled);
			addActor(border_top);

			border_bottom = new SimpleImage(atlas.findRegion("border"));
			border_bottom.setPosition(0, 187);
			border_bottom.setTouchable(Touchable.disabled);
			addActor(border_bottom);

			btn_hint = new SimpleButton(ID_HINT);
			btn_hint.setTexture(atlas, "btn_hint");
			btn_hint.setBounds(136, 27, 208, 90);
			addActor(btn_hint);

			progress_bar = new ProgressBar();
			progress_bar.setPosition(0, 0);
			addActor(progress_bar);
		}

		@Override
		public void start () {
			score_bar.start();
			progress_bar.start();
		}

		@Override
		public float getProgressX () {
			return progress_bar.getCurrentX();
		}

		@Override
		public float getProgressY () {
			return progress_bar.getCurrentY();
		}

		@Override
		public Color getProgressColor () {
			return progress_bar.getCurrentColor();
		}

		@Override
		public float getProgressWarningAlpha () {
			return progress_bar.getWarningAlpha();
		}
	}

	/**
	 * Arcade HUD: adds the four product buttons, the goal actor and the limit actor. The limit
	 * actor supplies the progress values instead of a progress bar.
	 */
	private static class ArcadeGroup extends GameGroup {

		private ScoreBar score_bar = new ScoreBar(true);
		private SimpleButton pause;
		private SimpleImage border_top;
		private SimpleImage border_bottom;
		private SimpleButton btn_hint;
		private ProductButton btn_hyper;
		private ProductButton btn_hammer;
		private ProductButton btn_shuffler;
		private ProductButton btn_swapper;
		private ArcadeGoalActor goal;
		private ArcadeLimitActor limit;

		public ArcadeGroup () {
			super();

			score_bar.setPosition(10, 716);
			addActor(score_bar);

			TextureAtlas atlas = Assets.game();

			pause = new SimpleButton(ID_PAUSE);
			pause.setTexture(atlas, "arcade_pause");
			pause.setBounds(215, 727, 52, 50);
			pause.setTouchableEdge(14);
			addActor(pause);

			border_top = new SimpleImage(atlas.findRegion("border"));
			border_top.setPosition(0, 633);
			addActor(border_top);

			border_bottom = new SimpleImage(atlas.findRegion("border"));
			border_bottom.setPosition(0, 133);
			addActor(border_bottom);

			btn_hint = new SimpleButton(ID_HINT);
			btn_hint.setTexture(atlas, "btn_hint");
			btn_hint.setBounds(163, 30, 154, 70);
			addActor(btn_hint);

			btn_hyper = new ProductButton(ID_HYPER, ProductType.Hyper);
			btn_hyper.setPosition(12, 30);
			addActor(btn_hyper);

			btn_hammer = new ProductButton(ID_HAMMER, ProductType.Hammer);
			btn_hammer.setPosition(92, 30);
			addActor(btn_hammer);

			btn_shuffler = new ProductButton(ID_SHUFFLER, ProductType.Shuffler);
			btn_shuffler.setPosition(322, 30);
			addActor(btn_shuffler);

			btn_swapper = new ProductButton(ID_SWAPPER, ProductType.Swapper);
			btn_swapper.setPosition(402, 30);
			addActor(btn_swapper);

			goal = new ArcadeGoalActor();
			addActor(goal);

			limit = new ArcadeLimitActor();
			addActor(limit);
		}

		/**
		 * Only the score bar needs restarting; the goal and limit actors are not restarted here.
		 */
		@Override
		public void start () {
			score_bar.start();
		}

		@Override
		public float getProgressX () {
			return limit.getCurrentX();
		}

		@Override
		public float getProgressY () {
			return limit.getCurrentY();
		}

		@Override
		public Color getProgressColor () {
			return limit.getCurrentColor();
		}

		@Override
		public float getProgressWarningAlpha () {
			return limit.getWarningAlpha();
		}
	}

	public final GameScreen screen;

	private final ClassicGroup classic_group;
	private final ArcadeGroup arcade_group;
	private GameGroup current_group;
	private Board board;
	/**
	 * One full-screen group per effect layer, stacked above the board in index order.
	 */
	private Group[] effect_groups;
	private GoalAchievedActor goalAchieved;
	private final Banners banners;
	private JewelsMultiTouchInput input;
	private JewelsMouseKeyInput mouseKeyInput;
	/**
	 * Counts outstanding input locks; input counts as enabled only while no token is held.
	 */
	private Token disableInputToken;
	private Hint hint;

	private int status;
	/**
	 * Token held by levelUp across frames, so repeated levelUp calls while the threshold stays
	 * reached do not stack extra locks.
	 */
	private int myToken = Token.NONE;
	/**
	 * Time accumulated toward the next 0.3 s bonus tick in BONUS_BEGIN.
	 */
	private float bonusTime;

	/**
	 * Convenience accessor that reaches the stage through the global game and its game screen.
	 */
	public static GameStage get () {
		return Jewels.game.getGameScreen().getGameStage();
	}

	public GameStage (GameScreen screen) {
		super();

		this.screen = screen;

		this.addListener(this);
		this.addCaptureListener(this);

		classic_group = new ClassicGroup();
		arcade_group = new ArcadeGroup();

		// Board is added first, so effect groups and goalAchieved, added later, draw above it;
		// setMode later inserts the HUD group beneath it.
		board = new Board();
		board.setPosition(0, boardY_classic);
		addActor(board);

		effect_groups = new Group[LAYERS];
		for (int i = 0; i < LAYERS; ++i) {
			Group group = new Group();
			// Effect groups span the whole stage at the origin and ignore touches, so they never
			// steal board input.
			group.setBounds(0, 0, Assets.width, Assets.height);
			group.setTouchable(Touchable.disabled);
			addActor(group);
			effect_groups[i] = group;
		}

		goalAchieved = new GoalAchievedActor();
		addActor(goalAchieved);

		banners = new Banners();

		input = new JewelsMultiTouchInput(this);
		addListener(input);
		// Mouse and keyboard input is added only on Desktop, WebGL and Applet; multi-touch input
		// is always present.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop
				|| Gdx.app.getType() == Application.ApplicationType.WebGL
				|| Gdx.app.getType() == Application.ApplicationType.Applet) {
			mouseKeyInput = new JewelsMouseKeyInput(this);
			addListener(mouseKeyInput);
		}

		disableInputToken = new Token();

		hint = new Hint();
	}

	/**
	 * Locks input and returns a token the caller must later pass to enableInput. The board is told
	 * only on the first lock, when input goes from enabled to disabled.
	 */
	public int disableInput () {
		if (isInputEnabled()) {
			board.disableInput();
		}
		return disableInputToken.obtain();
	}

	/**
	 * The board is re-enabled only when the token is accepted and it was the last one outstanding.
	 * If the token is the one levelUp stored, that slot is cleared so a later level-up takes a new
	 * lock.
	 */
	public void enableInput (int token) {
		if (disableInputToken.free(token)) {
			if (isInputEnabled()) {
				board.enableInput();
			}
		}
		if (token == myToken) {
			myToken = Token.NONE;
		}
	}

	/**
	 * Drops every outstanding lock at once; init uses it so a restart never inherits locks from an
	 * unfinished banner.
	 */
	private void forceEnableInput () {
		if (!isInputEnabled()) {
			disableInputToken.freeAll();
			board.enableInput();
		}
		myToken = Token.NONE;
	}

	public boolean isInputEnabled () {
		return !disableInputToken.hasObtained();
	}

	/**
	 * Ignores everything while another stage such as pause or the guide is current. Capture-phase
	 * events go to handleCapture first; then clicks and other input events are sorted by type.
	 */
	@Override
	public boolean handle (Event event) {
		if (!isCurrentStage()) {
			return false;
		}

		if (event.isCapture()) {
			return handleCapture(event);
		}

		if (event instanceof ClickEvent) {
			return handleClick((ClickEvent) event);

		} else if (event instanceof InputEvent) {
			return handleInput((InputEvent) event);
		}

		return false;
	}

	/**
	 * While input is locked, every event is stopped in the capture phase so the board and buttons
	 * never see it. The back key still opens the pause stage.
	 */
	private boolean handleCapture (Event event) {
		if (!isInputEnabled()) {
			if (InputUtils.isBackKey(event)) {
				Audios.playSound(Audios.Button);
				pause();
			}
			event.stop();
			return true;
		}
		return false;
	}

	/**
	 * Product buttons use the product when its count is above zero; otherwise they open the store
	 * for that product and log an event. Hint plays a sound only if hint() really showed one, so a
	 * press during the cooldown stays silent.
	 */
	private boolean handleClick (ClickEvent event) {
		if (event.getTarget() instanceof SimpleButton) {

			final int id = ((SimpleButton) event.getTarget()).id;

			if (id == ID_PAUSE) {
				Audios.playSound(Audios.Button);
				pause();
				return true;

			} else if (id == ID_HINT) {
				if (hint()) {
					Audios.playSound(Audios.Button);
				}
				return true;

			} else if (id == ID_HYPER) {
				Audios.playSound(Audios.Button);

				if (Jewels.state.hyperCount > 0) {
					addHyper();
				} else {
					screen.showStoreStage(ProductType.Hyper);
					Jewels.game.doodle.logEvent("PARAM:action:store:open_hyper");
				}
				return true;

			} else if (id == ID_HAMMER) {
				Audios.playSound(Audios.Button);

				if (Jewels.state.hammerCount > 0) {
					selectHammer();
				} else {
					screen.showStoreStage(ProductType.Hammer);
					Jewels.game.doodle.logEvent("PARAM:action:store:open_hammer");
				}
				return true;

			} else if (id == ID_SHUFFLER) {
				Audios.playSound(Audios.Button);

				if (Jewels.state.shufflerCount > 0) {
					useShuffler();
				} else {
					screen.showStoreStage(ProductType.Shuffler);
					Jewels.game.doodle.logEvent("PARAM:action:store:open_shuffler");
				}
				return true;

			} else if (id == ID_SWAPPER) {
				Audios.playSound(Audios.Button);

				if (Jewels.state.swapperCount > 0) {
					selectSwapper();
				} else {
					screen.showStoreStage(ProductType.Swapper);
					Jewels.game.doodle.logEvent("PARAM:action:store:open_swapper");
				}
				return true;

			}
		}
		return false;
	}

	private boolean handleInput (InputEvent event) {
		if (InputUtils.isBackKey(event)) {
			Audios.playSound(Audios.Button);
			pause();
			return true;
		}
		return false;
	}

	/**
	 * When the guide stage is in front, only the cells it allows can be touched; otherwise any
	 * board cell can.
	 */
	@Override
	public boolean hasCell (int x, int y) {
		return (isCurrentStage() || screen.getGuideStage().allow(x, y)) && board.hasCell(x, y);
	}

	/**
	 * During a guide, both cells must be allowed. A selected swapper is consumed here, before the
	 * board swap, and its flag tells the board this swap came from the product.
	 */
	@Override
	public boolean swap (int x1, int y1, int x2, int y2) {
		if (!isCurrentStage()) {
			GuideStage guideStage = screen.getGuideStage();
			if (!guideStage.allow(x1, y1) || !guideStage.allow(x2, y2)) {
				return false;
			}
		}

		boolean usedSwapper = false;
		if (isSwapperSelected()) {
			unselectSwapper();
			usedSwapper = true;
		}

		return board.swap(x1, y1, x2, y2, usedSwapper);
	}

	/**
	 * With the hammer selected, a tap smashes the cell instead of selecting it.
	 */
	@Override
	public void select (int x, int y) {
		if (isHammerSelected()) {
			useHammer(x, y);
		} else {
			board.select(x, y);
		}
	}

	@Override
	public void unselect () {
		board.unselect();
	}

	@Override
	public boolean isSelected (int x, int y) {
		return board.isSelected(x, y);
	}

	/**
	 * Called after a swap completes. A swapper swap costs one swapper, decremented only if the
	 * count is positive. An ordinary Arcade swap is instead charged as a move through ArcadeState
	 * and freezes the board, and the guide stage is told when it is in front. Either way the
	 * auto-hint countdown restarts.
	 */
	public void swapped (boolean usedSwapper) {
		hint.resetAutoHint();

		if (usedSwapper) {
			if (Jewels.state.swapperCount > 0) {
				Jewels.state.swapperCount--;
				Jewels.game.doodle.logEvent("PARAM:action:use_product:swapper");
				logArcadeLevelEvent("use_swapper");
			}

		} else {
			if (Jewels.state.isArcadeMode()) {
				ArcadeState.swapped();
				board.freeze();
				if (!isCurrentStage()) {
					screen.getGuideStage().swapped();
				}
			}
		}
	}

	public GameScreen getScreen () {
		return screen;
	}

	public boolean isCurrentStage () {
		return screen.getCurrentStage() == this;
	}

	public Board getBoard () {
		return board;
	}

	/**
	 * Stage x to board column. The board sits at x 0, so no offset is needed.
	 */
	public static int u (float x) {
		return Cells.u(x);
	}

	/**
	 * Stage y to board row, after removing the mode-dependent board offset; for example, in
	 * Classic y 300 becomes board-local 93 before conversion.
	 */
	public static int v (float y) {
		return Cells.v(y - getBoardY());
	}

	private static float getBoardY () {
		return Jewels.state.isArcadeMode() ? boardY_arcade : boardY_classic;
	}

	/**
	 * Callers give effect positions in board-local units; translating by the board position turns
	 * them into stage units, because the effect groups sit at the stage origin.
	 */
	public void addEffect (Actor actor, int layer) {
		actor.translate(board.getX(), board.getY());
		effect_groups[layer].addActor(actor);
	}

	public float getProgressX () {
		return current_group.getProgressX();
	}

	public float getProgressY () {
		return current_group.getProgressY();
	}

	public Color getProgressColor () {
		return current_group.getProgressColor();
	}

	public float getProgressWarningAlpha () {
		return current_group.getProgressWarningAlpha();
	}

	/**
	 * Actors act first so board animations settle before the mode checks look at board.isStatic.
	 */
	@Override
	public void act (float delta) {
		super.act(delta);

		Score.update(delta);
		hint.update(delta);

		switch (Jewels.state.getMode()) {
		case Classic:
			update_Classic(delta);
			break;

		case Time:
			update_Time(delta);
			break;

		case Arcade:
			update_Arcade(delta);
			break;

		default:
			break;
		}
	}

	/**
	 * Reaching the level score takes priority over a dead board. A run already lost is not checked
	 * again.
	 */
	private void update_Classic (float delta) {
		final JewelsState.Classic classic = Jewels.state.classic;

		if (classic.lose) {
			return;
		}

		if (classic.levelProgress >= Rules.Classic.levelScore(classic.level)) {
			levelUp();

		} else if (board.isStatic() && !board.hasSolve()) {
			noMoreMatches();
		}
	}

	private void update_Time (float delta) {
		final JewelsState.Time time = Jewels.state.time;

		if (time.lose) {
			return;
		}

		// The clock only runs while this stage is in front and input is unlocked, so banners,
		// pause and the guide do not use up time.
		if (isCurrentStage() && isInputEnabled()) {
			time.elapse(delta);
		}

		// A negative progress means time ran out, but the loss waits until the board is static so
		// a cascade in progress can still finish.
		int progress = time.getProgress();
		if (progress >= Rules.Time.levelScore(time.level)) {
			levelUp();

		} else if (board.isStatic()) {
			if (progress < 0) {
				outOfTime();

			} else if (!board.hasSolve()) {
				noMoreMatches();
			}
		}
	}

	/**
	 * Arcade flow: while end is false, check goal and limit and lock input on the frame end first
	 * becomes true. Once end is set, status drives complete/lose banners and then the bonus
	 * sequence. The win and lose flags stop all of this.
	 */
	private void update_Arcade (float delta) {
		if (ArcadeState.lose || ArcadeState.win) {
			return;
		}

		if (isCurrentStage() && isInputEnabled()) {
			ArcadeState.elapsed(delta);
		}

		// The achievement actor is shown every frame the goal holds, even before the run ends.
		if (ArcadeState.achieve) {
			goalAchieved.show();
		}

		if (!ArcadeState.end) {
			// check achieve
			if (ArcadeState.achieve) {
				// Flip and Object goals end the run as soon as they are met; other goals keep
				// playing until the move or time limit runs out.
				switch (ArcadeState.type.goal) {
				case Flip:
				case Object:
					ArcadeState.end = true;
					break;

				default:
					break;
				}
			}

			// check limit
			switch (ArcadeState.type.limit) {
			case Moves:
				if (ArcadeState.remainingMoves <= 0) {
					ArcadeState.end = true;
				}
				break;

			case Time:
				if (ArcadeState.remainingTime <= 0) {
					ArcadeState.end = true;
				}
				break;

			default:
				break;
			}

			// Runs only on the frame end turns true, since the enclosing block is skipped
			// afterwards.
			if (ArcadeState.end) {
				disableInput();
			}
		}

		if (ArcadeState.end) {
			switch (status) {
			case NORMAL:
				// Waits for the board to settle so the final cascade counts before choosing
				// complete or lose.
				if (board.isStatic()) {
					if (ArcadeState.achieve) {
						levelComplete();

					} else {
						switch (ArcadeState.type.limit) {
						case Moves:
							outOfMoves();
							break;

						case Time:
							outOfTime();
							break;

						default:
							break;
						}
					}
				}
				break;

			// Every 0.3 s, converts one unit of the remaining limit into 1000 points and a
			// lightning gem. For time, 5 s are taken per tick and any remainder under 2.5 s is
			// dropped: 12 s gives bonuses at 12→7 and 7→2, then 2→0 gives none and moves to
			// BONUS_MIDDLE.
			case BONUS_BEGIN:
				bonusTime += delta;
				if (bonusTime >= 0.3f) {
					bonusTime -= 0.3f;

					boolean bonusGiven = false;
					switch (ArcadeState.type.limit) {
					case Moves:
						if (ArcadeState.remainingMoves > 0) {
							ArcadeState.remainingMoves--;
							bonusGiven = true;
						}
						break;

					case Time:
						if (ArcadeState.remainingTime >= 2.5f) {
							ArcadeState.remainingTime -= 5.0f;
							if (ArcadeState.remainingTime < 0) {
								ArcadeState.remainingTime = 0;
							}
							bonusGiven = true;
						} else {
							ArcadeState.remainingTime = 0;
						}
						break;

					default:
						break;
					}

					if (bonusGiven) {
						ArcadeState.score += 1000;
						// The score still rises when no unmatched normal gem is left; only the gem
						// change and its effect are skipped.
						Gem gem = randomNormalGem(false);
						if (gem != null) {
							gem.setType(MathUtils.randomBoolean() ? Gem.TYPE_LIGHTNING_H : Gem.TYPE_LIGHTNING_V);
							Audios.playSound(Audios.Bonus);
							ScoreEffect.create(1000, gem.getCenterX(), gem.getCenterY(), gem.color());
						}
					} else {
						status = BONUS_MIDDLE;
					}
				}
				break;

			// Triggers every special gem still on the board, top row first and left to right,
			// spacing them 0.4 s apart starting at 0.4 s. Marking each one matched makes later
			// frames skip it, so each is triggered only once while the board is still moving. A
			// hyper gem needs a normal target gem and is left alone if none is found.
			case BONUS_MIDDLE:
				float delay = 0;
				for (int y = 8; --y >= 0;) {
					for (int x = 0; x < 8; ++x) {
						Gem gem = board.cell(x, y).gem();
						if (gem == null || gem.type() == Gem.TYPE_NORMAL || gem.isMatched()) {
							continue;
						}

						delay += 0.4f;
						gem.setMatched(true);
						gem.stay(delay + 0.25f);

						if (gem.type() != Gem.TYPE_HYPER) {
							gem.trigger(delay, null);
						} else {
							Gem gem1 = randomNormalGem(false);
							if (gem1 != null) {
								gem.trigger(delay, gem1);
							}
						}
					}
				}

				// Moves on only after every triggered gem and its cascade has finished.
				if (board.isStatic()) {
					status = BONUS_END;
				}
				break;

			case BONUS_END:
				win();
				break;

			default:
				break;
			}

		} else {
			if (board.isStatic() && !board.hasSolve()) {
				noMoreMatches();
			}
		}
	}

	/**
	 * Scratch list reused by randomNormalGem to avoid allocating each call; 64 matches the 8x8
	 * board.
	 */
	private final Array<Gem> normals = new Array<Gem>(64);

	/**
	 * Collects normal gems on the 8x8 board and picks one at random. With movable true it keeps
	 * only movable gems; with false it keeps only unmatched ones. libGDX Array.random returns null
	 * when the list is empty, so callers must check for null. The list is cleared before
	 * returning.
	 */
	private Gem randomNormalGem (boolean movable) {
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				Cell cell = board.cell(i, j);
				Gem gem = cell.gem();
				if (gem != null && gem.type() == Gem.TYPE_NORMAL) {
					if ((movable && gem.movable()) || (!movable && !gem.isMatched())) {
						normals.add(gem);
					}
				}
			}
		}
		Gem gem = normals.random();
		normals.clear();
		return gem;
	}

	/**
	 * Order matters: setMode sets the mode that init's board offset depends on, init clears the
	 * board before prepare loads an Arcade level into it, and start shows ready-go last. A true
	 * flag resets the saved Classic or Time state.
	 */
	public void start (Rules.Mode mode, boolean autoRestore) {
		setMode(mode);
		init();
		prepare(autoRestore);
		start();
	}

	/**
	 * Same as start in the current mode, always resetting the mode state.
	 */
	public void restart () {
		init();
		prepare(true);
		start();
	}

	private void prepare (boolean restart) {
		switch (Jewels.state.getMode()) {
		case Classic:
			prepare_Classic(restart);
			break;

		case Time:
			prepare_Time(restart);
			break;

		case Arcade:
			prepare_Arcade(restart);
			break;

		default:
			break;
		}
	}

	private void prepare_Classic (boolean restart) {
		if (restart || Jewels.state.classic.lose) {
			Jewels.state.classic.reset();
		}

		updateBackgroundImage();
	}

	private void prepare_Time (boolean restart) {
		if (restart || Jewels.state.time.lose) {
			Jewels.state.time.reset();
		}

		updateBackgroundImage();
	}

	/**
	 * Arcade state is always reset, whatever the flag, and the level layout is loaded after the
	 * background is chosen for its pack.
	 */
	private void prepare_Arcade (boolean restart) {
		ArcadeState.reset();

		updateBackgroundImage();

		final byte[][] level = Rules.Arcade.getLevel(ArcadeState.level);
		board.load(level);
	}

	/**
	 * Swaps in the HUD group for the mode, inserted just before the board in the root so it draws
	 * beneath the board and the effects.
	 */
	private void setMode (Rules.Mode mode) {
		Jewels.state.setMode(mode);

		if (Jewels.state.isArcadeMode()) {
			classic_group.remove();
			this.getRoot().addActorBefore(board, arcade_group);
			current_group = arcade_group;

		} else {
			arcade_group.remove();
			this.getRoot().addActorBefore(board, classic_group);
			current_group = classic_group;
		}
	}

	/**
	 * Returns the stage to a clean state: input unlocked, banners and effects removed, board
	 * repositioned for the mode and reinitialised, score and hints reset, and both selectable
	 * products cleared.
	 */
	private void init () {
		screen.showGameStage();
		forceEnableInput();
		banners.removeAll();
		goalAchieved.hide();
		for (Group group : effect_groups) {
			group.clear();
		}
		board.setY(getBoardY());
		board.init();
		Score.reset();
		status = NORMAL;
		hint.reset();

		unselectAllProduct();
	}

	private void updateBackgroundImage () {
		if (Jewels.state.isArcadeMode()) {
			setBackgroundImage(Backgrounds.Arcade(ArcadeState.getPack()));

		} else {
			setBackgroundImage(Backgrounds.Classic(Jewels.state.getLevel()));
		}
	}

	/**
	 * READY_GO blocks every banner trigger until readyGoCallback returns status to NORMAL, and the
	 * ready-go banner keeps the input lock token until then.
	 */
	private void start () {
		screen.getGuideStage().start();
		current_group.start();
		board.start();

		status = READY_GO;
		banners.readyGo(disableInput());

		switch (Jewels.state.getMode()) {
		case Classic:
			Audios.playMusic(Audios.ClassicMusic);
			break;

		case Time:
			Audios.playMusic(Audios.TimeMusic);
			break;

		case Arcade:
			Audios.playMusic(Audios.ArcadeMusic);
			break;

		default:
			break;
		}

		logArcadeLevelEvent("start");
		if (Jewels.state.isArcadeMode()) {
			Jewels.game.doodle.logEvent("PARAM:level:start_times:" + ArcadeState.level);
		}
	}

	public void readyGoCallback (int token) {
		enableInput(token);
		status = NORMAL;
	}

	public void pause () {
		screen.showPauseStage();
	}

	public void resume () {
		screen.showGameStage();
	}

	private boolean hint () {
		return hint.hint();
	}

	/**
	 * Runs every frame while the level score is reached. The lock is taken at once, but the banner
	 * waits until status is NORMAL and the board is static, so a running cascade finishes first.
	 */
	private void levelUp () {
		if (myToken == Token.NONE) {
			myToken = disableInput();
		}

		if (status == NORMAL && board.isStatic()) {
			status = LEVEL_UP;
			banners.levelUp(myToken);
		}
	}

	/**
	 * Frees the level-up lock, advances the level in the game state, then refreshes the background
	 * and reshuffles the existing gems instead of rebuilding the board.
	 */
	public void levelUpCallback (int token) {
		enableInput(token);
		status = NORMAL;
		Score.reset();
		Jewels.state.levelUp();
		updateBackgroundImage();
		board.shuffle();
	}

	/**
	 * Passes Token.NONE because input was already locked when ArcadeState.end was set.
	 */
	private void levelComplete () {
		if (status == NORMAL) {
			status = LEVEL_COMPLETE;
			banners.levelComplete(Token.NONE);
		}
	}

	/**
	 * The bonus sequence starts from zero accumulated time, so the first bonus arrives 0.3 s
	 * later.
	 */
	public void levelCompleteCallback (int token) {
		enableInput(token);
		status = BONUS_BEGIN;
		Score.reset();
		bonusTime = 0;
	}

	/**
	 * Classic loses the moment no move is left; other modes get a shuffle in the callback.
	 */
	private void noMoreMatches () {
		if (status == NORMAL) {
			status = NO_MORE_MATCHES;
			banners.noMoreMatches(disableInput());
			if (Jewels.state.isClassicMode()) {
				Jewels.state.lose();
			}
		}
	}

	/**
	 * Outside Classic the board is reshuffled. If even that finds no playable layout, the run is
	 * lost and the mode is logged as a no-solve error.
	 */
	public void noMoreMatchesCallback (int token) {
		enableInput(token);
		Score.reset();

		if (Jewels.state.isClassicMode()) {
			status = LOSE;
			screen.showLoseStage();
			screen.updateFullScreenAdCounter();

		} else {
			if (board.shuffle()) {
				status = NORMAL;

			} else {
				status = LOSE;
				Jewels.state.lose();
				screen.showLoseStage();
				screen.updateFullScreenAdCounter();

				logArcadeLevelEvent("no_solve");

				switch (Jewels.state.getMode()) {
				case Time:
					Jewels.game.doodle.logEvent("PARAM:error:no_solve:time_mode");
					break;

				case Arcade:
					Jewels.game.doodle.logEvent("PARAM:error:no_solve:" + ArcadeState.level);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Marks the loss at once; the lose stage appears only when the banner calls back.
	 */
	private void outOfMoves () {
		if (status == NORMAL) {
			Jewels.state.lose();
			status = OUT_OF_MOVES;
			banners.outOfMoves(disableInput());

			logArcadeLevelEvent("out_of_moves");
		}
	}

	public void outOfMovesCallback (int token) {
		enableInput(token);
		status = LOSE;
		screen.showLoseStage();
		screen.updateFullScreenAdCounter();
	}

	private void outOfTime () {
		if (status == NORMAL) {
			Jewels.state.lose();
			status = OUT_OF_TIME;
			banners.outOfTime(disableInput());

			logArcadeLevelEvent("out_of_time");
		}
	}

	public void outOfTimeCallback (int token) {
		enableInput(token);
		status = LOSE;
		screen.showLoseStage();
		screen.updateFullScreenAdCounter();
	}

	/**
	 * The win flag and the static-board check make this run once, after the bonus cascades end.
	 * Stars are computed from the level and final score, both for the saved result and for the
	 * log.
	 */
	private void win () {
		if (!ArcadeState.win && board.isStatic()) {
			status = WIN;
			ArcadeState.win = true;

			Jewels.state.win(ArcadeState.level, Rules.Arcade.getStars(ArcadeState.level, ArcadeState.score),
					ArcadeState.score);

			screen.showWinStage();
			screen.updateFullScreenAdCounter();

			logArcadeLevelEvent("win_" + Rules.Arcade.getStars(ArcadeState.level, ArcadeState.score));
		}
	}

	/**
	 * Turns a random movable normal gem into a hyper gem. It shrinks and fades over 0.2 s,
	 * switches type, then grows back over 0.3 s. The matched flag and extra reference keep it from
	 * being picked or cleared during the animation. Nothing is used up if no gem qualifies.
	 */
	private void addHyper () {
		Gem gem = randomNormalGem(true);
		if (gem != null) {
			final float duration = 0.2f, duration2 = 0.3f;

			gem.setMatched(true);
			gem.addRef();
			gem.addAction(Actions.sequence( //
					Actions.parallel( //
							Actions.scaleTo(0, 0, duration, Interpolation.sineOut), //
							Actions.fadeOut(duration, Interpolation.sineOut)), //
					Actions.parallel( //
							Actions.action(SetHyperAction.class), //
							Actions.scaleTo(1, 1, duration2, Interpolation.sineOut), //
							Actions.fadeIn(duration2, Interpolation.sineOut)),
							Actions.action(AddHyperFinishedAction.class)));
			Jewels.state.hyperCount--;
			Jewels.game.doodle.logEvent("PARAM:action:use_product:hyper");
			logArcadeLevelEvent("use_hyper");
		}
	}

	/**
	 * Ignored while a banner or cascade is running, so the shuffle only acts on a settled board.
	 */
	private void useShuffler () {
		if (status == NORMAL && board.isStatic()) {
			board.shuffle();
			Jewels.state.shufflerCount--;
			Jewels.game.doodle.logEvent("PARAM:action:use_product:shuffler");
			logArcadeLevelEvent("use_shuffler");
		}
	}

	private boolean isHammerSelected () {
		return arcade_group.btn_hammer.isSelected();
	}

	private boolean isSwapperSelected () {
		return arcade_group.btn_swapper.isSelected();
	}

	/**
	 * Hammer and swapper are mutually exclusive: selecting one toggles it and clears the other.
	 */
	private void selectHammer () {
		arcade_group.btn_hammer.toggleSelected();
		arcade_group.btn_swapper.setSelected(false);
	}

	private void selectSwapper () {
		arcade_group.btn_hammer.setSelected(false);
		arcade_group.btn_swapper.toggleSelected();
	}

	private void unselectHammer () {
		arcade_group.btn_hammer.setSelected(false);
	}

	private void unselectSwapper () {
		arcade_group.btn_swapper.setSelected(false);
	}

	private void unselectAllProduct () {
		arcade_group.btn_hammer.setSelected(false);
		arcade_group.btn_swapper.setSelected(false);
	}

	/**
	 * Precedence: a cell prop is cleared first; otherwise a movable, non-special gem is split and
	 * triggered; otherwise an empty cell with plies is cleared. If nothing is hit the hammer stays
	 * selected and no hammer is used.
	 */
	private void useHammer (int x, int y) {
		if (!board.hasCell(x, y)) {
			return;
		}

		Cell cell = board.cell(x, y);
		Gem gem = cell.gem();

		boolean success = false;

		if (cell.prop() != 0) {
			success = true;
			cell.match(0);

		} else {
			if (gem != null) {
				if (gem.movable() && gem.color() != Gem.SPECIAL_COLOR) {
					success = true;
					gem.setMatched(true);
					Split.split(gem);
					cell.match(0);
					gem.trigger(null);
				}

			} else if (cell.plies() > 0) {
				success = true;
				cell.match(0);
			}
		}

		if (success) {
			if (Jewels.state.hammerCount > 0) {
				Jewels.state.hammerCount--;

				Jewels.game.doodle.logEvent("PARAM:action:use_product:hammer");
				logArcadeLevelEvent("use_hammer");
			}
			unselectHammer();
		}
	}

	/**
	 * Logs only in Arcade, grouping levels in tens: level 23 gives group (22/10)*10+1 = 21 and the
	 * event "PARAM:level_detail_21-30:23:" followed by the action.
	 */
	public static void logArcadeLevelEvent (String action) {
		if (Jewels.state.isArcadeMode()) {
			final int level = ArcadeState.level;
			final int level_group = (level - 1) / 10 * 10 + 1;
			Jewels.game.doodle.logEvent("PARAM:level_detail_" + level_group + "-" + (level_group + 9) + ":" + level
					+ ":" + action);
		}
	}

	/**
	 * Two timers: a manual cooldown that limits hint-button presses, and an auto-hint countdown
	 * that shows a hint after 8 s without a swap.
	 */
	private class Hint {

		private float manualHintTimeout;
		private float autoHintTimeout;

		public void reset () {
			manualHintTimeout = 0;
			resetAutoHint();
		}

		public void resetAutoHint () {
			autoHintTimeout = 8.0f;
		}

		/**
		 * The cooldown always runs down. The auto countdown runs only while the stage is in front,
		 * input is unlocked and hints are enabled, and fires once per reset.
		 */
		public void update (float delta) {
			if (manualHintTimeout > 0) {
				manualHintTimeout -= delta;
			}

			if (isCurrentStage() && isInputEnabled() && Jewels.state.hints) {
				if (autoHintTimeout > 0) {
					autoHintTimeout -= delta;
					if (autoHintTimeout <= 0) {
						board.hint();
						hinted();
					}
				}
			}
		}

		/**
		 * Refused while the cooldown is running, so a press gives no hint and returns false.
		 */
		public boolean hint () {
			if (manualHintTimeout <= 0) {
				board.hint();
				hinted();
				return true;
			}
			return false;
		}

		/**
		 * Sets the cooldown to 2 s for Classic and move-limited Arcade and to 4 s for Time and
		 * time-limited Arcade, then restarts the auto countdown. Any other Arcade limit leaves the
		 * cooldown unchanged.
		 */
		private void hinted () {
			switch (Jewels.state.getMode()) {
			case Classic:
				manualHintTimeout = 2.0f;
				break;

			case Time:
				manualHintTimeout = 4.0f;
				break;

			case Arcade:
				switch (ArcadeState.type.limit) {
				case Moves:
					manualHintTimeout = 2.0f;
					resetAutoHint();
					return;
				case Time:
					manualHintTimeout = 4.0f;
					resetAutoHint();
					return;
				default:
					break;
				}
				break;

			default:
				break;
			}

			resetAutoHint();
		}
	}
}
