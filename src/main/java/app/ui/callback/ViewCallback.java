/*
 * Declares four callbacks for an implementer; onRender receives a Context, a boxed Integer id and
 * three listeners.
 */
package app.ui.callback;

import android.content.Context;

import listener.Listener;

public interface ViewCallback {

    void onReady();

    void onClose();

    void onRetry();

    void onRender(Context context, Integer id, Listener first, Listener second, Listener third);
}
