/*
 * Colors one view, found by id under a root, from a named entry of a styles object. Nothing
 * happens when the styles, the named style or the view is missing. "background" applies to any
 * view, while "color" applies only to TextViews.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Applies a named style of the styles ({"color": "#rrggbb", "background": "#rrggbb"}) to a view.
 */
public class StyleBinder {

    private final JSONObject styles;
    private final View root;

    public StyleBinder(Context context, JSONObject styles, View root) {
        this.styles = styles;
        this.root = root;
    }

    public void apply(int viewId, String styleName) {
        JSONObject style = styles != null ? styles.optJSONObject(styleName) : null;
        View view = root.findViewById(viewId);
        if (style == null || view == null) {
            return;
        }
        if (style.has("background")) {
            // Color.parseColor accepts "#rrggbb", "#aarrggbb" or a color name. Any other text
            // throws IllegalArgumentException out to the caller.
            view.setBackgroundColor(Color.parseColor(style.optString("background")));
        }
        if (style.has("color") && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.parseColor(style.optString("color")));
        }
    }
}
