package com.milario.prilelix.user.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.user.model.EthnicityModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the "ethnicity" table. Its columns are abbr and name, not ethnicity_abbr and
 * ethnicity_name as the model setters suggest.
 */
public class Ethnicitybl {
    Context context;

    public Ethnicitybl ( Context context ) {
        this.context = context;
    }

    /** Converts a cursor to an ethnicity model
     * @param cursor currently set cursor for the database
     * @return newly created ethnicity model for the cursor
     */
    private EthnicityModel cursorToModel ( Cursor cursor ) {

        // The query must return ethnicity_id, abbr and name. The cursor must already be on a row;
        // this method never moves it.
        EthnicityModel eth = new EthnicityModel ( );

        eth.setEthnicity_id ( cursor.getInt ( cursor.getColumnIndex ( "ethnicity_id") ) );
        eth.setEthnicity_abbr ( cursor.getString ( cursor.getColumnIndex ( "abbr") ) );
        eth.setEthnicity_name ( cursor.getString ( cursor.getColumnIndex ( "name" ) ) );


        return eth;
    }

    /** Gets the ethnicity abbreviation associated with ethnicity id.
     * @param ethnicity_id id of the ethnicity
     * @return ethnicity abbreviation
     */
    public String getEthnicityByID(int ethnicity_id) {
        // set defaults
        String ethnicity_abbr = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // open the database
            SQLiteDataSource dataSource = new SQLiteDataSource(context);
            database = dataSource.openWritableDatabase();

            //query the database
            cursor = database.query("ethnicity", null, "ethnicity_id=?", new String[]{ethnicity_id + ""}, null, null, null);

            if(cursor != null) {
                // moveToFirst returns false when no row has this id, so ethnicity_abbr stays null
                // and an unknown id yields null.
                if (cursor.moveToFirst()) {
                    //gets the ethnicity abbreviation from the database and assign to ethnicity_abbr
                    ethnicity_abbr = cursor.getString(cursor
                            .getColumnIndex("abbr"));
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
        return ethnicity_abbr;
    }

    /** Creates the list of ethnicity from the database.
     * @return  list of ethnicity from the database
     */
    public List<EthnicityModel> getEthnicityList ( Context context ) {
        // The context argument, not the field, opens the database. A failure part way leaves the
        // rows already added in the returned list.
        List<EthnicityModel> ethnicityList = new ArrayList<> ( );
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // open the database
            SQLiteDataSource dataSource = new SQLiteDataSource ( context );
            database = dataSource.openReadableDatabase ( );

            // query the database
            cursor = database.query ( "ethnicity", null, null, null, null, null, null );
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and an empty list is returned.
            cursor.moveToFirst ( );

            //adds every ethnicity row to the list
            while ( !cursor.isAfterLast ( ) ) {
                    // cursorToModel reads the current row, so it must run before moveToNext
                    // advances.
                    ethnicityList.add ( cursorToModel ( cursor ) );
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
        return ethnicityList;
    }
}
