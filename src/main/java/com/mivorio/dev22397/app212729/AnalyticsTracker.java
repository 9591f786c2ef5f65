package com.mivorio.dev22397.app212729;

/**
 * The app collects no analytics.
 */
final class AnalyticsTracker {

    static void initialize() {
    }
}
