/*
 * Carries a typed success result built through its Builder; only body is exposed, while msg and
 * original are stored with no getter.
 */
package com.melvilix.djtj.http;

public class SuccessResponse<T> {

    private T body;
    private String msg;
    private String original;

    public T body() {
        return body;
    }

    public static class Builder<T> {
        /**
         * build hands back this one instance, so reusing the Builder after build changes the
         * response already returned.
         */
        private SuccessResponse<T> response = new SuccessResponse<>();

        public Builder<T> setBody(T body) {
            response.body = body;
            return this;
        }

        public Builder<T> setMsg(String msg) {
            response.msg = msg;
            return this;
        }

        public Builder<T> setOriginal(String original) {
            response.original = original;
            return this;
        }

        public SuccessResponse<T> build() {
            return response;
        }
    }
}
