package com.milario.prilelix.pam.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Accounts;
import host.Device;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class JdiaryScratch {
    private final Device device = new Device(null);

    @Before public void prepare() throws Exception { Host.prepare(); }
    @After public void release() { Host.release(); }

    static void dump(View v, int d) {
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() != View.NO_ID) { try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "#" + v.getId(); } }
        String t = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(d) + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), d + 1);
    }

    @Test public void explore() throws Exception {
        DiaryJobsTest.profiledHome(device); Activity home = device.current();
        device.open(new Intent(home, AddDrinkSingleTouchActivity.class));
        device.follow(2);
        device.type("txtDrinkSearch", "stout");
        device.follow(3);
        dump(device.current().getWindow().getDecorView(), 0);
        device.tap("Stout");
        device.follow(1);
        dump(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0);
        dump(device.current().getWindow().getDecorView(), 0);
    }
}
