/*
 * Keeps the player's settings, boosters, arcade progress, classic and time sessions and
 * leaderboards in one object held in Jewels.state. load reads the "save" preference, decrypts the
 * hex text, parses JSON and falls back to a fresh first-run state on empty, null or failing data,
 * then rebuilds the arcade arrays in checkArcade. save copies the board into the active session,
 * leaves lost sessions out of the written JSON, encrypts the result and flushes it. setMode picks
 * the Classic or Time session that the level, score and lose accessors read.
 */
package com.prileren.jewels.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.utils.Codecs;
import com.prileren.jewels.utils.IntDate;
import com.prileren.jewels.utils.LogUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JewelsState {
	/**
	 * Writes plain JSON with every field, because prototype comparison is off, and ignores unknown
	 * fields on read.
	 */
	private static Json json = new Json();
	private static Key key;

	static {
		json.setOutputType(OutputType.json);
		json.setUsePrototypes(false);
		json.setIgnoreUnknownFields(true);

		key = new SecretKeySpec(Codecs.fromHex("0000000000000000"), "DES");
	}

	public static void load() {
		String data = Gdx.app.getPreferences("save").getString("state");
		// The check covers both a missing and an empty stored string.
		if (data != null && data.length() > 0) {
			try {
				String json = decrypt(data);
				LogUtils.debug(JewelsState.class, "Loaded: " + json);
				// fromJson can yield null, for example when the stored JSON is the literal null.
				Jewels.state = fromJson(json);
				if (Jewels.state == null) {
					LogUtils.error(JewelsState.class, "Loaded nothing but null");
					Jewels.state = new JewelsState();
					Jewels.state.firstRun = true;
				}
			} catch (Exception e) {
				LogUtils.error(JewelsState.class, "Load state failed, create a new one instead", e);
				Jewels.state = new JewelsState();
				Jewels.state.firstRun = true;
			}
		} else {
			LogUtils.debug(JewelsState.class, "No saved state");
			Jewels.state = new JewelsState();
			Jewels.state.firstRun = true;
		}
		// Runs on every path, so a fresh state also gets sized arrays and pack totals.
		Jewels.state.checkArcade();
	}

	public static void save() {
		// Copies the live board into the current session before serializing.
		Jewels.state.update();
		Classic c = Jewels.state.classic;
		// A lost session is nulled only for the toJson call and restored right after it. The saved
		// data omits it, but the in-memory state keeps it.
		if (c != null && c.lose) {
			Jewels.state.classic = null;
		}
		Time t = Jewels.state.time;
		if (t != null && t.lose) {
			Jewels.state.time = null;
		}
		String json = toJson(Jewels.state);
		Jewels.state.classic = c;
		Jewels.state.time = t;
		LogUtils.debug(JewelsState.class, "Save: " + json);
		try {
			String data = encrypt(json);
			Preferences prefs = Gdx.app.getPreferences("save");
			prefs.putString("state", data);
			prefs.flush();
		} catch (Exception e) {
			LogUtils.error(JewelsState.class, "Save state failed", e);
		}
	}

	public static String toJson(JewelsState state) {
		return json.toJson(state);
	}

	public static JewelsState fromJson(String data) {
		return json.fromJson(JewelsState.class, data);
	}

	private static String encrypt(String json) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Encoding order is text to bytes, then cipher, then hex so the result fits in a
		// preference string. decrypt undoes these steps in reverse order.
		return Codecs.toHex(cipher.doFinal(Codecs.getBytes(json)));
	}

	private static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return Codecs.newString(cipher.doFinal(Codecs.fromHex(data)));
	}

	public boolean sound = true;
	public boolean music = true;
	public boolean hints = true;
	public int hyperCount = 3;
	public int hammerCount = 6;
	public int shufflerCount = 3;
	public int swapperCount = 6;
	public int hyperCountRewarded;
	public int hammerCountRewarded;
	public int shufflerCountRewarded;
	public int swapperCountRewarded;
	public long hyperViewAdTime;
	public long hammerViewAdTime;
	public long shufflerViewAdTime;
	public long swapperViewAdTime;
	public int hyperCountBought;
	public int hammerCountBought;
	public int shufflerCountBought;
	public int swapperCountBought;
	/**
	 * Indexed by level minus one; checkArcade sizes stars, scores and unlocked to 300 entries.
	 */
	public int[] stars;
	public int[] scores;
	public int[] unlocked;
	public int[] pack_finished;
	public int[] pack_perfect;
	/**
	 * Not saved; checkArcade rebuilds it from stars on every load.
	 */
	public transient int[] pack_stars;
	public Time time;
	public Classic classic;
	/**
	 * Neither mode nor current is saved, so setMode must be called after load before the
	 * non-arcade accessors work.
	 */
	private transient Rules.Mode mode;
	private transient Classic current;
	
	public transient boolean firstRun;
	public boolean adFree;
	public boolean rated;
	public boolean rate1;
	public boolean rate2;
	public boolean rate3;

	public static class Record {
		public int score;
		public int date;

		public Record() {
		}

		public Record(int score, int date) {
			this.score = score;
			this.date = date;
		}
	}

	public Record[] classic_leaderboard;
	public Record[] time_leaderboard;

	public static class Classic {
		public int level = 1;
		public int score;
		public int[][] gems;
		public int levelProgress;
		public transient boolean lose;

		public void reset() {
			level = 1;
			score = 0;
			gems = null;
			levelProgress = 0;
			lose = false;
		}

		void levelUp() {
			level++;
			levelProgress = 0;
		}

		/**
		 * Allocates an 8x8 grid on first use and lets the board write into it; the game stage must
		 * already exist.
		 */
		void update() {
			if (gems == null) {
				gems = new int[8][8];
			}
			GameStage.get().getBoard().serialize(gems);
		}
	}

	public static class Time extends Classic {
		public float totalTime;
		public float restElapse;

		public Time() {
			setProgress();
		}

		@Override
		public void reset() {
			super.reset();
			setProgress();
			totalTime = 0;
		}

		@Override
		void levelUp() {
			super.levelUp();
			setProgress();
		}

		private void setProgress() {
			// Progress starts at half the level's score target, computed with integer division.
			levelProgress = Rules.Time.levelScore(level) / 2;
			restElapse = 0;
		}

		public int getProgress() {
			// Subtracts the pending elapse rounded to nearest: progress 100 and restElapse 7.6
			// give 100 - 8 = 92.
			return levelProgress - (int) (restElapse + 0.5f);
		}

		public void elapse(float amount) {
			restElapse += Rules.Time.levelElapse(level) * amount;
			// take accumulated elapse off the progress in whole steps of 16
			if (restElapse > 16) {
				// Masking drops the low four bits: restElapse 37.5 gives 37 & ~15 = 32. Progress
				// falls by 32, and 5.5 stays pending.
				int a = (int) restElapse & ~0xf;
				levelProgress -= a;
				restElapse -= a;
			}
			totalTime += amount;
		}
	}

	public static final int leaderboardSize = 10;

	/**
	 * Classic and Time create their session on first use and otherwise reuse the loaded one.
	 * Arcade clears current, so the accessors read ArcadeState instead.
	 */
	public void setMode(Rules.Mode v) {
		mode = v;
		if (mode != null) {
			switch (mode) {
			case Arcade:
				current = null;
				break;
			case Classic:
				if (classic == null) {
					classic = new Classic();
				}
				current = classic;
				break;
			case Time:
				if (time == null) {
					time = new Time();
				}
				current = time;
				break;
			}
		} else {
			mode = null;
			current = null;
		}
	}

	public Rules.Mode getMode() {
		return mode;
	}

	public boolean isArcadeMode() {
		return mode == Rules.Mode.Arcade;
	}

	public boolean isClassicMode() {
		return mode == Rules.Mode.Classic;
	}

	public boolean isTimeMode() {
		return mode == Rules.Mode.Time;
	}

	/**
	 * Outside arcade mode this needs a session from setMode, since current starts null.
	 */
	public int getLevel() {
		return isArcadeMode() ? ArcadeState.level : current.level;
	}

	public int getScore() {
		return isArcadeMode() ? ArcadeState.score : current.score;
	}

	public boolean isLose() {
		return isArcadeMode() ? ArcadeState.lose : current.lose;
	}

	public void update() {
		if (current != null && !current.lose) {
			current.update();
		}
	}

	public void levelUp() {
		if (!isArcadeMode()) {
			current.levelUp();
		}
	}

	public void lose() {
		if (isArcadeMode()) {
			ArcadeState.lose = true;
		} else {
			// The guard makes each session's loss add at most one leaderboard entry.
			if (!current.lose) {
				current.lose = true;
				addLeaderboard(mode, current.score);
			}
		}
	}

	/**
	 * For each of the six packs it sums the stars of the pack's levels and counts finished and
	 * perfect levels. Counts that have risen past the stored ones log their milestone once, and
	 * then the new counts are stored.
	 */
	private void checkArcade() {
		stars = checkArray(stars, 300);
		scores = checkArray(scores, 300);
		unlocked = checkArray(unlocked, 300);

		pack_finished = checkArray(pack_finished, 6);
		pack_perfect = checkArray(pack_perfect, 6);
		pack_stars = new int[6];
		for (int p = 0; p < 6; ++p) {
			int l0 = Rules.Arcade.toLevel(p + 1, 1) - 1;
			int c = Rules.Arcade.PackLevels(p + 1);
			int sum = 0;
			int finished = 0;
			int perfect = 0;
			for (int l = 0; l < c; ++l) {
				int st = stars[l0 + l];
				sum += st;
				if (st != 0) {
					finished++;
				}
				if (st == 3) {
					perfect++;
				}
			}
			pack_stars[p] = sum;
			// Half rounds up: a 25-level pack needs 13 finished levels.
			int halfC = (c + 1) / 2;
			if (finished >= halfC && pack_finished[p] < halfC) {
				logHalfFinished(p + 1);
			}
			if (finished == c && pack_finished[p] < finished) {
				logFinished(p + 1);
			}
			if (perfect == c && pack_perfect[p] < perfect) {
				logPerfect(p + 1);
			}
			pack_finished[p] = finished;
			pack_perfect[p] = perfect;
		}
		checkUnlocked();
	}

	/**
	 * Resizes while keeping the prefix: a 200-entry array grows to 300 with zeros appended.
	 */
	private int[] checkArray(int[] arr, int length) {
		if (arr == null) {
			return new int[length];
		} else if (arr.length != length) {
			int[] newArr = new int[length];
			System.arraycopy(arr, 0, newArr, 0, Math.min(length, arr.length));
			return newArr;
		}
		return arr;
	}

	/**
	 * Marks levels unlocked from the first one until three levels without stars have been marked.
	 * Stars 3,2,0,0,1,0 unlock indices 0 to 5. Entries that are already set are never cleared.
	 */
	private void checkUnlocked() {
		int count = 0;
		for (int i = 0; i < 300; ++i) {
			if (count >= 3) {
				break;
			}
			unlocked[i] = 1;
			if (stars[i] == 0) {
				count++;
			}
		}
	}

	private void logHalfFinished(int pack) {
		// Packs below 5 are logged by number only; later packs also add their level count.
		if (pack < 5) {
			Jewels.game.doodle.logEvent("Pack 50% finished: " + pack);
		} else {
			Jewels.game.doodle.logEvent("Pack 50% finished: " + pack + " (" + Rules.Arcade.PackLevels(pack) + ")");
		}
	}

	private void logFinished(int pack) {
		if (pack < 5) {
			Jewels.game.doodle.logEvent("Pack finished: " + pack);
		} else {
			Jewels.game.doodle.logEvent("Pack finished: " + pack + " (" + Rules.Arcade.PackLevels(pack) + ")");
		}
	}

	private void logPerfect(int pack) {
		if (pack < 5) {
			Jewels.game.doodle.logEvent("Pack perfect: " + pack);
		} else {
			Jewels.game.doodle.logEvent("Pack perfect: " + pack + " (" + Rules.Arcade.PackLevels(pack) + ")");
		}
	}

	/**
	 * Takes l as a one-based level, st as stars and sc as score. It keeps the best stars and score
	 * per level and moves the pack star total by the gain. First finishes and first perfects are
	 * counted and logged. It saves only when stars or score improved.
	 */
	public void win(int l, int st, int sc) {
		int p = Rules.Arcade.toPack(l);
		--l;
		--p;
		boolean update = false;
		int ost = stars[l];
		if (st > ost) {
			stars[l] = st;
			// The pack total moves by the gain: going from 1 star to 3 adds 2.
			pack_stars[p] += st - ost;
			update = true;
		}
		int osc = scores[l];
		if (sc > osc) {
			scores[l] = sc;
			update = true;
		}
		int c = Rules.Arcade.PackLevels(p + 1);
		if (st > 0) {
			Jewels.game.doodle.logEvent("PARAM:level:finish_times:" + (l + 1));
			if (ost == 0) {
				Jewels.game.doodle.logEvent("PARAM:level:finish:" + (l + 1));
				int finished = pack_finished[p] + 1;
				pack_finished[p] = finished;
				int halfC = (c + 1) / 2;
				if (finished == halfC) {
					logHalfFinished(p + 1);
				} else if (finished == c) {
					logFinished(p + 1);
				}
			}
		}
		if (st == 3) {
			Jewels.game.doodle.logEvent("PARAM:level:perfect_times:" + (l + 1));
			if (ost != 3) {
				Jewels.game.doodle.logEvent("PARAM:level:perfect:" + (l + 1));
				int per = ++pack_perfect[p];
				if (per == c) {
					logPerfect(p + 1);
				}
			}
		}
		// A first finish can open another level through checkUnlocked.
		if (ost == 0) {
			checkUnlocked();
		}
		if (update) {
			save();
		}
	}

	/**
	 * Pads or truncates to leaderboardSize just like checkArray, and empty slots stay null.
	 */
	private Record[] normalize(Record[] src) {
		if (src == null) {
			src = new Record[leaderboardSize];
		} else if (src.length != leaderboardSize) {
			Record[] dest = new Record[leaderboardSize];
			System.arraycopy(src, 0, dest, 0, Math.min(leaderboardSize, src.length));
			src = dest;
		}
		return src;
	}

	public Record[] getLeaderboard(Rules.Mode mode) {
		switch (mode) {
		case Classic:
			classic_leaderboard = normalize(classic_leaderboard);
			return classic_leaderboard;
		case Time:
			time_leaderboard = normalize(time_leaderboard);
			return time_leaderboard;
		default:
			return null;
		}
	}

	/**
	 * The board is kept in descending order with null slots at the end. A new score goes before
	 * the first lower score, so ties stay behind existing entries. For example, 400 into 500, 300,
	 * null gives 500, 400, 300.
	 */
	private void addLeaderboard(Rules.Mode mode, int score) {
		if (score <= 0) {
			return;
		}
		Record[] leaderboard = getLeaderboard(mode);
		if (leaderboard != null) {
			int len = leaderboard.length;
			for (int i = 0; i < len; ++i) {
				Record record = leaderboard[i];
				if (record == null) {
					leaderboard[i] = new Record(score, IntDate.now());
					break;
				} else if (score > record.score) {
					if (i != len - 1) {
						// arraycopy handles the overlap, shifting entries from i onward down one
						// place and dropping the last.
						System.arraycopy(leaderboard, i, leaderboard, i + 1, len - (i + 1));
					}
					leaderboard[i] = new Record(score, IntDate.now());
					save();
					break;
				}
			}
		}
	}
}
