/*
 * Holds the login and registration response, with the token and user id nested in Data.
 */
package com.velvatia.errands.model;

/**
 * 登录（密码、短信）和注册的应答
 */
public class Login_model extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userToken;
        /**
         * Starts at -1 rather than 0, so a Data whose id was never set reports -1.
         */
        private int userId = -1;

        public String getUserToken() {
            return userToken;
        }

        public int getUserId() {
            return userId;
        }
    }
}
