/*
 * Declares string constants for event reporting: snake_case property keys for event payloads,
 * fixed value sets for ad types, and Chinese labels for clickable elements and page titles.
 * Nothing runs and no state is kept. Each member is a public static final String literal, so Java
 * inlines it into callers as a compile-time constant. Some keys share one text, so distinct
 * constant names do not guarantee distinct keys, and the element labels and page titles are linked
 * only by their numeric prefixes.
 */
package com.cybenia.modules.datareport.events;

/**
 * 事件字段名定义类 - 定义所有标准字段名常量
 */
public class Fields {
    
    // 标准事件基础属性
    public static final String APP_ID = "app_id";                   // 应用ID
    public static final String APP_NAME = "app_name";               // 应用名称
    public static final String APP_VERSION = "app_version";         // 应用版本
    public static final String SDK_VERSION = "sdk_version";         // SDK版本
    public static final String OS = "os";                           // 操作系统
    public static final String OS_VERSION = "os_version";           // 操作系统版本

    public static final String DEVICE_BRAND = "device_brand";       // 设备品牌
    public static final String DEVICE_MANU = "device_manufacturer"; // 设备厂商
    public static final String DEVICE_MODEL = "device_model";       // 设备型号
    public static final String DEVICE_NAME = "device_name";         // 设备名称
    public static final String SCREEN_RES = "screen_resolution";    // 屏幕分辨率
    public static final String SCREEN_DENS = "screen_density";        // 屏幕密度
    public static final String LOCALE = "locale";                   // 本地化语言
    public static final String TIMEZONE = "timezone";               // 时区

    // 设备信息字段
    public static final String CPU_ARCHITECTURE = "cpu_architecture"; // CPU架构
    public static final String CPU_MODEL = "cpu_model";             // CPU型号
    public static final String RAM_TOTAL = "ram_total";             // 运行内存总量
    public static final String ROM_AVAILABLE = "rom_available";     // 可用存储空间
    public static final String ROM_TOTAL = "rom_total";             // 存储空间总量

    
    public static final String CHANNEL_ID = "channel_id";           // 渠道ID
    public static final String IS_ROOTED = "is_rooted";             // root、越狱状态
    public static final String ANDROID_ID = "android_id";           // Android ID
    public static final String IS_EMULATOR = "is_emulator";         // 是否模拟器
    
    public static final String GAME_ID = "game_id";                 // 游戏ID
    /**
     * The trailing comment gives a two-letter example value; nothing here enforces that format.
     */
    public static final String COUNTRY_CODE = "country_code";       // 国家代码: 参考值：JP
    
    // 标准应用属性字段
    public static final String USER_ID = "user_id";                 // 【服务器】用户ID
    public static final String SERVER_ID = "server_id";             // 【服务器】游戏分区ID
    public static final String SERVER_NAME = "server_name";         // 【服务器】游戏分区名称
    public static final String ROLE_ID = "role_id";                 // 【服务器】角色ID
    public static final String ROLE_LEVEL = "role_level";           // 【服务器】角色等级
    public static final String ROLE_VIP_LEVEL = "role_vip_level";   // 【服务器】角色VIP等级

    // 广告归因字段
    public static final String ALD_USER_UUID = "user_uuid";         // 【广告归因】分配的UUID
    public static final String ALD_UTMA = "utma";                   // 【广告归因】查询参数
    public static final String ALD_GAID = "gaid";                   // 【广告归因】谷歌广告ID
    public static final String ALD_UUID = "uuid";                   // 【广告归因】用户标识
    public static final String ALD_AD_VALUE = "ad_value";           // 【广告归因】用户广告价值
    /**
     * This key is separate from "ad_value", so a running total can be stored beside a single ad's
     * value without overwriting it.
     */
    public static final String ALD_AD_VALUE_CACHE = "ad_value_cache";   // 【广告归因】用户广告价值累加缓存
    public static final String ALD_AD_TYPE = "ad_type";             // 【广告归因】广告类型
    public static final String ALD_AD_TYPE_INTERSTITIAL = "Interstitial";   // 插屏
    public static final String ALD_AD_TYPE_BANNER = "Banner";       // 横幅
    public static final String ALD_AD_TYPE_APP_OPEN = "AppOpen";   // 应用打开
    public static final String ALD_AD_TYPE_NATIVE = "Native";       // 原生
    public static final String ALD_AD_TYPE_REWARD = "Reward";       // 激励
    public static final String ALD_AD_FORMAT = "ad_format";         // 【广告归因】广告格式
    public static final String ALD_AD_COUNTRY = "ad_country";       // 【广告归因】用户的广告国家
    public static final String ALD_AD_PLATFORM = "ad_platform";     // 【广告归因】用户的广告平台
    public static final String ALD_AD_CURRENCY = "ad_currency";     // 【广告归因】用户的货币类型
    public static final String ALD_AD_SOURCE = "ad_source";         // 【广告归因】用户的广告源
    public static final String ALD_AD_PLACEMENT = "ad_placement";   // 【广告归因】用户的广告位
    public static final String ALD_AD_COUNT = "ad_count";           // 【广告归因】广告次数

