/*
 * Manages the gem actors of the 8×8 board in two drawing layers with a dimming mask between them,
 * and picks each new gem's color and which gems get special types. Gems enter board cells through
 * create or deserialize and are drawn in the back layer. front lifts a gem above the mask, and
 * unmask moves front gems back once the last mask token is freed. Per-column color queues filled
 * by predefine feed create before random colors are used. Types queued by require are handed out
 * by update to plain gems near the top.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.Mask;
import com.prileren.jewels.utils.ArrayUtils;
import com.prileren.jewels.utils.Token;

public class Gems extends Group {

    private final Board board;

    /**
     * The constructor adds these as back layer, mask, then front layer, so the mask dims only the
     * back layer.
     */
    private final Group gems, gems_front;
    private final Mask mask;
    /**
     * Counts the mask() callers that are still active; the mask stays up until every token they
     * obtained is freed.
     */
    private final Token maskToken;

    /**
     * One color queue per column u, consumed from its front by create.
     */
    private final IntArray[] predefined;
    /**
     * Stack of gem types waiting to be placed; update pops from its end.
     */
    private final IntArray required;

    /**
     * Column order 0–7, reshuffled by update so that required types land in random columns.
     */
    private final int[] indices;

    public Gems(Board board) {
        this.board = board;

        setSize(Assets.boardSize, Assets.boardSize);

        gems = new Group();
        gems.setSize(Assets.boardSize, Assets.boardSize);
        gems_front = new Group();
        gems_front.setSize(Assets.boardSize, Assets.boardSize);
        mask = new Mask(Assets.maskOpacity);
        maskToken = new Token();

        addActor(gems);
        addActor(mask);
        addActor(gems_front);
        predefined = new IntArray[8];
        for (int i = 0; i < predefined.length; i++) {
            predefined[i] = new IntArray();
        }
        required = new IntArray();

        indices = new int[8];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
    }

    /**
     * Resets for a new board: frees all gems, hides the mask at once without a fade, drops every
     * mask token and clears both queues.
     */
    public void init() {
        freeAll();
        mask.setVisible(false);
        maskToken.freeAll();
        for (IntArray array : predefined) {
            array.clear();
        }
        required.clear();
    }

    /**
     * Keeps freeing the first child until the group is empty, so this loop ends only if Gem.free
     * detaches the gem from its parent.
     */
    private static void freeAll(Group group) {
        Array<Actor> gems = group.getChildren();
        while (gems.size > 0) {
            Gem.free((Gem) gems.get(0));
        }
    }

    /**
     * Appends to each column's queue, so repeated calls add up; a null row leaves that column
     * alone, and colors needs at least 8 rows.
     */
    public void predefine(int[][] colors) {
        for (int u = 0; u < 8; u++) {
            if (colors[u] != null) {
                predefined[u].addAll(colors[u]);
            }
        }
    }

    public void require(int type) {
        required.add(type);
    }

    /**
     * create a gem in the board
     */
    public Gem create(int u, int v) {
        Gem gem = Gem.create();
        gem.setType(0);
        // Every new gem starts as type 0. If predefine gave column 2 the colors {4, 1}, the first
        // two gems created there get 4 and then 1; later ones get a random value from 0 to
        // Rules.getColors() - 1.
        if (predefined[u].size > 0) {
            gem.setColor(predefined[u].removeIndex(0));
        } else {
            gem.setColor(MathUtils.random(Rules.getColors() - 1));
        }
        board.cell(u, v).put(gem);
        gems.addActor(gem);
        return gem;
    }

    public void update() {
        if (required.size <= 0) {
            return;
        }
        // Gems at or above this y, which lies 5 units below Assets.height in board terms, are the
        // only candidates.
        final float range = Assets.height - board.getY() - 5;
        retry:
        while (true) {
            // Each pass shuffles the columns and walks each column from v = 7 downward, skipping
            // empty or matched cells. The first gem below range ends that column. The first type-0
            // gem takes the popped type, and the search restarts with a fresh shuffle. If a whole
            // pass finds no such gem, the leftover types stay queued for a later call.
            ArrayUtils.shuffle(indices, MathUtils.random);
            for (int u : indices) {
                for (int v = 8; --v >= 0; ) {
                    Gem gem = board.cell(u, v).gem();
                    if (gem == null || gem.isMatched()) {
                        continue;
                    }
                    if (gem.getY() < range) {
                        break;
                    }
                    if (gem.type() == 0) {
                        gem.setType(required.pop());
                        if (required.size <= 0) {
                            return;
                        } else {
                            continue retry;
                        }
                    }
                }
            }
            break;
        }
    }

    public boolean isMasking() {
        return mask.isVisible();
    }

    public int mask() {
        // Only the first active token starts the fade-in; nested callers share the same mask.
        if (!maskToken.hasObtained()) {
            mask.fadeIn(0.2F);
        }
        return maskToken.obtain();
    }

    public void unmask(int token) {
        maskToken.free(token);
        if (!maskToken.hasObtained()) {
            mask.fadeOut(0.2F);
            // When the last token is freed, each front gem is moved back. addActor detaches it
            // from gems_front, which shrinks frontGems and ends the loop.
            Array<Actor> frontGems = gems_front.getChildren();
            while (frontGems.size > 0) {
                gems.addActor(frontGems.peek());
            }
        }
    }

    public void front(Gem gem) {
        gems_front.addActor(gem);
    }

    public void freeAll() {
        freeAll(gems);
        freeAll(gems_front);
    }

    /**
     * Writes one code per cell into map[u][v], or -1 for an empty cell; a gem that is swapped is
     * stored as its peer.
     */
    public void serialize(int[][] map) {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = board.cell(u, v).gem();
                if (gem != null) {
                    map[u][v] = Gem.serialize(gem.isSwapped() ? gem.peer() : gem);
                } else {
                    map[u][v] = -1;
                }
            }
        }
    }

    /**
     * Overwrites every cell, with null wherever Gem.deserialize gives no gem, and snaps each gem
     * to its cell's position in the back layer.
     */
    public void deserialize(int[][] map) {
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                Gem gem = Gem.deserialize(map[u][v]);
                Cell cell = board.cell(u, v);
                cell.put(gem);
                if (gem != null) {
                    gem.setPosition(cell.getX(), cell.getY());
                    gems.addActor(gem);
                }
            }
        }
    }
}
