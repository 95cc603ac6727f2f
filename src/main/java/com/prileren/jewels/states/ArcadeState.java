/*
 * Holds the settings and running progress of the current arcade level in static fields shared
 * across the game. setLevel fills the type, colour count, cracker cascade, the limit matching the
 * level's limit kind and the goal matching its goal kind from Rules.Arcade. reset then copies the
 * limits into the remaining counters and clears the flags, so setLevel has to run before reset.
 * swapped and elapsed count moves or time down only while the global state is in arcade mode and
 * the level's limit kind matches.
 */
package com.prileren.jewels.states;

import com.prileren.jewels.Jewels;
import com.prileren.jewels.rules.Rules;

public class ArcadeState {
	public static int level;
	public static com.prileren.jewels.rules.Rules.Arcade.Type type;
	public static int colors;
	public static int crackerCascade;
	public static int goalScore;
	public static int goalFlip;
	public static int goalObject1;
	public static int goalObject2;
	public static int limitMoves;
	public static int limitTime;

	public static void setLevel(int value) {
		level = value;
		type = Rules.Arcade.getLevelType(level);
		colors = Rules.Arcade.getLevelColors(level);
		crackerCascade = Rules.Arcade.getCrackerCascade(colors);
		// Only the limit field for this level's limit kind is assigned here; the goal switch below
		// works the same way for goals.
		switch (type.limit) {
		case Moves:
			limitMoves = Rules.Arcade.getLevelLimit(level);
			break;
		case Time:
			limitTime = Rules.Arcade.getLevelLimit(level);
			break;
		default:
			break;
		}
		switch (type.goal) {
		case Object:
			goalObject1 = Rules.Arcade.getLevelObject1(level);
			goalObject2 = Rules.Arcade.getLevelObject2(level);
			break;
		case Score:
			goalScore = Rules.Arcade.getLevelScore(level);
			break;
		default:
			break;
		}
	}

	public static int getPack() {
		return Rules.Arcade.toPack(level);
	}

	public static boolean lose, win, end, achieve;

	public static int score;
	public static int remainingMoves;
	public static float remainingTime;
	public static int currentFlip;
	public static int fellObject1;
	public static int fellObject2;

	public static void reset() {
		lose = win = end = achieve = false;
		score = 0;
		// Both counters are copied from the limits whatever the level type; swapped and elapsed
		// decide which one is actually consumed.
		remainingMoves = limitMoves;
		remainingTime = limitTime;
		currentFlip = fellObject1 = fellObject2 = 0;
	}

	public static void swapped() {
		if (Jewels.state.isArcadeMode() && type.limit == Rules.Arcade.LimitType.Moves) {
			// Stops at zero, so swaps made after the last move leave the counter at 0.
			if (remainingMoves > 0) {
				--remainingMoves;
			}
		}
	}

	public static void elapsed(final float delta) {
		if (Jewels.state.isArcadeMode() && type.limit == Rules.Arcade.LimitType.Time) {
			if (remainingTime > 0) {
				// Subtracts delta and clamps at zero: 0.3 left with delta 0.5 gives -0.2, which
				// becomes 0.
				if ((remainingTime -= delta) < 0) {
					remainingTime = 0;
				}
			}
		}
	}
}
