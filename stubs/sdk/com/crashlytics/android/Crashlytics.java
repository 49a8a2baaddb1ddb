// Stand-in for the crash-report SDK, which no registry serves (see README.md).
package com.crashlytics.android;

/**
 * Stand-in for the crash-report SDK's kit, which no registry serves. The app only hands an
 * instance to Fabric.with.
 */
public class Crashlytics {
}
