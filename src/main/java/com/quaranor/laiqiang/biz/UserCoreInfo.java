/*
 * Static accessors for per-user values kept in the AppCoreInfo core store under the
 * "CORE_USER_INFO" group, with one key constant per value. Identity, credential, token, mission
 * and login-type strings are passed through SimpleEncrypt.encrypt before storing and through
 * decrypt on reading. The share choice and token time are stored as plain text. Integer flags are
 * stored raw, and the boolean getters map them by comparing with 1, or with 0 for first open. Only
 * the four need-login and auto-login accessors are synchronized, so they share the class lock with
 * each other and with nothing else here.
 */
package com.quaranor.laiqiang.biz;

import android.content.Context;

import com.quaranor.laiqiang.util.AppUtil;
import com.quaranor.laiqiang.util.SimpleEncrypt;

/**
 * 人员核心信息
 *
 */
public class UserCoreInfo {

    /**
     * 用户名
     */
    private static final String CoreUserName = "UserName";
    /**
     * 密码
     */
    private static final String CoreUserPassword = "Password";
    /**
     * 是否自动登录
     */
    private static final String CoreAutoLogin = "AutoLogin";
    /**
     * 登录token
     */
    private static final String AccessToken = "accesstoken";
    /**
     * 过期时间
     */
    private static final String ValidDate = "validdate";
    /**
     * 类型
     */
    private static final String Type = "type";
    /**
     * 登录类型（邮箱、手机、学号）
     */
    private static final String METHOD = "method";
    /**
     * 是否需要登录
     */
    private static final String CoreNeedLogin = "NeedLogin";
    /**
     * 分享在个人还是班级
     */
    private static final String SHARECALLBACK = "callbak";
    /**
     * 学号
     */
    private static final String STUDENTID = "StudentId";
    /**
     * 版本更新的状态（是否选择了暂不更新）
     */
    private static final String UPDATESTATE = "update";
    /**
     * 第一次打开app的状态
     */
    private static final String FIRSTOPENAPP = "isFirstOpenApp";
    /**
     * 任务单编号
     */
    private static final String MISSION_ID = "studentmissionid";
    /**
     * token保存时间
     */
    private static final String TOKENTIME = "tokenTime";
    /**
     * 系统是否已经登录了
     */
    private static final String ISLOGIN = "isLogin";
    /**
     * 登录是否成功的标记
     */
    private static final String LOGINFLAG = "loginFlag";


