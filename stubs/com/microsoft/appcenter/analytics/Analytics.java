// Stand-in for App Center's analytics service class; the app only hands the class to
// TelemetryStarter.start.
package com.microsoft.appcenter.analytics;

public class Analytics {
}
