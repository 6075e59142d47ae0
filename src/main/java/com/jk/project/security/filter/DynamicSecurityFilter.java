/*
 * Runs Spring Security's interceptor logic as a servlet filter. Each request is wrapped in a
 * FilterInvocation, beforeInvocation obtains the required attributes from the injected metadata
 * source and applies the access decision, and only then does the chain continue. The metadata
 * source must be set through the setter before the first request.
 */
package com.jk.project.security.filter;

import com.jk.project.security.config.DynamicSecurityMetadataSource;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.intercept.AbstractSecurityInterceptor;
import org.springframework.security.access.intercept.InterceptorStatusToken;
import org.springframework.security.web.FilterInvocation;

/**
 * @description:
 *  动态权限过滤器，对每个请求调用访问决策管理器
 */
public class DynamicSecurityFilter extends AbstractSecurityInterceptor implements Filter {

    private DynamicSecurityMetadataSource dynamicSecurityMetadataSource;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        FilterInvocation fi = new FilterInvocation(servletRequest, servletResponse, filterChain);
        // Throws when access is refused, so the rest of the chain never runs for that request.
        InterceptorStatusToken token = super.beforeInvocation(fi);
        try {
            fi.getChain().doFilter(fi.getRequest(), fi.getResponse());
        } finally {
            // Placed in finally so that post-invocation handling, using the token from
            // beforeInvocation, happens even when a later filter or the controller throws.
            super.afterInvocation(token, null);
        }
    }

    @Override
    public Class<?> getSecureObjectClass() {
        return FilterInvocation.class;
    }

    @Override
    public SecurityMetadataSource obtainSecurityMetadataSource() {
        return dynamicSecurityMetadataSource;
    }

    public void setDynamicSecurityMetadataSource(DynamicSecurityMetadataSource dynamicSecurityMetadataSource) {
        this.dynamicSecurityMetadataSource = dynamicSecurityMetadataSource;
    }
}
