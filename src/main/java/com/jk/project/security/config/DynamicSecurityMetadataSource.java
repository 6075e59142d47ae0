/*
 * Supplies Spring Security's per-request configuration attributes for dynamic authorization. Each
 * filter invocation yields a single attribute holding the path that DynamicAccessDecisionManager
 * extracts from the request, so the decision step receives that path as the required permission.
 */
package com.jk.project.security.config;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;

/**
 * @description:
 *  动态权限数据源，每个请求所需的权限即其请求路径
 */
public class DynamicSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {

    @Autowired
    private DynamicAccessDecisionManager dynamicAccessDecisionManager;

    @Override
    public Collection<ConfigAttribute> getAttributes(Object object) {
        // The cast holds because supports admits only FilterInvocation and its subclasses.
        String requestURI = dynamicAccessDecisionManager.getRequestURI(((FilterInvocation) object).getHttpRequest());
        return SecurityConfig.createList(requestURI);
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // No fixed attribute list exists; returning null gives the interceptor nothing to check up
        // front, so attributes come only per request.
        return null;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }
}
