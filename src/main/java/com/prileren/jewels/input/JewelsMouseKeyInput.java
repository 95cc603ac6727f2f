/*
 * Keyboard-and-mouse swapping: mouse movement records the pointer's stage position, and a W, A, S
 * or D press swaps the board cell under that position with its neighbour in the key's direction. A
 * null processer becomes the do-nothing instance.
 */
package com.prileren.jewels.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.prileren.jewels.scenes.GameStage;

public class JewelsMouseKeyInput implements EventListener {
	private JewelsInputProcesser processer;

	public JewelsMouseKeyInput() {
		this.setInputProcesser(null);
	}

	public JewelsMouseKeyInput(JewelsInputProcesser processer) {
		this.setInputProcesser(processer);
	}

	public void setInputProcesser(JewelsInputProcesser processer) {
		this.processer = processer != null ? processer : NullJewelsInputProcesser.getInstance();
	}

	/**
	 * Last stage position seen by mouseMoved; both stay 0 until the first move, so an early key
	 * press uses the cell computed from stage (0,0).
	 */
	private float x, y;

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof InputEvent))
			return false;
		InputEvent ie = (InputEvent) event;
		switch (ie.getType()) {
		case mouseMoved:
			return mouseMoved(ie);
		case keyDown:
			return keyDown(ie);
		default:
			break;
		}
		return false;
	}

	private boolean mouseMoved(InputEvent event) {
		x = event.getStageX();
		y = event.getStageY();
		return true;
	}

	/**
	 * W and S step v by +1 and -1, while A and D step u; any other key returns false and leaves
	 * the event unhandled.
	 */
	private boolean keyDown(InputEvent event) {
		int du, dv;
		switch (event.getKeyCode()) {
		case Keys.A:
			du = -1;
			dv = 0;
			break;
		case Keys.D:
			du = 1;
			dv = 0;
			break;
		case Keys.S:
			du = 0;
			dv = -1;
			break;
		case Keys.W:
			du = 0;
			dv = 1;
			break;
		default:
			return false;
		}

		// swap the cell under the mouse with its neighbour in the key's direction
		int u = GameStage.u(x), v = GameStage.v(y);
		// Both cells must exist or nothing happens, though the key press is still reported as
		// handled.
		if (processer.hasCell(u, v) && processer.hasCell(u + du, v + dv)) {
			processer.select(u, v);
			processer.swap(u, v, u + du, v + dv);
		}
		return true;
	}
}
