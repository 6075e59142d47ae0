/*
 * Declares the shared security beans that JKSecurityConfig injects: password encoding, JWT
 * handling, the two error handlers and the URL-based dynamic access decision. Beans needing
 * settings receive them through setters from the injected JwtProperties, AuthProperties and
 * AuthCacheProperties. After injection, init publishes the cache properties to a static field on
 * SecurityUtils for code that reads them statically.
 */
package com.jk.project.security.config;

import com.jk.project.security.exception.handler.AuthAccessDeniedHandler;
import com.jk.project.security.exception.handler.AuthenticationErrorHandler;
import com.jk.project.security.filter.JwtAuthenticationTokenFilter;
import com.jk.project.security.properties.AuthCacheProperties;
import com.jk.project.security.properties.AuthProperties;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class CommonSecurityConfig{
	
	@Autowired
	private JwtProperties properties;
	
	@Autowired
    private AuthProperties authProperties;
	
	@Autowired
	private AuthCacheProperties authCacheProperties;
	
	@Bean
    public PasswordEncoder passwordEncoder() {
        // Default BCrypt settings; each hash embeds its own salt and cost, so matching needs only
        // the raw and stored values.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public JwtTokenUtil jwtTokenUtil() {
        // Built by hand, so the JWT and cache settings must be passed in through these setters.
        JwtTokenUtil jwtTokenUtil = new JwtTokenUtil();
        jwtTokenUtil.setProperties(properties);
        jwtTokenUtil.setAuthCacheProperties(authCacheProperties);
        return  jwtTokenUtil;
    }

    /**
     * 权限不足处理类
     */
    @Bean
    public AuthAccessDeniedHandler authAccessDeniedHandler() {
        return new AuthAccessDeniedHandler();
    }

    /**
     * 认证失败处理类
     */
    @Bean
    public AuthenticationErrorHandler authenticationErrorHandler() {
        return new AuthenticationErrorHandler();
    }

    /**
     *
     * JWT认证过滤器
     */
    @Bean
    public JwtAuthenticationTokenFilter jwtAuthenticationTokenFilter() {
        return new JwtAuthenticationTokenFilter();
    }

    /**
     * 动态访问决策管理器
     */
    @Bean
    public DynamicAccessDecisionManager dynamicAccessDecisionManager() {
        DynamicAccessDecisionManager dynamicAccessDecisionManager=new DynamicAccessDecisionManager();
        // The manager reads its login and function URL lists from these properties, so decide
        // fails on a null reference without this call.
        dynamicAccessDecisionManager.setAuthProperties(authProperties);
        return dynamicAccessDecisionManager;
    }

    /**
     * 动态权限装载接口
     */
    @Bean
    public DynamicSecurityMetadataSource dynamicSecurityMetadataSource() {
        return new DynamicSecurityMetadataSource();
    }
    
    /**
     * Runs after field injection, so the static holder receives the injected properties rather
     * than null.
     */
    @PostConstruct
    public void init(){
    	SecurityUtils.setAuthCacheProperties(authCacheProperties);
    }
}
