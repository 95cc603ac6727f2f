/*
 * Static lookups: score targets and drain rates for Classic and Time, and for Arcade the type,
 * limit, goal, colour count, star rating and board of each level. An arcade level number, counted
 * from 1, picks a row of LEVELS. The row's first entry picks a Type through TYPES and its second a
 * string of BOARDS, which getLevel decodes through cell and walls into bytes that enabled, plies,
 * prop, rightWall and aboveWall read back. Only getColors reads state outside this class: the
 * current game state and the arcade colour count. Nothing in the shown code writes the tables
 * after class initialisation.
 */
package com.prileren.jewels.rules;

import com.prileren.jewels.Jewels;
import com.prileren.jewels.states.ArcadeState;

/**
 * The numbers every mode plays by, and the arcade levels.
 */
public class Rules {

    /**
     * The three modes of play; Classic and Time have their own rule classes below, and Arcade has
     * the level tables.
     */
    public enum Mode {
        Classic, Time, Arcade
    }

    /**
     * Gem colours of the current mode, drawn from 0 to getColors() - 1. Colour 7 is kept for
     * objects and hyper gems.
     */
    public static int getColors() {
        // Arcade takes whatever ArcadeState.colors holds at the time of the call, while Classic
        // and Time always use seven colours, 0 to 6. Jewels.state must be set before the first
        // call.
        return Jewels.state.isArcadeMode() ? ArcadeState.colors : 7;
    }

    /**
     * Targets for the mode without a limit on moves or time.
     */
    public static class Classic {
        /**
         * Points are multiplied by the level, so every level asks for 3000 base points, some 30
         * matches.
         */
        public static int levelScore(int level) {
            // The target grows linearly with no cap: level 1 asks for 3000 points and level 4 for
            // 12000.
            return 3000 * level;
        }
    }

    /**
     * Targets and drain for the mode played against a draining score.
     */
    public static class Time {
        /**
         * A level starts at half of this, so it asks for 1000 more base points (points are
         * multiplied by the level).
         */
        public static int levelScore(int level) {
            // Level 3 gives 6000 and starts at half of it, 3000, so the player must add 3000 more,
            // which at the level-3 multiplier is 1000 base points.
            return 2000 * level;
        }

        /**
         * Drains 22 base points a second at level 1, 2 more each level up to 35 from level 8 on:
         * an idle board is lost after 45 seconds at level 1 and after 29 from level 8 on, while
         * a match every two or three seconds still climbs.
         */
        public static int levelElapse(int level) {
            // The per-level rate reaches its cap where 20 + 2 * level passes 35, and the result is
            // then scaled by the level like the points are. Level 1 drains 1 * 22 = 22, level 7
            // drains 7 * 34 = 238, and level 8 drains 8 * 35 = 280.
            return level * Math.min(20 + 2 * level, 35);
        }
    }

    /**
     * Level tables and their decoding. Every level argument counts from 1 and must be at most the
     * number of LEVELS rows, 300 (six packs of 50), or the array lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class Arcade {

        /**
         * What runs out. getStars picks the points each leftover unit is worth from this: 100 for
         * a move and 20 for a second.
         */
        public enum LimitType {
            Moves, Time
        }

        /**
         * What wins the level. Only Score rows carry a points goal, at entry 3, and only Object
         * rows carry object counts, at entries 3 and 4.
         */
        public enum GoalType {
            Flip, Object, Score
        }

        /**
         * The four pairs the levels use; no level has a time limit together with an object or
         * score goal. LEVELS rows name a Type by its position in TYPES, not by ordinal(), so
         * reordering this enum alone changes no level.
         */
        public enum Type {
            MovesFlip(LimitType.Moves, GoalType.Flip),
            MovesObject(LimitType.Moves, GoalType.Object),
            MovesScore(LimitType.Moves, GoalType.Score),
            TimeFlip(LimitType.Time, GoalType.Flip);

            /**
             * getStars reads both fields: limit sets the points per leftover unit, and goal
             * decides whether the score thresholds apply.
             */
            public final LimitType limit;
            public final GoalType goal;

            Type(LimitType limit, GoalType goal) {
                this.limit = limit;
                this.goal = goal;
            }
        }

        /*
         * A level byte: bit 0 set for a disabled cell, bits 1-2 the plies of its brick (0-3),
         * bits 3-5 its prop (0 none, 1 chain, 2 ice, 3-5 a box of 1-3 layers), bit 6 a wall on
         * its right, bit 7 a wall above it.
         */

        public static boolean enabled(byte b) {
            // Bit 0 clear means the cell is in play. In a board string, '-' is the only character
            // that sets this bit.
            return (b & 1) == 0;
        }

