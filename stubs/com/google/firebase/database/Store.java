// Stand-in for Firebase Realtime Database (not served by the registry): the tree behind
// FirebaseDatabase. Nodes are maps ordered by key, leaves String, Long, Double or Boolean; an
// object written is stored as a node of its public getters and fields (getX and isX as "x").
// Listeners are called on the main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Store {

    private final Map<String, Object> root = new TreeMap<String, Object>();
    private final List<Listening> listeners = new ArrayList<Listening>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private int pushCounter;

    private static class Listening {
        final String path;
        final ValueEventListener listener;

        Listening(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder();
        for (String part : segments(path + "/" + child)) {
            joined.append(joined.length() > 0 ? "/" : "").append(part);
        }
        return joined.toString();
    }

    /** a key unique in this process, later keys sorting after earlier ones */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            pushCounter++;
        } else {
            lastPushTime = now;
            pushCounter = 0;
        }
        // Keys here are a dash and 18 decimal digits: the time in milliseconds, then a counter for
        // keys made in the same or an earlier millisecond. There is no random part, unlike the
        // real client's 20-character push ids, which mix a timestamp with random characters.
        return String.format("-%013d%05d", lastPushTime, pushCounter);
    }

    /** a copy of the value at the path, or null */
    synchronized Object get(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** writes (or with null removes) the value at the path, then tells the listeners concerned */
    void set(String path, Object value) {
        synchronized (this) {
            String[] keys = segments(path);
            Object stored = toTree(value);
            if (keys.length == 0) {
                root.clear();
                if (stored instanceof Map) {
                    root.putAll(asNode(stored));
                }
            } else {
                Map<String, Object> node = root;
                List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < keys.length - 1; i++) {
                    Object next = node.get(keys[i]);
                    if (!(next instanceof Map)) {
                        if (stored == null) {
                            return;
                        }
                        next = new TreeMap<String, Object>();
                        node.put(keys[i], next);
                    }
                    parents.add(node);
                    node = asNode(next);
                }
                if (stored == null) {
                    node.remove(keys[keys.length - 1]);
                    // a node left empty is no more
                    for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        parents.get(i).remove(keys[i]);
                        node = parents.get(i);
                    }
                } else {
                    node.put(keys[keys.length - 1], stored);
                }
            }
        }
        changed(path);
    }

    private void changed(String path) {
        String changed = join(path, "");
        List<Listening> concerned = new ArrayList<Listening>();
        synchronized (this) {
            for (Listening l : listeners) {
                // Any write at, above or below the listened path is delivered, even one that
                // leaves the value there as it was; the real client raises a value event only when
                // the data at that path changes.
                if (within(changed, l.path) || within(l.path, changed)) {
                    concerned.add(l);
                }
            }
        }
        for (Listening l : concerned) {
            deliver(l, false);
        }
    }

    private static boolean within(String path, String ancestor) {
        return ancestor.length() == 0 || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    void addListener(String path, ValueEventListener listener) {
        Listening l = new Listening(path, listener);
        synchronized (this) {
            listeners.add(l);
        }
        deliver(l, false);
    }

    void listenOnce(String path, ValueEventListener listener) {
        deliver(new Listening(path, listener), true);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener == listener && listeners.get(i).path.equals(path)) {
                listeners.remove(i);
            }
        }
    }

    private void deliver(final Listening l, final boolean once) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Store.this) {
                    if (!once && !listeners.contains(l)) {
                        return;
                    }
                }
                // The value is read when the posted task runs, not when the write happened. Two
                // quick writes can therefore deliver the later value twice, where the real client
                // gives each event the snapshot of its own change.
                l.listener.onDataChange(new DataSnapshot(new DatabaseReference(Store.this, l.path), get(l.path)));
            }
        });
    }

    // ---- values

    @SuppressWarnings("unchecked")
    static Map<String, Object> asNode(Object node) {
        return (Map<String, Object>) node;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<String, Object>();
            for (Map.Entry<String, Object> e : asNode(value).entrySet()) {
                copy.put(e.getKey(), copy(e.getValue()));
            }
            return copy;
        }
        return value;
    }

    /** the value as stored: null, a leaf or a node; an empty node is null */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Enums are stored by toString(), which matches the real client's use of name() only while
        // toString is not overridden.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> node = new TreeMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), item);
            }
        } else {
            // Getters and public fields are read with no regard for annotations such as @Exclude
            // or @PropertyName, which the real client's class mapper honours.
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                        || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class ? name.substring(2)
                        : null;
                if (property != null) {
                    try {
                        putChild(node, Character.toLowerCase(property.charAt(0)) + property.substring(1), m.invoke(value));
                    } catch (Exception e) {
                        throw new RuntimeException("Could not serialize " + value.getClass().getName() + "." + name, e);
                    }
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        putChild(node, f.getName(), f.get(value));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object stored = toTree(value);
        if (stored != null) {
            node.put(key, stored);
        }
    }
}
