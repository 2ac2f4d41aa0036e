/*
 * Lets the user type a custom trigger solution into the TriggerSolution it is given, writes the
 * text back, and refreshes or prunes the TriggersSolutionsSelectAdapter that lists it before
 * popping itself off the back stack. The no-argument constructor lets the system recreate the
 * fragment, and onCreateView then finds nothing to edit and closes itself at once. onResume sends
 * the back key to the activity's own back handling.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.models.TriggerSolution;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class ACTriggerSolutionOthersFragment extends Fragment {
	private TriggerSolution triggerSolution;
	private TriggersSolutionsSelectAdapter triggersSolutionsSelectAdapter;
    private List<TriggerSolution>selectedTriggerSolutions;


    public ACTriggerSolutionOthersFragment() {
		super();
	}

    /**
     * The editor is shown only when both the solution and the adapter are passed here.
     */
    public ACTriggerSolutionOthersFragment(TriggerSolution triggerSolution,
			List<TriggerSolution>selectedTriggerSolutions,
			TriggersSolutionsSelectAdapter triggersSolutionsSelectAdapter) {
		this.triggerSolution = triggerSolution;
		this.triggersSolutionsSelectAdapter = triggersSolutionsSelectAdapter;
        this.selectedTriggerSolutions=selectedTriggerSolutions;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated by the system without a solution or adapter; there is nothing to edit.
		if (triggerSolution == null || triggersSolutionsSelectAdapter == null) {
			getActivity().getSupportFragmentManager().popBackStack();
			return null;
		}
		ViewGroup others = (ViewGroup) inflater.inflate(R.layout.ac_solutions_others_fragment, null);
		final EditText customSolutionEdit = (EditText)others.findViewById(R.id.et_customSolution);
		ImageButton accept = (ImageButton)others.findViewById(R.id.btn_accept);
		ImageButton cancel = (ImageButton)others.findViewById(R.id.btn_cancel);
		
		// This check against QUESTION_OTHERS is case-sensitive; matching text is not copied into
		// the field, which then starts empty.
		if(!triggerSolution.getSolution().equals(getString(R.string.QUESTION_OTHERS))){
			customSolutionEdit.setText(triggerSolution.getSolution());
		}
		
		accept.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				triggerSolution.setSolution(customSolutionEdit.getText().toString());
                // A solution with no uuid, or an empty one, gets a generated id now, while an
                // existing id is kept.
                if (triggerSolution.getUuid() == null || triggerSolution.getUuid().isEmpty()) {
                    triggerSolution.setUuid(CurrentStatus.generateUuid(getActivity()));
                }
				triggersSolutionsSelectAdapter.notifyDataSetChanged();
				// Blank text, including text of only spaces, removes the solution from the
				// adapter.
				if(triggerSolution.getSolution().trim().equals("")){
					triggersSolutionsSelectAdapter.remove(triggerSolution);
					triggersSolutionsSelectAdapter.notifyDataSetChanged();
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				// Cancel also stores the typed text and removes a blank entry, as accept does, but
				// assigns no uuid.
				triggerSolution.setSolution(customSolutionEdit.getText().toString());
				
				if(triggerSolution.getSolution().trim().equals("")){
					triggersSolutionsSelectAdapter.remove(triggerSolution);
					triggersSolutionsSelectAdapter.notifyDataSetChanged();
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return others;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// getView() is null when onCreateView returned early, so there is then no view to take key
		// events.
		if (getView() == null) {
			return;
		}
		// The root view has to be focusable and focused to receive key events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		            // Back is consumed on both press and release so nothing else handles it, and
		            // the activity's back handling runs once, on release.
		            if (keyCode == KeyEvent.KEYCODE_BACK) {
		                if (event.getAction() == KeyEvent.ACTION_UP) {
		                    getActivity().onBackPressed();
		                }
		               return true;
		            }
		            return false;
		        }
		    });
	}
}
