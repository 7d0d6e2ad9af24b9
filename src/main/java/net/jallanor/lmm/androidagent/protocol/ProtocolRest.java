package net.jallanor.lmm.androidagent.protocol;

/**
 * Holds protocol states (1 to 20 for manual and automatic login steps, 30 to 33 for polling, 100
 * to 112 for startup) and result codes named API_*. Most states are paired with a _FAIL value one
 * higher, for example 3 and 4.
 */
public class ProtocolRest {
	// 현재 프로토콜의 실행 상태
	public static final short GET_API_SERVER_ADDRESS 			= 1;			// API Server 주소를 얻는다						( 수동 / 자동 )
	public static final short GET_API_SERVER_ADDRESS_FAIL		= 2;			// API Server 주소 얻기에 실패하였다				( 수동 )
	public static final short POST_AGENT_AUTH					= 3;			// Agent 인증을 요청한다   						( 수동 )
	public static final short POST_AGENT_AUTH_FAIL				= 4;			// Agent 인증 요청에 실패하였다					( 수동 )
	public static final short POST_DEVICE_REGISTER				= 5;			// Agent 디바이스 등록을 요청한다					( 수동 )
	public static final short POST_DEVICE_REGISTER_FAIL			= 6;			// Agent 디바이스 등록 요청에 실패하였다			( 수동 )
	public static final short POST_RESET_PASSWORD				= 7;			//비밀번호 변경 SERVER 에 보내기.
	public static final short POST_RESET_PASSWORD_FAIL			= 8;			//비밀번호 변경 SERVER 에 보내기 실패.



	public static final short GET_CHECK_API 					= 9;			// Agent API 등록 가능 / 불가능 조회			( 수동 )
	public static final short GET_CHECK_API_FAIL 				= 10;			// Agent API 등록 가능 / 불가능 조회 fail		( 수동 )
	public static final short POST_MANAGER_LIST_API 			= 11;			// Agent 관리자 조회							( 수동 )
	public static final short POST_MANAGER_LIST_API_FAIL 		= 12;			// Agent 관리자 조회 실패						( 수동 )
	public static final short GET_DEVICE_API 					= 13;			// Agent Device 정보조회							( 수동 )
	public static final short GET_DEVICE_API_FAIL				= 14;			// Agent Device 정보조회 실패					( 수동 )

	public static final short POST_AGENT_AUTH_AUTO				= 15;			// Agent 인증을 요청한다   						( 자동 )
	public static final short POST_AGENT_AUTH_FAIL_AUTO			= 16;			// Agent 인증 요청에 실패하였다					( 자동 )
	public static final short POST_DEVICE_REGISTER_AUTO			= 17;			// Agent 디바이스 등록을 요청한다					( 자동 )
	public static final short POST_DEVICE_REGISTER_FAIL_AUTO	= 18;			// Agent 디바이스 등록 요청에 실패하였다			( 자동 )
	public static final short GET_DEVICE_LOGIN_API = 19;			// Agent Device 정보조회							( 수동 )
	public static final short GET_DEVICE_LOGIN_API_FAIL = 20;			// Agent Device 정보조회 실패						( 수동 )


	//초기화 1 단계..
	public static final short GET_API_SERVER_ADDRESS_AUTO 				= 100;			// API Server 주소를 얻는다						( 자동 )
	public static final short GET_API_SERVER_ADDRESS_AUTO_FAIL			= 101;			// API Server 주소 얻기에 실패하였다				( 자동 )

	public static final short GET_API_SERVER_ADDRESS_CHECK_CHANGE 		= 102;			// API Server 주소를 얻는다						( 자동 )
	public static final short GET_API_SERVER_ADDRESS_CHECK_CHANGE_FAIL	= 103;			// API Server 주소 얻기에 실패하였다				( 자동 )


	/**
	 * This group does not follow the pairing. 110 means the versions match, 111 means a forced
	 * update and 112 means failure.
	 */
	public static final short GET_ANDROID_INFO								= 110;			// 안드로이드 주소 얻기 		(자동) verson 같을떄.
	public static final short GET_ANDROID_INFO_FORCE_UPDATE										= 111;			// 안드로이드 업데이트.. 버전 다를때.
	public static final short GET_ANDROID_INFO_FAIL										= 112;			// 안드로이드 업데이트 실패.




	// POLLING 단계..
	public static final short PUT_INIT_POLLING					= 30;			// Init Polling API 를 호출한다					( 자동 )
	public static final short PUT_INIT_POLLING_FAIL 			= 31;			// Init Polling API 를 호출하는것에 실패하였다.	( 자동 )
	public static final short PUT_SHORT_POLLING 				= 32;			// Short Polling API 를 호출한다					( 자동 )
	public static final short PUT_SHORT_POLLING_FAIL 			= 33;			// Short Polling API 를 호출하는것에 실패하였다.	( 자동 )


	// 통신 결과
	public static final short API_SUCCESS = 200;


	// 1단계 , 요기서 보내어 보고 왓을떄?
	public static final String API_AGENT_AUTH_STEP1 = "1";
	public static final short API_AGENT_AUTH_REQUIRED_PARAMSTER = 400;
	public static final short API_AGENT_AUTH_STEP1_NO_EMAIL_ACTIVATION = 401;
	public static final short API_AGENT_AUTH_STEP1_NO_USER = 402;
	public static final short API_AGENT_AUTH_STEP1_INVALID_PASSWORD = 403;
	public static final short API_AGENT_AUTH_STEP1_NOT_ENOUGH_LICENSE = 404;
	public static final short API_AGENT_AUTH_STEP1_LICENSE_EXPIRED = 405;
	public static final short API_AGENT_AUTH_SERVER_ERROR = 500;

	// 2단계, 요기서 보냬어 왓을떄.
	public static final String API_AGENT_AUTH_STEP2 = "2";
	/**
	 * These numbers repeat step 1's values with other meanings. For example, 401 is no user here
	 * but no email activation in step 1, so a code must be read together with its step.
	 */
	public static final short API_AGENT_AUTH_STEP2_REQUIRED_PARAMETER = 400;
	public static final short API_AGENT_AUTH_STEP2_NO_USER = 401;
	public static final short API_AGENT_AUTH_STEP2_NO_DEVICE = 402;
	public static final short API_AGENT_AUTH_STEP2_NO_SESSION_SERVER = 403;
	public static final short API_AGENT_AUTH_STEP2_INVALID_TOKEN = 404;

	// 3단계, 디바이스 등록
	public static final short API_DEVICE_REGISTER_REQUIRED_PARAMETER = 400;
	public static final short API_DEVICE_REGISTER_NO_GROUNP = 401;
	public static final short API_DEVICE_REGISTER_SERVER_ERROR = 500;


	// 공통 API 에러 값
	public static final short API_ERROR_NO_DEVICE = 401;
	public static final short API_ERROR_SERVER_ERROR = 500;

	// 디비이스 조회시...
	public static final short API_DEVICE_GET_REQUIRED_PARAMETER = 400;
	public static final short API_DEVICE_GET_SERVER_ERROR = 500;

	
	
}
