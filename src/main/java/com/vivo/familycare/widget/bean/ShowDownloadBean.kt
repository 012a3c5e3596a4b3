/*
 * Immutable description of a file to download, from URL, name and size to gender, device type,
 * type and measurement; every field is nullable and all eight take part in equality and hashing.
 */
package com.vivo.familycare.widget.bean

class ShowDownloadBean(
    val url: String?,
    val fileName: String?,
    val gender: String?,
    val status: Int?,
    val deviceType: String?,
    val fileSize: Int?,
    val type: Int?,
    val measurement: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShowDownloadBean) return false

        // Fields are compared in declaration order, and the first mismatch returns false.
        if (url != other.url) return false
        if (fileName != other.fileName) return false
        if (gender != other.gender) return false
        if (status != other.status) return false
        if (deviceType != other.deviceType) return false
        if (fileSize != other.fileSize) return false
        if (type != other.type) return false
        if (measurement != other.measurement) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (fileName?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        // Nullable Int fields add their own value, or 0 when null, instead of calling hashCode;
        // the result is the same because an Int hashes to itself.
        result = 31 * result + (status ?: 0)
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        result = 31 * result + (fileSize ?: 0)
        result = 31 * result + (type ?: 0)
        result = 31 * result + (measurement?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShowDownloadBean(url=$url, fileName=$fileName, gender=$gender, status=$status, deviceType=$deviceType, fileSize=$fileSize, type=$type, measurement=$measurement)"
    }


}
