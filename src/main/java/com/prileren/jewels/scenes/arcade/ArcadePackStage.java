/*
 * Builds the arcade pack menu: a scrolling list with seven ArcadePackButton entries, stacked so
 * pack 1 is at the top. Clicks on a button are handled here rather than in the button. An unlocked
 * pack plays a sound and asks the ArcadeScreen for that pack's level stage. A locked or
 * coming-soon pack only plays its own sound. The buttons ask this stage whether the list is being
 * dragged.
 */
package com.prileren.jewels.scenes.arcade;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.scenes.ClickEvent;
import com.prileren.jewels.scenes.ui.ScrollList;
import com.prileren.jewels.screens.ArcadeScreen;

public class ArcadePackStage extends AbstractArcadeStage {
    private ScrollList list;

    public ArcadePackStage(ArcadeScreen screen) {
        super(screen);
        setBackgroundImage(Backgrounds.ArcadeMain);
        list = new ScrollList();
        list.setBounds(35, 148, 410, 479);
        // 1120 equals seven rows of 160, the full height of every button stacked.
        list.setListHeight(1120);
        addContent(list);

        for (int i = 1; i <= 7; i++) {
            ArcadePackButton button = new ArcadePackButton(this, i);
            // Y grows upward, so pack 1 sits at 6 * 160 + 3 = 963 and pack 7 at 3; each 154-high
            // button leaves a 6-pixel gap to the next row.
            button.setBounds(0, (7 - i) * 160 + 3, 410, 154);
            list.addActor(button);
        }
    }

    @Override
    public boolean handle(Event e) {
        // handleClick always returns false, so a click is still passed on to the parent handler
        // after it is acted on.
        if (e instanceof ClickEvent && handleClick((ClickEvent) e)) return true;
        return super.handle(e);
    }

    private boolean handleClick(ClickEvent e) {
        // A click that ends a drag is ignored, so scrolling the list does not open a pack.
        if (e.getTarget() instanceof ArcadePackButton && !list.isDragging()) {
            ArcadePackButton button = (ArcadePackButton) e.getTarget();

            if (button.isUnlocked()) {
                Audios.playSound(Audios.ArcadeButton);
                screen.showLevelStage(button.getPack());
            } else if (!button.isComingSoon()) {
                Audios.playSound(Audios.Locked);
            } else {
                Audios.playSound(Audios.ComingSoon);
            }
        }

        return false;
    }

    @Override
    public void onBack() {
        // Going back scrolls the list to progress 0.
        list.setProgress(0);
    }

    public boolean isScrolling() {
        return list.isDragging();
    }
}
