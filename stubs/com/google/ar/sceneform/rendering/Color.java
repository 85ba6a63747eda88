// Stand-in for Sceneform: colour.
package com.google.ar.sceneform.rendering;
public class Color {
    int argb;
    public Color(int argb) { this.argb = argb; }
}
