// Stand-in for Sceneform: scene node.
package com.google.ar.sceneform;
import com.google.ar.sceneform.math.*;
import com.google.ar.sceneform.rendering.Renderable;
public class Node extends NodeParent {
    NodeParent pa; Renderable r; Vector3 v = new Vector3(); Quaternion q = new Quaternion();
    public void setParent(NodeParent p) { if (pa != null) pa.children.remove(this); if ((pa = p) != null) p.children.add(this); }
    public Renderable getRenderable() { return r; }
    public void setRenderable(Renderable r) { this.r = r; }
    /**
     * World position and rotation are stored as set and ignore the parent, whereas in Sceneform a
     * child moves with its parent.
     */
    public Vector3 getWorldPosition() { return v; }
    public void setWorldPosition(Vector3 v) { this.v = v; }
    public Quaternion getWorldRotation() { return q; }
    public void setWorldRotation(Quaternion q) { this.q = q; }
}
