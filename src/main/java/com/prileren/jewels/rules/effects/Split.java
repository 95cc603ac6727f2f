/*
 * Bursts a gem into fragment effects: a hyper gem throws 8 pieces from the hyper fragment set, any
 * other gem 5 pieces from the set for its colour. Each piece is a random region placed 12 to 48 px
 * from the gem's position on each axis. The region sets are loaded lazily and cached until the
 * asset registry drops them.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.assets.AssetUsage;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.scenes.effects.FragmentEffect;

import java.util.Arrays;

public class Split {
    public static void split(Gem gem) {
        if (gem.type() != Gem.TYPE_HYPER) {
            Split.split(gem, SplitAssets.getGemFragment(gem.color()), 5);
        } else {
            Split.split(gem, SplitAssets.getHyperFragment(), 8);
        }
    }

    public static void split(Gem gem, Array<? extends TextureRegion> fragments, int count) {
        // Runs count times; zero or a negative count makes nothing.
        while (--count >= 0) {
            FragmentEffect.create(
                    fragments.random(),
                    gem.getX() + MathUtils.random(12f, 48f),
                    gem.getY() + MathUtils.random(12f, 48f));
        }
    }

    private static class SplitAssets implements AssetUsage {
        private static Array<TextureAtlas.AtlasRegion> hyperFragment;

        /**
         * One cached set per colour; getGemFragment indexes it directly, so colours must lie in 0
         * to 6.
         */
        private static Array<TextureAtlas.AtlasRegion>[] gemFragments = new Array[7];

        static {
            Assets.registerUsage(new SplitAssets());
        }

        public static Array<TextureAtlas.AtlasRegion> getGemFragment(int color) {
            Array<TextureAtlas.AtlasRegion> fragment = SplitAssets.gemFragments[color];
            if (fragment == null) {
                fragment = Assets.fragment().findRegions("fragment_" + color);
                SplitAssets.gemFragments[color] = fragment;
            }
            return fragment;
        }

        public static Array<TextureAtlas.AtlasRegion> getHyperFragment() {
            if (SplitAssets.hyperFragment == null) {
                SplitAssets.hyperFragment = Assets.fragment().findRegions("hyper_fragment");
            }
            return SplitAssets.hyperFragment;
        }

        @Override
        public void disposeAssets() {
            Arrays.fill(SplitAssets.gemFragments, null);
            SplitAssets.hyperFragment = null;
        }
    }
}
