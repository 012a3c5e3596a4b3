/*
 * Holds one account string that outside code can read but not set; equality and hashing depend on
 * it alone, a null hashing to 0.
 */
package com.vivo.familycare.widget.bean

class AccessAccount {

    var account: String? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessAccount) return false

        if (account != other.account) return false

        return true
    }

    override fun hashCode(): Int {
        return account?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AccessAccount(account=$account)"
    }
}
