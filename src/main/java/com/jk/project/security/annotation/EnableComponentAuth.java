/*
 * Meta-annotation that, placed on a configuration class, registers the auth and JWT property
 * classes, the shared security beans, the stricter web security setup and the auth cache
 * configuration through one @Import.
 */
package com.jk.project.security.annotation;

import com.jk.project.security.cache.AuthCacheAutoConfiguration;
import com.jk.project.security.config.CommonSecurityConfig;
import com.jk.project.security.config.JKSecurityConfig;
import com.jk.project.security.properties.AuthProperties;
import com.jk.project.security.properties.JwtProperties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({AuthProperties.class, JwtProperties.class,
    CommonSecurityConfig.class, JKSecurityConfig.class, AuthCacheAutoConfiguration.class})
public @interface EnableComponentAuth {
}
