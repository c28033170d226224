/*
 * Adapts a ViewActionHandler to View.OnClickListener: each click passes the stored owner and the
 * clicked view to onViewClicked.
 */
package app.boot;

import android.view.View;

/**
 * OnClickListener that forwards clicks to ViewActionHandler.
 */
public final class ClickForwarder implements View.OnClickListener {
    public final ViewActionHandler owner;

    public ClickForwarder(ViewActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ViewActionHandler.onViewClicked(owner, v);
    }
}
