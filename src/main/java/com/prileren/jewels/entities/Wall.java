/*
 * Stores and draws walls on the borders between neighbouring cells of the 8×8 board, and answers
 * whether two cells may be swapped across them. Walls are set from a level map by load, set at
 * random by random, or all cleared by init. draw fetches its textures lazily through the nested
 * holder class.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.rules.Rules;

import java.util.Arrays;

public class Wall extends Actor {

    /**
     * vertical[u][v] is the border between columns u and u+1 in row v. horizontal[u][v] is the
     * border between rows v and v+1 in column u, which is why each array has a dimension of 7.
     */
    private final boolean[][] vertical = new boolean[7][8];
    private final boolean[][] horizontal = new boolean[8][7];

    /**
     * check whether can swap 2 cells
     */
    public boolean allow(int u1, int v1, int u2, int v2) {
        // Non-adjacent pairs are always refused. For cells (2,5) and (3,5) the columns differ, so
        // vertical[2][5] decides; for (4,1) and (4,2), horizontal[4][1] decides.
        if (!Cells.adjacent(u1, v1, u2, v2)) {
            return false;
        } else if (u1 != u2) {
            return !vertical[Math.min(u1, u2)][v1];
        } else {
            return !horizontal[u1][Math.min(v1, v2)];
        }
    }

    public void init() {
        for (boolean[] array : vertical) {
            Arrays.fill(array, false);
        }
        for (boolean[] array : horizontal) {
            Arrays.fill(array, false);
        }
    }

    public void load(byte[][] map) {
        for (int u = 0; u < 7; u++) {
            for (int v = 0; v < 8; v++) {
                // map is indexed [u][v]. The right-wall flags of the last column and the
                // above-wall flags of the last row are never read, since no inner border lies
                // beyond them.
                this.vertical[u][v] = Rules.Arcade.rightWall(map[u][v]);
            }
        }
        for (int v = 0; v < 7; v++) {
            for (int u = 0; u < 8; u++) {
                this.horizontal[u][v] = Rules.Arcade.aboveWall(map[u][v]);
            }
        }
    }

    public void random() {
        for (int u = 0; u < 7; u++) {
            for (int v = 0; v < 8; v++) {
                // Each inner border gets a wall with a 10% chance.
                vertical[u][v] = MathUtils.random() < 0.1F;
            }
        }
        for (int v = 0; v < 7; v++) {
            for (int u = 0; u < 8; u++) {
                horizontal[u][v] = MathUtils.random() < 0.1F;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Fetches the regions on the first draw, and again after disposeAssets has cleared them.
        WallAssets.load();
        for (int u = 0; u < 7; u++) {
            for (int v = 0; v < 8; v++) {
                if (vertical[u][v]) {
                    batch.draw(WallAssets.wall_v, Cells.x(u + 1) - 5, Cells.y(v) - 7);
                }
            }
        }
        for (int v = 0; v < 7; v++) {
            for (int u = 8; --u >= 0; ) {
                if (horizontal[u][v]) {
                    batch.draw(WallAssets.wall_h, Cells.x(u) - 7, Cells.y(v + 1) - 5);
                }
            }
        }
    }

    /**
     * Holds the wall textures shared by every Wall. The static block registers an instance with
     * Assets when the class is first initialised, which is on the first draw.
     */
    private static class WallAssets implements AssetUsage {

        static {
            Assets.registerUsage(new WallAssets());
        }

        public static TextureRegion wall_v;
        public static TextureRegion wall_h;

        public static void load() {
            if (wall_v == null) {
                TextureAtlas assets = Assets.cell();
                wall_v = assets.findRegion("wall_v");
                wall_h = assets.findRegion("wall_h");
            }
        }

        @Override
        public void disposeAssets() {
            // Only clears the references; the next load call fetches them again from
            // Assets.cell().
            if (wall_v != null) {
                wall_v = null;
                wall_h = null;
            }
        }
    }
}
