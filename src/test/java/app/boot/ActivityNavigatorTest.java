/*
 * Exercises ActivityNavigator's entry points against a Robolectric activity, checking the intents
 * started and the exceptions reported. Started intents are not launched: they queue on the
 * activity's shadow, and next() takes them off in order, returning null when none remain.
 * reports() counts error-log entries under ErrorReporter.TAG, which add up across all calls made
 * earlier in the same test. Some tests first swap in a wrapper context or seed preferences or
 * package-manager entries, so the environment a call sees is set up just before that call.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dalnera.business.activity.A6li;
import com.dalnera.business.activity.Acl2;
import com.dalnera.business.activity.Aivc;
import com.dalnera.business.activity.As92;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {
    /**
     * A fresh Acl2 activity per test; its shadow records every intent the navigator starts.
     */
    private Activity ctx;

    @Before
    public void setUp() {
        // setup() drives create, start and resume, so the activity can serve as a context and
        // later be finished.
        ctx = Robolectric.buildActivity(Acl2.class).setup().get();
    }

    private Intent next() {
        return shadowOf(ctx).getNextStartedActivity();
    }

    /**
     * Cumulative within a test, so each assertion covers every call made before it.
     */
    private int reports() {
        return ShadowLog.getLogsForTag(ErrorReporter.TAG).size();
    }

    /**
     * An empty suffix accepts any data, letting the caller compare the full string itself.
     */
    private Intent nextView(String endOfUrl) {
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith(endOfUrl));
        return intent;
    }

    @Test
    public void webLinksViewTheUrlBuiltFromTheirArgument() {
        // The first two calls pass a full URL through unchanged; the rest append their argument to
        // some base, so only the suffix is checked.
        ActivityNavigator.openExternalLink(ctx, "https://example.org/a");
        assertEquals("https://example.org/a", nextView("").getDataString());
        ActivityNavigator.openUrl(ctx, "https://example.org/b");
        assertEquals("https://example.org/b", nextView("").getDataString());
        ActivityNavigator.openPrefixedUrl(ctx, "/c");
        nextView("/c");
        ActivityNavigator.openHostedLink(ctx, "/d");
        nextView("/d");
        ActivityNavigator.openWebLink(ctx, "/e");
        nextView("/e");
        ActivityNavigator.openLinkInApp(ctx, "/f");
        nextView("/f");
        // None of these link calls may take the error path.
        assertEquals(0, reports());
    }

    @Test
    public void linkInAppFallsBackToAnyHandlerWhenStartingThrows() {
        List<Intent> tried = new ArrayList<>();
        // The first start attempt throws as if no handler matched; every attempt is recorded for
        // inspection.
        Context failingOnce = new ContextWrapper(ctx) {
            @Override
            public void startActivity(Intent intent) {
                tried.add(intent);
                if (tried.size() == 1) {
                    throw new ActivityNotFoundException();
                }
            }
        };
        // Expects a second attempt after the failure, and the failure reported once.
        ActivityNavigator.openLinkInApp(failingOnce, "/f");
        assertEquals(2, tried.size());
        // The retry carries the same data as the first attempt.
        assertEquals(tried.get(0).getData(), tried.get(1).getData());
        // A null package leaves the retry free to resolve to any app.
        assertNull(tried.get(1).getPackage());
        assertEquals(1, reports());
    }

    @Test
    public void choosersWrapAViewOfTheUriWithNewTask() {
        // All three choosers get the same content URI, so the loop checks that each one wraps it
        // the same way.
        List<Consumer<String>> choosers = List.of(
                uri -> ActivityNavigator.openMediaChooser(ctx, uri, "Pick"),
                uri -> ActivityNavigator.openFileChooser(ctx, uri, "Pick"),
                uri -> ActivityNavigator.openVideoChooser(ctx, uri, "Pick"));
        for (Consumer<String> chooser : choosers) {
            chooser.accept("content://media/1");
            Intent started = next();
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            // The new-task flag is required on both the chooser and the inner view intent.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The inner intent rides in EXTRA_INTENT, where Intent.createChooser puts it.
            Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("content://media/1"), view.getData());
            assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void internalLinksWithoutAClassNameReportAndStartNothing() {
        // Each call is expected to report one exception and start nothing, giving two reports in
        // total.
        ActivityNavigator.openInternalLink(ctx, "/x");
        ActivityNavigator.openInternalUri(ctx, "app://x");
        assertNull(next());
        assertEquals(2, reports());
    }

    @Test
    public void appScreensOpenTheirActivities() {
        // Only the target class is checked; the boolean argument is not varied.
        ActivityNavigator.openLoginPage(ctx, true);
        assertEquals(Aivc.class.getName(), next().getComponent().getClassName());
        ActivityNavigator.openDefaultLoginPage(ctx);
        assertEquals(Aivc.class.getName(), next().getComponent().getClassName());
        ActivityNavigator.openBusinessPage(ctx);
        assertEquals(A6li.class.getName(), next().getComponent().getClassName());
        // The home page and all named pages share As92, so only the class is checked here; the
        // next test checks the titles.
        ActivityNavigator.openHomePage(ctx);
        assertEquals(As92.class.getName(), next().getComponent().getClassName());
        ActivityNavigator.openSecondaryPage(ctx);
        assertEquals(Acl2.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eachPageOpensTheHomeActivityTitledWithIt() {
        // Each key is the title its page must show; LinkedHashMap keeps the pages in insertion
        // order.
        Map<String, Consumer<Context>> pages = new LinkedHashMap<>();
        pages.put("Backups", ActivityNavigator::openBackupsPage);
        pages.put("Update", ActivityNavigator::openUpdatePage);
        pages.put("Privacy", ActivityNavigator::openPrivacyPage);
        pages.put("Bugs fix", ActivityNavigator::openBugsFixPage);
        pages.put("Dev options", ActivityNavigator::openDevOptionsPage);
        pages.put("Bot", ActivityNavigator::openBotPage);
        pages.put("Tools", ActivityNavigator::openToolsPage);
        pages.put("Theme UI", ActivityNavigator::openThemeUiPage);
        pages.put("Special features", ActivityNavigator::openSpecialFeaturesPage);
        pages.put("Account", ActivityNavigator::openAccountPage);
        pages.put("Tutorials", ActivityNavigator::openTutorialsPage);
        for (Map.Entry<String, Consumer<Context>> page : pages.entrySet()) {
            page.getValue().accept(ctx);
            Intent started = next();
            assertEquals(As92.class.getName(), started.getComponent().getClassName());
            // Building the activity from the started intent runs onCreate, which turns the page
            // extra into the title.
            Activity opened = Robolectric.buildActivity(As92.class, started).setup().get();
            assertEquals(page.getKey(), opened.getTitle().toString());
        }
    }

    @Test
    public void profileOrAccountOpensTheAccountPageWithoutAUsableToken() {
        // With empty preferences there is no token, so the account page opens.
        ActivityNavigator.openProfileOrAccount(ctx);
        assertEquals("Account", next().getStringExtra(As92.EXTRA_PAGE));

        // Seeds a token whose expiry is a second in the past; commit writes it synchronously
        // before the next call reads it.
        ctx.getSharedPreferences(PatchStore.PREFS, Context.MODE_PRIVATE).edit()
                .putString(PatchStore.KEY_TOKEN, "token")
                .putLong(PatchStore.KEY_EXPIRY, System.currentTimeMillis() - 1000)
                .commit();
        ActivityNavigator.openProfileOrAccount(ctx);
        // The expired token is not usable, so the account page opens again.
        assertEquals("Account", next().getStringExtra(As92.EXTRA_PAGE));
    }

    @Test
    public void appSettingsOpenTheDetailsOfThePackage() {
        ActivityNavigator.openAppSettings(ctx, "com.example");
        Intent started = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        // The data is the package scheme followed by the package name passed in.
        assertEquals("package:com.example", started.getDataString());
    }

    @Test
    public void otherAppsAreFoundAndLaunchedByTheirLaunchIntent() {
        // The test app's own package is installed, and its launcher activity is As92.
        String own = ctx.getPackageName();
        assertTrue(ActivityNavigator.isAppInstalled(ctx, own));
        assertFalse(ActivityNavigator.isAppInstalled(ctx, "com.unknown"));

        ActivityNavigator.launchApp(ctx, own);
        assertEquals(As92.class.getName(), next().getComponent().getClassName());
        // An unknown package has no launch intent, so nothing starts.
        ActivityNavigator.launchApp(ctx, "com.unknown");
        assertNull(next());

        // The launch intent keeps its component and gains the given URI as data.
        ActivityNavigator.launchAppWithData(ctx, own, "app://data");
        Intent launched = next();
        assertEquals(As92.class.getName(), launched.getComponent().getClassName());
        assertEquals("app://data", launched.getDataString());
        // For an unknown package a VIEW intent is started instead, with data ending in the package
        // name.
        ActivityNavigator.launchAppWithData(ctx, "com.unknown", "app://data");
        nextView("com.unknown");
    }

    @Test
    public void versionNameIsTheManifestsAndNullForAnUnknownPackage() {
        // The unknown package's failed lookup is the single report asserted below.
        assertEquals("1.0", ActivityNavigator.getAppVersionName(ctx, ctx.getPackageName()));
        assertNull(ActivityNavigator.getAppVersionName(ctx, "com.unknown"));
        assertEquals(1, reports());
    }

    @Test
    public void shareTextWrapsASendWithTheText() {
        // The text must arrive as EXTRA_TEXT of a SEND intent inside a chooser.
        ActivityNavigator.shareText(ctx, "hello");
        Intent started = next();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void restartIgnoresANonActivityContext() {
        Context app = RuntimeEnvironment.getApplication();
        // An application context is not an activity, so restart is expected to start nothing and
        // report nothing.
        ActivityNavigator.restartApp(app);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, reports());
    }

    @Test
    @SuppressWarnings("removal")
    public void restartFinishesTheTaskAndStartsTheLaunchIntent() {
        SecurityManager previous = System.getSecurityManager();
        // Vetoes System.exit by throwing, so the restart can run to its end without stopping the
        // test JVM; checkPermission allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // This exception is expected to be caught and reported, giving the single report
                // asserted below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ActivityNavigator.restartApp(ctx);
        } finally {
            // Restored in finally so that later tests run under the previous manager.
            System.setSecurityManager(previous);
        }
        // Before its exit attempt the restart must finish the activity and start the launch
        // intent, whose component is As92.
        assertTrue(ctx.isFinishing());
        assertEquals(As92.class.getName(), next().getComponent().getClassName());
        assertEquals(1, reports());
    }

    @Test
    public void filesAreViewedThroughTheirContentUriWithReadAccess() {
        // The file need not exist; only its path becomes the URI.
        File file = new File(ctx.getFilesDir(), "a.txt");
        List<Consumer<String>> viewers = List.of(
                path -> ActivityNavigator.viewFileWithChooser(ctx, path),
                path -> ActivityNavigator.viewFileAction(ctx, path));
        for (Consumer<String> viewer : viewers) {
            viewer.accept(file.getPath());
            Intent started = next();
            // Scheme and path match the URI FileProviderHelper builds: content plus the absolute
            // path.
            assertEquals("content", started.getData().getScheme());
            assertEquals(file.getAbsolutePath(), started.getData().getPath());
            // Read permission lets the receiving app open the content URI.
            assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }

        // Expected to start nothing and report one exception in this environment.
        ActivityNavigator.shareFileToActivity(ctx, file.getPath());
        assertNull(next());
        assertEquals(1, reports());
    }

    @Test
    public void youtubeOpensOnlyInTheYoutubeApp() {
        // No activity handles the YouTube intents yet, so nothing is started.
        ActivityNavigator.openYoutubeChannel(ctx, "chan");
        assertNull(next());

        ComponentName youtube = new ComponentName("com.google.android.youtube", "Main");
        // Accepts VIEW for https and vnd.youtube, the schemes that channel and video links use.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("vnd.youtube");
        // Registers the YouTube activity so the package-restricted intents can resolve.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(youtube, filter);

        ActivityNavigator.openYoutubeChannel(ctx, "chan");
        Intent started = next();
        assertEquals("https://www.youtube.com/@chan", started.getDataString());
        // The intent is pinned to the YouTube package rather than left to any browser.
        assertEquals("com.google.android.youtube", started.getPackage());
        // A leading @ is not doubled: chan and @chan give the same channel URL.
        ActivityNavigator.openYoutubeChannel(ctx, "@chan");
        assertEquals("https://www.youtube.com/@chan", next().getDataString());
        ActivityNavigator.openYoutubeVideo(ctx, "abc");
        // Videos use the vnd.youtube scheme followed by the bare id.
        assertEquals("vnd.youtube:abc", next().getDataString());
    }
}
