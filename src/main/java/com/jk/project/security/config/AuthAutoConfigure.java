/*
 * Imports the permissive DefaultSecurityConfig as the baseline security setup.
 */
package com.jk.project.security.config;

import org.springframework.context.annotation.Import;

@Import({
        DefaultSecurityConfig.class // 默认的核心配置采用框架自带的
})
public class AuthAutoConfigure {
 
}
