/*
 * Splits x into even- and odd-indexed samples, transforms each half recursively, and combines them
 * with the factors e^(-2*pi*i*k/n). Returns a new array and does not modify x.
 */
package com.milenex.rhmessenger.audio.fft;

/**
 * Recursive radix-2 Cooley-Tukey transform; the input length must be a power of 2.
 */
public class FFT {

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        // A length of 1 ends the recursion; an odd length fails once it is reached, so 6 splits
        // into 3 and throws there.
        if (n % 2 != 0) {
            throw new IllegalArgumentException("length is not a power of 2");
        }
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            // half is reused for the odd samples once the even transform has returned.
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * k * Math.PI / n;
            Complex wk = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(wk);
            y[k + n / 2] = even[k].minus(wk);
        }
        return y;
    }
}
