/*
 * Shows the question list passed in from ACCutDownActivity with a rating adapter. The button posts
 * one record per question to the portal. If the portal answers "success", it stores a completion
 * flag in the default preferences and opens ACTriggersActivity. qr_list is read from the intent in
 * onCreate and is shared by the adapter and the send method.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.IntentObjectPasser;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACCutDownRatingActivity extends ActivityBase
{
	private ListView				lv_questions;
	private List<CutDownQuestion>	qr_list;

	/**
	 * Builds one map per question with questionID, star and value. The question text is added only
	 * for ID 0, the entry whose text the user typed. A null qr_list still sends an empty array
	 * "[]".
	 */
	private void sendCutDownResultsToPlatform()
	{
		List<HashMap<String, Object>> qr_list_hash = new ArrayList<HashMap<String, Object>>();

		if( qr_list != null )
		{
			for( CutDownQuestion cdq : qr_list )
			{
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put( "questionID", cdq.getQuestionId() );

				if( cdq.getQuestionId() == 0 )
					parameters.put( "question", cdq.getQuestion() );

				parameters.put( "star", cdq.getStarsCount() );
				parameters.put( "value", cdq.getValue() );

				qr_list_hash.add( parameters );
			}
		}

		HashMap<String, String> postParameters = new HashMap<String, String>();
		// The goal value is always sent as the string "1".
		postParameters.put( "selectedGoal", "1" );

		// The maps are serialised into one JSON string, for example
		// [{"questionID":0,"question":"…","star":3,"value":2}]; key order inside each object is
		// not fixed.
		postParameters.put( "questions", new JSONArray( qr_list_hash ).toString() );
		try
		{
			JSONObject job = HttpRequester.HttpPostRequest( this, "https://portal.example/user/setClinicalUserGoal", postParameters, true, true );
			// A status other than "success" does nothing and shows no message.
			if( job.getString( "status" ).equalsIgnoreCase( "success" ) )
			{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
				// commit() writes the flag synchronously, before the next activity starts.
				sharedPreferences.edit().putBoolean( "cutDownGoalSelectionCompleted", true ).commit();
				Intent intent = new Intent( ACCutDownRatingActivity.this, ACTriggersActivity.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( intent );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			AlertDialogHelper.alertCountryInfoReq( this );
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.ac_cutdown_goal_ratings );
		lv_questions = (ListView) this.findViewById( R.id.lv_cutdown_goal_questions );
		try
		{
			// Unchecked cast of the passed object. If this fails, qr_list stays null and the
			// adapter below receives null.
			qr_list = (List<CutDownQuestion>) IntentObjectPasser.getObjectExtra( getIntent(), "qr_list" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		LinearLayout llCDGBtnHolder = (LinearLayout) this.findViewById( R.id.llCDGBtnHolder );
		llCDGBtnHolder.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				sendCutDownResultsToPlatform();
			}
		} );

		CutDownQuestionsRatingAdapter cdqra = new CutDownQuestionsRatingAdapter( this.getApplicationContext(), qr_list );
		lv_questions.setAdapter( cdqra );
	}
}
