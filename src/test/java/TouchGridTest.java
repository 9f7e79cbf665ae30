/*
 * Checks TouchGrid's cell lookup for one press point and one release point, and checks that after
 * reset a new press is ignored until stop is called.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchGridTest {
	@Test
	public void reportsTheCellsPressedAndReleasedAndTakesANewPressOnlyAfterStop() {
		TouchGrid.init();
		TouchGrid.clearCells();
		int left = TouchGrid.addCell(0, 0, 100, 100);
		int right = TouchGrid.addCell(200, 0, 100, 100);
		TouchGrid.reset();
		TouchGrid.press(50, 50);
		TouchGrid.setRelease(250, 100);
		TouchGrid.computeCells();
		assertEquals(left, TouchGrid.getPressedCell());
		assertEquals(right, TouchGrid.getReleasedCell());
		assertTrue(TouchGrid.isReleased());

		TouchGrid.reset();
		TouchGrid.press(250, 50);
		TouchGrid.computeCells();
		// No stop followed the first gesture, so this press inside right still reports -1. After
		// stop, the same press finds right.
		assertEquals(-1, TouchGrid.getPressedCell());
		assertFalse(TouchGrid.isReleased());
		TouchGrid.stop();
		TouchGrid.press(250, 50);
		TouchGrid.computeCells();
		assertEquals(right, TouchGrid.getPressedCell());
	}
}
