/*
 * Gathers the short message codes the agent passes between its parts, grouped as REST steps (8 to
 * 14), remote connection states (2000 to 2006), internal, agent and service commands (1 to 24),
 * server login and API results (1001 to 1037, plus 1534), and update and server lookup codes
 * (3000, 4000, 4001). Nothing enforces uniqueness, so a new code has to be checked against every
 * group by hand. Because the type is short, any literal above 0x7FFF would not compile.
 */
package net.jallanor.lmm.androidagent.protocol;

public class ProtocolInternal
{
	// Rest API Message
	public static final short MSG_REST_JOIN_START = 0x08;
	/**
	 * REST codes run 8 through 14 (0x08 to 0x0e), between the internal values 7 and 15 without
	 * overlapping either.
	 */
	public static final short MSG_REST_SEND_CHECK_EMAIL = 0x09;
	public static final short MSG_UPDATE_MAIN_DISPLAY = 0x0a;
	public static final short MSG_UPDATE_DEVICE = 0x0b;
	public static final short MSG_REST_SECOND_LOGIN_START = 0x0c;
	public static final short MSG_AUTO_RUN_RETRY = 0x0d;
	public static final short MSG_GET_DEVICE_LOGIN_RESULT = 0x0e;


	// KMS API Message

	/** KMS를 연결하기위한 초기화 Message 		  	 					*/
	public static final short MSG_REMOTE_INIT				= 0x07d0;
	/**
	 * Success and failure follow MSG_REMOTE_INIT (2000) at 2001 and 2002; the connect and
	 * disconnect states continue the run up to 2006.
	 */
	public static final short MSG_REMOTE_INIT_SUCCESS 		= 0x07d1;
	public static final short MSG_REMOTE_INIT_FAIL 			= 0x07d2;

	public static final short MSG_REMOTE_CONNECT_SUCCESS 	= 0x07d3;
	public static final short MSG_REMOTE_CONNECT_FAIL 		= 0x07d4;
	public static final short MSG_REMOTE_DISCONNECT			= 0x07d5;
	public static final short MSG_REMOTE_DISCONNECT_BY_AGENT= 0x07d6;


	// LMM INTERNAL Message (Rest API와 통신하기위한 Message)
	public static final short MSG_REGISTER_CLIENT = 0x0001;
	/**
	 * Internal commands use 1, 2 and 4 to 7; 3 is not assigned anywhere in this class.
	 */
	public static final short MSG_UNREGISTER_CLIENT = 0x0002;
	public static final short MSG_KMS_CONNECT = 0x0004;
	public static final short MSG_MAIN_LOGOUT = 0x0005;
	public static final short MSG_SESSION_DISCONNECT = 0x0006;
	public static final short MSG_SEND_FORGET_EMAIL = 0x0007;

	/**
	 * 0x0018 is decimal 24, not 18; 18 already belongs to MSG_SERVICE_SCREEN_DESTROY.
	 */
	public static final short MSG_REST_LOGIN_START = 0x0018;
	/**
	 * 0x0011 is 17, the same value as MSG_REQUEST_SERVICE_SCREEN_CAPTURE, so a single switch over
	 * one short code cannot list both as separate cases.
	 */
	public static final short MSG_KMS_AUTO_CONNECT = 0x0011;

	public static final short MSG_ADDON_PACKAGE_ADDED = 0x0013;

	// Agent Internal Message
	public static final short MSG_USER_UPDATE_NOT_SELECT_EVENT = 0x0f;
	/**
	 * Agent codes 15 to 17 carry on directly from the end of the REST range at 14.
	 */
	public static final short MSG_REQUEST_SCREEN_CAPTURE = 0x10;
	public static final short MSG_REQUEST_SERVICE_SCREEN_CAPTURE = 0x11;

	// Service Message

	//for LMM Service
	public static final short MSG_SERVICE_SCREEN_DESTROY = 0x0012;


