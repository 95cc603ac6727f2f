/*
 * Shows a horizontal row of page actors, one centered at a time, that the user swipes between.
 * Pages are kept in their own list, apart from the group's child order; draw and hit place each
 * page by moving its x to a computed slot, doing their work, then putting the old x back. The
 * current index plus a pixel offset fix the row's position. The inner Dragger changes offset while
 * dragging and may step current on release. The Animator, advanced in act, then eases offset back
 * to zero so the current page settles centered.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

public class PageRoller extends Group {

	public static final int DEFAULT_PAGE_WIDTH = 480;
	public static final int DEFAULT_PAGE_HEIGHT = 800;

	private int pageWidth;
	private int pageHeight;
	/**
	 * Half the page width; subtracted from center to get the left edge of the centered page.
	 */
	private float pageCenter;
	/**
	 * Half the roller's width, kept up to date by sizeChanged; the current page's middle sits here
	 * when offset is zero.
	 */
	private float center;

	private final Array<Actor> pages = new Array<Actor>();
	private boolean loop;
	private float damping = 0.5f;
	private boolean clip;
	/**
	 * Index of the page centered at rest; prevPage and nextPage keep it within 0..page count - 1.
	 */
	private int current;
	/**
	 * Horizontal shift in pixels of the whole row from its rest position; a positive value moves
	 * pages right, showing earlier pages.
	 */
	private float offset;
	private final Animator animator = new Animator();
	private final Dragger dragger = new Dragger();

	/**
	 * Scratch vector reused by hit for converting coordinates into each page's space.
	 */
	private final Vector2 point = new Vector2();
	private Rectangle scissor;

	public PageRoller(int pageWidth, int pageHeight) {
		this(pageWidth, pageHeight, pageWidth, pageHeight);
	}

	public PageRoller() {
		this(DEFAULT_PAGE_WIDTH, DEFAULT_PAGE_HEIGHT);
	}

	public PageRoller(int pageWidth, int pageHeight, int width, int height) {
		setSize(width, height);
		setPageSize(pageWidth, pageHeight);
		addListener(dragger);
	}

	public Actor getPage(int idx) {
		return pages.get(idx);
	}

	/**
	 * With loop, any index wraps into range: -1 with 5 pages gives 4, since Java's % yields -1 and
	 * the correction adds the size. Without loop, an out-of-range index gives null, which
	 * drawPages skips.
	 */
	private Actor getPageEx(int idx) {
		if (loop) {
			int wrapped = idx % pages.size;
			if (wrapped < 0) {
				wrapped += pages.size;
			}
			return pages.get(wrapped);
		} else {
			if (0 <= idx && idx < pages.size)
				return pages.get(idx);
			else
				return null;
		}
	}

	public int getPageCount() {
		return pages.size;
	}

	/**
	 * The identity check keeps a page from being listed twice, but the page is still passed to
	 * addActor so it becomes a child of this group.
	 */
	public void addPage(Actor page) {
		if (!pages.contains(page, true)) {
			pages.add(page);
		}
		addActor(page);
	}

	/**
	 * Only actors in the page list are drawn and hit by this class, because draw and hit walk that
	 * list; an actor added only here becomes a child but is neither drawn nor hit-tested.
	 */
	@Override
	@Deprecated
	public void addActor(Actor actor) {
		super.addActor(actor);
	}

	/**
	 * Pages are not moved or resized here; only the slot width used to place them changes.
	 */
	public void setPageSize(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.pageCenter = pageWidth * 0.5f;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	@Override
	protected void sizeChanged() {
		center = getWidth() * 0.5f;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public float getDamping() {
		return damping;
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}

	public boolean isClip() {
		return clip;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Jumps without animation: zeroing offset centers the chosen page at once.
	 */
	public void setCurrent(int idx) {
		this.current = idx;
		offset = 0;
	}

	public boolean isDragging() {
		return dragger.isDragging();
	}

	@Override
	public void act(float delta) {
		// The animator must advance every frame for the settle animation after a release to play.
		super.act(delta);

		animator.update(delta);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (touchable && getTouchable() == Touchable.disabled)
			return null;
		// A clipped roller shows its pages only inside its bounds, so only there may they be hit.
		if (clip && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
			return null;

		// get X offset of first page
		float firstX = center + offset - pageCenter - pageWidth * current;

		Array<Actor> pages = this.pages;
		// Page i gets slot firstX + pageWidth * i. Pages are tried in list order and the first hit
		// wins; each page's old x is restored right after its test, so layout is left unchanged.
		for (int i = 0, n = pages.size; i < n; i++) {
			Actor page = pages.get(i);
			float oldX = page.getX();
			page.setX(oldX + firstX + pageWidth * i);
			page.parentToLocalCoordinates(point.set(x, y));
			Actor hit = page.hit(point.x, point.y, touchable);
			page.setX(oldX);
			if (hit != null)
				return hit;
		}

		// When no page is hit, the roller itself takes the touch inside its bounds, so drags that
		// start between pages still reach the dragger.
		if (touchable && getTouchable() != Touchable.enabled)
			return null;
		return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
	}

	/**
	 * Turns the roller's local bounds into a screen scissor rectangle through the stage; the
	 * rectangle is held in a field and reused every frame.
	 */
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
		if (clip) {
			// When pushScissors returns false the area is empty and nothing is drawn. The flush
			// renders queued sprites before the scissor is popped.
			if (ScissorStack.pushScissors(calculateScissors(batch.getTransformMatrix()))) {
				drawPages(batch, parentAlpha);
				batch.flush();
				ScissorStack.popScissors();
			}
		} else {
			drawPages(batch, parentAlpha);
		}
		resetTransform(batch);
	}

	private void drawPages(SpriteBatch batch, float parentAlpha) {
		// firstX is the left edge of the current page. leftCount and rightCount are the extra
		// slots needed to fill the view on each side. With width 480, page 480 and offset 100:
		// firstX 100, leftCount 1, drawWidth 380, rightCount ceil(-100/480) = 0, so slots -1 and 0
		// are drawn.
		float firstX = center + offset - pageCenter;
		int leftCount = (int) Math.ceil(firstX / pageWidth);
		float drawWidth = getWidth() - firstX;
		int rightCount = (int) Math.ceil((drawWidth - pageWidth) / pageWidth);
		for (int i = -leftCount; i <= rightCount; i++) {
			Actor page = getPageEx(current + i);
			if (page == null)
				continue;
			float oldX = page.getX();
			page.setX(oldX + firstX + pageWidth * i);
			page.draw(batch, parentAlpha);
			page.setX(oldX);
		}
	}

	public void setTapSquareSize(float halfTapSquareSize) {
		dragger.setTapSquareSize(halfTapSquareSize);
	}

	public float getTapSquareSize(float halfTapSquareSize) {
		return dragger.getTapSquareSize();
	}

	private class Dragger extends DragListener {

		private final float[] deltaX = new float[8];
		private final long[] deltaTime = new long[8];
		private int index;
		private float lastStageX;
		private long lastTime;
		private int pointer;
		private int button;
		private float startStageX;
		private float startOffset;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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
			// super.touchUp fires dragStop when a drag is in progress, so current and offset are
			// already updated when animator.begin captures offset as its start value.
			super.touchUp(event, x, y, pointer, button);
			if (this.pointer == pointer && this.button == button) {
				animator.begin();
				this.pointer = -1;
				this.button = -1;
			}
		}

		@Override
		public void dragStart(InputEvent event, float x, float y, int pointer) {
			// Drag positions are measured from the stage x and the offset at drag start. The
			// 8-slot history of steps and times is cleared for speed().
			startStageX = event.getStageX();
			startOffset = offset;

			for (int i = 0; i < deltaX.length; i++) {
				deltaX[i] = 0;
				deltaTime[i] = 0;
			}
			index = 0;
			lastStageX = event.getStageX();
			lastTime = System.currentTimeMillis();
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			float stageX = event.getStageX();
			float offsetNow = startOffset + (stageX - startStageX);
			// without looping, dragging beyond the first or last page is damped
			if (!loop && damping != 0) {
				// maxOffset is the offset that centers the first page and minOffset the one that
				// centers the last. With pageWidth 480, 5 pages and current 2, they are 960 and
				// -960.
				float maxOffset = current * pageWidth;
				float minOffset = -(pages.size - 1 - current) * pageWidth;
				// The drag began already past the first page, after an earlier overshoot, so
				// movement is damped until the edge is reached and then follows the finger 1:1.
				// With damping 0.5 and start 40 past an edge at 0, limit is -80: a 60 px move left
				// lands at 10 and a 100 px move at -20.
				if (startOffset > maxOffset && damping < 1) {
					float limit = (maxOffset - startOffset) / (1 - damping);
					if (stageX - startStageX > limit) {
						offsetNow = startOffset + (stageX - startStageX) * (1 - damping);
					} else {
						offsetNow = maxOffset + (stageX - startStageX - limit);
					}
				} else if (startOffset < minOffset && damping < 1) {
					float limit = (minOffset - startOffset) / (1 - damping);
					if (stageX - startStageX < limit) {
						offsetNow = startOffset + (stageX - startStageX) * (1 - damping);
					} else {
						offsetNow = minOffset + (stageX - startStageX - limit);
					}
				} else {
					// Normal case: the part of the offset beyond an end page is scaled by 1 -
					// damping; 100 px beyond with damping 0.5 shows 50 px.
					if (offsetNow > maxOffset) {
						offsetNow = maxOffset + (offsetNow - maxOffset) * (1 - damping);
					} else if (offsetNow < minOffset) {
						offsetNow = minOffset + (offsetNow - minOffset) * (1 - damping);
					}
				}
			}
			offset = offsetNow;

			// The history is a ring buffer: index wraps to 0 after slot 7, overwriting the oldest
			// step.
			deltaX[index] = stageX - lastStageX;
			lastStageX = stageX;

			long now = System.currentTimeMillis();
			deltaTime[index] = now - lastTime;
			lastTime = now;
			index = (index + 1) % deltaX.length;
		}

		@Override
		public void dragStop(InputEvent event, float x, float y, int pointer) {
			// Switching pages needs either more than half a page of offset, or a flick of over 30
			// px at over 480 px/s in the same direction. Otherwise current stays and the animator
			// eases back to it.
			if (offset > 0) {
				if (offset > pageWidth * 0.5f) {
					prevPage();
				} else if (event.getStageX() - startStageX > 30 && speed() > 480) {
					prevPage();
				}
			} else if (offset < 0) {
				if (offset < -pageWidth * 0.5f) {
					nextPage();
				} else if (event.getStageX() - startStageX < -30 && speed() < -480) {
					nextPage();
				}
			}
		}

		/**
		 * Pixels per second over the recorded steps: total distance divided by total milliseconds
		 * in seconds. For example, 120 px in 200 ms gives 600. Zero recorded time gives 0, which
		 * never passes the flick test.
		 */
		private float speed() {
			float totalX = 0;
			long totalTime = 0;
			for (int i = 0; i < deltaX.length; i++) {
				totalX += deltaX[i];
				totalTime += deltaTime[i];
			}
			if (totalTime != 0) {
				return (totalX / (totalTime / 1000f));
			} else {
				return 0;
			}
		}

		/**
		 * Subtracting pageWidth from offset while decrementing current leaves every page where it
		 * was on screen, so the new current page slides in from there. Without loop, nothing
		 * changes at the first page.
		 */
		private void prevPage() {
			if (loop) {
				current--;
				if (current == -1)
					current = pages.size - 1;
				offset -= pageWidth;
			} else if (current > 0) {
				current--;
				offset -= pageWidth;
			}
		}

		/**
		 * Mirrors prevPage: offset grows by a page as current steps forward, wrapping to 0 past
		 * the last page when looping.
		 */
		private void nextPage() {
			if (loop) {
				current++;
				if (current == pages.size)
					current = 0;
				offset += pageWidth;
			} else if (current < pages.size - 1) {
				current++;
				offset += pageWidth;
			}
		}
	}

	/**
	 * Eases offset from its value at release down to zero over duration seconds along a sine-out
	 * curve.
	 */
	private class Animator {

		private static final float duration = 0.4f;

		private float start;
		private float time;
		private boolean stopped;

		public void begin() {
			stopped = false;
			start = offset;
			time = 0;
		}

		public void stop() {
			stopped = true;
		}

		public void update(float delta) {
			if (stopped)
				return;
			// Snaps offset to exactly 0 at the end, after which updates do nothing until offset
			// changes again. Example: start 200 at 0.2 s gives sineOut(0.5) ≈ 0.707, so offset ≈
			// 59.
			if (offset != 0) {
				time += delta;
				if (time >= duration) {
					offset = 0;
				} else {
					float v = Interpolation.sineOut.apply(time / duration);
					offset = start * (1 - v);
				}
			}
		}
	}
}
