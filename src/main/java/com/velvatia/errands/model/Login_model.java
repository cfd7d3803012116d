package com.velvatia.errands.model;

/**
 * 登录（密码、短信）和注册的应答
 */
public class Login_model {
    private int state;
    private String message;
    private Data data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userToken;
        private int userId = -1;

        public String getUserToken() {
            return userToken;
        }

        public int getUserId() {
            return userId;
        }
    }
}
