package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The device's part of making a PendingIntent: the system keeps a copy of the intent it is given
 * (it is parcelled to the system), so an app that reuses one Intent object for several
 * PendingIntents gets each one with the extras it had at that moment. Robolectric's own shadow
 * keeps the caller's object; use this one with {@code @Config(shadows = ParcelledPendingIntent.class)}.
 */
@Implements(PendingIntent.class)
public class ParcelledPendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
    }
}
