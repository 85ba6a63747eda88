// Stand-in for Sceneform: instant material.
package com.google.ar.sceneform.rendering;
import java.util.concurrent.CompletableFuture;
public class MaterialFactory {
    /**
     * Already completed here, whereas Sceneform completes the future once the material is built.
     */
    public static CompletableFuture<Material> makeOpaqueWithColor(android.content.Context x, Color c) { return CompletableFuture.completedFuture(new Material(c)); }
}
