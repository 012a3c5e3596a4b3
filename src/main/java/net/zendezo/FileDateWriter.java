/*
 * Writes one timestamp into a file so that afterwards the file holds exactly eight bytes: a single
 * long of epoch milliseconds, written high byte first.
 */
package net.zendezo;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.upload.DownloadFileUtils;

public final class FileDateWriter {
    public int first;
    public int second;

    // Stores the given HTTP date (or the current time when empty) as an 8-byte timestamp in the file.
    public static void writeDateToFile(File file, String date) throws IOException, ParseException {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Truncates longer content (or pads shorter) so no stale bytes remain after the long
            // written below.
            randomAccessFile.setLength(8);
            randomAccessFile.seek(0L);
            long time;
            if (TextUtils.isEmpty(date)) {
                time = new Date().getTime();
            } else {
                DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The pattern and GMT zone match RFC 1123 dates such as "Sun, 06 Nov 1994 08:49:37
                // GMT". A string that does not parse throws ParseException after the file was
                // already resized to eight bytes.
                time = dateFormat.parse(date).getTime();
            }
            randomAccessFile.writeLong(time);
        } finally {
            DownloadFileUtils.closeQuietly(randomAccessFile);
        }
    }
}
