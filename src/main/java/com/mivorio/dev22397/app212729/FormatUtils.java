package com.mivorio.dev22397.app212729;

import android.content.Context;

/**
 * Text forms of the players' values.
 */
final class FormatUtils {

    private FormatUtils() {
    }

    /** A play position in ms as "m:ss". */
    static String formatTime(final int ms) {
        final int seconds = Math.max(ms, 0) / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }

    /** A byte count as "512 B", "1.5 KB" or "2.3 MB". */
    static String formatByteSize(final long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        return bytes < 1024 * 1024 ? String.format("%.1f KB", bytes / 1024.0) : String.format("%.1f MB", bytes / (1024.0 * 1024));
    }

    /** template (two %s: bytes done, bytes in all) with the two sizes. */
    static String formatBytesProgress(final Context context, final long done, final long total, final String template) {
        return String.format(template, formatByteSize(done), formatByteSize(total));
    }

    /** template (one %s: bytes done) with the size. */
    static String formatBytesDownloaded(final Context context, final long done, final String template) {
        return String.format(template, formatByteSize(done));
    }
}
