/*
 * Scrolls a vertical stack of actors inside a fixed viewport by dragging, with a short fling after
 * release. All child management is forwarded to an inner group, list, and only that group's y is
 * ever moved. Positions are handled as listY, the distance the list's top sits above the
 * viewport's top, clamped to 0..list height - viewport height. The Dragger moves the list during a
 * drag and records recent steps; dragStop turns those into a velocity. The Animator, advanced in
 * act, then glides toward a target derived from that velocity.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.SnapshotArray;

public class ScrollList extends Group {

	private final Group list = new Group();
	/**
	 * The viewport in the list's own coordinates, refreshed on each draw so the list group can
	 * skip children outside it.
	 */
	private final Rectangle cullingArea = new Rectangle();
	private boolean clip = true;

	private final Dragger dragger = new Dragger();

	private Rectangle scissor;
	private final Animator animator = new Animator();

	{
		list.setCullingArea(cullingArea);
		// super.addActor is needed here because this class's addActor forwards to list.
		super.addActor(list);
		addListener(dragger);
	}

	public boolean isClip() {
		return clip;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public boolean isDragging() {
		return dragger.isDragging();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		animator.update(delta);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Touches outside the viewport are rejected, even where scrolled-out list items lie.
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			return null;
		return super.hit(x, y, touchable);
	}

	private Rectangle calculateScissors(Matrix4 transformMatrix) {
		final Rectangle tmp = Rectangle.tmp;
		tmp.set(0, 0, getWidth(), getHeight());
		if (scissor == null)
			scissor = new Rectangle();
		getStage().calculateScissors(tmp, scissor);
		return scissor;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Matrix4 transform = computeTransform();
		applyTransform(batch, transform);
		// list sits at x 0, so the visible band in its coordinates starts at -list.getY(); for
		// example, list.y -1200 gives a band starting at y 1200 with height getHeight().
		cullingArea.set(0, -list.getY(), getWidth(), getHeight());
		if (clip) {
			if (ScissorStack.pushScissors(calculateScissors(batch.getTransformMatrix()))) {
				setTransform(true);
				drawChildren(batch, parentAlpha);
				batch.flush();
				ScissorStack.popScissors();
			}
		} else {
			setTransform(true);
			drawChildren(batch, parentAlpha);
		}
		resetTransform(batch);
	}

	public void setTapSquareSize(float halfTapSquareSize) {
		dragger.setTapSquareSize(halfTapSquareSize);
	}

	public float getTapSquareSize() {
		return dragger.getTapSquareSize();
	}

	@Override
	public void setHeight(float height) {
		// listY is kept across the resize, so the same content stays at the top edge.
		float oldListY = getListY();
		super.setHeight(height);

		setListY(oldListY);
	}

	/**
	 * libGDX 0.9.9 sets the size here without setHeight, so the height is passed on to it.
	 */
	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, getHeight());
		setHeight(height);
	}

	public float getListHeight() {
		return list.getHeight();
	}

	public void setListHeight(float height) {
		float oldListY = getListY();
		list.setHeight(height);

		setListY(oldListY);
	}

	/**
	 * With height 800 and list height 2000, list.y -1200 gives 0 (tops aligned) and list.y 0 gives
	 * 1200 (bottoms aligned).
	 */
	private float getListY() {
		return list.getY() + list.getHeight() - getHeight();
	}

	/**
	 * Inverse of getListY.
	 */
	private void setListY(float y) {
		list.setY(y + getHeight() - list.getHeight());
	}

	/**
	 * Never negative, so a list shorter than the viewport stays at listY 0, aligned to the top.
	 */
	private float getMaxListY() {
		return Math.max(0, getListHeight() - getHeight());
	}

	/**
	 * progress 0 shows the top and 1 the bottom. reset drops any pending fling so it cannot move
	 * the list away again.
	 */
	public void setProgress(float progress) {
		setListY(getMaxListY() * progress);

		animator.reset();
	}

	private float getLimitedListY(float y) {
		if (y < 0) {
			return 0;
		} else {
			float maxListY = getMaxListY();
			if (y > maxListY) {
				return maxListY;
			} else {
				return y;
			}
		}
	}

	@Override
	public void addActor(Actor actor) {
		list.addActor(actor);
	}

	@Override
	public void addActorAt(int index, Actor actor) {
		list.addActorAt(index, actor);
	}

	@Override
	public void addActorBefore(Actor actorBefore, Actor actor) {
		list.addActorBefore(actorBefore, actor);
	}

	@Override
	public void addActorAfter(Actor actorAfter, Actor actor) {
		list.addActorAfter(actorAfter, actor);
	}

	@Override
	public boolean removeActor(Actor actor) {
		return list.removeActor(actor);
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public Actor findActor(String name) {
		return list.findActor(name);
	}

	@Override
	public boolean swapActor(int first, int second) {
		return list.swapActor(first, second);
	}

	@Override
	public boolean swapActor(Actor first, Actor second) {
		return list.swapActor(first, second);
	}

	@Override
	public SnapshotArray<Actor> getChildren() {
		return list.getChildren();
	}

	private class Dragger extends DragListener {

		private final float[] deltaY = new float[8];
		private final long[] deltaTime = new long[8];
		private int index;
		private float lastStageY;
		private long lastTime;
		private int pointer;
		private int button;
		private float startStageY;
		private float startListY;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Pauses the fling so the list stays under the finger; a release that never became a
			// drag resumes the fling where it stopped.
			if (super.touchDown(event, x, y, pointer, button)) {
				animator.stop();
				this.pointer = pointer;
				this.button = button;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// When dragging, super.touchUp runs dragStop first, which starts a new fling; resume
			// then clears the stopped flag set at touchDown.
			super.touchUp(event, x, y, pointer, button);
			if (this.pointer == pointer && this.button == button) {
				animator.resume();
				this.pointer = -1;
				this.button = -1;
			}
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			startStageY = event.getStageY();
			startListY = getListY();

			for (int i = 0; i < deltaY.length; i++) {
				deltaY[i] = 0;
				deltaTime[i] = 0;
			}
			index = 0;
			lastStageY = event.getStageY();
			lastTime = System.currentTimeMillis();
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			float stageY = event.getStageY();
			// Upward finger movement raises listY by the same amount, clamped so the list never
			// scrolls past either end.
			float listY = startListY + (stageY - startStageY);
			listY = getLimitedListY(listY);
			setListY(listY);

			deltaY[index] = stageY - lastStageY;
			lastStageY = stageY;

			long now = System.currentTimeMillis();
			deltaTime[index] = now - lastTime;
			lastTime = now;
			index = (index + 1) % deltaY.length;
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			// Velocity in px/s from the last up to 8 steps; 300 px in 250 ms gives 1200, and zero
			// elapsed time gives 0.
			float totalY = 0;
			long totalTime = 0;
			for (int i = 0; i < deltaY.length; i++) {
				totalY += deltaY[i];
				totalTime += deltaTime[i];
			}
			float v;
			if (totalTime != 0) {
				v = (totalY / (totalTime / 1000f));
			} else {
				v = 0;
			}
			animator.begin(v);
		}
	}

	private class Animator {

		private static final float duration = 0.4f;

		private float start;
		private float distance;
		private float time;
		private boolean stopped;

		/**
		 * The fling covers velocity / 5 pixels, so 1200 px/s gives 240 px, eased by sine-out over
		 * duration seconds.
		 */
		public void begin(float velocity) {
			stopped = false;
			start = getListY();
			distance = velocity / 5;
			time = 0;
		}

		public void update(float delta) {
			if (stopped)
				return;
			// Each step is clamped to the list's range. At the end distance is zeroed, which ends
			// the fling.
			if (distance != 0) {
				time += delta;
				if (time >= duration) {
					float listY = start + distance;
					listY = getLimitedListY(listY);
					setListY(listY);
					distance = 0;
				} else {
					float v = Interpolation.sineOut.apply(time / duration);
					float listY = start + distance * v;
					listY = getLimitedListY(listY);
					setListY(listY);
				}
			}
		}

		public void stop() {
			stopped = true;
		}

		public void resume() {
			stopped = false;
		}

		public void reset() {
			distance = 0;
		}
	}
}
