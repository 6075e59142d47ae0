/*
 * Carries the code and message of an authentication or authorization failure; the getters let
 * fastjson write it as an object with code and msg properties.
 */
package com.jk.project.security.model;

/**
 * @description:
 *  认证或权限失败时返回的JSON
 */
public class AuthErrorResponseBean {

    private String code;

    private String msg;

    /**
     * The only way to set the fields; once built, the instance has no setters.
     */
    public static AuthErrorResponseBean of(String code, String msg) {
        AuthErrorResponseBean bean = new AuthErrorResponseBean();
        bean.code = code;
        bean.msg = msg;
        return bean;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
