/*
 * Shows a form for creating or editing an appointment with a contact, a date and time, notes, a
 * location and reminder choices, then saves it and closes itself. The contact comes from the
 * system contact picker, whose result onActivityResult turns into an AppointmentContact and copies
 * into the name and location fields, or from the typed name alone. The time dialog writes the
 * chosen date into both the appointment and the time field. The create button reads every field,
 * persists the contact and the appointment, and updates the shared AppointmentsAdapter.
 * onCreateView must run before any handler, since it binds the fields, restores state after
 * re-creation and makes a fresh appointment in add mode.
 */
package com.milario.prilelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.utilities.MultiSelectSpinner;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The lint check is silenced because the fragment has constructors with arguments; the values they
 * set are lost when the system makes the fragment again, and onCreateView fetches them again.
 */
@SuppressLint("ValidFragment")
public class AddAppointmentFragment extends Fragment {

    private TypefacedTextView title;
    /**
     * Holds the chosen time as text in the display format; the time dialog parses it back to start
     * from the earlier choice.
     */
    private TypefacedTextView time;
    /**
     * Two reminder choices: index 0 is two hours before and index 1 is one day before; save turns
     * them into the remindBy code.
     */
    private MultiSelectSpinner remindBefore;

    private TypefacedEditText name;
    private TypefacedEditText notes;
    private TypefacedEditText location;
    /**
     * Null until a contact is picked, edit mode loads the stored one, or save builds one from the
     * typed name.
     */
    private AppointmentContact contact;
    /**
     * Must be non-null before the time dialog's Set button or save runs; onCreateView supplies it
     * in both modes.
     */
    private Appointment appointment;
    /**
     * Set only by the two-argument constructor, or from its arguments when the system makes the
     * fragment again. It decides whether saving assigns a new uuid and adds the appointment to the
     * adapter.
     */
    private boolean editMode = false;
    /**
     * Shared list of appointments; when it is null at onCreateView, the fragment was made again by
     * the system.
     */
    private AppointmentsAdapter appointmentsAdapter;
    /**
     * Passed with the contact pick so onActivityResult can tell that result apart.
     */
    private static final int PICK_CONTACT_REQUEST = 356;
    /**
     * Static, so shared by every instance; once set true here it stays true until the process
     * ends.
     */
    protected static boolean contactPermissionGranted;
    private static final String[] requiredPermissions = {Manifest.permission.READ_CONTACTS};

    /**
     * Used by the system to make the fragment again after a rotation or a restart.
     */
    public AddAppointmentFragment() {
    }

    /**
     * Add mode: no arguments are stored, so a fragment made again by the system after this
     * constructor also opens in add mode.
     */
    public AddAppointmentFragment(AppointmentsAdapter appointmentsAdapter) {
        super();
        this.appointmentsAdapter = appointmentsAdapter;
    }

    public AddAppointmentFragment(AppointmentsAdapter appointmentsAdapter, Appointment appointment) {
        super();
        this.appointmentsAdapter = appointmentsAdapter;
        this.appointment = appointment;
        this.editMode = true;
        Bundle arguments = new Bundle();
        arguments.putSerializable("appointment", appointment);
        setArguments(arguments);
    }

