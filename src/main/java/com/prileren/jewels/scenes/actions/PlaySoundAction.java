/*
 * One-shot action that plays the sound with the given Audios id. The action comes from the Actions
 * pool, so the id is assigned on each fetch.
 */
package com.prileren.jewels.scenes.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.Audios;

public class PlaySoundAction extends OnceAction {
	
	private int id;
	
	public void act() {
		Audios.playSound(id);
	}

	public static PlaySoundAction playSound(int id) {
		PlaySoundAction action = Actions.action(PlaySoundAction.class);
		// The pooled instance may carry an earlier id, so it must always be overwritten here.
		action.id = id;
		return action;
	}
	
	public static Action playSound(int id, float delay) {
		return Actions.delay(delay, playSound(id));
	}

}
