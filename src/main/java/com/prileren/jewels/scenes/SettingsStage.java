/*
 * Shows three labelled toggles for sound, music and hints that flip flags on the shared
 * Jewels.state. A click on a toggle reaches handle, which inverts the matching flag and plays the
 * button sound. act then copies all three flags back into the toggles every frame, so the toggles
 * only display the state and never own it. Any other event is passed to the parent stage.
 */
package com.prileren.jewels.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.prileren.jewels.Jewels;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.assets.Backgrounds;
import com.prileren.jewels.scenes.ui.AbstractButton;
import com.prileren.jewels.scenes.ui.SimpleImage;

public class SettingsStage extends AbstractFrameStage {
    private SettingsToggle sound_toggle;

    private SettingsToggle music_toggle;

    private SettingsToggle hints_toggle;

    public SettingsStage() {
        setBackgroundImage(Backgrounds.Settings);

        TextureAtlas atlas = Assets.ui();

        SimpleImage settings_sound = new SimpleImage(atlas, "settings_sound");
        settings_sound.setPosition(36f, 368f);
        SimpleImage settings_music = new SimpleImage(atlas, "settings_music");
        settings_music.setPosition(36f, 256f);
        SimpleImage settings_hints = new SimpleImage(atlas, "settings_hints");
        settings_hints.setPosition(36f, 129f);

        sound_toggle = new SettingsToggle();
        sound_toggle.setPosition(220f, 368f);
        music_toggle = new SettingsToggle();
        music_toggle.setPosition(220f, 256f);
        hints_toggle = new SettingsToggle();
        hints_toggle.setPosition(220f, 144f);

        addContent(settings_sound);
        addContent(settings_music);
        addContent(settings_hints);
        addContent(sound_toggle);
        addContent(music_toggle);
        addContent(hints_toggle);
    }

    @Override
    public boolean handle(Event event) {
        // Only a ClickEvent whose target is one of the three toggles is consumed here; clicks on
        // the labels or anywhere else fall through to super.handle.
        if (event instanceof ClickEvent) {
            Actor target = event.getTarget();
            if (target == sound_toggle) {
                Jewels.state.sound = !Jewels.state.sound;
                Audios.playSound(Audios.Button);
                return true;
            } else if (target == music_toggle) {
                Jewels.state.music = !Jewels.state.music;
                Audios.playSound(Audios.Button);
                // Music also calls updateMusicState after the flag flips, so playback follows the
                // new value at once.
                Audios.updateMusicState();
                return true;
            } else if (target == hints_toggle) {
                Jewels.state.hints = !Jewels.state.hints;
                Audios.playSound(Audios.Button);
                return true;
            }
        }

        return super.handle(event);
    }

    @Override
    public void act(float delta) {
        // Selection is pushed from Jewels.state before super.act on every frame, so a toggle shows
        // any change to these flags, whether made by a click here or elsewhere, by the next act
        // call.
        sound_toggle.setSelected(Jewels.state.sound);
        music_toggle.setSelected(Jewels.state.music);
        hints_toggle.setSelected(Jewels.state.hints);

        super.act(delta);
    }

    @Override
    protected String getName() {
        return "settings";
    }

    /**
     * A 102x40 button that draws a track with a knob: the knob sits on the left when selected and
     * on the right otherwise.
     */
    private static class SettingsToggle extends AbstractButton {
        private TextureRegion bg;

        private TextureRegion on;
        private TextureRegion off;

        /**
         * Changed only through setSelected, which the stage's act calls; a click on the toggle
         * doesn't change it directly.
         */
        private boolean selected;

        public SettingsToggle() {
            TextureAtlas atlas = Assets.ui();
            bg = atlas.findRegion("settings_toggle");
            on = atlas.findRegion("settings_toggle_on");
            off = atlas.findRegion("settings_toggle_off");

            setSize(102f, 40f);
        }

        @Override
        public void draw(SpriteBatch batch, float alpha) {
            // While pressed, the knob keeps its side but swaps its on/off image, previewing the
            // state the click will produce; the track is drawn one pixel below y.
            float x = getX();
            float y = getY();

            // background
            batch.draw(bg, x, y - 1);

            // toggle
            if (isSelected()) {
                // left
                batch.draw(isPressed() ? off : on, x + 4f, y + 3f);
            } else {
                // right
                batch.draw(isPressed() ? on : off, x + 64f, y + 3f);
            }
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