        public static int plies(byte b) {
            // The shift binds before the mask, so this is (b >> 1) & 3. A byte with bit 7 set is
            // sign-extended, and the mask drops those extra bits. A byte of 26 gives 13 & 3 = 1.
            return b >> 1 & 3;
        }

        public static int prop(byte b) {
            // This is (b >> 3) & 7, which keeps bits 3-5 and drops the wall bits 6 and 7 that the
            // shift brings down. A byte of 26 gives 3, a box of one layer.
            return b >> 3 & 7;
        }

        public static boolean rightWall(byte b) {
            // 0x40 is bit 6, which walls sets for '|' and '+'.
            return (b & 0x40) != 0;
        }

        public static boolean aboveWall(byte b) {
            // b widens to a negative int when bit 7 is set, and that int still has bit 7 set. The
            // test therefore holds for any byte decoded from '^' or '+'.
            return (b & 0x80) != 0;
        }

        public static int PackLevels(int pack) {
            // Every pack has 50 levels whatever its number. toLevel and toPack hard-code the same
            // 50, so all three must change together.
            return 50;
        }

        public static int toLevel(int pack, int packLevel) {
            // Both arguments count from 1: pack 2, level 1 of it, gives 50 + 1 = 51.
            return (pack - 1) * 50 + packLevel;
        }

        public static int toPack(int level) {
            // Reverses toLevel: level 50 gives 49 / 50 + 1 = 1, and level 51 gives 50 / 50 + 1 =
            // 2.
            return (level - 1) / 50 + 1;
        }

        public static Type getLevelType(int level) {
            // Entry 0 of the row is an index into TYPES. Level 10 reads MO, which is 1, and gives
            // MovesObject.
            return TYPES[LEVELS[level - 1][0]];
        }

        /**
         * Five colours in the first pack and on object levels, where an object has to reach the
         * bottom row; six elsewhere.
         */
        public static int getLevelColors(int level) {
            // Level 1 is in pack 1 and gets 5. Level 53, a MovesObject row of pack 2, also gets 5.
            // Level 51, a MovesFlip row of pack 2, gets 6.
            return toPack(level) == 1 || getLevelType(level) == Type.MovesObject ? 5 : 6;
        }

        /**
         * Moves, or seconds on a time level.
         */
        public static int getLevelLimit(int level) {
            // Entry 2 exists in every row: level 1 allows 25 moves, and level 19, a TimeFlip row,
            // allows 60 seconds.
            return LEVELS[level - 1][2];
        }

        public static int getLevelObject1(int level) {
            // Only object rows have five entries, so the type test keeps shorter rows from being
            // read past their end. Level 10, {MO, 9, 30, 1, 0}, asks for one object 1.
            return getLevelType(level) == Type.MovesObject ? LEVELS[level - 1][3] : 0;
        }

        public static int getLevelObject2(int level) {
            // Entry 4: level 58 asks for one of each object, and level 68 for none of object 1 and
            // two of object 2.
            return getLevelType(level) == Type.MovesObject ? LEVELS[level - 1][4] : 0;
        }

        public static int getLevelScore(int level) {
            // Score rows have four entries, with the target at entry 3; level 1 needs 3800. Every
            // other type gives 0 instead of reading entry 3.
            return getLevelType(level) == Type.MovesScore ? LEVELS[level - 1][3] : 0;
        }

        /**
         * The cascade that brings a cracker: fewer colours cascade more often, so they need a
         * longer one.
         */
        public static int getCrackerCascade(int colors) {
            // Five colours need a cascade of 5 and six need 4; seven or more colours stop at the
            // floor of 3.
            return Math.max(3, 10 - colors);
        }

        /**
         * A score level gives one star at its goal, two at 1.25 times and three at 1.5 times it.
         * A flip or object level is won once its goal is reached, so it gives at least one; what
         * is left of its limit turns into 1000 points a move or 5 seconds, so two and three
         * stars ask for 500 and 900 points a move of the limit (100 and 180 a second).
         */
        public static int getStars(int level, int score) {
            // Reads the row directly, because the type, the score goal and the limit all come from
            // this one row.
            int[] entry = LEVELS[level - 1];
            Type type = TYPES[entry[0]];
            if (type.goal == GoalType.Score) {
                int goal = entry[3];
                // goal * 3 is computed before dividing, so the integer division loses at most a
                // fraction of a point. A goal of 3800 gives 3 stars from 5700, 2 from 4750 and 1
                // from 3800, and 0 below that; score levels are the only ones that can give 0.
                return score >= goal * 3 / 2 ? 3
                        : score >= goal * 5 / 4 ? 2
                        : score >= goal ? 1 : 0;
            }
            // The thresholds scale with the level's limit. Level 5, a 20-move flip level, gives 3
            // stars from 9 * 100 * 20 = 18000 and 2 from 10000. Level 19, with 60 seconds, gives 3
            // stars from 10800 and 2 from 6000. Below both thresholds it returns 1.
            int unit = type.limit == LimitType.Moves ? 100 : 20;
            return score >= 9 * unit * entry[2] ? 3 : score >= 5 * unit * entry[2] ? 2 : 1;
        }

