package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's audio effects engine, which the host leaves out: Robolectric's effects answer a
 * parameter nothing has set yet with 4 bytes whatever its size (so BassBoost.getProperties() throws)
 * and give the equalizer no level range. These answer such parameters as an effects engine does by
 * default: a 5-band equalizer from -15 dB to +15 dB, every level and strength 0, bass boost supported.
 */
public final class DeviceAudioEffects {

    private DeviceAudioEffects() {
    }

    private static int id(ByteBuffer key, int index) {
        return key.order(ByteOrder.nativeOrder()).getInt(index * 4);
    }

    private static Optional<ByteBuffer> value(int bytes, Number... values) {
        ByteBuffer value = ByteBuffer.allocate(bytes * values.length).order(ByteOrder.nativeOrder());
        for (Number v : values) {
            if (bytes == 2) value.putShort(v.shortValue());
            else value.putInt(v.intValue());
        }
        value.rewind();
        return Optional.of(value);
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            switch (id(key, 0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return value(2, -1500, 1500);
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    return value(2, 0);
                case Equalizer.PARAM_CENTER_FREQ:
                    // 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz, in milliHertz
                    return value(4, new int[] {60000, 230000, 910000, 3600000, 14000000}[id(key, 1)]);
                default:
                    return super.getDefaultParameter(key);
            }
        }
    }

    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return id(key, 0) == BassBoost.PARAM_STRENGTH_SUPPORTED ? value(4, 1) : value(2, 0);
        }
    }

    @Implements(PresetReverb.class)
    public static class DevicePresetReverb extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            return value(2, PresetReverb.PRESET_NONE);
        }
    }
}
