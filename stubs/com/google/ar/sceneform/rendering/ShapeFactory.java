// Stand-in for Sceneform: instant shapes.
package com.google.ar.sceneform.rendering;
import com.google.ar.sceneform.math.Vector3;
public class ShapeFactory {
    /**
     * Radius, centre and height are ignored, whereas Sceneform builds the mesh from them.
     */
    public static Renderable makeSphere(float r, Vector3 c, Material m) { return new Renderable(m); }
    public static Renderable makeCylinder(float r, float h, Vector3 c, Material m) { return new Renderable(m); }
}
