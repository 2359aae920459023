/*
 * Checks the fixed-point helpers against double arithmetic at 4096 units to one: signed products
 * and quotients, overflow in mul, rounding in toInt, and sin and cos.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class FixedPointTest {

	private static final int HALF = FixedPoint.toFixed(1) / 2;

	/**
	 * Turns whole degrees into fixed-point radians as d * PI / 180; 90 gives about 6434.
	 */
	private static int degrees(int d) {
		return FixedPoint.div(FixedPoint.mul(FixedPoint.toFixed(d), FixedPoint.PI), FixedPoint.toFixed(180));
	}

	@Test
	public void mulAndDivKeepSignsWithWholeAndFractionalOperands() {
		assertEquals(FixedPoint.toFixed(-3) / 2, FixedPoint.mul(FixedPoint.toFixed(-3), HALF));
		assertEquals((int) (3.5 * -2.5 * 4096), FixedPoint.mul(FixedPoint.toFixed(3) + HALF, FixedPoint.toFixed(-2) - HALF));
		assertEquals(FixedPoint.toFixed(3) + HALF, FixedPoint.div(FixedPoint.toFixed(7), FixedPoint.toFixed(2)));
		assertEquals((int) (-7 / 2.5 * 4096), FixedPoint.div(FixedPoint.toFixed(-7), FixedPoint.toFixed(2) + HALF));
	}

	@Test(expected = ArithmeticException.class)
	public void mulThrowsOnOverflow() {
		// 1000.5 squared is about 1,001,000, and its fixed-point form, near 4.1e9, is past the int
		// range.
		FixedPoint.mul(FixedPoint.toFixed(1000) + HALF, FixedPoint.toFixed(1000) + HALF);
	}

	@Test
	public void toIntRoundsHalvesAwayFromZero() {
		assertEquals(2, FixedPoint.toInt(FixedPoint.toFixed(1) + HALF));
		assertEquals(1, FixedPoint.toInt(FixedPoint.toFixed(1) + HALF - 1));
		assertEquals(-2, FixedPoint.toInt(-FixedPoint.toFixed(1) - HALF));
	}

	@Test
	public void sinAndCosFollowEachQuadrant() {
		// Steps of 30 from -60 to 390 cover each quadrant, a negative angle and more than a full
		// turn.
		for (int d = -60; d <= 390; d += 30) {
			assertEquals("sin " + d, Math.sin(Math.toRadians(d)), FixedPoint.sin(degrees(d)) / 4096.0, 0.002);
			assertEquals("cos " + d, Math.cos(Math.toRadians(d)), FixedPoint.cos(degrees(d)) / 4096.0, 0.002);
		}
	}
}
