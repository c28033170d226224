/*
 * Subclasses supply handle; onViewClicked only calls owner.handle(v), so a null owner throws
 * NullPointerException.
 */
package app.boot;

import android.view.View;

/**
 * Handles the clicks that a ClickForwarder passes on. Whoever builds the forwarder hands in the
 * owner.
 */
public abstract class ViewActionHandler {

    public abstract void handle(View v);

    public static void onViewClicked(ViewActionHandler owner, View v) {
        owner.handle(v);
    }
}
