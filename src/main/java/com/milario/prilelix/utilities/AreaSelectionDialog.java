/*
 * A plain dialog with its title bar removed that shows the area selection layout. The title
 * feature is requested before setContentView, as Android requires.
 */
package com.milario.prilelix.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.milario.dryjanuary.R;

public class AreaSelectionDialog extends Dialog {

	public AreaSelectionDialog(Context context) {
		super(context);
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.area_selection_dialog);
	}
	
	
}
