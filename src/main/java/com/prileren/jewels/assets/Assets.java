/*
 * Wraps one static libGDX AssetManager that queues, serves and unloads textures, atlases, fonts
 * and sounds by file path, alongside fixed layout constants. init must run before any load or get
 * call, because each of those dereferences the static manager. Loads are only queued by the load
 * methods; update or finishLoading advances them, and the getters then fetch by the same path.
 * dispose calls disposeAssets on each registered AssetUsage and dispose on the Backgrounds,
 * Numbers, Fonts and Audios holders, then disposes the manager and detaches it from Texture, after
 * which reload can rebuild everything.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.utils.LogUtils;

@SuppressWarnings("WeakerAccess")
public class Assets {

	public static final int height = 800;
	public static final int width = 480;
	public static final int boardSize = 480;
	/**
	 * 480 / 8 = 60 pixels per cell, so halfCellSize is 30.
	 */
	public static final int cellSize = boardSize / 8;
	public static final int halfCellSize = cellSize / 2;

	/**
	 * Scaled by cell size: -32 × 60 = -1920.
	 */
	public static final float gravity = -32.0f * cellSize;

	public static final float minLoadingTime = 5.0f;

	/** Constant: {@value} */
	public static final float maskOpacity = 0.7f;

	/**
	 * Null before init and after dispose; every getter and load method throws NullPointerException
	 * in that state.
	 */
	private static AssetManager manager;
	/**
	 * Compared by identity, so the same object is registered at most once.
	 */
	private static final Array<AssetUsage> usages = new Array<>();

	/**
	 * Applied only to textures queued through loadTexture; newTexture sets its own filter after
	 * loading.
	 */
	private final static TextureParameter textureParameter = new TextureParameter();

	static {
		textureParameter.minFilter = TextureFilter.Linear;
		textureParameter.magFilter = TextureFilter.Linear;
	}

	private static final BitmapFontParameter bitmapFontParameter = new BitmapFontParameter();

	static {
		bitmapFontParameter.minFilter = TextureFilter.Linear;
		bitmapFontParameter.maxFilter = TextureFilter.Linear;
	}

	/**
	 * Chosen so that stacking layers under ordinary alpha blending reaches maskOpacity: two layers
	 * of 1 - √0.3 ≈ 0.452 give 1 - (1 - 0.452)² = 0.7, and three layers of about 0.331 give the
	 * same.
	 */
	public final static float maskOpacity2 = 1.0f - (float)Math.sqrt(1.0f - maskOpacity);
	public final static float maskOpacity3 = 1.0f - (float)Math.pow(1.0f - maskOpacity, 1.0 / 3.0);

	public static synchronized void init() {
		manager = new AssetManager();
		// Lets libGDX reload manager-loaded textures itself when the GL context is lost.
		Texture.setAssetManager(manager);
	}

	/**
	 * Does nothing while a manager exists; after dispose it rebuilds the manager and queues the
	 * standard set again, which the caller must still finish loading.
	 */
	public static synchronized void reload() {
		if (manager == null) {
			init();
			loadAll();
		}
	}

	public static Texture getTexture(String fileName) {
		return manager.get(fileName, Texture.class);
	}

	public static TextureAtlas getTextureAtlas(String fileName) {
		return manager.get(fileName, TextureAtlas.class);
	}

	public static BitmapFont getBitmapFont(String fileName) {
		return manager.get(fileName, BitmapFont.class);
	}

	public static Sound getSound(String fileName) {
		return manager.get(fileName, Sound.class);
	}

	@Deprecated
	public static Music getMusic(String fileName) {
		return manager.get(fileName, Music.class);
	}

	public static void loadTexture(String fileName) {
		manager.load(fileName, Texture.class, textureParameter);
	}

	public static void loadTextureAtlas(String fileName) {
		manager.load(fileName, TextureAtlas.class);
	}

	public static void loadBitmapFont(String fileName) {
		manager.load(fileName, BitmapFont.class, bitmapFontParameter);
	}

	public static void loadSound(String fileName) {
		manager.load(fileName, Sound.class);
	}

	@Deprecated
	public static void loadMusic(String fileName) {
		manager.load(fileName, Music.class);
	}

	public static void unload(String fileName) {
		manager.unload(fileName);
	}

	public static boolean isLoaded(String fileName) {
		return manager.isLoaded(fileName);
	}

	/**
	 * Loads one step and returns true once the queue is empty; meant to be called each frame
	 * during a loading screen.
	 */
	public static boolean update() {
		return manager.update();
	}

	public static void finishLoading() {
		manager.finishLoading();
	}

	/**
	 * Holders release their assets before the manager is disposed, since the manager frees
	 * whatever it still owns.
	 */
	public static synchronized void dispose() {
		if (manager != null) {
			for (AssetUsage usage : usages) {
				usage.disposeAssets();
			}

			Backgrounds.dispose();
			Numbers.dispose();
			Fonts.dispose();
			Audios.dispose();

			// The failure is logged rather than thrown so that the manager is still cleared and
			// Texture is detached below.
			try {
				manager.dispose();
			} catch (Exception e) {
				LogUtils.error(Assets.class, "Dispose AssetManager error", e);
			}

			manager = null;
			Texture.setAssetManager(null);
		}
	}

	public static synchronized void registerUsage(AssetUsage usage) {
		if (!usages.contains(usage, true)) {
			usages.add(usage);
		}
	}

	public static synchronized void unregisterUsage(AssetUsage usage) {
		usages.removeValue(usage, true);
	}

	//----------

	public static void loadAll() {
		// Only queues; ui(), game() and the sound getters throw until update or finishLoading has
		// completed these.
		loadTextureAtlas("atlas/ui.atlas");
		loadTextureAtlas("atlas/game.atlas");
		loadTextureAtlas("atlas/effect.atlas");

		Audios.loadAll();
	}

	public static TextureAtlas ui() {
		return getTextureAtlas("atlas/ui.atlas");
	}

	/**
	 * Several accessors resolve to the same two atlases, so regions for those areas must all live
	 * in the atlas named here.
	 */
	public static TextureAtlas arcade() {
		return getTextureAtlas("atlas/ui.atlas");
	}

	public static TextureAtlas game() {
		return getTextureAtlas("atlas/game.atlas");
	}

	public static TextureAtlas cell() {
		return getTextureAtlas("atlas/game.atlas");
	}

	public static TextureAtlas gem() {
		return getTextureAtlas("atlas/game.atlas");
	}

	public static TextureAtlas banner() {
		return getTextureAtlas("atlas/ui.atlas");
	}

	public static TextureAtlas fragment() {
		return getTextureAtlas("atlas/game.atlas");
	}

	public static TextureAtlas effect() {
		return getTextureAtlas("atlas/effect.atlas");
	}

	public static TextureAtlas help() {
		return getTextureAtlas("atlas/ui.atlas");
	}

	public static TextureAtlas store() {
		return getTextureAtlas("atlas/ui.atlas");
	}

	/** For internal usage */
	static TextureAtlas number() {
		return getTextureAtlas("atlas/game.atlas");
	}

	/** For internal usage */
	static TextureAtlas font() {
		return getTextureAtlas("atlas/game.atlas");
	}

	/**
	 * Loads synchronously outside the manager, so the caller owns the texture and must dispose it.
	 */
	public static Texture newTexture(String fileName) {
		Texture texture = new Texture(fileName);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return texture;
	}

	public static Texture newTexture(String fileName, Pixmap.Format format) {
		// Built without mipmaps and in the given pixel format, letting callers pick a smaller
		// format such as RGB565.
		Texture texture = new Texture(Gdx.files.internal(fileName), format, false);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return texture;
	}

}
