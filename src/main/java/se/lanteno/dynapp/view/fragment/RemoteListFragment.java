/*
 * Shows a master-pane list loaded from a backend: the "path" option is resolved as a template and
 * requested through BackendClient as STRING data, and fetchCallback handles the reply while the
 * fragment is started. Loaded items live in a separate ListDataFragment located by a tag kept in
 * instance state, so they outlive recreation. onResume either rebinds from that data or starts a
 * load. A reply body is read as an object holding the array under the item content key, or else as
 * a plain array, then bound through ListItemAdapter with restored selection, expansion and scroll
 * state. Pull-to-refresh and reload both trigger a new load, and a search menu filters the adapter
 * when search keys are configured without search triggers.
 */
package se.lanteno.dynapp.view.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppContext;
import se.lanteno.dynapp.FragmentFactory;
import se.lanteno.dynapp.PaneType;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.StyleBinder;
import se.lanteno.dynapp.ViewConfig;
import se.lanteno.dynapp.ViewUtils;
import se.lanteno.dynapp.adapter.BindableAdapter;
import se.lanteno.dynapp.backend.BackendCallback;
import se.lanteno.dynapp.backend.BackendClient;
import se.lanteno.dynapp.backend.BackendManager;
import se.lanteno.dynapp.binder.TemplateResolver;
import se.lanteno.dynapp.content.JsonArrayContent;
import se.lanteno.dynapp.dialog.MessageDialog;
import se.lanteno.dynapp.util.JsonUtils;
import se.lanteno.dynapp.util.NetworkUtils;
import se.lanteno.dynapp.view.BaseFragment;
import se.lanteno.dynapp.view.ListItemAdapter;
import se.lanteno.dynapp.view.SearchMenuHelper;

