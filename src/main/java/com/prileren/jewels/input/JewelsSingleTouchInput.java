/*
 * Single-finger form of the touch gestures. Only pointer 0 is handled, and one set of fields
 * replaces the per-pointer arrays. The drag threshold is longer, and selecting a new cell first
 * clears any earlier selection. A gesture's down, drag and up events share the fields that
 * touchDown sets.
 */
package com.prileren.jewels.input;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.prileren.jewels.scenes.GameStage;

public class JewelsSingleTouchInput implements EventListener {
	private JewelsInputProcesser processer;

	public JewelsSingleTouchInput() {
		this.setInputProcesser(null);
	}

	public JewelsSingleTouchInput(JewelsInputProcesser processer) {
		this.setInputProcesser(processer);
	}

	public void setInputProcesser(JewelsInputProcesser processer) {
		this.processer = processer != null ? processer : NullJewelsInputProcesser.getInstance();
	}

	private static final float dist = 40;
	private static final int[] du = { -1, 1, 0, 0 };
	private static final int[] dv = { 0, 0, -1, 1 };

	private boolean dragSwap;
	private float downx;
	private float downy;
	private int downu;
	private int downv;
	private boolean upUnselect;

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof InputEvent))
			return false;
		InputEvent ie = (InputEvent) event;
		// Other fingers are left unhandled, so a second touch cannot disturb the gesture in
		// progress.
		if (ie.getPointer() != 0)
			return false;
		switch (ie.getType()) {
		case touchDown:
			touchDown(ie.getStageX(), ie.getStageY());
			break;
		case touchDragged:
			touchDragged(ie.getStageX(), ie.getStageY());
			break;
		case touchUp:
			touchUp(ie.getStageX(), ie.getStageY());
			break;
		default:
			return false;
		}
		// All three touch types report handled, even after an off-board tap or a swap on down.
		return true;
	}

	private void touchDown(float x, float y) {
		dragSwap = false;
		upUnselect = false;
		int u = GameStage.u(x), v = GameStage.v(y);

		if (!processer.hasCell(u, v)) {
			processer.unselect();
			return;
		}
		// Tapping a neighbour of the selected cell swaps the selected cell into the tapped one; on
		// success the gesture ends without a new selection.
		for (int i = 0; i < 4; ++i)
			if (processer.isSelected(u + du[i], v + dv[i]) && processer.swap(u + du[i], v + dv[i], u, v))
				return;

		if (!processer.isSelected(u, v)) {
			processer.unselect();
			processer.select(u, v);
		} else
			upUnselect = true;

		if (processer.isSelected(u, v)) {
			dragSwap = true;
			downx = x;
			downy = y;
			downu = u;
			downv = v;
		}
	}

	private void touchDragged(float x, float y) {
		// The start cell must also still be selected, so a selection cleared elsewhere stops the
		// drag.
		if (dragSwap && processer.isSelected(downu, downv)) {
			float dx = x - downx, dy = y - downy;
			int u = 0, v = 0;
			// The dominant axis past 40 units picks the direction: dx -50 and dy 20 give u = -1.
			if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > dist)
				v = dy > 0 ? 1 : -1;
			else if (Math.abs(dx) > dist)
				u = dx > 0 ? 1 : -1;
			else if (Math.abs(dy) > dist)
				v = dy > 0 ? 1 : -1;

			if (u + v != 0) {
				if (processer.swap(downu, downv, downu + u, downv + v)) {
					dragSwap = false;
					upUnselect = false;
				}
			}
		}
	}

	private void touchUp(@SuppressWarnings("unused") float x, @SuppressWarnings("unused") float y) {
		// Deselects only when the gesture began on an already selected cell and no swap has
		// happened since.
		if (upUnselect && processer.isSelected(downu, downv))
			processer.unselect();
	}
}
