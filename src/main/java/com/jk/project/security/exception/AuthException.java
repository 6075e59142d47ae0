/*
 * An unchecked authentication error that carries a string error code next to its message; the
 * nested enum holds fixed code/message pairs and builds exceptions from them.
 */
package com.jk.project.security.exception;

public class AuthException extends RuntimeException {

    private static final long serialVersionUID = -9134686101593664003L;

    private String errorCode;

    public AuthException() {
        super();
    }

    public AuthException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }


    public enum AuthError {
        /** 未授权 */
        UN_AUTHORIZED("401","你没有登录，请重新登录~"),

        LOG_OFF("444","账号已注销，如有疑问请联系客服");

        private String  code;

        private String msg;

        AuthError(String errorCode,String errorMsg) {
            this.code = errorCode;
            this.msg = errorMsg;
        }

        /**
         * Each call returns a new exception instance, ready to be thrown.
         */
        public AuthException ofException() {
            return new AuthException(code, msg);
        }
    }

}
