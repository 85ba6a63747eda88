/*
 * Hosts one configurable view. The view JSON and its content arrive as string extras, and a fixed
 * table picks the fragment factory by the view's "type". The fragment goes into the container
 * named by its factory's pane type, and fragments read the content back through getContent.
 * Without EXTRA_VIEW, the settings' "start" object is shown.
 */
package se.lanteno.dynapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JsonContent;
import se.lanteno.dynapp.view.fragment.FormFragment;
import se.lanteno.dynapp.view.fragment.RemoteListFragment;

/**
 * Shows the view of its intent (EXTRA_VIEW, with EXTRA_CONTENT), or else the settings' start view.
 */
public class DynamicActivity extends AppCompatActivity {

    public static final String EXTRA_VIEW = "view";
    public static final String EXTRA_CONTENT = "content";

    /**
     * Maps a view's "type" to the factory that builds its fragment and names its pane.
     */
    private static final Map<String, FragmentFactory> FACTORIES = new HashMap<>();

    static {
        FACTORIES.put("remotelist", new RemoteListFragment.Factory());
        FACTORIES.put("form", new FormFragment.Factory());
    }

    private Content content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is needed before super.onCreate creates restored fragments.
        String view = getIntent().getStringExtra(EXTRA_VIEW);
        String contentJson = getIntent().getStringExtra(EXTRA_CONTENT);
        JSONObject viewJson;
        try {
            // Without EXTRA_CONTENT an empty object is used, so templates resolve to blanks
            // instead of failing.
            content = new JsonContent(new JSONObject(contentJson != null ? contentJson : "{}"));
            viewJson = view != null ? new JSONObject(view) : AppContext.getInstance().getSettings().getJSONObject("start");
        } catch (JSONException e) {
            // Bad JSON in either extra, or settings without a "start" object, stop the activity's
            // creation with this exception.
            throw new IllegalArgumentException(e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);

        // On a restore the fragment manager brings back the earlier fragment, so adding it again
        // would show it twice.
        if (savedInstanceState == null) {
            ViewConfig config = new ViewConfig(viewJson);
            FragmentFactory factory = FACTORIES.get(config.getType());
            getSupportFragmentManager().beginTransaction()
                    .add(factory.getPaneType().getContainerId(), factory.create(config))
                    .commit();
        }
    }

    public Content getContent() {
        return content;
    }
}
