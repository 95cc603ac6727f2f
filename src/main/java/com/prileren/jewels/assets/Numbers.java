/*
 * Draws numeric strings from the "_num" regions of the Assets.number() atlas, using the same
 * scheme as the letter font with its own metrics. The draw overloads choose a scale and alignment,
 * totalWidth measures advances, and draw0 places each glyph, with the table built lazily by init.
 * averageWidth gives a width estimate from a fixed average advance.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.utils.LogUtils;

public class Numbers {

	public enum Align {
		Left, Center, Right
	}

	/**
	 * The scale maps 29 units to the target height. Quads are 30 units tall with no vertical
	 * shift, and a space advances 20 units.
	 */
	private static final float height = 30f, visualHeight = 29f;
	private static final float offsetY = 0f;
	private static final float spaceWidth = 20f;

	private static IntMap<Digit> map;

	private static class Digit {
		TextureRegion texture;
		float width;
		float visualWidth;
		float offsetX;
	}

	public static void draw(SpriteBatch batch, CharSequence text, float x, float y, float targetHeight) {
		draw(batch, text, x, y, targetHeight, Align.Left);
	}

	public static void draw(SpriteBatch batch, CharSequence text, float x, float y, float targetHeight, Align align) {
		float scale = targetHeight / visualHeight;
		switch (align) {
		case Center:
			x -= totalWidth(text) * scale * 0.5f;
			break;
		case Right:
			x -= totalWidth(text) * scale;
			break;
		case Left:
		default:
		}
		draw0(batch, text, x, y, scale);
	}

	/**
	 * Example: "12" measures 18+22=40 units, and maxHeight 29 gives scale 1 and width 40. With
	 * maxWidth 30 the scale drops to 0.75, so the visible height is 21.75 and y rises 3.625.
	 */
	public static void draw(SpriteBatch batch, CharSequence text, float x, float y, float maxWidth, float maxHeight, Align align) {
		float totalWidth = totalWidth(text);
		float scale = maxHeight / visualHeight;
		if (totalWidth * scale > maxWidth) { // too long
			scale = maxWidth / totalWidth;
			y += (maxHeight - visualHeight * scale) / 2f;
		}
		switch (align) {
		case Center:
			x -= totalWidth * scale * 0.5f;
			break;
		case Right:
			x -= totalWidth * scale;
			break;
		case Left:
		default:
		}
		draw0(batch, text, x, y, scale);
	}

	private static float totalWidth(CharSequence text) {
		init();
		float totalWidth = 0;
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				totalWidth += spaceWidth;
				continue;
			}
			Digit c = map.get(ch);
			if (c == null) {
				continue;
			}
			totalWidth += c.visualWidth;
		}
		return totalWidth;
	}

	/**
	 * Missing characters are logged and skipped, and the pen does not move for them.
	 */
	private static void draw0(SpriteBatch batch, CharSequence text, float x, float y, float scale) {
		init();
		float space = spaceWidth * scale;
		float charHeight = height * scale;
		y -= offsetY * scale;
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				x += space;
				continue;
			}
			Digit c = map.get(ch);
			if (c == null) {
				LogUtils.error(Numbers.class, "Unexpected digit: " + ch);
				Jewels.game.doodle.logEvent("PARAM:error:unknown_digit:" + ch);
				continue;
			}
			batch.draw(c.texture, x - c.offsetX * scale, y, c.width * scale, charHeight);
			x += c.visualWidth * scale;
		}
	}

	/**
	 * A negative offsetX draws the quad to the right of the pen. For a comma at scale 1, the quad
	 * spans x+1 to x+12 and the pen advances 12.
	 */
	private static void init() {
		if (map != null) {
			return;
		}
		map = new IntMap<>(128);
		TextureAtlas font = Assets.number();
		put('0', font, "0_num", 28f, 26f, 1f);
		put('1', font, "1_num", 21f, 18f, 1f);
		put('2', font, "2_num", 24f, 22f, 1f);
		put('3', font, "3_num", 25f, 23f, 1f);
		put('4', font, "4_num", 26f, 24f, 1f);
		put('5', font, "5_num", 25f, 22f, 1f);
		put('6', font, "6_num", 25f, 23f, 1f);
		put('7', font, "7_num", 24f, 22f, 1f);
		put('8', font, "8_num", 26f, 25f, 1f);
		put('9', font, "9_num", 25f, 23.5f, 1f);
		put(',', font, "comma_num", 11f, 12f, -1f);
		put('.', font, "period_num", 12f, 12f, 0f);
		put('-', font, "minus_num", 13f, 14f, -1f);
		put(':', font, "colon_num", 11f, 12f, -1f);
		put('/', font, "slash_num", 14f, 11f, 2f);
		put('$', font, "dollar_num", 17f, 17f, 0f);
	}

	private static void put(char ch, TextureAtlas atlas, String name, float width, float visualWidth, float offsetX) {
		Digit c = new Digit();
		c.texture = atlas.findRegion(name);
		c.width = width;
		c.visualWidth = visualWidth;
		c.offsetX = offsetX;
		map.put(ch, c);
	}

	static void dispose() {
		map = null;
	}

	/**
	 * Scales a fixed average advance by the same height/visualHeight ratio that draw uses: height
	 * 29 gives 22.85 and height 58 gives 45.7. It reads no glyph table, so it works before init.
	 */
	public static float averageWidth(float height) {
		return height * (averageWidth / visualHeight);
	}

	private static final float averageWidth = 22.85f;

}
