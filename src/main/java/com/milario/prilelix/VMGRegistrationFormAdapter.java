/*
 * Runs a five-page registration form inside a pager that creates a fundraising account and page
 * through a remote HTTP JSON service. instantiateItem builds each page and stores its widgets in
 * shared fields. validateStep and the final submission then read those fields across pages, so a
 * page must have been built before it is validated or submitted. Country and charity lists are
 * fetched on AsyncTask background threads, and view updates are posted back to the UI thread
 * through the activity. The last page checks that the chosen page name is free, then gets an
 * account (from a stored response or a new request) and posts a page request built from every
 * page's fields.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.VMGCharity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets from all five pages live in fields, so validation and submission can read any page after
 * the user has moved on. A field stays null until instantiateItem has built the page that owns it.
 */
class VMGRegistrationFormAdapter extends PagerAdapter {
    /**
     * The hosting activity serves as the Context for inflation, dialogs and toasts, and supplies
     * runOnUiThread for work that starts on background threads.
     */
    private Activity context;
    private Button createPage;
    /**
     * Country display names in the order the country request returned them; spinner positions
     * index into this list.
     */
    private List<String> countriesList;
    /**
     * Maps each country's display name to its code, and submission uses it to turn the selected
     * name back into a code. It stays null until the country request succeeds.
     */
    private Map<String, String> countriesIdMap;
    private EditText pageName;
    /**
     * Assigned by both the charity page and the page-name page, and each page attaches its
     * listener right after its own lookup.
     */
    private TextView search;
    private TextView url;
    private TextView firstName;
    private TextView lastName;
    private TextView email;
    private TextView dateOfBirth;
    private EditText phoneNumber;
    private EditText state;
    private EditText postCode;
    private EditText city;
    private Spinner titleSpinner;
    private Spinner country;
    private FrameLayout monthsLayout;
    private Spinner months;
    private EditText plannedAmount;
    private EditText charitySearch;
    /**
     * Maps charity name to resource id from the latest charity search. The dialog's refined search
     * replaces it, so submission looks up the picked name in whichever search ran last.
     */
    private Map<String, String> charityResourceIdMap;
    /**
     * These four checkboxes feed the marketing flags in the submission body, and the first one is
     * also checked by validateStep case 2.
     */
    private CheckBox termsAndConditions;
    private CheckBox happyForThem;
    private CheckBox happyForCharities;
    private CheckBox dontWantToBeContactedByVirgin;

    private FrameLayout titleLayout;
    private FrameLayout countryLayout;
    private EditText addressLine1;
    private EditText addressLine2;

