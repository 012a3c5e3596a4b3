/*
 * Stand-in for the analytics SDK's identifier source interface (com.vivo.vcodeimpl.identifier),
 * which is not served on Maven Central: the app supplies the device ids it may share.
 */
package com.vivo.vcodeimpl.identifier;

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
