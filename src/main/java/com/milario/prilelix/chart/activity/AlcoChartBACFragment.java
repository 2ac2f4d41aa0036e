/*
 * Draws one column of a BAC bar chart for a single reading. When the column's count button is
 * tapped, it shows a popup listing the drinks behind that reading. newInstance stores the reading
 * and writes the height into a static field shared by every instance; onCreateView later reads
 * both to size the bar, choose its colour and place its labels. The reading's
 * user_alcometer_bac_id becomes the id of both the bar and the count button, and the click
 * listener passes that id to drikListView. drikListView then loads the drinks through
 * UserAlcoholConsumptionBL and DrinkBL.
 */
package com.milario.prilelix.chart.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.List;

/*
 * One bar of the alcohol chart, showing a single BAC reading */
public class AlcoChartBACFragment extends Fragment {
    /**
     * Set by newInstance, or replaced in onCreateView from the saved bundle when that bundle holds
     * KEY_CONTENT; onCreateView needs it to be non-null.
     */
    private UserAlcometerBACModel userAlcometerBACModelVal = null;
    /**
     * Kept across clicks so that an open popup can be dismissed before a new one replaces it.
     */
    PopupWindow drinkInfoPopup = null;
    View popupView = null;

    // Declared and initialized constant
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Static, so one value serves every instance: each newInstance call overwrites it, and all
     * fragments then lay out with the height from the latest call.
     */
    static int chartHeight = 0;
    LayoutInflater layoutInflater = null;