        /**
         * The board of a level as [column][row], row 0 at the bottom.
         */
        public static byte[][] getLevel(int level) {
            // Entry 1 of the row picks the board string. Several levels share one board, for
            // example board 5 in levels 6 and 18, and each call decodes it afresh.
            String board = BOARDS[LEVELS[level - 1][1]];
            // A new array on each call, so the caller may change it without affecting later calls
            // for the same or another level.
            byte[][] map = new byte[8][8];
            for (int u = 0; u < 8; u++) {
                for (int v = 0; v < 8; v++) {
                    // The string lists rows top first, while v counts from the bottom, so row v
                    // starts at (7 - v) * 16, each row being 16 characters. u = 3, v = 0 gives 112
                    // + 6 = 118, in the last row of the string.
                    int i = (7 - v) * 16 + u * 2;
                    // The first character gives bits 0-5 and the second gives bits 6-7. The two
                    // never overlap, so OR joins them, and the cast keeps bit 7 as the byte's sign
                    // bit.
                    map[u][v] = (byte) (cell(board.charAt(i)) | walls(board.charAt(i + 1)));
                }
            }
            return map;
        }

        /**
         * '-' gives only the disabled bit, and '1' to '3' give only plies: '2' gives 2 << 1 = 4,
         * which plies reads back as 2. Every other character is taken as a prop with an optional
         * one-ply brick.
         */
        private static int cell(char c) {
            if (c == '-') {
                return 1;
            }
            if (c >= '1' && c <= '3') {
                return (c - '0') << 1;
            }
            // Upper case puts a brick of one ply under the prop. 'X' gives 1 << 1 | 3 << 3 = 26,
            // which enabled, plies and prop read back as true, 1 and 3.
            int plies = Character.isUpperCase(c) ? 1 : 0;
            // The prop code is the position of the lower-case letter in PROPS, so '.' gives 0 and
            // both 'i' and 'I' give prop 2.
            return plies << 1 | PROPS.indexOf(Character.toLowerCase(c)) << 3;
        }

        private static int walls(char c) {
            // '+' sets both bits, giving 0xC0. A space, or any other character, leaves the cell
            // without walls.
            return (c == '|' || c == '+' ? 0x40 : 0) | (c == '^' || c == '+' ? 0x80 : 0);
        }

        /**
         * A character's index here is its prop code in the level byte: '.' 0, 'c' 1, 'i' 2, and
         * 'x' 'y' 'z' 3 to 5. Reordering the string would change every board.
         */
        private static final String PROPS = ".cixyz";

        // The first column of LEVELS: MF, MO, MS and TF index TYPES.
        private static final Type[] TYPES = {
            Type.MovesFlip, Type.MovesObject, Type.MovesScore, Type.TimeFlip
        };
        /**
         * These values are positions in TYPES, so they must follow its order; each LEVELS row uses
         * one of them as its first entry.
         */
        private static final int MF = 0, MO = 1, MS = 2, TF = 3;

