/*
 * Serializable record of a child account: its account and display names, avatar, guard role, bound
 * devices, parent roles and status. Equality, hashing and toString cover all nine fields, and
 * parentList is compared element by element through ParentRoleDO.equals.
 */
package com.vivo.common.bean

import java.io.Serializable

class ChildAccountDTO : Serializable {
    // 子女账号
    private lateinit var account: String
    /**
     * Like account, this lateinit has no initializer; equals, hashCode and toString read both and
     * throw UninitializedPropertyAccessException until they are set.
     */
    private lateinit var showAccount: String
    private var nickName: String? = null

    //头像
    private var avatar: String? = null

    private var guardRole: String? = null

    // 最后修改时间
    private var updateTime: String? = null

    // 当前绑定设备
    private var deviceType: List<String>? = null

    // 家长角色
    private var parentList: List<ParentRoleDO>? = null

    // 当前使用状态
    private var status: Int? = null

    /**
     * The fields are private, so the comparison can only reach them because other is the same
     * class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildAccountDTO) return false

        if (account != other.account) return false
        if (showAccount != other.showAccount) return false
        if (nickName != other.nickName) return false
        if (avatar != other.avatar) return false
        if (guardRole != other.guardRole) return false
        if (updateTime != other.updateTime) return false
        if (deviceType != other.deviceType) return false
        if (parentList != other.parentList) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds with account and folds each field in as 31 * result + hash, with null as 0; with
        // account hash a and showAccount hash s, two steps give 31a + s.
        var result = account.hashCode()
        result = 31 * result + showAccount.hashCode()
        result = 31 * result + (nickName?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (guardRole?.hashCode() ?: 0)
        result = 31 * result + (updateTime?.hashCode() ?: 0)
        // List hashes depend on element order, so the same devices in another order hash
        // differently, just as equals tells them apart.
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        result = 31 * result + (parentList?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChildAccountDTO(account=$account, showAccount=$showAccount, nickName=$nickName, avatar=$avatar, guardRole=$guardRole, updateTime=$updateTime, deviceType=$deviceType, parentList=$parentList, status=$status)"
    }
}
