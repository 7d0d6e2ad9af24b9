/*
 * Converts the agent's data objects into serialized protobuf ServiceMessage bytes, and parses
 * received bytes back. Each build method fills one inner message builder, sets the matching
 * MessageType on a ServiceMessage wrapper, attaches the inner builder and serializes the result,
 * so each method pairs one type with one payload field. A build failure is logged and turns into a
 * null return, and a parse failure also returns null, so every caller has to check for null before
 * sending or reading.
 */
package net.jallanor.lmm.androidagent.protobuff;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.LongPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class ServiceBuilder
{
	/**
	 * guid and token must be non-null, since generated protobuf setters throw NullPointerException
	 * on null, and that exception is not caught here.
	 */
	public static byte[] buildLoginMessage( String guid, String token)
	{
		Service.Login.Builder login = Service.Login.newBuilder();
		Service.ServiceMessage.Builder sm = Service.ServiceMessage.newBuilder();

		login.setGuid(guid);
		login.setToken(token);

		sm.setType(Service.MessageType.LOGIN);
		sm.setLogin(login);

		try
		{
			// build() throws UninitializedMessageException when a required field is unset, so
			// toByteArray only ever runs on a complete message.
			return sm.build().toByteArray();
		}
		catch (UninitializedMessageException e)
		{
			LMMLog.e("LinkMeMine", "buildLoginMessage Encoding failed.");
			return null;
		}
	}
		
	/**
	 * Only the guid varies; the polling times are fixed at 20 and 200, so the long interval is
	 * always ten times the short one, in whatever unit the receiver reads them.
	 */
	public static byte[] buildSettingMessage( String guid)
	{
		Service.Setting.Builder setting = Service.Setting.newBuilder();
		Service.ServiceMessage.Builder sm = Service.ServiceMessage.newBuilder();

		setting.setGuid(guid);
		setting.setShortPollingTime(20);
		setting.setLongPollingTime(200);
		
		sm.setType(Service.MessageType.SETTING);
		sm.setSetting(setting);

		try
		{
			return sm.build().toByteArray();
		}
		catch (UninitializedMessageException e)
		{
			LMMLog.e("LinkMeMine", "buildSettingMessage Encoding failed.");
			return null;
		}
	}
	
	public static byte[] buildInitPollingMessage(InitPollingData dataClass)
	{
		Service.InitPollingStatus.Builder init = Service.InitPollingStatus.newBuilder();
		Service.ServiceMessage.Builder sm = Service.ServiceMessage.newBuilder();

		// A null from any of these getters ends the method with an uncaught NullPointerException,
		// because it happens before the try block, which catches only
		// UninitializedMessageException.
		init.setProcessor(dataClass.getProcessor());
		init.setBios(dataClass.getBios());
		init.setPhysicalMemory(dataClass.getPhyMem());
		init.setPhysicalHdd(dataClass.getPhyHdd());
		init.setGateway(dataClass.getGateway());
		init.setMacAddr(dataClass.getMacAddr());
		init.setNetmask(dataClass.getNetMask());
		init.setDns(dataClass.getDns());
		init.setIpAddr(dataClass.getIpAddr());
		init.setTimeZone(dataClass.getTimezone());
		init.setGuid(dataClass.getGuid());
		
		sm.setType(Service.MessageType.ISTATUS);
		sm.setIstatus(init);

		try
		{
			return sm.build().toByteArray();
		}
		catch (UninitializedMessageException e)
		{
			LMMLog.e("LinkMeMine", "buildInitPollingMessage Encoding failed.");
			return null;
		}
	}
	
	public static byte[] buildShortPollingMessage(ShortPollingData dataClass)
	{
		Service.ShortPollingStatus.Builder shortPolling = Service.ShortPollingStatus.newBuilder();
		Service.ServiceMessage.Builder sm = Service.ServiceMessage.newBuilder();

		// Fields are copied one by one, so a field added to ShortPollingData reaches the message
		// only if a matching setter call is added here.
		shortPolling.setGuid(dataClass.getGuid());
		shortPolling.setCpuUsage(dataClass.getCpuUsage());
		shortPolling.setHddUsage(dataClass.getHddUsage());
		shortPolling.setMemUsage(dataClass.getMemUsage());
		shortPolling.setCpuTemp(dataClass.getCpuTemp());
		shortPolling.setHddTemp(dataClass.getHddTemp());
		shortPolling.setFanSpeed(dataClass.getFanSpeed());
		shortPolling.setRunningTime(dataClass.getRunningTime());
		shortPolling.setSystemTime(dataClass.getSystemTime());
		shortPolling.setUtcTime(dataClass.getUtcTime());
		shortPolling.setProcName(dataClass.getProcName());
		shortPolling.setProcCpuUsage(dataClass.getProcCpuUsage());
		shortPolling.setProcMemUsage(dataClass.getProcMemUsage());
		shortPolling.setScreenData(dataClass.getScreenData());

		sm.setType(Service.MessageType.SSTATUS);
		sm.setSstatus(shortPolling);

		try
		{
			return sm.build().toByteArray();
		}
		catch (UninitializedMessageException e)
		{
			LMMLog.e("LinkMeMine", "buildShortPollingMessage Encoding failed.");
			return null;
		}
	}
	
	public static byte[] buildLongPollingMessage(LongPollingData dataClass)
	{
		Service.LongPollingStatus.Builder longPolling = Service.LongPollingStatus.newBuilder();
		Service.ServiceMessage.Builder sm = Service.ServiceMessage.newBuilder();

		longPolling.setGuid(dataClass.getGuid());
		longPolling.setEventType(dataClass.getEventType());
		longPolling.setEventComName(dataClass.getEventComName());
		longPolling.setEventTime(dataClass.getEventTime());
		longPolling.setEventMessage(dataClass.getEventMessage());
		longPolling.setHardwareName(dataClass.getHardwareName());
		longPolling.setHardwareText(dataClass.getHardwareText());
		longPolling.setSoftwareName(dataClass.getSoftwareName());
		longPolling.setSoftwareText(dataClass.getSoftwareText());

		// Type and payload are always set as a pair: LSTATUS goes with setLstatus, just as SSTATUS
		// goes with setSstatus above.
		sm.setType(Service.MessageType.LSTATUS);
		sm.setLstatus(longPolling);

		try
		{
			return sm.build().toByteArray();
		}
		catch (UninitializedMessageException e)
		{
			LMMLog.e("LinkMeMine", "buildLongPollingMessage Encoding failed.");
			return null;
		}
	}

	/**
	 * Unlike the build methods, a parse failure is not logged; the caller gets only null and must
	 * check it before reading the type or the payload.
	 */
	public static Service.ServiceMessage BuildServiceMessage(byte[] rbuf)
	{
		try
		{
			return Service.ServiceMessage.parseFrom(rbuf);
		}
		catch (InvalidProtocolBufferException e)
		{
			return null;
		}
	}
}
