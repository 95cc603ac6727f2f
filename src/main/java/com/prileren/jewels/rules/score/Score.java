/*
 * Keeps the scoring rules and the match counters as static state. During a frame, addMatch() and
 * addGem() add to per-frame counters. update() then folds them into the running cascade, combo and
 * gem totals, shows cascade and combo effects, may ask the board for a cracker or clock gem, and
 * zeroes the counters. It therefore must run once per frame after the matches are reported. Points
 * pass through finalScore(), which multiplies by the level outside arcade mode, and go to the
 * state of the current mode.
 */
package com.prileren.jewels.rules.score;

import com.badlogic.gdx.math.MathUtils;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.effects.CascadeEffect;
import com.prileren.jewels.scenes.effects.ComboEffect;
import com.prileren.jewels.scenes.effects.ScoreEffect;
import com.prileren.jewels.states.ArcadeState;

public class Score {

	/**
	 * Shared by the deprecated cascade and combo lookups; index 0 is 50 and index 6 is 500.
	 */
	private static final int[] cascadeScore = {50, 100, 150, 200, 300, 400, 500};
	private static final float comboThreshold = 1.8f;

	// powerups and bonuses
	public static final int lightningStroke = 20;
	public static final int breakProps = 50;
	public static final int bySpecial = 20;

	/**
	 * Running totals: combo counts swaps made in quick succession, cascade counts matches since
	 * the last swap, and gem counts matched gems until the combo lapses.
	 */
	private static int combo, cascade, gem; // match count
	/**
	 * Counts reported since the last update(), cleared at its end.
	 */
	private static int f_swapMatch, f_autoMatch, f_gem; // frame
	/**
	 * combo_timeout measures idle time toward comboThreshold; clock_gem_timeout is the cooldown in
	 * seconds before another clock gem can be asked for.
	 */
	private static float combo_timeout, clock_gem_timeout;

	@Deprecated
	public static int ofCascade(int cascade) {
		if (cascade < 2) {
			return 0;
		} else if (cascade < 9) {
			// Cascade 2 gives index 0 (50) and cascade 8 gives index 6 (500); 9 and above give a
			// flat 500.
			return cascadeScore[cascade - 2];
		} else {
			return 500;
		}
	}

	@Deprecated
	public static int ofCombo(int combo) {
		if (combo < 3) {
			return 0;
		} else if (combo < 10) {
			// Offset by three here, so combo 3 gives 50 and combo 9 gives 500.
			return cascadeScore[combo - 3];
		} else {
			return 500;
		}
	}

	public static int ofMatch(int matchSize) {
		if (matchSize <= 3) {
			return 50;
		} else if (matchSize == 4) {
			return 100;
		} else {
			return 200;
		}
	}

	public static int ofGem(Gem gem) {
		switch (gem.type()) {
			case Gem.TYPE_FLAME:
				return 300;
			case Gem.TYPE_LIGHTNING_H:
			case Gem.TYPE_LIGHTNING_V:
				return 200;
			case Gem.TYPE_HYPER:
				return 1000;
			case Gem.TYPE_CRACKER:
				return 100;
		}
		return 0;
	}

	private static int finalScore(int score) {
		// E.g. 50 points at level 3 of a non-arcade mode become 150; arcade scores are not scaled.
		return Jewels.state.isArcadeMode() ? score : score * Jewels.state.getLevel();
	}

	public static void addScore(int score) {
		score = finalScore(score);
		addFinalScore(score);
	}

	public static void addScore(int score, float x, float y, int color) {
		score = finalScore(score);
		addFinalScore(score);
		ScoreEffect.create(score, x, y, color);
	}

	private static void addFinalScore(int score) {
		switch (Jewels.state.getMode()) {
			// Classic and time also advance levelProgress, arcade only has the score, and a mode
			// not listed here adds nothing.
			case Classic:
				Jewels.state.classic.score += score;
				Jewels.state.classic.levelProgress += score;
				break;
			case Time:
				Jewels.state.time.score += score;
				Jewels.state.time.levelProgress += score;
				break;
			case Arcade:
				ArcadeState.score += score;
				break;
		}
	}

	public static void reset() {
		combo = cascade = gem = 0;
		f_swapMatch = f_autoMatch = f_gem = 0;
		combo_timeout = clock_gem_timeout = 0;
	}

	public static void update(float delta) {
		if (f_autoMatch > 0) {
			// Arguments run left to right, so the effect gets the new cascade and then the old
			// one: cascade 2 with one auto match gives create(3, 2).
			CascadeEffect.create(cascade += f_autoMatch, cascade - f_autoMatch);
			if (Jewels.state.isArcadeMode()) {
				// The cracker is asked for only in the frame where the cascade crosses
				// crackerCascade. With a threshold of 5, going from 4 to 6 asks once, but going
				// from 5 to 6 does not.
				if (cascade >= ArcadeState.crackerCascade && (cascade - f_autoMatch) < ArcadeState.crackerCascade) {
					GameStage.get().getBoard().require(Gem.TYPE_CRACKER);
				}
			}
		}

		if (f_swapMatch > 0) { // we've played a move
			// A swap restarts the cascade count from the swap's matches, replacing any auto
			// matches added above in the same frame.
			cascade = f_swapMatch;
		}

		// update combo timer
		if (f_swapMatch > 0) {
			combo_timeout = 0;
			ComboEffect.create(++combo);
		} else if (f_autoMatch > 0) {
			combo_timeout = 0;
		} else if (combo != 0 && GameStage.get().isInputEnabled()) {
			if ((combo_timeout += delta) > comboThreshold) {
				combo = gem = 0;
			}
		}

		// accumulate matched gems
		gem += f_gem;

		if (Jewels.state.isTimeMode()
				|| (Jewels.state.isArcadeMode() && ArcadeState.type.limit == Rules.Arcade.LimitType.Time && !ArcadeState.end)) {
			if (clock_gem_timeout > 0) {
				clock_gem_timeout -= delta;
			} else {
				for (int i = 0; i < f_gem; i++) {
					// random(99) returns 0 to 99, so each matched gem has a 1 in 100 chance. After
					// a hit, the 5 s cooldown blocks further rolls.
					if (MathUtils.random(99) == 0) {
						GameStage.get().getBoard().require(Gem.TYPE_CLOCK);
						clock_gem_timeout = 5f;
						break;
					}
				}
			}
		}

		// Clearing here makes each report count in only one update().
		f_swapMatch = f_autoMatch = f_gem = 0;
	}

	public static void addMatch(int matchSize, boolean swap) {
		if (swap) {
			f_swapMatch++;
		} else {
			f_autoMatch++;
		}
		f_gem += matchSize;
	}

	public static void addGem() {
		f_gem++;
	}

	public static int combo(boolean swap) {
		// With a swap pending, returns the combo that update() will reach after incrementing.
		return swap ? combo + 1 : combo;
	}

	public static int cascade(boolean swap) {
		// Prospective cascade: the swap's match count for a swap, otherwise the running cascade
		// plus this frame's auto matches.
		return swap ? f_swapMatch : cascade + f_autoMatch;
	}

	public static int quickAddMatch(int matchSize, boolean swap) {
		addMatch(matchSize, swap);
		// Registers the match first so that both lookups include it, then returns the deprecated
		// cascade and combo bonus.
		return ofCascade(cascade(swap)) + ofCombo(combo(swap));
	}

	public static void quickAddGemScore(Gem gem, int score) {
		addGem();
		// Adds the type bonus from ofGem and shows the score at the gem's centre in its colour.
		addScore(score + ofGem(gem), gem.getCenterX(), gem.getCenterY(), gem.color());
	}
}
