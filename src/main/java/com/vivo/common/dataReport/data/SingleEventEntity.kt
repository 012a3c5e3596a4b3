/*
 * Holds one queued single event's arguments, with data-class value equality over all six fields.
 */
package com.vivo.common.dataReport.data

data class SingleEventEntity (private val eventId: String, private val startTime: Long, private val endTime: Long, private val duration: Long, private val params: Map<String, String>?, private val isDelay: Boolean)
