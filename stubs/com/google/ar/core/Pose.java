// Stand-in for ARCore: pose.
package com.google.ar.core;
public class Pose {
    float[] t, q;
    public Pose(float[] t, float[] q) { this.t = t; this.q = q; }
    public float tx() { return t[0]; }
    public float ty() { return t[1]; }
    public float tz() { return t[2]; }
    /**
     * Not in ARCore's public Pose: moves a world point into this pose's frame.
     */
    float[] local(float[] p) { return rot(new float[]{p[0] - t[0], p[1] - t[1], p[2] - t[2]}, -1); }
    float[] rot(float[] v, float s) {
        float x = q[0]*s, y = q[1]*s, z = q[2]*s, w = q[3], a = y*v[2] - z*v[1], b = z*v[0] - x*v[2], c = x*v[1] - y*v[0];
        return new float[]{v[0] + 2*(w*a + y*c - z*b), v[1] + 2*(w*b + z*a - x*c), v[2] + 2*(w*c + x*b - y*a)};
    }
}
