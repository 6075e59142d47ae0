/*
 * Stricter web security setup that, when the shared handlers are present, makes the app stateless
 * and token-based: CSRF off, no HTTP session, the JWT filter ahead of username/password login, and
 * a DynamicSecurityFilter using the dynamic decision manager and metadata source ahead of
 * FilterSecurityInterceptor. Every collaborator is an optional injection; without the
 * access-denied handler it falls back to the permit-all setup of DefaultSecurityConfig.
 * anyRequest().permitAll() stays in both branches, so URL-level denial has to come from the added
 * filters.
 */
package com.jk.project.security.config;

import com.jk.project.security.exception.handler.AuthAccessDeniedHandler;
import com.jk.project.security.exception.handler.AuthenticationErrorHandler;
import com.jk.project.security.filter.DynamicSecurityFilter;
import com.jk.project.security.filter.JwtAuthenticationTokenFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * @description:
 *
 * 强化权限验证
 */
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true,securedEnabled = true)
public class JKSecurityConfig extends WebSecurityConfigurerAdapter {

	@Autowired(required=false)
    private AuthAccessDeniedHandler authAccessDeniedHandler;
	@Autowired(required=false)
    private AuthenticationErrorHandler authenticationErrorHandler;

    @Autowired(required=false)
    private JwtAuthenticationTokenFilter jwtAuthenticationTokenFilter;
    @Autowired(required=false)
    private DynamicSecurityMetadataSource dynamicSecurityMetadataSource;
    @Autowired(required=false)
    private DynamicAccessDecisionManager dynamicAccessDecisionManager;

    @Override
    protected void configure(HttpSecurity httpSecurity) throws Exception {
    	// Only this handler is tested; the else branch assumes the entry point, JWT filter,
    	// decision manager and metadata source were injected too, as CommonSecurityConfig declares
    	// them together.
    	if(null==authAccessDeniedHandler) {
    		httpSecurity.authorizeRequests()
            .and()
            .authorizeRequests()
            .anyRequest()
            .permitAll();

    	}else {
    		// STATELESS means no HttpSession is created or used to hold the security context, so
    		// each request must carry its own token, which the JWT filter reads before the
    		// username/password filter runs.
    		httpSecurity.authorizeRequests()
            .and()
            .authorizeRequests()
            .anyRequest()
            .permitAll()
            .and()
            .csrf()
            .disable()
            .sessionManagement()
            .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
            .and()
            .exceptionHandling()
            //权限不足时异常处理
            .accessDeniedHandler(authAccessDeniedHandler)
            //认证失败或token过期处理
            .authenticationEntryPoint(authenticationErrorHandler)
            .and()
            .addFilterBefore(jwtAuthenticationTokenFilter, UsernamePasswordAuthenticationFilter.class);
        //资源访问动态权限认证
         DynamicSecurityFilter dynamicSecurityFilter=new DynamicSecurityFilter();
         // Created here rather than as a bean, so it gets its collaborators through these setters
         // and runs only in this chain, before FilterSecurityInterceptor applies the permit-all
         // rule.
         dynamicSecurityFilter.setAccessDecisionManager(dynamicAccessDecisionManager);
         dynamicSecurityFilter.setDynamicSecurityMetadataSource(dynamicSecurityMetadataSource);
        //在FilterSecurityInterceptor之前执行，验证资源
        httpSecurity.authorizeRequests().and().addFilterBefore(dynamicSecurityFilter, FilterSecurityInterceptor.class);

    	}


    }

}
