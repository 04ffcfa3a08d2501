package newsdk.page;

/**
 * @Description: adjust上报事件码配置类
 **/
public class AdjustConf {
    /**
     * 安装事件
     */
    public static String installEvent = "YOUR_INSTALL_EVENT_TOKEN";
    /**
     * 游戏首开事件
     */
    public static String firstOpenEvent = "YOUR_FIRST_OPEN_EVENT_TOKEN";
    /**
     * 游戏次开事件
     */
    public static String openGameEvent = "YOUR_OPEN_GAME_EVENT_TOKEN";

    /**
     * 游戏更新事件
     */
    public static String updateEvent = "YOUR_UPDATE_EVENT_TOKEN";

    /**
     * 完成注册事件
     */
    public static String completeRegEvent = "YOUR_COMPLETE_REG_EVENT_TOKEN";

    /**
     * 登录事件
     */
    public static String loginEvent = "YOUR_LOGIN_EVENT_TOKEN";

    /**
     * 进入游戏事件
     */
    public static String enterGameEvent = "YOUR_ENTER_GAME_EVENT_TOKEN";

    /**
     * 创建角色事件
     */
    public static String createRoleEvent = "YOUR_CREATE_ROLE_EVENT_TOKEN";

    /**
     * 忠实玩家事件
     */
    public static String loyalEvent = "YOUR_LOYAL_EVENT_TOKEN";

    /**
     * 新手引导完成事件
     */
    public static String tutorialComEvent = "YOUR_TUTORIAL_COMPLETE_EVENT_TOKEN";

    /**
     * 角色等级事件 1
     */
    public static String roleLevelEvent1 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_1";

    /**
     * 角色等级事件 2
     */
    public static String roleLevelEvent2 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_2";

    /**
     * 角色等级事件 3
     */
    public static String roleLevelEvent3 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_3";

    /**
     * 角色等级事件 4
     */
    public static String roleLevelEvent4 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_4";

    /**
     * 角色等级事件 5
     */
    public static String roleLevelEvent5 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_5";

    /**
     * 角色等级事件 6
     */
    public static String roleLevelEvent6 = "YOUR_ROLE_LEVEL_EVENT_TOKEN_6";


    /**
     * 进度事件 1
     */
    public static String progressEvent1 = "";

    /**
     * 进度事件 2
     */
    public static String progressEvent2 = "";

    /**
     * 进度事件 3
     */
    public static String progressEvent3 = "";

    /**
     * 进度事件 4
     */
    public static String progressEvent4 = "";

    /**
     * 进度事件 5
     */
    public static String progressEvent5 = "";

    /**
     * 进度事件 6
     */
    public static String progressEvent6 = "";


    /**
     * 支付事件
     */
    public static String payEvent = "YOUR_PAY_EVENT_TOKEN";
}
