/*
 * Immutable complex number for the FFT: each arithmetic method returns a new object and leaves
 * both operands unchanged.
 */
package com.milenex.rhmessenger.audio.fft;

/**
 * Immutable complex number for the FFT.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    Complex times(Complex b) {
        // (a+bi)(c+di) = (ac-bd) + (ad+bc)i.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }
}
