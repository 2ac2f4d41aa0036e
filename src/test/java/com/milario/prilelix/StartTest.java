/*
 * Exercises app start on a simulated device: the splash screen of a fresh install giving way to
 * login, a registered account signing in and reaching home, and a wrong password being refused.
 * Each test runs between Host.prepare and Host.release. MeSession.currentUserModel shows whether a
 * sign-in took.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilelix.alcochangeqs.PrileLixSpalshScreenActivity;
import com.milario.prilelix.utilities.functions.MeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Accounts;
import host.Device;
import host.Host;

/** The start: the launcher on a fresh install, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    @Test
    public void freshInstallShowsSplashThenLogin() throws Exception {
        // launch returns the first activity shown, which must be the splash, and login has to
        // follow within 8.
        assertTrue(device.launch() instanceof PrileLixSpalshScreenActivity);
        device.await(LoginActivity.class, 8);
        assertTrue(device.find("txtEmail").isShown());
        assertTrue(device.find("txtPassword").isShown());
        assertTrue(device.find("btnLogin").isShown());
    }

    @Test
    public void registeredUserLogsInAndReachesHome() throws Exception {
        Accounts.register("Ann", "ann@example.com", "s3cret pass");
        Accounts.signIn(device, "ann@example.com", "s3cret pass");

        // Home greets the user by the registered name followed by "!", and the session user
        // carries the email that was typed.
        assertEquals("Ann!", device.text("name_tv"));
        assertNotNull(MeSession.currentUserModel);
        assertEquals("ann@example.com", MeSession.currentUserModel.getU_email());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        Accounts.register("Ann", "ann@example.com", "s3cret pass");
        device.launch();
        device.await(LoginActivity.class, 8);
        device.type("txtEmail", "ann@example.com");
        device.type("txtPassword", "wrong pass");
        device.tap("btnLogin");
        // device.follow comes after the login tap so the checks below see the screen as the
        // server's answer leaves it.
        device.follow(3);

        // A refused login keeps the login screen, shows a dialog and leaves no session user.
        assertTrue(device.current() instanceof LoginActivity);
        assertNotNull(device.dialog());
        assertEquals(null, MeSession.currentUserModel);
    }
}
