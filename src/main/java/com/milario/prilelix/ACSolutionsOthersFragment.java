/*
 * Lets the user type a custom cut-down question into the CutDownQuestion it is given, then updates
 * or prunes the CutDownQuestionsAdapter that lists it and pops itself off the back stack.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.milario.dryjanuary.R;

@SuppressLint("ValidFragment")
public class ACSolutionsOthersFragment extends Fragment {
	private CutDownQuestion cdq;
	private CutDownQuestionsAdapter cdqa;
	
	
	
	/**
	 * Both arguments are used directly by onCreateView and the accept handler, so neither may be
	 * null.
	 */
	public ACSolutionsOthersFragment(CutDownQuestion cdq,
			CutDownQuestionsAdapter cdqa) {
		this.cdq = cdq;
		this.cdqa = cdqa;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup others = (ViewGroup) inflater.inflate(R.layout.ac_cutdown_others_fragment, null);
		ImageButton accept = (ImageButton)others.findViewById(R.id.btn_accept);
		ImageButton cancel = (ImageButton)others.findViewById(R.id.btn_cancel);
		final EditText customQuestionEdit = (EditText)others.findViewById(R.id.et_customQuestion);
		
		// Text equal to QUESTION_OTHERS, ignoring case, is not copied in, so the field then starts
		// empty.
		if(!cdq.getQuestion().equalsIgnoreCase(getString(R.string.QUESTION_OTHERS))){
			customQuestionEdit.setText(cdq.getQuestion());
		}
		
		accept.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cdq.setQuestion(customQuestionEdit.getText().toString());
				// Blank text, including text of only spaces, removes the question from the adapter
				// instead of leaving an empty row.
				if(cdq.getQuestion().trim().equals("")){
					cdqa.remove(cdq);
				}
				
				cdqa.notifyDataSetChanged();
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		// Cancel leaves the question unchanged; it only hides the keyboard and closes the screen.
		cancel.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return others;
	}
}
