/*
 * Shared string constants for the security layer: plain names that the token filter uses as
 * request header names, and String.format templates that build cache keys from a prefix plus a
 * user value.
 */
package com.jk.project.security.constant;

/**
 * Templates with two %s take the cache prefix and then a username or user id, so prefix "app" and
 * user "alice" give "app:auth_user_key:alice". The token whitelist key takes only the prefix.
 */
public interface AuthConstant {

    /**
     * 当前用户id
     */
    String CURRENT_LOGIN_USER_ID = "current_login_user_id";

    /**
     * 当前账号id类型（会员）
     */
    String CURRENT_APP_ID_TYPE = "current_app_id_type";

    /**
     * 当前账号id值（会员）
     */
    String CURRENT_APP_ID = "current_app_id";

    /**
     * 登录用户id
     */
    String CURRENT_USER_ID = "current_user_id";

    /**
     * 当前出行用户ip
     */
    String CURRENT_USER_IP = "current_user_ip";

    /**
     * 登录用户name
     */
    String CURRENT_USER_NAME = "current_user_name";

    /**
     * 当前出行用户对应的第三方平台用户uid
     */
    String CURRENT_USER_HYS_UID = "current_user_hys_uid";

    /**
     * 当前出行用户对应的第三方平台用户sid
     */
    String CURRENT_USER_HYS_SID = "current_user_hys_sid";

    /**
     * 当前出行用户对应的第三方平台用户ut
     */
    String CURRENT_USER_ODY_UT = "current_user_ody_ut";

    /**
     * 当前出行用户对应的第三方平台用户uid
     */
    String CURRENT_USER_ODY_UID = "current_user_ody_uid";

    /**
     * 当前渠道服务号
     */
    String CHANNEL_SERVICE_CODE = "channelCode";

    /**
     * 存储在缓存中的用户验证信息key
     */
    String AUTH_USER_DETAIL_KEY = "%s:auth_user_key:%s";

    /**
     * 存储在缓存中的用户信息key
     */
    String CUSTOM_USER_DETAIL_KEY = "%s:cust_user_key:%s";

    /**
     * token的白名单
     */
    String JWT_TOKEN_WHITE_LIST = "%s:jwt_token_white_list";

    /**
     * username到token的映射
     */
    String USERNAME_TO_TOKEN_KEY = "%s:username_to_token_key:%s";

}
