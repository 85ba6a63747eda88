// Stand-in for Sceneform: rotation.
package com.google.ar.sceneform.math;
public class Quaternion {
    public float x, y, z, w = 1;
    public static Quaternion lookRotation(Vector3 f, Vector3 up) {
        f = f.normalized();
        Vector3 r = Vector3.cross(up, f).normalized(), u = Vector3.cross(f, r);
        float a = r.x, b = u.y, c = f.z, p = u.x + r.y, q = f.x + r.z, s = f.y + u.z, i = u.z - f.y, j = f.x - r.z, k = r.y - u.x;
        float[][] m = {{1 + a - b - c, p, q, i}, {p, 1 - a + b - c, s, j}, {q, s, 1 - a - b + c, k}, {i, j, k, 1 + a + b + c}};
        int n = 0;
        for (int t = 1; t < 4; t++) if (m[t][t] > m[n][n]) n = t;
        float[] e = m[n];
        float d = 2*(float) Math.sqrt(e[n]);
        Quaternion o = new Quaternion();
        o.x = e[0]/d; o.y = e[1]/d; o.z = e[2]/d; o.w = e[3]/d;
        return o;
    }
}
