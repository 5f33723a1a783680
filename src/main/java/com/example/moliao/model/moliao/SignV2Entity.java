/*
 * Extends ResultEntity, so the reward in data is meaningful only when getCode is 0; data stays
 * null until it is filled.
 */
package com.example.moliao.model.moliao;

/**
 * Sign-in answer: the diamonds this sign-in rewarded.
 */
public class SignV2Entity extends ResultEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** The reward of this sign-in. */
    public static class DataBean {
        private int diamonds;

        public int getDiamonds() {
            return diamonds;
        }
    }
}
