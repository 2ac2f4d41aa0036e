/*
 * Loads the list of cut-down questions from the portal and shows them in a list. onCreate wires
 * the views, fetches the questions, and sets the list adapter only if the fetch succeeds. Tapping
 * the entry with question ID 0 opens ACCutdownQuestionOthersFragment, which edits that same
 * question object and adapter. The button drops the last entry and passes the remaining list to
 * ACCutDownRatingActivity under the key "qr_list".
 */
package com.milario.prilelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.IntentObjectPasser;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACCutDownActivity extends ActivityBase
{

	private ListView					lv_questions;
	/**
	 * Stays null until a request succeeds.
	 */
	private List<CutDownQuestion>		qr_list;
	private CutDownQuestionsAdapter		cutDownQuestionAdapter;

	/**
	 * Each array entry must have questionID, question, value, star and showControls. A missing key
	 * throws, the catch below takes over, and no adapter is set. A status other than "success"
	 * also leaves qr_list null, but shows no dialog.
	 */
	private void requestCutDownQuestions()
	{
		try
		{
			// The call returns the parsed JSON response directly, on the thread that called it.
			JSONObject job = HttpRequester.HttpPostRequest( this, "https://portal.example/user/cutdownQuestions", null, true, true );
			if( job.getString( "status" ).equalsIgnoreCase( "success" ) )
			{
				JSONArray qarr = job.getJSONArray( "questions" );
				qr_list = new ArrayList<CutDownQuestion>();
				for( int i = 0; i < qarr.length(); i++ )
				{
					JSONObject json = qarr.getJSONObject( i );
					CutDownQuestion cdq = new CutDownQuestion( json.getInt( "questionID" ), json.getString( "question" ), json.getInt( "value" ),
						json.getInt( "star" ), json.getBoolean( "showControls" ) );
					qr_list.add( cdq );
				}

				cutDownQuestionAdapter = new CutDownQuestionsAdapter( this.getApplicationContext(), qr_list );
				lv_questions.setAdapter( cutDownQuestionAdapter );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			// Any failure, whether network, status parsing or entry parsing, ends in the same
			// alert.
			AlertDialogHelper.alertCountryInfoReq( this );
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.ac_cutdown_questions );
		lv_questions = (ListView) this.findViewById( R.id.lv_cutdown_questions );

		LinearLayout llCDBtnHolder = (LinearLayout) this.findViewById( R.id.llCDBtnHolder );
		llCDBtnHolder.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					Intent intent = new Intent( ACCutDownActivity.this, ACCutDownRatingActivity.class );

					// The last entry is removed before the hand-off, so 5 loaded questions send 4
					// on. This runs on every click. With qr_list null or empty, the call throws
					// and the catch below just logs it, so nothing opens.
					qr_list.remove( qr_list.size() - 1 );
					cutDownQuestionAdapter.notifyDataSetChanged();

					// "qr_list" is the key that ACCutDownRatingActivity reads.
					IntentObjectPasser.putObjectExtra( intent, "qr_list", qr_list );
					startActivity( intent );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

			}
		} );

		// Runs after the button listener is set; the listener only touches qr_list when it is
		// clicked.
		requestCutDownQuestions();

		lv_questions.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parentAdapter, View selectedItemView, int position, long id )
			{
				CutDownQuestion cdq = (CutDownQuestion) lv_questions.getItemAtPosition( position );
				// Only ID 0 opens the editor; taps on other rows do nothing. The fragment gets
				// this same CutDownQuestion reference, so its edits show in the list.
				if( cdq.getQuestionId() == 0 )
				{
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					// Replacing android.R.id.content covers the whole screen. The back-stack entry
					// lets Back, or the fragment's own popBackStack, return to the list.
					fragmentTransaction.replace( android.R.id.content,
						new ACCutdownQuestionOthersFragment( cdq, cutDownQuestionAdapter ), "OTHERS_QUESTION_FRAGMENT" ).addToBackStack( null )
						.commit();
				}
			}
		} );
	}
}
