/*
 * Arcade stage listing the levels of one pack in a scrolling list inside the shared frame. setPack
 * must be called to fill the list. It sets the pack background and builds one ArcadeLevelButton
 * per level. Clicking an unlocked row switches to the game screen and starts that level.
 */
package com.prileren.jewels.scenes.arcade;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.ClickEvent;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.ui.ScrollList;
import com.prileren.jewels.screens.ArcadeScreen;
import com.prileren.jewels.states.ArcadeState;

public class ArcadeLevelStage extends AbstractArcadeStage {

	private ScrollList list;
	private int pack;
	
	public ArcadeLevelStage(ArcadeScreen screen) {
		super(screen);
		list = new ScrollList();
		// The list fills the frame interior: x 42 to 438, y 148 to 627.
		list.setBounds(42, 148, 396, 627-148);
		addContent(list);
	}
	
	@Override
	public boolean handle(Event event) {
		// handleClick always returns false, so the base handler still runs and handles the back
		// button.
		return event instanceof ClickEvent && handleClick((ClickEvent)event) ? true : super.handle(event);
	}
	
	private boolean handleClick(ClickEvent event) {
		// Clicks that end a drag are ignored.
		if(event.getTarget() instanceof ArcadeLevelButton && !list.isDragging()) {
			ArcadeLevelButton button = (ArcadeLevelButton) event.getTarget();
			if(button.isUnlocked()) {
				Audios.playSound(Audios.ArcadeButton);
				Jewels.game.getGameScreen().showGameStage();
				Jewels.game.showGameScreen();
				// The level must be set before start so the game stage loads the chosen level.
				ArcadeState.setLevel(button.getLevel());
				GameStage.get().start(Rules.Mode.Arcade, true);
			} else Audios.playSound(Audios.Locked);
		}
		return false;
	}

	@Override
	public void onBack() {
		list.setProgress(0);		
	}

	public int getPack() {
		return pack;
	}

	public void setPack(int pack) {
		this.pack = pack;
		setBackgroundImage(Backgrounds.Arcade(pack));
		int count = Rules.Arcade.PackLevels(pack);
		list.setListHeight(count * 69);
		list.clear();
		for(int i = 1; i <= count; i++) {
			ArcadeLevelButton button = new ArcadeLevelButton(this, i);
			// Rows sit 69 px apart with height 67, and level 1 is at the top. With 20 levels the
			// list is 1380 px tall, level 1 is at y 1312 and level 20 is at y 1.
			button.setBounds(0, (count - i) * 69 + 1, 396, 67);
			list.addActor(button);
		}
	}

	public boolean isScrolling() {
		return list.isDragging();
	}
}
