// Stand-in for ARCore: rectangle.
package com.google.ar.core;
public class Plane implements Trackable {
    Pose c;
    float x, z;
    public Plane(Pose c, float x, float z) { this.c = c; this.x = x; this.z = z; }
    /**
     * Tests a rectangle x wide and z deep centred on c, not the plane's boundary polygon as ARCore
     * does.
     */
    public boolean isPoseInPolygon(Pose p) { float[] l = c.local(p.t); return Math.abs(l[0]) <= x/2 && Math.abs(l[2]) <= z/2; }
}
