/*
 * Stand-in for the Crashlytics crash-reporting kit (an outside analytics service); it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
