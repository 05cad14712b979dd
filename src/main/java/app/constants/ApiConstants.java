/*
 * Holds final constants, mutable public statics and a single method. Many constants are aliases:
 * ERROR, KEY_ERROR and ERROR_KEY all read "error", so any of these names reaches the same field.
 * The non-final statics are app-wide state with no synchronization: each keeps the last value
 * written until the process ends, and a restart brings back the defaults written here.
 * ChapterAdapter, for one, sets TOPIC_TITLE before starting LearningZoneActivity. generateCode
 * builds random room codes from CODE_CHARS.
 */
package app.constants;

import java.security.SecureRandom;

/**
 * Every constant and shared static the app reads: the server addresses, the request action keys,
 * the JSON field names of the replies, the Firebase room-tree keys and the settings the server
 * sends. Constants that name the same field hold the same string.
 */
public class ApiConstants {

    // Server addresses. Each is read once from a system property (the backend stand-in and the
    // tests set it); the defaults are placeholder hosts. URL follows BASE_URL unless set itself.
    public static final String BASE_URL = System.getProperty("exitexam.baseUrl", "https://quiz-portal.example/");
    /**
     * Both are read once, when the class is first loaded. Without the exitexam.url property, URL
     * is BASE_URL with "api/" appended, so overriding only exitexam.baseUrl moves both.
     */
    public static final String URL = System.getProperty("exitexam.url", BASE_URL + "api/");

    // Request headers and the access pair sent with every request
    public static final String AUTH_HEADER = "Authorization";
    // HS256 signing key of the bearer token (ApiRequests.createJwt); the server verifies with it.
    // jjwt refuses HS256 keys shorter than 256 bits, so it must be at least 32 bytes.
    public static final String JWT_SECRET = "YOUR_JWT_SECRET_OF_AT_LEAST_32_BYTES";
    public static final String PARAM_KEY = "access_key";
    public static final String PARAM_VALUE = "exitexam-quiz-app";
    /**
     * KEY_ACCESS and ACCESS_VALUE are the same key and value as PARAM_KEY and PARAM_VALUE.
     */
    public static final String KEY_ACCESS = PARAM_KEY;
    public static final String ACCESS_VALUE = PARAM_VALUE;

    // Request actions: each is sent as a key with the value "1" (REQUEST_VALUE)
    public static final String REQUEST_VALUE = "1";
    public static final String GET_SETTINGS = "get_settings";
    public static final String GET_USER_RANK = "get_user_rank";
    public static final String UPDATE_FCM_ID = "update_fcm_id";
    public static final String GET_BOOKMARK = "get_bookmark";
    public static final String SET_BOOKMARK = "set_bookmark";
    public static final String KEY_ACTION_PROFILE = "get_profile";
    public static final String KEY_ACTION_STATUS = "get_user_status";
    public static final String KEY_LANG_FLAG = "get_categories";
    /**
     * KEY_LANG_MODE is the same action as KEY_LANG_FLAG, "get_categories".
     */
    public static final String KEY_LANG_MODE = KEY_LANG_FLAG;
    public static final String KEY_ACTION_UNLOCK = "unlock_category";
    public static final String KEY_CREATE_ROOM = "create_room";
    public static final String KEY_GET_USER_INFO = "get_user_info";
    public static final String KEY_GET_STATISTICS = "get_statistics";
    public static final String LEADERBOARD_REQUEST = "get_leaderboard";
    public static final String DELETE_ACCOUNT = "delete_account";
    public static final String UPDATE_PROFILE = "update_profile";
    public static final String UPLOAD_PROFILE = "upload_profile_image";
    public static final String GET_QUESTIONS = "get_questions";
    public static final String GET_LEARNING_CHAPTERS = "get_learning_chapters";
    public static final String GET_CONTEST = "get_contest";
    public static final String FLAG_KEY = "get_payment_exams";
    public static final String USER_SIGNUP = "user_signup";
    public static final String GET_CONTEST_QUESTIONS = "get_questions_by_contest";
    public static final String SET_CONTEST_SCORE = "set_contest_score";
    // NotificationList asks for the notification list under this key (the same text as the room
    // key IS_JOINED, see below).
    public static final String GET_NOTIFICATIONS = "isJoined";

