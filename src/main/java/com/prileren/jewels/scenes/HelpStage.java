/*
 * Builds a paged help screen: a clipped, non-looping PageRoller holds one HelpPage for each entry
 * of the static xy table, and a PageIndicator tied to that roller is placed below it. Each
 * HelpPage takes its images from the help atlas by the name "help_page_<n>" plus an index, and
 * draws each image at its offset from the table. The table alone therefore sets how many pages
 * exist and how many images each page has. setPage lets callers jump straight to a page.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.scenes.ui.PageIndicator;
import com.prileren.jewels.scenes.ui.PageRoller;

public class HelpStage extends AbstractFrameStage {
    private PageRoller roller;
    private PageIndicator indicator;

    public HelpStage() {
        setBackgroundImage(Backgrounds.Help);

        // resolution: 480x800
        roller = new PageRoller(contentWidth, contentHeight);
        roller.setClip(true);
        roller.setLoop(false);
        // The page count follows xy.length, which is 4 here, so adding a page means adding a row
        // to xy and the matching atlas regions.
        for (int i = 0; i < xy.length; i++) {
            roller.addPage(new HelpPage(i));
        }
        addContent(roller);

        indicator = new PageIndicator(roller);
        indicator.setPosition(195, 16);
        addContent(indicator);
    }

    @Override
    protected String getName() {
        return "help";
    }

    public void setPage(int page) {
        roller.setCurrent(page);
    }

    private static class HelpPage extends Actor {
        private final int page;
        private final TextureRegion[] regions;
        public HelpPage(int page) {
            this.page = page;
            // There is one region per offset pair, so regions.length equals xy[page].length and
            // draw's loop index stays valid for both arrays.
            regions = new TextureRegion[xy[page].length];
            TextureAtlas atlas = Assets.help();
            String key = "help_page_" + page;
            for (int i = 0; i < regions.length; i++) {
                // findRegion(name, index) picks the atlas entry with that name and index, for
                // example "help_page_1" with index 0 for page 1, i=0; it returns null when no such
                // entry exists.
                regions[i] = atlas.findRegion(key, i);
            }
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            float x = getX(), y = getY();
            for (int i = 0; i < regions.length; i++) {
                // Offsets are relative to the actor's own position; for example, page 0 image 1
                // lands at (x+44, y+132).
                batch.draw(regions[i], x + xy[page][i][0], y + xy[page][i][1]);
            }
        }
    }

    /**
     * The outer index is the page, the middle index is the image within the page, and the inner
     * pair is its {x, y} offset.
     */
    private static int[][][] xy = new int[][][] {
        new int[][] {
            new int[] {37, 312},
            new int[] {44, 132}
        },
        new int[][] {
            new int[] {20, 346},
            new int[] {10, 40}
        },
        new int[][] {
            new int[] {15, 334},
            new int[] {25, 92}
        },
        new int[][] {
            new int[] {6, 313},
            new int[] {6, 117}
        }
    };
}
