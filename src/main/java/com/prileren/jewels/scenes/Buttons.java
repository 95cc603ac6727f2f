/*
 * Factory methods for the standard buttons. Each sets the UI atlas texture, the size and origin or
 * touch edge, and the overloads taking a position build the base variant and then place it.
 */
package com.prileren.jewels.scenes;

import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.scenes.ui.FontButton;
import com.prileren.jewels.scenes.ui.SimpleButton;

public class Buttons {

	public static FontButton common(int id, String text) {
		FontButton btn = new FontButton(id, text, 18);
		btn.setTexture(Assets.ui(), "btn_common");
		// Only x is fixed here; y comes from the overload or the caller.
		btn.setX(96);
		btn.setSize(288, 69);
		// Origin near the centre, 144 of 288 and 33 of 69, the point scene2d scales and rotates
		// about.
		btn.setOrigin(144, 33);
		return btn;
	}

	public static FontButton common(int id, String text, int y) {
		FontButton btn = common(id, text);
		btn.setY(y);
		return btn;
	}

	public static FontButton label(int id, String text) {
		FontButton btn = new FontButton(id, text, 18);
		btn.setTexture(Assets.ui(), "btn_label");
		btn.setX(145);
		btn.setSize(190, 60);
		btn.setOrigin(95, 29);
		btn.setMaxWidth(152);
		return btn;
	}

	public static FontButton label(int id, String text, int y) {
		FontButton btn = label(id, text);
		btn.setY(y);
		return btn;
	}

	public static SimpleButton small(int id, String name) {
		SimpleButton btn = new SimpleButton(id);
		btn.setTexture(Assets.ui(), name);
		btn.setSize(66f, 68f);
		btn.setTouchableEdge(5f);
		return btn;
	}

	public static SimpleButton small(int id, String name, int x, int y) {
		SimpleButton btn = small(id, name);
		btn.setPosition(x, y);
		return btn;
	}

	public static SimpleButton back(int id) {
		SimpleButton btn = new SimpleButton(id);
		btn.setTexture(Assets.ui(), "btn_back");
		btn.setSize(111, 60);
		// Origin near the centre of the 111 by 60 button.
		btn.setOrigin(55, 30);
		btn.setTouchableEdge(20f);
		return btn;
	}

	public static SimpleButton back(int id, int x, int y) {
		SimpleButton btn = back(id);
		btn.setPosition(x, y);
		return btn;
	}
}
