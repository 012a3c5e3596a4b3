/*
 * Immutable pair of an integer status and an optional device type, compared and hashed by both
 * values.
 */
package com.vivo.familycare.widget.bean

class PendingAnimationBean (
    val status: Int,
    val deviceType: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PendingAnimationBean) return false

        if (status != other.status) return false
        if (deviceType != other.deviceType) return false

        return true
    }

    override fun hashCode(): Int {
        // A status of 3 with a null device type hashes to 31 * 3 + 0 = 93.
        var result = status.hashCode()
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PendingAnimationBean(status=$status, deviceType=$deviceType)"
    }


}
