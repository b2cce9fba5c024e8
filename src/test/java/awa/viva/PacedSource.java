/*
 * Serves AudioRecord reads under Robolectric from a looping sample array and sleeps after each
 * read for as long as the samples would take at the rate, so readers run at microphone pace.
 * Sources come from an array, from tone() as one second of sine, or from wav() reading a 16-bit
 * mono PCM file chunk by chunk.
 */
package awa.viva;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The microphone under Robolectric: loops the given samples, paced like a real microphone at rate. */
class PacedSource implements ShadowAudioRecord.AudioRecordSource {
    /**
     * volatile so an array replaced from another thread is seen by the reading thread.
     */
    volatile short[] samples;
    final int rate;
    /**
     * Index of the next sample, wrapping at the array's end and carried across reads.
     */
    private int position;

    PacedSource(short[] samples, int rate) {
        this.samples = samples;
        this.rate = rate;
    }

    /**
     * One second at the rate; a whole number of hertz gives whole cycles, so the loop joins
     * without a jump: 1000 Hz at 48000 is 48 samples per cycle.
     */
    static PacedSource tone(double frequency, double amplitude, int rate) {
        short[] samples = new short[rate];
        for (int i = 0; i < rate; i++)
            samples[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * frequency * i / rate));
        return new PacedSource(samples, rate);
    }

    /** A 16-bit mono PCM WAV file. */
    static PacedSource wav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[12];
            in.readFully(header);
            int rate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                // Chunk lengths are little-endian and readInt reads big-endian, hence the swap.
                int length = Integer.reverseBytes(in.readInt());
                String name = new String(id, "US-ASCII");
                if (name.equals("fmt ")) {
                    byte[] fmt = new byte[length];
                    in.readFully(fmt);
                    int channels = (fmt[2] & 0xFF) | (fmt[3] & 0xFF) << 8;
                    int bits = (fmt[14] & 0xFF) | (fmt[15] & 0xFF) << 8;
                    if (channels != 1 || bits != 16)
                        throw new IOException("not a 16-bit mono WAV: " + file);
                    rate = (fmt[4] & 0xFF) | (fmt[5] & 0xFF) << 8 | (fmt[6] & 0xFF) << 16 | (fmt[7] & 0xFF) << 24;
                } else if (name.equals("data")) {
                    short[] samples = new short[length / 2];
                    for (int i = 0; i < samples.length; i++)
                        samples[i] = Short.reverseBytes(in.readShort());
                    return new PacedSource(samples, rate);
                } else {
                    // Chunks are padded to an even length.
                    in.skipBytes(length + (length & 1));
                }
            }
        }
    }

    @Override
    public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
        for (int i = 0; i < size; i++) {
            audioData[offset + i] = samples[position];
            position = (position + 1) % samples.length;
        }
        try {
            // 4800 samples at 48000 sleep 100 ms; isBlocking is not looked at.
            Thread.sleep(size * 1000L / rate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
