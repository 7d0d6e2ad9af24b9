package net.jallanor.lmm.androidagent.remote;

/**
 * Codes from 4000 up are KMS session results, and the 3000 range holds control commands.
 */
public class RemoteAgentProtocol {

	/************ kms, agent 프로토콜 ***********/

	public static final short KMS_DISCONNECT					= 4000;	// 연결해제

	public static final short KMS_LOGIN_SUCCESS					= 4001;	// 로그인성공

	public static final short KMS_FAIL							= 4002;	// 실패

	/**
	 * Shares 4002 with KMS_FAIL, so the two cannot be told apart on receipt or both used as case
	 * labels in one switch.
	 */
	public static final short KMS_SERVER_CONNECT_FAIL			= 4002;	// 서버접속실패

	public static final short KMS_SERVER_SERVERFULL_FAIL		= 4003;	// 서버접속풀

	public static final short KMS_LOGIN_FAIL					= 4004;	// 	로그인실패

	public static final short KMS_REMOTE						= 4005;  // 에이전트 원격허용

	public static final short KMS_CONNECT						= 4007;	// 연결개시

	public static final short KMS_FORCE_LOGOUT					= 4010;	// 강제로그아웃

	public static final short KMS_AUTH_FAIL_LOGOUT				= 4011;	// 안드로이드 Auth fail 로그아웃
	
	public static final short KMS_KILL				            = 4012;	// Kill
																				
	public static final short KMS_AGENT_RESTART					= 3002;	// 제어에 의한 에이전트 재시작
																				
	public static final short KMS_SUTDOWN						= 3001;	// 제어에 의한 PC 종료
																				
	public static final short KMS_REBOOT						= 3000;	// 제어에 의한 PC 재부팅                      
																				

	public static final short KMS_AGENT_UPDATE					= 3003;	// 에이전트 업데이트
}
