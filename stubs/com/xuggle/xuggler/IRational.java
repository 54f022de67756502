/*
 * Stand-in for xuggle's IRational (xuggle is not served): a rational number such as a frame rate.
 */
package com.xuggle.xuggler;

public class IRational {

	private final int numerator;
	private final int denominator;

	private IRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public static IRational make(int numerator, int denominator) {
		return new IRational(numerator, denominator);
	}

	public double getDouble() {
		return (double) numerator / denominator;
	}

}
