/*
 * Maps the app's integer request codes to the service name strings sent to the server, such as
 * "Passport.LoginMobile" for ACCOUNT_LOGIN. Callers hold one of the public int constants and pass
 * it to getHttpInterfraceService to get the name. The class keeps no state. The codes fall in two
 * bands: a scattered set below 100 and a run from 1001 to 1043. Every constant declared here has
 * its own case in the switch, so adding a request means declaring a constant with an unused value
 * and adding a matching case.
 */
package com.gartavan.aiyou.net;

public class HttpInterfaceUri {
    /**
     * 获取版本更新json
     */
    public static final int DICTIONAR_GET_APK_UPGRADE = 23;

    /**
     * Pp返回路径
     */
    public static final int PP_Encryption_URL = 61;

    /**
     * 获取事件类型
     */
    public static final int EVENT_LIST =  65;

    /**
     * 获取模特类型
     */
    public static final int MODEL_LIST =  37;

    /**
     * 请求兑换
     */
    public static final int GET_EXCHANGE = 85;
    /**
     * 获取漂流瓶
     */
    public static final int GET_DRIFT_MESSAGE = 90;
    /*
     * 发送漂流瓶
     */
    public static final int SEND_DRIFT_MESSAGE = 91;
    /**
     *  预约通话描述
     */
    public static final int USER_CALL_DESC = 92;
    /**
     * 用户注册
     * 类型:Passport.RegCode
     */
    public static final int ACCOUNT_REG_GET_CODE = 1001;
    /**
     * 发送验证码
     * 类型:Passport.FindPassword
     */
    public static final int ACCOUNT_GETPASS_CODE = 1002;
    /**
     * 输入验证码
     * 类型:Passport.Checkcode
     */
    public static final int ACCOUNT_CHECKCODE = 1003;
    /**
     * 注册登录
     * 类型:Passport.RegisterByMobile
     */
    public static final int ACCOUNT_REGISTER_BY_MOBILE = 1004;
    /**
     * 修改密码
     * 类型:Passport.SetPassByFind
     */
    public static final int ACCOUNT_RESET_PASS = 1005;
    /**
     * 用户登录
     * 类型:Passport.LoginMobile
     */
    public static final int ACCOUNT_LOGIN = 1006;
    /**
     * 检查三方是否注册
     * 类型:Passport.CheckThird
     */
    public static final int ACCOUNT_CHECK_THIRD_REGISTER = 1007;
    /**
     * 三方用户登录
     * 类型:Passport.LoginThird
     */
    public static final int ACCOUNT_LOGIN_THIRD = 1008;
    /**
     * 用户三方登录注册
     * 类型:Passport.RegisterByThird
     */
    public static final int ACCOUNT_GEGISTER_THIRD = 1009;
    /**
     * 在线用户列表
     * 类型:User.Onlinelist2
     */
    public static final int GET_ONLINE_USERLIST = 1010;
    /**
     * 查看用户信息
     * 类型:User.Info
     */
    public static final int LOOK_USERINFO= 1011;
    /**
     * 用户认证
     * 类型:User.Auth
     */
    public static final int USER_AUTH= 1012;
    /**
     * 获取排行榜列表
     * 类型:User.BillboardList2
     */
    public static final int GET_RANKLIST= 1013;
    /**
     * 设置签名语音
     * 类型:User.ModifySignVoice
     */
    public static final int ACCOUNT_SET_SIGN= 1014;
    /**
     * 获取用户信息接口
     * 类型:User.ModifyInfo
     */
    public static final int SUBMIT_USER_INFO_HEAD = 1015;
    /**
     * 获取用户关注接口
     * 类型:User.Concern
     */
    public static final int USER_FOLLOW_UPDATE = 1016;
    /**
     * 用户拉黑接口
     * 类型:User.Block
     */
    public static final int USER_LOCK = 1017;
    /**
     * 请求充值记录列表
     * 类型:User.GoldcoinHistorylist
     */
    public static final int GOLD_HISTORY_LIST= 1018;
    /**
     * 请求访客记录列表
     * 类型:User.Visitlist
     */
    public static final int GET_ACCES_HISTORY_LIST= 1019;
    /*
     * 反馈信息接口
     * type : User.FeedBack
     */
    public static final int ACCOUNT_FEED_BACK = 1020;
    /**
     * 请求拉黑列表
     * 类型:User.Blocklist
     */
    public static final int GET_BLACK_LIST= 1021;
    /**
     * 通知消息设置
     * 类型:User.Notify
     */
    public static final int USER_NEW_MESSAGE_SETTING= 1022;
    /**
     * 免打扰设置
     * 类型:User.Dndst
     */
    public static final int USER_DNDST_SETTING= 1023;
    /**
     * 设置会员专属
     * 类型:User.Privilege
     */
    public static final int USER_VIP_SETTING= 1024;
    /**
     * 判断用户是否存在
     * 类型:User.Exist
     */
    public static final int CHECK_USER_EXIST= 1025;
    /**
     * 举报用户
     * 类型:User.Report
     */
    public static final int FRIEND_REPORT= 1026;
    /**
     * 上传照片
     * 类型:User.UploadImage
     */
    public static final int USER_UPLOAD_IMAGE= 1027;
    /**
     * 删除照片
     * 类型:User.DeleteImage
     */
    public static final int USER_DELETE_IMAGE= 1028;
    /**
     * 获取初始化信息
     * 类型:Dic.Initialize
     */
    public static final int GET_INITIALIZE_LIST= 1029;
    /**
     * 获取服务器列表
     * 类型:Dic.ServerList
     */
    public static final int SERVER_LIST= 1030;
    /**
     * 送礼物
     * 类型:User.Present
     */
    public static final int USER_PRESENT= 1031;
    /**
     * 浏览照片
     * 类型:User.ImageView
     */
    public static final int IMAGE_VIEW= 1032;
    /**
     * 照片点赞
     * 类型:User.Like
     */
    public static final int IMAGE_LIKE= 1033;
    /**
     * 新的相册排序
     * 类型:User.GallerySort
     */
    public static final int GALLERY_SORT= 1034;
    /**
     * 新的相册上锁
     * 类型:User.ImageLock
     */
    public static final int IMAGE_LOCK= 1035;

