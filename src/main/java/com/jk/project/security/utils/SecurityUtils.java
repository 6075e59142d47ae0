/*
 * Static helpers that read the current user from the Spring Security context and manage that
 * user's Redis entries. The readers take the principal from the context and throw the 401
 * AuthException when nothing is authenticated. A profile stored under the user-id key is read
 * first, with a fallback to the login detail under the username key. The logout helpers clear the
 * context, remove tokens from the whitelist set and the username-to-token hash, and delete both
 * user keys. setAuthCacheProperties must run before the logout helpers, because they dereference
 * the static properties it sets.
 */
package com.jk.project.security.utils;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.exception.AuthException;
import com.jk.project.security.model.LoginUser;
import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.AuthCacheProperties;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public class SecurityUtils {

    private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);

    /**
     * Stays empty until setAuthCacheProperties copies the prefix, so keys built before then start
     * with ":".
     */
    public static String prefix = "";

    private static AuthCacheProperties authCacheProperties;

    public static UserDetails getCurrentUser() {

        Authentication authentication = getAuthentication();
        // Throws the 401 AuthException when there is no authentication, and ClassCastException
        // when the principal is not a UserDetails.
        return (UserDetails) authentication.getPrincipal();
    }

    public static String getCurrentUsername() {
        Authentication authentication = getAuthentication();
        UserDetails userDetails = (UserDetails) authentication.getPrincipal();
        return userDetails.getUsername();
    }

    private static Authentication getAuthentication() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            throw AuthException.AuthError.UN_AUTHORIZED.ofException();
        }
        return authentication;
    }

    /**
     * Reads the profile from the user-id key and falls back to the auth-detail key by username. On
     * a fallback hit the parsed object is written back under the id key, so the next call finds it
     * directly. Returns null when neither key holds a value.
     */
    public static  <T extends SecurityUser> T getCustomizeUser( Class<T> clazz){
        Long userId = getCurrentUserId();
        String username = getCurrentUsername();

        String realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        if (StringUtils.isEmpty(realKey)) {
            log.error("get operation key can not be null, now return null");
            return null;
        }

        String value = redisTemplate.opsForValue().get(realKey);
        if(!StringUtils.isEmpty(value)){
            T user = JSON.parseObject(value,clazz);
            return user;
        }
        realKey= String.format(AuthConstant.AUTH_USER_DETAIL_KEY, prefix, username);
        value =  redisTemplate.opsForValue().get(realKey);
        if(StringUtils.isEmpty(value)){
            log.error("cache value is null, now return null");
            return null;
        }
        T user = JSON.parseObject(value,clazz);
        setCustomizeUser(user);
        return user;

    }

    /**
     * Stores the user as JSON under the current user's id key for 604800000 ms (7 days), the same
     * lifetime the filter gives the auth-detail entry. Returns the user, or null if the write
     * throws.
     */
    public static  <T extends SecurityUser>  T setCustomizeUser(T user) {
        String jsonValue = JSON.toJSONString(user);
        // The id comes from the security context, not from the object passed in, so the entry
        // belongs to the logged-in user.
        Long userId = getCurrentUserId();

        String realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        if (StringUtils.isEmpty(realKey)) {
            log.error("get operation key can not be null, now return null");
            return null;
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug(" operation for key-->{}, expire milliseconds-->{}s", realKey, 604800000L);
            }


            // 缓存7天
            redisTemplate.opsForValue().set(realKey,jsonValue,604800000L,TimeUnit.MILLISECONDS);
            return user;
        } catch (Exception e) {
            log.error(" operation  error for key {}", realKey, e);
            return null;
        }

    }

    /**
     * 当前用户id
     */
    public static Long getCurrentUserId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            throw AuthException.AuthError.UN_AUTHORIZED.ofException();
        }
        // The principal is cast to SecurityUser; any other principal type throws
        // ClassCastException.
        SecurityUser loginUser = (SecurityUser) authentication.getPrincipal();
        return loginUser.getCurrentUserId();
    }

    /**
     * @desc 当前用户phone
     */
    public static String getCurrentUserPhone() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            throw AuthException.AuthError.UN_AUTHORIZED.ofException();
        }
        // Unlike getCurrentUserId, this casts to LoginUser, so the principal must implement that
        // interface.
        LoginUser loginUser = (LoginUser) authentication.getPrincipal();
        return loginUser.getPhone();
    }

    /**
     * Logs the user out of every device. It removes from the whitelist all tokens named as fields
     * of the user's token hash, then deletes the hash, the cached auth detail and the id-keyed
     * profile. If the hash lists no tokens, it returns before deleting the user entries.
     */
    public static void deregister(final String username) {
        SecurityContextHolder.getContext().setAuthentication(null);
        String realKey = String.format(AuthConstant.AUTH_USER_DETAIL_KEY, prefix, username);
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();

        if (null == redisTemplate) {
            return;
        }

        // The detail JSON is read before anything is deleted, because the user id needed for the
        // profile key is only found inside it.
        String json = redisTemplate.opsForValue().get(realKey);

        HashOperations<String, String, String> opsForHash = redisTemplate.opsForHash();
        String username2Token = String.format(AuthConstant.USERNAME_TO_TOKEN_KEY, authCacheProperties.getPrefix(), username);
        Set<String> tokens = opsForHash.keys(username2Token);
        String[] tokensArray = tokens.toArray(new String[tokens.size()]);
        if (null == tokensArray || tokensArray.length == 0) {
            return;
        }
        ZSetOperations<String, String> opsForZSet = redisTemplate.opsForZSet();
        String tokenCache = String.format(AuthConstant.JWT_TOKEN_WHITE_LIST, authCacheProperties.getPrefix());
        opsForZSet.remove(tokenCache, tokensArray);
        redisTemplate.delete(username2Token);

        SecurityUser user = null;
        if (!StringUtils.isEmpty(json)) {
            user = JSON.parseObject(json, SecurityUser.class);
        }
        if (null == user) {
            return;
        }
        redisTemplate.delete(realKey);

        // Without an id in the cached detail, the id-keyed profile can't be addressed and is left
        // in place.
        if (null == user.getCurrentUserId()) {
            return;
        }
        Long userId = user.getCurrentUserId();
        realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
        redisTemplate.delete(realKey);
    }

    /**
     * Logs out a single token by removing it from the whitelist set and from the user's token
     * hash, so the user's other tokens stay valid. It then deletes the user's cached detail and
     * profile, as deregister does.
     */
    public static void deregisterDevice(final String username,final String token){
        SecurityContextHolder.getContext().setAuthentication(null);
        String realKey = String.format(AuthConstant.AUTH_USER_DETAIL_KEY, prefix, username);
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        if (null == redisTemplate) {
            return;
        }
        String json = redisTemplate.opsForValue().get(realKey);
        HashOperations<String, String, Object> opsForHash  = RedisTemplateFactory.getInstance().getRedisTemplate().opsForHash();
        String username2Token          = String.format(AuthConstant.USERNAME_TO_TOKEN_KEY, authCacheProperties.getPrefix(), username);
        ZSetOperations<String, Object> opsForZSet          = RedisTemplateFactory.getInstance().getRedisTemplate().opsForZSet();
        String tokenCache              = String.format(AuthConstant.JWT_TOKEN_WHITE_LIST, authCacheProperties.getPrefix());
        opsForZSet.remove(tokenCache, token);
        opsForHash.delete(username2Token, token);
        SecurityUser user = null;
        if (!StringUtils.isEmpty(json)) {
            user = JSON.parseObject(json, SecurityUser.class);
        }
        if (null == user) {
            return;
        }
        redisTemplate.delete(realKey);

        if (null == user.getCurrentUserId()) {
            return;
        }
        Long userId = user.getCurrentUserId();
        realKey = String.format(AuthConstant.CUSTOM_USER_DETAIL_KEY, prefix, userId);
        redisTemplate.delete(realKey);
    }

    /**
     * The prefix is copied once into the static field, while the token keys read the properties on
     * each call.
     */
    public static void setAuthCacheProperties(AuthCacheProperties authCacheProperties) {
        SecurityUtils.authCacheProperties = authCacheProperties;
        SecurityUtils.prefix = authCacheProperties.getPrefix();
    }

}
