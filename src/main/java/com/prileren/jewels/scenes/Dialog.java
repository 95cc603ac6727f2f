/*
 * Modal dialog group covering the whole screen with a mask, a nine-patch panel, a content group
 * and buttons, hidden until show(). show() spreads the buttons evenly across the content width,
 * makes the group visible and takes keyboard and scroll focus so the back key reaches it; hide()
 * undoes both. A button click hides the dialog and reports the button's index through select().
 * The back key hides it and calls cancel(). Every event the dialog sees is stopped and handled.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.NinePatchImage;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.utils.InputUtils;

public class Dialog extends Group implements EventListener {

    public static final int contentWidth = 340;
    public static final int contentHeight = 110;
    /////////////////////////////////////////////////////////////////////////////
    private static final float dialogX = 48;
    private static final float dialogY = 360;
    private static final int dialogWidth = 384;
    private static final int dialogHeight = 215;

    private static final float contentX = 70;
    private static final float contentY = 443;

    private static final float buttonY = 382;
    private static final int buttonWidth = 92;
    private static final int buttonHeight = 39;
    private static final int padding = 22;

    /**
     * Optional; every callback is skipped while it is null.
     */
    protected Listener listener;

    protected Mask mask;
    protected NinePatchImage bg;
    protected Group content;
    protected Array<FontButton> buttons;

    public Dialog() {
        setSize(Assets.width, Assets.height);
        setVisible(false);
        addListener(this);

        addActor(mask = new Mask());

        bg = new NinePatchImage(Assets.ui().findRegion("dialog"), 24);
        bg.setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
        addActor(bg);

        content = new Group();
        content.setBounds(contentX, contentY, contentWidth, contentHeight);
        addActor(content);

        buttons = new Array<FontButton>(2);
    }

    public void setMask(float opacity) {
        mask.setOpacity(opacity);
    }

    public void addContent(Actor a) {
        content.addActor(a);
    }

    public void addButton(String text) {
        // The button's id is its index, 0 for the first, and select() later receives it.
        FontButton btn = new FontButton(buttons.size, text, 12);
        btn.setY(buttonY);
        btn.setSize(buttonWidth, buttonHeight);
        btn.setOrigin(buttonWidth / 2f, buttonHeight / 2f);
        btn.setTexture(Assets.ui(), "dialog_button");
        buttons.add(btn);
        addActor(btn);
        // The button also gets this dialog as a listener, so its clicks are handled while it is
        // the target, and stop() keeps them from bubbling to the dialog a second time.
        btn.addListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        if (buttons.size > 0) {
            // Integer arithmetic: two buttons give (340 - 184) / 2 = 78, placing them at x 109 and
            // 279 with 39 units to either side; three give 64 / 3 = 21 after truncation.
            float spacing = (contentWidth - buttonWidth * buttons.size) / buttons.size;
            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).setX(contentX + spacing / 2 + (buttonWidth + spacing) * i);
            }
        }

        setVisible(true);
        // The dialog must already be on a stage, since getStage() is used directly here and in
        // hide().
        getStage().setKeyboardFocus(this);
        getStage().setScrollFocus(this);
        if (listener != null) {
            listener.show();
        }
    }

    public void hide() {
        setVisible(false);
        getStage().setKeyboardFocus(null);
        getStage().setScrollFocus(null);
        if (listener != null) {
            listener.hide();
        }
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ClickEvent) {
            // hide() runs first, so the listener receives hide() before select() or cancel().
            hide();
            if (listener != null) {
                // The id is the index given to the button in addButton().
                listener.select(((SimpleButton) event.getTarget()).id);
            }
        } else if (InputUtils.isBackKey(event)) {
            hide();
            if (listener != null) {
                listener.cancel();
            }
        }
        // Every event is stopped and marked handled, so no ancestor listener sees it.
        event.stop();
        return true;
    }

    /**
     * Callbacks from the dialog: show and hide on visibility changes, cancel on the back key, and
     * select with the clicked button's index.
     */
    public interface Listener {

        void show();

        void hide();

        void cancel();

        void select(int result);
    }
}