    /**
     * 经验等级里面的设置价格
     * 类型:User.Callprice
     */
    public static final int SET_CALLPRICE= 1036;

    /**
     * 经验等级里面的分享检验操 作
     * 类型:User.Share
     */
    public static final int USER_SHARED_OPERA= 1037;
    /**
     * 访问记录数量
     * 类型:User.Visitcount
     */
    public static final int GET_ACCES_HISTORY_COUNT= 1038;
    /**
     * 发表留言
     * 类型:User.Upload
     */
    public static final int SEND_MESSAGE_RESPONSE_URL= 1039;
    /**
     * 关注列表
     * 类型:User.Concernlist
     */
    public static final int GET_FOLLOW_FANS_FENGSI= 1040;
    /**
     * 在线用户列表
     * 类型:User.onlinelist2
     */
    public static final int GET_ONLINE_USERLIST_NEW= 1041;
    /**
     *  绑定手机
     *  类型：Passport.bindcode
     */
    public static final int BIND_MOBILE_REG_GET_CODE= 1042;

    /**
     *  绑定手机
     *  类型：Passport.bindmobile
     */
    public static final int BIND_MOBILE= 1043;

    /**
     * 用户列表
     */
    public static final int  LOGIN_USER_LIST= 94;


    /**
     * Returns the service name for httpAction through a single switch over the constants above.
     * Java rejects two case labels with the same constant value, so giving a new constant a value
     * already in use stops the class from compiling instead of silently shadowing a mapping. Any
     * code without a case, for example 0 or 1044, reaches default and comes back as the empty
     * string that service starts with. No exception is thrown in that case.
     */
    public static String getHttpInterfraceService(int httpAction) {
        String service = "";

        switch (httpAction) {
            // The codes below 100 are listed first and not in numeric order (37, 65, 61, 23, 85,
            // 90, 91, 92 and 94). Order does not matter to the switch, which jumps by value.
            case MODEL_LIST:
                service = "Dic.Getmodel";
                break;
            // Codes 65 and 61 are the only users of the Event and Encryption prefixes; every other
            // name begins with Dic, Passport, User or activity.
            case EVENT_LIST:
                service = "Event.getEventList";
                break;
            case  PP_Encryption_URL:
                service ="Encryption.encrypt";
                break;
            // Code 23 sits in the low band yet maps to a Passport service, so the band a code
            // falls in does not decide its service prefix.
            case DICTIONAR_GET_APK_UPGRADE:
                service = "Passport.Version";
                break;
            // This is the only name whose prefix starts in lower case ("activity"). The string is
            // returned exactly as written, with no case normalising.
            case  GET_EXCHANGE:
                service= "activity.exchange";
                break;
            // 90 and 91 form a consecutive get/send pair; 92 and 94 follow, and no constant uses
            // 93.
            case GET_DRIFT_MESSAGE:
                service= "User.getDrift";
                break;
            case SEND_DRIFT_MESSAGE:
                service = "User.sendDrift";
                break;
            case USER_CALL_DESC:
                service= "User.imagination";
                break;
            // LOGIN_USER_LIST (94) is declared last in the class but handled here with the other
            // low codes.
            case LOGIN_USER_LIST:
                service= "User.todaylist";
                break;
            // From here the cases follow the 1001 to 1043 run in ascending order, each returning
            // the same name that its constant's comment lists as its type.
            case ACCOUNT_REG_GET_CODE:
                service = "Passport.RegCode";
                break;
            case ACCOUNT_GETPASS_CODE:
                service = "Passport.FindPassword";
                break;
            case ACCOUNT_CHECKCODE:
                service = "Passport.Checkcode";
                break;
            case ACCOUNT_REGISTER_BY_MOBILE:
                service = "Passport.RegisterByMobile";
                break;
            case ACCOUNT_RESET_PASS:
                service = "Passport.SetPassByFind";
                break;
            case ACCOUNT_LOGIN:
                service = "Passport.LoginMobile";
                break;
            case ACCOUNT_CHECK_THIRD_REGISTER:
                service = "Passport.CheckThird";
                break;
            case ACCOUNT_LOGIN_THIRD:
                service = "Passport.LoginThird";
                break;
            case ACCOUNT_GEGISTER_THIRD:
                service = "Passport.RegisterByThird";
                break;
            // 1010 returns "User.Onlinelist2" while 1041 below returns "User.onlinelist2". The two
            // differ only in the case of the letter after the dot, and each code keeps its own
            // spelling.
            case GET_ONLINE_USERLIST:
                service= "User.Onlinelist2";
                break;
            case LOOK_USERINFO:
                service = "User.Info";
                break;
            case USER_AUTH:
                service = "User.Auth";
                break;
            case GET_RANKLIST:
                service= "User.BillboardList2";
                break;
            case ACCOUNT_SET_SIGN:
                service = "User.ModifySignVoice";
                break;
            case SUBMIT_USER_INFO_HEAD:
                service= "User.ModifyInfo";
                break;
            case USER_FOLLOW_UPDATE:
                service = "User.Concern";
                break;
            case USER_LOCK:
                service = "User.Block";
                break;
            case GOLD_HISTORY_LIST:
                service= "User.GoldcoinHistorylist";
                break;
            case GET_ACCES_HISTORY_LIST:
                service = "User.Visitlist";
                break;
            case ACCOUNT_FEED_BACK:
                service = "User.FeedBack";
                break;
            case GET_BLACK_LIST:
                service = "User.Blocklist";
                break;
            case USER_NEW_MESSAGE_SETTING:
                service = "User.Notify";
                break;
            case USER_DNDST_SETTING:
                service = "User.Dndst";
                break;
            case USER_VIP_SETTING:
                service = "User.Privilege";
                break;
            case CHECK_USER_EXIST:
                service = "User.Exist";
                break;
            case FRIEND_REPORT:
                service = "User.Report";
                break;
            // 1027 and 1028 are an upload/delete pair, and 1032 to 1035 below also act on images;
            // all of them keep the User prefix.
            case USER_UPLOAD_IMAGE:
                service = "User.UploadImage";
                break;
            case USER_DELETE_IMAGE:
                service = "User.DeleteImage";
                break;
            // 1029 and 1030 are the only cases in the upper run with the Dic prefix, which 37 also
            // uses in the low band.
            case GET_INITIALIZE_LIST:
                service = "Dic.Initialize";
                break;
            case SERVER_LIST:
                service = "Dic.ServerList";
                break;
            case USER_PRESENT:
                service = "User.Present";
                break;
            case IMAGE_VIEW:
                service = "User.ImageView";
                break;
            case IMAGE_LIKE:
                service = "User.Like";
                break;
            case GALLERY_SORT:
                service = "User.GallerySort";
                break;
            case IMAGE_LOCK:
                service = "User.ImageLock";
                break;
            case SET_CALLPRICE:
                service = "User.Callprice";
                break;
            case USER_SHARED_OPERA:
                service = "User.Share";
                break;
            case GET_ACCES_HISTORY_COUNT:
                service = "User.Visitcount";
                break;
            case SEND_MESSAGE_RESPONSE_URL:
                service = "User.Upload";
                break;
            case GET_FOLLOW_FANS_FENGSI:
                service = "User.Concernlist";
                break;
            case GET_ONLINE_USERLIST_NEW:
                service ="User.onlinelist2";
                break;
            // 1042 and 1043 return Passport names with a lower-case word after the dot, unlike the
            // 1001 to 1009 block.
            case BIND_MOBILE_REG_GET_CODE:
                service ="Passport.bindcode";
                break;
            case BIND_MOBILE:
                service ="Passport.bindmobile";
                break;
            // An unmatched code produces no logging and no exception; the only sign is the empty
            // result returned below.
            default:
                break;
        }
        // The result is never null: service starts as the empty string and every branch assigns a
        // literal.
        return service;
    }

}
