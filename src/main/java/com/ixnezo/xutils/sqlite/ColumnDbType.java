/*
 * Each constant's toString gives the SQLite type keyword, spelled the same as its name.
 */
package com.ixnezo.xutils.sqlite;

/**
 * SQLite column storage types.
 */
public enum ColumnDbType {
    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private String mValue;

    ColumnDbType(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
