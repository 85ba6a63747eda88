/*
 * Holds the fields of one form area, makes their views on request and keeps three copies of each
 * text value in step: the Field, the shared LinkHelper and the EditText. build reads the field
 * configs, resolves their templates and records that state through pause, and createView can then
 * make each row by index. Every scope event calls refresh, which overwrites a field only when its
 * template result changes, so typed text survives until then. stop freezes the form for good.
 * getData gives the values that button actions run with, Base64-encoded when setBase64Encode(true)
 * was called.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.action.Action;
import se.lanteno.dynapp.binder.TemplateResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JsonContent;
import se.lanteno.dynapp.event.EventScope;
import se.lanteno.dynapp.util.JsonUtils;

/**
 * The fields of one form area: "text" (key, label, value template, required) and "button" (label,
 * action, validate). A value template is resolved against the content, the scope's bound values and
 * the values of the fields sharing the LinkHelper.
 */
public class Form {

    private final EventScope scope;
    private final FormHost host;
    private final LinkHelper linkHelper;
    private final List<Field> fields = new ArrayList<>();
    /**
     * stopped is set by stop and never cleared; base64Encode only affects getData, not getValues
     * or getState.
     */
    private boolean base64Encode, stopped;
    private Content content;
    /**
     * JSON text of the values at the last pause, compared by hasChanges; it is null before build,
     * so hasChanges is true until then.
     */
    private String savedValues;

    /**
     * Both the model of one config entry and the TextWatcher of its EditText, so typing flows back
     * into value and the LinkHelper.
     */
    private class Field implements TextWatcher {
        final JSONObject config;
        final String key;
        /**
         * A missing type counts as "text"; any other type, such as "button", makes a button that
         * holds no value.
         */
        final boolean text;
        /**
         * resolved holds the last template result and is null until the first refresh, so that
         * refresh always applies its result.
         */
        String value = "", resolved;
        View view;

        Field(JSONObject config) {
            this.config = config;
            this.key = config.optString("key");
            this.text = config.optString("type", "text").equals("text");
        }

        void setValue(String value) {
            this.value = value;
            linkHelper.put(key, value);
            // The equality check ends the echo: setText fires afterTextChanged, which calls
            // setValue again with the same text, and that second call skips setText.
            if (view instanceof EditText && !value.equals(((EditText) view).getText().toString())) {
                ((EditText) view).setText(value);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            setValue(s.toString());
        }
    }

    public Form(EventScope scope, FormHost host, LinkHelper linkHelper) {
        this.scope = scope;
        this.host = host;
        this.linkHelper = linkHelper;
        // Each scope event re-resolves the templates; refresh itself ignores events before build
        // sets content and after stop.
        scope.addListener(this::refresh);
    }

    public void setBase64Encode(boolean base64Encode) {
        this.base64Encode = base64Encode;
    }

    public void build(Context context, JSONArray config, Content content) {
        this.content = content;
        // A null config builds no fields.
        for (int i = 0; config != null && i < config.length(); i++) {
            fields.add(new Field(config.optJSONObject(i)));
        }
        // refresh fills in template values first, so pause records them as the unchanged state and
        // hasChanges stays false until an edit or a later refresh changes a value.
        refresh();
        pause();
    }

    /**
     * index is a position in the config array passed to build. The tag is the field key, which is
     * how views are found by key. A view made after stop starts disabled. A button is returned
     * bare with its label and click action. A text field gets its current value before the watcher
     * is attached, so showing the value does not call setValue, and it is wrapped under a label in
     * a vertical layout.
     */
    View createView(Context context, int index) {
        Field field = fields.get(index);
        TextView view = field.text ? new EditText(context) : new Button(context);
        field.view = view;
        view.setTag(field.key);
        view.setEnabled(!stopped);
        if (!field.text) {
            view.setText(field.config.optString("label"));
            view.setOnClickListener(v -> runAction(context, field.config));
            return view;
        }
        view.setText(field.value);
        view.addTextChangedListener(field);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(context);
        label.setText(field.config.optString("label"));
        layout.addView(label);
        layout.addView(view);
        return layout;
    }

    private void runAction(Context context, JSONObject config) {
        // With validate set, a false result from the host cancels the click. The action's content
        // is the host's data, so its templates can read the form values.
        if (config.optBoolean("validate") && !host.validate()) {
            return;
        }
        try {
            Action action = new Action();
            action.configure(context, config.optJSONObject("action"), new JsonContent(host.getData()), true);
            action.setScope(scope);
            action.execute(context);
        } catch (JSONException e) {
            Log.e(Form.class.getSimpleName(), "Bad button action: " + config);
        }
    }

    /**
     * Checks every field instead of stopping at the first one, so each empty required field shows
     * its error. Only text fields count. A field whose view was never made still makes the result
     * false, but it shows no error.
     */
    public boolean validate() {
        boolean valid = true;
        for (Field field : fields) {
            if (field.text && field.config.optBoolean("required") && field.value.isEmpty()) {
                valid = false;
                if (field.view != null) {
                    ((EditText) field.view).setError(Localization.getInstance().getString("dynapp.default.validation.required"));
                }
            }
        }
        return valid;
    }

    private JSONObject getValues(boolean encode) {
        JSONObject values = new JSONObject();
        try {
            for (Field field : fields) {
                if (field.text) {
                    // Only text fields give values. With encode, a value's UTF-8 bytes become
                    // Base64 without line breaks; for example, "table" becomes "dGFibGU=".
                    values.put(field.key, encode ? Base64.encodeToString(field.value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : field.value);
                }
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
        return values;
    }

    public JSONObject getValues() {
        return getValues(false);
    }

    /**
     * Unencoded values for saving and later restore, whatever setBase64Encode says.
     */
    public JSONObject getState() {
        return getValues(false);
    }

    public JSONObject getData() {
        return getValues(base64Encode);
    }

    /**
     * Keys missing from state leave the field unchanged; setValue also updates the LinkHelper and
     * the EditText.
     */
    public void restore(JSONObject state) {
        for (Field field : fields) {
            if (field.text && state.has(field.key)) {
                field.setValue(state.optString(field.key));
            }
        }
    }

    // since the build or the last pause
    public boolean hasChanges() {
        // Both snapshots come from getValues over the same fields, so equal text means no value
        // differs.
        return !getValues().toString().equals(savedValues);
    }

    // a field whose template now gives another value takes it
    public void refresh() {
        if (stopped || content == null) {
            return;
        }
        for (Field field : fields) {
            if (field.text) {
                // The template reads the LinkHelper values merged with the scope's bound values
                // for the content; for example, the template "{name}" with content {"name":
                // "Kitchen"} gives "Kitchen".
                String resolved = TemplateResolver.resolve(null, field.config.optString("value"),
                        new JsonContent(JsonUtils.merge(linkHelper.getValues(), scope.bind(content).toJson())));
                // Comparing with the last result rather than the current value keeps the user's
                // typing until the template's own result changes.
                if (!resolved.equals(field.resolved)) {
                    field.resolved = resolved;
                    field.setValue(resolved);
                }
            }
        }
    }

    public void pause() {
        savedValues = getValues().toString();
    }

    /**
     * Empties text fields and their LinkHelper entries but keeps resolved, so a later refresh with
     * the same template result does not refill them.
     */
    public void clear() {
        for (Field field : fields) {
            if (field.text) {
                field.setValue("");
            }
        }
    }

    // takes no more input or bound values
    public void stop() {
        // Views already made are disabled here; views made later start disabled through
        // createView.
        stopped = true;
        for (Field field : fields) {
            if (field.view != null) {
                field.view.setEnabled(false);
            }
        }
    }
}
