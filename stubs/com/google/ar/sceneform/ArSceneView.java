// Stand-in for Sceneform: ticking view.
package com.google.ar.sceneform;
import com.google.ar.core.Frame;
public class ArSceneView extends android.widget.FrameLayout implements Runnable {
    Frame f = new Frame(), shown; Scene s = new Scene(new Camera(f));
    public ArSceneView(android.content.Context c) { super(c); }
    public Scene getScene() { return s; }
    public Frame getArFrame() { return shown; }
    /**
     * Ignored here, whereas Sceneform sets the camera stream's render priority.
     */
    public void setCameraStreamRenderPriority(int p) {}
    public void run() { shown = f; s.update(); postDelayed(this, 16); }
    protected void onSizeChanged(int w, int h, int a, int b) { f.width = w; f.height = h; }
    protected void onAttachedToWindow() { super.onAttachedToWindow(); postDelayed(this, 16); }
    protected void onDetachedFromWindow() { removeCallbacks(this); super.onDetachedFromWindow(); }
}
