/*
 * Declares nothing beyond an empty companion object.
 */
package com.vivo.notification.deeplink

class DeepLinkRedirector {
    companion object
}
