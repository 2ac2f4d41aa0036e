package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): does the device's part and no more. It prepares the host
 * ({@link Host}), resolves the launcher activity from the manifest, starts it, lets time pass,
 * follows each activity the app starts, and for each screen prints the activity's name, the ids
 * and texts of its visible views, and writes a PNG of its window under target/screens/.
 * Steps given in the system property "steps" (separated by ';') drive it like a touch screen:
 * tap:ID (or tap:TEXT, a view showing that text, e.g. a list row), type:ID=TEXT, back,
 * wait:SECONDS, show. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Application app;
    private Activity current;
    private int shot;
    private final List<Activity> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        follow(Integer.getInteger("splash.seconds", 6));
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                perform(step);
            }
        }
    }

    @After
    public void release() {
        Host.release();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("\n>> start " + type.getName());
        current = Robolectric.buildActivity(type, intent).setup().get();
        started.add(current);
        idle();
        show();
    }

    /**
     * Lets up to the given seconds pass, opening each activity the app starts meanwhile; true if
     * it opened one (and so showed it).
     */
    private boolean follow(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        boolean opened = false;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                opened = true;
                end = System.currentTimeMillis() + 3000L;
            } else {
                Thread.sleep(100);
            }
        }
        if (!opened && isGone(current)) {
            for (int i = started.size() - 1; i >= 0; i--) {
                if (!isGone(started.get(i))) {
                    current = started.get(i);
                    show();
                    return true;
                }
            }
        }
        return opened;
    }

    private static boolean isGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    private void perform(String step) throws Exception {
        System.out.println("\n>> " + step);
        if (step.equals("back")) {
            current.onBackPressed();
            idle();
            if (isGone(current)) {
                started.remove(current);
                if (!started.isEmpty()) {
                    current = started.get(started.size() - 1);
                }
            }
            if (!follow(2)) {
                show();
            }
        } else if (step.equals("show")) {
            show();
        } else if (step.startsWith("wait:")) {
            if (!follow(Integer.parseInt(step.substring(5)))) {
                show();
            }
        } else if (step.startsWith("tap:")) {
            View view = find(step.substring(4));
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                view = row;
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            if (!follow(3)) {
                show();
            }
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
            idle();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * A visible view by id name, else by its text, in the top dialog first, then in the current
     * activity.
     */
    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show() throws Exception {
        System.out.println("== screen " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        print(root, 1);
        png(root, current.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            View dialogRoot = dialog.getWindow().getDecorView();
            print(dialogRoot, 1);
            png(dialogRoot, current.getClass().getSimpleName() + "-dialog");
        }
    }

    private void print(View view, int depth) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + app.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "#" + view.getId();
            }
        }
        String text = "";
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value == null || value.length() == 0) {
                value = ((TextView) view).getHint();
            }
            if (value != null && value.length() > 0) {
                text = " \"" + value.toString().replace('\n', ' ') + "\"";
            }
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private void png(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + file.getPath() + ")");
    }
}
