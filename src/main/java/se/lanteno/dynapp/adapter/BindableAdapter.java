/*
 * Lets a view hand new content to its list adapter and release it when the view goes away.
 */
package se.lanteno.dynapp.adapter;

import se.lanteno.dynapp.content.Content;

public interface BindableAdapter {

    void setContent(Content content);

    void destroy();
}
