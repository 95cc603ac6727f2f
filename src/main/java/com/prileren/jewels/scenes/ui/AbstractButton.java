/*
 * Base for touch buttons: a ClickListener turns each completed click into a pooled ClickEvent
 * fired on the actor. Enabled state is the actor's touchable flag, so a disabled button gets no
 * clicks.
 */
package com.prileren.jewels.scenes.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.scenes.ClickEvent;

public class AbstractButton extends Actor {
    public AbstractButton() {
        addListener(clickListener);
    }

    public boolean isPressed() {
        return clickListener.isPressed();
    }

    public boolean isEnabled() {
        return getTouchable() == Touchable.enabled;
    }

    public void enable() {
        setTouchable(Touchable.enabled);
    }

    public void disable() {
        setTouchable(Touchable.disabled);
    }

    protected final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The event goes back to the pool right after fire returns, so handlers must not keep
            // a reference to it.
            ClickEvent clickEvent = Pools.obtain(ClickEvent.class);
            event.getListenerActor().fire(clickEvent);
            Pools.free(clickEvent);
        }
    };
}
