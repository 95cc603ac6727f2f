/*
 * An actor sized to the whole board that asks each enabled cell of the 8 by 8 grid to draw its
 * cover; being untouchable, it lets touches reach the actors beneath it.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.assets.Assets;

/**
 * Draws the chains, ice and boxes of the cells over the gems.
 */
public class Cover extends Actor {

    private final Cells cells;

    public Cover(Cells cells) {
        this.cells = cells;
        setSize(Assets.boardSize, Assets.boardSize);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        for (int u = 0; u < 8; ++u) {
            for (int v = 0; v < 8; ++v) {
                Cell cell = cells.cell(u, v);
                // Disabled cells are holes in the board, so nothing is drawn over them.
                if (cell.enabled()) {
                    cell.drawCover(batch, parentAlpha);
                }
            }
        }
    }
}
