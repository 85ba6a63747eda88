// Stand-in for ARCore: ray hit.
package com.google.ar.core;
public class HitResult {
    Trackable r; Pose p; float d;
    HitResult(Trackable r, Pose p, float d) { this.r = r; this.p = p; this.d = d; }
    public Trackable getTrackable() { return r; }
    public Pose getHitPose() { return p; }
    /**
     * The anchor keeps this pose for good, whereas an ARCore anchor is tracked and updates.
     */
    public Anchor createAnchor() { return new Anchor(p); }
}
