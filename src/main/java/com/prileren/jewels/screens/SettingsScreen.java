/*
 * Shows a new SettingsStage through StageScreen, which renders it and gives it input.
 */
package com.prileren.jewels.screens;

import com.prileren.jewels.scenes.SettingsStage;

/**
 * Settings screen.
 */
public class SettingsScreen extends StageScreen {

    public SettingsScreen() {
        super(new SettingsStage());
    }

}
