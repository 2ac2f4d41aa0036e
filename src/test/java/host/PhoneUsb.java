package host;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The phone's USB service as the app reads it (src/test/resources/robolectric.properties names it):
 * Robolectric's UsbManager, where a permission request is answered as a user's OK on the system's
 * dialog: the permission is granted and the app's PendingIntent is sent with the device and
 * EXTRA_PERMISSION_GRANTED.
 */
@Implements(UsbManager.class)
public class PhoneUsb extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent answer) {
        grantPermission(device);
        Intent granted = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                answer.send(RuntimeEnvironment.getApplication(), 0, granted);
            } catch (PendingIntent.CanceledException e) {
                // the app cancelled its request
            }
        });
    }
}
