/*
 * Draws the outline between disabled and enabled cells of the 8 by 8 grid, treating positions off
 * the grid as not disabled. Three passes run over the grid's boundary lines: vertical edges,
 * horizontal edges, then the 81 corner points, where the count and layout of disabled cells around
 * a point pick the piece. Texture regions come from the cell atlas on first draw through a nested
 * holder registered with Assets, which can clear them so the next draw reloads them.
 */
package com.prileren.jewels.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;

public class Border extends Actor {

    private final Cells cells;

    public Border(Cells cells) {
        this.cells = cells;
    }

    /**
     * Callers guard every index, so only 0 to 7 reach cells.cell.
     */
    private boolean empty(int i, int j) {
        return !cells.cell(i, j).enabled();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // After the first load this returns at once because t is already set.
        BorderAsserts.load();
        // Vertical edges: i walks the 9 column boundaries, comparing column i-1 with column i; a
        // piece is drawn only when exactly one side is disabled. Example: column 2 disabled and
        // column 3 enabled at row j gives i=3, lefted true, righted false, so r is drawn.
        for (int i = 0; i <= 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                boolean lefted = i > 0 && empty(i - 1, j);
                boolean righted = i < 8 && empty(i, j);
                if (lefted ^ righted) {
                    if (lefted) {
                        batch.draw(BorderAsserts.r, Cells.x(i) - 15f, Cells.y(j) + 15f);
                    } else {
                        batch.draw(BorderAsserts.l, Cells.x(i) - 5f, Cells.y(j) + 15f);
                    }
                }
            }
        }
        // Horizontal edges follow the same rule over row boundaries: topped means row j is
        // disabled and draws b, bottomed means row j-1 is disabled and draws t.
        for (int j = 0; j <= 8; ++j) {
            for (int i = 0; i < 8; ++i) {
                boolean topped = j < 8 && empty(i, j);
                boolean bottomed = j > 0 && empty(i, j - 1);
                if (topped ^ bottomed) {
                    if (topped) {
                        batch.draw(BorderAsserts.b, Cells.x(i) + 15f, Cells.y(j) - 5f);
                    } else {
                        batch.draw(BorderAsserts.t, Cells.x(i) + 15f, Cells.y(j) - 15f);
                    }
                }
            }
        }
        // Each corner point looks at the four cells around it, left (i-1,j), right (i,j),
        // bottomLeft (i-1,j-1) and bottomRight (i,j-1); a count of 0 or 4 draws nothing.
        for (int i = 0; i <= 8; ++i) {
            for (int j = 0; j <= 8; ++j) {
                boolean left = i > 0 && j < 8 && empty(i - 1, j);
                boolean right = i < 8 && j < 8 && empty(i, j);
                boolean bottomLeft = i > 0 && j > 0 && empty(i - 1, j - 1);
                boolean bottomRight = i < 8 && j > 0 && empty(i, j - 1);
                int count = (right ? 1 : 0) + (left ? 1 : 0) + (bottomLeft ? 1 : 0) + (bottomRight ? 1 : 0);
                switch (count) {
                // One disabled neighbour gives a single corner piece facing that cell.
                case 1:
                    if (left) {
                        batch.draw(BorderAsserts.br, Cells.x(i) - 15f, Cells.y(j) - 5f);
                    } else if (right) {
                        batch.draw(BorderAsserts.bl, Cells.x(i) - 5f, Cells.y(j) - 5f);
                    } else if (bottomLeft) {
                        batch.draw(BorderAsserts.tr, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    } else {
                        batch.draw(BorderAsserts.tl, Cells.x(i) - 5f, Cells.y(j) - 15f);
                    }
                    break;
                // Side-by-side pairs get one straight piece, for example left and right draw b;
                // diagonal pairs get two corner pieces, left with bottomRight drawing br and tl,
                // right with bottomLeft drawing bl and tr.
                case 2:
                    if (left) {
                        if (right) {
                            batch.draw(BorderAsserts.b, Cells.x(i) - 15f, Cells.y(j) - 5f);
                        } else if (bottomLeft) {
                            batch.draw(BorderAsserts.r, Cells.x(i) - 15f, Cells.y(j) - 15f);
                        } else {
                            batch.draw(BorderAsserts.br, Cells.x(i) - 15f, Cells.y(j) - 5f);
                            batch.draw(BorderAsserts.tl, Cells.x(i) - 5f, Cells.y(j) - 15f);
                        }
                    } else if (!right) {
                        batch.draw(BorderAsserts.t, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    } else if (!bottomLeft) {
                        batch.draw(BorderAsserts.l, Cells.x(i) - 5f, Cells.y(j) - 15f);
                    } else {
                        batch.draw(BorderAsserts.bl, Cells.x(i) - 5f, Cells.y(j) - 5f);
                        batch.draw(BorderAsserts.tr, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    }
                    break;
                // With three disabled, the one enabled cell picks the outer corner piece, all
                // drawn at the same offset.
                case 3:
                    if (!left) {
                        batch.draw(BorderAsserts.out_tl, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    } else if (!right) {
                        batch.draw(BorderAsserts.out_tr, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    } else if (!bottomLeft) {
                        batch.draw(BorderAsserts.out_bl, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    } else {
                        batch.draw(BorderAsserts.out_br, Cells.x(i) - 15f, Cells.y(j) - 15f);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The holder registers itself with Assets when the class is initialised, on its first use in
     * draw.
     */
    private static class BorderAsserts implements AssetUsage {
        static {
            Assets.registerUsage(new BorderAsserts());
        }

        public static TextureRegion b;
        public static TextureRegion bl;
        public static TextureRegion br;
        public static TextureRegion l;
        public static TextureRegion out_bl;
        public static TextureRegion out_br;
        public static TextureRegion out_tl;
        public static TextureRegion out_tr;
        public static TextureRegion r;
        public static TextureRegion t;
        public static TextureRegion tl;
        public static TextureRegion tr;

        /**
         * t serves as the loaded flag for all twelve regions, since they are set and cleared
         * together.
         */
        public static void load() {
            if (t == null) {
                TextureAtlas pack = Assets.cell();
                t = pack.findRegion("border_t");
                b = pack.findRegion("border_b");
                l = pack.findRegion("border_l");
                r = pack.findRegion("border_r");
                tl = pack.findRegion("border_tl");
                tr = pack.findRegion("border_tr");
                bl = pack.findRegion("border_bl");
                br = pack.findRegion("border_br");
                out_tl = pack.findRegion("border_out_tl");
                out_tr = pack.findRegion("border_out_tr");
                out_bl = pack.findRegion("border_out_bl");
                out_br = pack.findRegion("border_out_br");
            }
        }

        @Override
        public void disposeAssets() {
            if (t != null) {
                t = null;
                b = null;
                l = null;
                r = null;
                tl = null;
                tr = null;
                bl = null;
                br = null;
                out_tl = null;
                out_tr = null;
                out_bl = null;
                out_br = null;
            }
        }
    }

}
