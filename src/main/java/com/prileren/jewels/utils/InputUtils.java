package com.prileren.jewels.utils;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class InputUtils {
    public static boolean isBackKey(Event event) {
        return event instanceof InputEvent && isBackKey((InputEvent) event);
    }

    public static boolean isBackKey(InputEvent event) {
        // Only key-up counts, so a single press is reported once, not on both down and up.
        return event.getType() == InputEvent.Type.keyUp && isBackKey(event.getKeyCode());
    }

    /**
     * Checks if a key code is for the back key.
     *
     * @param keyCode the key code
     * @return {@code true} if it is
     */
    public static boolean isBackKey(int keyCode) {
        // ESCAPE is accepted as back so desktop builds behave like Android.
        return keyCode == Keys.BACK || keyCode == Keys.ESCAPE;
    }
}
