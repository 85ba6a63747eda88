// Stand-in for Sceneform: hosts the view.
package com.google.ar.sceneform.ux;
import android.view.*;
import com.google.ar.sceneform.ArSceneView;
public class ArFragment extends androidx.fragment.app.Fragment {
    ArSceneView v;
    /**
     * Only creates the view, whereas Sceneform's ArFragment also sets up the ARCore session and
     * asks for camera permission.
     */
    public View onCreateView(LayoutInflater i, ViewGroup g, android.os.Bundle b) {
        v = new ArSceneView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return v;
    }
    public ArSceneView getArSceneView() { return v; }
}
