/*
 * Checks that a ClickForwarder set as a view's click listener hands that same view to its
 * handler's handle method.
 */
package app.boot;

import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickForwarderTest {

    @Test
    public void aClickReachesTheOwnersHandleWithTheView() {
        // A one-element array lets the anonymous handler record the view, since an inner class
        // cannot assign a local variable.
        View[] handled = new View[1];
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ClickForwarder(new ViewActionHandler() {
            @Override
            public void handle(View v) {
                handled[0] = v;
            }
        }));
        view.performClick();
        // assertSame checks identity, so a copy or another view would fail.
        assertSame(view, handled[0]);
    }
}
