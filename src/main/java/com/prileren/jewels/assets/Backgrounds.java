/*
 * Draws a full-screen background chosen by integer id, cross-fading from the previous image and
 * darkening it by an eased mask. Ids map to JPEG files loaded directly as RGB565 textures outside
 * the AssetManager, so this class disposes them itself. It holds at most two textures, current and
 * previous, and switching back to the previous id swaps them without reloading. draw has to be
 * called every frame, because the fade and the mask advance by the frame delta on each call.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.graphics.GraphicsUtils;

public class Backgrounds {

	public static final int None = -1;
	public static final int MainMenu = 0;
	public static final int ArcadePack1 = 3;
	public static final int ArcadePack2 = 4;
	/**
	 * Ids are file numbers, not pack order, and several screens share id 5.
	 */
	public static final int ArcadePack3 = 2;
	public static final int ArcadePack4 = 8;
	public static final int ArcadePack5 = 10;
	public static final int ArcadePack6 = 11;
	public static final int ArcadeMain = 5;
	public static final int Leaderboard = 5;
	public static final int Settings = 5;
	public static final int Help = 5;

	public static final int Arcade(int pack) {
		switch (pack) {
		case 1:
			return ArcadePack1;
		case 2:
			return ArcadePack2;
		case 3:
			return ArcadePack3;
		case 4:
			return ArcadePack4;
		case 5:
			return ArcadePack5;
		case 6:
			return ArcadePack6;
		}

		return None;
	}

	public static final int Classic(int level) {
		// Cycles levels through ids 2 to 5: level 1 gives 2, level 4 gives 5, level 5 gives 2
		// again. Levels below 1 give ids with no file.
		return (level - 1) % 4 + 2;
	}

	private final static IntMap<String> filenameMap = new IntMap<String>(16, 1);

	static {
		filenameMap.put(0, "bg/0.jpg");
		filenameMap.put(2, "bg/2.jpg");
		filenameMap.put(3, "bg/3.jpg");
		filenameMap.put(4, "bg/4.jpg");
		filenameMap.put(5, "bg/5.jpg");
		filenameMap.put(8, "bg/8.jpg");
		filenameMap.put(10, "bg/10.jpg");
		filenameMap.put(11, "bg/11.jpg");
	}

	private static int currentImage = None;
	private static int previousImage = None;
	/**
	 * Keeps the last loaded id; dispose does not reset it, so the no-argument draw reloads that
	 * image after a dispose.
	 */
	private static int currentImageBackup = None;

	private static TextureRegion currentTexture;
	private static TextureRegion previousTexture;
	/**
	 * Fade progress from 0.2 to 1; values below 1 mean the previous image still shows through.
	 */
	private static float gradient;

	private static float lastMask;

	public static void draw(SpriteBatch batch, float mask) {
		// After dispose, currentImage is None but the backup still names the last image, so it is
		// loaded again.
		if (currentImage == None && currentImageBackup != None) {
			draw(batch, currentImageBackup, mask);
		} else {
			draw(batch, currentImage, mask);
		}
	}

	public static void draw(SpriteBatch batch, int image, float mask) {
		if (image != None) {
			prepareImage(image);
			updateGradient();

			updateMask(mask);
			drawImage(batch);
		}
	}

	private static void prepareImage(int image) {
		if (image != currentImage) {
			load(image);
			beginGradient();
		}
	}

	private static void drawImage(SpriteBatch batch) {
		GraphicsUtils.pushColor(batch);

		// The mask darkens the colour channels only: a mask of 0.7 draws at 0.3 brightness.
		float color = 1.0f - getMask();
		batch.setColor(color, color, color, 1.0f);

		float transparency = getGradient();
		// The previous image is drawn opaque underneath, then the current one at the eased alpha.
		// The 500×820 region drawn at (-10, -10) overhangs the 480×800 screen by 10 pixels on each
		// side.
		if (transparency < 1.0f && previousTexture != null) {
			batch.draw(previousTexture, -10, -10);
			batch.setColor(color, color, color, transparency);
		}

		batch.draw(currentTexture, -10, -10);

		GraphicsUtils.popColor(batch);
	}

	public static void load(int image) {
		if (image == currentImage) {
			return;
		} else if (image == None) {
			return;
		}

		// Returning to the previous image swaps the two regions, so no file is read and nothing is
		// disposed.
		if (image == previousImage) {
			previousImage = currentImage;
			currentImage = image;

			TextureRegion tmp = previousTexture;
			previousTexture = currentTexture;
			currentTexture = tmp;
		} else {
			// The texture two steps back is freed before its slot is reused, keeping at most two
			// textures alive.
			disposeTexture(previousTexture);
			previousImage = currentImage;
			previousTexture = currentTexture;

			currentImage = image;
			currentTexture = new TextureRegion(Assets.newTexture(filenameMap.get(image), Pixmap.Format.RGB565), 500, 820);
		}

		currentImageBackup = currentImage;
	}

	private static void disposeTexture(TextureRegion texture) {
		if (texture != null) {
			texture.getTexture().dispose();
		}
	}

	private static void beginGradient() {
		// Starting at 0.2 makes the new image visible at once: sineOut(0.2) ≈ 0.31, and reaching 1
		// takes 0.8 s at 1 per second.
		gradient = 0.2f;
	}

	private static void updateGradient() {
		if (gradient < 1.0f) {
			gradient += 1.0f * Gdx.graphics.getDeltaTime();
			if (gradient > 1.0f) {
				gradient = 1.0f;
			}
		}
	}

	private static float getGradient() {
		return gradient < 1.0f ? Interpolation.sineOut.apply(gradient) : 1.0f;
	}

	/**
	 * Sets the mask immediately with no easing, for example when a screen opens already dimmed.
	 */
	public static void initMask(float mask) {
		lastMask = mask;
	}

	private static void updateMask(float mask) {
		if (lastMask != mask) {
			if (lastMask < mask) {
				// Moves 1.25 per second and clamps at the target, so going from 0 to 0.7 takes
				// 0.56 s.
				lastMask += 1.25f * Gdx.graphics.getDeltaTime();
				if (lastMask > mask) {
					lastMask = mask;
				}
			} else {
				lastMask -= 1.25f * Gdx.graphics.getDeltaTime();
				if (lastMask < mask) {
					lastMask = mask;
				}
			}
		}
	}

	private static float getMask() {
		return lastMask;
	}

	/**
	 * Frees memory at the cost of reading the file again if the previous image is shown later.
	 */
	public static void disposeOldResources() {
		disposeTexture(previousTexture);
		previousImage = None;
		previousTexture = null;
	}

	static void dispose() {
		disposeTexture(previousTexture);
		disposeTexture(currentTexture);

		previousImage = None;
		currentImage = None;

		previousTexture = null;
		currentTexture = null;
	}

}
