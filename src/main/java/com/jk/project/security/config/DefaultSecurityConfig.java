/*
 * Fallback web security setup that lets every request through without authentication while still
 * enabling @PreAuthorize/@PostAuthorize and @Secured method checks. It is skipped when a
 * JKSecurityConfig bean exists, so EnableComponentAuth's stricter setup takes its place.
 */
package com.jk.project.security.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * @description:
 *  弱化权限验证
 */
@ConditionalOnMissingBean(JKSecurityConfig.class)
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true,securedEnabled = true)
public class DefaultSecurityConfig extends WebSecurityConfigurerAdapter {

    @Override
    protected void configure(HttpSecurity httpSecurity) throws Exception {
        // authorizeRequests().and() returns the same builder, so the only effective rule is
        // anyRequest().permitAll().
        httpSecurity.authorizeRequests()
            .and()
            .authorizeRequests()
            .anyRequest()
            .permitAll();
    }

}
