/*
 * Static drawing helpers for a SpriteBatch: a tint stack that saves and restores the batch colour,
 * drawCentered overloads that place a region by its centre, and draw overloads that place a region
 * at an Actor's position plus an offset while scaling and rotating about the actor's own origin.
 * Shorter overloads fill in the region's size, zero offset or zero rotation and forward to longer
 * ones. The tint stack is a single static array shared by every caller, so pushes and pops must be
 * balanced and nested in last-in, first-out order.
 */
package com.prileren.jewels.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.FloatArray;

public class GraphicsUtils {
	/**
	 * Packed float tints, one per pushColor call not yet matched by popColor.
	 */
	private static final FloatArray colorStack = new FloatArray();

	public static void pushColor(SpriteBatch batch) {
		colorStack.add(batch.getColor().toFloatBits());
	}

	/**
	 * Restores the most recently pushed tint and drops it, so each call needs an earlier matching
	 * pushColor.
	 */
	public static void popColor(SpriteBatch batch) {
		batch.setColor(colorStack.pop());
	}

	public static void drawCentered(SpriteBatch batch, TextureRegion region, float x, float y) {
		drawCentered(batch, region, x, y, 0);
	}

	public static void drawCentered(SpriteBatch batch, TextureRegion region, float x, float y, float rotation) {
		// Math.abs keeps the default size positive even if the region reports a negative width or
		// height.
		drawCentered(batch, region, x, y, Math.abs(region.getRegionWidth()), Math.abs(region.getRegionHeight()), rotation);
	}

	public static void drawCentered(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height,
			float rotation) {
		// Unrotated draws use the plain overload: a centre of (100,50) with a 32x16 size draws
		// from (84,42).
		if (rotation == 0)
			batch.draw(region, x - width / 2, y - height / 2, width, height);
		else {
			// The batch origin is relative to the drawn corner, so half the size makes the
			// rotation pivot on the given centre.
			float originX = width / 2;
			float originY = height / 2;
			batch.draw(region, x - originX, y - originY, originX, originY, width, height, 1, 1, rotation);
		}
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region) {
		draw(batch, actor, region, 0, 0);
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float offsetX, float offsetY) {
		draw(batch, actor, region, offsetX, offsetY, Math.abs(region.getRegionWidth()), Math.abs(region.getRegionHeight()));
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float offsetX, float offsetY,
			float width, float height) {
		float scaleX = actor.getScaleX();
		float scaleY = actor.getScaleY();
		float rotation = actor.getRotation();
		if (scaleX != 1 || scaleY != 1 || rotation != 0) {
			// The origin is relative to the drawn corner, so subtracting the offset keeps the
			// pivot on the actor's origin: origin 20 with offset 5 draws at x+5 with origin 15,
			// which still pivots at x+20.
			batch.draw(region, actor.getX() + offsetX, actor.getY() + offsetY, actor.getOriginX() - offsetX, actor.getOriginY() - offsetY,
					width, height, scaleX, scaleY, rotation);
		} else
			batch.draw(region, actor.getX() + offsetX, actor.getY() + offsetY, width, height);
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float offsetX, float offsetY, float width,
			float height, float rotationDelta) {
		// Always takes the transformed path, because the added rotation applies even when the
		// actor itself is unrotated.
		batch.draw(region, actor.getX() + offsetX, actor.getY() + offsetY, actor.getOriginX() - offsetX, actor.getOriginY() - offsetY,
				width, height, actor.getScaleX(), actor.getScaleY(), actor.getRotation() + rotationDelta);
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float offsetX, float offsetY, float width,
			float height, float scale, float rotationDelta) {
		draw(batch, actor, region, offsetX, offsetY, width, height, scale, scale, rotationDelta);
	}

	public static void draw(SpriteBatch batch, Actor actor, TextureRegion region, float offsetX, float offsetY, float width,
			float height, float scaleXDelta, float scaleYDelta, float rotationDelta) {
		// The deltas multiply the actor's scale while the rotation adds to it: actor scale 2 with
		// delta 0.5 draws at scale 1.
		batch.draw(region, actor.getX() + offsetX, actor.getY() + offsetY, actor.getOriginX() - offsetX, actor.getOriginY() - offsetY,
				width, height, actor.getScaleX() * scaleXDelta, actor.getScaleY() * scaleYDelta,
				actor.getRotation() + rotationDelta);
	}
}
