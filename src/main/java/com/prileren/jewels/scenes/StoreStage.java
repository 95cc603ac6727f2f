/*
 * Runs a modal store for one ProductType, listing six purchasable products and, when the platform
 * supports rewarded ads, a seventh item that grants one free unit after an ad. onShow must run
 * before the stage is drawn or clicked, since it sets the productType and products that Item.draw
 * and handle read. A click on an item starts a purchase or a rewarded ad through
 * Jewels.game.doodle. act polls the ad-viewed flag each frame, grants the reward and stamps the
 * time that starts a per-type cooldown. The close button or the back key returns to the lose or
 * game stage, depending on Jewels.state.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntMap;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.Product;
import com.prileren.jewels.ProductType;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Fonts;
import com.prileren.jewels.assets.Numbers;
import com.prileren.jewels.graphics.GraphicsUtils;
import com.prileren.jewels.scenes.ui.AbstractButton;
import com.prileren.jewels.scenes.ui.NinePatchImage;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.screens.GameScreen;
import com.prileren.jewels.utils.InputUtils;

public class StoreStage extends JewelsStage implements EventListener {
    /**
     * Cooldowns in milliseconds, compared against System.currentTimeMillis(): 36000000 ms is 10
     * hours and 18000000 ms is 5 hours.
     */
    private static final long VIEW_AD_INTERVAL_HYPER = 36000000L;
    private static final long VIEW_AD_INTERVAL_HAMMER = 18000000L;
    private static final long VIEW_AD_INTERVAL_SHUFFLER = 36000000L;
    private static final long VIEW_AD_INTERVAL_SWAPPER = 18000000L;

    /**
     * Marks the rewarded-ad item; any other index selects from products, so the array from
     * Product.of must hold indexes 0 to 5.
     */
    private static final int INDEX_REWARDED_AD = -1;

    public final GameScreen screen;

    private Mask mask;
    private Group store;

    private SimpleButton close;

    private TextureRegion store_hyper;
    private TextureRegion store_hammer;
    private TextureRegion store_shuffler;
    private TextureRegion store_swapper;
    private IntMap<TextureRegion> store_count;
    private TextureRegion store_ad_free;
    private TextureRegion store_price_free;
    private TextureRegion store_rewarded_ad;
    private TextureRegion store_rewarded_ad_disabled;

    private TextureRegion dialog_button;
    private TextureRegion dialog_button_pressed;
    private TextureRegion dialog_button_disabled;

    /**
     * Both stay null until onShow is called.
     */
    private ProductType productType;
    private Product[] products;

    public StoreStage(GameScreen screen) {
        this.screen = screen;
        // The stage listens to its own events, so clicks bubbling up from items and the close
        // button reach handle.
        addListener(this);

        mask = new Mask(Assets.maskOpacity);
        addActor(mask);

        store = new Group();
        addActor(store);

        TextureAtlas uiAtlas = Assets.ui();
        TextureAtlas storeAtlas = Assets.store();

        // With ads, the dialog is 70 units taller and starts 35 lower, which leaves a bottom row
        // free for the ad item.
        if (Jewels.game.doodle.isRewardedAdSupported()) {
            store.setBounds(40f, 265f, 400f, 315f);
        } else {
            store.setBounds(40f, 300f, 400f, 245f);
        }
        NinePatchImage image = new NinePatchImage(uiAtlas.findRegion("dialog"), 24);
        image.setSize(store.getWidth(), store.getHeight());
        store.addActor(image);

        // Adjust UI layout if the rewarded ads are supported.
        if (Jewels.game.doodle.isRewardedAdSupported()) {
            // Two columns at x 30 and 207 with rows 70 apart; with ads the rows move up by 70 so
            // the ad item can sit centred at x 121, y 28.
            store.addActor(new Item(0, 30f, 238f));
            store.addActor(new Item(1, 30f, 168f));
            store.addActor(new Item(2, 30f, 98f));
            store.addActor(new Item(3, 207f, 238f));
            store.addActor(new Item(4, 207f, 168f));
            store.addActor(new Item(5, 207f, 98f));
            store.addActor(new Item(INDEX_REWARDED_AD, 121f, 28f));
        } else {
            store.addActor(new Item(0, 30f, 168f));
            store.addActor(new Item(1, 30f, 98f));
            store.addActor(new Item(2, 30f, 28f));
            store.addActor(new Item(3, 207f, 168f));
            store.addActor(new Item(4, 207f, 98f));
            store.addActor(new Item(5, 207f, 28f));
        }

        close = new SimpleButton(-1);
        close.setTexture(storeAtlas, "store_close");
        // Inset 34 from the top-right corner at size 44, so the button sticks out 10 units past
        // the dialog edge; the 10-unit touchable edge widens its hit area.
        close.setBounds(store.getWidth() - 34f, store.getHeight() - 34f, 44f, 44f);
        close.setTouchableEdge(10f);
        store.addActor(close);

        store_hyper = storeAtlas.findRegion("store_hyper");
        store_hammer = storeAtlas.findRegion("store_hammer");
        store_shuffler = storeAtlas.findRegion("store_shuffler");
        store_swapper = storeAtlas.findRegion("store_swapper");
        // Keyed by product count: drawProductCount calls get(count), and IntMap returns null for a
        // count that has no entry here.
        store_count = new IntMap<>();
        store_count.put(1, storeAtlas.findRegion("store_count_x1"));
        store_count.put(10, storeAtlas.findRegion("store_count_x10"));
        store_count.put(20, storeAtlas.findRegion("store_count_x20"));
        store_count.put(30, storeAtlas.findRegion("store_count_x30"));
        store_count.put(60, storeAtlas.findRegion("store_count_x60"));
        store_count.put(70, storeAtlas.findRegion("store_count_x70"));
        store_count.put(140, storeAtlas.findRegion("store_count_x140"));
        store_count.put(160, storeAtlas.findRegion("store_count_x160"));
        store_count.put(320, storeAtlas.findRegion("store_count_x320"));
        store_count.put(450, storeAtlas.findRegion("store_count_x450"));
        store_count.put(900, storeAtlas.findRegion("store_count_x900"));
        store_count.put(1000, storeAtlas.findRegion("store_count_x1000"));
        store_count.put(2000, storeAtlas.findRegion("store_count_x2000"));
        store_ad_free = storeAtlas.findRegion("store_ad_free");
        store_price_free = storeAtlas.findRegion("store_price_free");
        store_rewarded_ad = storeAtlas.findRegion("store_rewarded_ad");
        store_rewarded_ad_disabled = storeAtlas.findRegion("store_rewarded_ad_disabled");

        dialog_button = uiAtlas.findRegion("dialog_button");
        dialog_button_pressed = uiAtlas.findRegion("dialog_button_pressed");
        dialog_button_disabled = uiAtlas.findRegion("dialog_button_disabled");
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ClickEvent) {
            Actor target = event.getTarget();
            if (target instanceof Item) {
                Item item = (Item) target;
                if (item.index == INDEX_REWARDED_AD) {
                    // Clicks during the cooldown or with no ad loaded, when the item is drawn
                    // disabled, are ignored, but the event is still consumed below.
                    if (getViewAdRemainingTime() <= 0L && Jewels.game.doodle.isRewardedAdAvailable()) {
                        // No reward is granted here; act grants it later, once the platform
                        // reports the ad as viewed.
                        Jewels.game.doodle.showRewardedAd();

                        // Statistics: click_<product_type>_free
                        switch (productType) {
                            case Hyper:
                                Jewels.game.doodle.logEvent("PARAM:action:store:click_hyper_free");
                                break;
                            case Hammer:
                                Jewels.game.doodle.logEvent("PARAM:action:store:click_hammer_free");
                                break;
                            case Shuffler:
                                Jewels.game.doodle.logEvent("PARAM:action:store:click_shuffler_free");
                                break;
                            case Swapper:
                                Jewels.game.doodle.logEvent("PARAM:action:store:click_swapper_free");
                                break;
                        }
                    }
                } else {
                    // item.index points straight into the products array that onShow set for the
                    // current type.
                    Jewels.game.doodle.purchase(products[item.index]);

                    // Statistics: click_<product_id>
                    Jewels.game.doodle.logEvent("PARAM:action:store:click_" + products[item.index].getId());
                }
                // Every click on an Item is consumed, including clicks on the ad item while it is
                // drawn disabled.
                return true;
            } else if (target == close) {
                back();
                return true;
            }
        } else if (InputUtils.isBackKey(event)) {
            back();
            return true;
        }

        // Returning false leaves unhandled events to other listeners.
        return false;
    }

    private void back() {
        if (Jewels.state.isLose()) {
            screen.showLoseStage();
        } else {
            screen.showGameStage();
        }
    }

    /**
     * Must be called before the stage is shown; each call replaces the product list, so items
     * redraw for the new type on the next frame.
     */
    public void onShow(ProductType productType) {
        this.productType = productType;
        this.products = Product.of(productType);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (Jewels.game.doodle.isRewardedAdViewed()) {
            // The flag is cleared before the reward is granted, so one viewed ad grants once even
            // though act runs every frame; the reward goes to whatever productType is current when
            // act sees the flag.
            Jewels.game.doodle.setRewardedAdViewed(false);

            // Grant the user.
            switch (productType) {
                case Hyper:
                    Jewels.state.hyperCount++;
                    Jewels.state.hyperCountRewarded++;
                    // Stamping the view time starts the cooldown that getViewAdRemainingTime
                    // measures for this type only.
                    Jewels.state.hyperViewAdTime = currentTime();
                    Jewels.game.doodle.logEvent("PARAM:action:store:reward_hyper");
                    break;
                case Hammer:
                    Jewels.state.hammerCount++;
                    Jewels.state.hammerCountRewarded++;
                    Jewels.state.hammerViewAdTime = currentTime();
                    Jewels.game.doodle.logEvent("PARAM:action:store:reward_hammer");
                    break;
                case Shuffler:
                    Jewels.state.shufflerCount++;
                    Jewels.state.shufflerCountRewarded++;
                    Jewels.state.shufflerViewAdTime = currentTime();
                    Jewels.game.doodle.logEvent("PARAM:action:store:reward_shuffler");
                    break;
                case Swapper:
                    Jewels.state.swapperCount++;
                    Jewels.state.swapperCountRewarded++;
                    Jewels.state.swapperViewAdTime = currentTime();
                    Jewels.game.doodle.logEvent("PARAM:action:store:reward_swapper");
                    break;
            }
        }
    }

    /**
     * Returns the milliseconds until this type's next ad: positive while cooling down, zero or
     * negative once one is allowed. For example, a hammer ad viewed at time t and checked at t +
     * 3600000 gives t + 18000000 - (t + 3600000) = 14400000 ms, four hours.
     */
    private long getViewAdRemainingTime() {
        long viewAdTime, viewAdInterval;
        switch (productType) {
            case Hyper:
                viewAdTime = Jewels.state.hyperViewAdTime;
                viewAdInterval = VIEW_AD_INTERVAL_HYPER;
                break;
            case Hammer:
                viewAdTime = Jewels.state.hammerViewAdTime;
                viewAdInterval = VIEW_AD_INTERVAL_HAMMER;
                break;
            case Shuffler:
                viewAdTime = Jewels.state.shufflerViewAdTime;
                viewAdInterval = VIEW_AD_INTERVAL_SHUFFLER;
                break;
            case Swapper:
                viewAdTime = Jewels.state.swapperViewAdTime;
                viewAdInterval = VIEW_AD_INTERVAL_SWAPPER;
                break;
            default:
                throw new AssertionError();
        }
        return viewAdTime + viewAdInterval - currentTime();
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private class Item extends AbstractButton {
        /**
         * Shared by getPriceString and getTimeString; both return the builder itself, so each
         * result is only valid until the next call, and draw uses it at once.
         */
        private StringBuilder tempStringBuilder = new StringBuilder(8);

        public int index;

        public Item(int index, float x, float y) {
            this.index = index;
            setPosition(x, y);
            setSize(160f, 46f);
        }

        @Override
        public void draw(SpriteBatch batch, float alpha) {
            // The ad item shows the current type's icon with count 1, disabled with a countdown
            // during the cooldown, or disabled without a countdown when no ad is loaded.
            if (index == INDEX_REWARDED_AD) {
                drawProductIcon(batch, productType);
                drawProductCount(batch, 1);
                long remainingTime = getViewAdRemainingTime();
                if (remainingTime > 0) {
                    drawButton(batch, dialog_button_disabled);
                    drawTime(batch, remainingTime);
                } else {
                    boolean available = Jewels.game.doodle.isRewardedAdAvailable();
                    drawButton(batch, available ? (isPressed() ? dialog_button_pressed : dialog_button) : dialog_button_disabled);
                    drawPriceFreeAndRewardedAd(batch, available);
                }
            } else {
                Product product = products[index];
                drawProductIcon(batch, product.getType());
                drawProductCount(batch, product.getCount());
                drawButton(batch, isPressed() ? dialog_button_pressed : dialog_button);
                drawPrice(batch, product.getPrice());
            }
            // The ad-free badge is drawn last, so it lies over the button's top-right corner.
            if (index != INDEX_REWARDED_AD && products[index].getAdFree()) {
                drawAdFree(batch);
            }
        }

        private void drawProductIcon(SpriteBatch batch, ProductType productType) {
            // The icon is drawn at 60x60, starting 5 units below the item, so it extends past the
            // item's 46-unit height.
            batch.draw(getProductIcon(productType), getX(), getY() - 5f, 60f, 60f);
        }

        private void drawProductCount(SpriteBatch batch, int count) {
            GraphicsUtils.drawCentered(batch, store_count.get(count), getX() + 30f, getY() + 12f);
        }

        private void drawButton(SpriteBatch batch, TextureRegion region) {
            // The button covers x 66 to 158 of the 160-wide item; the price, time and labels are
            // placed from its left edge, and +46 is its horizontal centre.
            batch.draw(region, getX() + 66f, getY() + 4f, 92f, 39f);
        }

        private void drawPrice(SpriteBatch batch, float price) {
            Numbers.draw(batch, getPriceString(price), getX() + 66f + 46f, getY() + 4f + 9f, 20f, Numbers.Align.Center);
        }

        private void drawAdFree(SpriteBatch batch) {
            batch.draw(store_ad_free, getX() + 138f, getY() + 19f, 30f, 30f);
        }

        private void drawPriceFreeAndRewardedAd(SpriteBatch batch, boolean enabled) {
            batch.draw(store_price_free, getX() + 66f + 7f, getY() + 4f + 11f);
            batch.draw(enabled ? store_rewarded_ad : store_rewarded_ad_disabled, getX() + 66f + 49f, getY() + 4f + 6f);
        }

        private void drawTime(SpriteBatch batch, long remainingTime) {
            GraphicsUtils.pushColor(batch);
            batch.setColor(0.85f, 0.85f, 0.85f, 1f);
            // Drawn with a light grey tint; pushColor and popColor restore the batch colour for
            // the later draws.
            Fonts.draw(batch, getTimeString(remainingTime), getX() + 66f + 46f, getY() + 4f + 12f, 80f, 14f,
                    Fonts.Align.Center);
            GraphicsUtils.popColor(batch);
        }

        private TextureRegion getProductIcon(ProductType productType) {
            switch (productType) {
                case Hyper:
                    return store_hyper;
                case Hammer:
                    return store_hammer;
                case Shuffler:
                    return store_shuffler;
                case Swapper:
                    return store_swapper;
                default:
                    throw new AssertionError();
            }
        }

        private CharSequence getPriceString(float price) {
            tempStringBuilder.setLength(0);
            tempStringBuilder.append('$');
            // StringBuilder.append(float) uses Java's float formatting, so 0.99f gives "$0.99" but
            // 2f gives "$2.0".
            tempStringBuilder.append(price);
            return tempStringBuilder;
        }

        private CharSequence getTimeString(long remainingTime) {
            // Rounds up to whole seconds, so 1 ms left shows 00:01 rather than 00:00 while the
            // item is still disabled. For example, 61001 ms gives 62 s and "01:02", and 18000000
            // ms gives 18000 s and "5:00:00"; hours appear only when above zero and are not
            // zero-padded.
            int remainingSeconds = (int) ((remainingTime + 999L) / 1000L);
            int hours = remainingSeconds / 3600;
            remainingSeconds %= 3600;
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;
            tempStringBuilder.setLength(0);
            if (hours > 0) {
                tempStringBuilder.append(hours);
                tempStringBuilder.append(':');
            }
            if (minutes < 10) {
                tempStringBuilder.append('0');
            }
            tempStringBuilder.append(minutes);
            tempStringBuilder.append(':');
            if (seconds < 10) {
                tempStringBuilder.append('0');
            }
            tempStringBuilder.append(seconds);
            return tempStringBuilder;
        }
    }
}
