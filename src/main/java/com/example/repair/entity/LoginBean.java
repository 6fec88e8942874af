/*
 * The login reply: Bean's code and message, plus data carrying the uid of the user.
 */
package com.example.repair.entity;

public class LoginBean extends Bean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
