/*
 * Binds jk.security.cache.prefix, the string that JwtTokenUtil inserts into its Redis key formats.
 * The example test sets it to jk-test, and every key it inspects then starts with "jk-test:".
 */
package com.jk.project.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description:
 *  认证缓存配置
 */
@ConfigurationProperties(prefix = "jk.security.cache")
public class AuthCacheProperties {

    /**
     * 缓存key的前缀
     */
    private String prefix = "";

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