    // Request parameters
    public static final String LANGUAGE_ID = "language_id";
    /**
     * KEY_LANG_PARAM is the same parameter name as LANGUAGE_ID.
     */
    public static final String KEY_LANG_PARAM = LANGUAGE_ID;
    public static final String FILTER = "filter";
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    public static final int PAGE_LIMIT = 10;
    public static final String FCM_ID = "fcm_id";
    public static final String QUESTION_ID = "question_id";
    public static final String FIREBASE_ID = "firebase_id";
    public static final String LOGIN_TYPE = "type";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String CONTEST_ID = "contest_id";
    public static final String KEY_ROOM_CODE = "room_code";
    public static final String KEY_ROOM_TYPE = "room_type";
    public static final String SESSION_ID_KEY = "session_id";
    /**
     * SESSION_KEY is SESSION_ID_KEY under another name; SESSION_VALUE is a value, like
     * REQUEST_VALUE, not a key.
     */
    public static final String SESSION_KEY = SESSION_ID_KEY;
    public static final String SESSION_VALUE = "1";
    public static final String PRICE_KEY = "price";
    public static final String DESCRIPTION_KEY = "description";

    // Reply fields shared by many actions
    public static final String ERROR = "error";
    /**
     * KEY_ERROR and ERROR_KEY are aliases of ERROR; the same pattern repeats below for DATA,
     * MESSAGE, STATUS, ID and USER_ID.
     */
    public static final String KEY_ERROR = ERROR;
    public static final String ERROR_KEY = ERROR;
    public static final String DATA = "data";
    public static final String KEY_DATA = DATA;
    /**
     * ITEMS_KEY also reads "data", so a list is looked up under the same field as any other
     * payload.
     */
    public static final String ITEMS_KEY = DATA;
    public static final String MESSAGE = "message";
    public static final String KEY_MESSAGE = MESSAGE;
    public static final String STATUS = "status";
    /**
     * KEY_STATUS and STATUS_KEY both read "status"; SUCCESS and STATUS_BLOCKED are separate plain
     * texts beside them.
     */
    public static final String KEY_STATUS = STATUS;
    public static final String STATUS_KEY = STATUS;
    public static final String SUCCESS = "success";
    public static final String STATUS_BLOCKED = "blocked";
    public static final String ID = "id";
    public static final String KEY_ID = ID;
    public static final String ID_KEY = ID;
    /**
     * USER_ID, KEY_USER_ID and USER_ID_KEY all read "user_id", and the room key KEY_USER_ID_ROOM
     * reuses the same text.
     */
    public static final String USER_ID = "user_id";
    public static final String KEY_USER_ID = USER_ID;
    public static final String USER_ID_KEY = USER_ID;
    public static final String NAME = "name";
    public static final String KEY_NAME = NAME;
    // also the preference key of the signed-in user's name
    public static final String USER_NAME = NAME;
    public static final String EMAIL = "email";
    public static final String KEY_EMAIL = EMAIL;
    public static final String MOBILE = "mobile";
    public static final String REFER_CODE = "refer_code";
    // also the preference key of the signed-in user's photo
    public static final String PROFILE = "profile";
    public static final String KEY_PROFILE = PROFILE;
    public static final String IMAGE = "image";
    public static final String KEY_IMAGE = IMAGE;
    public static final String KEY_TITLE = "title";
    public static final String TITLE_KEY = KEY_TITLE;
    /**
     * DESCRIPTION has the text of the request parameter DESCRIPTION_KEY, so the reply field and
     * the parameter share one string.
     */
    public static final String DESCRIPTION = DESCRIPTION_KEY;
    public static final String KEY_DATE = "date";
    public static final String RANK = "rank";
    public static final String KEY_RANK = RANK;
    public static final String SCORE = "score";
    public static final String KEY_SCORE = SCORE;
    public static final String TOTAL = "total";
    public static final String KEY_COINS = "coins";

    // Profile and status fields
    public static final String KEY_ROLE = "role";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_LEARNING_FLAG = "learning_mode";
    public static final String KEY_DAILY = "daily_quiz";
    public static final String KEY_RANDOM_BATTLE = "random_battle";

