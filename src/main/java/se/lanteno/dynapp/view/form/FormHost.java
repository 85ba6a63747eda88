/*
 * What a Form's buttons need from their owner: action data and a validity check.
 */
package se.lanteno.dynapp.view.form;

import org.json.JSONObject;

public interface FormHost {

    JSONObject getData();

    boolean validate();
}
