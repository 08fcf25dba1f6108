package lorveRel.belvizo.avatar.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;

/** The rules the games' collisions and random choices rest on. */
public class MathUtilsTest {

	@Test
	public void boundsOverlapOnlyWhenTheyShareArea() {
		RectF bird = new RectF(36, 420, 107, 502);
		assertTrue(MathUtils.overlap(bird, new RectF(100, 500, 163, 957))); // a corner in the totem
		assertTrue(MathUtils.overlap(bird, new RectF(0, 0, 480, 800))); // inside
		assertFalse(MathUtils.overlap(bird, new RectF(107, 0, 170, 800))); // edge to edge
		assertFalse(MathUtils.overlap(bird, new RectF(36, 502, 107, 600))); // standing on it
		assertFalse(MathUtils.overlap(bird, new RectF(200, 420, 263, 502))); // beside
	}

	@Test
	public void randomIndexNeverReachesItsBound() {
		int[] seen = new int[3];
		for (int i = 0; i < 3000; i++) seen[MathUtils.random(3)]++; // an index out of 0..2 throws here
		for (int count : seen) assertTrue(count > 0);
		for (int i = 0; i < 100; i++) assertEquals(0, MathUtils.random(1));
	}
}
