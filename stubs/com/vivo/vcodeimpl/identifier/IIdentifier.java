package com.vivo.vcodeimpl.identifier;

/**
 * Stand-in for the analytics (vcode) SDK: the device identifiers the app hands to TrackerConfig.init.
 */
public interface IIdentifier {
    String getDid();

    String getGuid();

    String getVaid();

    String getAaid();

    String getOaid();

    String getGaid();

    String getSN();

    String getAsid();

    String getEmmcid();
}
