package com.qiushibaike.statsdk;

/**
 * Stand-in for the maker's stat SDK (never published): builds the common part of each event;
 * the app sets an extra string that every event then carries.
 */
public class DataObjConstructor {

    private static final DataObjConstructor INSTANCE = new DataObjConstructor();

    private String mExtra;

    public static DataObjConstructor getInstance() {
        return INSTANCE;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    String getExtra() {
        return mExtra;
    }
}
