/*
 * Fills {key} placeholders in a template from a content's JSON, as used for action paths, action
 * parameters and list rows. Keys may hold letters, digits, underscores, dots, hyphens, slashes and
 * colons. Each key is looked up as one top-level key, so {a.b} reads the key "a.b" and not a
 * nested value.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

/**
 * Fills each {key} of a template with the content's value under key, or nothing when it has none.
 */
public class TemplateResolver {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([\\w.\\-/:]+)\\}");

    public static String resolve(Context context, String template, Content content) {
        JSONObject values;
        try {
            // With null content, or content whose JSON cannot be read, every placeholder is filled
            // with nothing.
            values = content != null ? content.toJson() : new JSONObject();
        } catch (JSONException e) {
            values = new JSONObject();
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps $ and \ in values literal, so "Hi {name}" with {"name":
            // "A$1"} gives "Hi A$1".
            matcher.appendReplacement(out, Matcher.quoteReplacement(values.optString(matcher.group(1))));
        }
        return matcher.appendTail(out).toString();
    }
}
