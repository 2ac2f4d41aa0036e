package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): does the device's part and no more. It prepares the host
 * ({@link Host}), starts the launcher activity that the manifest names, lets time pass, follows
 * each activity the app starts ({@link Device}), and for each screen prints the activity's name,
 * the ids and texts of its visible views, and writes a PNG of its window under target/screens/.
 * Steps given in the system property "steps" (separated by ';') drive it like a touch screen:
 * tap:ID (or tap:TEXT, a view showing that text, e.g. a list row, or tap:NAME[N], the N-th item
 * shown of that list or gallery), type:ID=TEXT (or type:SHOWN=TEXT, the field showing that
 * text), seek:ID=VALUE, back, wait:SECONDS, show, start:NAME (an activity by class name or
 * intent action, started as another app or the system starts it). The system property "account"
 * (EMAIL:PASSWORD) registers that user on the server first; "breathalyser.hz" plugs in the
 * breathalyser with that reading, "breathalyser.usb" the USB one (whose attach intent carries it).
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private Device device;
    private int shot;

    @Test
    public void start() throws Exception {
        Host.prepare();
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        String account = System.getProperty("account", "");
        if (account.contains(":")) {
            // a user who registered earlier (on the server, as another device would have done)
            String[] parts = account.split(":", 2);
            Accounts.register(parts[0].substring(0, parts[0].indexOf('@')), parts[0], parts[1]);
        }
        device = new Device(activity -> {
            System.out.println("\n>> start " + activity.getClass().getName());
            show();
        });
        device.launch();
        device.follow(Integer.getInteger("splash.seconds", 5));
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                System.out.println("\n>> " + step);
                if (!perform(step)) {
                    show();
                }
            }
        }
    }

    @After
    public void release() {
        Host.release();
    }

    /** True if the step opened a screen (which was shown then). */
    private boolean perform(String step) throws Exception {
        if (step.equals("back")) {
            device.back();
            return device.follow(2);
        } else if (step.equals("show")) {
            return false;
        } else if (step.startsWith("wait:")) {
            return device.follow(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            device.tap(step.substring(4));
            return device.follow(3);
        } else if (step.startsWith("seek:")) {
            String[] parts = step.substring(5).split("=", 2);
            device.seek(parts[0], Integer.parseInt(parts[1]));
            return false;
        } else if (step.startsWith("start:")) {
            String name = step.substring(6);
            Intent intent = new Intent(name);
            try {
                intent = new Intent(app, Class.forName(name));
            } catch (ClassNotFoundException e) {
                // an action (e.g. a device attached), sent by the system to the activity that the manifest names for it
                ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
                intent.setClassName(target.packageName, target.name);
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(name)) {
                    intent.putExtra(UsbManager.EXTRA_DEVICE, UsbBreathalyser.device());
                }
            }
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return device.follow(3);
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            device.type(parts[0], parts.length > 1 ? parts[1] : "");
            return false;
        }
        throw new IllegalArgumentException("unknown step " + step);
    }

    private void show() throws Exception {
        Activity current = device.current();
        System.out.println("== screen " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        print(root, 1);
        png(root, current.getClass().getSimpleName());
        for (Dialog dialog : device.dialogs()) {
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + file.getPath() + ")");
    }
}
