/*
 * Integration test that runs the example application against a live Redis with the key prefix
 * jk-test, driving login, authentication, permission checks, current-user lookup and logout
 * through MockMvc. Each test first deletes every jk-test key, so whitelist entries and cached
 * users from one test cannot affect another. Assertions check both the HTTP responses and the
 * Redis keys the library writes: a whitelist sorted set, a per-user token hash, and user caches
 * keyed by username and by id.
 */
package com.jk.project.security.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.exception.AuthException;
import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.AuthCacheProperties;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 通过示例应用与真实的Redis（localhost:6379）走完登录、鉴权、当前用户与登出
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "jk.security.cache.prefix=jk-test")
@AutoConfigureMockMvc
class ExampleApplicationTest {

    /**
     * The whitelist key as composed from the jk-test prefix; the tests read and edit it directly.
     */
    private static final String WHITE_LIST = "jk-test:jwt_token_white_list";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JwtProperties jwtProperties;

    @Autowired
    private AuthCacheProperties authCacheProperties;

    private StringRedisTemplate redis;

    @BeforeEach
    void cleanRedis() {
        // Takes the string template from the same singleton the library writes through, so stored
        // values are read as plain text.
        redis = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        Set<String> keys = redis.keys("jk-test:*");
        if (!keys.isEmpty()) {
            redis.delete(keys);
        }
    }

    private String login(String username, String password) throws Exception {
        // Asserts a 200 and returns the body, which is the bare token.
        return mockMvc.perform(post("/login").param("username", username).param("password", password))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private ResultActions getWithToken(String path, String token) throws Exception {
        // Always uses the literal Authorization header, which matches the default tokenHead.
        return mockMvc.perform(get(path).header("Authorization", token));
    }

    private void expectUnauthorized(ResultActions result, String msg) throws Exception {
        // Unauthorized responses carry the same code and msg JSON shape as the 403 handler, with
        // code "401".
        result.andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value("401"))
                .andExpect(jsonPath("$.msg").value(msg));
    }

    @Test
    void loginIssuesTokenKeptInWhiteListAndUserHash() throws Exception {
        String token = login("admin", "admin123");

        // Members are looked up wrapped in double quotes because the library's template stores the
        // token as a quoted JSON string; the score is the expiry in epoch ms.
        Double expiry = redis.opsForZSet().score(WHITE_LIST, "\"" + token + "\"");
        assertTrue(expiry > System.currentTimeMillis());
        // The per-user hash key ends with the username, here admin, and holds the token as a
        // field.
        assertTrue(redis.opsForHash().hasKey("jk-test:username_to_token_key:admin", "\"" + token + "\""));
        // A wrong password takes the controller's 401 branch; /login itself needs no token, as the
        // first call shows.
        mockMvc.perform(post("/login").param("username", "admin").param("password", "wrong"))
                .andExpect(status().isUnauthorized());
        // 非GET请求带查询参数时，按路径匹配排除规则
        mockMvc.perform(post("/login?username=admin&password=admin123")).andExpect(status().isOk());
    }

    @Test
    void requestIsAuthenticatedFromUserDetailsServiceThenFromCache() throws Exception {
        String token = login("admin", "admin123");

        // On the first request no user is cached, so the user is loaded through
        // UserDetailsService; after it, the id-keyed cache entry exists.
        getWithToken("/me", token).andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(1))
                .andExpect(jsonPath("$.username").value("admin"))
                .andExpect(jsonPath("$.phone").value("13800000001"))
                .andExpect(jsonPath("$.current_user_id").value("1"))
                .andExpect(jsonPath("$.current_user_name").value("admin"))
                .andExpect(jsonPath("$.customizeUser").value("admin"));
        // The cache entry keyed by user id 1 sits alongside the username-keyed auth_user_key entry
        // that is edited below.
        assertTrue(redis.hasKey("jk-test:cust_user_key:1"));

