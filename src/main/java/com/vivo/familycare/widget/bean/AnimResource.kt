/*
 * Describes an animation file by size, URL, status and file name, all nullable and settable only
 * inside the class, with value equality over all four.
 */
package com.vivo.familycare.widget.bean

class AnimResource {
    var size: Double? = null
        private set

    var url: String? = null
        private set

    var status: Int? = null
        private set

    var fileName: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnimResource) return false

        if (size != other.size) return false
        if (url != other.url) return false
        if (status != other.status) return false
        if (fileName != other.fileName) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the four field hashes with the multiply-by-31 chain, a null field adding 0;
        // reordering the fields would change the resulting hashes.
        var result = size?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (fileName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AnimResource(size=$size, url=$url, status=$status, fileName=$fileName)"
    }
}
