/*
 * A fragment that shows the current user's weekly alcohol goal in units, its beer, wine and
 * whiskey equivalents, and a hint or a warning chosen by comparing the goal with a gender-specific
 * weekly limit. onCreateView loads the health record once through PersonalHealthInfobl; if no
 * record exists, the layout keeps its default text and the goal button gets no click handler.
 * textColor runs last: it scales the equivalents' text with the goal, capped at the limit, and
 * wires the button to open DailyGoalActivity for a result. onPause dismisses whichever popup
 * windows are non-null.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.concurrent.Executors;

public class PreferredGoal extends Fragment
{
    ViewGroup rootView;
    /**
     * 1 for male, 2 for any other stored gender, and 0 until a record has been read. In
     * textColor's switch, any other value leaves the text size at 0.
     */
    int genderCode=0;
    TypefacedButton preferredButton;
    PopupWindow tipPopupWindow = null,popupWindow;
    PersonalHealthInfoModel personalHealthInfo = null;
    TypefacedTextView beerGoalText, wineGoalText, whiskeyGoalText,
            goalQuestionUnitText, goalQuestionText,goalInfoText, goalQuestionBeginText,
            beer1Text,beer2Text,wine1Text,wine2Text,whiskey1Text,whiskey2Text,info1Text,info2Text;
    Activity activity;
	ImageView goalImage;
	

    public PreferredGoal()
	{
        Executors.newScheduledThreadPool( 1 );
    }
    
	
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for the existence check in onCreateView, which reads this field rather than calling
        // getActivity().
        this.activity = activity;
    }
    public static Fragment newInstance(Context context)
    {
        PreferredGoal f = new PreferredGoal();
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	rootView = (ViewGroup) inflater.inflate(R.layout.preferred_goal, null);
        preferredButton = (TypefacedButton)rootView.findViewById(R.id.btnPreferredGOAL);
        beerGoalText = (TypefacedTextView )rootView.findViewById(R.id.txtBeerGoal);
        wineGoalText = (TypefacedTextView )rootView.findViewById(R.id.txtWineGoal);
        whiskeyGoalText = (TypefacedTextView )rootView.findViewById(R.id.txtWhiskeyGoal);
        
        goalQuestionUnitText = (TypefacedTextView )rootView.findViewById(R.id.txtGoalQuesUnit);
        goalQuestionText = (TypefacedTextView )rootView.findViewById(R.id.txtGoalQuestion);
        goalInfoText = (TypefacedTextView )rootView.findViewById(R.id.txtGoalInfo);
        goalQuestionBeginText = (TypefacedTextView )rootView.findViewById(R.id.txtGoalQuesBigin);
        
        beer1Text = (TypefacedTextView)rootView.findViewById(R.id.txtBeer1);
        beer2Text = (TypefacedTextView)rootView.findViewById(R.id.txtBeer2);
        wine1Text = (TypefacedTextView)rootView.findViewById(R.id.txtWine1);
        wine2Text = (TypefacedTextView)rootView.findViewById(R.id.txtWine2);
        whiskey1Text = (TypefacedTextView)rootView.findViewById(R.id.txtWhiskey1);
        whiskey2Text = (TypefacedTextView)rootView.findViewById(R.id.txtWhiskey2);
        
        goalImage = (ImageView)rootView.findViewById(R.id.ivGoalRep);
        info1Text = (TypefacedTextView ) rootView.findViewById(R.id.txtInfo1);
        info2Text = (TypefacedTextView ) rootView.findViewById(R.id.txtInfo2);
        
        // At densities of 1.5 or lower, fixed smaller sizes are used. The three equivalent fields
        // are resized again later by textColor when a record exists.
        if(CurrentStatus.displayDensity<=1.5){
        	preferredButton.setTextSize(18);
        	beerGoalText.setTextSize(18);
        	wineGoalText.setTextSize(18);
        	whiskeyGoalText.setTextSize(18);
        	goalQuestionUnitText.setTextSize(14);
        	goalQuestionText.setTextSize(14);
        	goalInfoText.setTextSize(14);
        	goalQuestionBeginText.setTextSize(14);
            beer1Text.setTextSize(14);
            beer2Text.setTextSize(10);
            wine1Text.setTextSize(14);
            wine2Text.setTextSize(10);
            whiskey1Text.setTextSize(14);
            whiskey2Text.setTextSize(10);
        }
        
        
        // The assignment inside the condition stores the existence check in the shared
        // CurrentStatus.personalProfileFlag and also branches on it, so the flag is refreshed each
        // time this view is created.
        if(CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(activity).isUserPersonalHealthInfoExist(MeSession.checkNGetCurrentUserID(activity)))
        {
            try {
                personalHealthInfo = new PersonalHealthInfobl(getActivity()).getPersonalHealthInfoByUser( MeSession.checkNGetCurrentUserID(getActivity()));
            } catch (ParseException e) {
                // A ParseException is reported to analytics and the view is returned with layout
                // defaults only; textColor never runs, so the button has no listener.
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                return rootView;
            }
            // Only a gender equal to the male resource string (ignoring case) counts as male;
            // anything else, including an empty value, takes the female branch.
            if(personalHealthInfo.getUhi_gender().equalsIgnoreCase(getResources().getString(R.string.GENDER_MALE)))
            {
            	 genderCode = 1;
                 
            	 // Only a goal strictly above the male limit shows the warning; a goal equal to
            	 // the limit gets the hint and the male image.
            	 if(personalHealthInfo.getUhi_weekly_goal() > PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE)
            	 {
            		 goalImage.setImageResource(R.drawable.warning_1);
            		 info1Text.setText(getActivity().getResources().getString(R.string.WARNING_TEXT));
                	 info2Text.setText(getActivity().getResources().getString(R.string.LIMIT_EXCEEDED));
                	 info2Text.setTextColor(getActivity().getResources().getColor(R.color.goal_alert));
            	 }
            	 else
            	 {
            		 info1Text.setText(getActivity().getResources().getString(R.string.HINT_TEXT));
                	 info2Text.setText(getActivity().getResources().getString(R.string.MALE_MAX_LIMIT));
                	 info2Text.setTextColor(getActivity().getResources().getColor(R.color.blue_title_bg));
            		 goalImage.setImageResource(R.drawable.male_1);
            	 }
            }
            else
            {
            	genderCode = 2;
           	 
           	 // The female branch mirrors the male one but uses the female limit, the female-limit
           	 // text and the goal_female colour.
           	 if(personalHealthInfo.getUhi_weekly_goal() > PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE)
           	 {
           		goalImage.setImageResource(R.drawable.warning_1);
           		 info1Text.setText(getActivity().getResources().getString(R.string.WARNING_TEXT));
               	 info2Text.setText(getActivity().getResources().getString(R.string.LIMIT_EXCEEDED));
           		 info2Text.setTextColor(getActivity().getResources().getColor(R.color.goal_alert));
           	 }
           	 else
           	 {
           		 info1Text.setText(getActivity().getResources().getString(R.string.HINT_TEXT));
               	 info2Text.setText(getActivity().getResources().getString(R.string.FEMALE_MAX_LIMIT));
           		 goalImage.setImageResource(R.drawable.female_1);
           		 info2Text.setTextColor(getActivity().getResources().getColor(R.color.goal_female));
           	 }
            }
            // Concatenating with an empty string turns the int goal into its decimal text.
            preferredButton.setText(""+personalHealthInfo.getUhi_weekly_goal());
            
            goalQuestionUnitText.setText(" "+personalHealthInfo.getUhi_weekly_goal()+" ");
            // A goal above 1 takes the QUES3 wording; a goal of 1, 0 or below takes QUES2.
            if(personalHealthInfo.getUhi_weekly_goal() > 1)
            	goalQuestionText.setText(getResources().getString(R.string.PREFERRED_DRING_UNIT_INFO_QUES3));
            else
            	goalQuestionText.setText(getResources().getString(R.string.PREFERRED_DRING_UNIT_INFO_QUES2));
            
            // Only the beer figure goes through goalFormat; the wine and whiskey figures show the
            // raw product as Java prints it.
            beerGoalText.setText(""+PrileLixProperties.goalFormat.format(personalHealthInfo.getUhi_weekly_goal() * PrileLixProperties.UNITS_TO_BEER_FACTOR));
            wineGoalText.setText(""+personalHealthInfo.getUhi_weekly_goal() * PrileLixProperties.UNITS_TO_WINE_FACTOR);
            whiskeyGoalText.setText(""+personalHealthInfo.getUhi_weekly_goal() * PrileLixProperties.UNITS_TO_WHISKEY_FACTOR);
            
            textColor(genderCode, personalHealthInfo.getUhi_weekly_goal());
        }
      
        return rootView;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        if (popupWindow!=null){
            popupWindow.dismiss();

        }

        if (tipPopupWindow!=null){
            tipPopupWindow.dismiss();

        }
    }
    /**
     * Sets the three equivalents' text size to density × 5 + density × gender factor × goal, with
     * the goal first capped at that gender's weekly limit so larger goals stop growing the text.
     * For example, at density 2.0 with a goal above the limit, the size is 10 + 2 × factor ×
     * limit, truncated to an int and applied in sp.
     */
    public void textColor(int genderCode,int runningUnit)
    {
    	int textSize = 0;
	    switch(genderCode)
	    {	
	    case 1:
	    	runningUnit = (runningUnit > PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE ? PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE : runningUnit);
			textSize = (int) ((CurrentStatus.displayDensity * 5) + (CurrentStatus.displayDensity * PrileLixProperties.MALE_UNIT_TEXT_SIZE * runningUnit));
			break;
			
		case 2:
			runningUnit = (runningUnit > PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE ? PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE : runningUnit);
			textSize = (int) ((CurrentStatus.displayDensity * 5) + (CurrentStatus.displayDensity * PrileLixProperties.FEMALE_UNIT_TEXT_SIZE * runningUnit));
			break;
	    }
	    beerGoalText.setTextSize(textSize);
	    wineGoalText.setTextSize(textSize);
	    whiskeyGoalText.setTextSize(textSize);
	    // Opens DailyGoalActivity with "AddDrinkActivity" as CALLING_ACTIVITY. It is started from
	    // the fragment, so the result comes back to this fragment under request code 101.
	    preferredButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getActivity(), DailyGoalActivity.class);
	         	 intent.putExtra("CALLING_ACTIVITY", "AddDrinkActivity");
		         startActivityForResult(intent, 101);
				}
		});
    }
}
