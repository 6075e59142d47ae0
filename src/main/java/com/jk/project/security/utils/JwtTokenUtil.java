/*
 * Issues and checks HMAC-signed JWTs whose subject is the username. generateToken signs a token
 * with a random id and an expiry. When the shared RedisTemplateFactory has a template, it also
 * records the token in a sorted-set whitelist and in a per-user hash, so a single token or all of
 * a user's tokens can be revoked. Parsing and validation go through getClaimsFromToken, which
 * turns every parse failure into null. Both setters must be called before use.
 */
package com.jk.project.security.utils;

import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.properties.AuthCacheProperties;
import com.jk.project.security.properties.JwtProperties;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * @description:
 *  JWT生成与校验，生成的token记入Redis白名单及用户名到token的映射
 */
public class JwtTokenUtil {

    private static final Logger log = LoggerFactory.getLogger(JwtTokenUtil.class);

    private JwtProperties properties;

    private AuthCacheProperties authCacheProperties;

    /**
     * 为用户生成token，并放入白名单
     */
    public String generateToken(UserDetails userDetails) {
        String username = userDetails.getUsername();
        // Converts seconds to milliseconds as a long. With 604800 and a start time t, the token
        // expires at t + 604,800,000 ms.
        Date expiration = new Date(System.currentTimeMillis() + properties.getExpiration() * 1000);
        String token = Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(username)
                .setIssuedAt(new Date())
                .setExpiration(expiration)
                .signWith(getSigningKey())
                .compact();

        RedisTemplate<String, Object> redisTemplate = RedisTemplateFactory.getInstance().getRedisTemplate();
        // Without a template the token is still returned, but it is not recorded anywhere.
        if (null != redisTemplate) {
            String prefix = authCacheProperties.getPrefix();
            // The whitelist member is the token, scored by its expiry in epoch milliseconds; the
            // example test checks that this score lies in the future.
            redisTemplate.opsForZSet().add(String.format(AuthConstant.JWT_TOKEN_WHITE_LIST, prefix), token, expiration.getTime());
            // The per-username hash maps each token to its expiry, so all of one user's tokens can
            // be found from the username.
            redisTemplate.opsForHash().put(String.format(AuthConstant.USERNAME_TO_TOKEN_KEY, prefix, username), token, expiration.getTime());
        }
        return token;
    }

    /**
     * 从token中获取用户名，token无法解析时返回null
     */
    public String getUserNameFromToken(String token) {
        Claims claims = getClaimsFromToken(token);
        return null == claims ? null : claims.getSubject();
    }

    /**
     * token是否属于该用户且未过期
     */
    public boolean validateToken(String token, UserDetails userDetails) {
        Claims claims = getClaimsFromToken(token);
        // Returns false when the token cannot be parsed, names another subject, or has an expiry
        // that is not after now.
        return null != claims
                && userDetails.getUsername().equals(claims.getSubject())
                && claims.getExpiration().after(new Date());
    }

    private Claims getClaimsFromToken(String token) {
        try {
            return Jwts.parserBuilder().setSigningKey(getSigningKey()).build().parseClaimsJws(token).getBody();
        } catch (JwtException | IllegalArgumentException e) {
            log.info("JWT格式验证失败:{}", e.getMessage());
            return null;
        }
    }

    private Key getSigningKey() {
        // The key is rebuilt on every call from the secret's UTF-8 bytes. jjwt chooses the
        // HMAC-SHA variant by key length and throws for fewer than 32 bytes.
        return Keys.hmacShaKeyFor(properties.getSecret().getBytes(StandardCharsets.UTF_8));
    }

    public void setProperties(JwtProperties properties) {
        this.properties = properties;
    }

    public void setAuthCacheProperties(AuthCacheProperties authCacheProperties) {
        this.authCacheProperties = authCacheProperties;
    }
}
