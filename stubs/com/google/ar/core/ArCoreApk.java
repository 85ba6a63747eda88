// Stand-in for ARCore: always installed.
package com.google.ar.core;
public class ArCoreApk {
    public enum Availability { SUPPORTED_INSTALLED, UNSUPPORTED_DEVICE_NOT_CAPABLE }
    public static ArCoreApk getInstance() { return new ArCoreApk(); }
    /**
     * Always reports installed here, whereas ARCore checks the device and its install state.
     */
    public Availability checkAvailability(android.content.Context c) { return Availability.SUPPORTED_INSTALLED; }
}
