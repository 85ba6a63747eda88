/*
 * Pairs a flag saying whether sign-in is required with a JSON config for the sign-in.
 */
package se.lanteno.dynapp.view.fragment

import org.json.JSONObject

class AuthInfo(val isAuthRequired: Boolean, val authConfig: JSONObject)
