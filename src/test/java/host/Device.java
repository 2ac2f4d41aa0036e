package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's touch screen under Robolectric, for the start command and the tests: starts
 * activities, lets time pass while opening each activity the app starts, and finds, taps and types
 * into views by id name or by their text. It does what a person would, no app logic.
 */
public class Device {

    /** Called with each activity the device opens. */
    public interface Listener {
        void opened(Activity activity) throws Exception;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> started = new ArrayList<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();
    private final Listener listener;
    private Activity current;

    public Device(Listener listener) {
        this.listener = listener;
    }

    public Activity current() {
        return current;
    }

    /** Starts the launcher activity that the manifest names. */
    public Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        controllers.put(current, controller);
        started.add(current);
        idle();
        if (listener != null) {
            listener.opened(current);
        }
        return current;
    }

    /**
     * Lets up to the given seconds pass, opening each activity the app starts meanwhile; true if
     * it opened one.
     */
    public boolean follow(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // screens that keep starting one another stop being followed after a minute
        long limit = end + 60000;
        boolean opened = false;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                opened = true;
                end = Math.min(limit, Math.max(end, System.currentTimeMillis() + 2000L));
            } else {
                Thread.sleep(50);
            }
        }
        if (isGone(current)) {
            for (int i = started.size() - 1; i >= 0; i--) {
                if (!isGone(started.get(i))) {
                    current = started.get(i);
                    // back on screen: the activity below the finished one comes to the front again
                    controllers.get(current).pause().stop().restart().resume();
                    idle();
                    break;
                }
            }
        }
        return opened;
    }

    /** Waits up to the given seconds for an activity of the given class to be the current one. */
    public <T extends Activity> T await(Class<T> type, double seconds) throws Exception {
        // at least 10 s: a loaded machine runs the app's background work slower
        long end = System.currentTimeMillis() + (long) (Math.max(seconds, 10) * 1000);
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            follow(0.2);
        }
        if (!type.isInstance(current)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", on " + current.getClass().getSimpleName());
        }
        return type.cast(current);
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public void back() throws Exception {
        current.onBackPressed();
        idle();
        follow(0.5);
    }

    /** Taps a view by id name or text (a list row is tapped as its list's item). */
    public void tap(String name) throws Exception {
        View view = find(name);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // a touch lands on the nearest view that takes clicks (a tab's label -> the tab)
            while (!view.performClick() && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
        }
        idle();
    }

    public void type(String name, String text) {
        EditText field = (EditText) find(name);
        field.requestFocus(); // typing starts with a touch on the field
        if (field.getRootView() == current.getWindow().getDecorView()) {
            shadowOf(current).setCurrentFocus(field); // Robolectric's Activity.getCurrentFocus reads this
        }
        field.setText(text);
        idle();
    }

    /** The top dialog, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * A visible view by id name, else by its text, in the top popup window and dialog first, then in the current
     * activity.
     */
    public View find(String name) {
        // a view the app shows after some background work may take a moment on a loaded machine
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return findNow(name);
            } catch (IllegalArgumentException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private View findNow(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : withText(root, name);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on " + current.getClass().getName());
    }

    /** The text a visible view shows, by id name. */
    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
