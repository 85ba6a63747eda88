// Stand-in for Sceneform: colour holder.
package com.google.ar.sceneform.rendering;
public class Material {
    Color c;
    Material(Color c) { this.c = c; }
}
