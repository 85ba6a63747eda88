/*
 * Maps each pane to the id of its container in DynamicActivity's layout, used when adding a
 * fragment.
 */
package se.lanteno.dynapp

/**
 * The containers of DynamicActivity that a view can be shown in.
 */
enum class PaneType(val containerId: Int) {
    MASTER(R.id.master), DETAIL(R.id.detail)
}
