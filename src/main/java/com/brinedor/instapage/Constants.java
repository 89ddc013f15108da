/*
 * Server endpoint URLs, each built once at class initialization by appending a fixed path to
 * SERVER_URL.
 */
package com.brinedor.instapage;

/**
 * 服务器接口地址
 * 服务器根地址是一个设置: 系统属性 "instapage.server", 默认本机
 */
public class Constants {

    /**
     * Read once, when the class is first loaded. Setting the property later changes no URL here.
     * Every path below begins with "/", so a value ending in "/" would produce "//" in each
     * endpoint.
     */
    public static final String SERVER_URL = System.getProperty("instapage.server", "http://127.0.0.1:8080");

    //公共
    public static final String PUBLICS_CONFIG = SERVER_URL + "/publics/config";
    public static final String PUBLICS_REPORT = SERVER_URL + "/publics/report";

    //相簿
    public static final String POST_LISTS = SERVER_URL + "/posts/lists";
    public static final String POSTS_INFO = SERVER_URL + "/posts/info";
    public static final String POSTS_PUBLICS = SERVER_URL + "/posts/publics";
    public static final String POSTS_EDIT = SERVER_URL + "/posts/edit";
    public static final String POSTS_DELETE = SERVER_URL + "/posts/delete";

    //用户
    public static final String USERS_LOGIN = SERVER_URL + "/users/login";
    public static final String USERS_LOGOUT = SERVER_URL + "/users/logout";
    public static final String USERS_INFO = SERVER_URL + "/users/info";
    public static final String USERS_ME = SERVER_URL + "/users/me";
    public static final String USERS_EDIT = SERVER_URL + "/users/edit";
    public static final String USERS_POSTS = SERVER_URL + "/users/posts";
    public static final String USERS_TIMELINE = SERVER_URL + "/users/timeline";
    public static final String USERS_BROWSE = SERVER_URL + "/users/browse";
    public static final String USERS_PUSHTOKEN = SERVER_URL + "/users/pushtoken";

    //赞和评论
    public static final String LIKES_ADD = SERVER_URL + "/likes/add";
    public static final String LIKES_DEL = SERVER_URL + "/likes/del";
    public static final String COMMENTS_LISTS = SERVER_URL + "/comments/lists";
    public static final String COMMENTS_ADD = SERVER_URL + "/comments/add";
    public static final String COMMENTS_DEL = SERVER_URL + "/comments/del";

    //关注
    public static final String PROFILES_FANS = SERVER_URL + "/profiles/fans";
    public static final String PROFILES_STARS = SERVER_URL + "/profiles/stars";
    public static final String PROFILES_FOLLOW = SERVER_URL + "/profiles/follow";

    //消息
    public static final String NOTIFICATIONS_LIST = SERVER_URL + "/notifications/list";
    public static final String NOTIFICATIONS_DELETE = SERVER_URL + "/notifications/delete";
    public static final String NOTIFICATIONS_UNREAD = SERVER_URL + "/notifications/unread";

    //相册样式 模板 音乐
    public static final String ALBUMS_LISTS = SERVER_URL + "/albums/lists";
    public static final String ALBUMMS_PAGES = SERVER_URL + "/albums/pages";
    public static final String MUSICS_LISTS = SERVER_URL + "/musics/lists";
    public static final String MUSIC_SEARCH = SERVER_URL + "/musics/search";
    public static final String MUSICS_UPLOAD = SERVER_URL + "/musics/upload";
}
