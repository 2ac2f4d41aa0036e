/*
 * Links a user's fundraising account through a sign-in page in a WebView, then either finds an
 * open page for a fixed event or creates a new page. onCreateView builds the sign-in URL from
 * session data. Unless the fragment is in sign-in-only mode, it also watches for the success
 * redirect, reads the authorisation code and fundraiser resource ID from it, and fetches the
 * fundraiser record. userHasAlcoholConcernCharity and checkForEvent then look through that
 * record's open pages. If one matches, the record is saved to default shared preferences and the
 * home activity replaces the task. Otherwise askForOtherCharity shows a charity search form, and
 * createPage trades the code for a token and posts a new page. vmgAuthorizationCode and
 * vmgAccessToken carry the code and token between these steps, so a page error can reopen the form
 * and retry with the same token.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.VMGCharity;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because this fragment takes its mode through a
 * constructor argument. The mode is kept in the arguments too, so the system can make the
 * fragment again after a rotation or a restart.
 */
@SuppressLint("ValidFragment")
public class VMGSignInFragment extends Fragment {

    /**
     * Token endpoint for the authorization_code exchange in createPage.
     */
    public static final String VIRGIN_MONEY_GIVING_AUTHORIZATION = "https://api.virginmoneygiving.com/token";
    /**
     * Joined into VMG_GET_PAGE_DETAILS at class load, so changing it changes the page-details
     * request too.
     */
    public static final String VIRGIN_MONEY_GIVING_FUNDRAISER_API_KEY = "YOUR_VMG_FUNDRAISER_API_KEY";
    /**
     * %1$s is filled with String.replace, not String.format, so the placeholder is literal text
     * swapped for the fundraiser resource ID in shouldOverrideUrlLoading.
     */
    private static final String VMG_GET_FUNDRAISER_DETAILS = "https://api.virginmoneygiving.com/fundraisers/v1/account/%1$s?api_key=YOUR_VMG_API_KEY";
    /**
     * checkForEvent fills both placeholders with replace: %1$s gets the page entry's resourceId
     * and %2$s gets its pageNo.
     */
    private static final String VMG_GET_PAGE_DETAILS = "https://api.virginmoneygiving.com/fundraisers/v1/account/%1$s/pages/%2$s.json?api_key=" + VIRGIN_MONEY_GIVING_FUNDRAISER_API_KEY;
    /**
     * The constructor sets this, but onCreateView reads it back from the arguments and overwrites
     * it. When true, no WebViewClient is set, so the success redirect is never handled.
     */
    private boolean signinOnly = false;
    /**
     * Set and loaded only in onCreateView.
     */
    private WebView webView;
    /**
     * Null until onCreateView fills it. createPage loops over it to choose the charity split
     * percentages.
     */
    ArrayList<VMGCharity> charities = null;
    /**
     * Set from the success redirect and passed back to askForOtherCharity when a page post returns
     * errors, so the retry uses the same code.
     */
    String vmgAuthorizationCode = null;
    /**
     * Null until createPage's first successful exchange, then reused on later calls. It is not
     * kept in the arguments, so a recreated fragment starts with null again.
     */
    String vmgAccessToken = null;

    /**
     * Used when the system recreates the fragment; the mode then comes from the restored arguments
     * read in onCreateView.
     */
    public VMGSignInFragment() {
    }

    public VMGSignInFragment(boolean signinOnly) {
        this.signinOnly = signinOnly;
        // The key "signinOnly" must match the one onCreateView reads, or the mode is lost on
        // recreation.
        Bundle arguments = new Bundle();
        arguments.putBoolean("signinOnly", signinOnly);
        setArguments(arguments);
    }

    private String selectedCharity;

