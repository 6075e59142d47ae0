/*
 * Decides per request whether access is allowed, using two include/exclude Ant pattern lists from
 * AuthProperties. A path needs login only if it matches a login include pattern and no login
 * exclude pattern; such requests are denied unless the principal is a SecurityUser with a non-null
 * current user id. The first config attribute is then matched against the function lists and, when
 * it needs checking, must equal one of the granted authority strings. authProperties must be set
 * through the setter before decide runs.
 */
package com.jk.project.security.config;

import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.AuthProperties;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.FilterInvocation;
import org.springframework.util.AntPathMatcher;

/**
 * @description:
 *
 * 判断用户是否需要登录，判断用户是否有权限访问当前资源
 */
public class DynamicAccessDecisionManager implements AccessDecisionManager {

	/**
	 * Not injected; CommonSecurityConfig supplies it through the setter.
	 */
	private AuthProperties authProperties;
    
    private final static Logger log = LoggerFactory.getLogger(DynamicAccessDecisionManager.class);

    @Override
    public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes)
            throws AccessDeniedException, InsufficientAuthenticationException {
        // Null or empty attributes allow the request before login or authority is looked at.
        if(null == configAttributes || configAttributes.isEmpty()){
            return;
        }
        Iterator<ConfigAttribute> iterator = configAttributes.iterator();
        // The secured object must be a FilterInvocation, otherwise this cast throws.
        HttpServletRequest request=((FilterInvocation) object).getHttpRequest();
		String resourceUrl=getRequestURI(request);
		// Paths not needing login pass here and also skip the authority check below.
		if(!needLogin(resourceUrl)) {
            return;
        }
        Long currentUserId=null;
        // An anonymous authentication counts as authenticated but its principal is not a
        // SecurityUser, so the id stays null and the request is denied.
        if(authentication.isAuthenticated() 
        		&& null != authentication.getPrincipal() 
        		&& authentication.getPrincipal() instanceof SecurityUser) {
            SecurityUser user = (SecurityUser) authentication.getPrincipal();
            currentUserId=user.getCurrentUserId();
        }
        //验证当前Token是否存在并 且请求的url是否需要认证
        if(null == currentUserId ){
            throw new AccessDeniedException("暂未登录或token已经过期");
        }
        
        // Only the first attribute is examined; any further ones are ignored.
        if (iterator.hasNext()) {
            ConfigAttribute configAttribute = iterator.next();
            //将访问所需资源或用户拥有资源进行比对

            String needAuthority = configAttribute.getAttribute();
            
			if(!needAccess(needAuthority)) {
				return;
			}
            Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
            List<String> collect = authorities.stream()
                    .map(GrantedAuthority::getAuthority)
                    .collect(Collectors.toList());
            // Exact string equality: /api/order/list passes only if some authority string is
            // exactly /api/order/list.
            if (collect.contains(needAuthority)) {
                return;
            }
            throw new AccessDeniedException("没有相关权限");
        }
    }

    @Override
    public boolean supports(ConfigAttribute configAttribute) {
        // Accepts every attribute and every secured class, so any caller may hand objects to
        // decide.
        return true;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }
    
    /**
     * Excludes are consulted only after an include match, so an exclude pattern cannot widen
     * coverage; an empty include list always gives false.
     */
    private boolean needAccess(String requestURI) {
        AntPathMatcher matcher = new AntPathMatcher();
        AuthProperties.FunctionFilter functionAuth=authProperties.getFunctionAuth();
        
        List<String> includeUrl=functionAuth.getIncludeUrl();
        List<String> excludeUrl=functionAuth.getExcludeUrl();

        boolean filterFlag=false;

        // matchBy only feeds the debug messages.
        String matchBy="";
        for(String pattern:includeUrl){
            if(matcher.match(pattern, requestURI)){
                filterFlag=true;
                matchBy=pattern;
                break;
            }
        }
        if(filterFlag){
            if(log.isDebugEnabled()) {
                log.debug("request path {} need checking resource access right, it is matched by {} ", requestURI,matchBy);
            }
            for(String pattern:excludeUrl){
                if(matcher.match(pattern, requestURI)){
                    filterFlag=false;
                    matchBy=pattern;
                    break;
                }
            }
            if(!filterFlag){
                if(log.isDebugEnabled()) {
                    log.debug("request path {} needn't checking resource access right, it is matched by {} ", requestURI,matchBy);
                }
            }
        }

        return filterFlag;
    }
    
    /**
     * Same include-then-exclude logic as needAccess, over the login filter lists.
     */
    private boolean needLogin(String requestURI) {
        AntPathMatcher matcher = new AntPathMatcher();
        AuthProperties.LoginFilter loginAuth=authProperties.getLoginAuth();
        List<String> includeUrl=loginAuth.getIncludeUrl();
        List<String> excludeUrl=loginAuth.getExcludeUrl();
        boolean filterFlag=false;

        String matchBy="";
        for(String pattern:includeUrl){
            if(matcher.match(pattern, requestURI)){
                filterFlag=true;
                matchBy=pattern;
                break;
            }
        }
        if(filterFlag){
            if(log.isDebugEnabled()) {
                log.debug("request path {} need checking login state, it is matched by {} ", requestURI,matchBy);
            }
            for(String pattern:excludeUrl){
                if(matcher.match(pattern, requestURI)){
                    filterFlag=false;
                    matchBy=pattern;
                    break;
                }
            }
            if(!filterFlag){
                if(log.isDebugEnabled()) {
                    log.debug("request path {} needn't checking login state, it is matched by {} ", requestURI,matchBy);
                }
            }
        }

        return filterFlag;
    }

	public AuthProperties getAuthProperties() {
		return authProperties;
	}

	public void setAuthProperties(AuthProperties authProperties) {
		this.authProperties = authProperties;
	}
	
	 /**
	  * Joins servletPath and pathInfo, leaving out context path and query string; with the servlet
	  * mapped to / and context /app, /app/api/users?id=1 gives /api/users, and an empty result
	  * becomes /.
	  */
	 public String getRequestURI(HttpServletRequest request) {
			String servletPath=request.getServletPath();
			String pathInfo=request.getPathInfo();
			String requestURI=(null == servletPath ? "" : servletPath) + (null == pathInfo ? "" : pathInfo);
			if ("".equals(requestURI)) {
				return "/";
			}
			return requestURI;
		}
	
}
