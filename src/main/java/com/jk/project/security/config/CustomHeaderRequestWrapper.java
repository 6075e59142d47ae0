/*
 * Wraps a servlet request so extra headers can be layered over the originals. addHeader stores a
 * value, and the three header lookups consult the stored values before delegating to the wrapped
 * request, so an added header hides a real header of the same name.
 */
package com.jk.project.security.config;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * @description:
 *  可追加请求头的request包装类
 */
public class CustomHeaderRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Keys are case-insensitive, as HTTP header names are, so a header added as "Authorization" is
     * found by getHeader("authorization"). Adding an existing name replaces its value, and a null
     * name throws.
     */
    private final Map<String, String> customHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public CustomHeaderRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public void addHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        String value = customHeaders.get(name);
        return null != value ? value : super.getHeader(name);
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        String value = customHeaders.get(name);
        // An added header returns only its own value; any original values under that name are
        // hidden.
        return null != value ? Collections.enumeration(Collections.singletonList(value)) : super.getHeaders(name);
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        Set<String> names = new LinkedHashSet<>(customHeaders.keySet());
        // Added names come first. The set drops only exact-case duplicates, so an original "x-a"
        // still appears beside an added "X-A".
        names.addAll(Collections.list(super.getHeaderNames()));
        return Collections.enumeration(names);
    }
}