    public static final String ALD_AD_UNIT_NAME = "ad_unit_name";   // 【广告归因】用户的广告单元名
    public static final String ALD_AD_NETWORK_NAME = "ad_network_name"; // 【广告归因】广告网络名


    public static final String ELEMENT_ID = "element_id";           //点击的元素id
    public static final String ELEMENT_NAME = "element_name";       //点击的元素
    public static final String PAGE_TITLE = "page_title";           //页面标题
    // 设备广告标识字段
    public static final String IDFA = "idfa";                       // IDFA（仅iOS）
    public static final String OAID = "oaid";                       // OAID（仅Android）
    public static final String NETWORK_TYPE = "network_type";       // 网络类型
    public static final String CARRIER = "carrier";                 // 运营商名称

    //角色事件的参数
    public static final String LOGIN_METHOD = "login_method";       //登录方式

    //上报事件的事件相关参数
    public static final String REPORT_EVENT = "report_event";       //上报事件
    public static final String REPORT_PLATFORM = "report_platform"; //上报渠道
    public static final String REPORT_CONTENT = "report_content";   //上报内容
    public static final String REPORT_STATUS = "report_status";     //上报状态
    //错误事件的错误信息字段
    public static final String ERROR_MSG = "error_msg";            //错误信息
    //支付事件的支付相关字段
    public static final String ORDER_ID = "order_id";               //订单ID
    public static final String ORDER_AMOUNT = "order_amount";       //订单金额
    public static final String PAY_AMOUNT = "pay_amount";           //支付金额
    public static final String PAY_CURRENCY = "pay_currency";       //支付货币
    public static final String PAY_CHANNEL = "pay_channel";         //渠道
    public static final String PAY_METHOD = "pay_method";           //支付方式
    public static final String CHANNEL_ORDER_ID = "channel_order_id"; //渠道订单ID
    // 广告相关字段
    public static final String AD_SLOT_ID = "ad_slot_id"; // 广告位ID
    public static final String AD_SLOT_NAME = "ad_slot_name"; // 广告位名称
    public static final String AD_TYPE = "ad_type"; // 广告类型（枚举）
    public static final String AD_TYPE_SPLASH = "splash"; // 开屏广告
    public static final String AD_TYPE_BANNER = "banner"; // 横幅广告
    public static final String AD_TYPE_INTERSTITIAL = "interstitial"; // 插屏广告
    public static final String AD_TYPE_REWARDED = "rewarded_video"; // 激励视频广告
    public static final String AD_TYPE_FULLSCREEN = "fullscreen_video"; // 全屏视频广告
    public static final String AD_TYPE_POPUP = "popup"; // 弹窗广告
    public static final String AD_TYPE_FLOATING = "floating"; // 浮动广告
    public static final String AD_TYPE_PLAYABLE = "playable"; // 试玩广告
    public static final String AD_TYPE_FEED = "feed"; // 信息流广告
    public static final String AD_TYPE_NATIVE = "native"; // 原生广告
    public static final String AD_REWARD_AMOUNT = "ad_reward_amount"; // 奖励金额
    public static final String AD_BROKER = "ad_broker"; // 广告中间商
    public static final String AD_PLATFORM = "ad_platform"; // 广告平台
    public static final String AD_PLAY_DUR = "ad_play_dur"; // 广告持续时间
    /**
     * The value "openid" has no underscore, unlike the snake_case keys around it, so matching must
     * use this exact text.
     */
    public static final String OPEN_ID = "openid";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_ID = "event_id";
    /**
     * CLIENT_TIME and EVENT_TIME are separate keys, so two timestamps can travel in one payload
     * without one replacing the other.
     */
    public static final String CLIENT_TIME = "client_time";
    public static final String EVENT_TIME = "event_time";
    public static final String GOOGLE_VER = "google_version";
    public static final String FACEBOOK_VER = "facebook_version";
    public static final String HB_INTERVAL = "hb_interval";



