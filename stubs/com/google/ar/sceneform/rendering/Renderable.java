// Stand-in for Sceneform: shape.
package com.google.ar.sceneform.rendering;
public class Renderable {
    public static final int RENDER_PRIORITY_FIRST = 0;
    Material m;
    Renderable(Material m) { this.m = m; }
}
