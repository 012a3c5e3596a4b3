/*
 * Holds an account's role and whether it has children, compared by value over both nullable
 * fields.
 */
package com.vivo.common.bean

class AccountRole {
    var role: String? = null
        /**
         * Setters are private, so outside code can only read these fields.
         */
        private set
    var hasChildren: Boolean? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountRole) return false

        if (role != other.role) return false
        if (hasChildren != other.hasChildren) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, which agrees with equals treating two nulls as equal.
        var result = role?.hashCode() ?: 0
        result = 31 * result + (hasChildren?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountRole(role=$role, hasChildren=$hasChildren)"
    }
}
