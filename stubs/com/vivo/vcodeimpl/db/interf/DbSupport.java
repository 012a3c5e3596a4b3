package com.vivo.vcodeimpl.db.interf;

/**
 * Stand-in for the analytics (vcode) SDK: which database engine is available. Neither WCDB nor SQLCipher is bundled here, so plain
 * SQLite is used.
 */
public final class DbSupport {
    public static boolean isWcdbEnabled() {
        return false;
    }

    public static boolean isSqlcipherEnabled() {
        return false;
    }
}
