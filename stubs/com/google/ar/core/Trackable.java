// Stand-in for ARCore: hit target.
package com.google.ar.core;
/**
 * Declares nothing, whereas ARCore's Trackable has tracking-state and anchor methods.
 */
public interface Trackable {}
