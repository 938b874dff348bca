/*
 * Declares the event-name strings that identify each reported event, grouped by app lifecycle,
 * user, role, page, ad, payment and system activity. The class holds no state and no methods.
 * Every member is a public static final String literal, so Java inlines each one into calling
 * classes as a compile-time constant, and a changed value only reaches callers once they are
 * recompiled.
 */
package com.cybenia.modules.datareport.events;

/**
 * 事件定义类 - 定义所有事件名称常量
 */
public class Events {
    
    // 应用生命周期事件
    public static final String APP_LAUNCH = "app_launch";
    public static final String APP_EXIT = "app_exit";
    public static final String APP_HEARTBEAT = "app_heartbeat";
    
    // 用户行为事件
    public static final String USER_LOGIN = "user_login";
    public static final String USER_LOGOUT = "user_logout";
    public static final String USER_REGISTER = "user_register";
    public static final String USER_CLICK = "user_click";
    
    // 角色事件
    public static final String ROLE_LOGIN = "role_login";
    public static final String ROLE_ADD = "role_add";
    public static final String ROLE_UPGRADE = "role_upgrade";
    
    // 页面事件
    public static final String PAGE_IMPRESSION = "page_impression";
    
    // 广告事件
    public static final String AD_LOAD = "ad_load";
    public static final String AD_IMPRESSION = "ad_impression";
    public static final String AD_CLICK = "ad_click";
    /**
     * The constant name ends in COMPLETE but the emitted value is "ad_completed", so code that
     * matches raw event names must use the value.
     */
    public static final String AD_COMPLETE = "ad_completed";
    public static final String AD_REWARD = "ad_reward";
    public static final String AD_CLOSED = "ad_closed";
    public static final String AD_REDIRECT = "ad_redirect";
    
    // 支付事件
    public static final String PAY_START = "pay_start";
    public static final String PAY_SUCCESS = "pay_success";
    public static final String CREATE_ORDER = "create_order";
    
    // 系统事件
    public static final String APP_ERROR = "app_error";
    public static final String SDK_INITIALIZATION_START = "sdk_init_start";
    public static final String SDK_INITIALIZATION_COMPLETE = "sdk_init_complete";
    public static final String EVENT_REPORT = "event_report";
}
