/*
 * Formats a backend request can ask for; RemoteListFragment requests STRING.
 */
package se.lanteno.dynapp.view.fragment;

public enum DataFormat {RAW, STRING;}