        /*
         * Boards, top row first, two characters a cell. The first is the cell: '-' disabled, '.'
         * plain, '1' to '3' a brick of that many plies, 'c' chain, 'i' ice, 'x' 'y' 'z' a box of
         * one, two or three layers; upper case puts the chain, ice or box over a brick of one
         * ply. The second is its walls: '|' on the right, '^' above, '+' both.
         */
        private static final String[] BOARDS = {
            // 0: level 1 of the guide: eight columns of six
            "- - - - - - - - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- - - - - - - - ",
            // 1: level 2 of the guide
            "- - - - - - - - "
                + "- - . . . . - - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- - . . . . - - "
                + "- - - - - - - - ",
            // 2: level 3 of the guide: six by six
            "- - - - - - - - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- - - - - - - - ",
            // 3: level 4 of the guide: eight columns of six at the bottom
            "- - - - - - - - "
                + "- - - - - - - - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 4: level 5 of the guide: bricks in columns 2-5, rows 2-5
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 1 1 1 1 . . "
                + ". . 1 1 1 1 . . "
                + ". . 1 1 1 1 . . "
                + ". . 1 1 1 1 . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 5: full
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 6: low rows
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 1 1 1 1 . . "
                + "1 1 1 1 1 1 1 1 "
                + ". . . . . . . . ",
            // 7: round
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- . . . . . . - "
                + "- - . . . . - - ",
            // 8: ring
            ". . . . . . . . "
                + ". 1 1 1 1 1 1 . "
                + ". 1 . . . . 1 . "
                + ". 1 . . . . 1 . "
                + ". 1 . . . . 1 . "
                + ". 1 . . . . 1 . "
                + ". 1 1 1 1 1 1 . "
                + ". . . . . . . . ",
            // 9: level 10 of the guide: six columns, exits in row 0
            "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - "
                + "- . . . . . . - ",
            // 10: round with a diamond, level 19 of the guide
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". . . 1 1 . . . "
                + ". . 1 1 1 1 . . "
                + ". . 1 1 1 1 . . "
                + ". . . 1 1 . . . "
                + "- . . . . . . - "
                + "- - . . . . - - ",
            // 11: vee
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- . . . . . . - "
                + "- - . . . . - - "
                + "- - - . . - - - ",
            // 12: hole in the middle
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . - - . . . "
                + ". . . - - . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 13: two lines
            ". . . . . . . . "
                + ". 1 1 1 1 1 1 . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". 1 1 1 1 1 1 . "
                + ". . . . . . . . ",
            // 14: cross
            ". . . . . . . . "
                + ". 1 . . . . 1 . "
                + ". . 1 . . 1 . . "
                + ". . . 1 1 . . . "
                + ". . . 1 1 . . . "
                + ". . 1 . . 1 . . "
                + ". 1 . . . . 1 . "
                + ". . . . . . . . ",
            // 15: funnel
            ". . . . . . . . "
                + ". . . . . . . . "
                + "- . . . . . . - "
                + "- - . . . . - - "
                + "- - - . . - - - "
                + "- - - . . - - - "
                + "- - - . . - - - "
                + "- - - . . - - - ",
            // 16: square of two plies
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 2 2 2 2 . . "
                + ". . 2 . . 2 . . "
                + ". . 2 . . 2 . . "
                + ". . 2 2 2 2 . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 17: walls in the middle
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . .|.|. . . "
                + ". . . .|.|. . . "
                + ". . . .|.|. . . "
                + ". . . .|.|. . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 18: plus with walls
            "- - . . . . - - "
                + "- - . . . . - - "
                + "1 1 1 1 1 1 1 1 "
                + "1 1 1 1 1 1 1 1 "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- - .^.^.^.^- - "
                + "- - . . . . - - ",
            // 19: eight by six with walls
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . .|.|. . . "
                + ". . . .|.|. . . "
                + "- - - - - - - - "
                + "- - - - - - - - ",
            // 20: chain line
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "c c c c c c c c ",
            // 21: chained bricks
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . C C C C . . "
                + ". . C C C C . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 22: vee with chained exits
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "c . . . . . . c "
                + "- c . . . . c - "
                + "- - c . . c - - ",
            // 23: two lines of two plies
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". 2 2 2 2 2 2 . "
                + ". c . . . . c . "
                + ". c . . . . c . "
                + ". 1 1 1 1 1 1 . "
                + "- . . . . . . - "
                + "- - . . . . - - ",
            // 24: block with chains
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 1 1 1 1 . . "
                + ". c 1 1 1 1 c . "
                + ". c 1 1 1 1 c . "
                + ". . 1 1 1 1 . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 25: chain chequers
            ". . . . . . . . "
                + ". c . c . c . c "
                + "c . c . c . c . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". c . c . c . c "
                + "c . c . c . c . "
                + ". . . . . . . . ",
            // 26: two blocks
            "- . . . . . . - "
                + "- - . . . . - - "
                + "2 2 2 . . 2 2 2 "
                + "1 1 1 . . 1 1 1 "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- - . . . . - - "
                + "- . . . . . . - ",
            // 27: both objects, a wall
            ". . . . . . . . "
                + ". . . .|. . . . "
                + ". . . .|. . . . "
                + ". . . .|. . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- . . . . . . - "
                + "- - - - - - - - ",
            // 28: spiral
            ". . . . . . . . "
                + ". 1 1 1 1 1 1 1 "
                + ".|1 . . . . . . "
                + ".|1 . 1 1 1 1 . "
                + ".|1 . 1 . . 1 . "
                + ".|1 . 1 1 1 1 . "
                + ". 1 . . . . . . "
                + ". . . . . . . . ",
            // 29: plus
            "- - - . . - - - "
                + "- - - . . - - - "
                + "- - . . . . - - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- - . . . . - - "
                + "- - - . . - - - "
                + "- - - . . - - - ",
            // 30: ice corners
            "i . . . . . . i "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "i . . . . . . i ",
            // 31: iced bricks
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . I I . . . "
                + ". . 1 I I 1 . . "
                + ". . 1 I I 1 . . "
                + ". . . I I . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 32: vee with ice
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "i . . . . . . i "
                + "- i . . . . i - "
                + "- - . . . . - - "
                + "- - - . . - - - ",
            // 33: three plies
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . 3 3 . . . "
                + ". . . 3 3 . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 34: bricks with ice
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . i 1 1 i . . "
                + ". . 1 1 1 1 . . "
                + ". . 1 1 1 1 . . "
                + ". . i 1 1 i . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 35: ice and chains
            ". . c . . c . . "
                + ". . . . . . . . "
                + "i . . . . . . i "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "i . . . . . . i "
                + ". . . . . . . . "
                + ". . c . . c . . ",
            // 36: ice and walls
            ". . . . . . . . "
                + ". 2 2 2 2 2 2 . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". .^.^.^.^.^.^. "
                + ". i 1 1 1 1 i . "
                + ". . . . . . . . ",
            // 37: objects two only
            "- - . . . . - - "
                + "- - . . . . - - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "- . . . . . . - "
                + "- - - - - - - - ",
            // 38: chequers
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". 1 . 1 . 1 . 1 "
                + "2 . 2 . 2 . 2 . "
                + ". 2 . 2 . 2 . 2 "
                + "1 . 1 . 1 . 1 . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 39: hole and ice
            ". . . . . . . . "
                + ". i . . . . i . "
                + ". . . . . . . . "
                + ". . . - - . . . "
                + ". . . - - . . . "
                + ". . . . . . . . "
                + ". i . . . . i . "
                + ". . . . . . . . ",
            // 40: boxes at the bottom
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . x x x x . . ",
            // 41: bricks under boxes
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 1 1 1 1 . . "
                + ". . X X X X . . "
                + ". . . . . . . . ",
            // 42: vee with boxes in the exits
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "x . . . . . . x "
                + "- x . . . . x - "
                + "- - x . . x - - ",
            // 43: two-layer boxes
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "1 1 1 1 1 1 1 1 "
                + ". . y y y y . . "
                + "y 1 1 1 1 1 1 y ",
            // 44: pyramid
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". . . . . . . . "
                + ". . . 1 1 . . . "
                + ". . 1 X X 1 . . "
                + ". 1 1 X X 1 1 . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 45: boxes and chains
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "x . . . . . . x "
                + "c x . . . . x c "
                + "c c x . . x c c ",
            // 46: boxes and ice
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". i . . . . i . "
                + ". 2 X . . X 2 . "
                + ". 2 X . . X 2 . "
                + ". i . . . . i . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 47: triangle with boxes
            "- - - . . - - - "
                + "- - . . . . - - "
                + "- . . . . . . - "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . x x . . . ",
            // 48: boxes under a line of bricks
            ". . . . . . . . "
                + ". . . . . . . . "
                + "1 1 1 1 1 1 1 1 "
                + ". x . x x . x . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 49: two-layer boxes
            "y . . . . . . y "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . y y . . . "
                + ". . . y y . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "y . . . . . . y ",
            // 50: three-layer boxes
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . z z . . . "
                + ". . . z z . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 51: three plies and boxes
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". 3 3 3 3 3 3 . "
                + ". z . . . . z . "
                + ". . . . . . . . ",
            // 52: funnel with boxes and ice
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". i . . . . i . "
                + "- . . . . . . - "
                + "- - y . . y - - "
                + "- - - . . - - - ",
            // 53: walls and plies
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". 3|. . . .|3 . "
                + ". . 2 . . 2 . . "
                + ". . 2^. . 2^. . "
                + ". 3|. . . .|3 . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 54: chains round bricks
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". . . c c . . . "
                + ". . 1 2 2 1 . . "
                + ". . 1 2 2 1 . . "
                + ". . . c c . . . "
                + "- . . . . . . - "
                + "- - . . . . - - ",
            // 55: chains and walls
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "c c c . . c c c "
                + ". . . . . . . . "
                + ". . . .|. . . . "
                + ". . . .|. . . . "
                + ". . . .^.^. . . ",
            // 56: plies and three-layer boxes
            "z . . . . . . z "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 3 . . 3 . . "
                + ". . 3 . . 3 . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "z . . . . . . z ",
            // 57: wall in the middle
            "- . . . . . . - "
                + "- . . .|. . . - "
                + "- . . .|. . . - "
                + ". . . .|. . . . "
                + ". . . .|. . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 58: ice over bricks
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "I 1 I 1 I 1 I 1 "
                + "1 I 1 I 1 I 1 I "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 59: hole with boxes
            ". . . . . . . . "
                + ". x . . . . x . "
                + ". . . . . . . . "
                + ". . .|- -|. . . "
                + ". . .|- -|. . . "
                + ". . . . . . . . "
                + ". x . . . . x . "
                + ". . . . . . . . ",
            // 60: round with chains
            "- - . . . . - - "
                + "- . . . . . . - "
                + ". 2 . . . . 2 . "
                + ". 2 . c c . 2 . "
                + ". 2 . c c . 2 . "
                + ". 2 . . . . 2 . "
                + "- . 1 1 1 1 . - "
                + "- - . . . . - - ",
            // 61: both objects with walls
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". .|.|. .|.|. . "
                + ". . . .^.^. . . "
                + ". . . . . . . . "
                + "- - - - - - - - "
                + "- - - - - - - - ",
            // 62: ice and boxes
            "z . . . . . . z "
                + ". . . . . . . . "
                + ". . i . . i . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . i . . i . . "
                + ". . . . . . . . "
                + "z . . . . . . z ",
            // 63: box in the middle of plies
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . 2 3 3 2 . . "
                + ". . 3 X X 3 . . "
                + ". . 3 X X 3 . . "
                + ". . 2 3 3 2 . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 64: bricks over chains
            ". . . . . . . . "
                + ". . . . . . . . "
                + "1 1 1 1 1 1 1 1 "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". .^. . . . .^. "
                + "c c . . . . c c "
                + "c c . . . . c c ",
            // 65: ice at the exits
            ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + ". . . . . . . . "
                + "i . . . . . . i "
                + "- i . . . . i - "
                + "- - i . . i - - ",
            // 66: plus with plies and walls
            "- - . . . . - - "
                + "- - . . . . - - "
                + "3 2 . . . . 2 3 "
                + "2 3 . . . . 3 2 "
                + ". . 2^2^2^2^. . "
                + ". . 2 2 2 2 . . "
                + "- - . . . . - - "
                + "- - . . . . - - ",
            // 67: all props
            ". c . c . c . c "
                + ". . . . . . . . "
                + ". i . . . . i . "
                + ". . . y y . . . "
                + ". . . y y . . . "
                + ". i . . . . i . "
                + ". . . . . . . . "
                + "c . c . c . c . ",
            // 68: boxes, ice and plies
            ". . . . . . . . "
                + ". . . . . . . . "
                + "y I . . . . I y "
                + ". 3 . . . . 3 . "
                + ". 3 . . . . 3 . "
                + "y I . . . . I y "
                + ". . . . . . . . "
                + ". . . . . . . . ",
            // 69: slope
            "- - - - . . . . "
                + "- - - . . . . . "
                + "- - . . . . . . "
                + "- . . . . . . . "
                + ". . . . .|. . . "
                + ". . . . .|. . . "
                + ". . . . . . . . "
                + ". . . . . . . . ",
        };

