/*
 * Shows a form built from options, with the "scrollfield" entries in a RecyclerView through
 * FormFieldAdapter and the "bottomfield" entries laid out in a fixed bottom layout, each backed by
 * its own Form sharing one LinkHelper. onCreate creates both forms and the persister, and
 * initViews then builds and fills them, so it relies on that order. Values persist in one of two
 * ways: a "persistaction" option runs an Action on pause when the form changed since resume,
 * otherwise a "persistvalues" key saves serialized values through FormStorage and reloads them on
 * view creation. Form state also survives recreation as a JSON string applied on the next resume,
 * and a local STOP_ACTION broadcast stops both forms while the fragment is resumed.
 */
package se.lanteno.dynapp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.FragmentFactory;
import se.lanteno.dynapp.PaneType;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewConfig;
import se.lanteno.dynapp.action.Action;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JsonContent;
import se.lanteno.dynapp.util.JsonUtils;
import se.lanteno.dynapp.view.BaseFragment;
import se.lanteno.dynapp.view.form.Form;
import se.lanteno.dynapp.view.form.FormFieldAdapter;
import se.lanteno.dynapp.view.form.FormHost;
import se.lanteno.dynapp.view.form.FormLayoutBuilder;
import se.lanteno.dynapp.view.form.FormPersister;
import se.lanteno.dynapp.view.form.FormStorage;
import se.lanteno.dynapp.view.form.LinkHelper;

public class FormFragment extends BindableFragment implements FormPersister.Listener, FormHost {

    static private final String TAG = FormFragment.class.getSimpleName();
    /**
     * Local broadcast action; the receiver for it is registered in onResume and unregistered in
     * onPause.
     */
    static public final String STOP_ACTION = FormFragment.class.getName() + ".STOP";

    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;

