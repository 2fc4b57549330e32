/*
 * Opens its own Equalizer, BassBoost and PresetReverb on the audio session id given through
 * Builder, shows their state as sliders and spinners, and writes each user change to the effect,
 * to the static Settings fields and to the preferences. onViewCreated keeps a fixed order: the
 * effects are created first, loadSettings fills Settings, the controls are built from it, and only
 * then are the kept values pushed into the effects and setEqualizerEnabled run, because that
 * method touches controls that must already exist. The effects are released in onDestroyView, or
 * at once if creating them fails.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer;

import android.content.res.ColorStateList;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

/**
 * Equalizer screen for one audio session: an on/off switch, the Equalizer's presets, one slider
 * per band, bass boost and a reverb preset. Every change is applied to the effects, kept in
 * Settings and saved through PreferenceHelper, from where LocalPlayback applies it again to the
 * next stream. Band levels are kept in millibels, as Equalizer.setBandLevel takes them.
 */
public class DialogEqualizerFragment extends DialogFragment {

    /**
     * Argument keys written by Builder and read in onViewCreated; a key that was never set reads
     * as 0, which as a color is fully transparent.
     */
    private static final String ARG_AUDIO_SESSION_ID = "audio_session_id";
    private static final String ARG_THEME_COLOR = "theme_color";
    private static final String ARG_TEXT_COLOR = "text_color";
    private static final String ARG_ACCENT_ALPHA = "accent_alpha";
    private static final String ARG_DARK_COLOR = "dark_color";
    private static final String ARG_ACCENT_COLOR = "accent_color";

    /**
     * Effects owned by this fragment; releaseEffects releases them and sets them back to null.
     */
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private PresetReverb mPresetReverb;

    /**
     * Lowest band level in millibels. Seek bar progress is the level minus this value, so with a
     * range of -1500 to 1500 mB a level of 0 mB sits at progress 1500.
     */
    private short mMinLevel;
    private int mTextColor;
    /**
     * One seek bar per band, indexed by band number like Settings.seekbarpos.
     */
    private SeekBar[] mBandSeekBars;
    private Spinner mPresetSpinner;
    private Spinner mReverbSpinner;
    private SeekBar mBassSeekBar;

    public DialogEqualizerFragment() {
        // Required empty public constructor
    }

