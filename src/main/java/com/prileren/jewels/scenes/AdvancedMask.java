/*
 * Covers the screen with dimming Mask actors while leaving the given rectangles uncovered.
 * setVisibleRects() starts from one screen-sized rectangle. For each visible rectangle, it
 * replaces every mask rectangle that one overlaps with the pieces around it. The pieces left at
 * the end replace the group's children.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.assets.Assets;

public class AdvancedMask extends Group {

    /**
     * Unordered, so removeIndex moves the last element into the freed slot.
     */
    private Array<Rectangle> maskRects;
    float opacity;

    public AdvancedMask(float opacity) {
        maskRects = new Array<Rectangle>(false, 16);
        this.opacity = opacity;
    }

    public void setVisibleRects(Rectangle[] rects) {
        maskRects.clear();
        maskRects.add(new Rectangle(0, 0, Assets.width, Assets.height));
        Array<Rectangle> holes = new Array<Rectangle>();
        Rectangle maskRect, rect;
        float x1, y1, x2, y2, a1, b1, a2, b2;
        for (int i = 0, ii, size; i < rects.length; i++) {
            for (ii = 0, size = maskRects.size; ii < size; ii++) {
                maskRect = maskRects.get(ii);
                x1 = maskRect.x;
                y1 = maskRect.y;
                a1 = maskRect.width + x1;
                b1 = maskRect.height + y1;

                rect = rects[i];
                x2 = rect.x;
                y2 = rect.y;
                a2 = rect.width + x2;
                b2 = rect.height + y2;

                // Rectangles that only touch at an edge do not overlap and are kept whole.
                if (x1 >= a2 || x2 >= a1 || y1 >= b2 || y2 >= b1) {
                    continue;
                }

                // split the covered mask rect into the parts around the visible rect
                maskRects.removeIndex(ii);
                // The last rectangle now sits at index ii, so stepping back rechecks it; lowering
                // size keeps the bound in step with the shorter array.
                ii--;
                size--;
                // Clamp the visible rectangle to the mask rectangle so the pieces stay inside it.
                if (x2 < x1) {
                    x2 = x1;
                }
                if (a2 > a1) {
                    a2 = a1;
                }
                if (y2 < y1) {
                    y2 = y1;
                }
                if (b2 > b1) {
                    b2 = b1;
                }
                // Up to four pieces: full-width strips below and above, then left and right pieces
                // within the visible band. E.g. mask (0,0,100,100) minus visible x 20 to 40, y 30
                // to 60 gives (0,0,100,30), (0,60,100,40), (0,30,20,30) and (40,30,60,30).
                if (y2 > y1) {
                    holes.add(new Rectangle(x1, y1, a1 - x1, y2 - y1));
                }
                if (b2 < b1) {
                    holes.add(new Rectangle(x1, b2, a1 - x1, b1 - b2));
                }
                if (x2 > x1) {
                    holes.add(new Rectangle(x1, y2, x2 - x1, b2 - y2));
                }
                if (a2 < a1) {
                    holes.add(new Rectangle(a2, y2, a1 - a2, b2 - y2));
                }
            }
            // New pieces join only after the scan, so they are not tested against the visible
            // rectangle that made them.
            maskRects.addAll(holes);
            holes.clear();
        }
        // Drops the previous Mask actors before adding one for each remaining rectangle.
        clear();
        Mask mask;
        for (Rectangle r : maskRects) {
            mask = new Mask(opacity);
            mask.setBounds(r.x, r.y, r.width, r.height);
            addActor(mask);
        }
    }
}