    // Statistics fields
    public static final String KEY_STATISTICS = "statistics";
    public static final String KEY_ATTENDED = "questions_attended";
    public static final String KEY_CORRECT = "correct_answers";
    public static final String KEY_ATTEMPT_COUNT = "attempt_count";
    public static final String KEY_LAST_ATTEMPT_DATE = "last_attempt_date";
    public static final String KEY_BEST_SCORE = "best_score";
    public static final String KEY_ELAPSED_TIME = "elapsed_time";

    // Question fields
    public static final String QUESTION = "question";
    public static final String QUE_TYPE = "question_type";
    public static final String CATEGORY = "category";
    public static final String SUBCATEGORY = "subcategory";
    public static final String LEVEL = "level";
    public static final String NOTE = "note";
    public static final String OPTION_A = "option_a";
    public static final String OPTION_B = "option_b";
    public static final String OPTION_C = "option_c";
    public static final String OPTION_D = "option_d";
    public static final String OPTION_E = "option_e";

    // Question types: the true/false kind shows only two options
    public static final String TRUE_FALSE = "2";
    /**
     * TRUE_FALSE_TYPE and TYPE_TWO_OPTIONS are aliases of the type code TRUE_FALSE.
     */
    public static final String TRUE_FALSE_TYPE = TRUE_FALSE;
    public static final String TYPE_TWO_OPTIONS = TRUE_FALSE;
    /**
     * This is a mutable copy of TRUE_FALSE that starts with the same text; assigning it leaves the
     * final constants unchanged.
     */
    public static String trueFalse = TRUE_FALSE;

    // Category fields
    public static final String KEY_CATEGORY_ID = "category_id";
    /**
     * CATEGORY_ID_KEY is KEY_CATEGORY_ID under another name.
     */
    public static final String CATEGORY_ID_KEY = KEY_CATEGORY_ID;
    public static final String CATEGORY_NAME_KEY = "category_name";
    /**
     * KEY_LEVELS holds "max_level", and KEY_PRICE below is the same string as the request
     * parameter PRICE_KEY.
     */
    public static final String KEY_LEVELS = "max_level";
    public static final String KEY_COUNT = "question_count";
    public static final String KEY_PRICE = PRICE_KEY;
    public static final String KEY_COURSE = "price_type";
    public static final String KEY_SUBCATEGORY_COUNT = "subcategory_count";
    public static final String KEY_UNLOCKED = "unlocked";
    public static final String DURATION_KEY = "duration";
    // the name of the exam group that PaymentInfoFragment describes a payment for
    public static final String CATEGORY_NAME = "Exit Exam";

    // Learning chapter fields
    public static final String KEY_CHAPTER_ID = "chapter_id";
    /**
     * These are reply field names. ChapterAdapter passes a chapter's values on under the different
     * extras "videoid" and "pdfile".
     */
    public static final String KEY_VIDEO_ID = "video_id";
    public static final String KEY_PDF_FILE = "pdf_file";
    // title of the chapter shown in LearningZoneActivity, set by whoever opens it
    public static String TOPIC_TITLE = "";

    // Contest fields
    public static final String LIVE = "live";
    public static final String UPCOMING = "upcoming";
    public static final String PAST = "past";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String ENTRY = "entry";
    public static final String DATE_CREATED = "date_created";
    public static final String POINTS = "points";
    public static final String TOP_USERS = "top_users";
    public static final String PARTICIPANTS = "participants";
    public static final String TOP_WINNER = "top_winner";

