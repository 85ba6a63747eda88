// Stand-in for Sceneform: node at an anchor.
package com.google.ar.sceneform;
import com.google.ar.core.*;
import com.google.ar.sceneform.math.Vector3;
public class AnchorNode extends Node {
    Anchor a;
    public AnchorNode(Anchor a) { this.a = a; }
    public Anchor getAnchor() { return a; }
    public void setAnchor(Anchor a) { this.a = a; }
    /**
     * Only the position follows the anchor here, and the rotation stays the node's own, whereas
     * Sceneform takes both from the anchor.
     */
    public Vector3 getWorldPosition() { Pose p = a.getPose(); return new Vector3(p.tx(), p.ty(), p.tz()); }
}
