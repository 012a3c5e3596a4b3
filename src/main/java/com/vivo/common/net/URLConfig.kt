/*
 * Picks the parent and child base URLs once, on first use of the object, from the
 * persist.familycare.environment system property: "test" and "pre" select their own hosts, and any
 * other value, null included, keeps the prd hosts.
 */
package com.vivo.common.net

import com.vivo.common.util.SystemPropertiesCompat

object URLConfig {
    private val TAG = "FCW.URLConfig"
    private var REMOTE_HOSTS = "https://guard-parent-prd.example"
    private var REMOTE_HOSTS_CHILD = "https://guard-child-prd.example"
    private var NET_ENVIRONMENT: String? = null
    private var TEST_NET = "test"
    private var PRE_NET = "pre"
    val PHONE_GUARD_PARENT: String
    private val PHONE_GUARD_CHILD: String

    object RequestKey {

    }

    init {
        NET_ENVIRONMENT = SystemPropertiesCompat.get("persist.familycare.environment")
        if (TEST_NET == NET_ENVIRONMENT) {
            REMOTE_HOSTS = "https://guard-parent-test.example"
            REMOTE_HOSTS_CHILD = "https://guard-parent-test.example"
        } else if (PRE_NET == NET_ENVIRONMENT) {
            REMOTE_HOSTS = "https://guard-parent-pre.example"
            REMOTE_HOSTS_CHILD = "https://guard-child-pre.example"
        }
        // With the property set to pre, PHONE_GUARD_PARENT is the pre parent host followed by
        // /phone/guard/parent.
        PHONE_GUARD_PARENT = REMOTE_HOSTS + "/phone/guard/parent"
        PHONE_GUARD_CHILD = REMOTE_HOSTS_CHILD + "/phone/guard/child"
    }
}
