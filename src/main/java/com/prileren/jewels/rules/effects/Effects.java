/*
 * Dispatches gem effects by type. trigger() runs the single effect of a matched gem, and
 * triggerOnSwap() runs the combined effect when two special gems are swapped into each other.
 * triggerableOnSwap() predicts, by type alone, whether a swap would fire such a combination.
 * Combined effects award one score for the pair, and non-hypercube combinations also mark both
 * gems matched and split them.
 */
package com.prileren.jewels.rules.effects;

import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.rules.score.Score;

/**
 * Trigger effects of effect gems.
 */
public class Effects {
    /**
     * Triggers the effect of an effect gem.
     * Returns true if the effect was handled; clock gems return false.
     */
    public static boolean trigger(Gem gem, Gem matched) {
        // Flame, lightning, hypercube and cracker gems return true; a clock gem starts its effect
        // but still returns false, as does any other type.
        switch (gem.type()) {
            case Gem.TYPE_FLAME:
                Flame.trigger(gem);
                return true;
            case Gem.TYPE_LIGHTNING_H:
            case Gem.TYPE_LIGHTNING_V:
                Lightning.trigger(gem);
                return true;
            case Gem.TYPE_HYPER:
                HyperMatch.trigger(gem, matched, false);
                return true;
            case Gem.TYPE_CRACKER:
                Explosion.trigger(gem);
                return true;
            case Gem.TYPE_CLOCK:
                Clock.trigger(gem);
                break;
        }
        return false;
    }

    /**
     * Triggers the combined effect of two swapped gems.
     * Returns true if an effect was triggered.
     */
    public static boolean triggerOnSwap(Gem a, Gem b) {
        // Object gems never combine, so no effect or score happens.
        if (a.isObject() || b.isObject()) {
            return false;
        }

        boolean matched = false;

        // A hypercube with any partner takes priority and goes to HyperMatch with true as the last
        // argument; it skips the setMatched and split step below.
        if (a.type() == Gem.TYPE_HYPER) {
            HyperMatch.trigger(a, b, true);
            matched = true;
        } else if (b.type() == Gem.TYPE_HYPER) {
            HyperMatch.trigger(b, a, true);
            matched = true;
        } else {
            if (a.type() == Gem.TYPE_FLAME) {
                if (b.type() == Gem.TYPE_FLAME) {
                    int ua = a.u(), va = a.v();
                    // Two flames give four diagonal flames, each with only the two tongues
                    // pointing away from the center, plus a full flame at a's cell; each diagonal
                    // is skipped outside the 8x8 grid. For a at (0,7), only (1,6) is drawn, with
                    // right and below tongues.
                    if (ua > 0 && va + 1 < 8) Flame.effect(ua - 1, va + 1, true, false, true, false);
                    if (ua + 1 < 8 && va + 1 < 8) Flame.effect(ua + 1, va + 1, false, true, true, false);
                    if (ua > 0 && va > 0) Flame.effect(ua - 1, va - 1, true, false, false, true);
                    if (ua + 1 < 8 && va > 0) Flame.effect(ua + 1, va - 1, false, true, false, true);
                    Flame.effect(ua, va);

                    Audios.playSound(Audios.EffectFlame);
                    Linear.action(a, ua - 1, va - 1, 3, 3);
                    matched = true;
                } else if (b.type() == Gem.TYPE_LIGHTNING_H || b.type() == Gem.TYPE_LIGHTNING_V) {
                    int ua = a.u(), va = a.v();
                    int ub = b.u(), vb = b.v();
                    // Lightning fires at the lightning gem with a flag that is true when both gems
                    // share a column. The last two arguments of Linear.action are 2,1 in that case
                    // and 1,2 otherwise, starting from the lower coordinates of the pair.
                    matched = ua == ub;
                    Lightning.effect(ub, vb, matched);
                    Flame.effect(ua, va);

                    Audios.playSound(Audios.EffectLightning);
                    Audios.playSound(Audios.EffectFlame);
                    Linear.action(a, Math.min(ua, ub), Math.min(va, vb), ua == ub ? 2 : 1, ua == ub ? 1 : 2);
                    matched = true;
                }
            } else if (a.type() == Gem.TYPE_LIGHTNING_H || a.type() == Gem.TYPE_LIGHTNING_V) {
                if (b.type() == Gem.TYPE_FLAME) {
                    int ua = a.u(), va = a.v();
                    int ub = b.u(), vb = b.v();
                    matched = ua == ub;
                    Lightning.effect(ua, va, matched);
                    Flame.effect(ub, vb);

                    Audios.playSound(Audios.EffectLightning);
                    Audios.playSound(Audios.EffectFlame);
                    Linear.action(a, Math.min(ua, ub), Math.min(va, vb), ua == ub ? 2 : 1, ua == ub ? 1 : 2);
                    matched = true;
                } else if (b.type() == Gem.TYPE_LIGHTNING_H || b.type() == Gem.TYPE_LIGHTNING_V) {
                    int ua = a.u(), va = a.v();
                    // Two lightnings fire at a's cell once with each flag value.
                    Lightning.effect(ua, va, true);
                    Lightning.effect(ua, va, false);

                    Audios.playSound(Audios.EffectLightning);
                    Linear.action(a, ua, va, 1, 1);
                    matched = true;
                }
            }

            // hypercube combinations leave the gems to HyperMatch
            if (matched) {
                a.setMatched(true);
                b.setMatched(true);

                a.split(0.3f, -1);
                b.split(0.3f, -1);
            }
        }

        if (matched) {
            // The score is a two-gem match bonus plus each gem's own value, shown halfway between
            // the two centers in a's color; hypercube pairs get it too.
            Score.addScore(Score.quickAddMatch(2, true) + Score.ofGem(a) + Score.ofGem(b),
                    (a.getCenterX() + b.getCenterX()) / 2.0f, (a.getCenterY() + b.getCenterY()) / 2.0f, a.color());
        }

        return matched;
    }

    /**
     * Returns true if the two gems would be matched immediately when swapped.
     */
    public static boolean triggerableOnSwap(Gem a, Gem b) {
        int ta = a.type();
        int tb = b.type();

        // Follows the type rules of triggerOnSwap but does not look at isObject.
        return ta == Gem.TYPE_HYPER || tb == Gem.TYPE_HYPER ||
                isLightningOrFlame(ta) && isLightningOrFlame(tb);
    }

    private static boolean isLightningOrFlame(int type) {
        return type == Gem.TYPE_LIGHTNING_H || type == Gem.TYPE_LIGHTNING_V || type == Gem.TYPE_FLAME;
    }
}
