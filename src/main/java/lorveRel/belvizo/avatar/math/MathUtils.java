package lorveRel.belvizo.avatar.math;

import android.graphics.RectF;

import java.util.Random;

public class MathUtils {

	/** Floats closer than this count as equal. */
	private static final float FLOAT_ROUNDING_ERROR = 0.000001f;

	private static final Random random = new Random();

	public static boolean fEqual(float a, float b) {
		return Math.abs(a - b) <= FLOAT_ROUNDING_ERROR;
	}

	/** A number from 0 (inclusive) to range (exclusive): it picks an index of an array of that size. */
	public static int random(int range) {
		return random.nextInt(range);
	}

	/** A number from start to end, both inclusive. */
	public static int random(int start, int end) {
		return start + random.nextInt(end - start + 1);
	}

	/** A number from 0 (inclusive) to range (exclusive). */
	public static float random(float range) {
		return random.nextFloat() * range;
	}

	/** A number from start (inclusive) to end (exclusive). */
	public static float random(float start, float end) {
		return start + random.nextFloat() * (end - start);
	}

	public static boolean nextBoolean() {
		return random.nextBoolean();
	}

	/** True with the given chance, from 0 to 1. */
	public static boolean randomBoolean(float chance) {
		return random.nextFloat() < chance;
	}

	public static int clamp(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : value > max ? max : value;
	}

	/** True when the two rectangles share some area. */
	public static boolean overlap(RectF r1, RectF r2) {
		return r1.left < r2.right && r2.left < r1.right && r1.top < r2.bottom && r2.top < r1.bottom;
	}
}