    // Paramaterized constructor to call the required function
    public static AlcoChartBACFragment newInstance(UserAlcometerBACModel userAlcometerBACModel, int height_Param) {
        AlcoChartBACFragment alcoChartMainFragment = new AlcoChartBACFragment();
        // The reading is kept in a field, not in the fragment's arguments Bundle.
        alcoChartMainFragment.userAlcometerBACModelVal = userAlcometerBACModel;
        chartHeight = height_Param;
        return alcoChartMainFragment;

    }
    /**
     *Function to call when a event is performed
     */
    public View.OnClickListener drinkCountInfoListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is the reading's user_alcometer_bac_id, set on the count
            // button in onCreateView, so it selects which reading's drinks to list.
            drikListView(v.getId());
        }
    };
    /**
     *Load all the drinks count when a single bar click is performed
     */
    public void drikListView(int user_alc__bac_id) {
        List<UserAlcoholConsumptionModel> ListOfDrinks = new UserAlcoholConsumptionBL(getActivity()).getAlcoholConsumptionForAlcometerBAC(user_alc__bac_id);

        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // More than five drinks selects the multiple_drinks_info layout, and five or fewer selects
        // the other popup layout; six drinks, for example, use the first.
        if (ListOfDrinks != null && ListOfDrinks.size() > 5) {
            popupView = layoutInflater.inflate(R.layout.multiple_drinks_info, (ViewGroup) (getActivity().findViewById(R.id.drink_info_widget)));
        } else {
            popupView = layoutInflater.inflate(R.layout.multilpe_drink_info_popup, (ViewGroup) (getActivity().findViewById(R.id.drink_info_widget)));
        }
        // Dismissing the previous popup before replacing the reference keeps at most one popup
        // from this fragment open.
        if (drinkInfoPopup != null) {
            drinkInfoPopup.dismiss();
        }
        // The size is 300 by 220 density-independent units scaled to pixels, so at displayDensity
        // 2.0 it is 600 by 440. The next line keeps that width but lets the height wrap its
        // content.
        drinkInfoPopup = new PopupWindow(popupView, (int) (300 * CurrentStatus.displayDensity), (int) (220 * CurrentStatus.displayDensity), true);
        drinkInfoPopup.setWindowLayoutMode((int) (300 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout llDrinkListContainer = (LinearLayout) popupView.findViewById(R.id.lldrinkListContainer);
        // Clears the container before the rows for this reading are added.
        llDrinkListContainer.removeAllViews();

        LinearLayout lv_closeBtn = (LinearLayout) popupView.findViewById(R.id.btnClose);
        lv_closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drinkInfoPopup.dismiss();
            }
        });

        // The popup is shown only when at least one drink exists; otherwise a centred toast says
        // there are none and the popup stays hidden.
        if (ListOfDrinks.size() > 0) {
            drinkInfoPopup.showAtLocation((View) getActivity().findViewById(R.id.llChartContainer), Gravity.CENTER, 0, 0);
        } else {
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.NO_DRINKS_ALERT), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        for (int i = 0; i < ListOfDrinks.size(); i++) {
            UserAlcoholConsumptionModel userAlcoholConsumption = ListOfDrinks.get(i);
            // Each consumption row holds only a drink id, so the drink's name is looked up
            // separately, with one query per row.
            DrinkModel drinkModel = new DrinkBL(getActivity()).getDrinkById(userAlcoholConsumption.getUac_d_id());

            LinearLayout drink_list_view = ViewStyle.drink_list_View(new LinearLayout(getActivity()));
            LinearLayout drink_name_style = ViewStyle.drink_list_drink_name(new LinearLayout(getActivity()));
            TextView dnTextView = ViewStyle.drink_name(getActivity());
            dnTextView.setText(drinkModel.getD_name());
            drink_name_style.addView(dnTextView);

            LinearLayout drink_count_style = ViewStyle.drink_list_drink_info(new LinearLayout(getActivity()));
            TextView dnTextViewCount = ViewStyle.drink_name(getActivity());
            dnTextViewCount.setSingleLine(true);
            // The quantity text is kept to one line and cut with an ellipsis at the end when it is
            // too long.
            dnTextViewCount.setEllipsize(TextUtils.TruncateAt.END);
            dnTextViewCount.setText(userAlcoholConsumption.getQuantity_text());
            drink_count_style.addView(dnTextViewCount);
            TextView dnTextViewDRTime = ViewStyle.drink_name(getActivity());
            // The consumed time is formatted with the shared 24-hour format and given an hr
            // suffix.
            dnTextViewDRTime.setText(PrileLixProperties.currentTime24Hr.format(userAlcoholConsumption.getUac_consumed_time()) + " hr");
            drink_count_style.addView(dnTextViewDRTime);

            drink_list_view.addView(drink_name_style);
            drink_list_view.addView(drink_count_style);

            // A separator image follows each drink row.
            ImageView imageView = ViewStyle.drink_history_sep(getActivity());
            llDrinkListContainer.addView(drink_list_view);
            llDrinkListContainer.addView(imageView);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout.LayoutParams rlP = null;
        RelativeLayout rl = new RelativeLayout(getActivity());
        // A reading saved under KEY_CONTENT replaces the one given to newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            userAlcometerBACModelVal = (UserAlcometerBACModel) savedInstanceState.getParcelable(KEY_CONTENT);
        }
        // The bottom 22 percent of the chart height is kept for the drink-count area and the rest
        // is bar space. For chartHeight 500, that gives 110 and 390.
        int drinkCount_Layout_H = (int) (chartHeight * 0.22);
        int bar_h = (chartHeight - drinkCount_Layout_H);
        // Bar height as a percentage of the highest shown BAC value (0.2)
        int bar_element_height_f = (int) (userAlcometerBACModelVal.getBac() / 0.2 * 100.0);
        // Readings up to 0.2 scale the bar within bar_h, and higher readings are capped at full
        // height. With bar_h 390, BAC 0.05 gives 25 percent and 390 * 25 / 100 = 97 pixels, while
        // BAC 0.4 gives 200 percent and the full 390.
        if (bar_element_height_f <= 100) {
            // percentage in one activity position in total activity level.
            bar_element_height_f = ((bar_h * bar_element_height_f) / 100);
        } else {
            bar_element_height_f = bar_h;
        }
        // The outer column is 60 density units wide and bar_h tall, pinned to the top so the count
        // area can sit below it.
        RelativeLayout rl_bac_element = new RelativeLayout(getActivity());
        rlP = new LayoutParams((int) (60 * CurrentStatus.displayDensity), bar_h);
        rlP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl_bac_element.setLayoutParams(rlP);

        // Bar view
        LinearLayout bar_range_layout = new LinearLayout(getActivity());
        // Giving the bar the reading's id lets the label layout use RelativeLayout.ABOVE against
        // it.
        bar_range_layout.setId(userAlcometerBACModelVal.getUser_alcometer_bac_id());
        rlP = new LayoutParams((int) (60 * CurrentStatus.displayDensity), bar_element_height_f);
        // The bar is aligned to the bottom of the column, so a higher reading grows it upward.
        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bar_range_layout.setLayoutParams(rlP);

        // Bar colour by BAC range: green below 0.08, yellow below 0.12, red above
        if (userAlcometerBACModelVal.getBac() < 0.08) {
            bar_range_layout.setBackgroundResource(R.drawable.bac_green);
        } else if (userAlcometerBACModelVal.getBac() >= 0.08 && userAlcometerBACModelVal.getBac() < 0.12) {
            // Boundary values fall into the higher band: exactly 0.08 is yellow and exactly 0.12
            // is red.
            bar_range_layout.setBackgroundResource(R.drawable.bac_yellow);
        } else if (userAlcometerBACModelVal.getBac() >= 0.12) {
            bar_range_layout.setBackgroundResource(R.drawable.bac_red);
        }

        LinearLayout drink_Bac_layout = new LinearLayout(getActivity());
        drink_Bac_layout.setOrientation(LinearLayout.VERTICAL);
        drink_Bac_layout.setGravity(Gravity.CENTER);
        TextView drink_count_data = new TypefacedTextView(getActivity());
        // BAC is shown with the shared alcometerBACformat pattern followed by a percent sign.
        drink_count_data.setText(PrileLixProperties.alcometerBACformat.format(userAlcometerBACModelVal.getBac()) + "%");
        drink_count_data.setGravity(Gravity.CENTER);
        drink_count_data.setTextColor(Color.BLACK);
        drink_count_data.setTextSize(14);
        drink_count_data.setTypeface(null, Typeface.BOLD);

        TextView date_Time_data = new TypefacedTextView(getActivity());
        date_Time_data.setText(PrileLixProperties.currentTime24Hr.format(userAlcometerBACModelVal
                .getConsumed_time()) + " hr");
        date_Time_data.setGravity(Gravity.CENTER);
        date_Time_data.setTextColor(Color.BLACK);
        date_Time_data.setTextSize(12);
        date_Time_data.setTypeface(null, Typeface.BOLD);

        //Color changed based on current value
        if (userAlcometerBACModelVal.getBac() < 0.08) {
            // Below 0.08 the labels sit in the column above the bar in black; from 0.08 upward
            // they go inside the top of the bar and switch to white.
            rlP = new LayoutParams((int) (60 * CurrentStatus.displayDensity), LayoutParams.WRAP_CONTENT);

            rlP.addRule(RelativeLayout.ABOVE, bar_range_layout.getId());
            drink_Bac_layout.setLayoutParams(rlP);
            drink_Bac_layout.addView(drink_count_data);
            drink_Bac_layout.addView(date_Time_data);

            // Labels sit above the bar.
            rl_bac_element.addView(bar_range_layout);
            rl_bac_element.addView(drink_Bac_layout);
        } else {
            rlP = new LayoutParams((int) (60 * CurrentStatus.displayDensity), LayoutParams.WRAP_CONTENT);

            // Labels sit inside the top of the bar
            rlP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            drink_Bac_layout.setLayoutParams(rlP);
            drink_count_data.setTextColor(Color.WHITE);
            date_Time_data.setTextColor(Color.WHITE);
            drink_Bac_layout.addView(drink_count_data);
            drink_Bac_layout.addView(date_Time_data);

            bar_range_layout.addView(drink_Bac_layout);
            rl_bac_element.addView(bar_range_layout);

        }

        // The count area takes the reserved bottom strip, with 7 density units of bottom padding
        // and its contents centred along the bottom edge.
        RelativeLayout Rl_drinkCount = new RelativeLayout(getActivity());
        rlP = new LayoutParams((int) (60 * CurrentStatus.displayDensity), drinkCount_Layout_H);
        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        Rl_drinkCount.setLayoutParams(rlP);
        Rl_drinkCount.setPadding(0, 0, 0, (int) (7 * CurrentStatus.displayDensity));
        Rl_drinkCount.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        ImageButton ib_it_menu = ViewStyle.drink_count_button(new ImageButton(getActivity()));
        // This is the same id as the bar, so the shared listener can pass it to drikListView.
        ib_it_menu.setId(userAlcometerBACModelVal.getUser_alcometer_bac_id());
        ib_it_menu.setOnClickListener(drinkCountInfoListner);

        TextView drink_total_count = ViewStyle.txt_drink_count(getActivity());
        // Zero and negative counts both display as 0.
        drink_total_count.setText((userAlcometerBACModelVal.getDrinksCount() > 0 ? "" + userAlcometerBACModelVal.getDrinksCount() : "0"));
        Rl_drinkCount.addView(ib_it_menu);

        Rl_drinkCount.addView(drink_total_count);

        // The whole column fills its parent's width and is exactly chartHeight tall.
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, chartHeight));
        rl.setGravity(Gravity.CENTER);

        rl.addView(rl_bac_element);
        rl.addView(Rl_drinkCount);

        return rl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to outState beyond what Fragment itself saves.
        super.onSaveInstanceState(outState);
    }
}
