package host;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the audio-jack breathalyser that the breathalyser screens
 * (pam/activity/BreathalyzerActivitySquareWave and its S3 variant) listen to, heard through the
 * phone's microphone (Robolectric's AudioRecord). Plugged in with a reading (the headset
 * broadcast, with a microphone), it plays what such a device plays: its ready tone (900 Hz) for
 * 10 s from the first listen, the start of a blow (850 Hz) for 1 s, then the reading's tone for
 * 5 s, then silence. With no reading it stays out and the microphone hears silence. A read takes
 * as long as its samples last. The screens work their reading out from what they hear.
 */
public final class Breathalyser {

    private static float reading;
    private static long started;
    private static long played;

    private Breathalyser() {
    }

    /** Plugs the device in with a reading at the given frequency (Hz); none (0) leaves it out. */
    public static void plug(float hz) {
        synchronized (Breathalyser.class) {
            reading = hz;
            started = 0;
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                hear(data, offset, size, record.getSampleRate());
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        if (hz > 0) {
            Intent plugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1)
                    .putExtra("name", "breathalyser");
            RuntimeEnvironment.getApplication().sendStickyBroadcast(plugged);
        }
    }

    private static synchronized void hear(short[] data, int offset, int size, int rate) {
        long now = System.currentTimeMillis();
        if (started == 0) {
            started = now;
        }
        long time = now - started;
        float hz = reading == 0 ? 0 : time < 10000 ? 900 : time < 11000 ? 850 : time < 16000 ? reading : 0;
        for (int i = 0; i < size; i++, played++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * played / rate));
        }
    }
}