    /**
     * Only builds and shows the form; the work happens in its listeners. object is the fundraiser
     * record handed to createPage, and authorizationCode is handed to createPage as the code to
     * exchange. The method returns as soon as the dialog is shown.
     */
    final void askForOtherCharity(final JSONObject object, final String authorizationCode) {
        final Dialog charityDialog;
        {
            charityDialog = new Dialog(getActivity());
            // requestFeature must run before setContentView; Android throws if a window feature is
            // requested after content is set.
            charityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            charityDialog.setContentView(R.layout.vmg_fundraiser_registration_choose_charity_only);
        }

        // Maps charity name to resourceId. Each search fills it, and the create button reads it.
        // It is a final local so the anonymous listeners below can capture it and share one map.
        final Map<String, String> charityMap = new HashMap<String, String>();

        final TextView searchText = (TextView) charityDialog.findViewById(R.id.tv_search);
        final EditText charitySearchField = (EditText) charityDialog.findViewById(R.id.et_charitySearch);

        final EditText planningAmountField = (EditText) charityDialog.findViewById(R.id.et_planningToRaiseAmount);

        final Spinner monthsSpinner = (Spinner) charityDialog.findViewById(R.id.spinner_months);
        FrameLayout spinnerFrame = (FrameLayout) charityDialog.findViewById(R.id.fl_months);

        Button createPageBtn = (Button) charityDialog.findViewById(R.id.btn_createPage);


        createPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's text is looked up by exact name in charityMap, so only a name from
                // the latest search yields a resource ID. Typed or edited text asks for a pick
                // from the list and leaves the dialog open. If two results share a name, the last
                // one's ID wins.
                if (charityMap.get(charitySearchField.getText().toString()) == null) {
                    PopUpHelper.ok(getActivity(), getString(R.string.CHARITY_NAME_NOT_SELECTED_ERROR), true);
                    return;
                }
                // The spinner position is zero-based, and createPage adds one. The default
                // position 2 becomes a post-event interval of "3". The amount goes over as raw
                // text and createPage parses it.
                createPage(object, authorizationCode, charityMap.get(charitySearchField.getText().toString()), planningAmountField.getText().toString(), monthsSpinner.getSelectedItemPosition());
                // The form closes once createPage returns, whether the page was posted or an
                // exception was only printed there.
                charityDialog.cancel();
            }
        });

        final List<String> months = new ArrayList<String>();

        // Builds 36 entries, "1 month" through "36 months", so a spinner index is always the month
        // count minus one.
        for (int i = 1; i < 37; i++) {
            months.add(i == 1 ? i + " month" : i + " months");
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, months);
        monthsSpinner.setAdapter(adapter);
        // The frame around the spinner forwards taps to it, so tapping anywhere in the frame opens
        // the dropdown.
        spinnerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthsSpinner.performClick();
            }
        });
        // Index 2 is "3 months", the preselected interval.
        monthsSpinner.setSelection(2);

        charitySearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit marks the field gray and "Unset". This also fires when a list row sets
                // the text, which is why the row click sets green and "Set" only after setText.
                charitySearchField.setBackgroundResource(R.drawable.white_bg_gray_border);
                charitySearchField.setTag("Unset");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The query is trimmed once here. The length check therefore needs at least three
                // non-space characters: "ab" gets an error, "abc" is searched.
                final String query = charitySearchField.getText().toString().trim();

                if (query.trim().length() > 2) {
                    // doInBackground only posts a Runnable to the UI thread and returns. The
                    // request and the results dialog therefore run on the UI thread, between the
                    // loading dialog shown in onPreExecute and its dismissal in onPostExecute.
                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected void onPreExecute() {
                            ViewUtilities.showLoadingDialog(getActivity());
                        }

                        @Override
                        protected Void doInBackground(String... strings) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        charitySearchField.setBackgroundResource(R.drawable.white_bg_gray_border);

                                        // GET to the charity search with the query and key as
                                        // parameters and JSON Accept and Content-Type headers.
                                        JSONObject response = HttpRequester.HttpGetRequest(getActivity(), "https://api.virginmoneygiving.com/charities/v1/search",
                                                HttpRequester.ParameterBuilder.getInstance()
                                                        .addParameter("name", query)
                                                        .addParameter("api_key", "YOUR_VMG_API_KEY")
                                                        .build(),
                                                HttpRequester.ParameterBuilder.getInstance()
                                                        .addParameter("Accept", "application/json")
                                                        .addParameter("Content-Type", "application/json")
                                                        .build(), false, false);

                                        // If the response has no "charities" array this throws,
                                        // and the outer catch marks the field red without showing
                                        // the list.
                                        JSONArray jsonArray = response.getJSONArray("charities");
                                        final List<JSONObject> list = new ArrayList<JSONObject>();

                                        // Clearing first means only the latest search can match a
                                        // typed name. Names repeated in one result set keep the
                                        // last resourceId.
                                        charityMap.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);

                                            charityMap.put(json.getString("name"), json.getString("resourceId"));
                                            list.add(json);
                                        }

                                        // This full-screen list dialog shadows the form dialog's
                                        // name. Inside this block, charityDialog.cancel() closes
                                        // the list and leaves the form open.
                                        final Dialog charityDialog;
                                        {
                                            charityDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light);
                                            charityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                            charityDialog.setContentView(R.layout.vmg_charity_search_list);
                                        }


                                        final EditText searchInput = (EditText) charityDialog.findViewById(R.id.et_search);
                                        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                                        final RecyclerView rv = (RecyclerView) charityDialog.findViewById(R.id.rv_list);
                                        rv.setLayoutManager(llm);

                                        // Pressing search on the keyboard inside the list repeats
                                        // the request with the list's own field text and reloads
                                        // the adapter. Any other editor action returns false so
                                        // default handling runs.
                                        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                    try {

                                                        JSONObject response = HttpRequester.HttpGetRequest(getActivity(), "https://api.virginmoneygiving.com/charities/v1/search",
                                                                HttpRequester.ParameterBuilder.getInstance()
                                                                        .addParameter("name", textView.getText().toString().trim())
                                                                        .addParameter("api_key", "YOUR_VMG_API_KEY")
                                                                        .build(),
                                                                HttpRequester.ParameterBuilder.getInstance()
                                                                        .addParameter("Accept", "application/json")
                                                                        .addParameter("Content-Type", "application/json")
                                                                        .build(), false, false);

                                                        JSONArray jsonArray = response.getJSONArray("charities");

                                                        // If parsing fails partway, the map keeps only the
                                                        // entries put before the failure, and the exception
                                                        // is only printed.
                                                        charityMap.clear();
                                                        final List<JSONObject> list = new ArrayList<JSONObject>();
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject json = jsonArray.getJSONObject(i);

                                                            charityMap.put(json.getString("name"), json.getString("resourceId"));
                                                            list.add(json);
                                                        }

                                                        ((AutoRecyclerViewAdapter) rv.getAdapter()).load(list);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    return true;
                                                }
                                                return false;
                                            }
                                        });

                                        // Binds each row from the list at its position. A row
                                        // click closes the list and copies the charity name into
                                        // the form's search field, which is how charityMap later
                                        // finds its resourceId.
                                        final AutoRecyclerViewAdapter itemsAdapter = new AutoRecyclerViewAdapter(R.layout.vmg_charity_list_row, list, null) {

                                            private TextView title;
                                            private TextView description;

                                            @Override
                                            public void afterOnBindViewHolder(final AutoRecyclerViewAdapter.AutoRecyclerViewHolder holder, final int position) {

                                                title = (TextView) holder.itemView.findViewById(R.id.tv_title);
                                                description = (TextView) holder.itemView.findViewById(R.id.tv_description);

                                                // If a result lacks "description", the name is
                                                // already set and only the description is skipped,
                                                // since the exception stops after the first setText.
                                                try {
                                                    title.setText(list.get(position).getString("name"));
                                                    description.setText(list.get(position).getString("description"));
                                                } catch (Exception e) {
                                                }

                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // setText below triggers the text watcher, which
                                                        // sets gray and "Unset". The green border and "Set"
                                                        // tag must come after it to stick.
                                                        charityDialog.cancel();

                                                        try {
                                                            charitySearchField.setText(list.get(position).getString("name"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        charitySearchField.setBackgroundResource(R.drawable.white_bg_green_border);
                                                        charitySearchField.setTag("Set");
                                                    }
                                                });

                                            }
                                        };

                                        // The adapter is attached only after the search listener
                                        // is set up; that listener casts rv.getAdapter() to
                                        // AutoRecyclerViewAdapter.
                                        rv.setAdapter(itemsAdapter);

                                        charityDialog.show();

                                    } catch (Exception e) {
                                        // Red border and "Unset" mark a failed search, such as a
                                        // network error or a response without charities.
                                        charitySearchField.setBackgroundResource(R.drawable.white_bg_red_border);
                                        charitySearchField.setTag("Unset");
                                    }

                                }
                            });
                            
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Dismisses the loading dialog shown in onPreExecute.
                            ViewUtilities.dismissLoadingDialog();
                        }
                    }.execute("");
                } else
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Queries of two or fewer trimmed characters never reach the network;
                            // they get this message and a red border.
                            PopUpHelper.ok(getActivity(), getActivity().getString(R.string.CHARITY_NAME_SEARCH_ERROR), true);
                            charitySearchField.setBackgroundResource(R.drawable.white_bg_red_border);
                            charitySearchField.setTag("Unset");
                        }
                    });
            }
        });

        // Shows the form; everything after this point is driven by its listeners.
        charityDialog.show();
    }

    /**
     * Fetches each page entry's details and returns true if any pageDetails item has an eventName
     * equal to either of the two fixed names. The loop does not stop at a match, so every page is
     * still fetched. An exception ends the scan and returns what was found so far, false if
     * nothing matched before it.
     */
    private boolean checkForEvent(JSONArray vmgPageSummary) {
        boolean isAlcoholConcerned = false;
        try {
            JSONObject vmgJSONObj;
            for (int i = 0; i < vmgPageSummary.length(); i++) {
                vmgJSONObj = vmgPageSummary.getJSONObject(i);

                // String.valueOf takes pageNo as whatever type was stored;
                // userHasAlcoholConcernCharity stores it as the String cut from pageUrl.
                JSONObject getPageDetails = HttpRequester.HttpGetRequest(getActivity(),
                        VMG_GET_PAGE_DETAILS.replace("%1$s", vmgJSONObj.getString("resourceId")).replace("%2$s", String.valueOf(vmgJSONObj.get("pageNo"))), null,
                        HttpRequester.ParameterBuilder.getInstance()
                                .addParameter("Accept", "application/json")
                                .addParameter("Content-Type", "application/json")
                                .build(), false, true);
                // Responses without a pageDetails array are skipped and count as no match.
                if (getPageDetails.has("pageDetails")) {
                    JSONArray pageDetailsArray = getPageDetails.getJSONArray("pageDetails");
                    for (int j = 0; j < pageDetailsArray.length(); j++) {
                        JSONObject json = pageDetailsArray.getJSONObject(j);
                        if (json.has("eventName")) {
                            // The match is exact and case-sensitive; an event name with other
                            // spacing or case does not count.
                            if (json.getString("eventName").equals("2018 Dry Days")
                                    || json.getString("eventName").equals("Dry Days 2018")) {
                                isAlcoholConcerned = true;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAlcoholConcerned;
    }

    /**
     * Exchanges the second argument as an authorization code for a bearer token, on the first call
     * only, then posts the new page with that token. Any exception, including a non-numeric
     * amount, is printed and nothing else happens.
     */
    private void createPage(final JSONObject fundraiser, String accessToken, String selectedCharity, String amountRequired, int selectedMonth) {
        try {
            // Starts from the cached token; when it is non-null, the exchange below is skipped and
            // response stays null until the page post.
            String token = vmgAccessToken;

            // The code can be exchanged only once, so a retry after page errors reuses the token
            // it gave.
            JSONObject response = token != null ? null : HttpRequester.HttpPostRequest(getActivity(), VIRGIN_MONEY_GIVING_AUTHORIZATION,
                    HttpRequester.ParameterBuilder.getInstance()
                            .addParameter("client_id", "YOUR_VMG_API_KEY")
                            .addParameter("redirect_uri", "https://portal.fundraising.example/success")
                            .addParameter("code", accessToken)
                            .addParameter("grant_type", "authorization_code")
                            .build(),
                    HttpRequester.ParameterBuilder.getInstance()
                            .addParameter("Accept", "application/json")
                            .build(), false);

            if (token == null) {
                // A response without access_token throws here, before vmgAccessToken is set, so
                // the next call tries the exchange again.
                token = vmgAccessToken = response.getString("access_token");
            }

            JSONObject pageDetails = new JSONObject();
            pageDetails.put("activityCode", "");
            // The event resource ID is fixed, so every page this method creates is attached to the
            // same event.
            String dryJanuaryEventID = "a283ac5b-3375-4589-999b-2e277d6d260a";
            pageDetails.put("eventResourceId", dryJanuaryEventID);

            // For example, a fundraiserName of "Team Red" gives the title "Team Red fundraising
            // page".
            String pageTitle = fundraiser.getString("fundraiserName") + " fundraising page";
            pageDetails.put("pageTitle", pageTitle);
            pageDetails.put("charityContributionIndicator", "N");

            JSONArray split = new JSONArray();
            // aC is the fixed charity that always gets a share; vC is the charity chosen in the
            // form.
            JSONObject aC = new JSONObject();
            aC.put("charityResourceId", "5d349d94-3cf7-11e3-80f9-00237d37086c");
            JSONObject vC = new JSONObject();
            vC.put("charityResourceId", selectedCharity);

            boolean isVMGCharity = false;

            // selectedCharity is a resource ID picked from the search results. charities is filled
            // in onCreateView, which runs before any dialog can call this.
            for (VMGCharity charity : charities) {
                // Resource IDs are compared without regard to case, so an upper-case ID from the
                // search still matches the fixed list.
                if (selectedCharity.equalsIgnoreCase(charity.getResourceId())) {
                    isVMGCharity = true;
                }
            }

            // A charity from the fixed list gets 80 percent and the fixed charity 20; any other
            // gets 60 and the fixed charity 40. Both pairs add up to 100.
            if (isVMGCharity) {
                aC.put("charitySplitPercent", 20);
                vC.put("charitySplitPercent", 80);
            } else {
                aC.put("charitySplitPercent", 40);
                vC.put("charitySplitPercent", 60);
            }
            split.put(aC);
            split.put(vC);

            pageDetails.put("charitySplits", split);
            // A blank amount, "0" or a negative number sends no target. "250" is sent as "250.0",
            // because the float is turned back into text with String.valueOf.
            if (!amountRequired.trim().isEmpty()) {
                if (Float.parseFloat(amountRequired) > 0) {
                    pageDetails.put("fundraisingTarget", String.valueOf(Float.parseFloat(amountRequired.toString())));
                }
            }
            // Spinner index 0 becomes "1", so the interval is the month count shown in the
            // spinner.
            pageDetails.put("postEventFundraisingInterval", String.valueOf(selectedMonth + 1));
            pageDetails.put("teamPageIndicator", "N");

            // The fundraiser resourceId goes into the URL through replace. The page JSON is the
            // body, and the token goes in a Bearer Authorization header.
            response = HttpRequester.HttpPostRequest(getActivity(),
                    "https://api.virginmoneygiving.com/fundraisers/v1/account/secure/%1$s/newpage?api_key=YOUR_VMG_API_KEY".replace("%1$s", fundraiser.getString("resourceId")),
                    new HashMap<String, String>(),
                    HttpRequester.ParameterBuilder.getInstance()
                            .addParameter("Accept", "application/json")
                            .addParameter("Content-Type", "application/json")
                            .addParameter("Authorization", "Bearer " + token)
                            .build(), pageDetails.toString(), false);

            // Each error's errorMessage becomes one line of the popup. After OK, the form reopens
            // with the stored code, and because the token is cached, the retry posts directly.
            if (response.has("errors")) {
                final StringBuilder message = new StringBuilder();
                JSONArray errors = response.getJSONArray("errors");

                for (int i = 0; i < errors.length(); i++) {
                    message.append(errors.getJSONObject(i).getString("errorMessage") + "\n");
                }

                // The popup is posted to the UI thread with runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PopUpHelper.ok(getActivity(), message.toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                askForOtherCharity(fundraiser, vmgAuthorizationCode);
                            }
                        }, false);
                    }
                });


            } else if (response.getBoolean("creationSuccessful")) {
                // Reached only when the response has no "errors" and creationSuccessful is true.
                // If creationSuccessful is false, nothing happens; if the key is missing,
                // getBoolean throws and the exception is printed.
                Toast.makeText(getActivity(), "Your VirginMoneyGiving page has been successfully linked.", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor mPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // Saves the fundraiser record under the same key the existing-page path in
                // onCreateView uses, so either path leaves the same kind of record.
                mPrefsEditor.putString("VirginMobileLoginInfo", fundraiser.toString());
                mPrefsEditor.commit();

                Intent homeIntent = new Intent(getActivity(), ACHomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so the home activity becomes
                // the root and Back cannot return to sign-in.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(homeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the fundraiser record has no usable personalUrl; pressing OK opens the service's
     * sign-in portal in an outside viewer through ACTION_VIEW.
     */
    private void showPersonalUrlNotFound() {
        PopUpHelper.ok(getActivity(), "Oops! Seems like you don't have a personal URL for your Virgin Money Giving Page. Please click OK to visit our website to fundraise.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("https://uk.virginmoneygiving.com/fundraiser-portal/userSignIn"));
                startActivity(in);
            }
        }, false);
    }

    /**
     * Collects the open pages, those whose pageClosedIndicator is "N". Each becomes an entry of
     * the fundraiser's resourceId and a page number, and the entries go to checkForEvent. With no
     * open pages it returns false without any network call.
     */
    private boolean userHasAlcoholConcernCharity(JSONObject response) {
        JSONArray vmgPageSummary = new JSONArray();
        int pageCount = 0;

        try {
            if (response.has("pageSummary")) {
                JSONArray pageSummary = response.getJSONArray("pageSummary");
                // Counts from 1 but reads index i - 1, so it visits every element from 0 to length
                // - 1.
                for (int i = 1; i <= pageSummary.length(); i++) {
                    JSONObject obj = pageSummary.getJSONObject(i - 1);
                    String pgIndicator = obj.getString("pageClosedIndicator");
                    System.out.println("Fundraiser pgIndicator::" + pgIndicator);
                    if (pgIndicator.equals("N")) {
                        pageCount++;

                        JSONObject pageObj = new JSONObject();
                        pageObj.put("resourceId", response.getString("resourceId"));
                        String pageUrl = obj.getString("pageUrl");
                        // The page number is the text after the last "/"; a pageUrl ending in
                        // "/abc" gives "abc", and a pageUrl with no "/" gives the whole string,
                        // since lastIndexOf returns -1.
                        pageObj.put("pageNo", pageUrl.substring(pageUrl.lastIndexOf("/") + 1));
                        vmgPageSummary.put(pageObj);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the scan; pages already collected are still checked, because
            // pageCount counts them.
            e.printStackTrace();
        }

        if (pageCount > 0) {
            return checkForEvent(vmgPageSummary);
        } else {
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // currentUserModel and currentHealthInfoModel are read from MeSession right after these
        // calls.
        MeSession.checkNGetCurrentUser(getActivity());
        MeSession.checkNGetCurrentUserID(getActivity());
        MeSession.checkNGetHealthInfo(getActivity());
        MeSession.checkNGetUserDeviceInfo(getActivity());

        // The success and failure redirect targets are given here. shouldOverrideUrlLoading below
        // watches for the success one. The user's email is appended as is.
        String vmgURL = "https://connect.virginmoneygiving.com/vmgauthentication-web/vmgconnect/loginStartup.action?" +
                "redirectSuccessURL=https://portal.fundraising.example/success&redirectUnsuccessURL=https://portal.fundraising.example/failure&" +
                "api_key=YOUR_VMG_API_KEY&emailAddress=" + MeSession.currentUserModel.getU_email();

        PersonalHealthInfoModel healthInfo = MeSession.currentHealthInfoModel;
        // The date of birth is added only when health info and its DOB are both present, formatted
        // with PrileLixProperties.CombinedDateFormat.
        if (healthInfo != null && healthInfo.getUhi_DOB() != null) {
            String dobStr = PrileLixProperties.CombinedDateFormat.format(MeSession.currentHealthInfoModel.getUhi_DOB());
            vmgURL += "&dateOfBirth=" + dobStr;
        }

        View v = inflater.inflate(R.layout.virgin_money_giving_signin, container, false);

        webView = (WebView) v.findViewById(R.id.wv_webView);
        // The sign-in page is loaded with JavaScript turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(vmgURL);
        // The arguments are the source of the mode, so a fragment recreated by the system keeps
        // it.
        signinOnly = getArguments().getBoolean("signinOnly");
        // In sign-in-only mode no client is set, so the success redirect just loads in the WebView
        // and no linking happens.
        if (!signinOnly) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Matches by substring, so the success target with any query string is caught
                    // here.
                    if (url.contains("https://portal.fundraising.example/success")) {
                        String authorisationCodeValue = "";
                        String fundraiserResourceId = "";

                        // get the authorisationCode code.
                        // and get the vmg_fundraiser_resource_id
                        int start, end;
                        // 23 is the length of "authorisationCodeValue=". The value runs to the
                        // next "&" or to the end. For
                        // "...authorisationCodeValue=abc&FundraiserResourceId=xyz" this gives
                        // "abc".
                        start = url.indexOf("authorisationCodeValue=") + 23;
                        end = url.indexOf("&", start);
                        authorisationCodeValue = url.substring(start, end == -1 ? url.length() : end);

                        // 21 is the length of "FundraiserResourceId="; the same example gives
                        // "xyz".
                        start = url.indexOf("FundraiserResourceId=") + 21;
                        end = url.indexOf("&", start);
                        fundraiserResourceId = url.substring(start, end == -1 ? url.length() : end);

                        final String authorisationCode = authorisationCodeValue;
                        // Kept in the field so a page error in createPage can reopen the form with
                        // this code.
                        vmgAuthorizationCode = authorisationCodeValue;

                        try {
                            // Fetches the fundraiser record; its personalUrl, pageSummary,
                            // resourceId and fundraiserName drive the rest of the flow.
                            JSONObject response = HttpRequester.HttpGetRequest(getActivity(), VMG_GET_FUNDRAISER_DETAILS.replace("%1$s", fundraiserResourceId), new HashMap<String, String>(),
                                    HttpRequester.ParameterBuilder.getInstance()
                                            .addParameter("Accept", "application/json")
                                            .addParameter("Content-Type", "application/json")
                                            .build(), false, true);
                            if (response.has("personalUrl")) {
                                final String personalUrl = response.getString("personalUrl");
                                // Rejects an empty value and the text "null", which is what
                                // getString gives for a JSON null.
                                if (personalUrl != null && !personalUrl.equals("") && !personalUrl.equals("null")) {
                                    System.out.println("Fundraiser - if(Personal url): ");

                                    // An open page for the fixed event means the account is
                                    // already linked: the record is saved and the home activity
                                    // starts. Otherwise the user picks a charity for a new page.
                                    if (userHasAlcoholConcernCharity(response)) {
                                        Toast.makeText(getActivity(), "Your VirginMoneyGiving page has been successfully linked.", Toast.LENGTH_LONG).show();

                                        SharedPreferences.Editor mPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                        mPrefsEditor.putString("VirginMobileLoginInfo", response.toString());
                                        mPrefsEditor.commit();

                                        Intent homeIntent = new Intent(getActivity(), ACHomeActivity.class);
                                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        getActivity().startActivity(homeIntent);
                                    } else
                                        askForOtherCharity(response, authorisationCode);
                                } else {
                                    showPersonalUrlNotFound();
                                }
                            } else {
                                showPersonalUrlNotFound();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // True keeps the WebView from loading the success target itself. Every
                        // other URL returns false and loads normally.
                        return true;
                    }
                    return false;
                }
            });
        }
        // Fixed charities with their resource IDs. createPage compares only getResourceId against
        // the chosen ID to choose the split.
        charities = new ArrayList<VMGCharity>();
        charities.add(new VMGCharity("Action For Children", "5ca9cf70-3cf7-11e3-80f9-00237d37086c"));
        charities.add(new VMGCharity("Breast Cancer Now", "5cb31df0-3cf7-11e3-80f9-00237d37086c"));
        charities.add(new VMGCharity("British Liver Trust", "5d0930f0-3cf7-11e3-80f9-00237d37086c"));
        charities.add(new VMGCharity("Crisis", "5ca9b13e-3cf7-11e3-80f9-00237d37086c"));
        charities.add(new VMGCharity("Hospice UK", "5cb0bd1c-3cf7-11e3-80f9-00237d37086c"));
        charities.add(new VMGCharity("World Cancer Research Fund (WCRF UK)", "5cb6d9d6-3cf7-11e3-80f9-00237d37086c"));

        return v;
    }
}
