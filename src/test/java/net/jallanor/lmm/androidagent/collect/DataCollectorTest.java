/*
 * Checks that DataCollector gathers plausible device figures and that ServiceBuilder can encode
 * them, plus two pure formatting helpers: prefix length to dotted netmask, and milliseconds to
 * running time.
 */
package net.jallanor.lmm.androidagent.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.protobuff.Service;
import net.jallanor.lmm.androidagent.protobuff.ServiceBuilder;
import net.jallanor.lmm.androidagent.remote.RemoteAgentPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void initPollingDataIsCompleteAndEncodes() {
		// The device id is set before collecting because the encoded message's guid is expected to
		// equal it.
		RemoteAgentPreference.getInstance().setDeviceId("DEVICE-1");
		InitPollingData init = new DataCollector().collectInitPollingData(context);

		// MB figures for the main screen
		assertTrue(init.getPhyMem(), Integer.parseInt(init.getPhyMem()) > 0);
		assertTrue(init.getPhyHdd(), Long.parseLong(init.getPhyHdd()) >= 0);
		assertTrue(init.getMacAddr(), init.getMacAddr().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

		Service.ServiceMessage sm = ServiceBuilder.BuildServiceMessage(ServiceBuilder.buildInitPollingMessage(init));
		assertNotNull(sm);
		assertEquals("DEVICE-1", sm.getIstatus().getGuid());
		assertEquals(init.getNetMask(), sm.getIstatus().getNetmask());
		assertTrue(init.getNetMask(), init.getNetMask().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		// A prefix of 20 is 8 + 8 + 4 one-bits, so the third octet is 11110000, which is 240, and
		// the last octet is 0.
		assertEquals("255.255.240.0", DataCollector.prefixToNetMask(20));
	}

	@Test
	public void shortPollingDataHoldsPercentagesAndRunningTime() {
		ShortPollingData data = new DataCollector().collectShortPollingData(context, 0);

		assertTrue(data.getMemUsage() >= 0 && data.getMemUsage() <= 100);
		assertTrue(data.getHddUsage() >= 0 && data.getHddUsage() <= 100);
		assertTrue(data.getRunningTime(), data.getRunningTime().matches("\\d+ day \\d+:\\d\\d"));
		// 93784000 ms is 93784 s: 86400 s make 1 day, 7200 s make 2 hours and the remaining 184 s
		// give 3 minutes, the 4 seconds being dropped.
		assertEquals("1 day 2:03", DataCollector.formatRunningTime(93784000L));
		assertNotNull(ServiceBuilder.buildShortPollingMessage(data));
	}
}
