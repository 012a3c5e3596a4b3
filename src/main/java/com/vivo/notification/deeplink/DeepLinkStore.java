/*
 * Defines a singleton holding two static lists, one of DeepLinkInfo entries and one of handlers,
 * plus the empty handler interface.
 */
package com.vivo.notification.deeplink;

import com.vivo.notification.deeplink.pushBean.DeepLinkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DeepLinkStore {
    public static final DeepLinkStore INSTANCE = new DeepLinkStore();
    /**
     * Copy-on-write lists let readers iterate a snapshot while another thread adds or removes
     * entries.
     */
    private static final CopyOnWriteArrayList<DeepLinkInfo> deeplinkInfos = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<DeepLinkHandler> deepLinkHandlers = new CopyOnWriteArrayList<>();

    private DeepLinkStore() {
    }

    public interface DeepLinkHandler {
    }
}
