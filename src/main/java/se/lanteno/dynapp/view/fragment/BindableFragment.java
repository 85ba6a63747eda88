/*
 * Abstract base for option-driven fragments: it builds two binding sets from the "bindings" and
 * "itembindings" option arrays and binds them to the fragment scope, and it slots a subclass
 * layout into the base layout. onCreate takes the content from the activity and builds the
 * bindings. onConfigChanged rebuilds them for the new config. onCreateView is final: it inflates
 * getLayoutId into the R.id.content container, then calls initViews and setupRootView, so
 * subclasses hook in only through the two abstract methods.
 */
package se.lanteno.dynapp.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.Bindings;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.view.BaseFragment;

abstract public class BindableFragment extends BaseFragment {

    private Bindings bindings;

    private Bindings itemBindings;
    private Content content;

    @Override
    public void onConfigChanged(String newConfig) {
        super.onConfigChanged(newConfig);
        loadBindings();
    }

    private void loadBindings() {
        JSONObject config = getOptions();
        // An empty array is used only when there are no options at all; when options exist but
        // lack the key, optJSONArray yields null and that null is passed to Bindings as is.
        bindings = new Bindings(config != null ? config.optJSONArray("bindings") : new JSONArray());
        bindings.bind(getScope());

        itemBindings = new Bindings(config != null ? config.optJSONArray("itembindings") : new JSONArray());
        itemBindings.bind(getScope());
    }

    protected String getBackendName() {
        JSONObject config = getOptions();
        // Yields "default" when there are no options or the options have no "backend" key;
        // otherwise the configured backend name.
        return config != null && config.optString("backend", null) != null
                ? config.optString("backend") : "default";
    }

    protected Content getContent() {
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = getDynamicActivity().getContent();
        loadBindings();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Subclass layout goes into the content container of the base layout
        ViewGroup contentLayout = view.findViewById(R.id.content);
        // Inflated with attachToRoot false so that it can be added explicitly, after any children
        // the base layout already placed in the container.
        View innerView = inflater.inflate(getLayoutId(), contentLayout, false);
        contentLayout.addView(innerView, contentLayout.getChildCount());

        // Subclass views are initialised before the root view is set up.
        initViews(innerView, savedInstanceState);
        setupRootView(view);

        return view;
    }

    @Override
    protected String getItemContentKey() {
        JSONObject config = getOptions();
        // Falls back to "items" both when there are no options and when the "itemcontentkey"
        // option is absent.
        return config == null ? "items" : config.optString("itemcontentkey", "items");
    }

    /**
     * Layout resource inflated into the base layout's content container.
     */
    protected abstract int getLayoutId();

    /**
     * Called once per view creation with the inflated subclass layout, not the outer base view.
     */
    protected abstract void initViews(View view, Bundle savedInstanceState);

}
