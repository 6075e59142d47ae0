/*
 * Spring Security user carrying an id, name, password hash, phone and permission paths. The four
 * account-status methods always report the account as usable, so only credentials and permissions
 * decide access. Authorities are derived on demand from the permission list rather than stored,
 * which keeps the fastjson form down to plain strings.
 */
package com.jk.project.security.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * @description:
 *  登录用户，应用可继承此类扩展用户信息；以fastjson缓存，权限以字符串列表保存
 */
public class SecurityUser implements LoginUser {

    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private Long currentUserId;

    private String username;

    private String password;

    private String phone;

    /**
     * 用户拥有的权限（可访问的资源路径）
     */
    private List<String> permissions = new ArrayList<>();

    @Override
    public Long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(Long currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Keep the list non-null, because getAuthorities streams it directly. The default empty list
     * yields no authorities, as with the example's guest user.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Excluded from fastjson in both directions, so a cached user restores only its permissions
     * and each call rebuilds the authorities. For ["/function/report"] that is one
     * SimpleGrantedAuthority holding that path.
     */
    @JSONField(serialize = false, deserialize = false)
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return permissions.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
    }

    /**
     * Together with the three checks below, this always returns true, so this class never treats
     * an account as expired, locked or disabled.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
