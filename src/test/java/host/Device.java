package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's touch screen under Robolectric, for the start command and the tests: starts
 * activities and keeps them on a stack as a phone does (the screen beneath paused and stopped while
 * covered, back when the top one finishes, with the result it set if it was started for one), lets
 * the main looper's clock run with the time that passes, and finds, taps, types into and slides views
 * by id name or by their text. It does what a person would, no app logic.
 */
public class Device {

    /** Called with each activity the device opens. */
    public interface Listener {
        void opened(Activity activity) throws Exception;
    }

    /** An activity on the stack, with the intent that started it and the activity waiting for its result. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity caller;
        boolean stopped;
    }

    /** The clock's slice: one frame. */
    private static final long SLICE = 16;
    /** The real time (ms) up to which the main looper's clock has run. */
    private static long synced;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> screens = new ArrayList<>();
    private final Listener listener;
    private Activity current;

    public Device(Listener listener) {
        this.listener = listener;
        synced = 0;
        // frames come as the clock moves, not by moving it (an endless animation would never end)
        ShadowChoreographer.setPaused(true);
    }

    public Activity current() {
        return current;
    }

    /** Starts the launcher activity that the manifest names. */
    public Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity open(Intent intent) throws Exception {
        return open(intent, intent, null);
    }

    /** Opens the activity over the current one, which is paused, then stopped once covered. */
    private Activity open(Intent intent, Intent started, Activity caller) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.intent = started;
        screen.caller = caller;
        screen.controller = Robolectric.buildActivity(type, intent);
        if (caller != null) {
            // started for a result: it knows its caller, as on a phone
            shadowOf(screen.controller.get()).setCallingActivity(caller.getComponentName());
        }
        screen.controller.create();
        if (screen.controller.get().isFinishing()) {
            // finished in onCreate: a phone destroys it unstarted and the one beneath comes back
            screen.controller.destroy();
            if (below != null) {
                below.controller.resume();
            }
            idle();
            return screen.controller.get();
        }
        screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        screens.add(screen);
        current = screen.controller.get();
        if (below != null) {
            stop(below);
        }
        idle();
        if (listener != null) {
            listener.opened(current);
        }
        return current;
    }

    /** A covered screen stops and its windows are neither shown nor laid out; one without history goes. */
    private static void stop(Screen screen) {
        Activity activity = screen.controller.stop().get();
        screen.stopped = true;
        WindowManagerGlobal.getInstance().setStoppedState(activity.getActivityToken(), true);
        activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        if ((screen.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            activity.finish();
        }
    }

    /**
     * Finished activities go; when the top one goes, the one beneath comes back to the front, and
     * the caller of each that was started for a result gets it. True if one went.
     */
    private boolean settle() {
        List<Screen> gone = new ArrayList<>();
        for (Screen screen : screens) {
            if (screen.controller.get().isFinishing()) {
                gone.add(screen);
            }
        }
        if (gone.isEmpty()) {
            return false;
        }
        Screen top = screens.get(screens.size() - 1);
        screens.removeAll(gone);
        Screen back = gone.contains(top) && !screens.isEmpty() ? screens.get(screens.size() - 1) : null;
        if (gone.contains(top)) {
            top.controller.pause();
        }
        if (back != null && back.stopped) {
            Activity activity = back.controller.get();
            WindowManagerGlobal.getInstance().setStoppedState(activity.getActivityToken(), false);
            activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
            back.controller.restart();
            back.stopped = false;
        }
        for (Screen screen : gone) {
            if (screen.caller != null && !screen.caller.isFinishing()) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                shadowOf(screen.caller).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
            }
        }
        if (back != null) {
            current = back.controller.resume().get();
        }
        for (Screen screen : gone) {
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
        idle();
        return true;
    }

    /**
     * Lets up to the given seconds pass, opening each activity the app starts meanwhile (an intent
     * without a class goes to the app's activity that its manifest names for it); true if it
     * opened one.
     */
    public boolean follow(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // screens that keep starting one another stop being followed after a minute
        long limit = end + 60000;
        boolean opened = false;
        while (System.currentTimeMillis() < end) {
            idle();
            boolean went = settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            ComponentName component = next == null ? null : next.resolveActivity(app.getPackageManager());
            if (component != null) {
                open(new Intent(next).setComponent(component), next, requestCode(next) >= 0 ? current : null);
                opened = true;
                end = Math.min(limit, Math.max(end, System.currentTimeMillis() + 2000L));
            } else if (!went) {
                Thread.sleep(50);
            }
        }
        settle();
        return opened;
    }

    /** The request code the intent was started with, if for a result; else -1. */
    private int requestCode(Intent started) {
        ShadowActivity.IntentForResult next;
        while (current != null && (next = shadowOf(current).getNextStartedActivityForResult()) != null) {
            if (next.intent == started) {
                return next.requestCode;
            }
        }
        return -1;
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

    /** Turns the phone: the current activity goes and is made again from its saved state. */
    public void rotate() throws Exception {
        Screen top = screens.get(screens.size() - 1);
        Bundle state = new Bundle();
        top.controller.pause().saveInstanceState(state).stop().destroy();
        top.controller = Robolectric.buildActivity(top.controller.get().getClass(), top.controller.get().getIntent());
        top.controller.create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().topActivityResumed(true);
        current = top.controller.get();
        follow(0.5);
    }

    /** The back key: the top dialog takes it if one is showing, else the current activity. */
    public void back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current.onBackPressed();
        }
        idle();
        follow(0.5);
    }

    /**
     * Taps a view by id name or text as a finger would: the innermost view that takes clicks
     * clicks; else a list or grid takes it as a tap on its item, which a cover-flow or gallery
     * selects (a spinner opens its choices).
     */
    public void tap(String name) throws Exception {
        tap(find(name));
    }

    /** Taps the view as a finger would. */
    public void tap(View view) throws Exception {
        while (!takesClicks(view) && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!takesClicks(view) && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (list instanceof Spinner) {
                list.performClick();
            } else if (list instanceof AbsSpinner && position != list.getSelectedItemPosition()) {
                list.setSelection(position);
            } else {
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        } else {
            view.performClick();
        }
        idle();
    }

    private static boolean takesClicks(View view) {
        return view.hasOnClickListeners() || view.isClickable();
    }

    /** Slides a seek bar to the value as a finger does: down on its thumb, along the track, up there. */
    public void seek(String name, int value) {
        SeekBar bar = (SeekBar) find(name);
        long now = SystemClock.uptimeMillis();
        float[] at = { along(bar, bar.getProgress()), along(bar, value), along(bar, value) };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            MotionEvent touch = MotionEvent.obtain(now, now, actions[i], at[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(touch);
            touch.recycle();
        }
        idle();
    }

    /** The point of a seek bar's track that stands for the value. */
    private static float along(SeekBar bar, int value) {
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + track * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
    }

    /** Types into a field by id name, or by the text it shows (a label may show the same text). */
    public void type(String name, String text) {
        EditText field = (EditText) find(name, EditText.class);
        field.requestFocus(); // typing starts with a touch on the field
        if (field.getRootView() == current.getWindow().getDecorView()) {
            shadowOf(current).setCurrentFocus(field); // Robolectric's Activity.getCurrentFocus reads this
        }
        field.setText(text);
        idle();
    }

    /** The top dialog, if one is showing. */
    public Dialog dialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /** The dialogs showing over the current activity, topmost first. */
    public List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            IBinder owner = dialog.getWindow().getAttributes().token;
            if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown() && !dialogs.contains(dialog)
                    && (owner == null || owner == current.getActivityToken())) {
                dialogs.add(0, dialog);
            }
        }
        return dialogs;
    }

    /**
     * A visible view by id name, else by its text, in the top popup window and the dialogs first,
     * then in the current activity.
     */
    public View find(String name) {
        return find(name, TextView.class);
    }

    /** A visible view by id name, else a view of that kind showing the text. */
    private View find(String name, Class<? extends TextView> kind) {
        // a view the app shows after some background work may take a moment on a loaded machine
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return findNow(name, kind);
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

    private View findNow(String name, Class<? extends TextView> kind) {
        if (name.matches(".+\\[\\d+\\]")) {
            // NAME[N]: the N-th item shown (from 0) of that list, grid or gallery, e.g. a picture without text
            int at = name.lastIndexOf('[');
            View item = ((ViewGroup) findNow(name.substring(0, at), TextView.class)).getChildAt(Integer.parseInt(name.substring(at + 1, name.length() - 1)));
            if (item == null) {
                throw new IllegalArgumentException("no item " + name + " on " + current.getClass().getName());
            }
            return item;
        }
        // an id name is a name (getIdentifier takes a number for the id itself): "17" is a day's text;
        // the app's ids first, then the platform's (button1: a dialog's positive button)
        int id = name.matches("[A-Za-z_]\\w*") ? app.getResources().getIdentifier(name, "id", app.getPackageName()) : 0;
        if (id == 0 && name.matches("[A-Za-z_]\\w*")) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = new ArrayList<>();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView());
        }
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            View view = root.isShown() ? shown(root, id, name, kind) : null;
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on " + current.getClass().getName());
    }

    /** The text a visible view shows, by id name. */
    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /** The first visible view in the tree with the id, or without one, of that kind showing the text. */
    private static View shown(View view, int id, String text, Class<? extends TextView> kind) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id != 0 ? view.getId() == id : kind.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id, text, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper's clock on by the real time passed since the last call (a frame at
     * least), one frame at a time, running what falls due. Frames come only as the clock moves, so an
     * endless animation can't keep it from returning.
     */
    public static void idle() {
        long now = System.currentTimeMillis();
        long passed = Math.max(SLICE, synced == 0 ? 0 : now - synced);
        synced = now;
        for (long slice; passed > 0; passed -= slice) {
            slice = Math.min(SLICE, passed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
