/*
 * Round-trips polling and login messages through ServiceBuilder's encoders and its byte parser,
 * and checks that the parser returns null rather than a message for bytes it cannot accept.
 */
package net.jallanor.lmm.androidagent.protobuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import net.jallanor.lmm.androidagent.data.ShortPollingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBuilderTest {

	@Test
	public void shortPollingMessageRoundTrips() {
		ShortPollingData data = new ShortPollingData("GUID1", 12, 34, 56, 0, 0, 0, "1 day 2:03",
				"2026-01-02 03:04:05", "2026-01-01 18:04:05", "A;B", "1;2", "3;4", "A;B\\1;2\\3;4", "");

		// BuildServiceMessage parses the bytes the builder produced; the asserts tie constructor
		// positions to fields, so 34 comes back as hdd usage and 56 as memory usage.
		Service.ServiceMessage sm = ServiceBuilder.BuildServiceMessage(ServiceBuilder.buildShortPollingMessage(data));

		assertNotNull(sm);
		assertEquals(Service.MessageType.SSTATUS, sm.getType());
		assertEquals("GUID1", sm.getSstatus().getGuid());
		assertEquals(34, sm.getSstatus().getHddUsage());
		assertEquals(56, sm.getSstatus().getMemUsage());
		assertEquals("1 day 2:03", sm.getSstatus().getRunningTime());
		assertEquals("3;4", sm.getSstatus().getProcMemUsage());

		Service.ServiceMessage login = ServiceBuilder.BuildServiceMessage(ServiceBuilder.buildLoginMessage("G", "T"));
		assertEquals(Service.MessageType.LOGIN, login.getType());
		assertEquals("T", login.getLogin().getToken());
	}

	@Test
	public void messageWithoutTypeOrGarbageParsesToNull() {
		// buildPartial skips the required-field check, so these bytes hold a message whose type is
		// never set.
		byte[] noType = Service.ServiceMessage.newBuilder()
				.setLogin(Service.Login.newBuilder().setGuid("G"))
				.buildPartial().toByteArray();

		assertNull(ServiceBuilder.BuildServiceMessage(noType));
		assertNull(ServiceBuilder.BuildServiceMessage(new byte[] {(byte) 0xFF, 0x01}));
	}
}