    // Settings fields (fetchSettings); the profile reply carries the same mode flags
    public static final String APP_LINK = "app_link";
    public static final String MORE_APPS = "more_apps";
    public static final String APP_VERSION = "app_version";
    public static final String LANGUAGE_MODE = "language_mode";
    public static final String STORE_MODE = "store_mode";
    public static final String OPTION_E_MODE = "option_e_mode";
    public static final String SHARE_TEXT = "share_text";
    public static final String FORCE_UPDATE = "force_update";
    public static final String MAINTENANCE = "maintenance_mode";
    public static final String MAINTENANCE_MESSAGE = "maintenance_message";
    public static final String QUIZ_TIMER = "quiz_timer";
    public static final String REFER_COINS = "refer_coins";
    public static final String EARN_COINS = "earn_coins";
    public static final String REWARD_COINS = "reward_coins";
    public static final String DAILY_QUIZ_MODE = "daily_quiz_mode";
    public static final String TRUE_FALSE_MODE = "true_false_mode";
    public static final String CONTEST_MODE = "contest_mode";
    public static final String BATTLE_MODE = "battle_mode";
    /**
     * KEY_BATTLE_MODE is an alias of BATTLE_MODE.
     */
    public static final String KEY_BATTLE_MODE = BATTLE_MODE;
    public static final String AD_TYPE = "ad_type";
    public static final String IN_APP_MODE = "in_app_mode";
    public static final String AD_APP_ID = "ad_app_id";
    public static final String AD_BANNER_ID = "ad_banner_id";
    public static final String AD_INTERSTITIAL_ID = "ad_interstitial_id";
    public static final String AD_REWARD_ID = "ad_reward_id";
    public static final String AD_REWARDED_INTERSTITIAL_ID = "ad_rewarded_interstitial_id";
    public static final String AD_APP_OPEN_ID = "ad_app_open_id";
    public static final String GOOGLE_INTERSTITIAL_ID = "google_interstitial_id";
    public static final String GOOGLE_BANNER_ID = "google_banner_id";
    public static final String GOOGLE_NATIVE_ID = "google_native_id";
    public static final String OPEN_ADS = "open_ads";
    public static final String TERMS = "terms";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String ABOUT_US = "about_us";

    // Firebase room tree: rooms live under their battle mode, players under PLAYERS_NODE
    public static final String MODE_GROUP = "group_battle";
    public static final String MODE_ONE_TO_ONE = "one_to_one_battle";
    /**
     * ROOMS_NODE has the same text as MODE_GROUP, and ROOM_NODE the same as MODE_ONE_TO_ONE.
     */
    public static final String ROOMS_NODE = MODE_GROUP;
    public static final String ROOM_NODE = MODE_ONE_TO_ONE;
    public static final String PLAYERS_NODE = "players";
    public static final String IS_ROOM_ACTIVE = "isRoomActive";
    /**
     * KEY_IS_ROOM_ACTIVE and KEY_IS_STARTED are aliases. The room key texts are camel case, unlike
     * the snake-case reply fields.
     */
    public static final String KEY_IS_ROOM_ACTIVE = IS_ROOM_ACTIVE;
    public static final String IS_STARTED = "isStarted";
    public static final String KEY_IS_STARTED = IS_STARTED;
    public static final String IS_JOINED = "isJoined";
    public static final String IS_LEAVE = "isLeave";
    public static final String KEY_HOST = "authId";
    public static final String UID = "uid";
    /**
     * Room player fields reuse the reply field names "name" and "user_id".
     */
    public static final String KEY_NAME_ROOM = NAME;
    public static final String KEY_USER_ID_ROOM = USER_ID;
    /**
     * These are strings, so they are compared with equals; VALUE_YES and VALUE_NO are the same
     * strings as VALUE_TRUE and VALUE_FALSE.
     */
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_YES = VALUE_TRUE;
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_NO = VALUE_FALSE;
    /**
     * Mutable, unlike the constants around it; it starts at 4.
     */
    public static int gameRoomCapacity = 4;
    /**
     * 60000 ms is 60 seconds, so a countdown over it with the 1000 ms interval below takes 60
     * ticks.
     */
    public static final long WAIT_TIME_MILLIS = 60000L;
    public static final long WAITING_TIME_MILLIS = WAIT_TIME_MILLIS;
    public static final long COUNTDOWN_INTERVAL_MILLIS = 1000L;
    /**
     * WAITING_TIME_MILLIS and TIMER_INTERVAL_MILLIS are aliases, so changing the originals changes
     * both names.
     */
    public static final long TIMER_INTERVAL_MILLIS = COUNTDOWN_INTERVAL_MILLIS;

