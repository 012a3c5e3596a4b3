package com.vivo.common.net.response

class HttpBaseResponseBean {
    val code: Int

    /**
     * Private, so only equals and hashCode read it; callers branch on code.
     */
    private val success: Boolean

    val msg: String?

    val data: Any?

    constructor(code: Int, success: Boolean, msg: String? = null, data: Any? = null) {
        this.code = code
        this.success = success
        this.msg = msg
        this.data = data
    }

    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hash tables such as those provided by
     * `HashMap`.
     *
     *
     * The general contract of `hashCode` is:
     *
     *  * Whenever it is invoked on the same object more than once during
     * an execution of a Java application, the `hashCode` method
     * must consistently return the same integer, provided no information
     * used in `equals` comparisons on the object is modified.
     * This integer need not remain consistent from one execution of an
     * application to another execution of the same application.
     *  * If two objects are equal according to the `equals(Object)`
     * method, then calling the `hashCode` method on each of
     * the two objects must produce the same integer result.
     *  * It is *not* required that if two objects are unequal
     * according to the [java.lang.Object.equals]
     * method, then calling the `hashCode` method on each of the
     * two objects must produce distinct integer results.  However, the
     * programmer should be aware that producing distinct integer results
     * for unequal objects may improve the performance of hash tables.
     *
     * @return a hash code value for this object.
     * @see Object.equals
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        // success contributes 1 or 0, and a null msg or data contributes 0. The same four fields
        // are compared in equals, so equal beans hash equally.
        result = 31 * result + if (success) 1 else 0
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns whether two objects are equal.
     * It is reflexive, symmetric, and transitive, and should be consistent
     *
     * @param other the reference object with which to compare
     * @return `true` if `this` is equal to the
     *         argument; `false` otherwise
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpBaseResponseBean) return false

        if (code != other.code) return false
        if (success != other.success) return false
        if (msg != other.msg) return false
        // data is compared with ==, which calls its equals, so payloads must match by content, not
        // identity.
        if (data != other.data) return false

        return true
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        // The label reads HttpBaseResponseEntity and success is left out. For example, code 0, msg
        // "ok" and no data give HttpBaseResponseEntity{code=0, msg='ok', data=null}.
        return "HttpBaseResponseEntity{" +
            "code=" + code +
            ", msg='" + msg + '\''.toString() +
            ", data=" + data +
            '}'.toString()
    }
}
