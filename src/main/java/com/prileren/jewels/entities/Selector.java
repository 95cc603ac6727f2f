/*
 * Shows a four-corner frame that pulses around the selected cell, remembers that cell's u and v,
 * and clears itself once the cell is no longer movable.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.graphics.GraphicsUtils;

public class Selector extends Actor {

    private static final float cycleTime = 0.6F;
    private static final float maxOffset = 1.5F;

    private final Board board;
    private TextureRegion region;

    /**
     * -1 in both means nothing is selected; isSelected checks only u.
     */
    private int u, v;
    private float time;

    public Selector(Board board) {
        this.board = board;
        region = Assets.game().findRegion("selector");
        unselect();
    }

    public int u() {
        return u;
    }

    public int v() {
        return v;
    }

    public void select(int u, int v) {
        this.u = u;
        this.v = v;
        setX(Cells.centerX(u));
        setY(Cells.centerY(v));
        setVisible(true);
        // Restarts the pulse, so every new selection begins at offset 30.
        time = 0.0F;
    }

    public void unselect() {
        u = -1;
        v = -1;
        setVisible(false);
    }

    public boolean isSelected() {
        return u != -1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // hasCell is checked before the cell is fetched; the selection is dropped as soon as
        // Board.movable rejects that cell.
        if (isSelected() && board.hasCell(u, v)) {
            if (!Board.movable(board.cell(u, v))) {
                unselect();
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        time += Gdx.graphics.getDeltaTime();
        // The corner offset is 30 at time 0, shrinks to 28.5 at a quarter cycle (0.15 s) and grows
        // to 31.5 at three quarters.
        float offset = 30.0F - MathUtils.sinDeg(time / cycleTime * 360) * maxOffset;
        float x = getX(), y = getY();

        GraphicsUtils.drawCentered(batch, region, x - offset, y + offset, 0);
        GraphicsUtils.drawCentered(batch, region, x - offset, y - offset, 90);
        GraphicsUtils.drawCentered(batch, region, x + offset, y - offset, 180);
        GraphicsUtils.drawCentered(batch, region, x + offset, y + offset, 270);
    }

    /**
     * This overload takes coordinates; it does not override Object.equals.
     */
    public boolean equals(int u, int v) {
        return this.u == u && this.v == v;
    }
}
