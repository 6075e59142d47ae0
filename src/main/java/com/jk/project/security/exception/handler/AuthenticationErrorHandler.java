/*
 * Writes a JSON 401 body when authentication is required but missing, choosing the message by
 * whether the configured token header was sent.
 */
package com.jk.project.security.exception.handler;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.model.AuthErrorResponseBean;
import com.jk.project.security.properties.JwtProperties;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class AuthenticationErrorHandler implements AuthenticationEntryPoint {

    @Autowired
    private JwtProperties properties;

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        // Status and headers are set before the writer is obtained, so the charset and content
        // type apply to the body.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader("Cache-Control", "no-cache");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");

        // No header means no login was attempted; any present value, even a malformed one, is
        // reported as an expired token.
        String tokenHead = properties.getTokenHead();
        String authHeader = request.getHeader(tokenHead);

        if(null == authHeader){
            response.getWriter().println(JSON.toJSONString(AuthErrorResponseBean.of(HttpServletResponse.SC_UNAUTHORIZED+"","您还没有登录")));
        }else{
            response.getWriter().println(JSON.toJSONString(AuthErrorResponseBean.of(HttpServletResponse.SC_UNAUTHORIZED+"","token已经过期")));
        }

        // Flushing pushes the status, headers and body out to the client.
        response.getWriter().flush();
    }
}
