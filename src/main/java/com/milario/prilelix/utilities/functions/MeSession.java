package com.milario.prilelix.utilities.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.user.model.UserModel;

import java.text.ParseException;

/**
 * The signed-in user, the device and the user's health profile, held for the whole process.
 */
public class MeSession {

    public static UserModel currentUserModel;
    public static DeviceModel currentDeviceModel;
    public static PersonalHealthInfoModel currentHealthInfoModel;

    /**
     * Loads the user last logged in when no user is held; set currentUserModel to null first to
     * load it again.
     */
    public static void checkNGetCurrentUser(Context context) {
        if (currentUserModel == null) {
            currentUserModel = new Userbl(context).fetchUserDataByLastLoggedTime();
        }
    }

    /**
     * The id of the current user, or 0 when there is none.
     */
    public static int checkNGetCurrentUserID(Context context) {
        checkNGetCurrentUser(context);
        return currentUserModel != null ? currentUserModel.getU_id() : 0;
    }

    /**
     * The user last logged in, read from the database backup kept in the app's files folder.
     */
    public static UserModel checkNGetCurrentUserFromExternalDb(Context context) {
        return new Userbl(context).fetchUserDataByLastLoggedTimeFromExternalDB(context);
    }

    /**
     * Reads the stored device row again; null while none is stored.
     */
    public static void checkNGetUserDeviceInfo(Context context) {
        currentDeviceModel = new DeviceBL(context).getDeviceInfo();
    }

    /**
     * Reads the current user's health profile again; null while none is stored.
     */
    public static void checkNGetHealthInfo(Context context) {
        try {
            currentHealthInfoModel = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(checkNGetCurrentUserID(context));
        } catch (ParseException e) {
            e.printStackTrace();
            currentHealthInfoModel = null;
        }
    }

    /**
     * Removes the user's data from the device, ends the session and opens the login screen,
     * which then confirms the log out.
     */
    public static void logOutUser(Activity activity) {
        new Userbl(activity).logoutUser();
        currentUserModel = null;
        currentHealthInfoModel = null;
        CurrentStatus.settingsDetailsModel = null;
        CurrentStatus.userSocialPrivacySettingsModel = null;
        CurrentStatus.personalProfileFlag = false;

        Intent login = new Intent();
        login.setClassName(activity, "com.milario.prilelix.LoginActivity");
        login.putExtra("LoggedOut", true);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(login);
        activity.finish();
    }
}
