package com.mivorio.dev22397.app212729;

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
}
