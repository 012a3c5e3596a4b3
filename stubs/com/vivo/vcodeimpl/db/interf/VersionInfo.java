package com.vivo.vcodeimpl.db.interf;

/**
 * Stand-in for the analytics (vcode) SDK: a module's version code and name.
 */
public final class VersionInfo {
    public final String versionCode;
    public final String versionName;

    public VersionInfo(String versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
