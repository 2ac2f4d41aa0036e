/*
 * Binds the answer options of one baseline assessment question to list rows, choosing a row layout
 * and behavior from the question's numeric type. Type 1 rows are multi-select check items, types 3
 * and 5 are single-select check items, type 2 rows carry unit, amount and percentage spinners, and
 * type 4 rows each stand for one past day and collect the drinks logged for it through two
 * dialogs. Each row writes the user's picks into the question's selected-options list and into
 * static fields of BaselineAssessmentActivity (optionSelected, currentQuestionUuid). That activity
 * also supplies the shared question, metric and percentage lists used for lookups by uuid, id or
 * text. A static helper converts amounts between decimal strings and a
 * whole-plus-fraction-character display form.
 */
package com.milario.prilelix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter whose items are the question's options. getView builds a new view on every call, so
 * per-row state lives in the BaselineOption objects and in the shared selection list rather than
 * in views.
 */
class BaselineOptionsAdapter extends ArrayAdapter<BaselineOption> {

    /**
     * Used to inflate rows, build spinner adapters and create dialogs.
     */
    private Context context;
    /**
     * Loaded once here and applied to every check row in createCheckBoxOptions.
     */
    private Typeface tf;
    /**
     * Selection list shared with baselineQuestion. Rows mutate it and hand it back through
     * setSelectedOptions, so the question and this adapter see the same picks.
     */
    private List<BaselineOption> selectedOptions;
    /**
     * Its type decides the layout in getView and the click behavior in createCheckBoxOptions.
     */
    private BaselineQuestion baselineQuestion;

    /**
     * Falls back to an empty list when the question has no options, so the superclass never gets
     * null.
     */
    public BaselineOptionsAdapter(Context context, BaselineQuestion baselineQuestion) {
        super(context, R.layout.baseline_option_row, baselineQuestion.getOptions() != null ? baselineQuestion.getOptions() : new ArrayList<BaselineOption>());
        this.context = context;
        Calendar cal = Calendar.getInstance();
        // Read from the app's assets by path; a missing file makes createFromAsset fail here, at
        // construction.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/VarelaRound-Regular.otf");

        // Date questions that arrive with no options get seven generated ones.
        if (baselineQuestion.getType() == 4) {
            List<BaselineOption> options = baselineQuestion.getOptions();
            if (options == null || options.isEmpty()) {
                if (options == null)
                    options = new ArrayList<BaselineOption>();

                // one option per day for the last seven days
                for (int i = 0; i < 7; i++) {
                    BaselineOption option = new BaselineOption();
                    // A day is subtracted before each option is built, so the first option is one
                    // day before now and the seventh is seven days before, each at the current
                    // time of day. The text is epoch milliseconds, which createDateOptions parses
                    // back with Long.parseLong.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    option.setOption(String.valueOf(cal.getTime().getTime()));
                    // Goes through the adapter's add, so each generated day becomes a list item
                    // without rebuilding the adapter.
                    add(option);
                }
            }

        }
        // Reuses a selection already stored on the question, so earlier answers show as checked
        // when the page is rebuilt.
        selectedOptions = baselineQuestion.getSelectedOptions();
        if (selectedOptions == null)
            selectedOptions = new ArrayList<BaselineOption>();
        this.baselineQuestion = baselineQuestion;
    }

