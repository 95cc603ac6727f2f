/*
 * Represents one board square as a scene2d actor that holds at most one Gem, a count of plies and
 * a cover prop, and draws its background and cover. Matches and neighbour effects are first
 * recorded through match and affect, which keep the smallest delay. The next act call turns them
 * into delayed one-shot actions or immediate work that breaks the prop or peels a ply. put keeps
 * the gem-to-cell link consistent on both sides. The inner FlipAnimation lets its shown ply count
 * trail plies so each lost ply plays a flip clip, and CellAssets loads regions on first use and
 * drops them when assets are disposed.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.score.Score;
import com.prileren.jewels.scenes.actions.OnceAction;
import com.prileren.jewels.scenes.effects.FragmentEffect;

import java.util.Arrays;

public class Cell extends Actor {
    
    private final Cells cells;
    private final int u, v;
    /**
     * Fades the ice cover in from 0 to 1 over half a second after freeze; the same instance is
     * reused for every freeze.
     */
    private final FloatAction freezeAlpha;
    
    private Gem gem;
    private boolean enabled = true;
    /**
     * plies counts the layers left to flip away; prop selects the cover by the switch labels
     * below: 0 none, 1 chain, 2 ice, and 3 to 5 a box needing one to three hits.
     */
    private int plies, prop;
    
    private final FlipAnimation flipAnimation = new FlipAnimation();

    // transient
    private boolean matched, affected;
    /**
     * DELAY_INFINITY marks that no request was made, so the first real delay always wins the
     * Math.min.
     */
    private float matchDelay = DELAY_INFINITY, affectDelay = DELAY_INFINITY;
    
    private static final float DELAY_INFINITY = 100;
    
    public Cell(Cells cells, int u, int v) {
        this.cells = cells;
        this.u = u;
        this.v = v;
        
        // Position comes from grid indices, so u grows along x and v along y, one cell size per
        // step.
        this.setBounds(Cells.x(u), Cells.y(v), Assets.cellSize, Assets.cellSize);
        
        freezeAlpha = new FloatAction(0, 1);
        freezeAlpha.setDuration(0.5f);
    }
    
    /**
     * Brings the cell back to a blank, enabled state; put(null) also clears the old gem's link
     * back to this cell.
     */
    public void init() {
        this.clearActions();
        this.resetMatchAffect();
        
        this.put(null);
        this.setEnabled(true);
        this.setPlies(0);
        this.setProp(0);
    }
    
    public Board board() {
        return cells.board();
    }
    
    public int u() {
        return u;
    }
    
    public int v() {
        return v;
    }
    
    @Deprecated
    public boolean equals(int u, int v) {
        return this.u == u && this.v == v;
    }
    
    public Gem gem() {
        return gem;
    }
    
    /**
     * Both directions of the link are kept: the old occupant loses its cell, the incoming gem's
     * previous cell loses the gem, then this cell and the gem point at each other. Passing the
     * current gem does nothing, and null just empties the cell.
     */
    public void put(Gem gem) {
        if (this.gem != gem) {
            if (this.gem != null) {
                this.gem.setCell(null);
            }
            if (gem != null && gem.cell() != null) {
                gem.cell().gem = null;
            }
            this.gem = gem;
            if (gem != null) {
                gem.setCell(this);
            }
        }
    }
    
    /**
     * Chain and ice block moving; fallable blocks chain and all boxes, while putable blocks only
     * boxes.
     */
    public boolean movable() {
        return prop != 1 && prop != 2;
    }
    
    public boolean fallable() {
        return prop != 1 && prop != 3 && prop != 4 && prop != 5;
    }
    
    public boolean putable() {
        return prop != 3 && prop != 4 && prop != 5;
    }
    
    public boolean matchable() {
        return true;
    }
    
    public boolean pendable() {
        return true;
    }
    
    public boolean enabled() {
        return enabled;
    }
    
    /**
     * Disabled cells are hidden, so holes in a level layout are not drawn.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.setVisible(enabled);
    }
    
    public int plies() {
        return plies;
    }
    
    /**
     * Resetting the animation makes the shown ply count jump straight to the new value, unlike the
     * decrement in flip, which animates.
     */
    public void setPlies(int plies) {
        this.plies = plies;
        this.flipAnimation.reset();
    }
    
    public int prop() {
        return prop;
    }
    
    public void setProp(int prop) {
        this.prop = prop;
    }
    
    @Override
    public void act(float delta) {
        // Requests gathered since the last act are handled before super.act, so zero-delay ones
        // run this frame and delayed ones start ticking as actions.
        this.updateMatchAffect();
        
        super.act(delta);
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        TextureRegion r;

        // While a ply is being flipped off, the grid shows under the flip frame; otherwise the
        // remaining-plies image replaces the grid.
        if (flipAnimation.isFlipping()) {
            r = CellAssets.getGrid(u, v);
            drawRegion(batch, r);
            
            r = flipAnimation.getKeyFrame();
            drawRegion(batch, r);
        } else if (plies > 0) {
            r = CellAssets.getCellPlies(plies);
            drawRegion(batch, r);
        } else {
            r = CellAssets.getGrid(u, v);
            drawRegion(batch, r);
        }
    }
    
    /**
     * Draws only the prop overlay; draw never calls it, so it has to be invoked on its own.
     */
    public void drawCover(SpriteBatch batch, float parentAlpha) {
        TextureRegion r;

        switch (prop) {
        case 0: // none
            break;
        case 1: // chain
            r = CellAssets.getChain();
            drawRegion(batch, r);
            break;
        case 2: // ice
            // The fade value is applied only while freezeAlpha is attached to this cell; pushColor
            // and popColor restore the batch colour afterwards.
            if (freezeAlpha.getActor() == this) {
                GraphicsUtils.pushColor(batch);
                batch.setColor(1, 1, 1, freezeAlpha.getValue());
            }
            r = CellAssets.getIce();
            drawRegion(batch, r);
            if (freezeAlpha.getActor() == this) {
                GraphicsUtils.popColor(batch);
            }
            break;
        case 3: // box-1
            r = CellAssets.getBox();
            drawRegion(batch, r);
            break;
        case 4: // box-2
            r = CellAssets.getBox2();
            drawRegion(batch, r);
            break;
        case 5: // box-3
            r = CellAssets.getBox3();
            drawRegion(batch, r);
            break;
        }
    }
    
    private void drawRegion(SpriteBatch batch, TextureRegion region) {
        batch.draw(region, this.getX(), this.getY());
    }

    /**
     * Only cells with a prop or plies record a match. Repeated matches keep the earliest delay,
     * e.g. calls with 0.3 then 0.1 schedule at 0.1. Ice notifies the board at once, before the
     * break itself runs.
     */
    public void match(float delay) {
        if (prop != 0 || plies > 0) {
            matched = true;
            matchDelay = Math.min(matchDelay, delay);
            if (prop == 2) {
                cells.board().thawed(this);
            }
        }
    }
    
    /**
     * Passes the effect to the up to four orthogonal neighbours inside the 8×8 grid; only
     * neighbours with ice or a box react.
     */
    public void affect(float delay) {
        if (this.u > 0) {
            cells.cell(this.u - 1, this.v).affectMe(delay);
        }
        if (this.u + 1 < 8) {
            cells.cell(this.u + 1, this.v).affectMe(delay);
        }
        if (this.v > 0) {
            cells.cell(this.u, this.v - 1).affectMe(delay);
        }
        if (this.v + 1 < 8) {
            cells.cell(this.u, this.v + 1).affectMe(delay);
        }
    }
    
    private void affectMe(float delay) {
        if (canAffect()) {
            affected = true;
            affectDelay = Math.min(affectDelay, delay);
            if (prop == 2) {
                cells.board().thawed(this);
            }
        }
    }
    
    private boolean canAffect() {
        return prop == 2 || prop == 3 || prop == 4 || prop == 5;
    }
    
    /**
     * A positive delay schedules a one-shot action, and zero runs the work now. A match takes
     * priority, so a cell both matched and affected in one round runs only the match. Requests are
     * cleared afterwards so each is handled once.
     */
    private void updateMatchAffect() {
        if (matched) {
            if (matchDelay > 0) {
                this.addAction(Actions.delay(matchDelay, Actions.action(MatchAction.class)));
            } else {
                doMatch();
            }
        } else if (affected) {
            if (affectDelay > 0) {
                this.addAction(Actions.delay(affectDelay, Actions.action(AffectAction.class)));
            } else {
                doAffect();
            }
        }

        resetMatchAffect();
    }
    
    /**
     * Runs doAffect on the cell it is attached to once the surrounding delay expires.
     */
    private static class AffectAction extends OnceAction {

        @Override
        public void act() {
            ((Cell) actor).doAffect();
        }
        
    }
    
    private static class MatchAction extends OnceAction {

        @Override
        public void act() {
            ((Cell) actor).doMatch();
        }

    }
    
    private void resetMatchAffect() {
        matched = affected = false;
        matchDelay = affectDelay = DELAY_INFINITY;
    }
    
    private void doAffect() {
        if (canAffect()) {
            this.breakProp();
        }
    }
    
    /**
     * A prop absorbs the match; plies are peeled only when no prop is left.
     */
    private void doMatch() {
        if (prop != 0) {
            this.breakProp();
        } else {
            this.flip();
        }
    }

    /**
     * The board is told only when the last ply goes; FlipAnimation notices plies dropping below
     * its shown count and animates the change.
     */
    private void flip() {
        if (plies > 0) {
            if (--plies == 0) {
                cells.board().flipped(this);
            }
            Audios.playSound(Audios.Flip);
        }
    }
    
    /**
     * Moves the prop down one step (box-3 to box-2 to box-1, the others to none), spawns fragments
     * at random offsets of 12 to 48 px inside the cell and adds 50 score. A fully removed prop
     * throws 10 fragments; a box that keeps a hit throws 4, since count starts at 4.
     */
    private void breakProp() {
        int count = 4;
        Array<AtlasRegion> regions = null;
        switch (prop) {
        case 0: // none
            break;
        case 1: // chain
            prop = 0;
            regions = CellAssets.getChainFragment();
            count = 10;
            Audios.playSound(Audios.ChainBreak);
            break;
        case 2: // ice
            prop = 0;
            regions = CellAssets.getIceFragment();
            count = 10;
            Audios.playSound(Audios.IceBreak);
            break;
        case 3: // box-1
            prop = 0;
            regions = CellAssets.getBoxFragment();
            count = 10;
            Audios.playSound(Audios.BoxBreak);
            break;
        case 4: // box-2
            prop = 3;
            regions = CellAssets.getBoxFragment();
            Audios.playSound(Audios.BoxBreak);
            break;
        case 5: // box-3
            prop = 4;
            regions = CellAssets.getBoxFragment();
            Audios.playSound(Audios.BoxBreak);
            break;
        }
        if (regions != null) {
            for (; --count >= 0; ) {
                FragmentEffect.create(regions.random(),
                        this.getX() + MathUtils.random(12f, 48f),
                        this.getY() + MathUtils.random(12f, 48f));
            }
            Score.addScore(50);
        }
    }
    
    /**
     * Only an uncovered cell freezes. The shared FloatAction is restarted at 0 and added only when
     * not already attached, so a second freeze during the fade does not attach it twice.
     */
    public void freeze() {
        if (prop == 0) {
            prop = 2;
            freezeAlpha.restart();
            freezeAlpha.setValue(0);
            if (!this.getActions().contains(freezeAlpha, true)) {
                this.addAction(freezeAlpha);
            }
        }
    }
    
    @Deprecated
    public Cell left() {
        int u = this.u - 1;
        return u >= 0 ? cells.cell(u, this.v) : null;
    }
    
    @Deprecated
    public Cell right() {
        int u = this.u + 1;
        return u < 8 ? cells.cell(u, this.v) : null;
    }
    
    /**
     * v + 1 is above because y grows with v; this and the other lookups return null past the grid
     * edge.
     */
    @Deprecated
    public Cell above() {
        int v = this.v + 1;
        return v < 8 ? cells.cell(this.u, v) : null;
    }
    
    @Deprecated
    public Cell below() {
        int v = this.v - 1;
        return v >= 0 ? cells.cell(this.u, v) : null;
    }
    
    @Override
    public String toString() {
        return "(" + u + "," + v + ")";
    }

    /**
     * drawingPlies is the ply count currently shown; it trails plies after flip decrements, and
     * each step down plays the clip for the ply being removed.
     */
    private class FlipAnimation {
        
        private int drawingPlies;
        private float duration;
        private float time;
        
        public void reset() {
            drawingPlies = plies;
            time = duration = 0.0f;
        }
        
        /**
         * Each call adds the frame delta, so it should run once per frame, as draw does. Example:
         * plies falls from 2 to 0. The first call moves drawingPlies to 1 and plays flip_1 for
         * 0.48 s. When time passes that, drawingPlies becomes 0, the leftover time carries over
         * and flip_0 runs for 0.24 s. Then time and duration reset and false is returned.
         */
        public boolean isFlipping() {
            if (drawingPlies > plies && duration == 0) {
                duration = CellAssets.getFlipDuration(--drawingPlies);
            }
            if (duration != 0) {
                time += Gdx.graphics.getDeltaTime();
                while (time > duration) {
                    if (drawingPlies > plies) {
                        --drawingPlies;
                        time -= duration;
                        duration = CellAssets.getFlipDuration(drawingPlies);
                    } else {
                        time = duration = 0.0f;
                    }
                }
            }
            return duration != 0;
        }

        public TextureRegion getKeyFrame() {
            return CellAssets.getFlipAnimation(drawingPlies).getKeyFrame(time);
        }
    }
    
    private static class CellAssets implements AssetUsage {
        
        private static TextureRegion even;
        private static TextureRegion odd;
        
        private static TextureRegion[] cellPlies = new TextureRegion[3];
        
        private static Animation[] flipAnimation = new Animation[3];
        
        /**
         * 0.48 s while plies remain and 0.24 s for the last, i.e. 8 or 4 steps of the 0.06 s frame
         * time used in getFlipAnimation.
         */
        public static float getFlipDuration(int plies) {
            return 0.06f * (plies > 0 ? 8 : 4);
        }
        
        private static TextureRegion chain, ice, box, box2, box3;

        private static Array<AtlasRegion> chainFragment;
        private static Array<AtlasRegion> iceFragment, boxFragment;
        
        static {
            Assets.registerUsage(new CellAssets());
        }
        
        /**
         * Checkerboard: cells whose u and v share parity get even, e.g. (0,0) and (1,1), while
         * (1,0) gets odd.
         */
        public static TextureRegion getGrid(int u, int v) {
            if (even == null) {
                even = Assets.cell().findRegion("even");
                odd = Assets.cell().findRegion("odd");
            }
            return ((u ^ v) & 1) == 0 ? even : odd;
        }

        /**
         * Indexed by plies - 1 into a three-slot array, so only plies 1 to 3 are valid.
         */
        public static TextureRegion getCellPlies(int plies) {
            TextureRegion r = cellPlies[plies - 1];
            if (r == null) {
                r = cellPlies[plies - 1] = Assets.cell().findRegion("cell", plies);
            }
            return r;
        }

        /**
         * Indexed by plies itself, 0 to 2, unlike getCellPlies.
         */
        public static Animation getFlipAnimation(int plies) {
            Animation a = flipAnimation[plies];
            if (a == null) {
                a = new Animation(0.06f, Assets.cell().findRegions("flip_" + plies));
                flipAnimation[plies] = a;
            }
            return a;
        }
        
        public static TextureRegion getChain() {
            if (chain == null) {
                chain = Assets.cell().findRegion("prop_chain");
            }
            return chain;
        }
        
        public static TextureRegion getIce() {
            if (ice == null) {
                ice = Assets.cell().findRegion("prop_ice");
            }
            return ice;
        }
        
        public static TextureRegion getBox() {
            if (box == null) {
                box = Assets.cell().findRegion("prop_box");
            }
            return box;
        }
        
        public static TextureRegion getBox2() {
            if (box2 == null) {
                box2 = Assets.cell().findRegion("prop_box2");
            }
            return box2;
        }
        
        public static TextureRegion getBox3() {
            if (box3 == null) {
                box3 = Assets.cell().findRegion("prop_box3");
            }
            return box3;
        }

        public static Array<AtlasRegion> getChainFragment() {
            if (chainFragment == null) {
                chainFragment = Assets.fragment().findRegions("prop_chain_fragment");
            }
            return chainFragment;
        }

        public static Array<AtlasRegion> getIceFragment() {
            if (iceFragment == null) {
                iceFragment = Assets.fragment().findRegions("prop_ice_fragment");
            }
            return iceFragment;
        }

        public static Array<AtlasRegion> getBoxFragment() {
            if (boxFragment == null) {
                boxFragment = Assets.fragment().findRegions("prop_box_fragment");
            }
            return boxFragment;
        }

        /**
         * Clears every cache so each getter reloads from the atlases on its next call.
         */
        @Override
        public void disposeAssets() {
            even = odd = null;
            Arrays.fill(cellPlies, null);
            Arrays.fill(flipAnimation, null);
            chain = ice = null;
            box = box2 = box3 = null;
            chainFragment = null;
            iceFragment = boxFragment = null;
        }
        
    }
    
}
