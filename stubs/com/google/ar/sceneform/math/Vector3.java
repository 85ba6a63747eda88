// Stand-in for Sceneform: vector.
package com.google.ar.sceneform.math;
public class Vector3 {
    public float x, y, z;
    public Vector3() {}
    public Vector3(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public static Vector3 add(Vector3 a, Vector3 b) { return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z); }
    public static Vector3 subtract(Vector3 a, Vector3 b) { return add(a, b.scaled(-1)); }
    static Vector3 cross(Vector3 a, Vector3 b) { return new Vector3(a.y*b.z - a.z*b.y, a.z*b.x - a.x*b.z, a.x*b.y - a.y*b.x); }
    public static Vector3 up() { return new Vector3(0, 1, 0); }
    public Vector3 scaled(float s) { return new Vector3(x*s, y*s, z*s); }
    public float length() { return (float) Math.sqrt(x*x + y*y + z*z); }
    /**
     * A zero vector gives NaN components here, whereas Sceneform returns a zero vector.
     */
    public Vector3 normalized() { return scaled(1/length()); }
}