        /*
         * One level a row: type, board, limit (moves, or seconds on a time level), then the goal:
         * the points of a score level, objects 1 and 2 of an object level. The first levels fit
         * the guide: 1 to 4 show matches on boards shaped for its preset gems, 5 flips, 10
         * brings its first object down from (2, 7), 19 flips against the clock.
         */
        private static final int[][] LEVELS = {
            // pack 1
            {MS, 0, 25, 3800}, {MS, 1, 25, 4000}, {MS, 2, 25, 3900}, {MS, 3, 25, 3800}, {MF, 4, 20},
            {MS, 5, 30, 6600}, {MF, 6, 35}, {MS, 7, 20, 3900}, {MF, 8, 35}, {MO, 9, 30, 1, 0},
            {MF, 13, 20}, {MS, 12, 20, 2600}, {MO, 11, 25, 1, 0}, {MF, 14, 35}, {MS, 17, 25, 4600},
            {MF, 16, 25}, {MO, 15, 25, 1, 0}, {MS, 5, 30, 6600}, {TF, 10, 60}, {MF, 18, 35},
            {MF, 6, 35}, {MS, 7, 30, 5900}, {MO, 19, 80, 2, 0}, {MF, 8, 35}, {TF, 13, 60},
            {MS, 12, 30, 3900}, {MF, 14, 35}, {MO, 11, 25, 1, 0}, {MS, 17, 35, 6500}, {MF, 16, 25},
            {MF, 18, 35}, {MS, 5, 20, 4400}, {MO, 15, 25, 1, 0}, {MF, 6, 35}, {TF, 8, 100},
            {MS, 7, 20, 3900}, {MF, 13, 20}, {MO, 19, 80, 2, 0}, {MS, 12, 25, 3200}, {MF, 14, 35},
            {MF, 16, 25}, {MS, 17, 30, 5500}, {MO, 11, 50, 2, 0}, {MF, 18, 35}, {TF, 6, 100},
            {MS, 5, 30, 6600}, {MF, 8, 35}, {MO, 15, 25, 1, 0}, {MS, 7, 35, 6900}, {MF, 13, 20},
            // pack 2
            {MF, 21, 60}, {MS, 20, 20, 2500}, {MO, 22, 45, 2, 0}, {MF, 23, 70}, {TF, 24, 100},
            {MS, 25, 20, 1800}, {MF, 26, 70}, {MO, 27, 45, 1, 1}, {MS, 29, 25, 2000}, {MF, 28, 50},
            {MF, 21, 60}, {MS, 20, 30, 3800}, {MO, 22, 45, 1, 1}, {MF, 4, 30}, {TF, 24, 100},
            {MS, 0, 30, 3200}, {MF, 8, 50}, {MO, 9, 50, 0, 2}, {MS, 25, 35, 3100}, {MF, 26, 70},
            {MF, 10, 25}, {MS, 1, 20, 2100}, {MO, 27, 45, 0, 2}, {MF, 28, 50}, {TF, 18, 120},
            {MS, 29, 20, 1600}, {MF, 21, 60}, {MO, 11, 45, 2, 0}, {MS, 2, 25, 2400}, {MF, 23, 70},
            {MF, 24, 35}, {MS, 3, 30, 3200}, {MO, 15, 45, 2, 0}, {MF, 26, 70}, {TF, 4, 80},
            {MS, 5, 30, 3600}, {MF, 23, 70}, {MO, 19, 80, 1, 1}, {MS, 7, 35, 4100}, {MF, 6, 80},
            {MF, 24, 35}, {MS, 12, 20, 1900}, {MO, 22, 45, 1, 1}, {MF, 8, 50}, {TF, 10, 70},
            {MS, 17, 20, 2200}, {MF, 28, 50}, {MO, 27, 45, 0, 2}, {MS, 20, 25, 3100}, {MF, 13, 45},
            // pack 3
            {MF, 31, 20}, {MS, 30, 30, 4400}, {MO, 32, 50, 0, 2}, {MF, 33, 35}, {TF, 34, 110},
            {MS, 35, 30, 4000}, {MF, 36, 55}, {MO, 37, 40, 2, 0}, {MS, 39, 35, 3600}, {MF, 38, 60},
            {MF, 31, 20}, {MS, 30, 20, 2900}, {MO, 32, 50, 2, 0}, {MF, 21, 55}, {TF, 33, 100},
            {MS, 20, 20, 2500}, {MF, 23, 65}, {MO, 22, 45, 1, 1}, {MS, 35, 25, 3300}, {MF, 34, 35},
            {MF, 24, 35}, {MS, 25, 30, 2700}, {MO, 37, 40, 1, 1}, {MF, 36, 55}, {TF, 4, 80},
            {MS, 39, 30, 3100}, {MF, 6, 75}, {MO, 27, 40, 0, 2}, {MS, 29, 35, 2800}, {MF, 8, 50},
            {MF, 10, 20}, {MS, 0, 20, 2100}, {MO, 9, 50, 0, 2}, {MF, 13, 40}, {TF, 18, 110},
            {MS, 1, 20, 2100}, {MF, 31, 20}, {MO, 11, 45, 2, 0}, {MS, 2, 25, 2400}, {MF, 33, 35},
            {MF, 34, 35}, {MS, 3, 30, 3200}, {MO, 15, 40, 2, 0}, {MF, 36, 55}, {TF, 31, 60},
            {MS, 5, 30, 3600}, {MF, 21, 55}, {MO, 19, 75, 1, 1}, {MS, 7, 35, 4100}, {MF, 33, 35},
            // pack 4
            {MF, 41, 30}, {MS, 40, 20, 2300}, {MO, 42, 110, 2, 1}, {MF, 43, 70}, {TF, 44, 90},
            {MS, 45, 20, 2700}, {MF, 46, 45}, {MO, 47, 30, 2, 0}, {MS, 49, 25, 3000}, {MF, 48, 25},
            {MF, 41, 30}, {MS, 40, 30, 3500}, {MO, 42, 75, 2, 0}, {MF, 31, 20}, {TF, 33, 100},
            {MS, 30, 30, 4400}, {MF, 44, 30}, {MO, 32, 75, 3, 0}, {MS, 45, 35, 4700}, {MF, 34, 35},
            {MF, 46, 45}, {MS, 35, 20, 2700}, {MO, 47, 45, 3, 0}, {MF, 36, 50}, {TF, 48, 80},
            {MS, 49, 20, 2400}, {MF, 38, 55}, {MO, 37, 40, 0, 2}, {MS, 39, 25, 2600}, {MF, 21, 55},
            {MF, 23, 65}, {MS, 20, 30, 3800}, {MO, 22, 45, 0, 2}, {MF, 24, 30}, {TF, 4, 80},
            {MS, 25, 30, 2700}, {MF, 6, 70}, {MO, 27, 60, 1, 2}, {MS, 29, 35, 2800}, {MF, 8, 45},
            {MF, 10, 20}, {MS, 0, 20, 2100}, {MO, 9, 75, 1, 2}, {MF, 13, 40}, {TF, 18, 110},
            {MS, 1, 20, 2100}, {MF, 41, 30}, {MO, 11, 45, 1, 1}, {MS, 2, 25, 2400}, {MF, 43, 70},
            // pack 5
            {MF, 51, 50}, {MS, 50, 30, 3300}, {MO, 52, 40, 1, 1}, {MF, 53, 70}, {TF, 54, 90},
            {MS, 55, 30, 3300}, {MF, 56, 40}, {MO, 57, 55, 2, 1}, {MS, 59, 35, 3800}, {MF, 58, 60},
            {MF, 51, 50}, {MS, 50, 20, 2200}, {MO, 52, 60, 2, 1}, {MF, 41, 30}, {TF, 54, 90},
            {MS, 40, 20, 2500}, {MF, 44, 30}, {MO, 42, 70, 2, 0}, {MS, 55, 25, 2800}, {MF, 56, 40},
            {MF, 46, 45}, {MS, 45, 30, 4300}, {MO, 57, 35, 2, 0}, {MF, 58, 60}, {TF, 48, 70},
            {MS, 59, 30, 3300}, {MF, 31, 20}, {MO, 47, 45, 3, 0}, {MS, 49, 35, 4500}, {MF, 33, 30},
            {MF, 34, 35}, {MS, 30, 20, 3100}, {MO, 32, 70, 3, 0}, {MF, 36, 50}, {TF, 24, 90},
            {MS, 35, 20, 2800}, {MF, 26, 60}, {MO, 37, 35, 0, 2}, {MS, 39, 25, 2700}, {MF, 28, 45},
            {MF, 4, 25}, {MS, 20, 30, 4000}, {MO, 22, 45, 0, 2}, {MF, 6, 70}, {TF, 10, 60},
            {MS, 25, 30, 2800}, {MF, 13, 40}, {MO, 27, 60, 1, 2}, {MS, 29, 35, 2900}, {MF, 14, 45},
            // pack 6
            {MF, 60, 50}, {MS, 62, 20, 2900}, {MO, 61, 70, 1, 2}, {MF, 63, 45}, {TF, 64, 70},
            {MS, 67, 20, 2800}, {MF, 66, 70}, {MO, 65, 35, 1, 1}, {MS, 62, 25, 3700}, {MF, 68, 45},
            {MF, 60, 50}, {MS, 50, 30, 3300}, {MO, 69, 50, 1, 1}, {MF, 51, 50}, {TF, 64, 70},
            {MS, 67, 30, 4200}, {MF, 54, 30}, {MO, 61, 70, 2, 1}, {MS, 55, 35, 3900}, {MF, 66, 70},
            {MF, 56, 40}, {MS, 59, 20, 2200}, {MO, 52, 60, 2, 1}, {MF, 68, 45}, {TF, 41, 80},
            {MS, 40, 20, 2500}, {MF, 43, 65}, {MO, 65, 35, 2, 0}, {MS, 45, 25, 3600}, {MF, 44, 30},
            {MF, 46, 40}, {MS, 49, 30, 3800}, {MO, 57, 35, 2, 0}, {MF, 48, 25}, {TF, 31, 60},
            {MS, 30, 30, 4600}, {MF, 33, 30}, {MO, 69, 70, 3, 0}, {MS, 35, 35, 5000}, {MF, 34, 35},
            {MF, 36, 50}, {MS, 39, 20, 2200}, {MO, 42, 105, 3, 0}, {MF, 38, 50}, {TF, 24, 90},
            {MS, 20, 20, 2600}, {MF, 26, 60}, {MO, 47, 30, 0, 2}, {MS, 25, 25, 2400}, {MF, 28, 40},
        };
    }
}
