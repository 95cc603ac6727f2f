/*
 * Runs the cracker gem's blast. trigger() plays an explosion animation and queues an
 * ExplosionAction on the board. When that action runs, it matches gems near the cracker in its own
 * and both neighbouring columns, asks the 3x3 block of cells around it to match, and calls the
 * board's explode at the gem's center. The animation is built lazily and dropped when assets are
 * disposed.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.effects.AnimationEffect;

/**
 * The effect of an explosion gem.
 * <p>
 * Clears nearby gems in the gem's column and the two adjacent columns,
 * and matches the surrounding 3x3 cells.
 */
class Explosion {
    public static void trigger(Gem gem) {
        float effectX = gem.getCenterX();
        float effectY = gem.getCenterY();
        float effectDuration = 0.8f;
        AnimationEffect.create(ExplosionAssets.getExplosionAnimation(), effectDuration, effectX, effectY - 58.5f, 0.0f);

        // The action is pooled through Actions.action; reset clears the gem, so a reused action
        // holds no stale reference.
        ExplosionAction action = Actions.action(ExplosionAction.class);
        action.gem = gem;
        gem.board().addAction(action);

        Audios.playSound(Audios.EffectCracker);
    }

    private static class ExplosionAction extends OnceAction {
        Gem gem;

        @Override
        public void reset() {
            super.reset();
            gem = null;
        }

        @Override
        public void act() {
            match();
            flip();
            ((Board) actor).explode(gem.getCenterX(), gem.getCenterY());
        }

        private void match() {
            gem.stay(0.25f);
            // The column comes from the current pixel position; for u = 0 only columns 0 and 1 are
            // used, and for u = 7 only 6 and 7.
            int u = Cells.u(gem.getCenterX());
            explodeGem(u);
            if (u > 0) explodeGem(u - 1);
            u += 1;
            if (u < 8) explodeGem(u);
        }

        private void explodeGem(int u) {
            float minY = gem.getY() - 90.0f;
            float maxY = gem.getY() + 90.0f;

            Board board = (Board) actor;
            for (int v = 0; v < 8; ++v) {
                Gem other = board.cell(u, v).gem();
                if (other != null && !other.isMatched() && !other.isObject()) {
                    // A gem that is still moving is measured at its destination cell; only gems
                    // whose y lies in [gemY - 90, gemY + 90) are hit.
                    float y = other.isMoving() ? other.cell().getY() : other.getY();
                    if (y >= minY && y < maxY) {
                        // A gem caught mid-swap by a different swap has that swap aborted first,
                        // which snaps both of its gems back to their cells.
                        if (other.swap != null && other.swap != gem.swap) {
                            other.swap.abort();
                        }

                        other.setMatched(true);
                        other.split(0.1f, 20);
                        other.stay(0.25f);
                        other.trigger(0.1f, gem);
                    }
                }
            }
        }

        private void flip() {
            int u = Cells.u(gem.getCenterX());
            int v = Cells.v(gem.getCenterY());

            // Ranges are clamped to the 0..7 grid: a gem at (0,7) flips only the four cells with u
            // in 0..1 and v in 6..7.
            int minU = Math.max(u - 1, 0), maxU = Math.min(u + 1, 7);
            int minV = Math.max(v - 1, 0), maxV = Math.min(v + 1, 7);

            Board board = (Board) actor;
            for (int uu = minU; uu <= maxU; ++uu) {
                for (int vv = minV; vv <= maxV; ++vv) {
                    board.cell(uu, vv).match(0.4f);
                }
            }
        }
    }

    private static class ExplosionAssets implements AssetUsage {
        private static Animation explosionAnimation;

        static {
            Assets.registerUsage(new ExplosionAssets());
        }

        /**
         * Built on first use at 0.05 s per frame; loading the class registers it, so disposeAssets
         * clears the cache and the next call rebuilds it.
         */
        public static Animation getExplosionAnimation() {
            if (explosionAnimation == null) {
                explosionAnimation = new Animation(0.05f, Assets.effect().findRegions("explosion"));
            }
            return explosionAnimation;
        }

        @Override
        public void disposeAssets() {
            explosionAnimation = null;
        }
    }
}
