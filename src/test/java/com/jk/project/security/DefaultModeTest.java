/*
 * Boots a bare application with auto-configuration but without @EnableComponentAuth, then sends an
 * unauthenticated GET through MockMvc to confirm that it reaches the controller unchanged.
 */
package com.jk.project.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 未使用@EnableComponentAuth时，库的自动配置放行所有请求
 */
@SpringBootTest(classes = DefaultModeTest.PlainApplication.class)
@AutoConfigureMockMvc
class DefaultModeTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void anyRequestIsPermittedWithoutLogin() throws Exception {
        // No Authorization header is sent; a 200 with the body "hello" shows that neither a login
        // check nor a permission check intercepted the call.
        mockMvc.perform(get("/hello")).andExpect(status().isOk()).andExpect(content().string("hello"));
    }

    /**
     * The nested class is both the boot configuration and the controller, so the test context
     * holds only this endpoint plus whatever auto-configuration adds.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    static class PlainApplication {

        @GetMapping("/hello")
        public String hello() {
            return "hello";
        }
    }
}
