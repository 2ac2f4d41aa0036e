// Stand-in for libgdx's old audio-analysis FFT (com.badlogic.gdx.audio.analysis.FFT, in no
// artifact the registry serves): a radix-2 fast Fourier transform of a block of real samples,
// unnormalised (a full-scale sine of amplitude A gives A * timeSize / 2 at its bin). Only the
// members the app calls.
package com.badlogic.gdx.audio.analysis;

public class FFT {

	private final int timeSize;
	private final float[] real;
	private final float[] imag;

	/** timeSize: the block length, a power of two; sampleRate: samples per second */
	public FFT(int timeSize, float sampleRate) {
		if (timeSize < 1 || (timeSize & (timeSize - 1)) != 0) {
			throw new IllegalArgumentException("FFT: timeSize must be a power of two, not " + timeSize);
		}
		this.timeSize = timeSize;
		real = new float[timeSize];
		imag = new float[timeSize];
	}

	/** transforms the first timeSize samples; bin i is the frequency i * sampleRate / timeSize */
	public void forward(float[] buffer) {
		if (buffer.length < timeSize) {
			throw new IllegalArgumentException("FFT: the buffer holds " + buffer.length + " samples, fewer than " + timeSize);
		}
		// samples in bit-reversed order, then butterflies of growing size
		int bits = Integer.numberOfTrailingZeros(timeSize);
		for (int i = 0; i < timeSize; i++) {
			int j = bits == 0 ? 0 : Integer.reverse(i) >>> (32 - bits);
			real[j] = buffer[i];
			imag[j] = 0f;
		}
		for (int size = 2; size <= timeSize; size <<= 1) {
			int half = size >> 1;
			double angle = -2 * Math.PI / size;
			for (int k = 0; k < half; k++) {
				float wr = (float) Math.cos(angle * k);
				float wi = (float) Math.sin(angle * k);
				for (int start = 0; start < timeSize; start += size) {
					int a = start + k;
					int b = a + half;
					float tr = wr * real[b] - wi * imag[b];
					float ti = wr * imag[b] + wi * real[b];
					real[b] = real[a] - tr;
					imag[b] = imag[a] - ti;
					real[a] += tr;
					imag[a] += ti;
				}
			}
		}
	}

	public float[] getRealPart() {
		return real;
	}

	public float[] getImaginaryPart() {
		return imag;
	}
}