    /**
     * Sets up one check row: it shows the option text, toggles or replaces the selection on click,
     * and on every bind syncs the check mark and the activity's answered state from
     * selectedOptions.
     */
    private void createCheckBoxOptions(View parent, final BaselineOption option, final boolean differentAnswers){
        final CheckedTextView cb = (CheckedTextView) parent.findViewById(R.id.ctv_option);
        cb.setTypeface(tf);;

        // The check mark drawable is set on each bind because every row view is newly inflated.
        cb.setCheckMarkDrawable(R.drawable.cb_darkbluebg_whitecheck);

        cb.setText(option.getOption());
        // The option with this fixed uuid never keeps a next-question link. Whenever its row is
        // bound, a non-blank next uuid is cleared, so clicking it sets currentQuestionUuid to
        // null.
        if (option.getOptionUuid().equals("321ac2e421a7454b3647d495e7aa5a7568") && (option.getNextQuestionUuid() != null && option.getNextQuestionUuid().trim().length() > 0))
            option.setNextQuestionUuid(null);


        cb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // type 1 allows several answers, types 3 and 5 only one
                if (baselineQuestion.getType() == 1) {
                    // The new check state comes from membership before the list changes. An option
                    // not yet selected becomes checked and is added; one already selected becomes
                    // unchecked and is removed.
                    cb.setChecked(!selectedOptions.contains(option));

                    if (cb.isChecked())
                        selectedOptions.add(option);
                    else {
                        selectedOptions.remove(option);
                    }


                    //look up the next question by its uuid
                    BaselineQuestion q = new BaselineQuestion();
                    // Only the uuid is set on this probe; it is replaced below by the matching
                    // question from the shared list, or by null.
                    q.setQuestionUuid(option.getNextQuestionUuid());

                    // indexOf finds the question by equality with this probe, which carries only
                    // the uuid, whose equals throws on a null uuid. With no match it returns -1.
                    int qIndex = q.getQuestionUuid() != null ? BaselineAssessmentActivity.questions.indexOf(q) : -1;
                    q = qIndex >= 0 ? BaselineAssessmentActivity.questions.get(qIndex) : null;

                    //a spinner question gets the selected options as its own
                    if (q != null && q.getType() == 2) {
                        // When the follow-up question is a spinner question, its option list
                        // mirrors the options checked here. For example, ticking two items gives
                        // the next page two spinner rows.
                        List<BaselineOption> subOptions = q.getOptions();
                        // A copy goes into the follow-up question with its next uuid pointed at
                        // one fixed question, so the original option keeps its own link. Removal
                        // on untick relies on BaselineOption equality matching the earlier copy.
                        BaselineOption displayOption = new BaselineOption(option);
                        displayOption.setNextQuestionUuid("30d29f5a32e16e42749078606ba7e5e01");
                        if (subOptions == null) {
                            subOptions = new ArrayList<BaselineOption>();
                            q.setOptions(subOptions);
                        }

                        // Tests membership after the toggle above, so this follows the new state.
                        if (selectedOptions.contains(option))
                            subOptions.add(displayOption);
                        else {
                            subOptions.remove(displayOption);
                        }
                    }
                }
                else if (baselineQuestion.getType() == 3 || baselineQuestion.getType() == 5) {
                    // Clicking the option that is already selected changes nothing. Clicking
                    // another replaces the whole selection with it, and notifyDataSetChanged
                    // rebinds every row, so the previous pick's mark clears through the sync
                    // further down.
                    if (!selectedOptions.contains(option)) {
                        selectedOptions.clear();
                        selectedOptions.add(option);
                        BaselineOptionsAdapter.this.notifyDataSetChanged();
                    }
                }

                // Recomputed after each click, so unticking the last type 1 option turns it false
                // again.
                BaselineAssessmentActivity.optionSelected = selectedOptions.size() > 0;

                // Taken from the clicked option even when a type 1 click unticked it, so the last
                // option clicked decides the next question.
                BaselineAssessmentActivity.currentQuestionUuid = option.getNextQuestionUuid();

            }
        });

        // Runs on each bind because the view is new and its check state has to come from the list,
        // not from the view.
        if (selectedOptions.contains(option)){
            cb.setChecked(true);
        }
        else{
            cb.setChecked(false);
        }
        // Hands the shared list to the question, so a question that started with no selection now
        // holds this list.
        baselineQuestion.setSelectedOptions(selectedOptions);

        // On bind, the first selected option drives navigation, so for a multi-select question the
        // next question follows the earliest pick still in the list.
        if (selectedOptions.size() > 0) {
            BaselineAssessmentActivity.optionSelected = true;
            BaselineAssessmentActivity.currentQuestionUuid = selectedOptions.get(0).getNextQuestionUuid();
        }
    }

    /**
     * Sets up a row with three spinners: units listing the option's metric names, percentages
     * listing its percentage texts, and amounts whose choices depend on the chosen unit. Each
     * change records ids or the value on the option and moves the option to the end of the
     * question's selection.
     */
    private void createSpinnerOptions(View parent, final BaselineOption option) {
        TypefacedTextView tv = (TypefacedTextView) parent.findViewById(R.id.tv_option);
        final Spinner metricSpinner = (Spinner) parent.findViewById(R.id.spinner_units);
        final Spinner optionValueSpinner = (Spinner) parent.findViewById(R.id.spinner_consumption);
        final Spinner percentageSpinner = (Spinner) parent.findViewById(R.id.spinner_percentage);

        tv.setText(option.getOption());

        List<String> metrics = new ArrayList<String>();

        // Entries keep the order of the option's own metrics; the index lookup near the end of
        // this method relies on this list.
        for (BaselineMetric metric : option.getMetrics()) {
            metrics.add(metric.getName());
        }

        metricSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, metrics));
        List<String> percentages = new ArrayList<String>();

        for (BaselinePercentage p : option.getPercentages()) {
            percentages.add(p.getPercentage());
        }

        // Percentage texts come from the option, but the id is resolved against the activity's
        // global list in the listener below.
        percentageSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, percentages));
        percentageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen text back to an id by matching text in the global percentage
                // list; with no match the option keeps its previous id.
                for (BaselinePercentage p : BaselineAssessmentActivity.percentages) {
                    if (p.getPercentage().equals(parent.getSelectedItem().toString())) {
                        option.setSelectedPercentageId(p.getPercentageId());
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        metricSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each known unit name fixes the metric id stored on the option (1 to 8) and the
                // amount choices. An unknown name leaves the id unchanged and the amount spinner
                // empty.
                List<String> options = new ArrayList<String>();
                if (parent.getSelectedItem().toString().equals("Can(s)")) {
                    option.setSelectedMetricId(1);
                    for (int i = 1; i <= 15; i++) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Bottle(s)")) {
                    option.setSelectedMetricId(2);
                    // Quarter steps are exact in float, so String.valueOf yields 0.25, 0.5, 0.75,
                    // 1.0 and so on up to 5.0. Dropping those ending in .75 leaves 15 amounts;
                    // 1.25, for example, becomes "1" followed by the character for code point 188.
                    for (float i = 0.25f; i <= 5.0f; i+=0.25f) {
                        String str = String.valueOf(i);
                        if (str.endsWith(".75"))
                            continue;

                        options.add(BaselineOptionsAdapter.fractionValueConverter(str, true));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Pint(s)")) {
                    option.setSelectedMetricId(3);
                    for (int i = 1; i <= 20; i++) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Glass(es)")) {
                    option.setSelectedMetricId(4);
                    for (int i = 1; i <= 25; i++) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Measures")) {
                    option.setSelectedMetricId(5);
                    // Measures step by two: 2, 4, 6 and 8.
                    for (int i = 2; i <= 8; i+=2) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Small(125ml)")) {
                    option.setSelectedMetricId(6);
                    for (int i = 1; i <= 15; i++) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Medium(175ml)")) {
                    option.setSelectedMetricId(7);
                    for (int i = 1; i <= 15; i++) {
                        options.add(String.valueOf(i));
                    }
                }
                else if (parent.getSelectedItem().toString().equals("Large(250ml)")) {
                    option.setSelectedMetricId(8);
                    for (int i = 1; i <= 15; i++) {
                        options.add(String.valueOf(i));
                    }
                }

                // A new adapter replaces the amount list whenever the unit changes, so the earlier
                // amount selection is lost unless it is restored below.
                optionValueSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, options));

                // Restores the stored amount by its text, which must match an entry of the new
                // list exactly, such as a converted bottle amount.
                if (option.getValue() != null && option.getValue().trim().length() > 0) {
                    int spinnerPosition = ((ArrayAdapter<String>)optionValueSpinner.getAdapter()).getPosition(option.getValue());
                    optionValueSpinner.setSelection(spinnerPosition);
                }

                List<BaselineOption> selectedOptions = baselineQuestion.getSelectedOptions();

                if (selectedOptions == null)
                    selectedOptions = new ArrayList<BaselineOption>();

                // Remove then add keeps a single entry per option, as BaselineOption equality
                // decides, and moves it to the end of the selection.
                if (selectedOptions.contains(option))
                    selectedOptions.remove(option);

                selectedOptions.add(option);

                baselineQuestion.setSelectedOptions(selectedOptions);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        optionValueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored exactly as shown, so bottle amounts keep their fraction-character form
                // rather than a decimal.
                option.setValue(parent.getSelectedItem().toString());

                // Same remove-then-append step as the unit listener, so picking an amount also
                // moves this option to the end.
                List<BaselineOption> selectedOptions = baselineQuestion.getSelectedOptions();

                if (selectedOptions == null)
                    selectedOptions = new ArrayList<BaselineOption>();

                if (selectedOptions.contains(option))
                    selectedOptions.remove(option);

                selectedOptions.add(option);

                baselineQuestion.setSelectedOptions(selectedOptions);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A stored metric id is turned back into a name through the activity's metric list, then
        // into this row's spinner index, so the unit listener rebuilds the amount list and
        // restores the saved value.
        if (option.getSelectedMetricId() > 0) {
            for (BaselineMetric metric : BaselineAssessmentActivity.metrics) {
                if (metric.getMetricId() == option.getSelectedMetricId()) {
                    metricSpinner.setSelection(metrics.indexOf(metric.getName()));
                    break;
                }
            }
        }

        // Spinner rows mark the question as answered as soon as they are bound, whatever the user
        // picks; the last row bound sets the next question.
        BaselineAssessmentActivity.currentQuestionUuid = option.getNextQuestionUuid();
        BaselineAssessmentActivity.optionSelected = true;
    }

    /**
     * Sets up one day row: it shows the date and weekday from the option's timestamp, opens a
     * drink list dialog on tap, and lists the drinks logged for that day inside the row.
     */
    private void createDateOptions(View parent, final BaselineOption option) {
        TypefacedTextView date = (TypefacedTextView) parent.findViewById(R.id.tv_date);
        TypefacedTextView day = (TypefacedTextView) parent.findViewById(R.id.tv_day);
        final LinearLayout drinksHolder = (LinearLayout) parent.findViewById(R.id.ll_drinksHolder);

        final Calendar cal = Calendar.getInstance();
        // The option text must be epoch milliseconds, as the constructor generates; other text
        // makes parseLong throw NumberFormatException.
        cal.setTimeInMillis(Long.parseLong(option.getOption()));
        date.setText(PrileLixProperties.dayMonthDisplayFormat.format(cal.getTime()));
        // The weekday name follows the device's default locale.
        day.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        drinksHolder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
                // requestFeature has to run before setContentView; Android rejects window features
                // requested after the content is set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.baseline_drink_list);
                final ListView lv = (ListView) dialog.findViewById(R.id.lv_drinkList);
                final TypefacedTextView tvNoDrinksAdded = (TypefacedTextView) dialog.findViewById(R.id.tv_noDrinksAdded);
                final ImageView ivAdd = (ImageView) dialog.findViewById(R.id.iv_add);
                TypefacedTextView date = (TypefacedTextView) dialog.findViewById(R.id.tv_title);
                date.setText(PrileLixProperties.dayMonthDisplayFormat.format(cal.getTime()));

                Button button = (Button) dialog.findViewById(R.id.btn_done);

                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // A day with no drinks gets a fresh empty list here that is not stored on the
                // option; the Done handler stores its own list.
                List<BaselineOption> subOptions = option.getSubOptions();
                if (subOptions == null)
                    subOptions = new ArrayList<BaselineOption>();

                // The list adapter also receives the day option itself along with its drinks.
                lv.setAdapter(new BaselineDrinkListAdapter(context, subOptions, option));

                // The add dialog's spinners are filled from one fixed drink question looked up in
                // the shared question list.
                ivAdd.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Dialog addDrinkDialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
                        addDrinkDialog.setContentView(R.layout.baseline_add_drink);
                        addDrinkDialog.setTitle("Add your drink");

                        final Spinner drinkNames = (Spinner) addDrinkDialog.findViewById(R.id.spinner_drinkName);
                        final Spinner consumption = (Spinner) addDrinkDialog.findViewById(R.id.spinner_consumption);
                        final Spinner units = (Spinner) addDrinkDialog.findViewById(R.id.spinner_units);
                        final Spinner percentage = (Spinner) addDrinkDialog.findViewById(R.id.spinner_percentage);

                        BaselineQuestion question = new BaselineQuestion();
                        question.setQuestionUuid("150e6fcd1542da8754ab660110088a388");

                        // indexOf matches the probe by uuid, as described above; the options of
                        // the fetched question are the drink choices.
                        question = BaselineAssessmentActivity.questions.get(BaselineAssessmentActivity.questions.indexOf(question));

                        List<BaselineOption> options = question.getOptions();

                        List<String> names = new ArrayList<String>();
                        List<String> metrics = new ArrayList<String>();
                        List<String> percentages = new ArrayList<String>();

                        // Inside this loop, option is the drink choice and shadows the day option.
                        // Units and percentages gather the entries of every drink until a drink is
                        // picked in the listener below.
                        for (BaselineOption option : options) {
                            names.add(option.getOption());

                            for (BaselineMetric metric : option.getMetrics()) {
                                metrics.add(metric.getName());
                            }

                            for (BaselinePercentage p : option.getPercentages()) {
                                percentages.add(p.getPercentage());
                            }
                        }

                        drinkNames.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, names));
                        units.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, metrics));
                        percentage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, percentages));

                        // Picking a drink narrows the unit and percentage spinners to that drink's
                        // own lists.
                        drinkNames.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                BaselineQuestion question = new BaselineQuestion();
                                question.setQuestionUuid("150e6fcd1542da8754ab660110088a388");

                                question = BaselineAssessmentActivity.questions.get(BaselineAssessmentActivity.questions.indexOf(question));

                                for (BaselineOption drinkOption : question.getOptions()) {
                                    // Drinks are matched by their display name, so two drink
                                    // choices with the same name would resolve to the first one.
                                    if (drinkOption.getOption().equals(parent.getItemAtPosition(position).toString())) {
                                        List<String> metrics = new ArrayList<String>();
                                        for (BaselineMetric m : drinkOption.getMetrics()) {
                                            metrics.add(m.getName());
                                        }

                                        List<String> percentages = new ArrayList<String>();
                                        for (BaselinePercentage p : drinkOption.getPercentages()) {
                                            percentages.add(p.getPercentage());
                                        }

                                        units.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, metrics));
                                        percentage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, percentages));

                                        //if drinks were already added for the day, preselect the first one's metric and percentage
                                        if (option.getSubOptions() != null && option.getSubOptions().size() > 0) {
                                            // Starts as an empty metric and is replaced only when
                                            // a global metric has the stored id; the percentage
                                            // below works the same way.
                                            BaselineMetric metric = new BaselineMetric();
                                            for (BaselineMetric m : BaselineAssessmentActivity.metrics) {
                                                if (option.getSubOptions().get(0).getSelectedMetricId() == m.getMetricId()) {
                                                    metric = m;
                                                    break;
                                                }
                                            }

                                            int metricPosition = ((ArrayAdapter<String>)units.getAdapter()).getPosition(metric.getName());

                                            BaselinePercentage selectedPercentage = new BaselinePercentage();
                                            for (BaselinePercentage p : BaselineAssessmentActivity.percentages) {
                                                if (option.getSubOptions().get(0).getSelectedPercentageId() == p.getPercentageId()) {
                                                    selectedPercentage = p;
                                                    break;
                                                }
                                            }

                                            int percentagePosition = ((ArrayAdapter<String>)percentage.getAdapter()).getPosition(selectedPercentage.getPercentage());

                                            // Setting the unit selection makes the unit listener
                                            // rebuild the amount list for that unit.
                                            units.setSelection(metricPosition);
                                            percentage.setSelection(percentagePosition);
                                        }

                                    }
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Builds the same amount lists as the spinner row but records no metric
                        // id; the id is taken from the unit text only when Done is pressed.
                        units.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                List<String> options = new ArrayList<String>();
                                if (parent.getSelectedItem().toString().equals("Can(s)")) {
                                    for (int i = 1; i <= 15; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Bottle(s)")) {
                                    for (float i = 0.25f; i <= 5.0f; i+=0.25f) {
                                        String str = String.valueOf(i);
                                        if (str.endsWith(".75"))
                                            continue;

                                        options.add(BaselineOptionsAdapter.fractionValueConverter(str, true));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Pint(s)")) {
                                    for (int i = 1; i <= 20; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Glass(es)")) {
                                    for (int i = 1; i <= 25; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Measures")) {
                                    for (int i = 2; i <= 8; i+=2) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Small(125ml)")) {
                                    for (int i = 1; i <= 15; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Medium(175ml)")) {
                                    for (int i = 1; i <= 15; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }
                                else if (parent.getSelectedItem().toString().equals("Large(250ml)")) {
                                    for (int i = 1; i <= 15; i++) {
                                        options.add(String.valueOf(i));
                                    }
                                }

                                consumption.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_small_textview, options));

                                // Restores the amount of the day's first logged drink when its
                                // text appears in the new list.
                                if (option.getSubOptions() != null && !option.getSubOptions().isEmpty()) {
                                    BaselineOption dailyOption = option.getSubOptions().get(0);
                                    if (dailyOption.getValue() != null && dailyOption.getValue().trim().length() > 0) {
                                        int spinnerPosition = ((ArrayAdapter<String>)consumption.getAdapter()).getPosition(dailyOption.getValue());
                                        consumption.setSelection(spinnerPosition);
                                   }

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Done builds one drink entry from the four spinners and adds it to the
                        // day.
                        TypefacedTextView done = (TypefacedTextView) addDrinkDialog.findViewById(R.id.tv_done);
                        done.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                 BaselineOption newOption = new BaselineOption();
                                 newOption.setValue(consumption.getSelectedItem().toString());
                                 // The percentage id is found by matching text in the global list;
                                 // with no match no id is set on the new entry.
                                 for (BaselinePercentage p : BaselineAssessmentActivity.percentages) {
                                     if (p.getPercentage().equals(percentage.getSelectedItem().toString())) {
                                         newOption.setSelectedPercentageId(p.getPercentageId());
                                         break;
                                     }
                                 }

                                 // Same name-to-id mapping as the spinner row; an unknown unit
                                 // name sets no metric id.
                                 switch(units.getSelectedItem().toString()) {
                                     case "Can(s)" :
                                        newOption.setSelectedMetricId(1);
                                        break;
                                     case "Bottle(s)" :
                                         newOption.setSelectedMetricId(2);
                                         break;
                                     case "Pint(s)" :
                                         newOption.setSelectedMetricId(3);
                                         break;
                                     case "Glass(es)" :
                                         newOption.setSelectedMetricId(4);
                                         break;
                                     case "Measures" :
                                         newOption.setSelectedMetricId(5);
                                         break;
                                     case "Small(125ml)" :
                                         newOption.setSelectedMetricId(6);
                                         break;
                                     case "Medium(175ml)" :
                                         newOption.setSelectedMetricId(7);
                                         break;
                                     case "Large(250ml)" :
                                         newOption.setSelectedMetricId(8);
                                         break;
                                 }

                                 // The drink name becomes the entry's option text and is used just
                                 // below to find the matching drink choice.
                                 newOption.setOption(drinkNames.getSelectedItem().toString());

                                 BaselineQuestion drinkOption = new BaselineQuestion();
                                 drinkOption.setQuestionUuid("150e6fcd1542da8754ab660110088a388");

                                 drinkOption = BaselineAssessmentActivity.questions.get(BaselineAssessmentActivity.questions.indexOf(drinkOption));
                                 // Copies metrics, percentages and uuid from the drink choice with
                                 // the same name, so the entry carries the same data as the choice
                                 // it came from.
                                 for (BaselineOption opt : drinkOption.getOptions()) {
                                    if (opt.getOption().equals(newOption.getOption())) {
                                        newOption.setMetrics(opt.getMetrics());
                                        newOption.setPercentages(opt.getPercentages());
                                        newOption.setOptionUuid(opt.getOptionUuid());
                                        break;
                                    }
                                 }
                                 List<BaselineOption> subOptions = option.getSubOptions();

                                 // An entry equal to the new one is removed before appending, so
                                 // re-adding a drink replaces it rather than duplicating it, as
                                 // far as BaselineOption equality decides.
                                 if (subOptions == null)
                                    subOptions = new ArrayList<BaselineOption>();
                                 else
                                    subOptions.remove(newOption);

                                 subOptions.add(newOption);

                                 // Stores the list on the day option, so a day's first drink
                                 // creates its drink list here.
                                 option.setSubOptions(subOptions);

                                if (option.getSubOptions().isEmpty())
                                  tvNoDrinksAdded.setVisibility(View.VISIBLE);
                                else
                                  tvNoDrinksAdded.setVisibility(View.GONE);

                                // A new adapter shows the updated drinks in the open list dialog.
                                lv.setAdapter(new BaselineDrinkListAdapter(context, option.getSubOptions(), option));
                                addDrinkDialog.dismiss();
                                // Rebinds all rows, so this day's row redraws its drinks through
                                // the block at the end of createDateOptions.
                                notifyDataSetChanged();
                            }
                        });

                        addDrinkDialog.show();
                    }
                });

                dialog.show();
                // A day with no drinks opens the add dialog straight away, on top of the list
                // dialog.
                if (subOptions.isEmpty()) {
                     tvNoDrinksAdded.setVisibility(View.VISIBLE);
                     ivAdd.performClick();
                }
                else
                     tvNoDrinksAdded.setVisibility(View.GONE);

             }
        });

        // Draws each logged drink into the row's holder, clearing whatever it held first so
        // rebinds do not stack copies, and records the day as answered.
        if (option.getSubOptions() != null && option.getSubOptions().size() > 0) {
            drinksHolder.removeAllViews();

            for (BaselineOption opt : option.getSubOptions()) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View drinkView = inflater.inflate(R.layout.baseline_drink_view, null);
                TypefacedTextView drinkName = (TypefacedTextView) drinkView.findViewById(R.id.tv_drinkName);
                TypefacedTextView drinkUnits = (TypefacedTextView) drinkView.findViewById(R.id.tv_drinkUnits);

                // The percentage and metric fall back to fresh objects when no global entry has
                // the stored id.
                BaselinePercentage p = new BaselinePercentage();
                for (BaselinePercentage percentage : BaselineAssessmentActivity.percentages) {
                   if (percentage.getPercentageId() == opt.getSelectedPercentageId()) {
                       p = percentage;
                       break;
                   }
                }

                drinkName.setText(opt.getOption() + " " + p.getPercentage());

                BaselineMetric metric = new BaselineMetric();

                for (BaselineMetric m : BaselineAssessmentActivity.metrics) {
                   if (m.getMetricId() == opt.getSelectedMetricId()) {
                      metric = m;
                       break;
                   }
                }

                // The amount line reads value then unit name, for example "2 Pint(s)".
                drinkUnits.setText(opt.getValue() + " " + metric.getName());

                drinksHolder.addView(drinkView);

                boolean optionExists = false;
                int position = -1;
                // Any day with at least one drink marks the question answered and sends the user
                // to one fixed next question.
                BaselineAssessmentActivity.optionSelected = true;
                BaselineAssessmentActivity.currentQuestionUuid = "5e0ae273b36696a0ffc3de257be4596fb";

                List<BaselineOption> selectedOptions = baselineQuestion.getSelectedOptions();

                if (selectedOptions == null)
                    selectedOptions = new ArrayList<BaselineOption>();
                else
                    selectedOptions = baselineQuestion.getSelectedOptions();

                //Check if option exists
                for (int i = 0; i < selectedOptions.size(); i++) {
                    // Days are matched by option text, the timestamp, rather than by equals, so an
                    // earlier entry for this day is dropped before the current object is appended.
                    // It runs once per drink with the same result.
                    if (selectedOptions.get(i).getOption().equals(option.getOption())) {
                        optionExists = true;
                        position = i;
                        break;
                    }
                }

                if (optionExists)
                    selectedOptions.remove(position);

                selectedOptions.add(option);

                baselineQuestion.setSelectedOptions(selectedOptions);
            }
        }
    }

    /**
     * Converts an amount between a decimal string and a whole part followed by a fraction
     * character. With onSurvey true, "2.5" gives "2" plus the code point 189 character, "0.25"
     * gives only the code point 188 character, and "3.0" gives "3". With false it goes back: "1"
     * plus the 188 character gives "1.25", and the 189 character alone gives "0.5".
     */
    public static String fractionValueConverter(String valueString, boolean onSurvey) {
        String newString = "";

        if (onSurvey) {
            // Truncates to the whole part; a zero whole part is left out so amounts below one show
            // just the fraction.
            int whole = (int) Float.parseFloat(valueString);

            String w = String.valueOf(whole);
            if (Integer.parseInt(w) < 1)
                 w = "";

            String f = "";
            // Only quarters and halves get a fraction character; any other decimal part is
            // dropped.
            if (valueString.contains(".25")) {
                f = new String(Character.toChars(188));
            }
            else if (valueString.contains(".5")) {
                f = new String(Character.toChars(189));
            }

            newString = w + f;
        }
        else {
            // Only the first character is read as the whole part, and a leading fraction character
            // means zero.
            String w = String.valueOf(valueString.charAt(0));

            if (w.equals(new String(Character.toChars(188))) || w.equals(new String(Character.toChars(189))))
                w = "0";

            String f = "";
            if (valueString.contains(new String(Character.toChars(188)))) {
                f = ".25";
            }
            else if (valueString.contains(new String(Character.toChars(189)))) {
                f = ".5";
            }

            // A whole amount such as "3" gets no decimal part and comes back unchanged.
            newString = w + f;

        }

        return newString;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row without reusing convertView, so every bind reruns a setup
        // method and its side effects on the shared selection and activity state.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BaselineOption qOption = getItem(position);
        View v = null;

        if (baselineQuestion.getType() == 1) {
            v = inflater.inflate(R.layout.baseline_option_row, parent, false);
            // Types 1, 3 and 5 share the check row layout; createCheckBoxOptions tells them apart
            // by the question type on click.
            createCheckBoxOptions(v, qOption, false);
        }
        else if (baselineQuestion.getType() == 2) {
            v = inflater.inflate(R.layout.baseline_option_spinner_row, parent, false);
            createSpinnerOptions(v, qOption);
        }
        else if (baselineQuestion.getType() == 3 || baselineQuestion.getType() == 5) {
            v = inflater.inflate(R.layout.baseline_option_row, parent, false);
            createCheckBoxOptions(v, qOption, true);
        }
        else if (baselineQuestion.getType() == 4) {
            v = inflater.inflate(R.layout.baseline_option_date_row, parent, false);
            createDateOptions(v, qOption);
        }

        // For any type other than 1 to 5, v stays null.
        return v;
    }
}
