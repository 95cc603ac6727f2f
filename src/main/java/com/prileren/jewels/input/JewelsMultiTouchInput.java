/*
 * Touch input that lets up to ten fingers act on the board independently. A tap selects a cell, a
 * tap next to a selected cell swaps the two, and a drag from a selected cell swaps it toward the
 * drag. Releasing after a second tap on an already selected cell deselects it. Per-pointer arrays
 * indexed by the event's pointer number carry each finger's start point, start cell and flags from
 * its down event through its drag and up events.
 */
package com.prileren.jewels.input;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.prileren.jewels.scenes.GameStage;

public class JewelsMultiTouchInput implements EventListener {
	private JewelsInputProcesser processer;

	public JewelsMultiTouchInput() {
		this.setInputProcesser(null);
	}

	public JewelsMultiTouchInput(JewelsInputProcesser processer) {
		this.setInputProcesser(processer);
	}

	public void setInputProcesser(JewelsInputProcesser processer) {
		this.processer = processer != null ? processer : NullJewelsInputProcesser.getInstance();
	}

	/**
	 * How far, in stage units, a finger must move along an axis before the drag counts as a swap.
	 */
	private static final float dist = 24;
	private static final int[] du = { -1, 1, 0, 0 };
	private static final int[] dv = { 0, 0, -1, 1 };

	private float[] downx;
	private float[] downy;
	private int[] downu;
	private int[] downv;
	private boolean[] dragSwap;
	private boolean[] upUnselect;
	/**
	 * Pointer that made the latest selection; touchUp deselects only for this pointer.
	 */
	private int selectPointer;

	private static final int maxPointers = 10;

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof InputEvent))
			return false;
		InputEvent ie = (InputEvent) event;
		int pointer = ie.getPointer();
		// Pointers from maxPointers up are ignored, so they never index past the arrays.
		if (ie.getPointer() >= maxPointers)
			return false;
		float x = ie.getStageX(), y = ie.getStageY();
		switch (ie.getType()) {
		case touchDown:
			return touchDown(x, y, pointer);
		case touchDragged:
			return touchDragged(x, y, pointer);
		case touchUp:
			return touchUp(x, y, pointer);
		default:
			break;
		}
		return false;
	}

	private boolean touchDown(float x, float y, int pointer) {
		dragSwap[pointer] = false;
		upUnselect[pointer] = false;

		int u = GameStage.u(x), v = GameStage.v(y);

		if (!processer.hasCell(u, v)) {
			processer.unselect();
			return false;
		}

		// Tapping any of the four neighbours of the selected cell tries to swap the selected cell
		// into the tapped one; if the swap succeeds, the gesture ends here.
		for (int i = 0; i < 4; ++i)
			if (processer.isSelected(u + du[i], v + dv[i]) && processer.swap(u + du[i], v + dv[i], u, v))
				return false;

		// A new cell is selected by this pointer, while tapping the already selected cell instead
		// marks it to be deselected on release.
		if (!processer.isSelected(u, v)) {
			processer.select(u, v);
			selectPointer = pointer;
		} else
			upUnselect[pointer] = true;

		// Rechecked because select may leave the cell unselected; only a selected cell arms a
		// drag.
		if (processer.isSelected(u, v)) {
			dragSwap[pointer] = true;
			downx[pointer] = x;
			downy[pointer] = y;
			downu[pointer] = u;
			downv[pointer] = v;
		}

		return true;
	}

	private boolean touchDragged(float x, float y, int pointer) {
		if (dragSwap[pointer]) {
			float dx = x - downx[pointer], dy = y - downy[pointer];
			int u = 0, v = 0;
			// The larger axis wins once it passes dist: dx 30 and dy 10 give u = 1, a swap toward
			// u + 1.
			if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > dist)
				v = dy > 0 ? 1 : -1;
			else if (Math.abs(dx) > dist)
				u = dx > 0 ? 1 : -1;
			else if (Math.abs(dy) > dist)
				v = dy > 0 ? 1 : -1;

			if (u + v != 0) {
				// A successful swap disarms the drag and cancels the pending deselect, while a
				// failed one lets later moves try again.
				if (processer.swap(downu[pointer], downv[pointer], downu[pointer] + u, downv[pointer] + v)) {
					dragSwap[pointer] = false;
					upUnselect[pointer] = false;
				}
			}
		} else
			return false;
		return true;
	}

	/**
	 * Always returns false, and it deselects only if this same pointer made the selection and then
	 * tapped that cell again.
	 */
	private boolean touchUp(@SuppressWarnings("unused") float x, @SuppressWarnings("unused") float y, int pointer) {
		if (selectPointer == pointer && upUnselect[pointer] && processer.isSelected(downu[pointer], downv[pointer]))
			processer.unselect();
		return false;
	}

	{
		// Instance initializer, so the arrays exist before either constructor body runs.
		downx = new float[maxPointers];
		downy = new float[maxPointers];
		downu = new int[maxPointers];
		downv = new int[maxPointers];
		dragSwap = new boolean[maxPointers];
		upUnselect = new boolean[maxPointers];
	}
}
