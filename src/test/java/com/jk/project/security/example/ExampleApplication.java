/*
 * Example application that enables the library and supplies what it expects from its host. That
 * means an in-memory UserDetailsService of SecurityUser objects, a login endpoint that returns a
 * signed token, and endpoints that read the current user, need a function permission, are public,
 * or log out. Requests carry the token in the configured header. The library authenticates them
 * before the controller runs, so the controller reads the user through SecurityUtils.
 */
package com.jk.project.security.example;

import com.jk.project.security.annotation.EnableComponentAuth;
import com.jk.project.security.constant.AuthConstant;
import com.jk.project.security.model.SecurityUser;
import com.jk.project.security.properties.JwtProperties;
import com.jk.project.security.utils.JwtTokenUtil;
import com.jk.project.security.utils.SecurityUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用：使用本库的应用需要自己做的事情（用户来源、登录、登出）
 */
@SpringBootApplication
@EnableComponentAuth
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 两个用户：admin拥有/function/report的权限，guest没有
     */
    @Bean
    public UserDetailsService userDetailsService(PasswordEncoder passwordEncoder) {
        // Passwords are encoded once here with the context's PasswordEncoder, so login compares
        // the raw input against these hashes with matches.
        Map<String, SecurityUser> users = new LinkedHashMap<>();
        users.put("admin", user(1L, "admin", "13800000001", passwordEncoder.encode("admin123"), "/function/report"));
        users.put("guest", user(2L, "guest", "13800000002", passwordEncoder.encode("guest123")));
        // Each lookup returns the same SecurityUser instance stored in the map, not a copy.
        return username -> {
            SecurityUser user = users.get(username);
            // Unknown names throw UsernameNotFoundException, as Spring Security's contract for
            // this method expects; the login endpoint catches it.
            if (null == user) {
                throw new UsernameNotFoundException(username);
            }
            return user;
        };
    }

    private static SecurityUser user(Long id, String username, String phone, String password, String... paths) {
        SecurityUser user = new SecurityUser();
        user.setCurrentUserId(id);
        user.setUsername(username);
        user.setPhone(phone);
        user.setPassword(password);
        // The varargs paths become the permission list. guest passes none, which gives an empty
        // list, no authorities, and a 403 on /function/report.
        user.setPermissions(Arrays.asList(paths));
        return user;
    }

    @RestController
    public static class ExampleController {

        @Autowired
        private UserDetailsService userDetailsService;

        @Autowired
        private PasswordEncoder passwordEncoder;

        @Autowired
        private JwtTokenUtil jwtTokenUtil;

        @Autowired
        private JwtProperties jwtProperties;

        @PostMapping("/login")
        public ResponseEntity<String> login(@RequestParam String username, @RequestParam String password) {
            try {
                UserDetails user = userDetailsService.loadUserByUsername(username);
                if (passwordEncoder.matches(password, user.getPassword())) {
                    // The body is the bare token string, which clients send back in the token
                    // header on later requests.
                    return ResponseEntity.ok(jwtTokenUtil.generateToken(user));
                }
            } catch (UsernameNotFoundException e) {
                // 与密码错误同样处理
            }
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("用户名或密码错误");
        }

        @GetMapping("/me")
        public Map<String, Object> me(@RequestHeader(AuthConstant.CURRENT_USER_ID) String headerUserId,
                                      @RequestHeader(AuthConstant.CURRENT_USER_NAME) String headerUserName) {
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("id", SecurityUtils.getCurrentUserId());
            me.put("username", SecurityUtils.getCurrentUsername());
            me.put("phone", SecurityUtils.getCurrentUserPhone());
            me.put(AuthConstant.CURRENT_USER_ID, headerUserId);
            me.put(AuthConstant.CURRENT_USER_NAME, headerUserName);
            // Reads the authenticated principal as the application's own SecurityUser type instead
            // of through the library's field accessors.
            me.put("customizeUser", SecurityUtils.getCustomizeUser(SecurityUser.class).getUsername());
            return me;
        }

        @GetMapping("/function/report")
        public String report() {
            return "report";
        }

        @GetMapping("/public/hello")
        public String hello() {
            return "hello";
        }

        @PostMapping("/user/logout")
        public String logout(HttpServletRequest request) {
            // Reads the token from the configured header name, Authorization by default, and
            // revokes only that token for the current user; the user's other tokens keep working.
            SecurityUtils.deregisterDevice(SecurityUtils.getCurrentUsername(), request.getHeader(jwtProperties.getTokenHead()));
            return "ok";
        }

        @PostMapping("/user/logout-all")
        public String logoutAll(@RequestParam String username) {
            // Revokes every token of the named user. The test shows this also clears the cached
            // user entries, and that it has no visible effect for a user with no tokens.
            SecurityUtils.deregister(username);
            return "ok";
        }
    }
}