        // 第二次请求读取缓存中的用户：改动缓存中的手机号即可看出
        String cacheKey = "jk-test:auth_user_key:admin";
        // Edits the cached JSON text in place, changing only the phone number. If the next request
        // reloaded the user from UserDetailsService, the old number would come back.
        redis.opsForValue().set(cacheKey, redis.opsForValue().get(cacheKey).replace("13800000001", "13900000009"));
        getWithToken("/me", token).andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(1))
                .andExpect(jsonPath("$.phone").value("13900000009"));
        // 权限也从缓存中完整读回
        getWithToken("/function/report", token).andExpect(status().isOk());
    }

    @Test
    void loginRequiredUnlessExcluded() throws Exception {
        // A request with no header gets the not-logged-in message; any token that fails gets the
        // expired message, whatever the reason.
        expectUnauthorized(mockMvc.perform(get("/me")), "您还没有登录");
        expectUnauthorized(getWithToken("/me", "garbage"), "token已经过期");

        String token = login("admin", "admin123");
        // A correctly signed, unexpired token that has been removed from the whitelist is refused,
        // so the whitelist is checked in addition to the signature.
        redis.opsForZSet().remove(WHITE_LIST, "\"" + token + "\"");
        expectUnauthorized(getWithToken("/me", token), "token已经过期");

        // generateToken writes both helper tokens to the whitelist. These refusals therefore come
        // from the foreign signature and from an expiry 10 seconds in the past, not from a missing
        // whitelist entry.
        expectUnauthorized(getWithToken("/me", tokenSignedWith("another-secret-also-at-least-32-bytes", 600L)), "token已经过期");
        expectUnauthorized(getWithToken("/me", tokenSignedWith(jwtProperties.getSecret(), -10L)), "token已经过期");

        // A public path answers without any token.
        mockMvc.perform(get("/public/hello")).andExpect(status().isOk()).andExpect(content().string("hello"));
    }

    @Test
    void functionPermissionFollowsUserAuthorities() throws Exception {
        // guest has no permissions, so the path-as-permission check fails and the 403 JSON carries
        // code "403" and the denial message.
        getWithToken("/function/report", login("guest", "guest123")).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value("403"))
                .andExpect(jsonPath("$.msg").value("没有相关权限"));
        // admin holds "/function/report", so the same path passes.
        getWithToken("/function/report", login("admin", "admin123")).andExpect(status().isOk())
                .andExpect(content().string("report"));
    }

    @Test
    void currentUserWithoutAuthenticationIsRefused() {
        // Empties this thread's security context so the call runs with no authentication at all.
        SecurityContextHolder.clearContext();
        AuthException e = assertThrows(AuthException.class, SecurityUtils::getCurrentUserId);
        // Reads the errorCode field by name, so renaming that field breaks this test.
        assertEquals("401", ReflectionTestUtils.getField(e, "errorCode"));
    }

    @Test
    void logoutRefusesOneTokenThenEveryTokenOfTheUser() throws Exception {
        String first = login("admin", "admin123");
        String second = login("admin", "admin123");
        // Each token carries a random id, so repeated logins yield distinct tokens.
        assertNotEquals(first, second);

        // Logout sends the token being revoked as its own credential.
        mockMvc.perform(post("/user/logout").header("Authorization", first)).andExpect(status().isOk());
        expectUnauthorized(getWithToken("/me", first), "token已经过期");
        // Revoking one device's token leaves the user's other tokens valid.
        getWithToken("/me", second).andExpect(status().isOk());

        String third = login("admin", "admin123");
        // logout-all names the user in a parameter; the caller's own token is among those revoked.
        mockMvc.perform(post("/user/logout-all").header("Authorization", third).param("username", "admin"))
                .andExpect(status().isOk());
        expectUnauthorized(getWithToken("/me", second), "token已经过期");
        expectUnauthorized(getWithToken("/me", third), "token已经过期");
        // Both user cache entries are gone, which is checked through the string template and
        // through the object template.
        assertFalse(redis.hasKey("jk-test:auth_user_key:admin"));
        assertFalse(redis.hasKey("jk-test:cust_user_key:1"));
        assertNull(RedisTemplateFactory.getInstance().getRedisTemplate().opsForValue().get("jk-test:auth_user_key:admin"));

        // 没有token的用户：什么也不做
        mockMvc.perform(post("/user/logout-all").header("Authorization", login("admin", "admin123")).param("username", "guest"))
                .andExpect(status().isOk());
    }

    /**
     * Builds a standalone JwtTokenUtil with its own secret and lifetime but the test's cache
     * prefix. The admin tokens it produces are whitelisted under jk-test, yet signed or timed
     * differently from the application's tokens.
     */
    private String tokenSignedWith(String secret, long expiration) {
        JwtProperties properties = new JwtProperties();
        properties.setSecret(secret);
        properties.setExpiration(expiration);
        JwtTokenUtil jwtTokenUtil = new JwtTokenUtil();
        jwtTokenUtil.setProperties(properties);
        jwtTokenUtil.setAuthCacheProperties(authCacheProperties);
        SecurityUser user = new SecurityUser();
        user.setUsername("admin");
        return jwtTokenUtil.generateToken(user);
    }
}
