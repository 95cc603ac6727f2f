/*
 * Shows the end-of-level win screen in arcade mode over a translucent mask. The screen has a
 * framed panel, a score that counts up, one to three stars that drop in, and buttons to continue,
 * restart or return to the menu. onShow resets and replays the animations each time the stage
 * appears. act then times a one-off prompt to rate the game. The prompt is a Dialog whose Listener
 * callbacks are handled here, and they swap the mask opacity while it is up.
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
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.actions.PlaySoundAction;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.states.ArcadeState;
import com.prileren.jewels.utils.InputUtils;

public class WinStage extends JewelsStage implements EventListener, Dialog.Listener{
	
	/**
	 * Owning screen; button clicks and the back key route through it to start, restart or leave
	 * the game.
	 */
	public final GameScreen screen;
	
	private FontButton btn_continue, btn_restart, btn_menu;
	private SimpleImage[] stars;
	
	private ScoreActor score;
	private Mask mask;
	private Dialog dialog;
	
	public static final int ID_CONTINUE = 12288;
	public static final int ID_RESTART = 12289;
	public static final int ID_MENU = 12290;
	
	/**
	 * The four frame pieces tile exactly: the bottom spans y 109 to 225 (109+116), the sides span
	 * 225 to 552 (225+327), and the top starts at 552; the right side ends at 397, which is
	 * 83+314, the same as the top and bottom.
	 */
	private static final int frameX = 83, hWidth = 314, vHeight = 327, vWidth = 22,
			bHeight = 116, tHeight = 162, frameX2 = 375;
	
	private static final int frameY2 = 225, frameY3 = 552, frameY = 109;
	
	private static final int starOriginX = 45, starOriginY = 41, starHeight = 88, starWidth = 90;
	/**
	 * Per-star tilt and position, indexed 0 to 2 left to right; the outer stars lean ±15° and sit
	 * 13 px lower than the middle one.
	 */
	private static final float[] starRotation = { -15, 0, 15 }, starX = { 104, 199, 295 }, starY = { 134, 121, 134 };
	
	/**
	 * Seconds after onShow before the rate prompt may appear.
	 */
	private static final float rateDelay = 2.5f;
	
	/**
	 * Time since onShow; act stops adding once it reaches rateDelay, so the prompt check passes
	 * only on that one frame.
	 */
	private float shownTime;

	public WinStage(GameScreen screen) {
		this.screen = screen;
		addListener(this);
		
		mask = new Mask(Assets.maskOpacity);
		addActor(mask);
		
		TextureAtlas uiAtlas = Assets.ui();
		SimpleImage frameLeft = new SimpleImage(uiAtlas, "win_frame_left");
		frameLeft.setBounds(frameX, frameY2, vWidth, vHeight);
		addActor(frameLeft);
		SimpleImage frameRight = new SimpleImage(uiAtlas, "win_frame_right");
		frameRight.setBounds(frameX2, frameY2, vWidth, vHeight);
		addActor(frameRight);
		SimpleImage frameTop = new SimpleImage(uiAtlas, "win_frame_top");
		frameTop.setBounds(frameX, frameY3, hWidth, tHeight);
		addActor(frameTop);
		SimpleImage frameBottom = new SimpleImage(uiAtlas, "win_frame_bottom");
		frameBottom.setBounds(frameX, frameY, hWidth, bHeight);
		addActor(frameBottom);	
		
		score = new ScoreActor();
		// buttonY(3) is 480, so the score row sits at 490, above the continue button at 400.
		score.setY(buttonY(3)+10);
		addActor(score);
		
		btn_continue = Buttons.label(ID_CONTINUE, "continue", buttonY(2));
		addActor(btn_continue);
		btn_restart = Buttons.label(ID_RESTART, "restart", buttonY(1));
		addActor(btn_restart);
		btn_menu = Buttons.label(ID_MENU, "menu", buttonY(0));
		addActor(btn_menu);
		
		TextureAtlas.AtlasRegion region = uiAtlas.findRegion("win_star");
		stars = new SimpleImage[3];
		for(int i = 0; i < 3; i++) {
			SimpleImage image = new SimpleImage(region, false);
			image.setSize(starWidth, starHeight);
			image.setOrigin(starOriginX, starOriginY);
			image.setRotation(starRotation[i]);
			image.setPosition(starX[i], starY[i]);
			stars[i] = image;
			addActor(image);
		}
		
		dialog = new Dialog();
		addActor(dialog);
		dialog.setMask(Assets.maskOpacity2);
		dialog.addContent(FontActor.create("Love Jewels Switch ?", 20f, 6, 88));
		dialog.addContent(FontActor.create("Please rate us 5 stars", 14f, 43, 60));
		dialog.addContent(FontActor.create("on the Google Play.", 14f, 43, 32));
		SimpleImage rateStars = new SimpleImage(Assets.ui(), "rate_5_stars");
		rateStars.setPosition(55, -22);
		dialog.addContent(rateStars);
		dialog.addButton("Rate");
		dialog.addButton("Later");
		dialog.setListener(this);
		
	}
	
	/**
	 * Buttons are stacked 80 px apart from the bottom: 0 gives 240 (menu), 1 gives 320 (restart),
	 * 2 gives 400 (continue).
	 */
	private static int buttonY(int i) {
		return 240 + i * 80;
	}

	@Override
	public boolean handle(Event event) {
		if(event instanceof ClickEvent)
			return handleClick((ClickEvent) event);
		if(event instanceof InputEvent)
			return handleInput((InputEvent) event);
		return false;
	}
	
	/**
	 * Dispatches on the SimpleButton id and returns true to consume the click. Continue from level
	 * 299 moves on to level 300, while continue from level 300 leaves the screen, because the
	 * level cap is 300.
	 */
	private boolean handleClick(ClickEvent event) {
		if(event.getTarget() instanceof SimpleButton) {
			Audios.playSound(Audios.Button);
			switch(((SimpleButton) (event.getTarget())).id) {
			case ID_CONTINUE:
				if(ArcadeState.level < 300) {
					ArcadeState.setLevel(ArcadeState.level + 1);
					screen.getGameStage().start(Rules.Mode.Arcade, true);
				} else screen.exit();
				return true;
			case ID_RESTART:
				screen.getGameStage().restart();
				return true;
			case ID_MENU:
				screen.exit();
				return true;
			}
		}
		return false;
	}

	private boolean handleInput(InputEvent event) {
		if(InputUtils.isBackKey(event)) {
			Audios.playSound(Audios.Button);
			screen.backKey();
			return true;
		}
		return false;
	}

	/**
	 * Each star is first hidden, stripped of old actions, scaled to 8× and made transparent, so
	 * that a repeated show starts from the same state. Only the first starCnt stars are then
	 * animated, with staggered delays: for three stars, they land at 0.30 s, 0.85 s and 1.40 s.
	 * Each one shrinks to 1× over 0.35 s and plays its sound on landing.
	 */
	public void onShow() {
		score.onShow();
		for(int i = 0; i < 3; i++) {
			SimpleImage image = stars[i];
			image.setVisible(false);
			image.clearActions();
			image.setScale(8);
			image.getColor().a = 0;
		}
		int starCnt = Rules.Arcade.getStars(ArcadeState.level, ArcadeState.score);
		for(int i = 0; i < starCnt; i++) stars[i].addAction(Actions.sequence(Actions.delay(0.30f+i*0.55f),
				Actions.visible(true),
				Actions.parallel(Actions.fadeIn(0.08f, Interpolation.sineIn), 
						Actions.scaleTo(1, 1, 0.35f, Interpolation.sineIn)),
						PlaySoundAction.playSound(Audios.StarsAppear)));
		Audios.playMusic(Audios.WinMusic);
		Audios.playSound(Audios.ScoreAppear);
		shownTime = 0;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(shownTime < rateDelay) {
			shownTime += delta;
			// At most one prompt per crossing, and each rate flag is set before showing, so each
			// level band (20–25, 60–65, 110–115) can prompt only once, and never once rated is
			// set.
			if(!Jewels.state.rated && shownTime >= rateDelay) {
				if(!Jewels.state.rate1 && ArcadeState.level >= 20 && ArcadeState.level <= 25) {
					Jewels.state.rate1 = true;
					dialog.show();
				} else if(!Jewels.state.rate2 && ArcadeState.level >= 60 && ArcadeState.level <= 65) {
					Jewels.state.rate2 = true;
					dialog.show();
				} else if(!Jewels.state.rate3 && ArcadeState.level >= 110 && ArcadeState.level <= 115) {
					Jewels.state.rate3 = true;
					dialog.show();
				}
			}
		}
	}

	@Override
	public void cancel() {
		
	}

	/**
	 * Button indexes follow addButton order, so 0 is "Rate"; "Later" (1) does nothing.
	 */
	@Override
	public void select(int button) {
		if(button == 0) {
			Jewels.state.rated = true;
			Jewels.game.doodle.rating();
		}
	}

	/**
	 * Switches the stage mask to the same opacity as the dialog's own mask; hide restores the
	 * normal value.
	 */
	@Override
	public void show() {
		mask.setOpacity(Assets.maskOpacity2);	
	}

	@Override
	public void hide() {
		mask.setOpacity(Assets.maskOpacity);
	}
	
	/**
	 * Draws the "score" title and a number that counts up from 0 to the game's current score.
	 */
	private static class ScoreActor extends Actor {

		private TextureRegion title;
		private IntAction intAction;
		
		public ScoreActor() {
			super();
			title = Assets.ui().findRegion("score");
		}

		public void onShow() {
			// An older count still attached to this actor is removed first, so two counts never
			// drive the same display.
			if(intAction != null && intAction.getActor() == this)
				removeAction(intAction);
			intAction = Actions.action(IntAction.class);
			intAction.setStart(0);
			intAction.setEnd(Jewels.state.getScore());
			intAction.setDuration(0.7f);
			intAction.setInterpolation(Interpolation.sineOut);
			addAction(intAction);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			batch.draw(title, getX()+124, getY());
			Numbers.draw(batch, String.valueOf(intAction.getValue()), getX()+250, getY()+4, 22);
		}
		
	}
}
