/*
 * Explains what a number of alcohol units means. The title shows the unit count, and three fields
 * show the same amount as beer, wine and whiskey, each found by multiplying the units by a
 * conversion factor from PrileLixProperties. The count is kept in the argument bundle under
 * "units", and onCreateView reads it from there.
 */
package com.milario.prilelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.dryjanuary.R;

public class ACAlcoholUnitMeaningFragment extends Fragment
{
	private float	units;

	/**
	 * The system uses this empty constructor when it recreates the fragment; the unit count then
	 * comes from the arguments.
	 */
	public ACAlcoholUnitMeaningFragment()
	{
	}

	public ACAlcoholUnitMeaningFragment( float units )
	{
		this.units = units;
		// Kept in the arguments too, so the system can make the fragment again after a rotation
		// or a restart.
		Bundle arguments = new Bundle();
		arguments.putFloat( "units", units );
		setArguments( arguments );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Reading from the arguments, not the field, lets an instance built by the empty
		// constructor still get the value.
		units = getArguments().getFloat( "units" );

		ViewGroup view = (ViewGroup) inflater.inflate( R.layout.ac_bac_units_meaning_fragment, null );

		TextView bacInfoTextView = (TextView) view.findViewById( R.id.tv_bacUnitsMeaningTitle);
		// String.valueOf on a float gives its default text, for example 2.0f becomes "2.0".
		bacInfoTextView.setText( String.format( getString( R.string.WHAT_DOES_UNIT_MEAN ), String.valueOf( units ) ) );

		TextView txtBeerGoal = (TextView) view.findViewById( R.id.txtBeerGoal );
		TextView txtWineGoal = (TextView) view.findViewById( R.id.txtWineGoal );
		TextView txtWhiskeyGoal = (TextView) view.findViewById( R.id.txtWhiskeyGoal );

		// Only beer goes through goalFormat, after widening to double; wine and whiskey below use
		// the float's default string form.
		txtBeerGoal.setText( PrileLixProperties.goalFormat.format( (double) units * PrileLixProperties.UNITS_TO_BEER_FACTOR ) );
		txtWineGoal.setText( "" + units * PrileLixProperties.UNITS_TO_WINE_FACTOR );
		txtWhiskeyGoal.setText( "" + units * PrileLixProperties.UNITS_TO_WHISKEY_FACTOR );

		return view;
	}
}
