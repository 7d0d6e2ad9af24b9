/*
 * Tests NativePartTranceiver directly with events built by Viewer.event. An add-option event must
 * reach its listener with agent, type and payload intact. Truncated events, and events of a code
 * or class the listener does not handle, must be dropped. A ByteUtil little-endian char must read
 * back as written.
 */
package net.jallanor.anysupport.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.viewer.Viewer;

/**
 * The event header rules the tranceiver applies before it dispatches, and the ByteUtil reads it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePartTranceiverTest {

	private final NativePartTranceiver tranceiver = new NativePartTranceiver();
	private final List<String> received = new ArrayList<>();

	@Test
	public void addOptionEventKeepsAgentTypeAndPayload() {
		tranceiver.SetNativePartAddOptionEventListener((agentID, type, payload) -> received.add(agentID + "/" + type + "/" + Arrays.toString(payload)));

		tranceiver.onNativePartEventReceived(Viewer.event(5, 20, 3, new byte[] {0, 0, 1, (byte) 187}));

		// 187 prints as -69 because Java bytes are signed (187 - 256).
		assertEquals(Arrays.asList("3/20/[0, 0, 1, -69]"), received);
	}

	@Test
	public void truncatedOrUnknownEventsAreDropped() {
		tranceiver.SetNativePartFileTransferListener(agentID -> received.add("start " + agentID));
		byte[] complete = Viewer.event(6, 1, 2, new byte[0]);
		byte[] longerThanSent = Viewer.event(4, 2, 0, new byte[] {'h', 0});
		// Removing the last byte leaves the header's length field larger than the bytes that
		// follow.
		longerThanSent = Arrays.copyOf(longerThanSent, longerThanSent.length - 1);

		// A header cut to five bytes.
		tranceiver.onNativePartEventReceived(Arrays.copyOf(complete, 5));
		tranceiver.onNativePartEventReceived(longerThanSent);
		// Class 6 code 2, and class 9, are not delivered as a file-transfer start, so only the
		// complete 6/1 event gives "start 2".
		tranceiver.onNativePartEventReceived(Viewer.event(6, 2, 2, new byte[0]));
		tranceiver.onNativePartEventReceived(Viewer.event(9, 1, 2, new byte[0]));
		tranceiver.onNativePartEventReceived(complete);

		assertEquals(Arrays.asList("start 2"), received);
	}

	@Test
	public void littleEndianCharReadsWhatWasWritten() {
		byte[] buffer = new byte[2];
		// The high and low bytes of this char differ, so reading with the wrong byte order would
		// give a different char.
		ByteUtil.putCharLittleEndian(buffer, 0, '\uAC01');

		assertEquals('\uAC01', ByteUtil.getCharLittleEndian(buffer, 0));
	}
}
