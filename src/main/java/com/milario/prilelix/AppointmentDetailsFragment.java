/*
 * Shows one appointment's contact name, date, time and notes, and offers calling the contact,
 * opening the address in a map app, deleting the appointment after confirmation, and editing it.
 * Edit hands the same appointment object and the shared AppointmentsAdapter to an
 * AddAppointmentFragment in edit mode. Delete removes the appointment from storage and from the
 * adapter, then removes this fragment. The appointment is also stored in the arguments, so
 * onCreateView can rebuild its state when the system makes the fragment again.
 */
package com.milario.prilelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.Locale;

/**
 * The lint check is silenced because of the constructor with arguments; onCreateView rebuilds its
 * fields from the arguments and the activity.
 */
@SuppressLint("ValidFragment")
public class AppointmentDetailsFragment extends Fragment {

    private AppointmentContact contact;
    private Appointment appointment;

    /**
     * Static and shared across instances; it is set again on every call tap.
     */
    protected static boolean callPermissionGranted;
    private static final String[] requiredPermissions = {Manifest.permission.CALL_PHONE};
    private AppointmentsAdapter appointmentsAdapter;

    /**
     * For the system to make the fragment again; its state then comes from the arguments.
     */
    public AppointmentDetailsFragment() {
    }

    public AppointmentDetailsFragment(Appointment appointment, AppointmentsAdapter appointmentsAdapter) {
        this.appointment = appointment;
        this.contact = appointment.getContact();
        this.appointmentsAdapter = appointmentsAdapter;
        // The appointment is kept in the arguments too, so the system can make the fragment again
        // after a rotation or a restart.
        Bundle arguments = new Bundle();
        arguments.putSerializable("appointment", appointment);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appointment == null) {
            // Made again by the system: the appointment from the arguments, the list from the screen.
            appointment = (Appointment) getArguments().getSerializable("appointment");
            contact = appointment.getContact();
            appointmentsAdapter = ((AppointmentsActivity) getActivity()).appointmentsAdapter;
        }
        // Inflated with no parent, so the fragment manager attaches the returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.appointment_details, null);
        FrameLayout root = (FrameLayout) view.findViewById(R.id.fl_root);
        TypefacedTextView contactName = (TypefacedTextView) view.findViewById(R.id.tv_name);
        TypefacedTextView callContactName = (TypefacedTextView) view.findViewById(R.id.tv_callName);
        TypefacedTextView date = (TypefacedTextView) view.findViewById(R.id.tv_date);
        TypefacedTextView time = (TypefacedTextView) view.findViewById(R.id.tv_time);
        TypefacedTextView notes = (TypefacedTextView) view.findViewById(R.id.tv_notes);
        LinearLayout callContact = (LinearLayout) view.findViewById(R.id.ll_callAppointmentBtn);
        LinearLayout getDirections = (LinearLayout) view.findViewById(R.id.ll_getAppointmentDirections);
        ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
        ImageView edit = (ImageView) view.findViewById(R.id.iv_edit);

        // The root takes clicks so that taps on empty space do not reach views underneath.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ignore clicks to background
            }
        });

        contactName.setText(contact.getName());
        callContactName.setText("Call " + contact.getName());
        // Date and time are two renderings of the same appointment date, in different display
        // formats.
        date.setText(PrileLixProperties.dayFullMonthDisplayFormat.format(appointment.getDate()));
        time.setText(PrileLixProperties.currentTime.format(appointment.getDate()));
        notes.setText(appointment.getNotes());

        callContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No number means no call and no permission request.
                if(StringTools.isEmpty(contact.getPhone()))
                    Toast.makeText(getActivity(), "No phone number set for this contact.", Toast.LENGTH_LONG).show();
                else {
                    // The flag is reset on each tap; the request's result arrives later, so this
                    // tap shows the toast and a later tap, once permission is granted, starts the
                    // call. ACTION_CALL places the call directly and needs CALL_PHONE.
                    if (PermissionManager.hasPermissions(getActivity(), requiredPermissions)) {
                        callPermissionGranted = true;
                    } else {
                        callPermissionGranted = false;
                        getActivity().requestPermissions(requiredPermissions, 1074);
                    }

                    if (callPermissionGranted) {

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + contact.getPhone()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Allow app to access phone to make a call from the app.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        getDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String a = contact.getAddress();

                // Null, blank and the literal text null all count as no address.
                if(a == null || a.trim().length() <= 0 || a.equalsIgnoreCase("null")) {
                    Toast.makeText(getActivity(), "Address not set for contact.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Coordinates 0,0 with a query make the map app search the encoded address; for
                // example 12 Main St becomes geo:0,0?q=12%20Main%20St.
                String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%s", Uri.encode(a));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));

                // set title
                alertDialogBuilder.setTitle("Are you sure you want to delete the appointment?");

                // Not cancelable, so only Yes or No close the dialog.
                alertDialogBuilder
                .setCancelable(false)
                        .setPositiveButton(getActivity().getResources().getString(R.string.YES),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                               // Storage is deleted first; a null adapter is skipped, but the
                               // fragment is removed either way.
                               appointment.delete(getActivity());
                                if(appointmentsAdapter != null) {
                                    appointmentsAdapter.remove(appointment);
                                    appointmentsAdapter.updateAppointmentsList(true);
                                }

                                getFragmentManager().beginTransaction().remove(AppointmentDetailsFragment.this).commit();

                            }
                        })
                        .setNegativeButton(getActivity().getResources().getString(R.string.NO),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces the whole content area with the edit form and passes this appointment
                // object itself, so saving there changes this same object; the tag names the new
                // fragment in the manager.
                getFragmentManager().beginTransaction().replace(android.R.id.content,
                        new AddAppointmentFragment(appointmentsAdapter, appointment),
                        "ADD_APPOINTMENT_FRAGMENT").commit();
            }
        });

        return view;
    }

}
