/*
 * Draws a row of dots, one per page of a PageRoller, with the current page in a separate image. It
 * reads the page count and current index each frame, so it follows the roller without any update
 * calls of its own.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.assets.Assets;

public class PageIndicator extends Actor {
    private static final int size = 16;
    private static final int padding = 5;

    private   PageRoller  roller;
    private TextureRegion region;
    private TextureRegion region_current;

    public PageIndicator(PageRoller roller) {
        this.roller = roller;

        this.region = Assets.ui().findRegion("page_indicator");
        this.region_current = Assets.ui().findRegion("page_indicator_current");
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        int count = roller.getPageCount();
        int cur = roller.getCurrent();
        // Centres the row on the actor's x using integer half-size 8. With 3 pages at x = 100,
        // left is 76 and dots land at 81, 97 and 113.
        float left = getX() - count * (size / 2);
        float down = getY() - (size / 2);
        for (int i = 0; i < count; ++i) {
            // Each dot takes a 16-pixel slot with a 5-pixel inset from the slot's corner.
            batch.draw(i != cur ? region : region_current, left + padding + i * size, down + padding);
        }
    }
}
