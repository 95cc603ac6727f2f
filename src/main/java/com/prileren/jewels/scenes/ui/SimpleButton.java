/*
 * Draws a button from up to three texture regions chosen by state: disabled, else pressed, else
 * normal, with the normal region standing in for any missing one. It can also widen or narrow its
 * touch area by a fixed margin on every side, and carries an id fixed at construction.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SimpleButton extends AbstractButton {

	private TextureRegion normalTexture;
	private TextureRegion pressedTexture;
	private TextureRegion disabledTexture;
	private float touchableEdge;

	public final int id;

	public SimpleButton(int id) {
		this.id = id;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (!isEnabled()) {
			drawTexture(batch, parentAlpha, disabledTexture);
		} else if (isPressed()) {
			drawTexture(batch, parentAlpha, pressedTexture);
		} else
			drawTexture(batch, parentAlpha, normalTexture);
	}

	/**
	 * Tints with the actor color times parentAlpha and restores the batch's previous color
	 * afterwards. The simpler draw call is used when there is no scale or rotation.
	 */
	protected void drawTexture(SpriteBatch batch, float parentAlpha, TextureRegion texture) {
		if (texture == null) {
			texture = normalTexture;
		}
		float oldColor = batch.getColor().toFloatBits();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		float rotation = getRotation();
		if (scaleX == 1 && scaleY == 1 && rotation == 0) {
			batch.draw(texture, getX(), getY(), getWidth(), getHeight());
		} else {
			batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, scaleY, rotation);
		}
		batch.setColor(oldColor);
	}

	/**
	 * Looks up name, name_pressed and name_disabled. findRegion returns null for a missing region,
	 * so that state falls back to the normal region when drawn.
	 */
	public void setTexture(TextureAtlas atlas, String name) {
		setTexture(atlas.findRegion(name), atlas.findRegion(name + "_pressed"), atlas.findRegion(name + "_disabled"));
	}

	public void setTexture(TextureRegion normalTexture) {
		setTexture(normalTexture, null);
	}

	public void setTexture(TextureRegion normalTexture, TextureRegion pressedTexture) {
		setTexture(normalTexture, pressedTexture, null);
	}

	public void setTexture(TextureRegion normalTexture, TextureRegion pressedTexture, TextureRegion disabledTexture) {
		this.normalTexture = normalTexture;
		this.pressedTexture = pressedTexture;
		this.disabledTexture = disabledTexture;
	}

	public void setNormalTexture(TextureRegion normalTexture) {
		this.normalTexture = normalTexture;
	}

	public void setPressedTexture(TextureRegion pressedTexture) {
		this.pressedTexture = pressedTexture;
	}

	public void setDisabledTexture(TextureRegion disabledTexture) {
		this.disabledTexture = disabledTexture;
	}

	public float getTouchableEdge() {
		return touchableEdge;
	}

	public void setTouchableEdge(float touchableEdge) {
		this.touchableEdge = touchableEdge;
	}

	/**
	 * A nonzero edge replaces the inherited test with a box extended by that many units on each
	 * side: edge 10 on a 100 by 40 button accepts x from -10 up to 110. A negative edge shrinks
	 * the box.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (touchableEdge == 0) {
			return super.hit(x, y, touchable);
		}
		if (touchable && getTouchable() != Touchable.enabled)
			return null;
		return x >= -touchableEdge && x < getWidth() + touchableEdge && y >= -touchableEdge && y < getHeight() + touchableEdge ? this : null;
	}
}
