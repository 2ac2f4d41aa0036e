package host;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' maps module, which a phone has and this host lacks, behind
 * the real play-services-maps 17.0.0 classes that the app calls (src/test/resources/robolectric.properties
 * names it): where the library loads the module from Play services (zzbz), it gets a plain map in
 * memory. A map fragment's map is ready once the fragment has its view, so getMapAsync hands the
 * app its GoogleMap there and then. The map keeps the markers added (position, title, snippet)
 * until clear(), takes camera moves and draws nothing; a marker's info window is the view of the
 * app's InfoWindowAdapter over the map's area, and a tap on it calls the app's
 * OnInfoWindowClickListener with that marker.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz")
public class Maps {

    /** The module's entry: map fragments' maps, and camera updates and marker icons as plain values. */
    @Implementation
    protected static zze zza(Context context) {
        return binder(zze.class, (method, args) -> {
            switch (method.getName()) {
                case "zzc": // a map fragment's, given its activity
                    return new Map((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0])).fragment;
                case "zze":
                    return binder(ICameraUpdateFactoryDelegate.class, (update, values) -> ObjectWrapper.wrap(update.getName()));
                case "zzf":
                    return binder(com.google.android.gms.internal.maps.zze.class, (icon, values) -> ObjectWrapper.wrap(icon.getName()));
                default:
                    return null;
            }
        });
    }

    /** One map: its view, its markers, and the app's info window adapter and listener. */
    private static final class Map {
        final FrameLayout view;
        final List<Pin> pins = new ArrayList<>();
        final IMapFragmentDelegate fragment = binder(IMapFragmentDelegate.class, this::fragment);
        final IGoogleMapDelegate map = binder(IGoogleMapDelegate.class, this::map);
        zzh adapter;
        zzab clicks;
        View window;

        Map(Context context) {
            view = new FrameLayout(context);
            view.setBackgroundColor(0xFFE5E3DF); // the map's area; nothing is drawn on it
        }

        private Object fragment(Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "onCreateView":
                    return ObjectWrapper.wrap(view);
                case "getMapAsync":
                    ((zzap) args[0]).zza(map);
                    return null;
                case "getMap":
                    return map;
                case "isReady":
                    return true;
                default:
                    return null;
            }
        }

        private Object map(Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "addMarker":
                    Pin pin = new Pin((MarkerOptions) args[0]);
                    pins.add(pin);
                    return pin.marker;
                case "clear":
                    pins.clear();
                    show(null);
                    return null;
                case "setInfoWindowAdapter":
                    adapter = (zzh) args[0];
                    return null;
                case "setOnInfoWindowClickListener":
                    clicks = (zzab) args[0];
                    return null;
                default: // camera moves and the rest are taken
                    return null;
            }
        }

        /**
         * Shows the pin's info window (none for null) over the map: the app's window, else its
         * contents or the title in a white frame. A tap on it goes to the app's listener.
         */
        void show(Pin pin) throws Exception {
            view.removeView(window);
            window = null;
            if (pin == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            View drawn = adapter == null ? null : (View) ObjectWrapper.unwrap(adapter.zzh(pin.marker));
            if (drawn == null) {
                frame.setBackgroundColor(Color.WHITE);
                drawn = adapter == null ? null : (View) ObjectWrapper.unwrap(adapter.zzi(pin.marker));
            }
            if (drawn == null) {
                TextView title = new TextView(view.getContext());
                title.setText(pin.options.getTitle());
                drawn = title;
            }
            still(drawn);
            frame.addView(drawn);
            frame.setOnClickListener(tapped -> {
                try {
                    if (clicks != null) {
                        clicks.zze(pin.marker);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            window = frame;
            view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        /** A marker: the options it was added with. */
        private final class Pin {
            final MarkerOptions options;
            final zzt marker = binder(zzt.class, this::marker);

            Pin(MarkerOptions options) {
                this.options = options;
            }

            private Object marker(Method method, Object[] args) throws Exception {
                switch (method.getName()) {
                    case "getPosition":
                        return options.getPosition();
                    case "getTitle":
                        return options.getTitle();
                    case "getSnippet":
                        return options.getSnippet();
                    case "showInfoWindow":
                        show(this);
                        return null;
                    case "zzj": // equals and hashCode, across the binder
                        return args == null ? System.identityHashCode(this) : args[0] == marker;
                    default:
                        return null;
                }
            }
        }
    }

    /** As the module draws an info window as a picture, nothing in it takes a tap of its own. */
    private static void still(View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                still(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A call to the module, answered. */
    private interface Call {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** The module's side of a binder interface: each call answered by the code, else with nothing (null, 0, false). */
    private static <T> T binder(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            Object answer = call.answer(method, args);
            Class<?> returned = method.getReturnType();
            return answer != null || !returned.isPrimitive() || returned == void.class ? answer : Array.get(Array.newInstance(returned, 1), 0);
        }));
    }
}
