/*
 * Time helpers: a formatted timestamp, a check for whether the current time of day is between
 * 08:00 and 22:00, and a time-zone-aware same-day comparison.
 */
package com.vivo.familycare.widget.util

import com.vivo.common.util.FCWLogUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun getCurrentTimeAll(): String {
    return SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis())
}

/**
 * Compares only the time of day. The current time is formatted and parsed back, so it lands on the
 * same base date as the parsed bounds. Both bounds count as inside, so 22:00:00 gives true and
 * 22:00:01 gives false. A parse failure is logged and gives false.
 */
fun isDayOrNight(): Boolean {
    val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    val dateTemp = simpleDateFormat.format(Date())
    var result = false
    try {
        val nowTime: Date = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(dateTemp)
        val startTime: Date = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse("08:00:00")
        val endTime: Date = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse("22:00:00")
        FCWLogUtil.d("FCW.DateTimeUtils", "isDayOrNight: now: $dateTemp")
        result = isEffectiveDate(nowTime, startTime, endTime)
    } catch (e: ParseException) {
        FCWLogUtil.d("FCW.DateTimeUtils", e.message ?: "")
    }
    return result
}

/**
 * 判断当前日期是否在范围
 */
fun isEffectiveDate(nowTime: Date, startTime: Date, endTime: Date): Boolean {
    var result = true
    // Exact equality with either bound is checked first, because after and before are strict and
    // would otherwise exclude the endpoints.
    if (nowTime.time == startTime.time || nowTime.time == endTime.time) {
        return result
    } else {
        val date = Calendar.getInstance()
        date.time = nowTime

        val begin = Calendar.getInstance()
        begin.time = startTime

        val end = Calendar.getInstance()
        end.time = endTime

        result = date.after(begin) && date.before(end)
        FCWLogUtil.d("FCW.DateTimeUtils", "isEffectiveDate: nowTime: $nowTime, result: $result")
        return result
    }
}

/**
 * The two times must be less than one day apart and fall on the same local day number. Two
 * instants 1 ms apart on either side of local midnight get different day numbers and give false.
 */
fun isSameDay(time1: Long, time2: Long, timeZone: TimeZone): Boolean {
    val interval = time1 - time2
    return interval < 86400000L && interval > -1 * 86400000L
            && millis2Days(time1, timeZone) == millis2Days(time2, timeZone)
}

/**
 * Adds the zone's offset at that instant to turn UTC millis into local millis, then
 * integer-divides by 86,400,000 ms per day to get a local day index.
 */
private fun millis2Days(timeMillis: Long, timeZone: TimeZone): Long {
    return (timeMillis + timeZone.getOffset(timeMillis)) / 86400000L
}
