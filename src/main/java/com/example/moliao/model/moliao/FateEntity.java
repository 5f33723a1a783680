/*
 * Wrapper with no fields of its own around DataBean, an offered user that is read-only except for
 * its select flag.
 */
package com.example.moliao.model.moliao;

/**
 * Users offered as a "fate" match.
 */
public class FateEntity {

    /** One offered user and whether the dialog has it selected. */
    public static class DataBean {
        private String userIds;
        private String avatarUrl;
        private String nickname;
        private boolean select;

        public String getUserIds() {
            return userIds;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * The only setter here, so select is the one value callers can change after the object is
         * filled.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
