/*
 * Lets the user type the text of the custom question, the entry with ID 0. Submit writes the text
 * into the shared CutDownQuestion, removes that entry from the adapter if the text is blank, and
 * refreshes the list. Both buttons hide the soft keyboard and pop this fragment off the back
 * stack.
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

import com.milario.dryjanuary.R;

/**
 * Lint is suppressed because this fragment takes its arguments through a constructor.
 */
@SuppressLint("ValidFragment")
public class ACCutdownQuestionOthersFragment extends Fragment
{
	/**
	 * Set only through the constructor and not saved in arguments, so a recreated instance has
	 * none and pops itself.
	 */
	private CutDownQuestion			cdq;
	private CutDownQuestionsAdapter	cdqa;

	/**
	 * Used when the system recreates the fragment; it leaves both fields null.
	 */
	public ACCutdownQuestionOthersFragment()
	{
		super();
	}

	public ACCutdownQuestionOthersFragment( CutDownQuestion cdq, CutDownQuestionsAdapter cdqa )
	{
		this.cdq = cdq;
		this.cdqa = cdqa;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Recreated by the system without a question or adapter; there is nothing to edit.
		if( cdq == null || cdqa == null )
		{
			getActivity().getSupportFragmentManager().popBackStack();
			return null;
		}

		ViewGroup view = (ViewGroup) inflater.inflate( R.layout.ac_cutdown_others_fragment, null );

		ImageButton btnSubmit = (ImageButton) view.findViewById( R.id.btn_accept );		
		ImageButton btnCancel = (ImageButton) view.findViewById( R.id.btn_cancel );	

		final EditText question = (EditText) view.findViewById( R.id.et_customQuestion );

		// The field is prefilled unless the text still equals the QUESTION_OTHERS placeholder,
		// ignoring case, so the first edit starts empty.
		if( !cdq.getQuestion().equalsIgnoreCase( getString( R.string.QUESTION_OTHERS ) ) )
			question.setText( cdq.getQuestion() );

		btnSubmit.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The text is stored before the blank check. Text made only of spaces, such as "
				// ", counts as blank and removes the entry.
				cdq.setQuestion( question.getText().toString() );
				if( cdq.getQuestion().trim().equals( "" ) )
					cdqa.remove( cdq );

				// Notifying redraws the list with the new text, or without the removed row.
				cdqa.notifyDataSetChanged();

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
				// The keyboard is hidden before the pop, while getView still returns this
				// fragment's view.
				imm.hideSoftInputFromWindow( getView().getWindowToken(), 0 );

				getActivity().getSupportFragmentManager().popBackStack();
			}
		} );

		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( getView().getWindowToken(), 0 );

				getActivity().getSupportFragmentManager().popBackStack();
			}
		} );

		return view;
	}

}
