/*
 * Carries a failure result built through its Builder: code and msg have accessors, while original,
 * the raw text, is stored but has no getter.
 */
package com.melvilix.djtj.http;

public class ErrorResponse {

    private int code;
    private String msg;
    private String original;

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still change the
         * returned response; use one Builder per response.
         */
        private ErrorResponse response = new ErrorResponse();

        public Builder setCode(int code) {
            response.code = code;
            return this;
        }

        public Builder setMsg(String msg) {
            response.msg = msg;
            return this;
        }

        public Builder setOriginal(String original) {
            response.original = original;
            return this;
        }

        public ErrorResponse build() {
            return response;
        }
    }
}
