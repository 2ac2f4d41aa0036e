package com.milario.prilelix.user.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.CountryModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the "country" table. Each call opens its own database through SQLiteDataSource
 * instead of holding one on the instance.
 */
public class Countrybl {

    Context context;

    public Countrybl ( Context context ) {
        this.context = context;
    }

    /** Converts a cursor to a country model
     * @param cursor currently set cursor for the database
     * @return newly created country model for the cursor
     */
    private CountryModel cursorToModel ( Cursor cursor ) {

        // Columns are looked up by name, so the query must return country_id, country_abbr and
        // country_name. The cursor must already be on a row; this method never moves it.
        CountryModel country = new CountryModel ( );

        country.setCountry_id ( cursor.getInt ( cursor.getColumnIndex ( "country_id" ) ) );
        country.setCountry_abbr ( cursor.getString ( cursor.getColumnIndex ( "country_abbr" ) ) );
        country.setCountry_name ( cursor.getString ( cursor.getColumnIndex ( "country_name" ) ) );

        return country;
    }

    /** Gets the country abbreviation associated with country id.
     * @param country_id id of the country
     * @return country abbreviation
     */
    public String getCountryByID(int country_id) {
        // set defaults
        String country_abbr = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // open the database
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();

            //query the database
            cursor = database.query("country", null, "country_id=?", new String[]{country_id + ""}, null, null, null);

            if(cursor != null) {
                // moveToFirst returns false when no row has this id, so country_abbr stays null
                // and an unknown id yields null.
                if (cursor.moveToFirst()) {
                    //gets the country abbreviation from the database and assign to country_abbr
                    country_abbr = cursor.getString(cursor
                            .getColumnIndex("country_abbr"));
                }
            }
            cursor.close();
            database.close(); // close the connection

        } catch (SQLException e) {
            // SQL and I/O failures are reported to analytics rather than thrown, so the caller
            // also gets null on failure.
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } catch (IOException e) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(context, e);
        } finally {
            // close the opened cursor and database object
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return country_abbr;
    }


    /** Creates the list of country from the database.
     * @return  list of countries
     */
    public List<CountryModel> getCountryList ( Context context ) {
        // The context argument, not the field, opens the database and reports errors. A failure
        // part way leaves the rows already added in the returned list.
        List<CountryModel> filteredCountryList = new ArrayList<> ( );
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // open the database
            SQLiteDataSource dataSource = new SQLiteDataSource ( context );
            database = dataSource.openReadableDatabase ( );

            // query the database
            cursor = database.query ( "country", null, null, null, null, null, null );
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and an empty list is returned.
            cursor.moveToFirst ( );

            //adds every country row to the list
            while ( !cursor.isAfterLast ( ) ) {
                // cursorToModel reads the current row, so it must run before moveToNext advances.
                filteredCountryList.add ( cursorToModel ( cursor ) );
                cursor.moveToNext ( );
            }
        } catch ( SQLException e ) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking ( );
            googleAnalyticsTracking.googleAnalyticsExceptionHandling ( context, e );

        } catch ( IOException e ) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking ( );
            googleAnalyticsTracking.googleAnalyticsExceptionHandling ( context, e );

        } finally {
            // close the connection
            if ( cursor != null ) cursor.close ( );
            if ( database != null ) database.close ( );
        }
        return filteredCountryList;
    }
}
