package listener;

/**
 * Listener handed to {@link app.ui.callback.ViewCallback#onRender}; no member of it is called.
 */
public interface Listener {
}