    public VMGRegistrationFormAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Inflates the address page and starts an asynchronous country fetch, which fills the country
     * spinner when the response arrives.
     */
    private View createAddressDetailsScreen(ViewGroup container) {
        View layout = LayoutInflater.from(context).inflate(R.layout.vmg_fundraiser_registration_address_details
                , container, false);

        addressLine1 = (EditText) layout.findViewById(R.id.et_addressLine1);
        addressLine2 = (EditText) layout.findViewById(R.id.et_addressLine2);
        city = (EditText) layout.findViewById(R.id.et_city);
        state = (EditText) layout.findViewById(R.id.et_state);
        postCode = (EditText) layout.findViewById(R.id.et_postCode);
        countryLayout = (FrameLayout) layout.findViewById(R.id.fl_country);
        country = (Spinner) layout.findViewById(R.id.spinner_country);

        // The asterisk marks the post code as required. The hint starts from the session user's
        // country code and then follows the spinner selection below.
        if ("GB".equals(MeSession.currentUserModel.getCountry_code()))
            postCode.setHint(context.getString(R.string.POST_CODE) + "*");
        // A tap anywhere on the surrounding frame opens the spinner's dropdown, so the larger area
        // works as the control.
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                country.performClick();
            }
        });

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Uses the same display name as validateStep, which requires a post code only when
                // exactly this entry is selected.
                if (country.getSelectedItem().toString().equals("United Kingdom"))
                    postCode.setHint(context.getString(R.string.POST_CODE) + "*");
                else {
                    postCode.setHint(context.getString(R.string.POST_CODE));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The varargs argument is ignored; execute passes an empty string only to start the task.
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... incomePeriod) {
                try {
                    String BASE_URL = "https://api.virginmoneygiving.com/fundraisers/v1/countries.json?api_key=YOUR_API_KEY";
                    // Any failure, including a response without a "countries" array, is caught and
                    // logged. countriesIdMap may then be null or only partly filled, and
                    // onPostExecute returns early when it is null.
                    JSONObject response = HttpRequester.HttpGetRequest(context, BASE_URL, null, false,
                            true);
                    JSONArray countries = response.getJSONArray("countries");
                    // A LinkedHashMap keeps the response order, so the spinner lists countries as
                    // they were sent. A repeated name keeps its first position but takes the later
                    // code.
                    countriesIdMap = new LinkedHashMap<>();
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject countryObject = countries.getJSONObject(i);
                        countriesIdMap.put(countryObject.getString("countryName"), countryObject.getString("countryCode"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (countriesIdMap == null)
                    return;
                // The spinner's positions match this list, which the selection loop below relies
                // on when it calls indexOf.
                countriesList = new ArrayList<String>(countriesIdMap.keySet());
                final ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countriesList);
                // onPostExecute already runs on the UI thread, so this Runnable executes at once.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        country.setAdapter(countryAdapter);
                        // Selects the first name whose code equals the session user's code. With
                        // no match, or no code, the spinner stays on its first entry.
                        if (MeSession.currentUserModel.getCountry_code() != null && !StringTools.isEmpty(MeSession.currentUserModel.getCountry_code()))
                            for (String name : countriesList) {
                                if (countriesIdMap.get(name).equals(MeSession.currentUserModel.getCountry_code())) {
                                    country.setSelection(countriesList.indexOf(name));
                                    break;
                                }
                            }
                    }
                });

            }
        }.execute("");

        return layout;
    }

    /**
     * Inflates the charity page. It holds a months spinner for post-event fundraising, a target
     * amount, and a charity name box whose tag records whether a search result was picked.
     */
    private View createChooseCharityScreen(ViewGroup container) {
        View layout = LayoutInflater.from(context).inflate(R.layout.vmg_fundraiser_registration_choose_charity
                , container, false);

        search = (TextView) layout.findViewById(R.id.tv_search);
        charitySearch = (EditText) layout.findViewById(R.id.et_charitySearch);
        plannedAmount = (EditText) layout.findViewById(R.id.et_planningToRaiseAmount);
        months = (Spinner) layout.findViewById(R.id.spinner_months);
        monthsLayout = (FrameLayout) layout.findViewById(R.id.fl_months);

        // Builds 36 entries, "1 month" through "36 months". Position p stands for p + 1 months,
        // which submission relies on when it sends the position plus one.
        List<String> monthsList = new ArrayList<>();
        for (int i = 1; i < 37; i++) {
            if (i == 1)
                monthsList.add(i + " month");
            else
                monthsList.add(i + " months");
        }

        final ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, monthsList);
        months.setAdapter(monthsAdapter);
        monthsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                months.performClick();
            }
        });
        // Position 2 preselects "3 months", which submission sends as "3".
        months.setSelection(2);
        charitySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit drops an earlier pick. The tag returns to "Unset", so validateStep case
                // 3 rejects the page until a result is chosen again.
                charitySearch.setBackgroundResource(R.drawable.white_bg_gray_border);
                charitySearch.setTag("Unset");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is trimmed before the length check. "ab" is refused with a popup and a
                // red border, while "abc" starts a search.
                final String query = charitySearch.getText().toString().trim();
                Toast.makeText(context, query, Toast.LENGTH_SHORT).show();
                if (query.trim().length() > 2) {

                    // onPreExecute shows the loading dialog and onPostExecute dismisses it. The
                    // results dialog itself is built in a Runnable posted from doInBackground.
                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected Void doInBackground(String... incomePeriod) {
                            // The request runs here; the dialog and the views it touches are then
                            // built on the UI thread.
                            JSONObject fetched = null;
                            try {
                                String BASE_URL = String.format("https://api.virginmoneygiving.com/charities/v1/search");
                                // The search text goes as the "name" parameter; how parameters are
                                // encoded into the request is left to HttpRequester.
                                Map<String, String> parameters = HttpRequester.ParameterBuilder.getInstance()
                                        .addParameter("name", query)
                                        .addParameter("api_key", "YOUR_API_KEY").build();

                                Map<String, String> headers = HttpRequester.ParameterBuilder.getInstance()
                                        .addParameter("Accept", "application/json")
                                        .addParameter("Content-Type", "application/json")
                                        .build();
                                fetched = HttpRequester.HttpGetRequest(context, BASE_URL,
                                        parameters, headers, false, false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Copied into a final local so the Runnable can capture it. It is null
                            // when the request threw.
                            final JSONObject response = fetched;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        charitySearch.setBackgroundResource(R.drawable.white_bg_gray_border);
                                        // When response is null or has no "charities" array, this
                                        // throws. The catch below then gives the box a red border
                                        // instead of opening the dialog.
                                        JSONArray ChList = response.getJSONArray("charities");
                                        System.out.println("Fundraiser-(ChList)" + ChList);

                                        final List<Object> charityNameDescriptionList = new ArrayList<>();
                                        System.out.println("Fundraiser-(charityNameDescriptionList)" + charityNameDescriptionList.toArray());
                                        // Rebuilt from scratch on every search and keyed by name,
                                        // so two charities with the same name keep the later
                                        // resource id.
                                        charityResourceIdMap = new LinkedHashMap<>();
                                        for (int i = 0; i < ChList.length(); i++) {
                                            JSONObject charityObject = ChList.getJSONObject(i);
                                            charityResourceIdMap.put(charityObject.getString("name")
                                                    , charityObject.getString("resourceId"));
                                            charityNameDescriptionList.add(charityObject);
                                        }
                                        // A full-screen light-themed dialog lists the results. Its
                                        // own search box lets the user refine them without closing
                                        // it.
                                        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light);
                                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.vmg_charity_search_list);
                                        final EditText searchTxt = (EditText) dialog.findViewById(R.id.et_search);
                                        LinearLayoutManager manager = new LinearLayoutManager(context);
                                        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_list);
                                        recyclerView.setLayoutManager(manager);
                                        searchTxt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(android.widget.TextView txtSearch, int actionId, KeyEvent keyEvent) {

                                                // Only the keyboard's search action starts a new
                                                // query. Returning false for other actions leaves
                                                // them to the default handling.
                                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                    final String filterQuery = txtSearch.getText().toString().trim();
                                                    // The refined search runs on a plain thread, so no
                                                    // loading dialog appears while it runs.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                String BASE_URL2 = String.format("https://api.virginmoneygiving.com/charities/v1/search");
                                                                Map<String, String> parameters = HttpRequester.ParameterBuilder.getInstance()
                                                                        .addParameter("name", filterQuery)
                                                                        .addParameter("api_key", "YOUR_API_KEY").build();
                                                                Map<String, String> headers = HttpRequester.ParameterBuilder.getInstance()
                                                                        .addParameter("Accept", "application/json")
                                                                        .addParameter("Content-Type", "application/json")
                                                                        .build();
                                                                // A failed request or a missing array throws into
                                                                // the catch below, which only logs. The list and the
                                                                // map then stay as they were.
                                                                JSONArray ChList = HttpRequester.HttpGetRequest(context, BASE_URL2,
                                                                        parameters, headers, false, false).getJSONArray("charities");
                                                                final Map<String, String> filterIdMap = new LinkedHashMap<>();
                                                                final List<Object> charityNameDescriptionFilterList = new ArrayList<>();
                                                                for (int i = 0; i < ChList.length(); i++) {
                                                                    JSONObject charityObject = ChList.getJSONObject(i);

                                                                    filterIdMap.put(charityObject.getString("name")
                                                                            , charityObject.getString("resourceId"));

                                                                    charityNameDescriptionFilterList.add(charityObject);
                                                                }
                                                                context.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Swapping in the new map keeps it in step with the
                                                                        // rows now shown, so submission can resolve a name
                                                                        // picked from the refined results.
                                                                        charityResourceIdMap = filterIdMap;
                                                                        AutoRecyclerViewAdapter autoRecyclerViewAdapter = (AutoRecyclerViewAdapter) recyclerView.getAdapter();
                                                                        // Reuses the adapter attached when the dialog was
                                                                        // built and hands it the new rows.
                                                                        autoRecyclerViewAdapter.load(charityNameDescriptionFilterList);
                                                                    }
                                                                });
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                    return true;
                                                } else {
                                                    return false;
                                                }
                                            }
                                        });

                                        // Each row shows a charity's name and description. A
                                        // missing key is ignored, so the row keeps whatever text
                                        // it already had.
                                        recyclerView.setAdapter
                                                (new AutoRecyclerViewAdapter(R.layout.vmg_charity_list_row,
                                                        charityNameDescriptionList, null) {
                                                    private TextView title;
                                                    private TextView description;

                                                    @Override
                                                    public void afterOnBindViewHolder(final AutoRecyclerViewHolder holder, final int position) {
                                                        title = (TextView) holder.itemView.findViewById(R.id.tv_title);
                                                        description = (TextView) holder.itemView.findViewById(R.id.tv_description);
                                                        try {
                                                            title.setText(((JSONObject) charityNameDescriptionList.get(position)).getString("name"));
                                                            description.setText(((JSONObject) charityNameDescriptionList.get(position)).getString("description"));
                                                        } catch (Exception ex) {

                                                        }
                                                        // Choosing a row closes the dialog and copies that
                                                        // charity's name into the search box.
                                                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                dialog.cancel();
                                                                try {
                                                                    // setText fires the TextWatcher, which sets a gray
                                                                    // border and the "Unset" tag. The two lines after it
                                                                    // must therefore run afterwards to leave the box
                                                                    // green and tagged "Set".
                                                                    charitySearch.setText(((JSONObject) charityNameDescriptionList.get(position)).getString("name"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                charitySearch.setBackgroundResource(R.drawable.white_bg_green_border);
                                                                charitySearch.setTag("Set");
                                                            }
                                                        });
                                                    }
                                                });

                                        dialog.show();
                                    } catch (Exception ex) {
                                        charitySearch.setBackgroundResource(R.drawable.white_bg_red_border);
                                    }
                                }
                            });

                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            ViewUtilities.showLoadingDialog(context);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            ViewUtilities.dismissLoadingDialog();
                        }
                    }.execute("");
                } else {
                    // The click handler already runs on the UI thread, so this Runnable executes
                    // at once.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopUpHelper.ok(context, context.getString(R.string.CHARITY_NAME_SEARCH_ERROR), true);
                            charitySearch.setBackgroundResource(R.drawable.white_bg_red_border);
                        }
                    });
                }
            }
        });


        return layout;
    }

    /**
     * Inflates the details page. Name and email come from the session user, while title, phone
     * number and date of birth are set by the user.
     */
    private View createMyDetailsScreen(ViewGroup container) {
        View layout = LayoutInflater.from(context).inflate(R.layout.vmg_fundraiser_registration_my_details
                , container, false);
        titleLayout = (FrameLayout) layout.findViewById(R.id.fl_title);
        titleSpinner = (Spinner) layout.findViewById(R.id.spinner_title);
        firstName = (TextView) layout.findViewById(R.id.tv_firstName);
        lastName = (TextView) layout.findViewById(R.id.tv_lastName);
        phoneNumber = (EditText) layout.findViewById(R.id.et_phoneNumber);
        email = (TextView) layout.findViewById(R.id.tv_email);
        dateOfBirth = (TextView) layout.findViewById(R.id.tv_dateOfBirth);

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleSpinner.performClick();
            }
        });
        firstName.setText(MeSession.currentUserModel.getU_fname());
        lastName.setText(MeSession.currentUserModel.getU_lname());
        email.setText(MeSession.currentUserModel.getU_email());

        // Shows the stored date of birth when it can be read. Any failure is logged and leaves the
        // field with the layout's text until a date is picked.
        try {
            PersonalHealthInfoModel personalInfo = new PersonalHealthInfobl(context).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());
            dateOfBirth.setText(PrileLixProperties.fullMonthFullDateDisplayFormat.format(personalInfo.getUhi_DOB()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The picker allows dates from 100 years ago up to 13 years ago. Opened on a given day,
        // the latest selectable date is that same day 13 years earlier.
        final Calendar selectedDate = Calendar.getInstance(Locale.getDefault());
        Calendar minDate = Calendar.getInstance(Locale.getDefault());
        final Calendar maxDate = Calendar.getInstance(Locale.getDefault());
        minDate.add(Calendar.YEAR, -100);
        maxDate.add(Calendar.YEAR, -13);
        // The picker opens on the latest allowed date, not on the date already shown in the field.
        final DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        // The chosen date is written in the display format that submission later
                        // parses, so these two uses of the format must stay matched.
                        dateOfBirth.setText(PrileLixProperties.fullMonthFullDateDisplayFormat.format(selectedDate.getTime()));
                    }
                }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
                maxDate.get(Calendar.DATE));
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        return layout;
    }

    /**
     * Inflates the last page, where the page name is checked for availability and the create
     * button submits data from every page.
     */
    private View createMyPageScreen(ViewGroup container) {
        View layout = LayoutInflater.from(context).inflate(R.layout.vmg_fundraiser_registration_my_page
                , container, false);

        pageName = (EditText) layout.findViewById(R.id.et_pageName);
        // Replaces the reference set by the charity page. That page's listener is already attached
        // to its own view, so both search buttons keep working.
        search = (TextView) layout.findViewById(R.id.tv_search);
        url = (TextView) layout.findViewById(R.id.tv_url);
        createPage = (Button) layout.findViewById(R.id.btn_createPage);
        search = (TextView) layout.findViewById(R.id.tv_search);

        // Needs the details page to exist, since firstName and lastName are read here. Names "A"
        // and "B" give a default page name of "AB", with no space.
        pageName.setText(firstName.getText().toString() + lastName.getText().toString());
        // VMG_URL takes one format argument, the page name, and the watcher below refreshes this
        // preview on every edit.
        url.setText(context.getString(R.string.VMG_URL, pageName.getText().toString()));

        pageName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                url.setText(context.getString(R.string.VMG_URL, pageName.getText().toString()));
                pageName.setBackgroundResource(R.drawable.white_bg_gray_border);
                // An edit invalidates any earlier availability check, so validateStep case 4 fails
                // until a new search confirms the name.
                pageName.setTag("Unset");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String query = pageName.getText().toString().trim();
                // Names of two characters or fewer after trimming are refused before any request
                // is made.
                if (query.trim().length() > 2) {

                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected Void doInBackground(String... incomePeriod) {
                            try {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageName.setBackgroundResource(R.drawable.white_bg_gray_border);
                                    }
                                });
                                // The page name is inserted into the URL path trimmed and
                                // encoded.
                                String BASE_URL = ("https://api.virginmoneygiving.com/fundraisers/v1/urls/%1$s" +
                                        ".json?api_key=YOUR_API_KEY").replace("%1$s", Uri.encode(query));
                                Map<String, String> headers = HttpRequester.ParameterBuilder.getInstance()
                                        .addParameter("Accept", "application/json")
                                        .addParameter("Content-Type", "application/json")
                                        .build();
                                final JSONObject response = HttpRequester.HttpGetRequest(context, BASE_URL,
                                        null, headers, false, false);
                                // An "errors" key means the name cannot be used. The
                                // messageDetails of the first error are offered as alternative
                                // names to pick from.
                                if (response.has("errors")) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageName.setBackgroundResource(R.drawable.white_bg_red_border);
                                            pageName.setTag("Unset");
                                        }
                                    });
                                    JSONArray messages = response.getJSONArray("errors").getJSONObject(0)
                                            .getJSONArray("messageDetails");
                                    final List<String> messagesList = new ArrayList<>();
                                    for (int i = 0; i < messages.length(); i++) {
                                        messagesList.add(messages.getString(i));
                                    }
                                    // The builder is prepared on the background thread, and the
                                    // dialog is shown later on the UI thread.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light);
                                    builder.setTitle("This URL is unavailable. Please select an alternative URL.");
                                    builder.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1
                                            , new ArrayList(messagesList)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {
                                            dialog.cancel();
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setText triggers the watcher, which resets the tag
                                                    // to "Unset". The green border and "Set" tag are
                                                    // applied after it, so a picked suggestion counts as
                                                    // checked.
                                                    pageName.setText(messagesList.get(which));
                                                    pageName.setBackgroundResource(R.drawable.white_bg_green_border);
                                                    pageName.setTag("Set");
                                                }
                                            });
                                        }
                                    });
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.show();
                                        }
                                    });

                                } else {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageName.setBackgroundResource(R.drawable.white_bg_green_border);
                                            pageName.setTag("Set");
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                // Any failure, such as a missing "messageDetails" array or a
                                // failed request, leaves the name marked unchecked with a red
                                // border.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageName.setBackgroundResource(R.drawable.white_bg_red_border);
                                        pageName.setTag("Unset");
                                    }
                                });

                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            ViewUtilities.showLoadingDialog(context);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            ViewUtilities.dismissLoadingDialog();
                        }
                    }.execute("");
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopUpHelper.ok(context, context.getString(R.string.PAGE_NAME_SEARCH_ERROR), true);
                            pageName.setBackgroundResource(R.drawable.white_bg_red_border);
                        }
                    });
                }
            }
        });

        // Submission reads fields from all five pages, so every page must have been instantiated,
        // or the field dereferences throw and the outer catch shows a general error.
        createPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All network work for submission runs in one background task. It builds the
                // account body, gets or creates the account, then creates the page with that
                // account's token.
                new AsyncTask<String, String, Void>() {
                    @Override
                    protected Void doInBackground(String... incomePeriod) {
                        try {
                            JSONObject body = new JSONObject();
                            // The title text is sent as shown; validateStep case 0 treats position
                            // 0 as no title chosen.
                            body.put("title", titleSpinner.getSelectedItem().toString());
                            body.put("forename", firstName.getText().toString());
                            body.put("surname", lastName.getText().toString());
                            body.put("addressLine1", addressLine1.getText().toString());
                            // A blank second address line is left out of the body entirely rather
                            // than sent as an empty string.
                            if (!addressLine2.getText().toString().trim().isEmpty())
                                body.put("addressLine2", addressLine2.getText().toString());
                            body.put("townCity", city.getText().toString());
                            body.put("countyState", state.getText().toString());
                            body.put("postcode", postCode.getText().toString());
                            // Turns the selected display name back into its code. If
                            // countriesIdMap is null this throws, and the outer catch shows the
                            // general error.
                            body.put("countryCode", countriesIdMap.get(country.getSelectedItem().toString()));
                            body.put("preferredTelephone", phoneNumber.getText().toString());
                            body.put("emailAddress", email.getText().toString());
                            body.put("personalUrl", pageName.getText().toString());
                            // Flags are sent as the strings "Y" or "N". The last checkbox is
                            // inverted, so checking it sends "N" for both marketing keys that use
                            // it.
                            body.put("termsAndConditionsAccepted", termsAndConditions.isChecked() ? "Y" : "N");
                            body.put("charityMarketingIndicator", happyForThem.isChecked() ? "Y" : "N");
                            body.put("allCharityMarketingIndicator", happyForCharities.isChecked() ? "Y" : "N");
                            body.put("virginMarketingIndicator", dontWantToBeContactedByVirgin.isChecked() ? "N" : "Y");
                            // The date shown is converted from the display format to the request
                            // format. If it cannot be parsed, the error is logged and the body
                            // goes without a dateOfBirth key.
                            try {
                                body.put("dateOfBirth", PrileLixProperties.CombinedDateFormat
                                        .format(PrileLixProperties.fullMonthFullDateDisplayFormat
                                                .parse(dateOfBirth.getText().toString())));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            body.put("vmgMarketingIndicator", dontWantToBeContactedByVirgin.isChecked() ? "N" : "Y");
                            JSONObject accountRequest = null;

                            // When an earlier run saved an account response under this key, that
                            // response is reused and no account request is sent.
                            if (PreferenceManager.getDefaultSharedPreferences(context).contains("VirginMobileLoginInfo"))
                                accountRequest = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("VirginMobileLoginInfo", null));
                            else {
                                String BASE_URL = String.format("https://api.virginmoneygiving.com/fundraisers/v1/newaccount?redirect_uri=%1$s&api_key=YOUR_API_KEY",
                                        "https://portal.example");
                                Map<String, String> parameters = new HashMap<>();
                                Map<String, String> headers = HttpRequester.ParameterBuilder.getInstance()
                                        .addParameter("Accept", "application/json")
                                        .addParameter("Content-Type", "application/json")
                                        .build();
                                accountRequest = HttpRequester.HttpPostRequest(context
                                        , BASE_URL, parameters, headers, body.toString(), false);
                            }
                            // Errors from the account step are joined one per line into a single
                            // popup, and the page request is skipped.
                            if (accountRequest.has("errors")) {
                                final StringBuilder error = new StringBuilder();
                                JSONArray errors = accountRequest.getJSONArray("errors");
                                for (int i = 0; i < errors.length(); i++) {
                                    error.append(errors.getJSONObject(i).getString("errorMessage") + "\n");
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PopUpHelper.ok(context, error.toString(), false);
                                    }
                                });
                            } else {
                                // The account response is saved only on success and only when none
                                // is stored yet. commit writes synchronously on this background
                                // thread before the page request starts.
                                if (!PreferenceManager.getDefaultSharedPreferences(context).contains("VirginMobileLoginInfo"))
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString("VirginMobileLoginInfo", accountRequest.toString()).commit();

                                JSONObject registerRequest = new JSONObject();
                                registerRequest.put("activityCode", "");
                                registerRequest.put("eventResourceId", "a283ac5b-3375-4589-999b-2e277d6d260a");
                                // The title is built from the account's fundraiserName: a name "X"
                                // gives "X fundraising page".
                                registerRequest.put("pageTitle", accountRequest.getString("fundraiserName") + " fundraising page");

                                registerRequest.put("charityContributionIndicator", "N");
                                JSONArray charitySplits = new JSONArray();
                                JSONObject donation = new JSONObject();
                                donation.put("charityResourceId", "5d349d94-3cf7-11e3-80f9-00237d37086c");
                                JSONObject donation2 = new JSONObject();
                                // The picked name must be a key of the map rebuilt by the latest
                                // search. Otherwise searchedCharityId is null, the
                                // equalsIgnoreCase call below throws, and the outer catch shows an
                                // error with no page created.
                                String searchedCharityId = charityResourceIdMap.get(charitySearch.getText().toString());
                                donation2.put("charityResourceId", searchedCharityId);
                                // found is true when the picked charity's id matches, ignoring
                                // case, the resource id of any entry in the activity's static
                                // charityList.
                                boolean found = false;
                                for (VMGCharity vmgCharity : VMGFundRaiserRegistrationActivity.charityList)
                                    if (searchedCharityId.equalsIgnoreCase(vmgCharity.getResourceId()))
                                        found = true;
                                // For a listed charity, the picked one gets 80 percent and the
                                // fixed charity 20. For any other charity, the split is 60 and 40.
                                if (found) {
                                    donation.put("charitySplitPercent", 20);
                                    donation2.put("charitySplitPercent", 80);
                                } else {
                                    donation.put("charitySplitPercent", 40);
                                    donation2.put("charitySplitPercent", 60);
                                }
                                // If the picked charity is the fixed one, a single split of 100
                                // percent is sent. Otherwise both splits go, with the picked
                                // charity first.
                                if (donation2.getString("charityResourceId").equals(donation.getString("charityResourceId")))
                                    donation.put("charitySplitPercent", 100);
                                else
                                    charitySplits.put(donation2);
                                charitySplits.put(donation);
                                registerRequest.put("charitySplits", charitySplits);

                                // A target is sent only when the field is non-empty and above
                                // zero, and "250" is sent as "250.0" through
                                // String.valueOf(float). Text that is not a number throws here and
                                // reaches the general error popup.
                                if (!plannedAmount.getText().toString().trim().isEmpty() && Float.parseFloat(plannedAmount.getText().toString()) > 0)
                                    registerRequest.put("fundraisingTarget", String.valueOf(Float.parseFloat(plannedAmount.getText().toString())));

                                // Converts the zero-based spinner position into a month count, so
                                // position 2 sends "3".
                                registerRequest.put("postEventFundraisingInterval", String.valueOf(months.getSelectedItemPosition() + 1));
                                registerRequest.put("teamPageIndicator", "N");

                                // The page is created under the account's resourceId and
                                // authorised below with its accessToken, both read from the
                                // account response.
                                String BASE_URL = String.format("https://api.virginmoneygiving.com/fundraisers/v1/account/secure/%1$s/newpage?api_key=YOUR_API_KEY",
                                        accountRequest.getString("resourceId"));

                                Map<String, String> parameters = new HashMap<>();
                                Map<String, String> headers = HttpRequester.ParameterBuilder.getInstance()
                                        .addParameter("Accept", "application/json")
                                        .addParameter("Content-Type", "application/json")
                                        .addParameter("Authorization", "Bearer " + accountRequest.getString("accessToken"))
                                        .build();
                                JSONObject newPageResponse = HttpRequester.HttpPostRequest(context
                                        , BASE_URL, parameters, headers, registerRequest.toString(), false);
                                if (newPageResponse.has("errors")) {
                                    final StringBuilder error = new StringBuilder();
                                    JSONArray errors = newPageResponse.getJSONArray("errors");
                                    for (int i = 0; i < errors.length(); i++) {
                                        error.append(errors.getJSONObject(i).getString("errorMessage") + "\n");
                                    }
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopUpHelper.ok(context, error.toString(), false);
                                        }
                                    });
                                } else {
                                    // When creationSuccessful is false and no errors came back,
                                    // nothing is shown and the user stays on the form.
                                    if (newPageResponse.getBoolean("creationSuccessful")) {

                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "Your VirginMoneyGiving page has been successfully linked.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        // NEW_TASK together with CLEAR_TASK starts the home screen
                                        // as the root of a fresh task, which removes the
                                        // registration screens from the back stack.
                                        Intent in = new Intent(context, ACHomeActivity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(in);
                                    }
                                }

                            }
                        } catch (Exception ex) {
                            // Any exception in the chain ends here with one generic popup, whether
                            // it comes from a null widget, a missing JSON key or a failed request.
                            ex.printStackTrace();
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PopUpHelper.ok(context, "Your VirginMoneyGiving page could not be created. Please check your details and try again.", false);
                                }
                            });
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        ViewUtilities.showLoadingDialog(context);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        ViewUtilities.dismissLoadingDialog();
                    }
                }.execute("");

            }
        });
        return layout;
    }

    /**
     * Inflates the consent page. Its four checkboxes feed the marketing flags, and the terms box
     * is also checked by validateStep.
     */
    private View createTermsAndConditionsScreen(ViewGroup container) {
        View layout = LayoutInflater.from(context).inflate(R.layout.vmg_fundraiser_registration_terms_and_conditions
                , container, false);

        termsAndConditions = (CheckBox) layout.findViewById(R.id.cb_termsAndConditions);
        happyForThem = (CheckBox) layout.findViewById(R.id.cb_happyForThem);
        happyForCharities = (CheckBox) layout.findViewById(R.id.cb_happyForCharities);
        dontWantToBeContactedByVirgin = (CheckBox) layout.findViewById(R.id.cb_dontWantToBeContactedByVirgin);

        // The label is HTML. LinkMovementMethod makes its links tappable rather than merely
        // styled.
        termsAndConditions.setText(Html.fromHtml(context.getString(R.string.VMG_AGREE_TO_TERMS_AND_CONDITIONS)));
        termsAndConditions.setMovementMethod(new LinkMovementMethod());
        return layout;
    }

    /**
     * Checks one page, using the same indices as instantiateItem, and returns its error messages,
     * which are empty when the page passes. It also recolours the checked fields, red for failures
     * and gray otherwise. The page's widgets must already exist, or this throws.
     */
    List<String> validateStep(int step) {
        List<String> errors = new ArrayList<>();
        switch (step) {
            case 0:
                if (titleSpinner.getSelectedItemPosition() == 0) {
                    errors.add(context.getString(R.string.NAME_TITLE_ERROR));
                    titleSpinner.setBackgroundResource(R.drawable.white_bg_red_border);
                } else {
                    titleSpinner.setBackgroundResource(R.drawable.white_bg_gray_border);
                }
                // The trimmed length must be between 6 and 16 inclusive. "12345" has length 5 and
                // fails, while "123456" passes.
                if (phoneNumber.getText().toString().trim().length() < 6 || phoneNumber.getText().toString().trim().length() > 16) {
                    errors.add(context.getString(R.string.PHONE_NUMBER_ERROR));
                    phoneNumber.setBackgroundResource(R.drawable.white_bg_red_border);
                } else {
                    phoneNumber.setBackgroundResource(R.drawable.white_bg_gray_border);
                }
                break;
            case 1:
                if (addressLine1.getText().toString().trim().isEmpty()) {
                    errors.add(context.getString(R.string.ADDRESS_ERROR));
                    addressLine1.setBackgroundResource(R.drawable.white_bg_red_border);
                } else {
                    addressLine1.setBackgroundResource(R.drawable.white_bg_gray_border);
                }

                if (city.getText().toString().trim().isEmpty()) {
                    errors.add(context.getString(R.string.CITY_ERROR));
                    city.setBackgroundResource(R.drawable.white_bg_red_border);
                } else {
                    city.setBackgroundResource(R.drawable.white_bg_gray_border);
                }

                if (state.getText().toString().trim().isEmpty()) {
                    errors.add(context.getString(R.string.STATE_ERROR));
                    state.setBackgroundResource(R.drawable.white_bg_red_border);
                } else {
                    state.setBackgroundResource(R.drawable.white_bg_gray_border);
                }
                // Applies only when exactly this name is selected: the post code must then be 1 to
                // 8 characters after trimming. For any other country, any post code passes, even
                // an empty one.
                if (country.getSelectedItem().toString().equals("United Kingdom") &&
                        (postCode.getText().toString().trim().isEmpty() || postCode.getText().toString().trim().length() > 8)) {
                    errors.add(context.getString(R.string.POSTCODE_ERROR));
                    postCode.setBackgroundResource(R.drawable.white_bg_red_border);
                } else
                    postCode.setBackgroundResource(R.drawable.white_bg_gray_border);

                break;
            case 2:
                // Only the terms box is required; the other three boxes are optional.
                if (!termsAndConditions.isChecked()) {
                    errors.add(context.getString(R.string.TERMS_AND_CONDITIONS_ERROR));
                }
                break;
            case 3:
                // Passes only after a result was picked in the charity dialog. Typed text alone
                // leaves the tag null or "Unset".
                if (charitySearch.getTag() == null || !charitySearch.getTag().toString().equals("Set")) {
                    errors.add(context.getString(R.string.CHARITY_NAME_NOT_SELECTED_ERROR));
                }
                break;
            case 4:
                // Passes only after a successful availability check or a picked suggestion has set
                // the tag to "Set".
                if (pageName.getTag() == null || !pageName.getTag().toString().equals("Set")) {
                    errors.add(context.getString(R.string.PAGE_NAME_NOT_ENTERED_ERROR));
                }
                break;
        }
        return errors;
    }

    @Override
    public int getCount() {
        // Five pages, matching the cases in instantiateItem and validateStep.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself as the key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view. The fields still refer to its widgets, so validation and
        // submission can read a page that is off screen.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = null;
        // Positions map to details, address, consent, charity and page name, in that order.
        // validateStep uses the same numbering.
        switch (position) {
            case 0:
                layout = createMyDetailsScreen(container);
                break;
            case 1:
                layout = createAddressDetailsScreen(container);
                break;
            case 2:
                layout = createTermsAndConditionsScreen(container);
                break;
            case 3:
                layout = createChooseCharityScreen(container);
                break;
            case 4:
                layout = createMyPageScreen(container);
                break;
        }
        container.addView(layout);
        return layout;
    }
}
