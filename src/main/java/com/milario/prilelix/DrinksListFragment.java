/*
 * Shows the drinks logged for one date as an overlay and offers three exits: close, declare the
 * day drink-free, or add a drink. The date, the calendar's DrinkDay and the calendar adapter
 * arrive through the constructor and are shared with the calendar screen, so changes made here
 * appear there once drinkDaysAdapter is notified. Each exit removes this fragment in its own
 * transaction. The drink-free path also deletes the day's drinks, persists a manual did-not-drink
 * record, and rewrites the calendar activity's static message and drink-free counter.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lint's valid-fragment check is suppressed because state arrives through a constructor with
 * parameters instead of through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class DrinksListFragment extends Fragment {

	Date date;
	List<ACDrinkModel> drinkList;
	DrinkDaysAdapter drinkDaysAdapter;
	DrinkDay drinkDay;

	public DrinksListFragment(Date date, DrinkDay drinkDay, DrinkDaysAdapter dda) {
		this.date = date;
		this.drinkDay = drinkDay;
		this.drinkDaysAdapter = dda;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_drink_list, container, false);
		ListView lw = (ListView) rootView.findViewById(R.id.lv_drinkList);

		final UserAlcoholConsumptionBL bl = new UserAlcoholConsumptionBL(getActivity());

		ImageView iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
		iv_close.setColorFilter(Color.parseColor("#777676"));

        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout1);

        // Consumes clicks so they do not reach views underneath
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager manager = getFragmentManager();

				FragmentTransaction trans = manager.beginTransaction();
				trans.remove(DrinksListFragment.this);
				trans.commit();
			}
		});

		try {
			// A failed lookup leaves an empty list, which the adapter then shows with its
			// placeholder row.
			drinkList = bl.getAllDrinksConsumedInDate(date);
		} catch (Exception e) {
			drinkList = new ArrayList<ACDrinkModel>();
		}

		DrinkListAdapter adapter = new DrinkListAdapter(getActivity(), drinkDay, drinkList, date);
		lw.setAdapter(adapter);

		Button btnDidNotDrink = (Button) rootView.findViewById(R.id.btn_didNotDrink);
        Button btnAddDrink = (Button) rootView.findViewById(R.id.btn_addDrink);

        btnDidNotDrink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
						getActivity(), android.R.style.Theme_Holo_Light_Dialog));

				alertDialogBuilder.setMessage(getString(R.string.I_DID_NOT_DRINK_CONFIRMATION));
				alertDialogBuilder.setCancelable(true);

				// The buttons sit against their usual roles: the positive slot is labelled NO and
				// only cancels, while the negative slot is labelled YES and performs the
				// drink-free update.
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.NO),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				alertDialogBuilder.setNegativeButton(getResources().getString(R.string.YES),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Every drink logged for the date is deleted from storage before
								// the day is marked drink-free.
								for (ACDrinkModel drinkDayModel : drinkList) {
									bl.deleteDrinkForDatewithDrinkID(date, drinkDayModel.getDrinksID());
								}

								DrinkFreeDay d = new DrinkFreeDay();
								d.setDate(date);
								// getModel supplies the record for this date. It is then marked as
								// a manual did-not-drink response with an empty relationship id,
								// and saved.
								DrinkFreeDay didNotDrinkEntry = d.getModel(getActivity());

								didNotDrinkEntry.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
								didNotDrinkEntry.setRelationship_uuid("");
								didNotDrinkEntry.setDid_drink(DrinkFreeDay.DID_NOT_DRINK);
								didNotDrinkEntry.persist(getActivity(), true);

								for (int i = 0; i < 1; i++) {

									Toast toast = Toast.makeText(getActivity().getApplicationContext(),
											getActivity().getApplicationContext().getString(R.string.DRINK_DAY_SOBER),
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								Calendar cal = Calendar.getInstance();
								cal.setTime(date);

								// Updating the shared DrinkDay in place gives the calendar cell
								// the thumbs-up icon and no text once the calendar adapter is
								// notified below.
								drinkDay.setDidDrink(DrinkFreeDay.DID_NOT_DRINK);
								drinkDay.setText("");
								drinkDay.setIcon(BitmapFactory.decodeResource(getResources(),
										R.drawable.drinkdays_thumbsup));

								// Builds the label from the day number, its ordinal suffix from
								// DateFunctions, and the full month name in the default locale.
								String dayLabel = drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay())
										+ " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

								DrinkDaysCalendarActivity.message.setText(getString(R.string.DRY_DAY, dayLabel));

								drinkDaysAdapter.notifyDataSetChanged();

								try {
									// The month's drink-free total is recounted for the calendar
									// header. A failure here is only logged, and the previous
									// number stays on screen.
									DrinkDaysCalendarActivity.drinkFreeDays.setText(String.valueOf(DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(getActivity(), date)));
								} catch (Exception e) {
									e.printStackTrace();
								}

								FragmentManager fm = getFragmentManager();

								FragmentTransaction ft = fm.beginTransaction();

								ft.remove(DrinksListFragment.this);

								ft.commit();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});

		btnAddDrink.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// Calendar is Serializable, so the date travels as a Serializable extra under the
				// key DrinkDayDate.
				i.putExtra("DrinkDayDate", c);
				getActivity().startActivity(i);

				FragmentManager fm = getFragmentManager();

				FragmentTransaction ft = fm.beginTransaction();

				// The list closes as soon as the add-drink screen starts, so opening the list
				// again builds a new fragment that reloads the day's drinks from storage.
				ft.remove(DrinksListFragment.this);

				ft.commit();
			}
		});

		return rootView;

	}
}
