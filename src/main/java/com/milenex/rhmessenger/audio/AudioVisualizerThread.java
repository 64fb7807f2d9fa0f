/*
 * Turns the shared recording buffer into FFT frames in a loop: while recording, each pass reads
 * the first 1024 16-bit samples from AudioRecordData, scales them, runs FFT.fft and passes the
 * packed bytes to the handler. stopVisualizer ends the loop and detaches the handler.
 */
package com.milenex.rhmessenger.audio;

import com.milenex.rhmessenger.audio.fft.Complex;
import com.milenex.rhmessenger.audio.fft.FFT;

public class AudioVisualizerThread extends Thread {

	private static final int FFT_POINTS = 1024;
	private static final int MAGIC_SCALE = 10;
	private volatile boolean isRecording;
	
	private AudioRecordingHandler handler = null;

	public AudioVisualizerThread(AudioRecordingHandler handler) {
	    this.handler = handler;
		this.isRecording = true;
	}

	public void stopVisualizer() {
		this.isRecording = false;
        this.handler = null;
	}

	@Override
	public void run() {
		super.run();
		while (isRecording) {
			proceed();
		}
	}

	private void proceed() {
		byte[] audioBuffer = AudioRecordData.getInstace().getBuffer();
		Complex[] complexSignal = new Complex[FFT_POINTS];
		for (int i = 0 ; i < FFT_POINTS; i++) {
			try {
				// 16-bit little-endian PCM sample normalized to [-1, 1)
				double temp = (double)(audioBuffer[i * 2] & 0xFF | audioBuffer[2 * i + 1] << 8) / 32768.0;
				complexSignal[i] = new Complex(MAGIC_SCALE * temp, 0.0);
			} catch (Exception e) {
				// If the buffer is null or shorter than 2048 bytes, each missing sample becomes
				// zero.
				complexSignal[i] = new Complex(0, 0);
			}
		}
		Complex[] y = FFT.fft(complexSignal);
		byte[] y_byte = new byte[y.length * 2];
		// Slots 0 and 1 take the real parts of the first and last bins, and every other bin i
		// fills slots 2i and 2i+1; each double is truncated to int and only its low 8 bits are
		// kept, so 200.0 becomes -56.
		y_byte[0] = (byte) y[0].re();
		y_byte[1] = (byte) y[y.length - 1].re();
		for (int i = 1; i < y.length - 1; i++) {
			y_byte[i * 2] = (byte)y[i].re();
			y_byte[i * 2 + 1] = (byte) y[i].im();
		}
		AudioRecordingHandler currentHandler = handler;
		if (currentHandler != null)
		    currentHandler.onFftDataCapture(y_byte);
	}
}
