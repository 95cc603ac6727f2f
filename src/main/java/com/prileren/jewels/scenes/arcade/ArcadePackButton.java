/*
 * Draws one selectable arcade pack entry in a scrolling list, in one of three looks chosen by pack
 * number and saved progress. Packs above 6 show a coming-soon card. Packs whose unlock flag in
 * Jewels.state is zero show a locked card with a greyed world picture. Unlocked packs show a full
 * card with logo, world picture and a star count. The nested WorldAssets holder loads its atlas
 * regions lazily on the first draw and drops them when Assets calls disposeAssets, so the next
 * draw reloads them.
 */
package com.prileren.jewels.scenes.arcade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.rules.Rules;
import com.prileren.jewels.scenes.ui.AbstractButton;

public class ArcadePackButton extends AbstractButton {
    /**
     * One-based pack number; it is turned into array indexes by subtracting one, or two for locked
     * world pictures.
     */
    private int pack;
    /**
     * Owning stage, asked during draw whether the list is being dragged.
     */
    private ArcadePackStage stage;

    public ArcadePackButton(ArcadePackStage stage, int pack) {
        super();
        this.stage = stage;
        this.pack = pack;
    }

    public int getPack() {
        return pack;
    }

    public boolean isUnlocked() {
        // Coming-soon packs are never unlocked; otherwise the flag is read from the unlocked array
        // at index Rules.Arcade.toLevel(pack, 1) minus one.
        return !isComingSoon() && Jewels.state.unlocked[Rules.Arcade.toLevel(pack, 1) - 1] != 0;
    }

    public boolean isComingSoon() {
        return pack > 6;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Draw can run after assets were disposed, so regions are reloaded here if they are
        // missing.
        WorldAssets.load();
        float x = getX();
        float y = getY();

        if (isComingSoon()) {
            batch.draw(WorldAssets.item_coming_soon, x, y);
        } else if (!isUnlocked()) {
            batch.draw(WorldAssets.item_locked, x, y);
            // The world picture is offset 181 right and 74 up from the card's corner; the unlocked
            // branch uses the same offset.
            batch.draw(WorldAssets.getWorld(pack, false), x + 181, y + 74);
        } else {
            // The pressed tint is suppressed while the list scrolls, so a drag that starts on a
            // card does not flash it.
            boolean pressed = isPressed() && !stage.isScrolling();

            if (pressed) {
                // The batch colour is saved before tinting and restored after the star count, so
                // the grey tint does not reach later actors.
                GraphicsUtils.pushColor(batch);
                batch.setColor(Color.LIGHT_GRAY);
            }

            // Card backgrounds alternate by parity: packs 1, 3, 5 use the odd region and 2, 4, 6
            // the even one.
            batch.draw(pack % 2 != 0 ? WorldAssets.item_odd : WorldAssets.item_even, x, y);
            batch.draw(WorldAssets.getWorld(pack, true), x + 181, y + 74);
            batch.draw(WorldAssets.getLogo(pack), x + 36, y + 15);

            // Shows stars earned over the maximum of three per level; if PackLevels returned 10
            // with 12 stars earned, this would read 12/30, right-aligned at x + 315.
            Numbers.draw(batch, Jewels.state.pack_stars[pack - 1] + "/" + Rules.Arcade.PackLevels(pack) * 3,
                    x + 315, y + 43, 24, Numbers.Align.Right);

            if (pressed) {
                GraphicsUtils.popColor(batch);
            }
        }
    }

    private static class WorldAssets implements AssetUsage {
        public static TextureRegion item_odd;
        public static TextureRegion item_even;
        public static TextureRegion item_locked;
        public static TextureRegion item_coming_soon;
        private static TextureRegion[] logo;
        private static TextureRegion[] world;
        private static TextureRegion[] world_locked;

        static {
            // Registering an instance with Assets is what gets disposeAssets called, clearing the
            // static regions.
            Assets.registerUsage(new WorldAssets());
        }

        public static void load() {
            // item_odd is the only sentinel checked, so every region is set in the same block to
            // keep them loaded or unloaded together.
            if (item_odd == null) {
                TextureAtlas atlas = Assets.arcade();
                item_odd = atlas.findRegion("world_item_odd");
                item_even = atlas.findRegion("world_item_even");
                item_locked = atlas.findRegion("world_item_locked");
                item_coming_soon = atlas.findRegion("world_item_coming_soon");
                logo = atlas.findRegions("world_logo").toArray(TextureRegion.class);
                world = atlas.findRegions("world").toArray(TextureRegion.class);
                world_locked = atlas.findRegions("world_locked").toArray(TextureRegion.class);
            }
        }

        public static TextureRegion getLogo(int pack) {
            return logo[pack - 1];
        }

        public static TextureRegion getWorld(int pack, boolean unlocked) {
            return unlocked ? world[pack - 1] : world_locked[pack - 2];
        }

        @Override
        public void disposeAssets() {
            item_odd = null;
            item_even = null;
            item_locked = null;
            item_coming_soon = null;
            logo = null;
            world = null;
            world_locked = null;
        }
    }
}
