/*
 * Tinker ApplicationLike delegate that also serves as the process-wide holder for shared chat
 * state and constants. The static fields hold the @-mention maps, a friend list, Intent extra
 * keys, activity request and result codes, storage directories and message-type codes. The
 * libraries are set up by the static initJG rather than by onCreate, so whoever calls initJG
 * decides when ActiveAndroid, Fresco and the preferences become usable. onTerminate releases
 * ActiveAndroid. The other lifecycle overrides only delegate to the superclass.
 */
package cn.com.selvodex.work.dygapp.jchat.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.com.selvodex.work.dygapp.jchat.utils.SharePreferenceManager;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.tinker.entry.ApplicationLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JGApplication extends ApplicationLike {

    /**
     * Name of the preferences store that initJG passes to SharePreferenceManager.
     */
    private static final String JCHAT_CONFIGS = "JChat_configs";


    /**
     * 与聊天相关的
     */
    public static Map<Long, Boolean> isAtMe = new HashMap<Long, Boolean>();
    /**
     * Static HashMaps shared across the process whose entries stay until they are removed. A
     * missing key returns null rather than false, so unboxing the result straight into a boolean
     * would throw.
     */
    public static Map<Long, Boolean> isAtall = new HashMap<Long, Boolean>();

    /**
     * 与上一个activity之间传递的数据
     */
    public static final String TARGET_ID = "targetId";
    /**
     * Keys for Intent extras. The sending and receiving activities must use the same constant for
     * a value to arrive.
     */
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String CONV_TITLE = "conv_title";
    public static final String MsgIDs = "msgIDs";
    public static final String NAME = "name";
    public static final String NOTENAME = "notename";
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_ID = "groupId";
    public static final String MEMBERS_COUNT = "membersCount";
    public static final String DRAFT = "draft";
    public static final String POSITION = "position";
    public static final String ATALL = "atall";
    public static final String ATUSER = "atuser";
    public static final String DELETE_MODE = "deleteMode";

    public static final String SEARCH_AT_APPKEY = "search_at_appkey";
    public static final String SEARCH_AT_MEMBER_NAME = "search_at_member_name";
    public static final String SEARCH_AT_MEMBER_USERNAME = "search_at_member_username";

    /**
     * Process-wide list that lives as long as the class stays loaded.
     */
    public static List<String> forAddFriend = new ArrayList<String>();


    /**
     * request and result code
     **/
    public final static int SEARCH_AT_MEMBER_CODE = 33;
    /**
     * Most request codes are paired with the next number as their result code, for example
     * REQUEST_CODE_SEND_FILE 26 with RESULT_CODE_SEND_FILE 27. A new code must not reuse a value
     * that the same onActivityResult already checks.
     */
    public final static int REQUEST_CODE_TAKE_PHOTO = 4;  /*拍照*/
    public final static int REQUEST_CODE_SELECT_PICTURE = 6;  /*获取一张图片，单选*/
    public final static int RESULT_CODE_SELECT_PICTURE = 8;  /*获取一张图片，单选结果*/
    public final static int REQUEST_CODE_SELECT_ALBUM = 10;  /* 获取一张图片 ，并上传 */
    public final static int RESULT_CODE_SELECT_ALBUM = 11;
    public final static int REQUEST_CODE_BROWSER_PICTURE = 12; /* 打开图片浏览界面*/
    public final static int RESULT_CODE_BROWSER_PICTURE = 13;
    public final static int REQUEST_CODE_CHAT_DETAIL = 14;
    public final static int RESULT_CODE_CHAT_DETAIL = 15;
    public final static int REQUEST_CODE_FRIEND_INFO = 16;
    public final static int RESULT_CODE_FRIEND_INFO = 17;
    public final static int REQUEST_CODE_CROP_PICTURE = 18;
    public final static int RESULT_CODE_ME_INFO = 20;
    public final static int REQUEST_CODE_ALL_MEMBER = 21;
    public final static int RESULT_CODE_ALL_MEMBER = 22;
    public final static int RESULT_CODE_SELECT_FRIEND = 23;
    public final static int REQUEST_CODE_SEND_LOCATION = 24; /* 从地图界面回来后，发送地理位置 */
    public final static int RESULT_CODE_SEND_LOCATION = 25;
    public final static int REQUEST_CODE_SEND_FILE = 26; /* 选择文件 */
    public final static int RESULT_CODE_SEND_FILE = 27;
    public final static int REQUEST_CODE_AT_MEMBER = 30; /* 选择@群成员 */
    public final static int RESULT_CODE_AT_MEMBER = 31;
    public final static int RESULT_CODE_AT_ALL = 32; /*@ALL 的结果码*/
    public final static int RESULT_CODE_EDIT_NOTENAME = 29;


    public static long registerOrLogin = 1;

    /**
     * These paths are mutable statics, so any code can point them elsewhere at runtime.
     */
    public static String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static String FILE_DIR = "sdcard/JChatDemo/recvFiles/";
    public static String VIDEO_DIR = "sdcard/JChatDemo/sendFiles/";
    public static Context context;

    public static int maxImgCount = 6;

    /**
     * Message-type codes 1 to 7, each used once, with FILE_MESSAGE = 4 declared out of order.
     */
    public static final int IMAGE_MESSAGE = 1;
    public static final int TAKE_PHOTO_MESSAGE = 2;
    public static final int TAKE_LOCATION = 3;
    public static final int TACK_VIDEO = 5;
    public static final int TACK_VOICE = 6;
    public static final int FILE_MESSAGE = 4;
    public static final int BUSINESS_CARD = 7;

    public static final int RESULT_BUTTON = 2;


    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2050;

    public static final int ON_GROUP_EVENT = 3004;


    /**
     * Passes the Tinker launch parameters through to ApplicationLike unchanged.
     */
    public JGApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 初始化，配置
     */
    public static void initJG(Context context) {
        // Call this before any ActiveAndroid model, Fresco view or SharePreferenceManager access.
        // The libraries are initialised in the order written.
        ActiveAndroid.initialize(context);
        Fresco.initialize(context);
        SharePreferenceManager.init(context, JCHAT_CONFIGS);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the database after the superclass has finished terminating. Android calls
        // onTerminate only in emulated processes, not on production devices.
        ActiveAndroid.dispose();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
    }
}
