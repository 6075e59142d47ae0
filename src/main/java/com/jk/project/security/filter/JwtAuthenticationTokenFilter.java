/*
 * Turns a token header into a Spring Security authentication, once per request. The username is
 * read from the token, and the token is checked against a Redis sorted-set whitelist. User details
 * come from the cache or the user service, and the token is validated against them before the
 * authentication is stored in the security context. On success the request is wrapped so that the
 * user id and name reach later handlers as headers. A missing header or any failed check lets the
 * request continue without an authentication.
 */
package com.jk.project.security.filter;

import com.jk.project.security.cache.AuthenticationContext;
import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.config.CustomHeaderRequestWrapper;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.AuthCacheProperties;
import com.jk.project.security.properties.AuthProperties;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(JwtAuthenticationTokenFilter.class);

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @Autowired
    private JwtProperties properties;

    @Autowired
    private AuthProperties authProperties;

    @Autowired
    private AuthCacheProperties authCacheProperties;

    @Autowired
    AuthenticationContext context;


    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {



        String tokenHead = properties.getTokenHead();
        String authHeader = request.getHeader(tokenHead);

        // Only the configured header is read, and its whole value is used as the token, with no
        // scheme prefix stripped.
        if (authHeader != null) {
            final String authToken = authHeader;
            String username = jwtTokenUtil.getUserNameFromToken(authToken);
            log.info("checking username:{}", username);
            // The whitelist check, a non-null username and an empty security context must all
            // hold; an authentication that is already set is left untouched.
            if (validateToken(authToken) && username != null && SecurityContextHolder.getContext().getAuthentication() == null) {
                UserDetails userDetails = null;

                // 读取用户时优先从缓存中读取。
                String realKey = String.format(AuthConstant.AUTH_USER_DETAIL_KEY, authCacheProperties.getPrefix(), username);
                userDetails = context.finalGet(realKey, SecurityUser.class);

                if (null == userDetails) {
                    // On a cache miss the service is asked and the result is cached for 604800000
                    // ms (7 days). A lookup failure is only logged, which leaves userDetails null,
                    // so the request goes on unauthenticated.
                    try {
                        userDetails = this.userDetailsService.loadUserByUsername(username);
                        // 缓存7天
                        context.finalPutWithExpiredMillisecond(realKey, userDetails, 604800000L);
                    } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
                    }
                }

                if (null != userDetails && jwtTokenUtil.validateToken(authToken, userDetails)) {
                    UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
                    authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                    log.info("authenticated user:{}", username);
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                    //登录用户信息放入请求头
                    request = populateLoginUserToHeader(request);
                }
            }

        }
        chain.doFilter(request, response);
    }

    /**
     * 拦截设置登录用户信息到request请求头
     */
    private HttpServletRequest populateLoginUserToHeader(HttpServletRequest request){
        // Headers are added through a wrapper. getCurrentUserId casts the principal to
        // SecurityUser, so the loaded UserDetails must be of that type.
        CustomHeaderRequestWrapper headerRequestWrapper = new CustomHeaderRequestWrapper(request);
        headerRequestWrapper.addHeader(AuthConstant.CURRENT_USER_ID, String.valueOf(SecurityUtils.getCurrentUserId()));
        headerRequestWrapper.addHeader(AuthConstant.CURRENT_USER_NAME, SecurityUtils.getCurrentUsername());
        return headerRequestWrapper;
    }

    /**
     * The sorted set's members are tokens and their scores are expiry times in milliseconds. With
     * no Redis template the check is skipped and passes.
     */
    private boolean validateToken(String authToken) {
        // 如果没有可用的Redis缓存，直接返回true。
        RedisTemplate<String, Object> redisTemplate = RedisTemplateFactory.getInstance().getRedisTemplate();
        if (null == redisTemplate) {
            return true;
        }

        long now = System.currentTimeMillis();
        ZSetOperations<String, Object> opsForZSet = redisTemplate.opsForZSet();
        String tokenCache = String.format(AuthConstant.JWT_TOKEN_WHITE_LIST, authCacheProperties.getPrefix());
        if (!this.properties.isCheckExpire()) {
            // 如果关闭了JWT的过期校验，直接返回true并清除缓存中的过期Token。
            opsForZSet.removeRangeByScore(tokenCache, 0, now);
            return true;
        }

        Double expirationTime = opsForZSet.score(tokenCache, authToken);
        // A token missing from the set fails, so a token removed by the SecurityUtils logout
        // helpers is rejected here.
        if (null == expirationTime) {
            // 如果缓存没有命中，清除缓存中的过期Token，并视为校验失败。
            opsForZSet.removeRangeByScore(tokenCache, 0, now);
            return false;
        }

        // Token已过期，手动清除缓存中的过期数据。
        if (expirationTime.longValue() < now) {
            opsForZSet.removeRangeByScore(tokenCache, 0, now);
            return false;
        }

        return true;
    }
}