    /**
     * Fills contact from the row the picker returned and from three more queries keyed by that
     * row's raw contact id: emails, postal addresses and organization rows, each taking only the
     * first row found. Results other than RESULT_OK leave everything as it was.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactUri = data.getData();

                    // Because the pick intent asks for phone items, the returned row is a phone
                    // data row, which carries the display name, raw contact id and number read
                    // below.
                    ContentResolver cr = getActivity().getContentResolver();
                    Cursor cursor = cr.query(contactUri, null, null, null, null);

                    // An empty cursor leaves contact and the fields unchanged.
                    if (cursor.moveToFirst()) {

                        // A new pick replaces any earlier contact, so email, address or
                        // organization from a previous pick do not carry over.
                        contact = new AppointmentContact();

                        String contactName = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));
                        contact.setName(contactName);
                        // A null display name leaves the typed name as it was, though the
                        // contact's name is still set to null.
                        if (contactName != null)
                            name.setText(contactName);

                        String cid = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Data.RAW_CONTACT_ID));

                        String phoneNumber = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contact.setPhone(phoneNumber);

                        // The raw contact id is put into the selection text directly; only the
                        // first email row is kept.
                        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = " + cid,
                                null, null);

                        if (emails.moveToFirst()) {
                            String email = emails.getString(emails.getColumnIndex(ContactsContract.
                                    CommonDataKinds.Email.DATA));
                            contact.setEmail(email);
                        }

                        emails.close();

                        Cursor address = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID + " = " + cid,
                                null, null);

                        if (address.moveToFirst()) {
                            String add = address.getString(address.getColumnIndex(ContactsContract.
                                    CommonDataKinds.StructuredPostal.DATA));
                            contact.setAddress(add);
                        }

                        // The location field is overwritten on each pick and emptied when the
                        // contact has no postal address.
                        location.setText(contact.getAddress() != null ? contact.getAddress() : "");

                        address.close();

                        // Data rows hold many kinds of detail, so the mime type narrows them to
                        // organization rows of this raw contact.
                        Cursor organization = cr.query(ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.RAW_CONTACT_ID
                                        + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE
                                        + " = ?",
                                new String[]{cid,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                                null);

                        if (organization.moveToFirst()) {
                            String orgName = organization.getString(organization.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Organization.COMPANY));

                            String title = organization.getString(organization.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Organization.TITLE));

                            // The company name wins; the job title is used only when the company
                            // is null and the title is not. If both are null, the organization
                            // name is null.
                            if (orgName == null && title != null) {
                                contact.setOrganizationName(title);
                            } else {
                                contact.setOrganizationName(orgName);
                            }
                        }

                        organization.close();

                    }

                    cursor.close();

                    break;
                }
        }
    }

    /**
     * Restores state if needed, binds views, wires the contact, time and save handlers, then
     * either loads the appointment into the fields (edit) or makes a new empty appointment (add).
     * The handlers read appointment only when clicked, so making it at the end is enough.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appointmentsAdapter == null) {
            // Made again by the system: the list from the screen, and the appointment being edited,
            // if any, from the arguments.
            appointmentsAdapter = ((AppointmentsActivity) getActivity()).appointmentsAdapter;
            // Only the edit constructor stores arguments, so their presence marks edit mode.
            if (getArguments() != null) {
                appointment = (Appointment) getArguments().getSerializable("appointment");
                editMode = true;
            }
        }
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.add_appointment_fragment, container, false);

        title = (TypefacedTextView) view.findViewById(R.id.tv_title);
        name = (TypefacedEditText) view.findViewById(R.id.tv_contactName);
        notes = (TypefacedEditText) view.findViewById(R.id.et_notes);
        time = (TypefacedTextView) view.findViewById(R.id.tv_appointmentTime);
        location = (TypefacedEditText) view.findViewById(R.id.et_location);
        ImageView openContactsList = (ImageView) view.findViewById(R.id.iv_contactBtn);
        remindBefore = (MultiSelectSpinner) view.findViewById(R.id.spinner_reminderTime);

        // Order matters: save and edit mode map index 0 to two hours and index 1 to one day.
        String[] items = new String[]{"2 Hours Before", "1 Day Before"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, items);

        remindBefore.setAdapter(adapter, false, null);
        // New appointments default to the two-hour reminder only.
        remindBefore.setSelected(new boolean[]{true, false});

        openContactsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is asynchronous, so on the first tap without permission
                // the flag is still false and the toast shows; the picker opens on a later tap
                // once permission is held.
                if (PermissionManager.hasPermissions(getActivity(), requiredPermissions)) {
                    contactPermissionGranted = true;
                } else {
                    getActivity().requestPermissions(requiredPermissions, PermissionManager.REQUEST_ID);
                }

                if (contactPermissionGranted) {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Setting the type to phone items makes the picker list contacts with numbers
                    // and return a phone row.
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(i, PICK_CONTACT_REQUEST);
                } else {
                    Toast.makeText(getActivity(), "Allow app to access contacts to set appointments from contacts.", Toast.LENGTH_LONG).show();
                }

            }
        });

        RelativeLayout timeHolder = (RelativeLayout) view.findViewById(R.id.rl_timeHolder);

        timeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at now, or at the shown time if it parses below; hour and minute change
                // only when the user moves the time picker, while Set copies the day, month and
                // year from the date picker.
                final Calendar calendar = Calendar.getInstance();
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                dialog.setTitle("Set Appointment Time");
                TimePicker timePicker = new TimePicker(getActivity());

                timePicker.setIs24HourView(false);
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timePicker, int hour, int min) {
                        calendar.set(calendar.HOUR_OF_DAY ,hour);
                        calendar.set(calendar.MINUTE, min);
                    }
                });
                final DatePicker datePicker = new DatePicker(new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
                datePicker.setCalendarViewShown(false);

                Calendar currentCalendar = Calendar.getInstance();
                // Midnight today is the minimum, so earlier days cannot be picked while any time
                // today can; the two-hour rule is checked on Set.
                currentCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DATE), 0, 0, 0);
                datePicker.setMinDate(currentCalendar.getTimeInMillis());
                Button setDate = new Button(getActivity());
                setDate.setText("Set");

                setDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked date is merged into the calendar, which already holds the
                        // hour and minute.
                        calendar.set(calendar.DATE, datePicker.getDayOfMonth());
                        calendar.set(calendar.MONTH, datePicker.getMonth());
                        calendar.set(calendar.YEAR, datePicker.getYear());
                        Calendar currentCalendar = Calendar.getInstance();

                        // Accepts only times strictly later than now plus two hours: at 14:00,
                        // 16:00 exactly is refused and 16:01 is accepted.
                        currentCalendar.add(Calendar.HOUR_OF_DAY, 2);
                        if (calendar.after(currentCalendar)) {

                            time.setText(PrileLixProperties.acFeedDateDisplayFormat.format(calendar.getTime()));
                            // The date goes to both the field and the appointment; save reads the
                            // appointment's date, not the text.
                            appointment.setDate(calendar.getTime());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Set a time at least 2 hours after current time.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Reopening the dialog starts both pickers at the previously chosen time;
                // unparsable text leaves the calendar at now.
                if (time.getText().toString().trim().length() > 0) {
                    try {
                        calendar.setTime(PrileLixProperties.acFeedDateDisplayFormat.parse(time.getText().toString()));

                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTime(PrileLixProperties.acFeedDateDisplayFormat.parse( time.getText().toString()));
                        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(tempCal.get(Calendar.MINUTE));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }



                LinearLayout pickerHolder = new LinearLayout(getActivity());

                pickerHolder.setOrientation(LinearLayout.VERTICAL);
                pickerHolder.setGravity(Gravity.CENTER);
                // Date, then time, then the button, stacked vertically and centered.
                pickerHolder.addView(datePicker);
                pickerHolder.addView(timePicker);
                pickerHolder.addView(setDate);

                // The button must already be in the LinearLayout, which gives it LinearLayout
                // params; the cast depends on that order.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) setDate.getLayoutParams();
                // Ten dp of space above the button, converted to pixels for this screen.
                params.setMargins(0 ,ViewUtilities.pxFromDp(getResources(),10.0f), 0 ,0);

                dialog.setContentView(pickerHolder);
                dialog.show();

            }
        });

        Button createAppointment = (Button) view.findViewById(R.id.btn_createAppointment);

        // Checks the name and time, merges the contact and reminder choices into the appointment,
        // persists the contact and the appointment, refreshes the list and removes the fragment.
        createAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no contact, or when the typed name differs from the contact's name, the
                // typed name becomes the contact's name and saving continues.
                if (contact == null || !name.getText().toString().equals(contact.getName())) {
                    if (!StringTools.isEmpty(name.getText().toString())) {
                        if (contact == null)
                            contact = new AppointmentContact();
                        contact.setName(name.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Please select a contact", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if (contact.getName() != null) {
                    if (appointment.getDate() != null) {

                        // A one-day-before reminder is dropped when the appointment is today,
                        // before the choices are encoded.
                        if (remindBefore.getSelected()[1] && DateUtils.isToday(appointment.getDate().getTime())) {
                            remindBefore.setSelected(new boolean[]{remindBefore.getSelected()[0], false});
                        }

                        // Contacts are matched by name: a new name gets a fresh uuid, while an
                        // existing name takes the uuid of the stored contact with that name, so
                        // the saved contact keeps that uuid.
                        if (!contact.exists(getActivity(), "name")) {
                            contact.setUuid(CurrentStatus.generateUuid(getActivity()));
                        } else {

                            AppointmentContact persisted = new AppointmentContact();
                            persisted.setName(contact.getName());
                            persisted.getModel(getActivity(), "name");
                            contact.setUuid(persisted.getUuid());
                        }

                        // The location field overrides the address from the picker, so the text
                        // typed there is what gets saved.
                        contact.setAddress(location.getText().toString());

                        appointment.setContact(contact);

                        // Reminder code: both choices give 3, two hours only gives 2, one day only
                        // gives 1, and none gives -1; for example {true, false} gives 2. Edit mode
                        // decodes the same mapping.
                        if (remindBefore.getSelected()[0] && remindBefore.getSelected()[1]) {
                            appointment.setRemindBy(3);
                        } else if (remindBefore.getSelected()[0] && !remindBefore.getSelected()[1]) {
                            appointment.setRemindBy(2);
                        } else if (!remindBefore.getSelected()[0] && remindBefore.getSelected()[1]) {
                            appointment.setRemindBy(1);
                        } else {
                            appointment.setRemindBy(-1);
                        }

                        // Reminders are on for any code but -1.
                        appointment.setShouldRemind(appointment.getRemindBy() != -1);
                        appointment.setNotes(notes.getText().toString());

                        // Only add mode gets a new uuid and joins the adapter; in edit mode the
                        // appointment keeps its uuid and is not added again.
                        if (!editMode) {
                            appointment.setUuid(CurrentStatus.generateUuid(getActivity()));
                            if (appointmentsAdapter != null)
                                appointmentsAdapter.add(appointment);
                        }

                        // Persisted after the uuids are set, so both records are written with
                        // their final ids.
                        contact.persist(getActivity(), true, "name");
                        appointment.persist(getActivity(), true);

                        if (appointmentsAdapter != null) {
                            // Refreshed after persisting, so the list shows the saved values.
                            appointmentsAdapter.updateAppointmentsList(true);
                        }

                        // Removes this fragment directly through a new transaction.
                        getFragmentManager().beginTransaction().remove(AddAppointmentFragment.this).commit();
                    } else {
                        Toast.makeText(getActivity(), "Appointment Time is mandatory", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select a contact", Toast.LENGTH_LONG).show();
                }
            }
        });

        if (editMode) {
            title.setText("Edit Appointment");
            createAppointment.setText("Done");

            // Edit mode reuses the stored contact, so saving without a new pick keeps its phone,
            // email and organization.
            contact = appointment.getContact();

            name.setText(contact.getName());
            String n = appointment.getNotes();
            // Blank notes and the literal text null are both shown as empty.
            if (n == null || n.trim().length() == 0 || n.equalsIgnoreCase("null")) {
                n = "";
            }
            notes.setText(n);

            time.setText(PrileLixProperties.acFeedDateDisplayFormat.format(appointment.getDate()));

            String l = contact.getAddress();
            if (l == null || l.trim().length() == 0 || l.equalsIgnoreCase("null")) {
                l = "";
            }
            location.setText(l);

            // Sized from the adapter's two items: code 1 checks index 1, code 2 checks index 0,
            // code 3 checks both, and any other code checks none.
            boolean[] checked = new boolean[remindBefore.getAdapter().getCount()];

            switch (appointment.getRemindBy()) {
                case 1 : checked[1] = true; break;
                case 2 : checked[0] = true; break;
                case 3 : checked[0] = true; checked[1] = true; break;
            }

            remindBefore.setSelected(checked);
            remindBefore.setTextColor(Color.BLACK);

        } else {
            // Add mode starts with an empty appointment whose date stays null until the time
            // dialog sets it, and save requires that date.
            appointment = new Appointment();
        }

        return view;
    }

}
