/*
 * Wrapper with no fields of its own; callers use the nested DataBean, whose fields have getters
 * only except isSelect, which is changed directly.
 */
package com.example.moliao.model.moliao;

/**
 * Encounter choices offered for a user.
 */
public class EncounterEntity {

    /** One encounter entry; isSelect is the dialog's own selection state. */
    public static class DataBean {
        private int encounterId;
        private String name;
        public boolean isSelect;

        public int getEncounterId() {
            return encounterId;
        }

        public String getName() {
            return name;
        }
    }
}
