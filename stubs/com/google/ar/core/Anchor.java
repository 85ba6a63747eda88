// Stand-in for ARCore: fixed pose.
package com.google.ar.core;
public class Anchor {
    Pose p;
    Anchor(Pose p) { this.p = p; }
    public Pose getPose() { return p; }
    /**
     * Does nothing here, whereas ARCore stops tracking the anchor.
     */
    public void detach() {}
}
