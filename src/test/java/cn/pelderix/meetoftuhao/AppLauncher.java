/*
 * Drives the app from its launcher screen through the taps named in the clicks property and prints
 * what each screen shows. launch starts the manifest's launcher intent, then for each name finds
 * the view (a showing dialog first, then the activity), clicks it and lets the main looper settle.
 * If an activity start with a component is recorded on the current activity, or failing that on
 * the application, it builds that activity and makes it the current screen. print lists the
 * visible text and ids of the screen, the latest showing dialog and the latest toast.
 */
package cn.pelderix.meetoftuhao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher intent against the stub back end (AppTestBase). Then
 * it taps the views named in -Dclicks (comma-separated id names; a started screen becomes the
 * current one) and prints what each screen shows. Run: mvn -B test -Dtest=AppLauncher [-Dclicks=..]
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // The launcher intent comes from the manifest, and start expects it to name a component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(launch);
        print(current);
        // The default empty string splits into a single empty name, which is skipped, so with no
        // property only the first screen is printed. Empty names from a doubled comma are skipped
        // the same way.
        String clicks = System.getProperty("clicks", "");
        for (String name : clicks.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            View target = find(current, name);
            System.out.println(">>> tap " + name + (target == null ? " (not on screen)" : ""));
            if (target == null) {
                continue;
            }
            target.performClick();
            settle();
            // getNextStartedActivity removes the intent it returns. Starts made through the
            // application context are recorded on the application's shadow, so that record is the
            // fallback.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // An implicit intent has no component and cannot be built, so the current screen stays
            // in place.
            if (next != null && next.getComponent() != null) {
                current = start(next);
            }
            // This prints even when no new screen started, so a tap that only opens a dialog or a
            // toast is still shown.
            print(current);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Class.forName throws if the component names a class that is not on the test classpath,
        // and that ends the run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible before settle lets
        // its first requests answer.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
    private static View find(Activity activity, String name) {
        // getIdentifier returns 0 for a name that is not an id resource.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A control in the showing dialog takes precedence over a view with the same id in the
        // activity behind it.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return activity.findViewById(id);
    }

    private static void print(Activity activity) {
        System.out.println("=== screen: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        // The latest toast is never cleared here, so the same toast is printed again after each
        // later tap until a newer one appears.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void dump(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have a negative id (View.NO_ID), so only positive ids are looked up.
        String id = view.getId() > 0 ? entryName(view) : "";
        // A TextView or subclass that has text prints its text, and any other view prints only if
        // it has a named id. A view with neither is left out, but its children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an id that
     * is not in the resource table, and the view is then printed without an id.
     */
    private static String entryName(View view) {
        try {
            return "@" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
