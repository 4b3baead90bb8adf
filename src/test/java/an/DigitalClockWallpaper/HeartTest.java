/*
 * Drives one Heart through its frames: four calls to frame step its alpha down 128, 85, 42, 0
 * while it is not done, and the fifth call retires it.
 */
package an.DigitalClockWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeartTest {
	@Test
	public void heartFadesInOverAQuarterOfItsLifeThenOutAndRetires() {
		Heart heart = new Heart(100, 200, 4, null, 0);
		int[] alphas = {128, 85, 42, 0};
		for (int alpha : alphas) {
			heart.frame();
			assertEquals(alpha, heart.alpha);
			assertFalse(heart.isDone());
		}
		// After all four frames the position has moved by exactly one deltaX and one deltaY in
		// total, compared with a tolerance of 0.001.
		assertEquals(100 + heart.deltaX, heart.x, 1e-3);
		assertEquals(200 + heart.deltaY, heart.y, 1e-3);
		heart.frame();
		assertTrue(heart.isDone());
	}
}
