/*
 * Edits the text of one user-created trigger row from ACTriggersActivity. Accept saves the text
 * and gives the trigger a uuid if it lacks one. It also removes the row if the text is blank, then
 * refreshes the adapter, hides the keyboard and pops back. Cancel only hides the keyboard and
 * pops, leaving the trigger unchanged.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.models.Trigger;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

@SuppressLint("ValidFragment")
public class ACTriggersOthersFragment extends Fragment
{
	private Trigger trigger;
	private TriggersAdapter triggersAdapter;
	
	public ACTriggersOthersFragment()
	{
		super();
	}
	
	public ACTriggersOthersFragment(Trigger trigger, TriggersAdapter triggersAdapter)
	{
		super();
		this.trigger = trigger;
		this.triggersAdapter = triggersAdapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Recreated by the system without a trigger or adapter; there is nothing to edit.
		if(trigger == null || triggersAdapter == null)
		{
			getActivity().getSupportFragmentManager().popBackStack();
			return null;
		}
		
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.ac_triggers_others_fragment, null);
		
		final ImageButton btn_accept = (ImageButton)rootView.findViewById(R.id.btn_accept);
		final ImageButton btn_cancel = (ImageButton)rootView.findViewById(R.id.btn_cancel);
		
		final EditText customQuestionEditText = (EditText)rootView.findViewById(R.id.et_customQuestion);
		
		// The "add your own" placeholder label, compared ignoring case, is not copied into the
		// field, so a new entry starts empty.
		if(!trigger.getTrigger().equalsIgnoreCase(getString(R.string.ADD_YOUR_OWN)))
		{
			customQuestionEditText.setText(trigger.getTrigger());
		}
		
		btn_accept.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				trigger.setTrigger(customQuestionEditText.getText().toString());
				// Unlike the activities, this also handles a null uuid before calling isEmpty.
				if(trigger.getUuid() == null || trigger.getUuid().isEmpty())
				{
					trigger.setUuid(CurrentStatus.generateUuid(getActivity()));
				}
				
				// Text that trims to empty, for example "   ", removes the row from the adapter
				// rather than keeping a blank trigger.
				if(trigger.getTrigger().trim().equals(""))
				{
					triggersAdapter.remove(trigger);
				}
				
				triggersAdapter.notifyDataSetChanged();
				
				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through this view's window token before the pop detaches
				// the view.
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return rootView;
	}
}
