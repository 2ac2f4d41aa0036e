/*
 * Shows the help page on blood alcohol calculation, loaded from an HTML file in the app's assets,
 * under a title bar.
 */
package com.milario.prilelix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

public class ACBacHelpFragment extends Fragment
{

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		ViewGroup view = (ViewGroup) inflater.inflate( R.layout.ac_bac_info_fragment, null );
		// Only the DryJanuary variant recolours the title bar; otherwise the layout's own
		// background stays. The title text is set to black in both cases.
		if( SolutionType.isDryJanuary() )
		   ((LinearLayout) view.findViewById( R.id.ll_titleBar ) ).setBackgroundColor( Color.parseColor( "#ECECE5" ) );
		((TextView) view.findViewById( R.id.tv_bacUnitsMeaningTitle ) ).setTextColor(Color.BLACK);

		WebView bacInfoWebview = (WebView) view.findViewById( R.id.webview_bac_help );
		bacInfoWebview.loadUrl( "file:///android_asset/bac_calculation_help.html" );

		return view;
	}
}
