/*
 * Carries a trace event's id, parameter map and delay flag, with hand-written equality, hashing
 * and string form; two instances are equal only when all three fields match.
 */
package com.vivo.common.dataReport.data

class TraceEventEntity {
    private var eventId: String = ""
    private var params: Map<String, String>? = null
    private var isDelay: Boolean = false

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) {
            return true
        }
        if (`object` !is TraceEventEntity) {
            return false
        }
        val traceEventEntity = `object`
        if (eventId != traceEventEntity.eventId) {
            return false
        }
        return if (params != traceEventEntity.params) false else isDelay == traceEventEntity.isDelay
    }

    override fun hashCode(): Int {
        // Example: with null params and isDelay true, the result is eventId.hashCode() * 961 + 1.
        var result = eventId.hashCode() * 31
        result = (result + (params?.hashCode() ?: 0)) * 31
        return result + if (isDelay) 1 else 0
    }

    override fun toString(): String {
        return "TraceEventEntity(eventId=" + eventId + ", params=" + params + ", isDelay=" + isDelay + ")"
    }
}
