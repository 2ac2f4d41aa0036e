package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.android.vending.billing.UnpaidBillingService;
import com.milario.prilelix.common.Config;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.DeviceDataFolder;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.utilities.functions.MeSession;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import server.StubServer;

/**
 * The host's part of running the app under Robolectric, what a device would give it: the
 * databases folder the code writes its database to ({@link DeviceDataFolder}), the app's server (the stand-in, reached at the code's own
 * host names through the JVM's hosts file and trust store), the store's billing service (the
 * stand-in that answers unpaid), the breathalyser on the audio jack ({@link Breathalyser}, plugged
 * in when the system property "breathalyser.hz" gives its reading), the one on USB
 * ({@link UsbBreathalyser}, when "breathalyser.usb" gives its reading) and a location fix
 * ({@link PhoneLocation}, when the system property "location" gives one). No app logic.
 */
public final class Host {

    private Host() {
    }

    public static void prepare() throws IOException {
        // a new process: no session left over from an earlier test in this sandbox
        MeSession.currentUserModel = null;
        MeSession.currentDeviceModel = null;
        MeSession.currentHealthInfoModel = null;
        PrileLixProperties.articleLoaded = false;
        PrileLixProperties.CONNECT_TYPE = "";
        Config.PLATFORM_IS_PAYPAL_FLAG = false;
        // nor the file provider's roots, which lie in this test's new storage folders
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the framework's clock (DateUtils.isToday...) starts in 1970 here; a device's shows today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // the install-time permissions that the manifest asks for, which a phone grants on install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        DeviceDataFolder.link(app);
        StubServer.start();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", UnpaidBillingService.class.getName()),
                new UnpaidBillingService());
        Breathalyser.plug(Float.parseFloat(System.getProperty("breathalyser.hz", "0")));
        UsbBreathalyser.plug(Double.parseDouble(System.getProperty("breathalyser.usb", "NaN")));
        PhoneLocation.fix(System.getProperty("location"));
    }

    /** Ends what prepare started; the next Robolectric sandbox starts its own server. */
    public static void release() {
        StubServer.stop();
    }

    /** The first row that the query finds in the app's database, as strings; null if none. */
    public static String[] row(String sql, String... args) throws IOException {
        SQLiteDatabase db = new SQLiteDataSource(RuntimeEnvironment.getApplication()).openReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] out = new String[c.getColumnCount()];
            for (int i = 0; i < out.length; i++) {
                out[i] = c.getString(i);
            }
            return out;
        } finally {
            db.close();
        }
    }

    /** The first column of that row. */
    public static String value(String sql, String... args) throws IOException {
        String[] row = row(sql, args);
        return row == null ? null : row[0];
    }
}
