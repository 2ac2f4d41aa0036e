package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the USB breathalyser that pam/activity/AlcoordiAPIActivity reads, seen through its
 * connection (Robolectric's UsbDeviceConnection, named in src/test/resources/robolectric.properties).
 * Plugged in with a reading (a BAC in %), the phone's UsbManager lists it: interface 0 with
 * endpoint 0 IN (64-byte packets) and endpoint 1 OUT. Once the app sends its start code (0x80) it
 * answers each read with a 64-byte packet, one every 100 ms, as such a device does: byte 26 is its
 * state (1 initialising, 2 ready, 3 blow, 4 analysing, 5 calculating, 6 result) and bytes 28 and 29
 * the reading in thousandths of a %, low byte first. The stop code (0x81) idles it (state 0).
 * Before the first code a read times out. The screen works its reading out with its own code.
 */
@Implements(UsbDeviceConnection.class)
public class UsbBreathalyser extends ShadowUsbDeviceConnection {

    private static final int[] STATE_ENDS = { 0, 2000, 4000, 6000, 7000, 8000 };
    private static UsbDevice device;
    private static int reading;
    private static long started;

    /** Plugs the device in with a reading (BAC in %); none (NaN) leaves it out. */
    public static void plug(double bac) {
        synchronized (UsbBreathalyser.class) {
            device = null;
            started = 0;
            reading = (int) Math.round(bac * 1000);
        }
        if (Double.isNaN(bac)) {
            return;
        }
        UsbInterface usbInterface = new UsbInterface(0, 0, "breathalyser", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, "breathalyser", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] { usbInterface });
        UsbDevice plugged = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x4d8, 0x3f, 0, 0, 0, "Breathalyser",
                "USB breathalyser", "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(plugged, false);
        synchronized (UsbBreathalyser.class) {
            device = plugged;
        }
    }

    /** The device plugged in, as the system's attach intent carries it; null if none. */
    public static synchronized UsbDevice device() {
        return device;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            if (length > 0) {
                signalled(buffer[0]);
            }
            return length;
        }
        long wait;
        synchronized (UsbBreathalyser.class) {
            wait = started == 0 ? timeout : 100;
        }
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return packet(buffer, Math.min(length, 64));
    }

    private static synchronized void signalled(byte code) {
        if (code == (byte) 0x80) {
            started = System.currentTimeMillis();
        } else if (code == (byte) 0x81) {
            started = -1;
        }
    }

    private static synchronized int packet(byte[] buffer, int length) {
        if (started == 0) {
            return -1;
        }
        java.util.Arrays.fill(buffer, 0, length, (byte) 0);
        long time = started < 0 ? -1 : System.currentTimeMillis() - started;
        int state = 0;
        while (state < STATE_ENDS.length && time >= STATE_ENDS[state]) {
            state++;
        }
        buffer[26] = (byte) state;
        if (state == 6) {
            buffer[28] = (byte) reading;
            buffer[29] = (byte) (reading >> 8);
        }
        return length;
    }
}
