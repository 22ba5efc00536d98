/*
 * Checks host behaviour that no single scene owns: loading ends on exactly the 25th frame with the
 * loop settings it sets, the touch queue keeps event order while merging queued drags, and ids
 * without art come back as placeholder images instead of failing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import org.junit.jupiter.api.Test;

class HostTest {

	@Test
	void loadingRunsToTheStartSceneWithItsLoopSettings() throws Exception {
		GameScreen screen = Harness.create();
		// After 24 frames loading is still on, and the 25th frame ends it; this is the count boot
		// relies on.
		for (int i = 0; i < 24; i++) {
			screen.frame();
		}
		assertTrue(screen.loading);
		screen.frame();
		assertFalse(screen.loading);
		assertEquals(0, Game.scene);
		assertEquals(0, screen.sceneManager.getCurrentScene());
		assertEquals(70L, BaseScreen.config.frameDelay);
		assertTrue(BaseScreen.config.fixedStep);
		assertTrue(BaseScreen.config.lowLatency);
	}

	@Test
	void touchEventsArriveInOrderWithOnlyTheNewestQueuedDrag() {
		// With repeat events off each event is delivered once; of the two queued drags only the
		// later one survives, so four adds give three events.
		TouchInput.setRepeatEvents(false);
		TouchInput.add(1, 10, 20, 1);
		TouchInput.add(2, 30, 40, 1);
		TouchInput.add(2, 50, 60, 1);
		TouchInput.add(3, 50, 60, 1);
		int[][] seen = new int[3][];
		for (int i = 0; i < 3; i++) {
			assertTrue(TouchInput.hasEvent());
			seen[i] = new int[] { TouchInput.getEventType(), TouchInput.getX(), TouchInput.getY() };
		}
		assertFalse(TouchInput.hasEvent());
		assertEquals(List.of(1, 2, 3), List.of(seen[0][0], seen[1][0], seen[2][0]));
		// The one drag delivered carries the later drag's point (50, 60).
		assertEquals(List.of(50, 60), List.of(seen[1][1], seen[1][2]));
	}

	@Test
	void missingArtGivesPlaceholders() {
		GameImage image = ResourceLoader.getImage(99999);
		// The placeholder is 32 wide, transparent at its centre pixel and opaque in its left
		// column.
		assertEquals(32, image.getWidth());
		assertEquals(0, image.image.getRGB(10, 10) >>> 24);
		assertTrue((image.image.getRGB(0, 10) >>> 24) > 0);
		Button[] cells = ResourceLoader.loadButtons(99998);
		// The 96 cells cover character codes 32 to 127, so a glyph's cell is its code minus 32;
		// the space cell is blank and the 'A' cell has more than 10 visible pixels.
		assertEquals(96, cells.length);
		assertEquals(0, opaque(cells[0].image.image));
		assertTrue(opaque(cells['A' - 32].image.image) > 10);
	}

	private static int opaque(BufferedImage image) {
		// Counts pixels whose alpha, the top 8 bits of getRGB, is nonzero.
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				count += (image.getRGB(x, y) >>> 24) > 0 ? 1 : 0;
			}
		}
		return count;
	}
}
