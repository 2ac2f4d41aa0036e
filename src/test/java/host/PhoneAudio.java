package host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The phone's audio output as the app reads it (src/test/resources/robolectric.properties names it):
 * Robolectric's AudioTrack with this phone's native output rate, 44100 Hz (Robolectric's answers
 * 0), and writes of samples that take as long as the samples last, as a phone plays them.
 */
@Implements(AudioTrack.class)
public class PhoneAudio extends ShadowAudioTrack {

    public static final int SAMPLE_RATE = 44100;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return SAMPLE_RATE;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        try {
            Thread.sleep(size * 1000L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
