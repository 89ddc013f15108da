/*
 * Defines string keys naming the screen from which a login was started.
 */
package com.brinedor.instapage.profile;

/**
 * Holds only constants, and each value equals its own field name.
 */
public class LoginSiteType {

    /**
     * 主页面登录
     */
    public static final String LOGINTYPE_MAIN = "LOGINTYPE_MAIN";

    /**
     * 喜欢页面登录
     */
    public static final String LOGINTYPE_LIKE = "LOGINTYPE_LIKE";

    /**
     * 消息页面登录
     */
    public static final String LOGINTYPE_MESSAGE = "LOGINTYPE_MESSAGE";

    /**
     * 个人中心点击编辑页面后在登陆
     * 
     */
    public static final String LOGINTYPE_CHECK_USER = "LOGINTYPE_CHECK_USER";

    /**
     * 分享页面,登录
     * 
     */
    public static final String LOGINTYPE_SHARE = "LOGINTYPE_SHARE";

    /**
     * 音乐页面,登录
     */
    public static final String LOGINTYPE_MUSIC = "LOGINTYPE_MUSIC";

}
