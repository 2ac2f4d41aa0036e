/*
 * Lets the user choose solutions for one trigger from the shared catalogue in
 * ACTriggerSolutionsActivity.allTriggerSolutions. The selection list is the trigger's own solution
 * list, or a new one if it has none, and TriggersSolutionsSelectAdapter edits it in place. Tapping
 * a user-created solution opens ACTriggerSolutionOthersFragment on the same list and adapter.
 * Accepting, or pressing back, stores the list on the trigger, refreshes the activity's adapter
 * and pops this fragment.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.models.TriggerSolution;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ACTriggerSolutionsListFragment extends Fragment
{
	private ListView lv_solutions;
	private List<TriggerSolution> triggerSolutions;
	/**
	 * When the trigger already has solutions, this is the same list object, so ticks change the
	 * trigger even before accept.
	 */
	private List<TriggerSolution> selectedTriggerSolutions;
	private Trigger trigger;
	private TriggersSolutionsSelectAdapter triggersSolutionsSelectAdapter;
	private TriggerSolutionsAdapter triggerSolutionsAdapter;
	
	/**
	 * Used when the system recreates the fragment. The fields stay null, so onCreateView pops it
	 * at once.
	 */
	public ACTriggerSolutionsListFragment()
	{
		super();
	}
	
	public ACTriggerSolutionsListFragment(Trigger trigger, TriggerSolutionsAdapter triggerSolutionsAdapter)
	{
		triggerSolutions = ACTriggerSolutionsActivity.allTriggerSolutions;
		this.trigger = trigger;
		this.triggerSolutionsAdapter = triggerSolutionsAdapter;
		selectedTriggerSolutions = trigger.getSolutions();
		
		if(selectedTriggerSolutions == null)
		{
			selectedTriggerSolutions = new ArrayList<TriggerSolution>();
		}
	}
	
	private void addToSolutions()
	{		
		// Needed for the case where the trigger had a null list and a new one was created in the
		// constructor.
		trigger.setSolutions(selectedTriggerSolutions);
		triggerSolutionsAdapter.notifyDataSetChanged();
		// Popping the back stack returns to the activity's trigger list, which the notify call has
		// already refreshed.
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Recreated by the system without a trigger or adapter; there is nothing to edit.
		if(trigger == null || triggerSolutionsAdapter == null)
		{
			getActivity().getSupportFragmentManager().popBackStack();
			return null;
		}
		
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.ac_triggers_solutions_fragment, null);
		
		TextView tv_trigger = (TextView)rootView.findViewById(R.id.tv_ts_title);
		tv_trigger.setText(trigger.getTrigger());
		
		ImageButton btn_accept = (ImageButton)rootView.findViewById(R.id.btn_accept);		
		btn_accept.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				addToSolutions();		
			}
		});
		
		triggersSolutionsSelectAdapter = new TriggersSolutionsSelectAdapter(getActivity(), triggerSolutions, selectedTriggerSolutions);		
		lv_solutions = (ListView)rootView.findViewById(R.id.lv_triggerAllSolutionsList);		
		lv_solutions.setAdapter(triggersSolutionsSelectAdapter);
		
		lv_solutions.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				TriggerSolution triggerSolution = (TriggerSolution)lv_solutions.getItemAtPosition(position);
				// Only user-created entries open the text editor. Other rows get no action in this
				// listener.
				if(triggerSolution.isCreatedByUser())
				{				
					// The editor gets the same selection list and select adapter so its changes
					// show in this list when it pops back.
					ACTriggerSolutionOthersFragment triggerSolutionOthersFragment = new ACTriggerSolutionOthersFragment(triggerSolution, selectedTriggerSolutions, triggersSolutionsSelectAdapter);
					getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, triggerSolutionOthersFragment, "TRIGGERS_SOLUTIONS_ADD_OTHERS").addToBackStack(null).commit();
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The view is null when onCreateView popped the fragment and returned null. Then no key
		// listener is set.
		if(getView() == null)
		{
			return;
		}
		
		// The view must be focusable and focused, or the key listener would not receive the back
		// key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) 
		    {
		        // Back is consumed on both down and up, but it saves only on ACTION_UP, so one
		        // press runs addToSolutions once.
		        if( keyCode == KeyEvent.KEYCODE_BACK )
		        {
		            if( event.getAction() == KeyEvent.ACTION_UP )
		            {
		                addToSolutions();
		            }
		            return true;
		        }
		        return false;
		    }
		});
	}
}
