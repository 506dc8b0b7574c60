// Stand-in for App Center's crash reporting service class; the app only hands the class to
// TelemetryStarter.start.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
