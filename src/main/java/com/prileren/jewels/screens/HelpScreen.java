/*
 * Shows a new HelpStage through StageScreen, which renders it and routes input.
 */
package com.prileren.jewels.screens;

import com.prileren.jewels.scenes.HelpStage;

/**
 * Help screen.
 */
public class HelpScreen extends StageScreen {

    public HelpScreen() {
        super(new HelpStage());
    }

}
