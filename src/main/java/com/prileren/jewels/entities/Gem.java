/*
 * Represents one pooled board piece as a scene2d actor with a color index, a type (plain, special
 * or object) and a bit set of state flags that decide whether it may move, fall, pend or match.
 * Rules code sets these flags, and act() checks each frame whether a matched gem should be freed
 * or reborn as its reborn type. Delayed trigger, split and release actions run through the actor's
 * action queue, and trigger and release actions hold a reference count that postpones that step.
 * Drawing lazily picks a pooled Renderer by type, and each renderer reads atlas regions plus
 * looping animations cached in GemAssets. serialize and deserialize pack the surviving state into
 * one int.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Match;
import com.prileren.jewels.rules.Swap;
import com.prileren.jewels.rules.effects.Effects;
import com.prileren.jewels.rules.effects.Split;
import com.prileren.jewels.rules.score.Score;
import com.prileren.jewels.scenes.actions.OnceAction;

public class Gem extends Actor implements Pool.Poolable {
	/**
	 * Every type value fits in four bits (the largest, 15, is 0xf), which the packing in serialize
	 * relies on.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FLAME = 1;
	public static final int TYPE_LIGHTNING_H = 2;
	public static final int TYPE_LIGHTNING_V = 3;
	public static final int TYPE_HYPER = 4;
	public static final int TYPE_CLOCK = 8;
	public static final int TYPE_CRACKER = 9;
	public static final int TYPE_OBJECT1 = 14;
	public static final int TYPE_OBJECT2 = 15;

	/**
	 * setType forces this color onto hyper and object gems, so their color index is never taken
	 * from the board.
	 */
	public static final int SPECIAL_COLOR = 7;

	/**
	 * Each flag is one bit so that several states can be held at once and tested together through
	 * the masks below.
	 */
	private static final int FLAG_MOVING = 0b1;
	private static final int FLAG_SWAPPED = 0b10;
	private static final int FLAG_FALLING = 0b100;
	private static final int FLAG_MATCHED = 0b1000;
	private static final int FLAG_PENDING = 0b10000;
	private static final int FLAG_TRIGGERED = 0b100000;

	/**
	 * A set bit from a mask blocks that action. Falling is left out of the fallable mask so a
	 * falling gem can keep falling, swapped is left out of the matchable mask so a swapped gem can
	 * still match, and pending blocks nothing.
	 */
	private static final int MASK_NON_MOVABLE = FLAG_MOVING | FLAG_SWAPPED | FLAG_FALLING | FLAG_MATCHED;
	private static final int MASK_NON_FALLABLE = FLAG_MOVING | FLAG_SWAPPED | FLAG_MATCHED;
	private static final int MASK_NON_PENDABLE = FLAG_MOVING | FLAG_SWAPPED | FLAG_MATCHED;
	private static final int MASK_NON_MATCHABLE = FLAG_MOVING | FLAG_FALLING | FLAG_MATCHED;

	private int color, type;
	private Cell cell;
	private int flags;
	/**
	 * Grows by the frame delta in every act and drops to 0 only when the falling flag is cleared
	 * or the status is reset, so it measures time since the last fall ended.
	 */
	private float fellTime;

	public Swap swap;
	public Match match;

	private Renderer renderer;
	/**
	 * TYPE_NORMAL (0) here means a matched gem is freed; any other value turns the matched gem
	 * into that type instead.
	 */
	private int rebornType;
	/**
	 * While above zero, act() skips disposal and rebirth; delayed actions hold references so the
	 * gem outlives their delay.
	 */
	private int refCount;

	/**
	 * The origin is the cell center, so scale and rotation actions work around the middle of the
	 * gem.
	 */
	public Gem() {
		setSize(Assets.cellSize, Assets.cellSize);
		setOrigin(Assets.halfCellSize, Assets.halfCellSize);
	}

	public static Gem create() {
		return Pools.obtain(Gem.class);
	}

	/**
	 * Pools.free runs reset() on the gem, which detaches it from its cell and stage before it goes
	 * back to the pool.
	 */
	public static void free(Gem gem) {
		Pools.free(gem);
	}

	/**
	 * Bits 0-3 hold the color, bits 4-7 the type, bits 8-11 the reborn type
	 * and bit 12 the matched state. Returns -1 for a gem that will not survive.
	 */
	static int serialize(Gem gem) {
		// A triggered special gem counts as used up, so a matched flame gem that was triggered and
		// has no reborn type is dropped just like a matched plain gem.
		if (gem.isMatched() && (gem.type == TYPE_NORMAL || gem.hasFlag(FLAG_TRIGGERED)) && gem.rebornType == TYPE_NORMAL)
			return -1;
		int color = gem.color & 0xf;
		int type = gem.type & 0xf;
		int rebornType = gem.rebornType & 0xf;
		boolean isMatched = gem.isMatched();
		// A matched plain gem is stored as its reborn type, unmatched and with no reborn type left,
		// matching what disposeOrReborn would make of it. A matched hyper gem is stored unmatched,
		// so it comes back as a live hyper gem.
		if (isMatched) {
			if (type == TYPE_NORMAL) {
				type = rebornType;
				rebornType = TYPE_NORMAL;
				isMatched = false;
			} else if (type == TYPE_HYPER) {
				isMatched = false;
			}
		}
		// Example: color 3, flame type 1, no reborn type, unmatched gives 3 | 1 << 4 = 19; a
		// matched plain gem of color 2 reborn as hyper (4) is stored as 2 | 4 << 4 = 66.
		int bits = color | type << 4 | rebornType << 8;
		if (isMatched)
			bits |= 1 << 12;
		return bits;
	}

	/**
	 * -1 gives back no gem, so a cell that held a gem about to vanish comes back empty.
	 */
	static Gem deserialize(int bits) {
		if (bits == -1)
			return null;
		int color = bits & 0xf;
		int type = (bits >> 4) & 0xf;
		int rebornType = (bits >> 8) & 0xf;
		boolean isMatched = (bits & (1 << 12)) != 0;
		Gem gem = Gem.create();
		// Color is set before type because setType overrides the color of hyper and object gems.
		gem.setColor(color);
		gem.setType(type);
		gem.reborn(rebornType);
		if (isMatched)
			gem.setMatched(true);
		// A restored matched special gem is triggered again with no delay and no source, so no
		// references are added and its effect runs from the action queue.
		if (isMatched && type != TYPE_NORMAL)
			gem.trigger(0, null);
		return gem;
	}

	@Override
	public void reset() {
		// The gem is cleared from its cell before leaving the stage, so the board does not keep
		// pointing at a pooled instance.
		color = type = 0;
		if (cell != null)
			cell.put(null);
		remove();
		resetStatus();
	}

	/**
	 * Also used when a gem is reborn: color, type and cell stay, but flags, swap, match, queued
	 * actions, references, reborn type and the renderer are dropped. Color.WHITE here is the actor
	 * tint, not the gem color index.
	 */
	private void resetStatus() {
		flags = 0;
		fellTime = 0;
		if (swap != null)
			swap.abort();
		match = null;
		setRenderer(null);
		setVisible(true);
		setColor(Color.WHITE);
		setScale(1);
		rebornType = 0;
		refCount = 0;
		clearActions();
	}

	public void updateAssets() {
		if (renderer != null)
			renderer.updateAssets();
	}

	public float getCenterX() {
		return getX() + Assets.halfCellSize;
	}

	public float getCenterY() {
		return getY() + Assets.halfCellSize;
	}

	public int color() {
		return color;
	}

	/**
	 * Renderer regions are looked up by color index, so the renderer reloads them on each change.
	 */
	void setColor(int color) {
		this.color = color;
		updateAssets();
	}

	public int type() {
		return type;
	}

	/**
	 * The renderer is dropped only on a real type change, so draw picks the matching renderer
	 * class next frame.
	 */
	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			setRenderer(null);
		}
		if (type == TYPE_HYPER || isObject())
			color = SPECIAL_COLOR;
	}

	/**
	 * A gem with no cell has no board, and u() and v() then return -1.
	 */
	public Board board() {
		return cell != null ? cell.board() : null;
	}

	public void front() {
		Board board = board();
		if (board != null)
			board.front(this);
	}

	public int u() {
		return cell != null ? cell.u() : -1;
	}

	public int v() {
		return cell != null ? cell.v() : -1;
	}

	public Cell cell() {
		return cell;
	}

	void setCell(Cell cell) {
		this.cell = cell;
	}

	public static boolean movable(Gem o) {
		return o != null && o.movable();
	}

	public boolean movable() {
		return !hasAny(MASK_NON_MOVABLE);
	}

	public boolean isMoving() {
		return hasFlag(FLAG_MOVING);
	}

	public void setMoving(boolean moving) {
		if (moving)
			setFlag(FLAG_MOVING);
		else
			clearFlag(FLAG_MOVING);
	}

	public boolean isSwapped() {
		return hasFlag(FLAG_SWAPPED);
	}

	public void setSwapped(boolean swapped) {
		if (swapped)
			setFlag(FLAG_SWAPPED);
		else
			clearFlag(FLAG_SWAPPED);
	}

	/**
	 * A gem not in a swap is its own peer.
	 */
	public Gem peer() {
		if (swap == null)
			return this;
		return swap.a() == this ? swap.b() : swap.a();
	}

	public static boolean fallable(Gem o) {
		return o != null && o.fallable();
	}

	public boolean fallable() {
		return !hasAny(MASK_NON_FALLABLE);
	}

	public boolean isFalling() {
		return hasFlag(FLAG_FALLING);
	}

	/**
	 * Clearing an already cleared flag leaves fellTime running, so only the end of an actual fall
	 * restarts the timer.
	 */
	public void setFalling(boolean falling) {
		if (falling)
			setFlag(FLAG_FALLING);
		else if (isFalling()) {
			clearFlag(FLAG_FALLING);
			fellTime = 0;
		}
	}

	public float getFellTime() {
		return fellTime;
	}

	public static boolean pendable(Gem o) {
		return o != null && o.pendable();
	}

	/**
	 * Hyper and object gems never pend or match, whatever their flags say.
	 */
	public boolean pendable() {
		return !hasAny(MASK_NON_PENDABLE) && type != TYPE_HYPER && !isObject();
	}

	public boolean isPending() {
		return hasFlag(FLAG_PENDING);
	}

	public void setPending(boolean pending) {
		if (pending)
			setFlag(FLAG_PENDING);
		else
			clearFlag(FLAG_PENDING);
	}

	public static boolean matchable(Gem o) {
		return o != null && o.matchable();
	}

	public boolean matchable() {
		return !hasAny(MASK_NON_MATCHABLE) && type != TYPE_HYPER && !isObject();
	}

	public boolean isMatched() {
		return hasFlag(FLAG_MATCHED);
	}

	public void setMatched(boolean matched) {
		if (matched)
			setFlag(FLAG_MATCHED);
		else
			clearFlag(FLAG_MATCHED);
	}

	/**
	 * An addScore of -1 means the split adds no score.
	 */
	public void split(float delay, int addScore) {
		SplitAction action = Actions.action(SplitAction.class);
		action.init(addScore);
		addAction(delay, action);
	}

	public void addAction(float delay, Class<? extends Action> actionClass) {
		addAction(delay, Actions.action(actionClass));
	}

	/**
	 * Each delayed action is wrapped in a delay action, so a delay of 0 runs it on the next act.
	 */
	public void addAction(float delay, Action action) {
		addAction(Actions.delay(delay, action));
	}

	/**
	 * Runs the effect at once and, unlike the delayed form, does not skip plain or object gems.
	 * The flag limits it to once until the status is reset.
	 */
	public void trigger(Gem source) {
		if (!hasFlag(FLAG_TRIGGERED)) {
			setFlag(FLAG_TRIGGERED);
			Effects.trigger(this, source);
		}
	}

	public void trigger(float delay, Gem source) {
		// The flag is set now rather than when the delay ends, so a second trigger during the
		// delay is ignored.
		if (!hasFlag(FLAG_TRIGGERED) && type != TYPE_NORMAL && !isObject()) {
			setFlag(FLAG_TRIGGERED);
			TriggerAction action = Actions.action(TriggerAction.class);
			action.init(this, source);
			addAction(delay, action);
		}
	}

	public static boolean triggerOnSwap(Gem a, Gem b) {
		// Both gems are marked only when a swap effect actually fires.
		if (Effects.triggerOnSwap(a, b)) {
			a.setFlag(FLAG_TRIGGERED);
			b.setFlag(FLAG_TRIGGERED);
			return true;
		}
		return false;
	}

	public static boolean triggerableOnSwap(Gem a, Gem b) {
		return Effects.triggerableOnSwap(a, b);
	}

	/**
	 * Hides the gem after splitting it but does not free it.
	 */
	private static class SplitAction extends OnceAction {
		private int addScore;

		public void init(int addScore) {
			this.addScore = addScore;
		}

		@Override
		public void act() {
			Gem gem = (Gem) actor;
			Split.split(gem);
			gem.setVisible(false);
			if (addScore != -1)
				Score.quickAddGemScore(gem, addScore);
		}
	}

	/**
	 * With a source, both gems gain a reference in init and lose it after the effect, so act()
	 * cannot free or rebirth either one while the trigger waits. reset clears source so a pooled
	 * action holds no gem.
	 */
	private static class TriggerAction extends OnceAction {
		private Gem source;

		@Override
		public void reset() {
			super.reset();
			source = null;
		}

		public void init(Gem gem, Gem source) {
			this.source = source;
			if (source != null) {
				source.addRef();
				gem.addRef();
			}
		}

		@Override
		public void act() {
			Effects.trigger((Gem) actor, source);
			if (source != null) {
				source.releaseRef();
				((Gem) actor).releaseRef();
			}
		}
	}

	public boolean isObject() {
		return type == TYPE_OBJECT1 || type == TYPE_OBJECT2;
	}

	/**
	 * Called from act only while matched. Referenced gems wait for a later frame. A gem with no
	 * reborn type is aborted out of its swap, taken off stage and cell, then pooled.
	 */
	private void disposeOrReborn() {
		if (refCount > 0)
			return;
		if (rebornType == TYPE_NORMAL) {
			if (swap != null)
				swap.abort();
			remove();
			cell.put(null);
			free(this);
		} else {
			switch (rebornType) {
			case TYPE_FLAME:
				Audios.playSound(Audios.AddFlame);
				break;
			case TYPE_LIGHTNING_H:
			case TYPE_LIGHTNING_V:
				Audios.playSound(Audios.AddLightning);
				break;
			case TYPE_HYPER:
				Audios.playSound(Audios.AddHyper);
				break;
			}
			// setType drops the old renderer, then resetStatus clears the matched flag and reborn
			// type, so act stops calling this and the new special gem lives on.
			setType(rebornType);
			resetStatus();
		}
	}

	public void reborn(int type) {
		rebornType = type;
	}

	/**
	 * Holds the gem for the given seconds: one reference now, released by a queued action when the
	 * delay ends.
	 */
	public void stay(float delay) {
		addRef();
		releaseRef(delay);
	}

	public void addRef() {
		refCount++;
	}

	public void releaseRef() {
		refCount--;
	}

	public void releaseRef(float delay) {
		addAction(delay, ReleaseRefAction.class);
	}

	private static class ReleaseRefAction extends OnceAction {
		@Override
		public void act() {
			((Gem) actor).releaseRef();
		}
	}

	public int getRefCount() {
		return refCount;
	}

	@Override
	public void act(float delta) {
		// Actions run first, so a release or trigger due this frame is counted before the disposal
		// check.
		super.act(delta);
		fellTime += delta;
		if (isMatched())
			disposeOrReborn();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The renderer is null after a type change, reset or rebirth; unknown types fall back to
		// the plain renderer.
		if (renderer == null) {
			switch (type) {
			case TYPE_NORMAL:
				setRenderer(DefaultRenderer.class);
				break;
			case TYPE_FLAME:
				setRenderer(FlameRenderer.class);
				break;
			case TYPE_LIGHTNING_H:
			case TYPE_LIGHTNING_V:
				setRenderer(LightningRenderer.class);
				break;
			case TYPE_HYPER:
				setRenderer(HyperRenderer.class);
				break;
			case TYPE_CLOCK:
				setRenderer(ClockRenderer.class);
				break;
			case TYPE_CRACKER:
				setRenderer(CrackerRenderer.class);
				break;
			case TYPE_OBJECT1:
				setRenderer(Object1Renderer.class);
				break;
			case TYPE_OBJECT2:
				setRenderer(Object2Renderer.class);
				break;
			default:
				setRenderer(DefaultRenderer.class);
				break;
			}
		}
		// The batch color is saved as packed bits, the actor tint is applied with parentAlpha
		// folded into alpha, and the old color is restored after drawing.
		float bs = batch.getColor().toFloatBits();
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		renderer.draw(batch);
		batch.setColor(bs);
	}

	public void setRenderer(Class<? extends Renderer> rendererClass) {
		// Asking for the current class keeps the instance and its animation time; otherwise the
		// old renderer goes back to its pool. gem is set before updateAssets because renderers
		// read its color.
		if (renderer == null || renderer.getClass() != rendererClass) {
			if (renderer != null)
				Pools.free(renderer);
			if (rendererClass == null)
				renderer = null;
			else {
				renderer = Pools.obtain(rendererClass);
				renderer.gem = this;
				renderer.updateAssets();
			}
		}
	}

	public static abstract class Renderer implements Pool.Poolable {
		public Gem gem;

		@Override
		public void reset() {
			gem = null;
		}

		protected void draw(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height) {
			GraphicsUtils.draw(batch, gem, region, x, y, width, height);
		}

		protected void draw(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height, float angle) {
			GraphicsUtils.draw(batch, gem, region, x, y, width, height, angle);
		}

		public abstract void updateAssets();

		public abstract void draw(SpriteBatch batch);
	}

	public static class DefaultRenderer extends Renderer {
		private TextureRegion region;
		private float regionX, regionY, regionWidth, regionHeight;

		@Override
		public void reset() {
			super.reset();
			region = null;
		}

		/**
		 * Centers the region in the gem box: a 48-wide region in a 60-wide gem gives regionX = (60
		 * - 48) / 2 = 6.
		 */
		protected final void setRegion(TextureRegion region) {
			this.region = region;
			regionWidth = region.getRegionWidth();
			regionHeight = region.getRegionHeight();
			regionX = (gem.getWidth() - regionWidth) / 2;
			regionY = (gem.getHeight() - regionHeight) / 2;
		}

		@Override
		public void updateAssets() {
			// The region index is the gem color, so each color has its own frame under one name.
			setRegion(Assets.gem().findRegion("gem", gem.color()));
		}

		@Override
		public void draw(SpriteBatch batch) {
			draw(batch, region, regionX, regionY, regionWidth, regionHeight);
		}
	}

	private static class FlameRenderer extends DefaultRenderer {
		private Animation fx;
		private float time;

		@Override
		public void reset() {
			super.reset();
			fx = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			setRegion(Assets.gem().findRegion("flame", gem.color()));
			fx = GemAssets.getFlameFx();
		}

		@Override
		public void draw(SpriteBatch batch) {
			super.draw(batch);
			// Time grows only while the gem is drawn, so a hidden gem's animation pauses.
			time += Gdx.graphics.getDeltaTime();
			draw(batch, fx.getKeyFrame(time), -6, -5, 72, 71);
		}
	}

	private static class LightningRenderer extends DefaultRenderer {
		private Animation fx;
		private float time;

		@Override
		public void reset() {
			super.reset();
			fx = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			setRegion(Assets.gem().findRegion("lightning", gem.color()));
			fx = GemAssets.getLightningFx();
		}

		@Override
		public void draw(SpriteBatch batch) {
			super.draw(batch);
			time += Gdx.graphics.getDeltaTime();
			// Vertical lightning reuses the horizontal frames turned 90 degrees.
			if (gem.type() == TYPE_LIGHTNING_V)
				draw(batch, fx.getKeyFrame(time), 0, 17, 60, 26, 90);
			else
				draw(batch, fx.getKeyFrame(time), 0, 17, 60, 26);
		}
	}

	private static class HyperRenderer extends Renderer {
		private TextureRegion hyper, hyper_fx1, hyper_fx2;
		private float time;

		@Override
		public void reset() {
			super.reset();
			hyper = hyper_fx1 = hyper_fx2 = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			TextureAtlas t = Assets.gem();
			hyper = t.findRegion("hyper");
			hyper_fx1 = t.findRegion("hyper_fx1");
			hyper_fx2 = t.findRegion("hyper_fx2");
		}

		@Override
		public void draw(SpriteBatch batch) {
			time += Gdx.graphics.getDeltaTime();
			// sqrt(sin + 1) * 0.5 lies in [0, 0.707], so a1 stays in [0.6, 0.883] and a2 in [0.5,
			// 0.854]. Both scales stay in [0.75, 1]. The two glows turn in opposite directions at
			// 43 and 32 degrees per second under the core image.
			float a1 = 0.6f + 0.4f * (float) (Math.sqrt(MathUtils.sin(2 * time) + 1) * 0.5);
			float s1 = 0.75f + 0.25f * (MathUtils.sin(1.5f * time) + 1) * 0.5f;
			float a2 = 0.5f + 0.5f * (float) (Math.sqrt(MathUtils.cos(2.5f * time) + 1) * 0.5);
			float s2 = 0.75f + 0.25f * (MathUtils.cos(2.5f * time) + 1) * 0.5f;
			Color c = batch.getColor();
			batch.setColor(c.r, c.g, c.b, c.a * a1);
			GraphicsUtils.draw(batch, gem, hyper_fx1, -5.5f, -23, 71, 106, s1, -43 * time);
			batch.setColor(c.r, c.g, c.b, c.a * a2);
			GraphicsUtils.draw(batch, gem, hyper_fx2, -23, -5.5f, 106, 71, s2, 32 * time);
			batch.setColor(c);
			draw(batch, hyper, 0, 0, 60, 60);
		}
	}

	/**
	 * Clock and cracker share the color-indexed item body and add their own overlays.
	 */
	private static abstract class ItemRenderer extends DefaultRenderer {
		@Override
		public void updateAssets() {
			setRegion(Assets.gem().findRegion("item", gem.color()));
		}
	}

	private static class ClockRenderer extends ItemRenderer {
		private static final float hourX = 25, hourY = 24;
		private static final float hourWidth = 10, hourHeight = 31;
		private static final float hourCycle = 24;

		private static final float minuteX = 25, minuteY = 28.5f;
		private static final float minuteWidth = 10, minuteHeight = 31;
		private static final float minuteCycle = 2;

		private TextureRegion clock_hour, clock_minute;
		/**
		 * A new instance starts at a random point in the hour cycle.
		 */
		private float time = MathUtils.random(hourCycle);

		@Override
		public void reset() {
			super.reset();
			clock_hour = clock_minute = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			super.updateAssets();
			clock_hour = Assets.gem().findRegion("clock_hour");
			clock_minute = Assets.gem().findRegion("clock_minute", gem.color());
		}

		@Override
		public void draw(SpriteBatch batch) {
			super.draw(batch);
			time += Gdx.graphics.getDeltaTime();
			// Cycle fraction to degrees, then snapped down to 6-degree ticks. At time 7.5 the hour
			// hand gives 7.5 / 24 * 360 = 112.5, drawn at -108. The minute hand gives 1.5 / 2 *
			// 360 = 270. Negative angles turn clockwise.
			float ht = time % hourCycle / hourCycle * 360;
			float mt = time % minuteCycle / minuteCycle * 360;
			draw(batch, clock_hour, hourX, hourY, hourWidth, hourHeight, -(ht - ht % 6));
			draw(batch, clock_minute, minuteX, minuteY, minuteWidth, minuteHeight, -(mt - mt % 6));
		}
	}

	private static class CrackerRenderer extends ItemRenderer {
		private TextureRegion region;
		private Animation fx;
		private float time;

		@Override
		public void reset() {
			super.reset();
			region = null;
			fx = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			super.updateAssets();
			region = Assets.gem().findRegion("cracker");
			fx = GemAssets.getCrackerFx();
		}

		@Override
		public void draw(SpriteBatch batch) {
			super.draw(batch);
			time += Gdx.graphics.getDeltaTime();
			draw(batch, region, 2, 17, 50, 26);
			draw(batch, fx.getKeyFrame(time), -5, 20, 15, 15);
		}
	}

	private static class Object1Renderer extends DefaultRenderer {
		private Animation fx;
		private float time;

		@Override
		public void reset() {
			super.reset();
			fx = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			setRegion(Assets.gem().findRegion("object1"));
			fx = GemAssets.getObject1Fx();
		}

		@Override
		public void draw(SpriteBatch batch) { 
			super.draw(batch);
			time += Gdx.graphics.getDeltaTime();
			draw(batch, fx.getKeyFrame(time), -7, 5, 74, 28);
		}
	}

	private static class Object2Renderer extends DefaultRenderer {
		private Animation fx;
		private float time;

		@Override
		public void reset() {
			super.reset();
			fx = null;
			time = 0;
		}

		@Override
		public void updateAssets() {
			setRegion(Assets.gem().findRegion("object2"));
			fx = GemAssets.getObject2Fx();
		}

		@Override
		public void draw(SpriteBatch batch) {
			super.draw(batch);
			time += Gdx.graphics.getDeltaTime();
			draw(batch, fx.getKeyFrame(time), -7, 5, 74, 28);
		}
	}

	private void setFlag(int flag) {
		flags |= flag;
	}

	private void clearFlag(int flag) {
		flags &= ~flag;
	}

	private void toggleFlag(int flag) {
		flags ^= flag;
	}

	private boolean hasFlag(int flag) {
		// True only if every bit of flag is set, while hasAny needs just one bit of the mask.
		return (flags & flag) == flag;
	}

	private boolean hasAny(int mask) {
		return (flags & mask) != 0;
	}

	/**
	 * Loading the class registers it with Assets, so disposeAssets clears the cached animations
	 * and the next getter builds them again from the current atlas.
	 */
	private static class GemAssets implements AssetUsage {
		static {
			Assets.registerUsage(new GemAssets());
		}

		private static Animation flameFx, lightningFx, crackerFx, object1Fx, object2Fx;

		public static Animation getFlameFx() {
			if (flameFx == null)
				flameFx = new Animation(0.06f, Assets.gem().findRegions("flame_fx"), Animation.LOOP);
			return flameFx;
		}

		public static Animation getLightningFx() {
			if (lightningFx == null)
				lightningFx = new Animation(0.08f, Assets.gem().findRegions("lightning_fx"), Animation.LOOP);
			return lightningFx;
		}

		public static Animation getCrackerFx() {
			if (crackerFx == null)
				crackerFx = new Animation(0.1f, Assets.gem().findRegions("cracker_fx"), Animation.LOOP);
			return crackerFx;
		}

		public static Animation getObject1Fx() {
			if (object1Fx == null)
				object1Fx = new Animation(0.08f, Assets.gem().findRegions("object1_fx"), Animation.LOOP);
			return object1Fx;
		}

		public static Animation getObject2Fx() {
			if (object2Fx == null)
				object2Fx = new Animation(0.08f, Assets.gem().findRegions("object2_fx"), Animation.LOOP);
			return object2Fx;
		}

		@Override
		public void disposeAssets() {
			flameFx = null;
			lightningFx = null;
			crackerFx = null;
			object1Fx = null;
			object2Fx = null;
		}
	}
}
