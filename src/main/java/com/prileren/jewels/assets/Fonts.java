/*
 * Draws text from glyph regions in the Assets.number() atlas, scaled so each glyph's visible
 * height matches a requested height. The public draw overloads pick a scale and shift x for
 * alignment, then call draw0 to place glyphs. totalWidth measures the same string without scaling,
 * so alignment uses the same advances draw0 walks. The glyph table is static and built lazily by
 * init on first use; dispose clears it so the next call rebuilds it.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.utils.LogUtils;

public class Fonts {

	public enum Align {
		Left, Center, Right
	}

	/**
	 * All metrics are unscaled glyph units. Scale maps visualHeight to the target height, but each
	 * quad is drawn height tall and lowered by offsetY, so padding spills outside the target box.
	 */
	private static final float height = 32f, visualHeight = 20f;
	private static final float offsetY = 4f;
	private static final float spaceWidth = 11f;

	private static IntMap<Char> map;

	/**
	 * width is the drawn quad width, visualWidth the pen advance, offsetX how far left of the pen
	 * the quad starts.
	 */
	private static class Char {
		TextureRegion texture;
		float width;
		float visualWidth;
		float offsetX;
	}

	public static void draw(SpriteBatch batch, CharSequence text, float x, float y, float targetHeight) {
		draw(batch, text, x, y, targetHeight, Align.Left);
	}

	/**
	 * Example: "10" measures 20+7=27 units. With targetHeight 40 the scale is 2, so Center moves x
	 * left by 27 and Right moves it left by 54.
	 */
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
	 * Scale comes from maxHeight unless the text would overflow maxWidth; then it fits the width
	 * and y rises by half the unused height. Example: "ab" measures 22+18=40, and maxHeight 40
	 * gives width 80. With maxWidth 60 the scale becomes 1.5 and y rises (40-30)/2=5.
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

	/**
	 * Uses the same scale as draw with targetHeight, so this is the advance the drawn text covers.
	 */
	public static float getWidth (CharSequence text , float targetHeight ){
		return totalWidth(text) * targetHeight / visualHeight;
	}

	/**
	 * Sums pen advances, not quad widths. Unknown characters add nothing, matching draw0, which
	 * skips them.
	 */
	private static float totalWidth(CharSequence text) {
		init();
		int totalWidth = 0;
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				totalWidth += spaceWidth;
				continue;
			}
			Char c = map.get(ch);
			if (c == null) {
				continue;
			}
			totalWidth += c.visualWidth;
		}
		return totalWidth;
	}

	/**
	 * Each quad is drawn left of the pen by offsetX, so glyph padding overlaps its neighbours; the
	 * pen then moves by visualWidth only.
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
			Char c = map.get(ch);
			if (c == null) {
				// Logged and reported, then skipped without moving the pen.
				LogUtils.error(Fonts.class, "Unexpected character: " + ch);
				Jewels.game.doodle.logEvent("PARAM:error:unknown_character:" + ch);
				continue;
			}
			batch.draw(c.texture, x - c.offsetX * scale, y, c.width * scale, charHeight);
			x += c.visualWidth * scale;
		}
	}

	/**
	 * Called on every measure and draw; it returns at once once the table exists. Uppercase and
	 * lowercase letters share one region and one set of metrics.
	 */
	private static void init() {
		if (map != null) {
			return;
		}
		map = new IntMap<>(128);
		TextureAtlas font = Assets.number();
		put('0', font, "0", 30f, 20f, 5f);
		put('1', font, "1", 17f, 7f, 5f);
		put('2', font, "2", 25f, 15f, 5f);
		put('3', font, "3", 26f, 16f, 5f);
		put('4', font, "4", 26f, 16f, 5f);
		put('5', font, "5", 28f, 18f, 5f);
		put('6', font, "6", 29f, 19f, 5f);
		put('7', font, "7", 27f, 17f, 5f);
		put('8', font, "8", 28f, 18f, 5f);
		put('9', font, "9", 28f, 18f, 5f);
		put('A', font, "a", 32f, 22f, 5f);
		put('a', font, "a", 32f, 22f, 5f);
		put('B', font, "b", 28f, 18f, 5f);
		put('b', font, "b", 28f, 18f, 5f);
		put('C', font, "c", 28f, 18f, 5f);
		put('c', font, "c", 28f, 18f, 5f);
		put('D', font, "d", 29f, 19f, 5f);
		put('d', font, "d", 29f, 19f, 5f);
		put('E', font, "e", 28f, 18f, 5f);
		put('e', font, "e", 28f, 18f, 5f);
		put('F', font, "f", 27f, 17f, 5f);
		put('f', font, "f", 27f, 17f, 5f);
		put('G', font, "g", 29f, 19f, 5f);
		put('g', font, "g", 29f, 19f, 5f);
		put('H', font, "h", 28f, 18f, 5f);
		put('h', font, "h", 28f, 18f, 5f);
		put('I', font, "i", 18f, 8f, 5f);
		put('i', font, "i", 18f, 8f, 5f);
		put('J', font, "j", 24f, 14f, 5f);
		put('j', font, "j", 24f, 14f, 5f);
		put('K', font, "k", 30f, 20f, 5f);
		put('k', font, "k", 30f, 20f, 5f);
		put('L', font, "l", 27f, 17f, 5f);
		put('l', font, "l", 27f, 17f, 5f);
		put('M', font, "m", 31f, 21f, 5f);
		put('m', font, "m", 31f, 21f, 5f);
		put('N', font, "n", 28f, 18f, 5f);
		put('n', font, "n", 28f, 18f, 5f);
		put('O', font, "o", 32f, 22f, 5f);
		put('o', font, "o", 32f, 22f, 5f);
		put('P', font, "p", 28f, 18f, 5f);
		put('p', font, "p", 28f, 18f, 5f);
		put('Q', font, "q", 31f, 21f, 5f);
		put('q', font, "q", 31f, 21f, 5f);
		put('R', font, "r", 29f, 19f, 5f);
		put('r', font, "r", 29f, 19f, 5f);
		put('S', font, "s", 24f, 14f, 5f);
		put('s', font, "s", 24f, 14f, 5f);
		put('T', font, "t", 29f, 19f, 5f);
		put('t', font, "t", 29f, 19f, 5f);
		put('U', font, "u", 28f, 18f, 5f);
		put('u', font, "u", 28f, 18f, 5f);
		put('V', font, "v", 32f, 22f, 5f);
		put('v', font, "v", 32f, 22f, 5f);
		put('W', font, "w", 35f, 25f, 5f);
		put('w', font, "w", 35f, 25f, 5f);
		put('X', font, "x", 29f, 19f, 5f);
		put('x', font, "x", 29f, 19f, 5f);
		put('Y', font, "y", 30f, 20f, 5f);
		put('y', font, "y", 30f, 20f, 5f);
		put('Z', font, "z", 28f, 18f, 5f);
		put('z', font, "z", 28f, 18f, 5f);
		put(',', font, "comma", 15f, 9f, 3f);
		put('.', font, "period", 15f, 9f, 3f);
		put('?', font, "question", 24f, 18f, 3f);
		put('!', font, "exclamation", 17f, 11f, 3f);
		put(':', font, "colon", 15f, 9f, 3f);
		put('"', font, "quotation", 20f, 14f, 3f);
	}

	private static void put(char ch, TextureAtlas atlas, String name, float width, float visualWidth, float offsetX) {
		Char c = new Char();
		c.texture = atlas.findRegion(name);
		c.width = width;
		c.visualWidth = visualWidth;
		c.offsetX = offsetX;
		map.put(ch, c);
	}

	/**
	 * Only drops the table; the next draw or measure rebuilds it from the atlas.
	 */
	static void dispose() {
		map = null;
	}

}