    /**
     * Callers set the arguments through Builder, so they travel as fragment arguments rather than
     * constructor parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equalizer_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if the fragment has no arguments; Builder.build always sets them.
        Bundle args = requireArguments();
        int sessionId = args.getInt(ARG_AUDIO_SESSION_ID);

        try {
            // Priority 0, the same as the effects LocalPlayback attaches to this session.
            mEqualizer = new Equalizer(0, sessionId);
            mBassBoost = new BassBoost(0, sessionId);
            mPresetReverb = new PresetReverb(0, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whichever effects were created before the failure, then closes the dialog,
            // since the code below needs all three.
            releaseEffects();
            dismissAllowingStateLoss();
            return;
        }

        mTextColor = args.getInt(ARG_TEXT_COLOR);
        int accentColor = args.getInt(ARG_ACCENT_COLOR);
        int accentAlpha = args.getInt(ARG_ACCENT_ALPHA);
        view.setBackgroundColor(args.getInt(ARG_THEME_COLOR));
        view.findViewById(R.id.equalizer_header_ll).setBackgroundColor(args.getInt(ARG_DARK_COLOR));
        ((TextView) view.findViewById(R.id.equalizer_title_tv)).setTextColor(mTextColor);
        ((TextView) view.findViewById(R.id.equalizer_preset_tv)).setTextColor(mTextColor);
        ((TextView) view.findViewById(R.id.equalizer_bass_tv)).setTextColor(mTextColor);
        ((TextView) view.findViewById(R.id.equalizer_reverb_tv)).setTextColor(mTextColor);
        // Closing only dismisses; the effects are released in onDestroyView.
        view.findViewById(R.id.equalizer_close_ib).setOnClickListener(v -> dismiss());

        // Band count and level range come from the device's Equalizer; getBandLevelRange returns
        // {min, max} in millibels.
        short bands = mEqualizer.getNumberOfBands();
        mMinLevel = mEqualizer.getBandLevelRange()[0];
        short maxLevel = mEqualizer.getBandLevelRange()[1];
        // Has to run before the seek bars are built, because it makes sure Settings.seekbarpos has
        // an entry for every band.
        loadSettings(bands);

        // Presets: position 0 is "custom", position n is the Equalizer's preset n - 1.
        String[] presets = new String[mEqualizer.getNumberOfPresets() + 1];
        presets[0] = getString(R.string.equalizer_custom);
        // Preset i goes to index i + 1; with three presets the array has four entries and the loop
        // runs for i = 0, 1, 2.
        for (short i = 0; i < presets.length - 1; i++) {
            presets[i + 1] = mEqualizer.getPresetName(i);
        }
        // A kept position past the end of this device's list falls back to 0, custom, so
        // setSelection below stays in range.
        if (Settings.presetPos >= presets.length) {
            Settings.presetPos = 0;
        }

        LinearLayout bandsLayout = view.findViewById(R.id.equalizer_bands_ll);
        mBandSeekBars = new SeekBar[bands];
        for (short i = 0; i < bands; i++) {
            final short band = i;
            // Label and seek bar are added in turn, so the layout alternates label, bar for each
            // band.
            TextView label = new TextView(requireContext());
            label.setTextColor(mTextColor);
            // getCenterFreq is in milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60 Hz,
            // while 14000000 becomes 14000 Hz and takes the kHz branch as 14000 / 1000f = 14.0.
            int hz = mEqualizer.getCenterFreq(band) / 1000;
            label.setText(hz < 1000 ? getString(R.string.equalizer_band_hz, hz) : getString(R.string.equalizer_band_khz, hz / 1000f));
            bandsLayout.addView(label);

            SeekBar seekBar = new SeekBar(requireContext());
            // The bar spans the width of the level range: -1500 to 1500 mB gives a max of 3000.
            seekBar.setMax(maxLevel - mMinLevel);
            // A kept level of 300 mB with a minimum of -1500 becomes progress 1800.
            seekBar.setProgress(Settings.seekbarpos[band] - mMinLevel);
            tintSeekBar(seekBar, accentColor, accentAlpha);
            seekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls from the preset spinner arrive with fromUser false and
                    // stop here, so applying a preset doesn't reset it to custom.
                    if (!fromUser)
                        return;
                    // Progress back to millibels: 1800 + (-1500) = 300 mB.
                    short level = (short) (progress + mMinLevel);
                    mEqualizer.setBandLevel(band, level);
                    Settings.seekbarpos[band] = level;
                    // Moving a band leaves the chosen preset.
                    Settings.presetPos = 0;
                    // Position 0 in the preset listener only records the position and saves, so no
                    // band is moved back.
                    mPresetSpinner.setSelection(0);
                    saveSettings();
                }
            });
            bandsLayout.addView(seekBar);
            mBandSeekBars[band] = seekBar;
        }

        mPresetSpinner = view.findViewById(R.id.equalizer_preset_spinner);
        mPresetSpinner.setAdapter(createAdapter(presets));
        mPresetSpinner.setSelection(Settings.presetPos);
        mPresetSpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A preset is applied by the Equalizer itself, then its resulting band levels are
                // read back into Settings and the bars so screen, saved state and sound agree;
                // position 0, custom, leaves the bands alone.
                if (position > 0) {
                    // Spinner position 2 selects Equalizer preset 1.
                    mEqualizer.usePreset((short) (position - 1));
                    for (short i = 0; i < mBandSeekBars.length; i++) {
                        Settings.seekbarpos[i] = mEqualizer.getBandLevel(i);
                        mBandSeekBars[i].setProgress(Settings.seekbarpos[i] - mMinLevel);
                    }
                }
                Settings.presetPos = position;
                saveSettings();
            }
        });

        mBassSeekBar = view.findViewById(R.id.equalizer_bass_sb);
        // Bass progress is used as the strength directly, with no offset.
        mBassSeekBar.setProgress(Settings.bassStrength);
        tintSeekBar(mBassSeekBar, accentColor, accentAlpha);
        mBassSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                // The value is kept and saved even where the device can't set a strength.
                Settings.bassStrength = (short) progress;
                if (mBassBoost.getStrengthSupported()) {
                    mBassBoost.setStrength(Settings.bassStrength);
                }
                saveSettings();
            }
        });

        mReverbSpinner = view.findViewById(R.id.equalizer_reverb_spinner);
        mReverbSpinner.setAdapter(createAdapter(getResources().getStringArray(R.array.equalizer_reverb_presets)));
        // The spinner position is passed straight to setPreset, so entry n of the reverb array is
        // shown for reverb preset n.
        mReverbSpinner.setSelection(Settings.reverbPreset);
        mReverbSpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Settings.reverbPreset = (short) position;
                mPresetReverb.setPreset(Settings.reverbPreset);
                saveSettings();
            }
        });

        // The effects this screen opened get the kept state, so screen and sound agree.
        for (short i = 0; i < bands; i++) {
            // Applies each band's kept level; with no saved state every entry is 0 mB, a flat
            // curve.
            mEqualizer.setBandLevel(i, (short) Settings.seekbarpos[i]);
        }
        if (mBassBoost.getStrengthSupported()) {
            mBassBoost.setStrength(Settings.bassStrength);
        }
        mPresetReverb.setPreset(Settings.reverbPreset);
        // Runs only now, because it enables or disables all the spinners and bars together with
        // the effects.
        setEqualizerEnabled(Settings.isEqualizerEnabled);

        Switch enableSwitch = view.findViewById(R.id.equalizer_switch);
        // setChecked comes before the listener is attached, so it neither calls the listener nor
        // saves.
        enableSwitch.setChecked(Settings.isEqualizerEnabled);
        enableSwitch.setThumbTintList(ColorStateList.valueOf(accentColor));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.isEqualizerEnabled = isChecked;
                setEqualizerEnabled(isChecked);
                saveSettings();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the effects whenever the view goes; the next onViewCreated creates new ones.
        releaseEffects();
    }

    /**
     * Fills Settings from the saved preferences unless that was already done here or by
     * LocalPlayback. Without saved band levels every band starts flat (0 mB).
     */
    private void loadSettings(short bands) {
        // Settings is static, so the preferences are read once; later screens use the values
        // already in memory.
        if (!Settings.isEqualizerReloaded) {
            String saved = PreferenceHelper.getInstance().getEqualizerStatus();
            if (!saved.isEmpty()) {
                EqualizerSettings settings = new Gson().fromJson(saved, EqualizerSettings.class);
                Settings.seekbarpos = settings.seekbarpos;
                Settings.presetPos = settings.presetPos;
                Settings.reverbPreset = settings.reverbPreset;
                Settings.bassStrength = settings.bassStrength;
            }
            Settings.isEqualizerEnabled = PreferenceHelper.getInstance().getCheckIfActive();
            Settings.isEqualizerReloaded = true;
        }
        // LocalPlayback reads one level per band from this array.
        if (Settings.seekbarpos == null || Settings.seekbarpos.length < bands) {
            // A kept array shorter than this device's band count is replaced with a flat one and
            // the preset reset to custom: for 5 bands and a saved array of 3, all 5 start at 0 mB.
            // Longer arrays are kept as they are.
            Settings.seekbarpos = new int[bands];
            Settings.presetPos = 0;
        }
    }

