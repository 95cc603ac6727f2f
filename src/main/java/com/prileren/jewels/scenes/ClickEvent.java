package com.prileren.jewels.scenes;

import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * Fired by a button from its own actor when it is clicked; it bubbles up to the stage's listeners.
 */
public class ClickEvent extends Event {
}
