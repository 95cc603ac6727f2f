/*
 * Base for full-screen pages drawn inside a frame. The constructor dims the background and lays
 * out the frame edges, a title image chosen by the subclass name, a content group and a back
 * button. Subclasses add their widgets through addContent(), which places them in the content
 * group's coordinates. The stage listens to its own events. On a back-button click or the back key
 * it plays the button sound and calls back(), which by default hands over to the game's back() and
 * can be overridden.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.utils.InputUtils;

public abstract class AbstractFrameStage extends JewelsStage implements EventListener {

    public static final int ID_BACK = 0;
    /////////////////////////////////////////////////////////////////////////////
    private static final int frameX = 24;
    private static final int frameX2 = 44;
    private static final int frameX3 = 436;
    private static final int frameY = 108;

    private static final int titleX = 12;
    private static final int titleY = 602;
    private static final int titleWidth = 456;
    private static final int titleHeight = 156;

    private static final int hWidth = 392;
    private static final int hHeight = 20;

    private static final int vWidth = 20;
    private static final int vHeight = 565;
    /////////////////////////////////////////////////////////////////////////////
    protected static final int contentWidth = 390;
    protected static final int contentHeight = 472;

    private static final int backX = 24;
    private static final int backY = 28;
    /////////////////////////////////////////////////////////////////////////////
    private static final int contentX = 45;
    /**
     * Content sits one unit inside the frame: x 45 is just past the left edge's end at 44, y 129
     * just past the bottom edge's top at 128, and its 390 width fits inside the bottom edge's 392.
     */
    private static final int contentY = 129;

    private Group content;
    private SimpleButton btn_back;

    public AbstractFrameStage() {
        addListener(this);
        setBackgroundMask(Assets.maskOpacity);

        TextureAtlas atlas = Assets.ui();

        SimpleImage frame_left = new SimpleImage(atlas, "frame_left");
        frame_left.setBounds(frameX, frameY, vWidth, vHeight);
        addActor(frame_left);

        SimpleImage frame_right = new SimpleImage(atlas, "frame_right");
        frame_right.setBounds(frameX3, frameY, vWidth, vHeight);
        addActor(frame_right);

        SimpleImage frame_bottom = new SimpleImage(atlas, "frame_bottom");
        // The left edge spans x 24 to 44, so the bottom edge starts at 44 and its 392 width ends
        // at 436, where the right edge begins.
        frame_bottom.setBounds(frameX2, frameY, hWidth, hHeight);
        addActor(frame_bottom);

        // getName() runs inside the superclass constructor, before subclass field initializers, so
        // it must return a value that does not depend on subclass instance fields.
        SimpleImage frame_title = new SimpleImage(atlas, "frame_title_" + getName());
        frame_title.setBounds(titleX, titleY, titleWidth, titleHeight);
        addActor(frame_title);

        content = new Group();
        content.setBounds(contentX, contentY, contentWidth, contentHeight);
        addActor(content);

        btn_back = Buttons.back(ID_BACK, backX, backY);
        addActor(btn_back);
    }

    public void addContent(Actor actor) {
        content.addActor(actor);
    }

    @Override
    public boolean handle(Event event) {
        // Clicks on anything other than the back button are ignored here.
        if (event instanceof ClickEvent) {
            if (event.getTarget() == btn_back) {
                Audios.playSound(Audios.Button);
                back();
            }
        } else if (InputUtils.isBackKey(event)) {
            Audios.playSound(Audios.Button);
            back();
        }
        // Returning false leaves the event unmarked as handled, so other listeners still see it.
        return false;
    }

    public void back() {
        Jewels.game.back();
    }

    /**
     * Suffix of the title region name in the UI atlas.
     */
    protected abstract String getName();
}