    /**
     * Keeps Settings.equalizerModel current and saves the state read back by LocalPlayback.
     */
    private void saveSettings() {
        // Created on the first save; after that the same object is updated.
        if (Settings.equalizerModel == null) {
            Settings.equalizerModel = new EqualizerModel();
        }
        // The array reference is shared, not copied, so the model follows later in-place band
        // changes.
        Settings.equalizerModel.setSeekbarpos(Settings.seekbarpos);
        Settings.equalizerModel.setPresetPos(Settings.presetPos);
        Settings.equalizerModel.setReverbPreset(Settings.reverbPreset);
        Settings.equalizerModel.setBassStrength(Settings.bassStrength);

        // Only these four fields go into the JSON, the same ones loadSettings reads back.
        EqualizerSettings settings = new EqualizerSettings();
        settings.seekbarpos = Settings.seekbarpos;
        settings.presetPos = Settings.presetPos;
        settings.reverbPreset = Settings.reverbPreset;
        settings.bassStrength = Settings.bassStrength;

        // The on/off state is saved apart from the JSON, under its own preference.
        PreferenceHelper.getInstance().setCheckIfActive(Settings.isEqualizerEnabled);
        PreferenceHelper.getInstance().saveEqualizerStatus(new Gson().toJson(settings));
    }

