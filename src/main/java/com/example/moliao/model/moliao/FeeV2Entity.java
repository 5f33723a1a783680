/*
 * Three nested wrappers with no fields of their own around Prices, which is the only class here
 * holding data. Each price option is read-only through its getters. No range is enforced on price
 * or charm.
 */
package com.example.moliao.model.moliao;

/**
 * Message price settings: the prices a user may charge.
 */
public class FeeV2Entity {

    /** The price configuration. */
    public static class DataBean {

        /** Holder of the price options. */
        public static class MsgPriceConfigBean {

            /** One price option: diamonds, charm earned, and whether it is available (status). */
            public static class Prices {
                private int price;
                private int charm;
                private boolean status;

                public int getPrice() {
                    return price;
                }

                public int getCharm() {
                    return charm;
                }

                public boolean isStatus() {
                    return status;
                }
            }
        }
    }
}