    /**
     * persistKey is non-null only when values are stored locally; formState holds saved instance
     * state until onResume applies it; lastState is the state snapshot taken at resume and
     * compared in onPause.
     */
    private String persistKey, formState, lastState;
    private FormPersister persister;
    private Form scrollForm, bottomForm;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_form;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler);
        registerScrollView(recyclerView);

        bottomLayout = view.findViewById(R.id.bottom_layout);

        JSONObject config = getOptions();

        // Without options neither form is built and the RecyclerView gets no adapter.
        if (config == null) {
            Log.w(TAG, "No configuration");
            return;
        }

        Content content = getBindingContent();

        // Both forms are built before any persisted values are loaded into them below.
        scrollForm.build(getContext(), config.optJSONArray("scrollfield"), content);
        bottomForm.build(getContext(), config.optJSONArray("bottomfield"), content);

        if (persistKey != null) {
            // Loads the persister first, then restores the values saved under the same key by
            // onPause.
            persister.load();
            setFormState(FormStorage.load(getActivity(), persistKey));
        }

        bindScrollFields(config.optJSONArray("scrollfield"), content);
        FormLayoutBuilder.build(bottomLayout, bottomForm, getStyles(), config.optJSONArray("bottomfield"), content);
    }

    private void bindScrollFields(JSONArray formFields, Content content) {
        // A missing or empty field list hides the RecyclerView entirely.
        if (formFields == null || formFields.length() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new FormFieldAdapter(getContext(), scrollForm, getStyles(), formFields, content));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // persistKey is set only when options exist and have no "persistaction"; if
        // "persistvalues" is also absent it stays null and no local persistence happens.
        this.persistKey = this.getOptions() != null && !this.getOptions().has("persistaction")
                ?  this.getOptions().optString("persistvalues", null) : null;

        if (this.persistKey != null) {
            // Obtained with the application context; as listener this fragment gets onChanged, and
            // the persister is released in onDestroyView.
            this.persister = FormPersister.get(getActivity().getApplicationContext(), this.persistKey);
            this.persister.setListener(this);
        }

        if (savedInstanceState != null) {
            this.formState = savedInstanceState.getString("formState");
        }
        LinkHelper linkHelper = new LinkHelper();
        JSONObject config = this.getOptions();

        // Base64 encoding defaults to true both without options and when "b64encode" is absent.
        boolean b64encode = true;
        if (config != null) {
            b64encode = getOptions().optBoolean("b64encode", true);
        }

        // Both forms share the scope, this fragment as host and one LinkHelper.
        this.scrollForm = new Form(this.getScope(), this, linkHelper);
        this.bottomForm = new Form(this.getScope(), this, linkHelper);
        this.scrollForm.setBase64Encode(b64encode);
        this.bottomForm.setBase64Encode(b64encode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.persister != null) {
            this.persister.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.getOptions() != null && this.getOptions().has("persistaction")) {
            // Run the persist action only when the form changed since it was resumed
            JSONObject currentState = this.getCurrentState();
            // The persist action runs if the serialized state differs from the snapshot taken in
            // onResume, or if either form reports changes.
            if (!TextUtils.equals(currentState.toString(), this.lastState) || this.hasUnsavedChanges()) {
                try {
                    // The action gets the merged form and config data wrapped as content, and runs
                    // with this fragment's scope.
                    JsonContent wrapper = new JsonContent(this.getData());
                    JSONObject actionConfig = this.getOptions().getJSONObject("persistaction");
                    Action action = new Action();
                    action.configure(this.getContext(), actionConfig, wrapper, true);
                    action.setScope(this.getScope());
                    action.execute(this.getContext());
                } catch (JSONException e) {
                    Log.e(TAG, "Could not resolve persistaction from config: " + this.getOptions().optJSONObject("persistaction"));
                }
            }
        } else if (this.persistKey != null) {
            // Local persistence saves the config values merged with the form values under
            // persistKey.
            FormStorage.save(this.getActivity(), this.persistKey, this.getSerializedValues());
        }
        this.scrollForm.pause();
        this.bottomForm.pause();

        // Form values are cleared only when the activity itself is finishing, not on an ordinary
        // pause.
        if (getActivity().isFinishing()) {
            this.scrollForm.clear();
            this.bottomForm.clear();
        }

        // Pairs with the registration in onResume, so stop broadcasts reach the forms only while
        // resumed.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.stopReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved instance state is applied once and then dropped, so later resumes do not reapply
        // it over newer edits.
        if (this.formState != null) {
            restoreValues(this.formState);
            this.formState = null;
        }

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.stopReceiver, new IntentFilter(STOP_ACTION));

        // Snapshot compared in onPause to decide whether the persist action must run.
        this.lastState = this.getCurrentState().toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("formState", this.getCurrentState().toString());
    }

    public JSONObject getFormValues() {
        // Combines both forms' values into one object.
        return JsonUtils.merge(this.scrollForm.getValues(), this.bottomForm.getValues());
    }

    public String getSerializedValues() {
        // Config content comes first and the form values second in the merge; this string is what
        // FormStorage saves.
        return JsonUtils.merge(this.getConfigValues(), this.getFormValues()).toString();
    }

    public JSONObject getConfigValues() {
        JSONObject values;
        try {
            // A null content or a failed conversion both give an empty object, so callers never
            // get null.
            values = this.getContent() != null ? this.getContent().toJson() : new JSONObject();
        } catch (JSONException e) {
            values = new JSONObject();
        }
        return values;
    }

    public JSONObject getCurrentState() {
        return JsonUtils.merge(
                this.scrollForm.getState(),
                this.bottomForm.getState()
        );
    }

    protected void setFormState(String formState) {
        this.restoreValues(formState);
    }

    @Override
    public JSONObject getData() {
        JSONObject configValues = this.getConfigValues();
        JSONObject formData = JsonUtils.merge(
                this.scrollForm.getData(),
                this.bottomForm.getData()
                );
        // Form data from both forms is merged with the config values to form the host data, which
        // the persist action also uses.
        return JsonUtils.merge(formData, configValues);
    }

    @Override
    public boolean validate() {
        // Both forms are validated before combining, so the bottom form still runs its validation
        // when the scroll form fails.
        boolean scrollValid = this.scrollForm.validate(),
                bottomValid = this.bottomForm.validate();
        return scrollValid && bottomValid;
    }

    public boolean hasUnsavedChanges() {
        return this.scrollForm.hasChanges() || this.bottomForm.hasChanges();
    }

    private void restoreValues(String formState) {
        // A null state is ignored; malformed JSON is only logged and leaves the forms as they are.
        if (formState == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(formState);
            // Both forms get the same parsed object, each picking out its own fields.
            this.scrollForm.restore(obj);
            this.bottomForm.restore(obj);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse values");
        }
    }

    /**
     * Stops both forms when a STOP_ACTION broadcast arrives.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FormFragment.this.scrollForm.stop();
            FormFragment.this.bottomForm.stop();
        }
    };

    @Override
    public void onChanged(String key) {
        this.scrollForm.refresh();
        this.bottomForm.refresh();
    }

    @Override
    protected void bindScrollView() {
        registerScrollView(recyclerView);
    }

    /**
     * Creates form fragments for the detail pane, applying the view config to each new instance.
     */
    public static class Factory implements FragmentFactory {

        @Override
        public PaneType getPaneType() {
            return PaneType.DETAIL;
        }

        @Override
        public FormFragment create(ViewConfig config) {
            FormFragment fragment = new FormFragment();
            BaseFragment.applyConfig(fragment, config);
            return fragment;
        }
    }
}
