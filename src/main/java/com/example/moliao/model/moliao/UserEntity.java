/*
 * Login answer on top of ResultEntity; getData is null until it is filled, and token is the value
 * kept for later calls.
 */
package com.example.moliao.model.moliao;

/**
 * Login answer: the signed-in user's profile and session token.
 */
public class UserEntity extends ResultEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** The user's profile; gender 1 is a man, 2 a woman. */
    public static class DataBean {
        private String userId;
        private String nickname;
        private String avatarUrl;
        /**
         * Values other than 1 and 2 are not mapped here; callers decide how to treat them, for
         * example 0.
         */
        private int gender;
        private boolean isRealPeople;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getGender() {
            return gender;
        }

        public boolean getIsRealPeople() {
            return isRealPeople;
        }

        public String getToken() {
            return token;
        }
    }
}
