/*
 * Data class for one child's list entry, with login state, use status and device type; equality
 * and hashing are redefined so that order plays no part.
 */
package com.vivo.common.bean

data class ChildListInfo(
    val account: String? = null,
    var nickName: String? = null,
    var gender: String? = null,
    var useStatus: Int = 0,
    var isLogin: Boolean = false,
    var lastStatus: Int = 2,
    var deviceType: String = "",
    private var order: Int = 0
) {
    /**
     * Compares seven fields and leaves out order, so entries differing only in order are equal;
     * hashCode uses the same seven fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ChildListInfo) {
            if (this.account != other.account) {
                return false
            }
            if (this.nickName != other.nickName) {
                return false
            }
            if (this.gender != other.gender) {
                return false
            }
            if (this.useStatus != other.useStatus) {
                return false
            }
            if (this.isLogin != other.isLogin) {
                return false
            }
            if (this.lastStatus != other.lastStatus) {
                return false
            }
            if (this.deviceType != other.deviceType) {
                return false
            }
            return true
        }
        // Any argument that is not a ChildListInfo, null included, falls through to identity
        // equality and so yields false.
        return super.equals(other)
    }

    override fun hashCode(): Int =
        java.util.Objects.hash(account, nickName, gender, useStatus, isLogin, lastStatus, deviceType)
}