public class RemoteListFragment extends BindableFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = RemoteListFragment.class.getSimpleName();

    protected SwipeRefreshLayout refreshLayout;
    protected TextView emptyView, errorView;

    /**
     * Restored from instance state and handed to every new ListItemAdapter so selection and
     * expansion survive recreation.
     */
    private ArrayList<Integer> selectedCells;
    private ArrayList<Integer> expandedCells;

    private ListView list;
    private SearchMenuHelper menuHelper;

    private ListDataFragment dataFragment;
    /**
     * True from the moment a request is sent until either callback runs.
     */
    private boolean loading;
    private String listDataTag;
    /**
     * Saved list state from instance state, consumed by the next bindAdapter, which then clears
     * it.
     */
    private Parcelable listState;

    @Override
    protected int  getLayoutId() {
        return R.layout.fragment_remote_list;
    }

    @Override
    protected void initViews(View view, Bundle savedState) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        list = view.findViewById(android.R.id.list);
        registerScrollView(list);

        errorView = view.findViewById(R.id.error);

        emptyView = view.findViewById(R.id.empty);
        // The empty text is resolved from options once, when the views are created.
        emptyView.setText(getEmptyMessage());

        bindMessageViews(view);
    }

    @Override
    protected void bindScrollView() {
        registerScrollView(list);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void reload() {
        super.reload();
        loadData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Each entry is read only when present, so a partly filled bundle leaves the rest at
            // their defaults.
            if (savedInstanceState.containsKey("listDataFragmentTag")) {
                listDataTag = savedInstanceState.getString("listDataFragmentTag");
            }

            if (savedInstanceState.containsKey("selectedCells")) {
                selectedCells = savedInstanceState.getIntegerArrayList("selectedCells");
            }

            if (savedInstanceState.containsKey("expandedCells")) {
                expandedCells = savedInstanceState.getIntegerArrayList("expandedCells");
            }

            if (savedInstanceState.containsKey("listState")) {
                listState = savedInstanceState.getParcelable("listState");
            }
        }

        // A fresh tag is made only on first creation; after recreation the saved tag finds the
        // existing data fragment.
        if (listDataTag == null) {
            listDataTag = UUID.randomUUID().toString();
        }

        FragmentManager fm = getFragmentManager();

        // The loaded items live in a separate fragment found again by its tag after recreation
        dataFragment = (ListDataFragment) fm.findFragmentByTag(listDataTag);
        // Added without a container, so the data fragment has no view of its own.
        if (dataFragment == null) {
            dataFragment = new ListDataFragment();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(dataFragment, listDataTag);
            trans.commit();
        }

        // The menu is enabled only when search keys exist and no search triggers are set;
        // onCreateOptionsMenu checks the same condition.
        if (isMenuEnabled() && hasSearchKeys() && !hasSearchTriggers()) {
            setHasOptionsMenu(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isMenuEnabled() && hasSearchKeys() && !hasSearchTriggers()) {
            menuHelper = new SearchMenuHelper(menu, getActivity(), getStyles());
            // The adapter may already be bound here; bindAdapter also calls attachFilter, so the
            // filter is linked whichever comes first.
            attachFilter(list);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Three cases: a request in flight only shows progress, missing data starts a load with
        // the refresh spinner, and existing data is rebound with the saved list state.
        if (!isDataLoaded() || loading) {
            if (loading) {
                showProgress();
            } else {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        } else {
            refreshAdapter(listState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("listDataFragmentTag", listDataTag);
        // Selection and expansion are saved only when the current adapter is a ListItemAdapter,
        // for example not when the list was emptied.
        if (list.getAdapter() instanceof ListItemAdapter) {
            outState.putIntegerArrayList("selectedCells", ((ListItemAdapter) list.getAdapter()).getSelectedCells());
            outState.putIntegerArrayList("expandedCells", ((ListItemAdapter) list.getAdapter()).getExpandedCells());
        }
        outState.putParcelable("listState", list.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is registered with the activity only between onStart and onStop.
        fetchCallback.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        fetchCallback.unregister(getActivity());
    }

    public String getConnectionMessage() {
        JSONObject config = getOptions();

        // Default text; a "connectionmessage" option replaces it and is resolved as a template
        // against the binding content.
        String connectionMsg = "Failed to load content, no internet connection";

        if (config != null) {
            connectionMsg = config.optString("connectionmessage", connectionMsg);
            if (connectionMsg != null) {
                connectionMsg = TemplateResolver.resolve(getActivity(), connectionMsg, getBindingContent());
            }
        }

        return connectionMsg;
    }

    public String getEmptyMessage() {
        JSONObject config = getOptions();

        String emptyMsg = "Empty";

        if (config != null) {
            emptyMsg = config.optString("emptymessage", emptyMsg);
            if (emptyMsg != null) {
                emptyMsg = TemplateResolver.resolve(getActivity(), emptyMsg, getBindingContent());
            }
        }

        return emptyMsg;
    }

    public String getErrorMessage() {
        JSONObject config = getOptions();

        String errorMsg = "Failed to load content";

        if (config != null) {
            errorMsg = config.optString("errormessage", errorMsg);
            if (errorMsg != null) {
                errorMsg = TemplateResolver.resolve(getActivity(), errorMsg, getBindingContent());
            }
        }

        return errorMsg;
    }

    private String resolvePath() {
        // Returns null only when there are no options; a missing "path" gives an empty string,
        // which is still resolved.
        return this.getOptions() != null ? TemplateResolver.resolve(getActivity(), this.getOptions().optString("path"),
                getBindingContent()) : null;

    }

    private boolean isDataLoaded() {
        return dataFragment.hasData();
    }

    private boolean hasSearchKeys() {
        JSONObject config = getOptions();
        // True only when "searchkeys" is a non-empty array.
        return (config != null && getOptions().has("searchkeys"))
                && (config.optJSONArray("searchkeys") != null && config.optJSONArray("searchkeys").length() > 0);
    }

    private boolean hasSearchTriggers() {
        JSONObject config = getOptions();
        // True only when "searchtriggers" is a non-empty array.
        return (config != null && getOptions().has("searchtriggers"))
                && (config.optJSONArray("searchtriggers") != null &&
                config.optJSONArray("searchtriggers").length() > 0);
    }

    private void bindAdapter(Parcelable listState) {
        // Missing items are replaced by an empty array so the adapter always gets content.
        if (getItems() == null) {
            storeArray(new JSONArray());
        }

        // The previous adapter is destroyed before it is replaced.
        if (list.getAdapter() instanceof BindableAdapter) {
            ((BindableAdapter) list.getAdapter()).destroy();
        }

        // Without saved state, the current list state is captured so the scroll position survives
        // the adapter swap.
        if (listState == null) {
            listState = list.onSaveInstanceState();
        }

        ListItemAdapter adapter = new ListItemAdapter(getActivity(), getOptions(), new JsonArrayContent(getItems()), getScope(),
                selectedCells, expandedCells);

        list.setAdapter(adapter);
        attachFilter(list);
        list.setOnItemClickListener(adapter);
        list.setOnItemLongClickListener(adapter);
        list.onRestoreInstanceState(listState);

        // -1 means the adapter asks for no scroll; any other value scrolls to that cell.
        int topCell = adapter.getScrollPosition();
        if (topCell != -1) {
            ViewUtils.scrollToPosition(list, topCell);
        }

        // Binding content is set on the new adapter after it is attached and scrolled.
        if (list.getAdapter() instanceof BindableAdapter) {
            ((BindableAdapter) list.getAdapter()).setContent(getBindingContent());
        }

        // Clears the field so saved state from recreation is applied only once.
        this.listState = null;
    }

    private void refreshAdapter(Parcelable listState) {
        JSONArray array = getItems();
        // An empty array and a missing array both clear the adapter and show the empty view; only
        // a missing one is logged.
        if (array != null) {
            if (array.length() > 0) {
                bindAdapter(listState);
            } else {
                list.setAdapter(null);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            list.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);

            Log.w(TAG, "No array found at " + getItemContentKey());
        }
    }

    private void showMessageDialog() {
        // Used when a refresh fails offline but data is already loaded, so the list stays visible.
        MessageDialog.newInstance(AppContext.getInstance().getString(R.string.no_connection))
                .show(getActivity().getSupportFragmentManager(), "messageDialog");
    }

    private final BackendCallback fetchCallback = new BackendCallback() {

        private void showAuthDialog() {
            // The auth dialog opens only when the backend's auth info says authentication is
            // required.
            AuthInfo authInfo = BackendManager.getInstance(getActivity()).getAuthInfo(getBackendName(), null);
            if (authInfo.isAuthRequired()) {
                AuthDialog.newInstance(AuthDialogTheme.get(getActivity()), authInfo.getAuthConfig())
                        .show(getActivity().getSupportFragmentManager(), "authdialog");
            }
        }

        @Override
        public void onFailure(String err) {
            // Both callbacks first clear the loading flag and the progress and refresh indicators.
            loading = false;
            hideProgress();
            refreshLayout.setRefreshing(false);

            boolean connected = NetworkUtils.isConnected(getActivity());
            // Offline with data already loaded shows a dialog; otherwise the error view shows the
            // connection message when offline or the error message when connected.
            if (isDataLoaded() && !connected) {
                showMessageDialog();
            } else {
                showError(err, (connected) ? getErrorMessage() : getConnectionMessage());
            }
        }

        @Override
        public void onResponse(int code, String body) {
            loading = false;
            hideProgress();
            refreshLayout.setRefreshing(false);

            // 2xx replies are parsed, 401 opens the auth dialog and any other code rebinds the
            // current items and shows an error.
            if (code >= 200 && code < 300) {
                try {
                    // A null body is treated as an empty object.
                    JSONObject obj = (body != null) ? new JSONObject(body) : new JSONObject();
                    storeArray(JsonUtils.getArray(obj, getItemContentKey()));
                    refreshList();
                } catch (JSONException ex) {
                    // The body may be a plain array instead of an object
                    try {
                        // If the body is not an array either, the original object parse error is
                        // logged and an error is shown.
                        storeArray(new JSONArray(body));
                        refreshList();

                        new JSONObject().put(RemoteListFragment.this.getItemContentKey(), RemoteListFragment.this.getItems());
                    } catch (JSONException ignored) {
                        Log.e(TAG, "Could not read result as json array", ex);
                        showError("Could not read result", getErrorMessage());
                    }
                }
            } else if (code != 401) {
                bindAdapter(null);
                showError("Unexpected response(" + code + ")", getErrorMessage());
            } else {
                showAuthDialog();
            }
        }
    };

    private void bindMessageViews(View view) {
        StyleBinder messageBinder = new StyleBinder(getActivity(), getStyles(), view);
        messageBinder.apply(R.id.empty, "emptyMessage");
        messageBinder.apply(R.id.error, "error");
    }

    private void loadData() {
        String url = resolvePath();

        // Empty and error views are hidden before each load; their space stays reserved.
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);

        // The url is null only when there are no options, which shows an error instead of
        // requesting.
        if (url != null) {
            showProgress();
            loading = true;

            JSONObject config = getOptions();
            // An optional "cache" object from the options is passed to the request.
            JSONObject cache = (config != null) ? config.optJSONObject("cache") : null;
            // The callback id routes the reply back to fetchCallback.
            BackendClient.request(getActivity(), url, fetchCallback.getId(), getBackendName(), DataFormat.STRING, cache);
        } else {
            refreshLayout.setRefreshing(false);
            showError("No path in configuration", getErrorMessage());
        }
    }

    private void attachFilter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof Filterable) {
            // A filter is linked only when the adapter is Filterable and the search menu has been
            // created.
            if (menuHelper != null) {
                menuHelper.setFilterable((Filterable) adapter);
            }
        }
    }

    private void showError(String err, String msg) {
        // The technical error goes only to the log prefix; the user sees msg.
        Log.e(TAG, ((err != null) ? err + ": " : "") + msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    protected JSONArray getItems() {
        // Items are read from the data fragment, not held by this fragment.
        return dataFragment.getItems();
    }

    protected void storeArray(JSONArray array) {
        // Stored in the data fragment so they survive recreation of this fragment.
        dataFragment.setItems(array);
    }

    protected void refreshList() {
        // Passing null makes bindAdapter keep the list's current scroll state.
        refreshAdapter(null);
    }


    /**
     * Creates list fragments for the master pane, applying the view config to each new instance.
     */
    public static class Factory implements FragmentFactory {

        @Override
        public PaneType getPaneType() {
            return PaneType.MASTER;
        }

        @Override
        public RemoteListFragment create(ViewConfig config) {
            RemoteListFragment fragment = new RemoteListFragment();
            BaseFragment.applyConfig(fragment, config);
            return fragment;
        }
    }

}
