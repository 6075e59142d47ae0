/*
 * Binds the jk.security.auth tree into two path lists: one for paths that need a login and one for
 * paths that need a function permission. Spring Boot's relaxed binding maps keys such as
 * login-auth.include-url and function-auth.exclude-url onto these fields.
 */
package com.jk.project.security.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description:
 *  登录认证与功能权限的路径配置（Ant风格），未配置的路径既不需要登录也不需要权限
 */
@ConfigurationProperties(prefix = "jk.security.auth")
public class AuthProperties {

    /**
     * 需要登录的路径
     */
    private LoginFilter loginAuth = new LoginFilter();

    /**
     * 需要功能权限的路径
     */
    private FunctionFilter functionAuth = new FunctionFilter();

    public LoginFilter getLoginAuth() {
        return loginAuth;
    }

    public void setLoginAuth(LoginFilter loginAuth) {
        this.loginAuth = loginAuth;
    }

    public FunctionFilter getFunctionAuth() {
        return functionAuth;
    }

    public void setFunctionAuth(FunctionFilter functionAuth) {
        this.functionAuth = functionAuth;
    }

    /**
     * Include and exclude lists shared by both rule types. Both start empty rather than null, so
     * unset properties behave as lists with no paths.
     */
    public static class UrlFilter {

        /**
         * 包含的路径
         */
        private List<String> includeUrl = new ArrayList<>();

        /**
         * 排除的路径
         */
        private List<String> excludeUrl = new ArrayList<>();

        public List<String> getIncludeUrl() {
            return includeUrl;
        }

        public void setIncludeUrl(List<String> includeUrl) {
            this.includeUrl = includeUrl;
        }

        public List<String> getExcludeUrl() {
            return excludeUrl;
        }

        public void setExcludeUrl(List<String> excludeUrl) {
            this.excludeUrl = excludeUrl;
        }
    }

    /**
     * Two empty subclasses give the two sections distinct types while sharing the same include and
     * exclude fields.
     */
    public static class LoginFilter extends UrlFilter {
    }

    public static class FunctionFilter extends UrlFilter {
    }
}
