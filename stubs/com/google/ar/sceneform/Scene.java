// Stand-in for Sceneform: node root.
package com.google.ar.sceneform;
import java.util.*;
public class Scene extends NodeParent {
    /**
     * Unlike Sceneform, onUpdate gets no FrameTime argument.
     */
    public interface OnUpdateListener { void onUpdate(); }
    List<OnUpdateListener> l = new ArrayList<>(); Camera c;
    public Scene(Camera c) { this.c = c; }
    public void addOnUpdateListener(OnUpdateListener u) { l.add(u); }
    public void update() { for (OnUpdateListener u : l) u.onUpdate(); }
    public Camera getCamera() { return c; }
}
