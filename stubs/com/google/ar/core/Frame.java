// Stand-in for ARCore: hit tests.
package com.google.ar.core;
import java.util.*;
public class Frame {
    static final float T = (float) Math.tan(Math.PI/6);
    public Pose cameraPose = new Pose(new float[3], new float[]{0, 0, 0, 1});
    public final List<Plane> planes = new ArrayList<>();
    public int width, height;
    /**
     * Tests only the planes in the list, whereas ARCore's hitTest also reports feature points.
     */
    public List<HitResult> hitTest(float x, float y) {
        float a = (2*x/width - 1)*T*width/height, b = (1 - 2*y/height)*T, n = (float) Math.sqrt(a*a + b*b + 1);
        float[] o = cameraPose.t, d = cameraPose.rot(new float[]{a/n, b/n, -1/n}, 1);
        List<HitResult> r = new ArrayList<>();
        for (Plane p : planes) {
            float e = p.c.rot(d, -1)[1], t = -p.c.local(o)[1]/e;
            if (e != 0 && t > 0) r.add(new HitResult(p, new Pose(new float[]{o[0] + t*d[0], o[1] + t*d[1], o[2] + t*d[2]}, p.c.q), t));
        }
        r.sort((u, v) -> Float.compare(u.d, v.d));
        return r;
    }
    public float[] worldToScreen(float x, float y, float z) {
        float[] l = cameraPose.local(new float[]{x, y, z});
        return new float[]{(1 - l[0]/(l[2]*T*width/height))*width/2, (1 + l[1]/(l[2]*T))*height/2};
    }
}
