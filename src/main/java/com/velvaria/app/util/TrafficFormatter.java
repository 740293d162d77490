package com.velvaria.app.util;

import java.util.Locale;

public final class TrafficFormatter {

    private TrafficFormatter() {
    }

    /**
     * Whole mebibytes, rounded down: 1,572,864 gives 1.
     */
    public static long toMegabytes(long bytes) {
        return bytes / (1024 * 1024);
    }

    /** Bytes in the largest unit that keeps the number at 1 or more: 1000 a step when si, else 1024. */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytes;
        int exp = 0;
        while (value >= unit) {
            value /= unit;
            exp++;
        }
        if (exp == 0) {
            return bytes + " B";
        }
        // For example, 1536 with si false gives "1.5 KiB", and 1500 with si true gives "1.5 kB".
        // Values below one unit, and negative values, stay in B.
        return String.format(Locale.US, "%.1f %s%sB", value, (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1), si ? "" : "i");
    }
}
