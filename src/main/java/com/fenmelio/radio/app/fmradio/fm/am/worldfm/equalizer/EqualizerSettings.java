package com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer;

/**
 * Saved form of the equalizer state, stored as JSON through PreferenceHelper.saveEqualizerStatus.
 */
public class EqualizerSettings {

    public int[] seekbarpos;
    public int presetPos;
    public short reverbPreset;
    public short bassStrength;

    public EqualizerSettings() {
    }
}
