// Stand-in for Sceneform: projection.
package com.google.ar.sceneform;
import com.google.ar.sceneform.math.Vector3;
public class Camera {
    com.google.ar.core.Frame f;
    /**
     * Real Sceneform Camera has no public constructor taking a Frame.
     */
    public Camera(com.google.ar.core.Frame f) { this.f = f; }
    public Vector3 worldToScreenPoint(Vector3 v) { float[] s = f.worldToScreen(v.x, v.y, v.z); return new Vector3(s[0], s[1], 0); }
}
