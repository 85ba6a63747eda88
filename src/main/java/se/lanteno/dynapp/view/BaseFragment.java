/*
 * Base for the views that DynamicActivity shows. applyConfig stores the view's options and styles
 * as JSON text in the fragment arguments, so they survive recreation and are parsed again on each
 * read. Each fragment has its own EventScope, and getBindingContent lays that scope's values over
 * the activity's content. onCreateView inflates a base layout and finds its progress view, so
 * showProgress and hideProgress work only after it. bindScrollView runs on every resume and, like
 * reload, does nothing here.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import se.lanteno.dynapp.DynamicActivity;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.StyleBinder;
import se.lanteno.dynapp.ViewConfig;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.EventScope;
import se.lanteno.dynapp.util.JsonUtils;

/**
 * Base of the views: options and styles from the arguments, an event scope of its own, and a base
 * layout with a content container and a progress indicator.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * A new scope per instance, so a recreated fragment starts with no bound values.
     */
    private final EventScope scope = new EventScope();
    private View progress;

    public static void applyConfig(BaseFragment fragment, ViewConfig config) {
        Bundle args = new Bundle();
        // Null options or styles are stored as null text, which the getters turn back into null.
        args.putString("options", config.getOptions() != null ? config.getOptions().toString() : null);
        args.putString("styles", config.getStyles() != null ? config.getStyles().toString() : null);
        fragment.setArguments(args);
    }

    public JSONObject getOptions() {
        // A new object is parsed on every call, so changes to the result are not kept.
        return JsonUtils.parse(requireArguments().getString("options"));
    }

    public JSONObject getStyles() {
        return JsonUtils.parse(requireArguments().getString("styles"));
    }

    public void onConfigChanged(String newConfig) {
        // If the new text is not a JSON object, getOptions returns null from then on.
        requireArguments().putString("options", newConfig);
    }

    public EventScope getScope() {
        return scope;
    }

    protected DynamicActivity getDynamicActivity() {
        // Null while the fragment is not attached to an activity.
        return (DynamicActivity) getActivity();
    }

    public Content getBindingContent() {
        // The fragment must be attached to a DynamicActivity, because the content comes from
        // there.
        return scope.bind(getDynamicActivity().getContent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        progress = view.findViewById(R.id.progress);
        return view;
    }

    protected void setupRootView(View view) {
        // Applies the styles' "background" entry to the view with id content under the given root.
        new StyleBinder(getActivity(), getStyles(), view).apply(R.id.content, "background");
    }

    @Override
    public void onResume() {
        super.onResume();
        bindScrollView();
    }

    protected void registerScrollView(View view) {
        ViewCompat.setNestedScrollingEnabled(view, true);
    }

    protected void bindScrollView() {
    }

    protected String getItemContentKey() {
        return "items";
    }

    public void reload() {
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    protected boolean isMenuEnabled() {
        JSONObject options = getOptions();
        // The menu is on unless the options set "menu" to false; having no options at all also
        // means on.
        return options == null || options.optBoolean("menu", true);
    }
}