    private void setEqualizerEnabled(boolean enabled) {
        // Switching off keeps the effects' settings; the controls are disabled alongside so they
        // take no input while off.
        mEqualizer.setEnabled(enabled);
        mBassBoost.setEnabled(enabled);
        mPresetReverb.setEnabled(enabled);

        mPresetSpinner.setEnabled(enabled);
        mReverbSpinner.setEnabled(enabled);
        mBassSeekBar.setEnabled(enabled);
        // mBandSeekBars has to be filled already; this method is only called after the band loop.
        for (SeekBar seekBar : mBandSeekBars) {
            seekBar.setEnabled(enabled);
        }
    }

    private void releaseEffects() {
        // The null checks let this run after a partial failure in onViewCreated and again in
        // onDestroyView without releasing anything twice.
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        if (mBassBoost != null) {
            mBassBoost.release();
            mBassBoost = null;
        }
        if (mPresetReverb != null) {
            mPresetReverb.release();
            mPresetReverb = null;
        }
    }

    private void tintSeekBar(SeekBar seekBar, int accentColor, int accentAlpha) {
        seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
        // The unfilled part of the bar is tinted with the accentAlpha value, used as a color.
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(accentAlpha));
    }

    private ArrayAdapter<String> createAdapter(String[] items) {
        // Overrides getView so the closed spinner shows its text in the theme text color; the
        // drop-down rows use the standard layout set below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(mTextColor);
                return textView;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Lets the anonymous seek bar listeners implement only onProgressChanged.
     */
    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Lets the anonymous spinner listeners implement only onItemSelected.
     */
    private abstract static class SimpleItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Collects the arguments in one Bundle; each setter returns the builder for chaining, and
     * build hands the Bundle to a new fragment.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle();

        public Builder setAudioSessionId(int audioSessionId) {
            mArgs.putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
            return this;
        }

        public Builder themeColor(int color) {
            mArgs.putInt(ARG_THEME_COLOR, color);
            return this;
        }

        public Builder textColor(int color) {
            mArgs.putInt(ARG_TEXT_COLOR, color);
            return this;
        }

        public Builder accentAlpha(int color) {
            mArgs.putInt(ARG_ACCENT_ALPHA, color);
            return this;
        }

        public Builder darkColor(int color) {
            mArgs.putInt(ARG_DARK_COLOR, color);
            return this;
        }

        public Builder setAccentColor(int color) {
            mArgs.putInt(ARG_ACCENT_COLOR, color);
            return this;
        }

        /**
         * Each call makes a new fragment with the collected Bundle as its arguments.
         */
        public DialogEqualizerFragment build() {
            DialogEqualizerFragment fragment = new DialogEqualizerFragment();
            fragment.setArguments(mArgs);
            return fragment;
        }
    }
}
