/*
 * Holds the latest equalizer values as a model object; DialogEqualizerFragment.saveSettings
 * refills it from Settings on every change.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer;

/**
 * Equalizer values kept in Settings.equalizerModel.
 */
public class EqualizerModel {

    private int[] seekbarpos;
    private int presetPos;
    private short reverbPreset;
    private short bassStrength;

    public EqualizerModel() {
    }

    /**
     * Stores the array itself, so later in-place band changes in Settings.seekbarpos show here
     * too.
     */
    public void setSeekbarpos(int[] seekbarpos) {
        this.seekbarpos = seekbarpos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }
}
