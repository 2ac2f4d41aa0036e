package host;

import android.content.Context;

import com.milario.dryjanuary.R;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.utilities.HttpRequester;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;

/** Accounts on the stand-in server, and signing in through the app's own login screen. */
public final class Accounts {

    private Accounts() {
    }

    /**
     * Registers a user on the server as RegistrationActivity does (a UK user in London); returns
     * the server's "user" object.
     */
    public static JSONObject register(String firstName, String email, String password) throws Exception {
        return register(firstName, email, password, "GB");
    }

    /** The same with the given country code ("" for a user who gave none; London only for GB). */
    public static JSONObject register(String firstName, String email, String password, String countryCode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject form = new JSONObject().put("first_name", firstName).put("last_name", "Lee").put("email", email)
                .put("password", password).put("logged_src", "VendorApp").put("terms_and_conditions", "1");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("register_user", form.toString());
        params.put("device", new JSONObject().put("platform_name", "android").toString());
        params.put("appID", context.getPackageName());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("appVersion", context.getString(R.string.app_version));
        params.put("countryCode", countryCode);
        if (countryCode.equals("GB")) {
            params.put("citiesId", "1");
        }
        params.put("solutionType", context.getString(R.string.kSOLUTION_TYPE_VALUE));
        JSONObject reply = HttpRequester.HttpPostRequest(context, "https://portal.vendor.example/user/userRegistration", params, false);
        return reply.getJSONObject("user");
    }

    /** A social call to the server as the given user, as the app makes it. */
    public static JSONObject social(JSONObject user, String path, String... pairs) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", user.getString("uuid"));
        params.put("access_token", user.getString("access_token"));
        params.put("solutionType", "DryJanuary");
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return HttpRequester.HttpPostRequest(RuntimeEnvironment.getApplication(), "https://portal.example/social/" + path, params, false);
    }

    /** Starts the app from its launcher and logs in on the login screen; returns the home screen. */
    public static ACHomeActivity signIn(Device device, String email, String password) throws Exception {
        device.launch();
        device.await(LoginActivity.class, 8);
        device.type("txtEmail", email);
        device.type("txtPassword", password);
        device.tap("btnLogin");
        return device.await(ACHomeActivity.class, 15);
    }

    /** A new user registered on the server and signed in on this device; returns the home screen. */
    public static ACHomeActivity signedIn(Device device) throws Exception {
        register("Ann", "ann@example.com", "s3cret pass");
        return signIn(device, "ann@example.com", "s3cret pass");
    }
}
