/*
 * Serializable link between a child account and a parent account, with a role and a numeric id,
 * compared by value over all four fields.
 */
package com.vivo.common.bean

import java.io.Serializable

class ParentRoleDO : Serializable {
    /**
     * A lateinit with no initializer; equals, hashCode and toString throw until it is set.
     */
    private lateinit var childAccount: String
    private var account: String? = null
    private var role: String? = null
    private var id = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParentRoleDO) return false

        if (childAccount != other.childAccount) return false
        if (account != other.account) return false
        if (role != other.role) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = childAccount.hashCode()
        result = 31 * result + (account?.hashCode() ?: 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        // An Int's hash is its own value, so this step adds exactly id to 31 times the running
        // result.
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParentRoleDO(childAccount=$childAccount, account=$account, role=$role, id=$id)"
    }
}
