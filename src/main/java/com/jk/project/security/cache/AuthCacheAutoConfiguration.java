/*
 * Registers the authentication cache setup: it binds AuthCacheProperties and exposes an
 * AuthenticationContext bean, which is created only after the shared RedisTemplateFactory
 * singleton receives the application's Redis connection factory.
 */
package com.jk.project.security.cache;

import com.jk.project.security.cache.redis.RedisTemplateFactory;
import com.jk.project.security.properties.AuthCacheProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * @description:
 *  认证缓存配置，使用应用的Redis连接
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(AuthCacheProperties.class)
public class AuthCacheAutoConfiguration {

    @Bean
    public AuthenticationContext authenticationContext(RedisConnectionFactory redisConnectionFactory) {
        // Hands the application's connection to the process-wide factory before the context
        // exists; JwtTokenUtil and the tests obtain their templates from this same singleton.
        RedisTemplateFactory.getInstance().setConnectionFactory(redisConnectionFactory);
        return new AuthenticationContext();
    }
}