	// REST API SERVER RESPONES
	public static final short MSG_REST_SERVER_LOGIN_OK 			= 0x03e9;
	/**
	 * Server responses start at 1001 (0x03e9), and the session login OK follows at 1002.
	 */
	public static final short MSG_SESSION_SERVER_LOGIN_OK 		= 0x03EA;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_ERROR 	= 0x03F6;

	/**
	 * Register failures take 1015 to 1018, right after the general login failure at 1014.
	 */
	public static final short MSG_REST_SERVER_LOGIN_FAIL_REGISTER_REQUIRED_PARAMETER		= 0x03F7;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_REGISTER_NO_GROUP				= 0x03F8;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_REGISTER_SERVER_ERROR			= 0x03F9;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_REGISTER_ERROR					= 0x03FA;
	/**
	 * 0x05FE is 1534, well outside the 1001 to 1037 block used by the other server responses.
	 */
	public static final short MSG_REST_SERVER_LOGIN_FAIL_AUTO						    = 0x05FE;




	/**
	 * Step 1 failures use 1003 to 1007, then jump to 1035 and 1036 for the two license cases.
	 */
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_REQUIRED_PARAMETER			= 0x03EB;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_EMAIL_ACTIVATION			= 0x03EC;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_USER						= 0x03ED;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_INVALID_PASSWORD				= 0x03EE;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_SERVER_ERROR					= 0x03EF;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_NOT_ENOUGH_LICENSE			= 0x040B;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP1_LICENSE_EXPIRED				= 0x040C;

	/**
	 * Step 2 failures use 1009 to 1013, and 1037 for the invalid token.
	 */
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_REQUIRED_PARAMETER			= 0x03F1;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_USER						= 0x03F2;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_DEVICE					= 0x03F3;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_SESSION_SERVER			= 0x03F4;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_SERVER_ERROR					= 0x03F5;
	public static final short MSG_REST_SERVER_LOGIN_FAIL_STEP2_INVALID_TOKEN				= 0x040D;


	public static final short MSG_REST_SERVER_LOGIN_OK_AUTO								= 0x0409;

	public static final short MSG_REST_SERVER_SEND_FORGET_OK					  		= 0x0403;
	public static final short MSG_REST_SERVER_SEND_FORGET_FAIL						  	= 0x0404;



	/**
	 * Forget email, API check and manager list results pair OK and fail as consecutive values:
	 * 1027/1028, 1029/1030 and 1031/1032.
	 */
	public static final short MSG_REST_CHECK_API_AVAILABLE				= 0x0405;
	public static final short MSG_REST_CHECK_API_NOT_AVAILABLE			= 0x0406;

	public static final short MSG_REST_MANAGER_LIST_OK					= 0x0407;
	public static final short MSG_REST_MANAGER_LIST_FAIL				= 0x0408;

	/**
	 * Device failures take 1019 to 1021 and general API errors 1022 to 1024, filling the gap
	 * between the register failures and the forget email results.
	 */
	public static final short MSG_REST_DEVICE_FAIL_REQUIRED_PARAMETER	= 0x03fB;
	public static final short MSG_REST_DEVICE_FAIL_SERVER_ERROR	= 0x03fC;
	public static final short MSG_REST_DEVICE_FAIL_REGISTER_ERROR	= 0x03fD;
	public static final short MSG_REST_ERROR_NO_DEVICE	= 0x03FE;
	public static final short MSG_REST_ERROR_SERVER_ERROR	= 0x03FF;
	public static final short MSG_REST_ERROR_ERROR	= 0x0400;

	// AGENT UPDATE MSG
	public static final short MSG_AGENT_UPDATE = 0xfa1;
	/**
	 * Install is 4000 and update is 4001, so the lower code of the pair belongs to
	 * MSG_UPDATE_INSTALL.
	 */
	public static final short MSG_UPDATE_INSTALL = 0xfa0;

	/**
	 * 0xbb8 is 3000, apart from every other range in this class.
	 */
	public static final short MSG_GET_SERVER_FAIL = 0xbb8;

}
