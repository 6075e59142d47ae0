/*
 * Binds jk.security.jwt: the name of the header that carries the token, the HMAC secret, the token
 * lifetime in seconds, and a switch for the whitelist and expiry check.
 */
package com.jk.project.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description:
 *  JWT配置
 */
@ConfigurationProperties(prefix = "jk.security.jwt")
public class JwtProperties {

    /**
     * 携带token的请求头名称，请求头的值即为token
     */
    private String tokenHead = "Authorization";

    /**
     * 签名密钥，至少32个字节
     */
    private String secret;

    /**
     * token有效期（秒），默认7天
     */
    private Long expiration = 604800L;

    /**
     * 是否校验token在白名单中且未过期
     */
    private boolean checkExpire = true;

    public String getTokenHead() {
        return tokenHead;
    }

    public void setTokenHead(String tokenHead) {
        this.tokenHead = tokenHead;
    }

    /**
     * There is no default, so the secret must be configured. JwtTokenUtil turns its UTF-8 bytes
     * into the signing key, and jjwt rejects keys shorter than 32 bytes.
     */
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * The value is in seconds and is multiplied by 1000 in JwtTokenUtil. The default 604800 gives
     * 604,800,000 ms, and a negative value yields a token that is already expired.
     */
    public Long getExpiration() {
        return expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public boolean isCheckExpire() {
        return checkExpire;
    }

    public void setCheckExpire(boolean checkExpire) {
        this.checkExpire = checkExpire;
    }
}
