/*
 * Shows the triggers held in the shared static list and lets the user open a solution picker for
 * each one. On continue, it posts every trigger with its chosen solutions to the server in one
 * request. Only when the reply status is "success" does it insert them locally and open the home
 * screen. The two static lists are shared across screens. ACTriggersActivity creates both and
 * fills allTriggerSolutions, and ACTriggerSolutionsListFragment reads allTriggerSolutions as the
 * catalogue of choices. That fragment writes a trigger's solutions back and refreshes this
 * activity's adapter.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.models.TriggerSolution;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACTriggerSolutionsActivity extends ActivityBase
{
	private ListView lv_trigSolutions;
	private TriggerSolutionsAdapter triggerSolutionsAdapter;
	
	/**
	 * Static, so these lists outlive any one activity instance. ACTriggersActivity creates them
	 * when null and appends downloaded solutions to allTriggerSolutions.
	 */
	static List <TriggerSolution> allTriggerSolutions;
	static List <Trigger> allTriggers;
	
	@Override
	public void onBackPressed() 
	{
		// Back is swallowed while the fragment tagged for adding custom solutions is found, so
		// that editor is left through its own buttons instead.
		if(getSupportFragmentManager().findFragmentByTag("TRIGGERS_SOLUTIONS_ADD_OTHERS") instanceof ACTriggerSolutionOthersFragment)
		{
			return;
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_triggers_solutions);
		
		lv_trigSolutions = (ListView)findViewById(R.id.lv_triggers_solutions);
		try
		{			
			// The adapter is given the shared allTriggers list. If building it throws, the trace
			// is printed and the list is left without an adapter.
			triggerSolutionsAdapter = new TriggerSolutionsAdapter(ACTriggerSolutionsActivity.this, allTriggers);
			lv_trigSolutions.setAdapter(triggerSolutionsAdapter);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		lv_trigSolutions.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The clicked trigger and this adapter go to the fragment so it can store the
				// chosen solutions and refresh this list. The back stack entry lets its
				// popBackStack return here.
				ACTriggerSolutionsListFragment triggerSolutionsListFragment = new ACTriggerSolutionsListFragment((Trigger)lv_trigSolutions.getItemAtPosition(position), triggerSolutionsAdapter);
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, triggerSolutionsListFragment, "TRIGGERS_SOLUTIONS_LIST_FRAGMENT").addToBackStack(null).commit();
			}
		});
		
		LinearLayout llContinueBtn = (LinearLayout)findViewById(R.id.llTrigSolsBtnHolder);
		llContinueBtn.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Each trigger becomes a map with "uuid" and a "solutions" array, plus "trigger"
				// text only if user-created. Each solution carries "uuid", plus "solution" text
				// only if user-created. For example, a built-in trigger with one custom solution
				// gives {"uuid":u1,"solutions":[{"uuid":u2,"solution":"call a friend"}]}.
				List<HashMap<String, Object>> saveTriggersAndSolutionsList = new ArrayList<HashMap<String,Object>>();
				for(Trigger trigger : allTriggers)
				{
					HashMap<String, Object> saveData = new HashMap<String, Object>();
					if(trigger.isCreatedByUser())
					{
						// A user-created trigger without a uuid gets one now, so the posted data
						// and the local insert use the same id. getUuid() must not return null
						// here.
						if(trigger.getUuid().isEmpty())
						{
							trigger.setUuid(CurrentStatus.generateUuid(ACTriggerSolutionsActivity.this));
						}
						saveData.put("trigger", trigger.getTrigger());
					}
					saveData.put("uuid", trigger.getUuid());
					
					List<HashMap<String, String>> sols = new ArrayList<HashMap<String,String>>();
					for(TriggerSolution sol : trigger.getSolutions())
					{
						HashMap<String, String> solmap = new HashMap<String, String>();
						solmap.put("uuid", sol.getUuid());
						
						if(sol.isCreatedByUser())
						{
							solmap.put("solution", sol.getSolution());
						}
						sols.add(solmap);
					}				
					// Wrapping the solution maps in a JSONArray makes them serialise as a nested
					// JSON array when the outer array is stringified.
					saveData.put("solutions", new JSONArray(sols));
					saveTriggersAndSolutionsList.add(saveData);					
				}
				
				HashMap<String, String> apiRequestData = new HashMap<String, String>();
				apiRequestData.put("triggers", new JSONArray(saveTriggersAndSolutionsList).toString());
				try
				{				
					JSONObject response = HttpRequester.HttpPostRequest(ACTriggerSolutionsActivity.this, "https://portal.example/clinical/userTriggersResponse", apiRequestData, true, true);
					// Any other status leaves nothing stored locally and keeps the user on this
					// screen.
					if(response.getString("status").equalsIgnoreCase("success"))
					{
						for(Trigger trigger : allTriggers)
						{
							for(TriggerSolution sols : trigger.getSolutions())
							{
								sols.insert(ACTriggerSolutionsActivity.this, false);
							}
							trigger.insert(ACTriggerSolutionsActivity.this, false);
						}
						
						Intent i = new Intent(ACTriggerSolutionsActivity.this, ACHomeActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
				catch(Exception ex)
				{
					// Any exception, such as a failed request or a missing "status" key, shows the
					// same alert.
					AlertDialogHelper.alertCountryInfoReq(ACTriggerSolutionsActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
