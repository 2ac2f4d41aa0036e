/*
 * Shows alert dialogs from any screen through static calls. Every public method fills in defaults,
 * such as the OK and Cancel texts from string resources, and passes them to one private builder.
 * The builder themes the dialog, lays out either a custom view or a title, message and buttons,
 * and shows it. It drops the dialog if the window can no longer host it.
 */
package com.milario.prilelix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.milario.dryjanuary.R;

public class PopUpHelper {

    /**
     * A customLayout of -1 selects the standard layout, and a null title, message or
     * negativeButton leaves that part out. One listener serves both buttons, so it must tell them
     * apart by its which argument. A null listener makes a button simply close the dialog.
     */
    private static void IAlertDialogCreate(
            Context context,
            String title,
            String message,
            String positiveButton,
            String negativeButton,
            DialogInterface.OnClickListener onClickListener,
            int customLayout,
            boolean setCancelable
    ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)
        );
        // With a custom layout the title, message, buttons and listener are all ignored, so the
        // layout must provide its own way to close the dialog unless the dialog is cancelable.
        if (customLayout != -1) {
            dialogBuilder.setView(customLayout);
        } else {
            if (title != null) dialogBuilder.setTitle(title);
            if (message != null) dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton(positiveButton, onClickListener);
            if (negativeButton != null) {
                dialogBuilder.setNegativeButton(negativeButton, onClickListener);
            }
        }
        try {
            // When setCancelable is false, the back key and touches outside do not close the
            // dialog, so only its buttons can.
            dialogBuilder.setCancelable(setCancelable);
            AlertDialog alertDialog = dialogBuilder.create();
            // show needs a live window token, which the context must supply from an activity. When
            // that activity's window is gone, the call throws BadTokenException.
            alertDialog.show();
        } catch (WindowManager.BadTokenException exception) {
            // Ignored: the dialog can no longer be shown
        }
    }

    public static void connectionError(
            Context context, boolean setCancelable
    ) {
        // The same server error text is used as both the title and the message.
        IAlertDialogCreate(
                context,
                context.getString(R.string.SERVER_ERROR),
                context.getString(R.string.SERVER_ERROR),
                context.getString(R.string.OK),
                null,
                null,
                -1,
                setCancelable
        );
    }

    /**
     * The listener is attached only to the OK button.
     */
    public static void ok(
            Context context,
            String message,
            DialogInterface.OnClickListener onClickListener,
            boolean setCancelable
    ) {
        IAlertDialogCreate(
                context,
                null,
                message,
                context.getString(R.string.OK),
                null,
                onClickListener,
                -1,
                setCancelable
        );
    }

    public static void ok(
            Context context,
            String title,
            String message,
            boolean setCancelable
    ) {
        IAlertDialogCreate(
                context,
                title,
                message,
                context.getString(R.string.OK),
                null,
                null,
                -1,
                setCancelable
        );
    }

    public static void ok(
            Context context,
            String message,
            boolean setCancelable
    ) {
        IAlertDialogCreate(
                context,
                null,
                message,
                context.getString(R.string.OK),
                null,
                null,
                -1,
                setCancelable
        );
    }

    public static void okCancel(
            Context context,
            String message,
            DialogInterface.OnClickListener onClickListener,
            boolean setCancelable
    ) {
        // One listener handles both OK and Cancel; compare which with
        // DialogInterface.BUTTON_POSITIVE to tell them apart.
        IAlertDialogCreate(
                context,
                null,
                message,
                context.getString(R.string.OK),
                context.getString(R.string.CANCEL),
                onClickListener,
                -1,
                setCancelable
        );
    }

    public static void okCancel(
            Context context,
            String title,
            String message,
            boolean setCancelable
    ) {
        // Without a listener both buttons only close the dialog, so the caller cannot learn which
        // one was pressed.
        IAlertDialogCreate(
                context,
                title,
                message,
                context.getString(R.string.OK),
                context.getString(R.string.CANCEL),
                null,
                -1,
                setCancelable
        );
    }

    public static void okCancel(
            Context context,
            String message,
            boolean setCancelable
    ) {
        IAlertDialogCreate(
                context,
                null,
                message,
                context.getString(R.string.OK),
                context.getString(R.string.CANCEL),
                null,
                -1,
                setCancelable
        );
    }

    public static void okFinishActivity(
            Activity activity,
            String message,
            boolean setCancelable
    ) {
        // Only pressing OK finishes the activity. If the dialog is cancelable, dismissing it with
        // the back key leaves the activity open.
        IAlertDialogCreate(
                activity,
                null,
                message,
                activity.getString(R.string.OK),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                },
                -1,
                setCancelable
        );
    }

}
