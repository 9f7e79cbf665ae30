/*
 * Points the record store at a JUnit temporary folder and checks that a record not yet written
 * does not open. It then writes ints and booleans through Helper's shared output streams, saves
 * them as record 1 of SAVE, and reads them back through Helper.dataInput.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.impl.Const;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordWrittenThroughRecordStoreReadsBack() throws Exception {
		Const.rms_Tmp_Path = folder.getRoot().getPath();
		assertFalse(Helper.openRecord("SAVE", 1));
		Helper.byteOutput = new ByteArrayOutputStream();
		Helper.dataOutput = new DataOutputStream(Helper.byteOutput);
		Helper.writeInts(new int[] {3, 5});
		Helper.writeBooleans(new boolean[] {true, false});
		assertEquals(1, Helper.saveRecord("SAVE", 1));
		assertTrue(Helper.openRecord("SAVE", 1));
		// writeInts puts the array's length, 2, ahead of its values.
		assertEquals(2, Helper.dataInput.readInt());
		assertEquals(3, Helper.dataInput.readInt());
		assertEquals(5, Helper.dataInput.readInt());
		assertArrayEquals(new boolean[] {true, false}, Helper.readBooleans());
	}
}
