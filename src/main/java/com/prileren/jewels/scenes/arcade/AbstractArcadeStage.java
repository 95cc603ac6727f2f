/*
 * Base stage for the arcade menus. It builds a fixed frame, title and leaf artwork around a
 * content area that subclasses fill through addContent. Content is added first, then the back
 * button, then the artwork group, so the artwork draws on top. The artwork group ignores touches,
 * so clicks reach the content and the back button underneath. Both the back button and the device
 * back key send the user back through ArcadeScreen.back.
 */
package com.prileren.jewels.scenes.arcade;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.scenes.Buttons;
import com.prileren.jewels.scenes.ClickEvent;
import com.prileren.jewels.scenes.JewelsStage;
import com.prileren.jewels.scenes.ui.SimpleButton;
import com.prileren.jewels.scenes.ui.SimpleImage;
import com.prileren.jewels.screens.ArcadeScreen;
import com.prileren.jewels.utils.InputUtils;

public abstract class AbstractArcadeStage extends JewelsStage implements EventListener {
	
	public final ArcadeScreen screen;
	
	private SimpleButton btn_back;
	private Group image_group;
	private Group content;
	
	public static final int ID_BACK = 0;
	
	/**
	 * The frame encloses x 30 to 450 (30+420, and 434+16) and y 132 to 643. The bottom strip
	 * covers 132 to 148, the sides cover 148 to 627 (148+479), and the top strip starts at 627.
	 */
	private static final int frameX = 30, frameY = 132, vHeight = 479,
			vWidth = 16, hHeight = 16, hWidth = 420, 
			titleHeight = 161, titleWidth = 474,
			titleX = 3, titleY = 633, frameX2 = 434, 
			frameY2 = 148, frameY3 = 627;
	private static final int backX = 30, backY = 28;
	
	public AbstractArcadeStage(ArcadeScreen screen) {
		this.screen = screen;
		addListener(this);
		setBackgroundMask(Assets.maskOpacity);
		
		content = new Group();
		addActor(content);
		
		btn_back = Buttons.back(ID_BACK, backX, backY);
		addActor(btn_back);
		
		image_group = new Group();
		// Disabled touch lets hits fall through the overlay artwork; without transforms the group
		// draws children at its own offset without pushing a matrix.
		image_group.setTouchable(Touchable.disabled);
		image_group.setTransform(false);
		addActor(image_group);
		
		TextureAtlas arcadeAtlas = Assets.arcade();
		SimpleImage frameLeft = new SimpleImage(arcadeAtlas, "arcade_frame_left");
		frameLeft.setBounds(frameX, frameY2, vWidth, vHeight);
		image_group.addActor(frameLeft);
		SimpleImage frameRight = new SimpleImage(arcadeAtlas, "arcade_frame_right");
		frameRight.setBounds(frameX2, frameY2, vWidth, vHeight);
		image_group.addActor(frameRight);
		SimpleImage frameTop = new SimpleImage(arcadeAtlas, "arcade_frame_top");
		frameTop.setBounds(frameX, frameY3, hWidth, hHeight);
		image_group.addActor(frameTop);
		SimpleImage frameBottom = new SimpleImage(arcadeAtlas, "arcade_frame_bottom");
		frameBottom.setBounds(frameX, frameY, hWidth, hHeight);
		image_group.addActor(frameBottom);
		
		SimpleImage title = new SimpleImage(arcadeAtlas, "arcade_title");
		title.setBounds(titleX, titleY, titleWidth, titleHeight);
		image_group.addActor(title);
		SimpleImage leaf_left = new SimpleImage(arcadeAtlas, "arcade_leaf_left");
		leaf_left.setBounds(0, frameY2-9, 112, 661);
		image_group.addActor(leaf_left);
		SimpleImage leaf_right = new SimpleImage(arcadeAtlas, "arcade_leaf_right");
		leaf_right.setBounds(frameX2-72, frameY2-19, 118, 671);
		image_group.addActor(leaf_right);
		SimpleImage leaf_top = new SimpleImage(arcadeAtlas, "arcade_leaf_top");
		leaf_top.setBounds(222, 733, 114, 67);
		image_group.addActor(leaf_top);
		SimpleImage leaf_back = new SimpleImage(arcadeAtlas, "arcade_leaf_back");
		leaf_back.setBounds(backX+2, backY-2, 117, 63);
		image_group.addActor(leaf_back);
	}
	
	protected void addContent(Actor actor) {
		content.addActor(actor);
	}
	
	/**
	 * Always returns false, so the event keeps propagating and subclasses that fall back to this
	 * method still see it.
	 */
	@Override
	public boolean handle(Event event) {
		if(event instanceof ClickEvent) {
			if(event.getTarget() == btn_back) {
				Audios.playSound(Audios.Button);
				screen.back();
			}
		} else if(InputUtils.isBackKey(event)) {
			Audios.playSound(Audios.Button);
			screen.back();
		}
		return false;
	}
	
	/**
	 * Hook for subclasses to reset their own view state.
	 */
	public abstract void onBack(); 
}
