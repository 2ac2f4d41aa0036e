/*
 * Lets the user edit the text of one custom SobrietyReason, with accept and cancel buttons that
 * both hide the keyboard and pop the fragment back stack. Accept writes the typed text into the
 * reason, passes a blank reason to rsla's remove, and then calls rsla.notifyDataSetChanged. Only
 * the two-argument constructor supplies what the editor needs.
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

import com.milario.prilelix.models.SobrietyReason;
import com.milario.dryjanuary.R;

@SuppressLint("ValidFragment")
public class ReasonsOthersFragment extends Fragment {

	private SobrietyReason reason;
	private ReasonsSoberListAdapter rsla;

	public ReasonsOthersFragment() {
		super();
	}

	/**
	 * Keeps the reason to edit and the ReasonsSoberListAdapter to update after accept.
	 */
	public ReasonsOthersFragment(SobrietyReason reason,
			ReasonsSoberListAdapter rsla) {
		super();
		this.reason = reason;
		this.rsla = rsla;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated by the system without a reason or adapter; there is nothing to edit.
		if (reason == null || rsla == null) {
			getActivity().getSupportFragmentManager().popBackStack();
			return null;
		}
		// The layout is inflated without a parent, and the container parameter is reused to hold
		// it.
		container = (ViewGroup) inflater.inflate(
				R.layout.ac_cutdown_others_fragment, null);

		ImageButton btnAccept = (ImageButton) container
				.findViewById(R.id.btn_accept);
		ImageButton btnCancel = (ImageButton) container
				.findViewById(R.id.btn_cancel);
		final EditText etCustomQuestion = (EditText) container
				.findViewById(R.id.et_customQuestion);

		// The placeholder entry, matched ignoring case, is not copied into the field, so the user
		// starts typing into an empty box.
		if (!reason.getReason().equalsIgnoreCase("Add your own"))
			etCustomQuestion.setText(reason.getReason());

		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = etCustomQuestion.getText().toString();
				// The text is stored on the reason before the blank check, so a blank reason holds
				// its blank text when it is removed.
				reason.setReason(text);
				if (text.trim().length() == 0) {
					rsla.remove(reason);
				}

				rsla.notifyDataSetChanged();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using this fragment's window token before the fragment
				// leaves the back stack.
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return container;
	}

}
