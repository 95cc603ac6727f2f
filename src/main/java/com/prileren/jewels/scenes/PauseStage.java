/*
 * Pause overlay made of a mask, three large buttons (resume, restart, menu) stacked at y 585, 485
 * and 385, three small icon buttons and a restart confirmation Dialog. The stage listens to its
 * own events and routes SimpleButton clicks by id; restart asks for confirmation only when the
 * score is above zero. As the dialog's listener, it darkens the mask while the dialog is shown,
 * restores it on hide, and performs the restart on select(0). onShow must run each time the
 * overlay appears, to arrange the small buttons for the current mode.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.utils.InputUtils;

public class PauseStage extends JewelsStage implements EventListener,
        Dialog.Listener {
	public final static int ID_RESUME = 4096;
	public final static int ID_RESTART = 4097;
	public final static int ID_MENU = 4098;
	public final static int ID_HELP = 4112;
	public final static int ID_SETTINGS = 4113;
	public final static int ID_LEADERBOARD = 4114;

	public final GameScreen screen;

	private Mask mask;
	private FontButton btn_resume, btn_restart, btn_menu;
	private SimpleButton btn_help, btn_settings, btn_leaderboard;
	private Dialog dialog;

	public PauseStage(GameScreen screen) {
		this.screen = screen;

		addListener(this);

		// The mask starts at 0.8 opacity; after the dialog hides, it becomes Assets.maskOpacity
		// instead.
		mask = new Mask(0.8f);
		addActor(mask);

		btn_resume = Buttons.common(ID_RESUME, "resume", 585);
		addActor(btn_resume);

		btn_restart = Buttons.common(ID_RESTART, "restart", 485);
		addActor(btn_restart);

		btn_menu = Buttons.common(ID_MENU, "menu", 385);
		addActor(btn_menu);

		btn_help = Buttons.small(ID_HELP, "btn_help", 134, 257);
		addActor(btn_help);

		btn_settings = Buttons.small(ID_SETTINGS, "btn_settings", 280, 257);
		addActor(btn_settings);

		btn_leaderboard = Buttons.small(ID_LEADERBOARD, "btn_leaderboard",
				207, 257);
		addActor(btn_leaderboard);

		// The dialog is added after the buttons, so it is drawn above them.
		dialog = new Dialog();
		addActor(dialog);
		dialog.setMask(Assets.maskOpacity2);
		dialog.addContent(FontActor.create("Restart ?", 20, 91, 84));
		dialog.addContent(FontActor.create("Your current progress", 14, 39, 36));
		dialog.addContent(FontActor.create("will be lost !", 14, 39, 8));
		dialog.addButton("Restart");
		dialog.addButton("Cancel");
		dialog.setListener(this);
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
		if (event.getTarget() instanceof SimpleButton) {
			Audios.playSound(Audios.Button);
			switch (((SimpleButton) event.getTarget()).id) {
			case ID_RESUME:
				screen.getGameStage().resume();
				return true;
			case ID_RESTART:
				// A score of 0 skips the dialog and restarts at once; any positive score asks for
				// confirmation first.
				if (Jewels.state.getScore() > 0) {
					dialog.show();
				} else {
					restart();
				}
				return true;
			case ID_MENU:
				GameStage.logArcadeLevelEvent("exit");
				screen.exit();
				return true;
			case ID_HELP:
				Jewels.game.showHelpScreen();
				return true;
			case ID_SETTINGS:
				Jewels.game.showSettingsScreen();
				return true;
			case ID_LEADERBOARD:
				// Unlike the other cases, this one breaks and reaches the final return false.
				Jewels.game.showLeaderboardScreen();
				break;
			}
		}
		return false;
	}

	private boolean handleInput(InputEvent event) {
		if (InputUtils.isBackKey(event)) {
			Audios.playSound(Audios.Button);
			screen.getGameStage().resume();
			return true;
		}
		return false;
	}

	public void onShow() {
		switch (Jewels.state.getMode()) {
		// Classic and Time show all three small buttons at x 114, 207 and 300, 93 apart; Arcade
		// hides the leaderboard button and spreads help and settings to 134 and 280.
		case Classic:
		case Time:
			btn_leaderboard.setVisible(true);
			btn_leaderboard.setX(114);
			btn_help.setX(207);
			btn_settings.setX(300);
			break;
		case Arcade:
			btn_leaderboard.setVisible(false);
			btn_help.setX(134);
			btn_settings.setX(280);
			break;
		}
	}

	private void restart() {
		// state.lose() runs before the game stage restarts, and the arcade restart event is logged
		// afterwards.
		Jewels.state.lose();
		screen.getGameStage().restart();
		GameStage.logArcadeLevelEvent("restart");
	}

	@Override
	public void select(int item) {
		// Item indices follow the addButton order: 0 is "Restart" and 1 is "Cancel", which does
		// nothing.
		switch (item) {
		case 0:
			restart();
			break;
		case 1:
			break;
		}
	}

	@Override
	public void show() {
		// While the dialog is up, the mask uses the stronger maskOpacity2; hide sets it back to
		// maskOpacity.
		mask.setOpacity(Assets.maskOpacity2);
	}

	@Override
	public void hide() {
		mask.setOpacity(Assets.maskOpacity);
	}

	@Override
	public void cancel() {
	}
}
