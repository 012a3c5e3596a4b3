package com.vivo.vcodeimpl.identifier;

/**
 * Stand-in for the analytics (vcode) SDK: reads the device identifiers from the IIdentifier the app gave (null before one is set).
 */
public final class IdentifierManager {
    private static final IdentifierManager INSTANCE = new IdentifierManager();
    private volatile IIdentifier identifier;

    public static IdentifierManager getInstance() {
        return INSTANCE;
    }

    public void setIdentifier(IIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getEmmcid() {
        return identifier == null ? null : identifier.getEmmcid();
    }

    public String getDid() {
        return identifier == null ? null : identifier.getDid();
    }

    public String getSn() {
        return identifier == null ? null : identifier.getSN();
    }

    public String getVaid() {
        return identifier == null ? null : identifier.getVaid();
    }

    public String getOaid() {
        return identifier == null ? null : identifier.getOaid();
    }

    public String getAaid() {
        return identifier == null ? null : identifier.getAaid();
    }

    public String getGaid() {
        return identifier == null ? null : identifier.getGaid();
    }

    public String getGuid() {
        return identifier == null ? null : identifier.getGuid();
    }

    public String getAsid() {
        return identifier == null ? null : identifier.getAsid();
    }
}
