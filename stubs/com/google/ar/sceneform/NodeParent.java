// Stand-in for Sceneform: has children.
package com.google.ar.sceneform;
public abstract class NodeParent {
    java.util.List<Node> children = new java.util.ArrayList<>();
    public void addChild(Node c) { c.setParent(this); }
}
