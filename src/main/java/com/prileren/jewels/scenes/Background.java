/*
 * Backdrop actor that draws the chosen background id and mask opacity through Backgrounds.draw.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.prileren.jewels.assets.Backgrounds;

public class Background extends Actor {

	private int image;
	private float mask;

	public Background() {
		image = Backgrounds.None;
		mask = 0;
		// Touches pass through it to other actors.
		setTouchable(Touchable.disabled);
	}

	public void setImage(int id) {
		image = id;
	}

	public void setMask(float opacity) {
		mask = opacity;
	}

	public void setBackground(int id, float topMask) {
		setImage(id);
		setMask(topMask);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The actor's own position, size, colour and parentAlpha are not used; only the stored id
		// and mask are passed on.
		Backgrounds.draw(batch, image, mask);
	}
}
