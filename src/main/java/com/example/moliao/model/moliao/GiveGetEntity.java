/*
 * Gift panel answer built on ResultEntity: data holds one balance and two lists. Bag entries reuse
 * the gift fields through inheritance.
 */
package com.example.moliao.model.moliao;

import java.util.List;

/**
 * Gift panel data: the diamond balance, the gift catalogue and the user's bag.
 */
public class GiveGetEntity extends ResultEntity {
    /**
     * Stays null if the answer was never filled with data, so check getCode from ResultEntity
     * before reading it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Balance, catalogue (gifts) and bag (userGifts). */
    public static class DataBean {
        private int diamonds;
        private List<GiftsDTO> gifts;
        /**
         * Either list stays null when it was not filled; callers should handle that as well as an
         * empty list.
         */
        private List<BagsDTO> userGifts;

        public int getDiamonds() {
            return diamonds;
        }

        public List<GiftsDTO> getGifts() {
            return gifts;
        }

        public List<BagsDTO> getUserGifts() {
            return userGifts;
        }

        /** One gift of the catalogue; isSelect is the panel's own selection state. */
        public static class GiftsDTO {
            private int giftId;
            private String name;
            private int price;
            private String image;
            private String animate;
            /**
             * A public field separate from the parsed values; each instance keeps its own
             * selection.
             */
            public boolean isSelect;

            public int getGiftId() {
                return giftId;
            }

            public String getName() {
                return name;
            }

            public int getPrice() {
                return price;
            }

            public String getImage() {
                return image;
            }

            public String getAnimate() {
                return animate;
            }
        }

        /** A gift held in the bag, with how many of it the user has. */
        public static class BagsDTO extends GiftsDTO {
            private int num;

            public int getNum() {
                return num;
            }
        }
    }
}
