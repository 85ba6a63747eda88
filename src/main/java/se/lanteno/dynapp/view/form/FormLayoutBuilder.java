/*
 * Adds one view per field entry to a LinearLayout, in array order, with the Form making each view;
 * a null array adds nothing.
 */
package se.lanteno.dynapp.view.form;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

public class FormLayoutBuilder {

    public static void build(LinearLayout layout, Form form, JSONObject styles, JSONArray fields, Content content) {
        for (int i = 0; fields != null && i < fields.length(); i++) {
            layout.addView(form.createView(layout.getContext(), i));
        }
    }
}