    /**
     * 是否是第一次打开此App
     *
     * @return
     */
    public static boolean isFirstOpenApp(Context context) {
        // Only a stored value of exactly 0 counts as a first open. Any other value, such as 1
        // written by setFirstOpenApp, returns false.
        int isFirst = 0;
        isFirst =
                AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                        FIRSTOPENAPP);
        return isFirst == 0 ? true : false;
    }

    /**
     * 设置App启动过的数据
     *
     * @param context
     * @param state
     */
    public static void setFirstOpenApp(Context context, int state) {
        // Storing a nonzero value marks the app as opened, and storing 0 makes isFirstOpenApp
        // report true again.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO",
                FIRSTOPENAPP, state);
    }

    /**
     * 设置用户名
     *
     * @param context
     */
    public static void setUserName(Context context, String name) {
        // Encrypted before storage, so this key must only be written through this method.
        // getUserName decrypts whatever it finds there.
        String UserName_local = SimpleEncrypt.encrypt(name);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                CoreUserName, UserName_local);
    }

    /**
     * 得到用户名
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        String UserName_local =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        CoreUserName);
        // Reverses the encryption applied in setUserName.
        return SimpleEncrypt.decrypt(UserName_local);
    }

    /**
     * 设置任务单编号
     *
     * @param context
     */
    public static void setMissionID(Context context, String studentmissionid) {
        // Uses the same encrypt-on-write and decrypt-on-read scheme as the user name.
        String studentmissionid_local = SimpleEncrypt.encrypt(studentmissionid);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                MISSION_ID, studentmissionid_local);
    }

    /**
     * 得到任务单编号
     *
     * @param context
     * @return
     */
    public static String getMissionID(Context context) {
        String studentmissionid =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        MISSION_ID);
        return SimpleEncrypt.decrypt(studentmissionid);
    }

    /**
     * 设置分享到个人还是班级
     *
     * @param context
     */
    public static void setShareCallback(Context context, String id) {
        // Stored as given, without encryption, unlike most other string values in this class.
        String id_local = id;
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                SHARECALLBACK, id_local);
    }

    /**
     * 得到分享到个人还是班级
     *
     * @param context
     * @return
     */
    public static String getShareCallback(Context context) {
        String id_local =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        SHARECALLBACK);
        // Returned unchanged, because setShareCallback did not encrypt it.
        return id_local;
    }

    /**
     * 设置密码
     *
     * @param context
     */
    public static void setPassword(Context context, String password) {
        // Encrypted the same way as the other credentials. removeUserPassword deletes this key.
        String password_local = SimpleEncrypt.encrypt(password);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                CoreUserPassword, password_local);
    }

    /**
     * 得到密码
     */
    public static String getPassword(Context context) {
        String password_local =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        CoreUserPassword);
        // Decrypts the value written by setPassword.
        return SimpleEncrypt.decrypt(password_local);
    }

    /**
     * 设置登录的token
     *
     * @param context
     * @param Accesstoken 当前用户的专属token
     */
    public static void setAccesstoken(Context context, String Accesstoken) {
        // Encrypted before storage. removeAccesstoken deletes this key, and setTokenTime records a
        // timestamp under a separate key.
        String tokenlocal = SimpleEncrypt.encrypt(Accesstoken);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                AccessToken, tokenlocal);
    }

    /**
     * 得到登录的token
     */
    public static String getAccesstoken(Context context) {
        String tokenlocal =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        AccessToken);
        // Mirrors setAccesstoken by decrypting the stored value.
        return SimpleEncrypt.decrypt(tokenlocal);
    }

    /**
     * 删除登录的token
     *
     * @param context
     */
    public static void removeAccesstoken(Context context) {
        // Removes only the token entry. The timestamp kept under TOKENTIME stays in place.
        AppCoreInfo.getCoreDB(context).removeStrItem("CORE_USER_INFO",
                AccessToken);
    }

    /**
     * 设置登录的Validdate
     *
     * @param context
     * @param validdate
     */
    public static void setValidDate(Context context, String validdate) {
        // The date string is encrypted as given; its format is not checked here.
        String validdateenctry = SimpleEncrypt.encrypt(validdate);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                ValidDate, validdateenctry);
    }

    /**
     * 得到登录的validdate
     */
    public static String getValidDate(Context context) {
        String validdateenctry =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        ValidDate);
        // Returns the decrypted string; callers must parse the date themselves.
        return SimpleEncrypt.decrypt(validdateenctry);
    }

    /**
     * 设置登录的Type
     *
     * @param context
     * @param type 用户角色
     */
    public static void setType(Context context, String type) {
        // The role string is encrypted like the other login values.
        String typeenctry = SimpleEncrypt.encrypt(type);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO", Type,
                typeenctry);
    }

    /**
     * 得到登录的Type
     */
    public static String getType(Context context) {
        String typeenctry =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        Type);
        return SimpleEncrypt.decrypt(typeenctry);
    }

    /**
     * 设置登录的方式
     *
     * @param context
     * @param method 登录方式：邮箱，手机、学号
     */
    public static void setMethod(Context context, String method) {
        // The login method string is encrypted like the other login values.
        String methodenctry = SimpleEncrypt.encrypt(method);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO", METHOD,
                methodenctry);
    }

    /**
     * 得到登录的Method
     */
    public static String getMethod(Context context) {
        String methodenctry =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        METHOD);
        return SimpleEncrypt.decrypt(methodenctry);
    }

    /**
     * 是否需要登录
     */
    public static synchronized boolean hasNeedLogin(Context context) {
        // True only for a stored 1. For example, 0 or 2 both read as false.
        int isNeedLogin = 0;
        isNeedLogin =
                AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                        CoreNeedLogin);
        return isNeedLogin == 1 ? true : false;
    }

    /**
     * 是否需要登录
     *
     * @param context
     * @param isNeedLogin isAutoLogin
     */
    public static synchronized void setNeedLogin(Context context, int isNeedLogin) {
        // Synchronized on the class, sharing its lock with hasNeedLogin, hasAutoLogin and
        // setAutoLogin. The other accessors do not take it.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO",
                CoreNeedLogin, isNeedLogin);
    }

    /**
     * 是否自动登录
     */
    public static synchronized boolean hasAutoLogin(Context context) {
        int isAutoLogin = 0;
        isAutoLogin =
                AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                        CoreAutoLogin);
        // The same exact-1 rule as hasNeedLogin applies.
        return isAutoLogin == 1 ? true : false;
    }

    /**
     * 是否自动登录(1-是：表示用户重新打开APP时自动进行登录操作；0-否：表示用户需要手动登录)
     *
     * @param context
     * @param isAutoLogin isAutoLogin
     */
    public static synchronized void setAutoLogin(Context context, int isAutoLogin) {
        // Per the doc above, 1 means log in automatically on the next launch and 0 means log in by
        // hand.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO",
                CoreAutoLogin, isAutoLogin);
    }

    /**
     * 删除用户密码
     */
    public static void removeUserPassword(Context context) {
        // Deletes the encrypted password while leaving the user name and token entries untouched.
        AppCoreInfo.getCoreDB(context).removeStrItem("CORE_USER_INFO",
                CoreUserPassword);
    }

    /**
     * 设置学号
     *
     * @param context
     */
    public static void setStudentId(Context context, String studentid) {
        // The student id is encrypted like the user name.
        String studentid_local = SimpleEncrypt.encrypt(studentid);
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO",
                STUDENTID, studentid_local);
    }

    /**
     * 得到学号
     *
     * @param context
     * @return
     */
    public static String getStudentId(Context context) {
        String studentid_local =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        STUDENTID);
        return SimpleEncrypt.decrypt(studentid_local);
    }

    /**
     * 设置版本更新的状态
     *
     * @param context
     */
    public static void setUpdateState(Context context, int state) {
        // UpdateManager writes 1 here when the user postpones an optional update.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO", UPDATESTATE, state);
    }

    /**
     * 得到版本更新的状态
     *
     * @param context
     * @return
     */
    public static int getUpdateSate(Context context) {
        int state =
                AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                        UPDATESTATE);
        // Returned raw. UpdateManager prompts for optional updates only while this value is below
        // 1.
        return state;
    }

    /**
     * 设置token时间
     *
     * @param context
     */
    public static void setTokenTime(Context context) {
        // Stores the current date as AppUtil formats it, as plain text with no encryption.
        String time = AppUtil.getCurrentDate();
        AppCoreInfo.getCoreDB(context).setStrValue("CORE_USER_INFO", TOKENTIME, time);
    }

    /**
     * 得到token时间
     *
     * @param context
     * @return
     */
    public static String getTokenTime(Context context) {
        String time =
                AppCoreInfo.getCoreDB(context).getStrValue("CORE_USER_INFO",
                        TOKENTIME);
        // Returned as the stored string, without parsing or decryption.
        return time;
    }

    /**
     * 设置登录状态
     *
     * @param context
     */
    public static void setIsLogin(Context context, int state) {
        // getIsLogin treats only a stored 1 as logged in.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO", ISLOGIN, state);
    }

    /**
     * 得到登录的状态
     *
     * @param context
     * @return
     */
    public static boolean getIsLogin(Context context) {
        int isLogin =
                AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                        ISLOGIN);
        // Any value other than 1, such as 0, reads as not logged in.
        return isLogin == 1 ? true : false;
    }

    /**
     * 设置登录是否成功的标记
     *
     * @param context
     */
    public static void setLoginFlag(Context context, int loginFlag) {
        // Stored and returned as a raw int, with no boolean mapping, unlike the other login flags.
        AppCoreInfo.getCoreDB(context).setIntValue("CORE_USER_INFO", LOGINFLAG, loginFlag);
    }

    /**
     * 得到登录的标记
     *
     * @param context
     * @return
     */
    public static int getLoginFlag(Context context) {
        return AppCoreInfo.getCoreDB(context).getIntValue("CORE_USER_INFO",
                LOGINFLAG);
    }

}
