/*
 * Resolves one group of matched gems taken from a pool. Gems are added or merged in, then match()
 * scores and animates them, detaches them and frees the group back to the pool. A three-gem group
 * only shrinks and fades. Larger groups are laid on an 8x8 grid to find runs of three or more; new
 * special gems are placed where runs cross or are longer than three, and the other gems slide into
 * them. The grids and the swapped flag are scratch state reused across pooled instances, so each
 * pass clears what it writes.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.effects.Split;
import com.prileren.jewels.rules.score.Score;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.effects.AnimationEffect;

import java.util.Arrays;

public class Match implements Pool.Poolable {
    /**
     * Gems in the order they were added; each has its match field set to this instance while it
     * belongs here.
     */
    private final Array<Gem> gems = new Array<>(true, 8);

    /**
     * Set by swapped() and passed to Score.quickAddMatch.
     */
    private boolean swapped;

    private final Gem[][] matrix = new Gem[8][8];
    /**
     * Number of runs, vertical and horizontal, covering each cell; 2 marks a cell where two runs
     * cross.
     */
    private final byte[][] matchTimes = new byte[8][8];
    /**
     * Type each cell's gem turns into, with 0 meaning none.
     */
    private final int[][] newType = new int[8][8];

    /**
     * Offsets searched for a nearby special gem: v - 1, u - 1, u + 1, v + 1, in that order.
     */
    private static final int[] dx = {0, -1, 1, 0};
    private static final int[] dy = {-1, 0, 0, 1};

    private static class FusionRenderer extends Gem.DefaultRenderer {
        @Override
        public void updateAssets() {
            setRegion(Assets.gem().findRegion("fusion", gem.color()));
        }
    }

    /**
     * Runs once after its delay: switches the gem to the fusion look, then splits it.
     */
    private static class SplitAction extends OnceAction {
        @Override
        public void act() {
            Gem g = (Gem) actor;
            g.setRenderer(FusionRenderer.class);
            Split.split(g);
        }
    }

    /**
     * Lazily built match-effect animations for run lengths 3, 4 and 5, at indexes 0 to 2.
     * Registering with Assets in the static block lets disposeAssets drop them, so they are
     * rebuilt from reloaded atlases.
     */
    private static class MatchAssets implements AssetUsage {
        private static Animation[] matchEffectAnimation = new Animation[3];

        static {
            Assets.registerUsage(new MatchAssets());
        }

        public static Animation getMatchEffectAnimation(int size) {
            int i = size - 3;
            if (matchEffectAnimation[i] == null) {
                matchEffectAnimation[i] = new Animation(0.05f, Assets.effect().findRegions("effect_match_" + size));
            }
            return matchEffectAnimation[i];
        }

        @Override
        public void disposeAssets() {
            Arrays.fill(matchEffectAnimation, null);
        }
    }

    /**
     * Shows an effect centred on a run. Runs longer than five are split in halves recursively, so
     * only animations for 3 to 5 are needed. A run of 7 becomes 3 and 4; a run of 11 becomes 5 and
     * 6, and the 6 becomes 3 and 3. Vertical runs are drawn rotated by 90 degrees.
     */
    private static void matchEffect(int u, int v, int sizeU, int sizeV) {
        if (sizeU == 1) { // vertical
            if (sizeV > 5) {
                int half = sizeV / 2;
                matchEffect(u, v, 1, half);
                matchEffect(u, v + half, 1, sizeV - half);
                return;
            }
        } else if (sizeU > 5) { // horizontal
            int half = sizeU / 2;
            matchEffect(u, v, half, 1);
            matchEffect(u + half, v, sizeU - half, 1);
            return;
        }

        int n = sizeU != 1 ? sizeU : sizeV;
        AnimationEffect.create(MatchAssets.getMatchEffectAnimation(n), 0.3f,
                Cells.x(u) + sizeU * Assets.cellSize * 0.5f,
                Cells.y(v) + sizeV * Assets.cellSize * 0.5f,
                sizeU != 1 ? 0f : 90f);
    }

    public static Match create() {
        return Pools.obtain(Match.class);
    }

    public static void free(Match match) {
        Pools.free(match);
    }

    @Override
    public void reset() {
        gems.clear();
    }

    /**
     * A gem already in some match is ignored, so each gem is counted once.
     */
    public void add(Gem g) {
        if (g.match == null) {
            g.match = this;
            gems.add(g);
        }
    }

    /**
     * Takes over every gem of the other match, then frees it, so that match must not be used
     * afterwards.
     */
    public void merge(Match match) {
        for (Gem g : match.gems) {
            g.match = this;
            gems.add(g);
        }
        free(match);
    }

    /**
     * A group is resolved only if some gem was swapped or none is pending; otherwise its gems are
     * just released. Either way the instance goes back to the pool, so callers must drop their
     * reference.
     */
    public void match() {
        if (swapped() || !pending()) {
            if (gems.size == 3) {
                performMatch3();
            } else {
                performComplexMatch();
            }
        }

        while (gems.size > 0) {
            gems.pop().match = null;
        }
        free(this);
    }

    // Checks if this physical match is swapped.
    private boolean swapped() {
        // Always evaluated first in match(), so the field is current when scores are computed.
        swapped = false;
        for (Gem g : gems) {
            if (g.isSwapped()) {
                swapped = true;
                break;
            }
        }
        return swapped;
    }

    // Checks if this physical match is marked pending.
    private boolean pending() {
        for (Gem g : gems) {
            if (g.isPending()) {
                return true;
            }
        }
        return false;
    }

    private void performMatch3() {
        // Score is the quick bonus, plus the match value, plus each gem's own value.
        int score = Score.quickAddMatch(3, swapped);
        score += Score.ofMatch(3);

        for (Gem g : gems) {
            g.setMatched(true);
            // Grows to 1.15 in 0.06 s, shrinks to 0.382 over the next 0.24 s, and fades in the
            // last 0.06 s. It ends at 0.3 s, the same time the gem and its cell are held.
            g.addAction(
                    Actions.parallel(
                            Actions.scaleTo(1.15f, 1.15f, 0.06f, Interpolation.sineOut),
                            Actions.delay(0.06f, Actions.scaleTo(0.382f, 0.382f, 0.24f, Interpolation.sineIn)),
                            Actions.delay(0.24f, Actions.alpha(0.0f, 0.06f, Interpolation.sineOut))));
            g.stay(0.3f);
            g.cell().match(0.3f);
            g.cell().affect(0.3f);
            g.trigger(null);
            score += Score.ofGem(g);
        }

        // The score popup is placed on the second gem in insertion order.
        Gem g = gems.get(1);
        Score.addScore(score, g.getCenterX(), g.getCenterY(), g.color());
        Audios.playSound(Audios.Match3);
    }

    private void performComplexMatch() {
        // Starts outside the 0..7 range so the first gem sets both bounds.
        int minU = 8, minV = 8;
        int maxU = -1, maxV = -1;

        // finds the bounding rectangle of gems.
        for (Gem g : gems) {
            int u = g.u();
            minU = Math.min(u, minU);
            maxU = Math.max(u, maxU);
            int v = g.v();
            minV = Math.min(v, minV);
            maxV = Math.max(v, maxV);
        }

        Gem[][] matrix = this.matrix;
        byte[][] matchTimes = this.matchTimes;
        int[][] newType = this.newType;

        // Fills Matrix.
        for (Gem g : gems) {
            matrix[g.u()][g.v()] = g;
        }

        // Last index where a run of three can still begin; for example, maxV = 6 gives 4.
        int lastStartU = maxU + 1 - 3;
        int lastStartV = maxV + 1 - 3;

        // Detects vertical matches.
        for (int u = minU; u <= maxU; ++u) {
            for (int v = minV; v <= lastStartV; ++v) {
                if (matrix[u][v] == null) {
                    continue;
                }
                int len = 1;
                // The inner loop steps v to the first empty cell after the run, which the outer
                // ++v then skips; the run spans v - len to v - 1.
                while (++v <= maxV && matrix[u][v] != null) {
                    ++len;
                }
                if (len >= 3) {
                    while (len > 0) {
                        ++matchTimes[u][v - len];
                        --len;
                    }
                }
            }
        }

        // Detects horizontal matches.
        for (int v = minV; v <= maxV; ++v) {
            for (int u = minU; u <= lastStartU; ++u) {
                if (matrix[u][v] == null) {
                    continue;
                }
                int len = 1;
                while (++u <= maxU && matrix[u][v] != null) {
                    ++len;
                }
                if (len >= 3) {
                    while (len > 0) {
                        ++matchTimes[u - len][v];
                        --len;
                    }
                }
            }
        }

        // Generates new fusions where a vertical and a horizontal match cross.
        for (int u = minU; u <= maxU; ++u) {
            for (int v = minV; v <= maxV; ++v) {
                // A cell in exactly two runs is where a vertical and a horizontal run cross, and
                // it becomes a flame gem. matchTimes is zeroed here so it is clean for the next
                // use.
                if (matchTimes[u][v] == 2) {
                    newType[u][v] = Gem.TYPE_FLAME;
                } else {
                    newType[u][v] = 0;
                }
                matchTimes[u][v] = 0;
            }
        }

        int score = Score.quickAddMatch(gems.size, swapped);

        // Adds scores of vertical matches.
        for (int u = minU; u <= maxU; ++u) {
            for (int v = minV; v <= lastStartV; ++v) {
                if (matrix[u][v] == null) {
                    continue;
                }
                int len = 1;
                while (++v <= maxV && matrix[u][v] != null) {
                    ++len;
                }
                if (len >= 3) {
                    int startOfV = v - len;
                    matchEffect(u, startOfV, 1, len);
                    if (len > 3) {
                        // A run of four or more yields one special gem. Four vertical gives
                        // TYPE_LIGHTNING_H, four horizontal gives TYPE_LIGHTNING_V, and five or
                        // more gives TYPE_HYPER. special() skips cells that already have a new
                        // type, so a crossing flame is kept.
                        Gem g = special(u, u, startOfV, v - 1);
                        if (g != null) {
                            newType[g.u()][g.v()] = len == 4 ? Gem.TYPE_LIGHTNING_H : Gem.TYPE_HYPER;
                        }
                    }
                    score += Score.ofMatch(len);
                }
            }
        }

        // Adds scores of horizontal matches.
        for (int v = minV; v <= maxV; ++v) {
            for (int u = minU; u <= lastStartU; ++u) {
                if (matrix[u][v] == null) {
                    continue;
                }
                int len = 1;
                while (++u <= maxU && matrix[u][v] != null) {
                    ++len;
                }
                if (len >= 3) {
                    int startOfU = u - len;
                    matchEffect(startOfU, v, len, 1);
                    if (len > 3) {
                        Gem g = special(startOfU, u - 1, v, v);
                        if (g != null) {
                            newType[g.u()][g.v()] = len == 4 ? Gem.TYPE_LIGHTNING_V : Gem.TYPE_HYPER;
                        }
                    }
                    score += Score.ofMatch(len);
                }
            }
        }

        // Performs effects.
        for (int u = minU; u <= maxU; ++u) {
            for (int v = minV; v <= maxV; ++v) {
                Gem g = matrix[u][v];
                if (g == null) {
                    continue;
                }

                final float duration = 0.5f;
                final float splitDelay = 0.2f;
                final float moveDuration = 0.22f;

                g.setMatched(true);
                // Every gem, special or not, splits after 0.2 s.
                g.addAction(splitDelay, SplitAction.class);

                int type = newType[u][v];
                if (type != 0) {
                    // Creates a fusion.
                    g.reborn(type);
                    g.stay(duration);
                } else {
                    // Moves the gem toward the nearest new special gem, the brute force.
                    int distance = 1;
                    Gem target = null;
                    while (target == null) {
                        for (int direction = 0; direction < 4; ++direction) {
                            int newU = u + dx[direction] * distance;
                            int newV = v + dy[direction] * distance;
                            if (newU < minU || newU > maxU || newV < minV || newV > maxV) {
                                continue;
                            }
                            if (newType[newU][newV] != 0) {
                                target = matrix[newU][newV];
                                break;
                            }
                        }
                        ++distance;
                    }
                    g.addAction(
                            Actions.delay(
                                    duration - moveDuration,
                                    Actions.moveTo(target.getX(), target.getY(), moveDuration, Interpolation.sine)));
                    g.stay(duration);
                }

                g.cell().match(duration);
                g.cell().affect(duration);
                g.trigger(splitDelay, null);
                score += Score.ofGem(g);
            }
        }

        // Clears matrix[minU..maxU][minV..maxV].
        for (int u = minU; u <= maxU; ++u) {
            // Required because the matrix is reused by the next pooled match and filling it writes
            // only gem cells.
            for (int v = minV; v <= maxV; ++v) {
                matrix[u][v] = null;
            }
        }

        // (min + max + 1) half-cells is the centre of the bounding box; columns 2 to 4 give 7
        // half-cells, the middle of column 3.
        Score.addScore(score, (minU + maxU + 1) * Assets.halfCellSize, (minV + maxV + 1) * Assets.halfCellSize,
                gems.get(0).color());

        Audios.playSound(Audios.MatchMore);
    }

    /**
     * Chooses which gem of a run becomes special, skipping cells that already have a new type. A
     * gem whose swap lists it as a() wins at once. Otherwise the last swapped gem seen wins, and
     * failing that the gem with the smallest fell time. Returns null when every cell already has a
     * new type.
     */
    private Gem special(int minU, int maxU, int minV, int maxV) {
        Gem[][] matrix = this.matrix;
        int[][] newType = this.newType;
        Gem swappedGem = null;
        Gem firstFallen = null;
        float minFellTime = -1f;
        for (int i = minU; i <= maxU; ++i) {
            for (int j = minV; j <= maxV; ++j) {
                if (newType[i][j] != 0) {
                    continue;
                }
                Gem g = matrix[i][j];
                if (g.swap != null) {
                    swappedGem = g;
                    if (g.swap.a() == g) {
                        return g;
                    }
                } else if (minFellTime == -1f || g.getFellTime() < minFellTime) {
                    minFellTime = g.getFellTime();
                    firstFallen = g;
                }
            }
        }
        return swappedGem == null ? firstFallen : swappedGem;
    }
}
