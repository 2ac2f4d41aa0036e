/*
 * Builds and shows the app's alert dialogs, each styled with the Holo light dialog theme. They
 * prompt the user to log in, ask for personal profile details, show a message, record a reply to a
 * nudge, or show a message whose OK finishes the screen. Each method makes a fresh
 * AlertDialog.Builder and shows it at once. Button handlers start activities, write the nudge
 * reply through BiUserResponseHistoryBL, or finish the calling screen. Methods that finish the
 * caller cast the context to Activity, so callers must pass an Activity. dimBackground instead
 * returns a full-screen PopupWindow that the caller must dismiss.
 */
package com.milario.prilelix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

public class AlertDialogHelper {

	/**
	 * This method is used in the place where we have to show alert to login
	 * user
	 * 
	 * @param context
	 */
	public static void LoginDialogForAnonymousUser(final Context context) {

		// ContextThemeWrapper applies the Holo light dialog theme to the builder, whatever theme
		// the calling screen uses.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialog.setMessage(context.getResources().getString(
				R.string.ALERT_LOGIN_REGISTER_USER));
		// Cancelable, so the back key closes the dialog without opening the login screen.
		alertDialog.setCancelable(true);

		alertDialog.setNegativeButton(context.getResources().getString(
				R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.setPositiveButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent registrationScreenIntent = new Intent(
								context, LoginActivity.class);
						// The extra tells LoginActivity which screen called it; the value is a
						// fixed string, not the real caller.
						registrationScreenIntent.putExtra("callingActivity",
								"PrileLixSpalshScreenActivity");
						// setFlags replaces any flags already on the intent. SINGLE_TOP reuses
						// LoginActivity if it is already on top.
						registrationScreenIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(registrationScreenIntent);
						dialog.cancel();
					}
				});
		alertDialog.show();

	}

	/**
	 * This method is used to show alert to user to fill personal profile
	 * 
	 * @param context
	 */
	public void alertProfile(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));

		String alertTitle;
		String alertMessage;
		// The product checks run in order and the first match wins; any other product gets the
		// generic title and body.
		if (SolutionType.isiGoDry()) {
			alertTitle = context.getResources().getString(
					R.string.PERSONAL_DETAIL_IGD);
			alertMessage = context.getResources().getString(
					R.string.PERSONAL_DETAIL_REQUIRED_IGD);
		}else if(SolutionType.isDryJanuary()){
			alertTitle = context.getResources().getString(
					R.string.PERSONAL_INFO_TITLE_DJ);
			alertMessage = context.getResources().getString(
					R.string.PERSONAL_INFO_BODY_DJ);
		}else if (SolutionType.isClinical()) {
			alertTitle = context.getResources().getString(
					R.string.PERSONAL_DETAIL_CLINICAL);
			alertMessage = context.getResources().getString(
					R.string.PERSONAL_DETAIL_REQUIRED_CLINICAL);
		} else {
			alertTitle = context.getResources().getString(
					R.string.PERSONAL_INFO_TITLE);
			alertMessage = context.getResources().getString(
					R.string.PERSONAL_INFO_BODY);
		}

		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		// Not cancelable, so the user must press OK or Cancel to close it.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(context,
								PersonalProfileActivity.class);
						context.startActivity(intent);
						// When not clinical the caller is finished, which requires context to be
						// an Activity. In clinical builds the caller stays on the back stack, so
						// leaving the profile screen returns to it.
						if (!SolutionType.isClinical()) {
							((Activity) context).finish();
						}

					}
				});

		alertDialog.setNegativeButton(
				context.getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});

		alertDialog.show();
	}

	/**
	 * Tells the user that profile information is required. OK only closes the dialog, while Cancel
	 * leaves for the home screen.
	 */
	public void alertProfileInfoReq(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));

		String alertTitle;
		String alertMessage;

		alertTitle = context.getResources().getString(
				R.string.PERSONAL_INFO_TITLE);
		alertMessage = context.getResources().getString(
				R.string.PERSONAL_INFO_REQ_BODY);

		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.setNegativeButton(
				context.getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent homePage = new Intent(context,
								ACHomeActivity.class);
						// addFlags keeps any flags already set. The current screen is finished
						// after the start, so it is not left under the home screen.
						homePage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(homePage);
						((Activity) context).finish();
					}
				});

		alertDialog.show();

	}

	public static void registrationValidationWithOK(Context context,
			String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));
		alert.setMessage(message);
		alert.setCancelable(false);

		// The single OK button sits in the negative slot and only closes the dialog.
		alert.setNegativeButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * Puts a full-screen overlay from the fadepopup layout over the activity, to dim what lies
	 * behind a following dialog.
	 */
	public PopupWindow dimBackground(Activity activity) {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.fadepopup,
				(ViewGroup) activity.findViewById(R.id.fadePopup));
		// The size comes from the display width and height stored in CurrentStatus, cast to int.
		// The final false makes the popup non-focusable.
		PopupWindow popupWindow = new PopupWindow(popupView,
				(int) CurrentStatus.displayWidth,
				(int) CurrentStatus.displayHeight, false);

		// NO_GRAVITY with offset 0,0 puts the popup at the window's top-left corner.
		popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

		// The caller owns the returned popup and must dismiss it, or the dim stays on screen.
		return popupWindow;

	}

	/**
	 * To show the user about the nudge
	 * 
	 * @param context
	 * @param message
	 * @param nudgeHistoryId
	 */
	public static void nudgeDialogBoxWithOK(final Context context,
			String message, final int nudgeHistoryId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));

		alert.setMessage(message);
		// Cancelable, but only pressing OK records a reply; closing with back records nothing.
		alert.setCancelable(true);

		alert.setNegativeButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Records response code 1 for the given nudge history ID before closing.
						new BiUserResponseHistoryBL(context)
								.updateNudgeHistoryByUserRes(nudgeHistoryId, 1);
						dialog.cancel();
					}
				});

		alert.show();
	}

	public static void alertCountryInfoReq(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));

		// The message is always the server error string; the method takes no text from its caller.
		alert.setMessage(context.getResources()
				.getString(R.string.SERVER_ERROR));
		alert.setCancelable(false);

		alert.setPositiveButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	public static void rootedDeviceInfo(Activity context, String messageType) {

		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));

		alert.setMessage(messageType);
		// Not cancelable, so OK is the only way out, and OK also finishes the activity.
		alert.setCancelable(false);

		// This final copy lets the anonymous listener capture the activity parameter.
		final Activity contextObj = context;
		alert.setNegativeButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						contextObj.finish();
					}
				});

		alert.show();
	}

}
