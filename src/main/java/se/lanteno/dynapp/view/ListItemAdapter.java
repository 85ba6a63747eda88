/*
 * Adapts a JSON array of items to a ListView of single text rows. shown keeps full-array
 * positions, so each visible row of a filtered list maps back to its item. selectedCells also
 * holds full-array positions, and both cell lists can be passed in and read back, letting a view
 * keep them across recreation. Rows are filled from the item laid over the scope's bound content.
 * Taps build and run an Action, and long taps toggle selection. Until setContent is called, rows
 * see only the scope's values.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.action.Action;
import se.lanteno.dynapp.adapter.BindableAdapter;
import se.lanteno.dynapp.binder.TemplateResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JsonArrayContent;
import se.lanteno.dynapp.content.JsonContent;
import se.lanteno.dynapp.event.EventScope;
import se.lanteno.dynapp.util.JsonUtils;

/**
 * Rows of a list from its items and the options' "itemtemplate"; a tap runs the options'
 * "itemaction" with the item, a long tap selects the row. Filters on the options' "searchkeys".
 */
public class ListItemAdapter extends BaseAdapter implements BindableAdapter, Filterable,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final Context context;
    private final JSONObject options;
    private final JsonArrayContent items;
    private final EventScope scope;
    /**
     * Positions in the full item array, not in the filtered list. expandedCells is only stored
     * here and handed back.
     */
    private final ArrayList<Integer> selectedCells, expandedCells;
    /**
     * Full-array positions of the visible rows, in order. It starts as every item and is replaced
     * by each filter result.
     */
    private List<Integer> shown = new ArrayList<>();
    private Content content;

    public ListItemAdapter(Context context, JSONObject options, JsonArrayContent items, EventScope scope,
                           ArrayList<Integer> selectedCells, ArrayList<Integer> expandedCells) {
        this.context = context;
        this.options = options != null ? options : new JSONObject();
        this.items = items;
        this.scope = scope;
        this.selectedCells = selectedCells != null ? selectedCells : new ArrayList<>();
        this.expandedCells = expandedCells != null ? expandedCells : new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shown.add(i);
        }
    }

    public ArrayList<Integer> getSelectedCells() {
        return selectedCells;
    }

    public ArrayList<Integer> getExpandedCells() {
        return expandedCells;
    }

    // the first selected row, or -1
    public int getScrollPosition() {
        // For example, with shown [2, 5, 7] and selectedCells [5] the result is 1. A selected item
        // that has been filtered out also gives -1.
        return selectedCells.isEmpty() ? -1 : shown.indexOf(selectedCells.get(0));
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public JsonContent getItem(int position) {
        return items.get(shown.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position, so it changes when the filter does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row comes from the platform's simple_list_item_1, whose root is a TextView, so a
        // recycled row can be cast and reused.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        JSONObject item = getItem(position).toJson();
        // Item keys win over the bound content. For example, content {"title": "List"} with item
        // {"title": "Milk"} fills {title} with "Milk".
        JSONObject values = JsonUtils.merge(scope.bind(content).toJson(), item);
        view.setText(options.has("itemtemplate")
                ? TemplateResolver.resolve(context, options.optString("itemtemplate"), new JsonContent(values)) : item.toString());
        // Selection is checked by full-array position, so a selected item stays highlighted when
        // filtering moves its row.
        view.setBackgroundColor(selectedCells.contains(shown.get(position)) ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Action action = new Action();
            // resolve lets the action's templates read the tapped item, and the scope set next
            // lays bound values over it. In actions scope values therefore win over item values,
            // the reverse of row text. A missing itemaction raises the JSONException caught below.
            action.configure(context, options.optJSONObject("itemaction"), getItem(position), true);
            action.setScope(scope);
            action.execute(context);
        } catch (JSONException e) {
            Log.w("ListItemAdapter", "No item action");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Integer item = shown.get(position);
        // remove takes the Integer object, not an index, so an already selected item is unselected
        // and any other item is selected.
        if (!selectedCells.remove(item)) {
            selectedCells.add(item);
        }
        notifyDataSetChanged();
        // Returning true consumes the long tap, so no click follows.
        return true;
    }

    @Override
    public void setContent(Content content) {
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        // Only drops the content; rows drawn afterwards use the scope's values alone.
        content = null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Matching is a case-insensitive substring test with ROOT rules. An empty or null
                // query matches every item, since "" is in every string. Without "searchkeys",
                // nothing matches and the list empties.
                String query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
                JSONArray keys = options.optJSONArray("searchkeys");
                List<Integer> matches = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    for (int k = 0; keys != null && k < keys.length(); k++) {
                        // A missing key reads as "", so it matches only an empty query. break
                        // keeps an item from being added twice. For example, with keys ["name"]
                        // and query "mi", {"name": "Milk"} matches but {"name": "Bread"} does not.
                        if (items.get(i).toJson().optString(keys.optString(k)).toLowerCase(Locale.ROOT).contains(query)) {
                            matches.add(i);
                            break;
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // performFiltering runs on a worker thread, while this runs on the main thread. It
                // swaps in the matches as full-array positions in item order.
                shown = (List<Integer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
