package com.prileren.jewels.math;

import com.badlogic.gdx.math.Vector2;

/**
 * A quadratic or cubic Bezier curve in the plane.
 */
public class Bezier {
	private final float[] xs;
	private final float[] ys;
	/**
	 * Shared result of apply, so evaluating a curve allocates nothing.
	 */
	private final Vector2 point = new Vector2();

	/**
	 * Both arrays hold 3 or 4 entries, since only the two factories call this.
	 */
	private Bezier(float[] xs, float[] ys) {
		this.xs = xs;
		this.ys = ys;
	}

	public static Bezier quadratic(float x0, float y0, float x1, float y1, float x2, float y2) {
		return new Bezier(new float[] { x0, x1, x2 }, new float[] { y0, y1, y2 });
	}

	public static Bezier cubic(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		return new Bezier(new float[] { x0, x1, x2, x3 }, new float[] { y0, y1, y2, y3 });
	}

	/**
	 * The point at t (0 to 1). The vector is reused by the next call, so the caller may change it
	 * but must not keep it.
	 */
	public Vector2 apply(float t) {
		return point.set(eval(xs, t), eval(ys, t));
	}

	/**
	 * De Casteljau: interpolates the control points pairwise until one is left.
	 */
	private static float eval(float[] p, float t) {
		float p0 = p[0], p1 = p[1], p2 = p[2];
		if (p.length == 3) {
			// For example 0, 1, 0 at t = 0.5 gives 0.5 and 0.5, then 0.5.
			return lerp(lerp(p0, p1, t), lerp(p1, p2, t), t);
		}
		float p3 = p[3];
		float a = lerp(p0, p1, t), b = lerp(p1, p2, t), c = lerp(p2, p3, t);
		// For example 0, 0, 1, 1 at t = 0.5 gives 0, 0.5 and 1, then 0.25 and 0.75, then 0.5.
		return lerp(lerp(a, b, t), lerp(b, c, t), t);
	}

	private static float lerp(float a, float b, float t) {
		// A t outside 0 to 1 extrapolates along the line rather than clamping.
		return a + (b - a) * t;
	}
}
