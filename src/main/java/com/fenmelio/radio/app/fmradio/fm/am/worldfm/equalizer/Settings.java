package com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer;

/**
 * Current equalizer state shared by the equalizer screen and LocalPlayback. Band levels in
 * seekbarpos are in millibels, one entry per Equalizer band. presetPos is the position in the
 * preset list of the screen, where 0 means custom band levels.
 */
public class Settings {

    public static boolean isEqualizerEnabled = false;
    // True once these fields hold the saved state, so it is not read again from the preferences.
    public static boolean isEqualizerReloaded = false;
    public static int[] seekbarpos;
    public static int presetPos = 0;
    public static short reverbPreset = 0;
    public static short bassStrength = 0;
    public static EqualizerModel equalizerModel;
}
