/*
 * Runs one animated exchange of two gems as a pooled object. swap() takes a Swap from the pool
 * unless Gem.triggerOnSwap handles the pair. swapBegin() exchanges the gems' cells at once and
 * starts the move tweens, and the first gem's action sequence then calls swapEnd() and check().
 * check() either finishes the swap or plays the reverse move. Each finishing path (success, swap
 * back, abort) frees the object back to the pool. While it is active, each gem's swap field points
 * at this object, so other rules can find and abort it.
 */
package com.prileren.jewels.rules;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.entities.Cell;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.GameStage;

/**
 * The swapping rule.
 * <p>
 * Handle the events of swapping two gems.
 */
public class Swap implements Pool.Poolable {
    /**
     * The duration of a swap.
     */
    public static final float duration = 0.3f;

    private Gem first;
    private Gem second;

    private Action aAction;
    private Action bAction;

    /**
     * When true, a swap that forms no match still ends as a success instead of swapping back.
     */
    private boolean force;

    /**
     * These final action objects live as long as the instance and are reused on each pooled use;
     * each runs its step and returns true so the enclosing sequence moves on.
     */
    private final Action swapEndAction = new Action() {
        @Override
        public boolean act(float delta) {
            swapEnd();
            return true;
        }
    };
    private final Action checkAction = new Action() {
        @Override
        public boolean act(float delta) {
            check();
            return true;
        }
    };
    private final Action swapBackEndAction = new Action() {
        @Override
        public boolean act(float delta) {
            swapBackEnd();
            return true;
        }
    };

    /**
     * The pool calls this on free; the three reusable actions are kept and only per-swap state is
     * cleared.
     */
    @Override
    public void reset() {
        first = null;
        second = null;

        aAction = null;
        bAction = null;

        force = false;
    }

    public Gem a() {
        return first;
    }

    public Gem b() {
        return second;
    }

    /**
     * Builds the movement tween: a move over the full 0.3 s, while the scale goes to 1.11 (or 0.9
     * when not enlarging) in the first 0.15 s and back to 1.0 in the second 0.15 s, so one gem
     * grows and the other shrinks as they pass.
     */
    private static Action moveToAction(Cell cell, boolean enlargeOnSwap) {
        float targetScale = 1.11f;
        if (!enlargeOnSwap) {
            targetScale = 0.9f;
        }
        return Actions.parallel(
                Actions.moveTo(cell.getX(), cell.getY(), duration, Interpolation.sine),
                Actions.scaleTo(targetScale, targetScale, duration / 2, Interpolation.sineOut),
                Actions.delay(duration / 2, Actions.scaleTo(1.0f, 1.0f, duration / 2, Interpolation.sineIn))
        );
    }

    public static void swap(Gem a, Gem b, boolean force) {
        if (!Gem.triggerOnSwap(a, b)) {
            Swap swap = Pools.obtain(Swap.class);
            swap.first = a;
            swap.second = b;
            swap.force = force;
            swap.swapBegin();
        } else {
            // The pair was handled by its own effect, so the stage is told with false and no Swap
            // is created.
            GameStage.get().swapped(false);
        }
    }

    /**
     * If the gems are still marked swapped (forward leg or awaiting check), the cells are
     * exchanged back before abort resets positions; during the return leg swapped is already false
     * and the cells are already restored.
     */
    public void cancel() {
        if (first.isSwapped()) {
            swapCell();
        }
        abort();
    }

    public void abort() {
        swapAbort(first);
        swapAbort(second);

        // Removing the stored actions keeps a pending swapEnd or check callback from running on
        // the freed instance.
        first.removeAction(aAction);
        second.removeAction(bAction);

        Pools.free(this);
    }

    private void swapCell() {
        Cell a = first.cell();
        Cell b = second.cell();
        a.put(second);
        b.put(first);
    }

    private void swapBegin() {
        swapBegin(first);
        swapBegin(second);

        first.toFront();
        // Only the first gem's sequence carries the callbacks, so check runs once, and toFront
        // draws the enlarging gem over the other. Both targets are read before swapCell runs, so
        // each gem heads for the other's original cell.
        aAction = Actions.sequence(moveToAction(second.cell(), true), swapEndAction, checkAction);
        bAction = moveToAction(first.cell(), false);
        first.addAction(aAction);
        second.addAction(bAction);

        // The board model is exchanged right away, so match detection sees the new layout while
        // the tweens are still playing.
        swapCell();
    }

    private void swapEnd() {
        swapEnd(first);
        swapEnd(second);
    }

    private void check() {
        // Runs after the forward move finishes: a match on either gem ends the swap reported as
        // false, while a forced non-match is reported as true.
        if (!first.isMatched() && !second.isMatched()) {
            if (force) {
                swapSuccess(true);
            } else {
                swapBackBegin();
            }
        } else {
            swapSuccess(false);
        }
    }

    private void swapSuccess(boolean success) {
        swapSuccess(first);
        swapSuccess(second);

        Pools.free(this);

        GameStage.get().swapped(success);
    }

    private void swapBackBegin() {
        swapBackBegin(first);
        swapBackBegin(second);

        // The cells are still exchanged here, so second.cell() is now the first gem's original
        // cell, and the following swapCell puts both gems back.
        aAction = Actions.sequence(moveToAction(second.cell(), true), swapBackEndAction);
        bAction = moveToAction(first.cell(), false);
        first.addAction(aAction);
        second.addAction(bAction);

        swapCell();
    }

    private void swapBackEnd() {
        swapBackEnd(first);
        swapBackEnd(second);

        Pools.free(this);
    }

    private void swapBegin(Gem gem) {
        gem.setSwapped(true);
        gem.setMoving(true);
        gem.swap = this;
    }

    private void swapEnd(Gem gem) {
        gem.setMoving(false);
    }

    private void swapSuccess(Gem gem) {
        gem.setSwapped(false);
        gem.swap = null;
    }

    private void swapBackBegin(Gem gem) {
        gem.setSwapped(false);
        gem.setMoving(true);
    }

    private void swapBackEnd(Gem gem) {
        gem.setMoving(false);
        gem.swap = null;
    }

    private void swapAbort(Gem gem) {
        gem.setSwapped(false);
        gem.setMoving(false);
        gem.swap = null;
        if (gem.cell() != null) {
            gem.setX(gem.cell().getX());
            gem.setY(gem.cell().getY());
        }
        gem.setScale(1.0f);
    }
}
