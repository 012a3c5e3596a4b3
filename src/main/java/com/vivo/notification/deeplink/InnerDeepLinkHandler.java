/*
 * Implements the empty DeepLinkStore handler interface with only a public no-argument constructor.
 */
package com.vivo.notification.deeplink;

public final class InnerDeepLinkHandler implements DeepLinkStore.DeepLinkHandler {
    public InnerDeepLinkHandler() {
    }
}
