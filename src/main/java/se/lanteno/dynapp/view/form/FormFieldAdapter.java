/*
 * Shows a Form's fields in a RecyclerView, one item per entry of the fields array, with the Form
 * making each item's view.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

public class FormFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Form form;
    private final JSONArray fields;

    public FormFieldAdapter(Context context, Form form, JSONObject styles, JSONArray fields, Content content) {
        this.context = context;
        this.form = form;
        this.fields = fields;
    }

    @Override
    public int getItemCount() {
        return fields.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a view is never reused for another field, and
        // onCreateViewHolder can pass the type to createView as the field index. Binding then has
        // nothing to do.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(form.createView(context, viewType)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
