/*
 * Compile-time constants grouped into nested interfaces, whose fields are implicitly public,
 * static and final. The groups cover update file naming and commands, login types, the log tag,
 * drawer item types, REST endpoint paths, menu command names, notification identifiers, server
 * defaults, timings and build flags. The compiler copies these values into every class that uses
 * them, so a change here needs those classes rebuilt. DEVELOP.IS_SSL selects between https and
 * http for several DEFAULT_VALUE addresses and chooses the connection-log path.
 */
package net.jallanor.lmm.androidagent.util;

public class Constants {

    // update 
    public interface UPDATE {
        String FILE_FRE = "lmmse_";
        String FILE_POST = ".apk";
        String SAVE_FOLDER = "/lmmse_update";

        String COMMAND_FORCE = "force";
        String COMMAND_NORMAL = "normal";
    }

    public interface LOGINTYPE {
        int LOGIN_FIRST = 0;
        int LOGIN_NOT_FIRST = 1;
    }

    public interface TAG {
        String PARK = "LinkMeMine";       // log tag
    }


    public interface DRAWER {
        /**
         * The type codes are not consecutive (0 to 3, then 5, 9 and 11). A new code must avoid the
         * values already taken so item kinds stay distinct.
         */
        int LIST_TYPE_HEADER = 0;
        int LIST_TYPE_SESSION_STATE = 1;
        int LIST_TYPE_EMPTY = 2;
        int LIST_TYPE_DIVIDER = 3;

        int LIST_TYPE_VERSION_INFO = 9;
        int LIST_TYPE_AUTO_LOGIN = 5;
        int LIST_TYPE_LOGOUT = 11;
    }

    public interface API {
        String PUT_INIT_POLLING_API = "/api/v1.0/linkmemine/PutLmmAndroidInitResourceInput";
        String PUT_SHORT_POLLING_API = "/api/v1.0/linkmemine/PutLmmAndroidResourceInput";
        String POST_AGENT_AUTH_API = "/lmm/api/v1.0/agent/auth";

        // get api url
        String GET_API_URL = "/agent/api/v1.0/server";
        String GET_DEVICE_API = "/agent/api/v1.0/GetLmmDeviceOnOff";
        // thumbnail
        String POST_THUMBNAIL_API = "/agent/api/v1.0/thumbnail";
        String AGENT_AUTO_DEVICE_GROUP_REGISTER = "/lmm/api/v1.0/agent_auto_device_and_group_register";
        String UPDATE_LMM_CLIENT_COUNT = "/agent/api/v1.0/update_lmm_client_count";
        // check api
        String GET_CHECK_API = "/lmm/api/v1.0/check";
        String POST_DEVICE_REGISTER_API = "/lmm/api/v1.0/agent/devices";
        String POST_RESET_PASSWORD_API = "/lmm/api/v1.0/resetPW";
        String POST_MANAGER_LIST_API = "/lmm/api/v1.0/managers";

    }


    public interface COMMAND {
        // Menu command
        String REMOTE_CONTROL = "RemoteControl";
        String UPDATE_CONTROL = "Update";
        String FILE_MANAGER = "FileManager";
        String SHUTDOWN_CONTROL = "Shutdown";
        String RESTART_CONTROL = "Restart";

    }

    public interface NOTIFICATION_ID {
        int NOTIFICATION_ID_CONNECTION              = 18189;
        String NOTIFICATION_CHANNEL_ID              = "linkmemine_channel_main";

    }


    public interface DOMAIN {
        int LIST_TYPE_DEFAULT = 0;
    }

    public interface DEFAULT_VALUE {
        /**
         * Reads DEVELOP.IS_SSL, so TLS use follows the same build flag as the address choices
         * below.
         */
        boolean IS_TLS = Constants.DEVELOP.IS_SSL;
        int SESSION_SERVER_PORT = 12210;

        String ADMIN_SERVER_ADDRESS = Constants.DEVELOP.IS_SSL ? "https://session.example" : "http://session.example";

        /**
         * Unlike the two addresses around it, this one stays http whatever IS_SSL is.
         */
        String ANDROID_SERVER_ADDRESS = "http://session.example";

        String SESSION_SERVER_IP = "session.example";

        String SERVER_ADDRESS = Constants.DEVELOP.IS_SSL ? "https://session.example" : "http://session.example";

        int BOOT_JOBSCHEDULER_ID = 1807;
        /**
         * 60 * 1000 ms is one minute, the same value used for both retry delays below.
         */
        int BOOT_COMPLETED_INTERVAL = 60 * 1000; //ms

        int CONNECTION_CHECK_RETRY_DELAY = 60 * 1000; //ms
        int AUTORUN_RETRY_DELAY = 60 * 1000; //ms

        /**
         * Every default flag in this block is false, and the auto-login credentials below are
         * empty.
         */
        boolean IS_SERVER_CONNECT = false;
        boolean IS_SET_BOOT_COMPLETED_DELAY = false;
        boolean IS_AUTOLOGIN = false;

        boolean IS_REST_CONNECT = false;
        boolean IS_POLLING = false;
        String AUTOLOGIN_ID = "";
        String AUTOLOGIN_PW = "";


        /**
         * With SSL the connection-log path starts at the fragment, and without it an extra prefix
         * path comes first. Both end in token=, so a token value follows directly.
         */
        String CONNECT_LOG_URL = Constants.DEVELOP.IS_SSL ? "/#/access/agentRemoteHistory?token=" : "/lmm/app/#/access/agentRemoteHistory?token=";

        String ANDROID_FILE_PATH = "/download/android/program_kr";
        String ANDROID_VERSION_PATH = "/download/android/program_kr/version.html";

    }


    public interface VERSION {
        boolean KICC = true;
    }

    public interface DEBUG {
        boolean FLAG = false;
    }

    /**
     * Build switches. Changing IS_SSL also changes every DEFAULT_VALUE entry that reads it.
     */
    public interface DEVELOP {
        boolean FLAG = false;

        boolean IS_LINUX = false;

        boolean CHECK_UPDATE = true;
        boolean IS_SSL = true;
        boolean USE_SCREEN_CAPTURE = false;
        boolean USE_OVERLAY = true; // draw overlay
    }
}
