/*
 * An ArFragment from Sceneform with no behavior added.
 */
package se.lanteno.dynapp.component.measure

import com.google.ar.sceneform.ux.ArFragment

class ARMeasureFragment : ArFragment()
