/*
 * Calendar data for the sign-in dialog. Unlike the other answer classes here, it does not extend
 * ResultEntity, so it carries no code or msg.
 */
package com.example.moliao.model.moliao;

import java.util.List;

/**
 * Sign-in calendar: whether today is signed and the seven day slots.
 */
public class SignV2GetEntity {

    /** Today's state and the day slots. */
    public static class DataBean {
        /**
         * sign is the state for today; each Signins entry has its own signin flag.
         */
        private boolean sign;
        /**
         * Nothing here enforces seven entries, and the list can be null, so code that indexes
         * signins should check its size.
         */
        private List<Signins> signins;

        public boolean isSign() {
            return sign;
        }

        public List<Signins> getSignins() {
            return signins;
        }

        /** One day slot: its label (第N天), reward count, name and image, and whether it is signed. */
        public static class Signins {
            private String day;
            private int num;
            private String name;
            private String img;
            private boolean signin;

            public String getDay() {
                return day;
            }

            public int getNum() {
                return num;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public boolean isSignin() {
                return signin;
            }
        }
    }
}
