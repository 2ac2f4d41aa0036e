package com.milario.prilelix.database;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part of the device layout. On a device the app's data folder is
 * /data/data/&lt;package&gt;, the path SQLiteHelper names when it checks, copies and opens the
 * bundled database. Under Robolectric the app's data folder is a fresh temporary one, so this
 * points /data/data/&lt;package&gt; at it (a symbolic link, replaced for every test).
 */
public final class DeviceDataFolder {

    private DeviceDataFolder() {
    }

    public static void link(Context context) throws IOException {
        Path dataDir = Paths.get(context.getApplicationInfo().dataDir);
        Files.createDirectories(dataDir.resolve("databases"));
        Path devicePath = Paths.get("/data/data", context.getPackageName());
        Files.createDirectories(devicePath.getParent());
        Files.deleteIfExists(devicePath);
        Files.createSymbolicLink(devicePath, dataDir);
    }
}
