/*
 * Adds a collapsible search action to an options menu and passes each query, typed or submitted,
 * to the filter of the Filterable most recently given to setFilterable. Until one is set, queries
 * are accepted and dropped.
 */
package se.lanteno.dynapp.view;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.SearchView;

import org.json.JSONObject;

public class SearchMenuHelper implements SearchView.OnQueryTextListener {

    private Filterable filterable;

    public SearchMenuHelper(Menu menu, Activity activity, JSONObject styles) {
        SearchView searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        menu.add(Menu.NONE, android.R.id.edit, Menu.NONE, android.R.string.search_go)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    public void setFilterable(Filterable filterable) {
        this.filterable = filterable;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (filterable != null) {
            filterable.getFilter().filter(text);
        }
        // Returning true marks the query as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return onQueryTextChange(text);
    }
}