    // Intent extras and screen types
    public static final String EXTRA_CATEGORY_TYPE = "category_type";
    /**
     * CATEGORY_TYPE is the same extra name as EXTRA_CATEGORY_TYPE.
     */
    public static final String CATEGORY_TYPE = EXTRA_CATEGORY_TYPE;
    public static final String EXTRA_RANDOM = "random";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_LEARNING = "learning";
    public static final String TYPE_BATTLE = "battle";

    // Outside links and ads
    public static final String FACEBOOK_URL = "https://social.example/facebook/exitexam";
    public static final String INSTAGRAM_URL = "https://social.example/instagram/exitexam";
    public static final String YOUTUBE_URL = "https://social.example/youtube/exitexam";
    public static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000004";
    /**
     * A string flag, "1", not a boolean.
     */
    public static final String REWARDED_AD_ENABLED = "1";

    // Values the settings reply fills in (AppUtils.fetchSettings)
    public static String appLink = "";
    public static String moreApps = "";
    public static String appVersion = "";
    public static String latestVersion = "";
    public static String languageMode = "0";
    public static String storeMode = "0";
    public static String optionEMode = "0";
    public static String shareText = "";
    public static String forceUpdate = "0";
    public static String maintenance = "0";
    /**
     * The only int among the settings values; it starts at 30.
     */
    public static int quizTimer = 30;
    public static String referCoins = "0";
    public static String earnCoins = "0";
    public static String rewardCoins = "0";
    public static String dailyQuizMode = "0";
    public static String trueFalseMode = "0";
    public static String contestMode = "0";
    public static String battleMode = "0";
    public static String adType = "0";
    public static String inAppMode = "0";
    public static String adAppId = "";
    public static String adBannerId = "";
    public static String adInterstitialId = "";
    public static String adRewardId = "";
    public static String adRewardedInterstitialId = "";
    public static String adAppOpenId = "";
    public static String googleInterstitialId = "";
    public static String googleBannerId = "";
    public static String googleNativeId = "";
    public static String openAds = "0";
    public static String terms = "";
    public static String privacyPolicy = "";
    public static String aboutUs = "";

    // Values the profile and status replies fill in (HomeFragment)
    public static String userName = "";
    public static String userProfile = "";
    public static String userEmail = "";
    public static String userEmailAlt = "";
    public static String dailyQuizModeFlag = "";
    public static String userRole = "";
    public static String trueFalseModeFlag = "";
    public static String contestModeFlag = "";
    public static String userGender = "";
    public static String maintenanceFlag = "0";
    public static String maintenanceMessage = "";
    public static String learningFlag = "0";
    public static String dailyFlag = "0";
    public static boolean randomBattleEnabled = false;
    public static boolean battleModeEnabled = false;
    // set when the payment screen closes, so the home screen refreshes the category status
    public static boolean showDepartmentHint = false;
    // the signed-in user's coin balance
    public static int coins = 0;
    public static int userRank = 0;

    // Play state shared between screens
    public static String selectedCategoryId = "";
    public static String selectedCategoryName = "";
    /**
     * selectedLevelMax and totalQuestions start at 0 until something sets them.
     */
    public static int selectedLevelMax = 0;
    public static int totalQuestions = 0;
    public static boolean filterEnabled = false;
    public static String filterValue = "";
    // "1" highlights the correct option after a wrong pick
    public static String showAnswer = "1";
    /**
     * 30000 ms divided by the 1000 ms interval is 30 ticks, the same number as timerMaxProgress.
     */
    public static long timerDuration = 30000L;
    public static long timerInterval = 1000L;
    public static int timerMaxProgress = 30;
    /**
     * A hex colour string, "#FFFFFF", not a colour int.
     */
    public static String timerColor = "#FFFFFF";
    public static long leftTime = 0;

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * One SecureRandom, created with the class, serves every call instead of a new one per code.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random room code of the given length, from upper-case letters and digits. */
    public static String generateCode(int length) {
        // Length 6 gives 32^6 = 1,073,741,824 possible codes. Length 0 returns an empty string,
        // and a negative length makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(32) is uniform over 0 to 31, so each character is equally likely; for
            // example 0 picks "A" and 31 picks "9".
            code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }
}
