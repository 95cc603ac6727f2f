/*
 * Maps integer sound and music ids to file paths and plays them subject to the sound and music
 * settings in Jewels.state. Sounds come from the Assets manager and are cached per id; music is
 * streamed straight from internal files, and at most one Music object exists at a time. playSound
 * plays a given id at most once until refresh clears the record of played ids. For music, current
 * holds the selected track id, separate from the Music object, so pause, resume and
 * updateMusicState can dispose the track and later recreate it. dispose clears the sound cache so
 * that, after Assets reloads, sounds are fetched again from the new manager.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.Jewels;

public class Audios {

	/**
	 * Music ids index musicnameMap; the sound ids below index filenameMap and start at 16, so the
	 * two sets never collide.
	 */
	public static final int MainMenuMusic = 0;
	public static final int ArcadeMusic = 1;
	public static final int ClassicMusic = 2;
	public static final int TimeMusic = 3;
	public static final int LoseMusic = 4;
	public static final int WinMusic = 5;

	public static final int Button = 16;
	public static final int ArcadeButton = 17;
	public static final int Locked = 18;
	public static final int ComingSoon = 19;
	public static final int ScoreAppear = 20;
	public static final int StarsAppear = 21;
	public static final int ReadyGo = 32;
	public static final int Begin = 33;
	public static final int LevelUp = 34;
	public static final int LevelComplete = 35;
	public static final int NoMoreMatches = 36;
	public static final int OutOfMoves = 37;
	public static final int OutOfTime = 38;
	public static final int Shuffle = 40;
	public static final int Flip = 42;
	public static final int Warning = 43;
	public static final int Bonus = 44;
	public static final int ObjectFell = 45;

	public static final int Match3 = 48;
	public static final int MatchMore = 49;
	public static final int AddLightning = 50;
	public static final int AddFlame = 51;
	public static final int AddHyper = 52;
	public static final int EffectLightning = 53;
	public static final int EffectFlame = 54;
	public static final int EffectHyper = 55;
	public static final int EffectCracker = 56;
	public static final int EffectClock = 57;

	public static final int ChainBreak = 72;
	public static final int IceBreak = 73;
	public static final int IceFreeze = 74;
	public static final int BoxBreak = 75;

	/**
	 * Ids need not be contiguous or ordered; they are only hash keys.
	 */
	public static final int Good = 64;
	public static final int Perfect = 65;
	public static final int Awesome = 66;
	public static final int Spectacular = 67;
	public static final int Unbelievable = 68;

	private final static IntMap<String> filenameMap = new IntMap<>(128, 1);

	static {
		filenameMap.put(Button, "sound/button1.ogg");
		filenameMap.put(ArcadeButton, "sound/button2.ogg");
		filenameMap.put(Locked, "sound/locked.ogg");
		filenameMap.put(ComingSoon, "sound/coming_soon.ogg");
		filenameMap.put(ScoreAppear, "sound/score_appear.ogg");
		filenameMap.put(StarsAppear, "sound/stars_appear.ogg");
		filenameMap.put(ReadyGo, "sound/ready_go.ogg");
		filenameMap.put(Begin, "sound/begin.ogg");
		filenameMap.put(LevelUp, "sound/level_up.ogg");
		filenameMap.put(LevelComplete, "sound/level_complete.ogg");
		filenameMap.put(NoMoreMatches, "sound/no_more_matches.ogg");
		filenameMap.put(OutOfMoves, "sound/out_of_moves.ogg");
		filenameMap.put(OutOfTime, "sound/out_of_time.ogg");
		filenameMap.put(Shuffle, "sound/shuffle.ogg");
		filenameMap.put(Flip, "sound/flip.ogg");
		filenameMap.put(Warning, "sound/warning.ogg");
		filenameMap.put(Bonus, "sound/bonus.ogg");
		filenameMap.put(ObjectFell, "sound/object_fell.ogg");

		filenameMap.put(Match3, "sound/match_3.ogg");
		filenameMap.put(MatchMore, "sound/match_more.ogg");
		filenameMap.put(AddLightning, "sound/add_lightning.ogg");
		filenameMap.put(AddFlame, "sound/add_flame.ogg");
		filenameMap.put(AddHyper, "sound/add_hyper.ogg");
		filenameMap.put(EffectLightning, "sound/effect_lightning.ogg");
		filenameMap.put(EffectFlame, "sound/effect_flame.ogg");
		filenameMap.put(EffectHyper, "sound/effect_hyper.ogg");
		filenameMap.put(EffectCracker, "sound/effect_cracker.ogg");
		filenameMap.put(EffectClock, "sound/effect_clock.ogg");

		filenameMap.put(ChainBreak, "sound/chain_break.ogg");
		filenameMap.put(IceBreak, "sound/ice_break.ogg");
		filenameMap.put(IceFreeze, "sound/ice_freeze.ogg");
		filenameMap.put(BoxBreak, "sound/box_break.ogg");

		filenameMap.put(Good, "sound/good.ogg");
		filenameMap.put(Perfect, "sound/perfect.ogg");
		filenameMap.put(Awesome, "sound/awesome.ogg");
		filenameMap.put(Spectacular, "sound/spectacular.ogg");
		filenameMap.put(Unbelievable, "sound/unbelievable.ogg");
	}

	/**
	 * Holds references only; the Sound objects belong to the AssetManager and are freed when it is
	 * disposed.
	 */
	private static IntMap<Sound> soundMap = new IntMap<>(128, 1);
	/**
	 * Only the keys matter; the stored value is never read.
	 */
	private static IntMap<Object> playedSoundMap = new IntMap<>(128, 1);

	private static final IntMap<String> musicnameMap = new IntMap<>(8, 1);

	static {
		musicnameMap.put(MainMenuMusic, "music/main.ogg");
		musicnameMap.put(ArcadeMusic, "music/arcade.ogg");
		musicnameMap.put(ClassicMusic, "music/classic.ogg");
		musicnameMap.put(TimeMusic, "music/time.ogg");
		musicnameMap.put(LoseMusic, "music/lose.ogg");
		musicnameMap.put(WinMusic, "music/win.ogg");
	}

	private static Music music;
	/**
	 * -1 means no track chosen yet; updateMusicState and resume fall back to MainMenuMusic in that
	 * case.
	 */
	private static int current = -1;
	/**
	 * Set by pause when the track was playing and cleared only by dispose; resume acts only when
	 * it is set.
	 */
	private static boolean wasPlaying;

	static void loadAll() {
		// Only queues each path; playSound fails until the manager has finished loading them.
		for (String name : filenameMap.values()) {
			Assets.loadSound(name);
		}
	}

	static synchronized void dispose() {
		// Cached Sound objects become stale once the manager is disposed, so the cache is emptied
		// instead of disposing them here.
		soundMap.clear();
		current = -1;

		if (music != null) {
			music.dispose();
			music = null;
		}

		wasPlaying = false;
	}

	public static void playSound(int sound) {
		// Collapses repeats: if Match3 is requested three times before the next refresh, it plays
		// once.
		if (Jewels.state.sound && !playedSoundMap.containsKey(sound)) {
			getSound(sound).play();
			playedSoundMap.put(sound, true);
		}
	}

	public static void refresh() {
		if (playedSoundMap.size > 0) {
			playedSoundMap.clear();
		}
	}

	private static Sound getSound(int sound) {
		Sound s = soundMap.get(sound);
		if (s == null) {
			// Fetched on first use and cached, so later plays skip the manager lookup.
			s = Assets.getSound(filenameMap.get(sound));
			soundMap.put(sound, s);
		}
		return s;
	}

	public synchronized static void playMusic(int music) {
		// Requesting the current track again leaves it playing instead of restarting it.
		if (current != music) {
			if (Audios.music != null) {
				Audios.music.dispose();
				Audios.music = null;
			}

			// With music off, current is still updated below, so turning music on later starts the
			// track for the present screen.
			if (Jewels.state.music) {
				Audios.music = createMusic(music);
				Audios.music.play();
			}

			current = music;
		}
	}

	/**
	 * Always rebuilds the track from the start, matching the present setting; with music off, it
	 * only stops playback.
	 */
	public synchronized static void updateMusicState() {
		if (music != null) {
			music.dispose();
			music = null;
		}

		if (Jewels.state.music) {
			if (current == -1) {
				current = MainMenuMusic;
			}

			music = createMusic(current);
			music.play();
		}
	}

	public synchronized static void pause() {
		if (music != null) {
			if (music.isPlaying()) {
				wasPlaying = true;
			}

			// The track is disposed rather than paused, so resume restarts it from the beginning.
			music.dispose();
			music = null;
		}
	}

	public synchronized static void resume() {
		if (wasPlaying && Jewels.state.music) {
			if (music != null) {
				music.dispose();
				music = null;
			}

			if (current == -1) {
				current = MainMenuMusic;
			}

			music = createMusic(current);
			music.play();
		}
	}

	private static Music createMusic(int music) {
		// Streamed from internal storage without going through the AssetManager, so this class
		// disposes it itself.
		Music m = Gdx.audio.newMusic(Gdx.files.internal(musicnameMap.get(music)));
		m.setLooping(true);
		return m;
	}

}
