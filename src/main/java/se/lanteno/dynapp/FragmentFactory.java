/*
 * Builds a view's fragment from its ViewConfig and names the pane that DynamicActivity adds it to.
 */
package se.lanteno.dynapp;

import se.lanteno.dynapp.view.BaseFragment;

public interface FragmentFactory {

    PaneType getPaneType();

    BaseFragment create(ViewConfig config);
}
