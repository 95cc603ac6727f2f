/*
 * One-shot action that detaches its actor from its parent and hands it back to its Pools pool;
 * free(delay) runs this after a wait.
 */
package com.prileren.jewels.scenes.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;

public class FreeAction extends OnceAction {

	public void act() {
		actor.remove();
		Pools.free(actor);
	}
	
	public static FreeAction free() {
		return Actions.action(FreeAction.class);
	}
	
	public static Action free(float delay) {
		return Actions.delay(delay, free());
	}

}
