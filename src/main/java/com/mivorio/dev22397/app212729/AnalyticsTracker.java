package com.mivorio.dev22397.app212729;

/**
 * Stand-in for the analytics service the app would report to (started as the About dialog opens), which is not
 * rebuilt here, as the ad service is not. Nothing is collected or sent: initialize() does nothing.
 */
final class AnalyticsTracker {

    static void initialize() {
    }
}