    // 界面元素名称
    public static final String EN_FORGET_PASSWORD = "2.1 忘记密码";
    /**
     * This label has no numeric prefix, so its text ties it to no numbered page title.
     */
    public static final String EN_SWITCH_ACCOUNT = "切换账号按钮";
    public static final String EN_AL_PRIVACY_POLICY = "2.2 用户协议";
    public static final String EN_AL_CANCEL = "2.3 取消";
    public static final String EN_AL_LOGIN = "2.4 登录";
    public static final String EN_AL_REGISTER = "2.5 注册";
    public static final String EN_AL_PRIVACY_POLICY_CHECKBOX = "2.6 隐私政策勾选框按钮";
    public static final String EN_EB_SEND_CODE = "6.1 发送验证码";
    public static final String EN_EB_CANCEL = "6.2 取消";
    public static final String EN_EB_CONFIRM = "6.3 提交";
    public static final String EN_FP_SEND_CODE = "4.1 发送验证码";
    public static final String EN_FP_CANCEL = "4.2 取消";
    public static final String EN_FP_CONFIRM = "4.3 提交";
    public static final String EN_FP_LOGIN_CONFIRM = "4.4 登录";
    public static final String EN_LOGIN_ACCOUNT = "1.1 账号登录";
    public static final String EN_LOGIN_GOOGLE = "1.2 谷歌登录";
    public static final String EN_LOGIN_GUEST = "1.3 游客登录";
    public static final String EN_LOGIN_GAME_BOX = "1.4 游戏盒子";
    public static final String EN_LOGIN_FACEBOOK = "1.5 facebook登录";
    public static final String EN_LOGIN_HUAWEI = "1.6 华为登录";
    public static final String EN_RG_PRIVACY_POLICY = "3.1 用户协议";
    public static final String EN_RG_CANCEL = "3.2 取消";
    public static final String EN_RG_REGISTER = "3.3 注册";
    public static final String EN_RG_PRIVACY_POLICY_CHECKBOX = "3.4 隐私政策勾选框按钮";
    public static final String EN_UB_BIND_EMAIL = "5.1 绑定邮箱";
    public static final String EN_UB_BIND_GOOGLE = "5.2 绑定谷歌";
    public static final String EN_UB_SECURITY = "5.3 安全中心";
    public static final String EN_UB_CONTINUE_PLAY = "5.4 继续游戏";
    public static final String EN_UB_GAME_BOX = "5.5 游戏盒子";
    public static final String EN_UB_BIND_FACEBOOK = "5.6 绑定facebook";
    public static final String EN_UB_BIND_HUAWEI = "5.7 绑定华为";
    public static final String EN_UB_PRIVACY_POLICY = "5.8 用户协议";
    public static final String EN_UB_PRIVACY_POLICY_CHECKBOX = "5.9 隐私政策勾选框按钮";
    /**
     * Numbered 7.3 but declared before 7.1 and 7.2; declaration order has no effect, only the
     * string value does.
     */
    public static final String EN_AS_CANCEL = "7.3 返回";
    public static final String EN_AS_UNBIND = "7.1 解绑";
    public static final String EN_AS_DELETE_USER = "7.2 删除账号";
    public static final String EN_UNB_SEND_CODE = "8.1 发送验证码";
    public static final String EN_UNB_CANCEL = "8.2 取消";
    public static final String EN_UNB_CONFIRM = "8.3 提交";
    public static final String EN_DL_CANCEL = "9.1 取消";
    public static final String EN_DL_ACCOUNT = "9.2 删除账号";

    // 页面标题
    public static final String PAGE_TITLE_WELCOME = "欢迎界面";
    public static final String PAGE_TITLE_USER_LOGIN = "1. 用户登录";
    public static final String PAGE_TITLE_ACCOUNT_LOGIN = "2. 账密登录";
    public static final String PAGE_TITLE_REGISTER_ACCOUNT = "3. 注册账号";
    public static final String PAGE_TITLE_FP = "4. 忘记密码";
    /**
     * Shares the "4." prefix with PAGE_TITLE_FP and differs only by the bracketed suffix, so a 4.x
     * label cannot tell by number alone which of these two pages it belongs to.
     */
    public static final String PAGE_TITLE_FP_SUCCESSFULLY = "4. 忘记密码【验证成功界面】";
    public static final String PAGE_TITLE_USER_BIND = "5. 绑定账号";
    public static final String PAGE_TITLE_EMAIL_BIND = "6. 绑定邮箱";
    public static final String PAGE_TITLE_ACCOUNT_SECURITY = "7. 安全中心";
    public static final String PAGE_TITLE_USER_UNBIND = "8. 解绑邮箱";
    public static final String PAGE_TITLE_DELETE_USER = "9. 删除账号";

}
