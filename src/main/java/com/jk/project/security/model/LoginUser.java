/*
 * A principal contract that extends UserDetails with a numeric user id and a phone number, which
 * SecurityUtils reads from the current principal.
 */
package com.jk.project.security.model;

import org.springframework.security.core.userdetails.UserDetails;

public interface LoginUser extends UserDetails {

    /**
     * 用户id
     */
    Long getCurrentUserId();

    /**
     * @desc 手机号
     */
    String getPhone();

    /**
     * @desc 密码
     */
    String getPassword();

    /**
     * @desc 用户名
     */
    @Override
    String getUsername();


}
