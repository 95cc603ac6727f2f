/*
 * Base for actions that run act() once, then report completion every frame; restart() re-arms the
 * action when it is reused.
 */
package com.prileren.jewels.scenes.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class OnceAction extends Action {

	protected boolean complete;
	
	public abstract void act();
	
	@Override
	public boolean act(float delta) {
		if(!complete) {
			act();
			complete = true;
		}
		return true;
	}
	
	@Override
	public void restart() {
		complete = false;
	}
}
