/*
 * Starts the app's launcher activity under Robolectric, asks the navigator for the backups page,
 * and builds the intent it recorded into an activity by hand, because Robolectric queues started
 * intents on the shadow instead of launching them. It then wires a plain View's click through a
 * ClickForwarder to an anonymous handler. Results are printed, not asserted.
 */
package app.boot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host app's part under Robolectric. Run it with mvn -q test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Launch the app's launcher activity as the launcher would.
        Context app = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity, and the next statement then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        System.out.println("Home page title: " + home.getTitle());

        ActivityNavigator.openBackupsPage(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        System.out.println("Started: " + started);
        // Reuses home's class rather than the started intent's component, so this matches only
        // while the page lives in the same activity class.
        Activity backups = Robolectric.buildActivity(home.getClass(), started).setup().get();
        System.out.println("Opened page title: " + backups.getTitle());

        View button = new View(home);
        button.setOnClickListener(new ClickForwarder(new ViewActionHandler() {
            @Override
            public void handle(View v) {
                System.out.println("Handler got a click on: " + v);
            }
        }));
        // performClick calls the listener synchronously, so the handler prints before run returns.
        button.performClick();
    }
}
