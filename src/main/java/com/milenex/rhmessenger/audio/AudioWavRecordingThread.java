/*
 * Captures microphone audio on its own thread and writes it as a WAV file. A header with zero
 * length is written first, raw samples are appended while isRecording holds, and then the header
 * is rewritten with the real data length. The capture buffer is the one held by AudioRecordData,
 * which an AudioVisualizerThread reads during the recording. The handler gets onRecordingError
 * when the microphone cannot be opened, and otherwise onRecordSuccess or onRecordSaveError after
 * cleanup. stopRecording, called from another thread, ends the loop and waits for it.
 */
package com.milenex.rhmessenger.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a WAV file (PCM 16 bit, mono, 44.1 kHz) until stopRecording. The
 * samples also go through AudioRecordData to an AudioVisualizerThread, which reports the FFT to
 * the handler for the level display.
 */
public class AudioWavRecordingThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(AudioWavRecordingThread.class);

    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 1;
    static final int BITS_PER_SAMPLE = 16;
    /**
     * Size of the RIFF/WAVE header, which sits ahead of the samples.
     */
    static final int HEADER_SIZE = 44;
    /**
     * The visualizer reads 1024 samples of 2 bytes from the shared buffer.
     */
    private static final int MIN_BUFFER = 2048;

    private final String fileName;
    private final AudioRecordingHandler handler;
    /**
     * Volatile, so the loop on this thread sees the write stopRecording makes from another thread.
     */
    private volatile boolean isRecording = true;

    public AudioWavRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    /**
     * Ends the recording and waits (up to a second) until the file is complete.
     */
    public void stopRecording() {
        isRecording = false;
        // On the recording thread itself, join would wait the whole timeout for its own end, so
        // there only the flag is cleared.
        if (Thread.currentThread() != this) {
            try {
                // Returns after a second even if the file is not complete yet.
                join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // At least 2048 bytes, so the visualizer's 1024 two-byte samples fit, or the device
        // minimum when that is larger.
        int bufferSize = Math.max(MIN_BUFFER, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // The constructor can return an unusable object without throwing; throwing here sends
            // that case to the same error path.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("AudioRecord not initialized");
            }
        } catch (Exception e) {
            logger.error("Cannot open the microphone", e);
            if (handler != null) {
                handler.onRecordingError();
            }
            return;
        }

        // The shared buffer is created before the visualizer thread starts reading it.
        AudioRecordData.getInstace().createBuffer(bufferSize);
        byte[] buffer = AudioRecordData.getInstace().getBuffer();
        AudioVisualizerThread visualizer = new AudioVisualizerThread(handler);
        RandomAccessFile file = null;
        boolean saved = false;
        try {
            File target = new File(fileName);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            file = new RandomAccessFile(target, "rw");
            // Truncates what an earlier file of the same name held.
            file.setLength(0);
            // The placeholder reserves the 44 bytes that are overwritten after the loop.
            file.write(wavHeader(0));
            record.startRecording();
            visualizer.start();
            long dataLength = 0;
            while (isRecording) {
                int read = record.read(buffer, 0, buffer.length);
                // read can return 0 or a negative error code; only bytes actually read are written
                // and counted.
                if (read > 0) {
                    file.write(buffer, 0, read);
                    dataLength += read;
                }
            }
            file.seek(0);
            // Example: 2 seconds is 88200 bytes a second times 2, which gives a data size of
            // 176400 and a RIFF size of 176436.
            file.write(wavHeader((int) dataLength));
            saved = true;
        } catch (IOException e) {
            logger.error("Cannot write " + fileName, e);
        } finally {
            // The visualizer is stopped before AudioRecordData.stop, so it no longer reads the
            // shared buffer.
            visualizer.stopVisualizer();
            try {
                record.stop();
            } catch (Exception e) {
                logger.error("Cannot stop the recording", e);
            }
            record.release();
            AudioRecordData.getInstace().stop();
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // A failed close may leave the file incomplete, so it is reported as a save
                    // error.
                    saved = false;
                }
            }
        }
        if (handler != null) {
            if (saved) {
                handler.onRecordSuccess();
            } else {
                handler.onRecordSaveError();
            }
        }
    }

    /**
     * The 44-byte RIFF/WAVE header of a PCM file holding dataLength bytes of samples.
     */
    static byte[] wavHeader(int dataLength) {
        // 44100 samples times 1 channel times 2 bytes gives 88200 bytes a second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // RIFF chunk size: the whole file minus the 8 bytes of "RIFF" and this field.
        putInt(h, 4, 36 + dataLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // Size of the fmt chunk body, 16 for PCM, followed by format code 1 for uncompressed PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align: bytes per sample frame, 2 here.
        putShort(h, 32, CHANNELS * BITS_PER_SAMPLE / 8);
        putShort(h, 34, BITS_PER_SAMPLE);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int v) {
        // Little-endian: lowest byte first, as WAV requires.
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
        b[offset + 2] = (byte) (v >> 16);
        b[offset + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
    }
}
