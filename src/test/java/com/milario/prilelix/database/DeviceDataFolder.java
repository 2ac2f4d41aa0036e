package com.milario.prilelix.database;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part of the device layout: the databases folder in the app's data folder (a fresh
 * temporary one under Robolectric), where SQLiteHelper checks, copies and opens the bundled
 * database, as a phone has it after install.
 */
public final class DeviceDataFolder {

    private DeviceDataFolder() {
    }

    public static void link(Context context) throws IOException {
        Path dataDir = Paths.get(context.getApplicationInfo().dataDir);
        Files.createDirectories(dataDir.resolve("databases"));
    }
}
