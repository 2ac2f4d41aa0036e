/*
 * Downloads all triggers and solutions when created and shows the triggers for multi-select. On
 * continue, it posts the selected ones and, on a "success" reply, replaces the stored triggers
 * with them. The "editMode" intent extra picks one of two flows. Without it, back is disabled, and
 * success sets postRegistrationLevel to 4 and opens the home screen. With it, the button reads
 * "Save", stored triggers are preselected, and success just finishes. It also creates the static
 * lists on ACTriggerSolutionsActivity when they are null and appends the downloaded solutions to
 * allTriggerSolutions.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.models.TriggerSolution;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACTriggersActivity extends ActivityBase
{
	private ListView lv_triggers;
	private List<Trigger> triggers;
	private TriggersAdapter triggersAdapter;
	
	/**
	 * This runs in onCreate and waits for the returned JSONObject. Triggers are appended to the
	 * list the adapter holds, and solutions to whatever the static list already contains.
	 */
	private void requestTriggerAndSolutions() 
	{
		try
		{
			JSONObject response = HttpRequester.HttpGetRequest(ACTriggersActivity.this, "https://portal.example/clinical/getTriggersAndSolutions", null, true, true);
			// A status other than "success" leaves both lists unchanged with no alert. Any
			// exception prints its trace and shows the alert.
			if(response.getString("status").equalsIgnoreCase("success"))
			{
				JSONArray triggersJSONArray = JSONHandler.getJSONValue(response, "triggers", JSONArray.class);
				JSONArray solutionsJSONArray = JSONHandler.getJSONValue(response, "solutions", JSONArray.class);
				
				for(int i = 0; i < triggersJSONArray.length(); i++)
				{
					JSONObject triggerJSON = triggersJSONArray.getJSONObject(i);
					
					Trigger trigger = new Trigger();
					trigger.initWithJSON(triggerJSON);
					triggers.add(trigger);
				}
				
				for(int i = 0; i < solutionsJSONArray.length(); i++)
				{
					JSONObject solutionJSON = solutionsJSONArray.getJSONObject(i);
					
					TriggerSolution solution = new TriggerSolution();
					solution.initWithJSON(solutionJSON);
					ACTriggerSolutionsActivity.allTriggerSolutions.add(solution);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			AlertDialogHelper.alertCountryInfoReq(this);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Outside edit mode back does nothing, so this step of registration cannot be skipped with
		// the back key.
		if(getIntent().getBooleanExtra("editMode", false))
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_triggers);
		
		lv_triggers = (ListView)findViewById(R.id.lv_triggers);
		
		// The list must exist before requestTriggerAndSolutions appends to it, and the adapter
		// shares this same list object.
		triggers = new ArrayList<Trigger>();
		triggersAdapter = new TriggersAdapter(this, triggers);
		lv_triggers.setAdapter(triggersAdapter);
		
		LinearLayout llContinueBtn = (LinearLayout)findViewById(R.id.llTrigBtnHolder);
		
		// The static lists are created only when null, so data already in them is kept.
		if(ACTriggerSolutionsActivity.allTriggerSolutions == null)
		{
			ACTriggerSolutionsActivity.allTriggerSolutions = new ArrayList<TriggerSolution>();
		}
		
		if(ACTriggerSolutionsActivity.allTriggers == null)
		{
			ACTriggerSolutionsActivity.allTriggers = new ArrayList<Trigger>();
		}
		
		// Must follow the static list set-up, because it adds to allTriggerSolutions.
		requestTriggerAndSolutions();
		
		if(getIntent().getBooleanExtra("editMode", false))
		{
			TypefacedTextView tv_continue = (TypefacedTextView)findViewById(R.id.tv_continue);
			tv_continue.setText("Save");
			
			// Preselection uses indexOf, so it depends on Trigger.equals matching stored and
			// downloaded triggers. Stored triggers that match none are ignored.
			for(Trigger trigger : Trigger.getAllTriggers(this))
			{
				int index = triggers.indexOf(trigger);
				if(index != -1)
				{
					triggers.get(index).setSelected(true);
				}
			}
		}
				
		llContinueBtn.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// At least one trigger must be selected. Otherwise a toast is shown and
					// nothing is sent.
					boolean choiceFlag = false;
					for(Trigger trigger : triggers)
					{
						if(trigger.isSelected())
						{
							choiceFlag = true;
							break;
						}
					}
					
					if(!choiceFlag)
					{
						Toast.makeText(getApplicationContext(), "Please select one or more triggers that tempts you to drink", Toast.LENGTH_LONG).show();
						return;
					}
					
					// Local triggers are replaced by the selected ones only if the server reports
					// success.
					JSONArray triggerSaveData = new JSONArray();
					for(Trigger trigger : triggers)
					{
						if(trigger.isSelected())
						{
							JSONObject trigJSON = new JSONObject();
							
							// A user-created trigger sends its text and gets a uuid if it lacks
							// one, while a built-in trigger sends only its uuid. For example, one
							// built-in and one custom "parties" give
							// [{"uuid":u1},{"trigger":"parties","uuid":u2}].
							if(trigger.isCreatedByUser())
							{
								if(trigger.getUuid().isEmpty())
								{
									trigger.setUuid(CurrentStatus.generateUuid(ACTriggersActivity.this));
								}
								
								trigJSON.put("trigger", trigger.getTrigger());
							}
							trigJSON.put("uuid", trigger.getUuid());
							triggerSaveData.put(trigJSON);
						}
					}					
					
					HashMap<String, String> apiRequestData = new HashMap<String, String>();
					apiRequestData.put("triggers", triggerSaveData.toString());
					// The request runs off the UI thread; the reply comes back on it.
					HttpRequester.HttpPostRequest(ACTriggersActivity.this, "https://portal.example/clinical/userTriggersResponse", apiRequestData, null, true, true, new HttpRequester.HttpRequesterCallback()
					{
						@Override
						public void onSuccess(JSONObject response)
						{
							try
							{
								if(response.getString("status").equalsIgnoreCase("success"))
								{
									if(!getIntent().getBooleanExtra("editMode", false))
									{
										// Only the registration flow records level 4. commit()
										// writes the preference synchronously before moving on.
										PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("postRegistrationLevel", 4).commit();
									}
							
									// The stored triggers are cleared first, so triggers the user
									// deselected do not survive. Then only the selected ones are
									// persisted.
									Trigger.truncate(ACTriggersActivity.this);
									for(Trigger trigger : triggers)
									{
										if(trigger.isSelected())
										{
											trigger.persist(ACTriggersActivity.this, true);
										}
									}
							
									if(!getIntent().getBooleanExtra("editMode", false))
									{
										Intent i = new Intent(ACTriggersActivity.this, ACHomeActivity.class);
										// CLEAR_TOP with NEW_TASK opens home. finish() below then
										// closes this screen in both modes.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
									finish();
								}
							}
							catch(Exception ex)
							{
								AlertDialogHelper.alertCountryInfoReq(ACTriggersActivity.this);
							}
						}

						@Override
						public void onError(String errorMessage)
						{
							// A failed request shows the same alert as a failed reply, and the
							// selection stays on screen for another try.
							AlertDialogHelper.alertCountryInfoReq(ACTriggersActivity.this);
						}
					});
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		lv_triggers.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				Trigger selectedTrigger = (Trigger)lv_triggers.getItemAtPosition(position);
				// Only user-created rows open the text editor, which gets this adapter to refresh
				// or remove the row.
				if(selectedTrigger.isCreatedByUser())
				{				
					ACTriggersOthersFragment triggersOthersFragment = new ACTriggersOthersFragment(selectedTrigger, triggersAdapter);
					getSupportFragmentManager().beginTransaction().replace(android.R.id.content, triggersOthersFragment, "TRIGGERS_OTHERS").addToBackStack(null).commit();
				}
			}
		});
	}
}
