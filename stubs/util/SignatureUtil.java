/*
 * Stand-in for the push SDK's util.SignatureUtil: the public key of the push service, which signs
 * what it sends. The stand-in service (pushsdk.PushService) makes its key pair when it starts.
 */
package util;

import android.content.Context;

import java.security.PublicKey;

import pushsdk.PushService;

public final class SignatureUtil {
    private SignatureUtil() {
    }

    public static PublicKey getPublicKey(Context context) {
        return PushService.publicKey();
    }
}
