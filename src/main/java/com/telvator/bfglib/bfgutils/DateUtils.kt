package com.telvator.bfglib.bfgutils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateUtils {
    companion object {
        val tag: String = DateUtils::class.java.simpleName
    }

    /**
     * dateFormatter uses the device default zone and appends its zone name.
     * pacificTimeDateFormatter fixes the zone and writes no zone text.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US)
    private val pacificTimeDateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("America/Los_Angeles") }

    /**
     * Determines if the current time lies within the specified date range. If no date
     * data is given, defaults will be assumed ranging from year 2000 to 2200.
     *
     * @return true -- if the current time is inside the date range; false -- otherwise, or if a
     * given date cannot be parsed.
     */
    fun isDateEnabled(startupSettingsStartDate: String?, startupSettingsEndDate: String?): Boolean {
        // Null and empty strings both fall back, which gives a window from the year 2000 to 2200.
        val startDateString: String = startupSettingsStartDate.takeIf { !it.isNullOrEmpty() } ?: "2000-01-01 00:00:00 PST"
        val endDateString: String = startupSettingsEndDate.takeIf { !it.isNullOrEmpty() } ?: "2200-01-01 00:00:00 PST"
        val dateOfStartDate = standardizedDateFromTimestamp(startDateString) ?: return false
        val dateOfEndDate = standardizedDateFromTimestamp(endDateString) ?: return false
        val currentTimeStamp = Date()
        // Both bounds are exclusive, so a current time exactly equal to either bound returns
        // false.
        return currentTimeStamp.after(dateOfStartDate) && currentTimeStamp.before(dateOfEndDate)
    }

    /**
     * Tries to generate a Date object from a String representation in several standardized formats.
     * @return Date from standardized date format or null if parsing fails
     */
    fun standardizedDateFromTimestamp(dateString: String): Date? {
        // The first pattern that parses wins. SimpleDateFormat.parse may ignore trailing text, so
        // "yyyy-MM-dd" would accept a full timestamp and drop its time. That is why the shorter
        // patterns come last. Patterns without a zone parse in the device default zone.
        val knownPatterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss z",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd z",
            "yyyy-MM-dd"
        )

        for (pattern in knownPatterns) {
            // A fresh formatter is built for each attempt, and a ParseException simply moves on to
            // the next pattern.
            val format = SimpleDateFormat(pattern, Locale.US)
            var parsedDate: Date?
            try {
                parsedDate = format.parse(dateString)
            } catch (e: ParseException) {
                parsedDate = null
            }
            if (parsedDate != null) return parsedDate
        }
        bfgLog.e(tag, "Couldn't Parse dateString: $dateString")
        return null
    }

    /**
     * @return The GMT Offset of the current TimeZone.
     */
    fun getCurrentGMTOffset(): Int {
        // rawOffset leaves out daylight-saving time.
        val timezone = GregorianCalendar().timeZone
        val rawOffset = timezone.rawOffset
        // The result is hours and minutes packed as hhmm. An offset of -28,800,000 ms gives -800.
        // An offset of 19,800,000 ms gives hours 5, 550 - 500 = 50 hundredths, then 30 minutes, so
        // 530.
        val hours = rawOffset / (1000*60*60)
        // offset in hundredths of an hour, minus the whole hours
        val minutes = (rawOffset / 36000 - hours * 100)
        val decimalMinutes = (minutes / 100.0 * 60).toInt()
        return (hours * 100) + decimalMinutes
    }

    /**
     * Returns the given date as a String. If the formatter fails, a simulated format
     * with a "PST" suffix is returned instead.
     * @return String representation of the specified date
     */
    fun formatDateInCurrentZone(date: Date): String {
        return try {
            dateFormatter.format(date)
        } catch (e: AssertionError) {
            bfgLog.e(tag, "Assertion error while formatting date: $date")
            "${simulateDateFormatter(date)} PST"
        } catch (e: Exception) {
            bfgLog.e(tag, "Exception error while formatting date: $date", e)
            "${simulateDateFormatter(date)} PST"
        }
    }

    /**
     * Returns the given date as a String using the America/Los_Angeles timezone.
     * @return String representation of the specified date in the US Pacific Timezone.
     */
    fun formatDateInPacificZone(date: Date): String {
        return try {
            pacificTimeDateFormatter.format(date)
        } catch (e: Exception) {
            bfgLog.e(tag, "Unexpected exception while formatting date: $date")
            simulateDateFormatter(date)
        }
    }

    fun simulateDateFormatter(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        // Calendar.MONTH is zero-based, hence the +1. The layout matches pacificTimeDateFormatter,
        // but in the device default zone.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
    }

    fun getCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }
}
