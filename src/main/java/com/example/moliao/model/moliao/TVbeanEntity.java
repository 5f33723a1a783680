/*
 * Answer carrying one TV entry. Because data can be null, callers must check it before reading any
 * names or ids.
 */
package com.example.moliao.model.moliao;

/**
 * The latest gift sent, shown on the "TV" banner; data is null when no gift was sent yet.
 */
public class TVbeanEntity extends ResultEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Sender, receiver and gift of one TV entry. */
    public static class DataBean {
        private String avatarUrl;
        private String image;
        private String nickname;
        private String receivingNickname;
        private String gifName;
        /**
         * Both user ids are long here, while UserEntity.DataBean holds userId as a String, so
         * comparing them needs a conversion.
         */
        private long userId;
        private long receivingUserId;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getImage() {
            return image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReceivingNickname() {
            return receivingNickname;
        }

        public String getGifName() {
            return gifName;
        }

        public long getUserId() {
            return userId;
        }

        public long getReceivingUserId() {
            return receivingUserId;
        }
    }
}
