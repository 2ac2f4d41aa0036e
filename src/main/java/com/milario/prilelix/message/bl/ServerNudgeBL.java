/*
 * Asks the server for the rule data tied to a nudge-sent id for the current session user.
 * getFeedNudgeFromServer returns the raw JSON text, while getNudgeFromServer turns its "birule"
 * object into a response-history row, once per response UUID, and keeps the rule JSON and any rich
 * text in the default preferences. Both methods report request and JSON errors to the analytics
 * handler and fall back to null or 0 instead of throwing.
 */
package com.milario.prilelix.message.bl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.utilities.DateConvertion;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for fetching Nudge Rules from Server using BI Rules API
 */
public class ServerNudgeBL {

    private final Context context;

    public ServerNudgeBL(Context context){
        new DateConvertion();
        this.context = context;
    }

    public String getFeedNudgeFromServer(int nudgeSentId) {
        String result = null;
        // Loads the session user if needed; with no user the request is skipped and null is
        // returned.
        MeSession.checkNGetCurrentUser(context);
        if (MeSession.currentUserModel != null) {
            String getNudgeOrigin = null;
            // Without an access token the address stays null and is still passed to the request.
            if (MeSession.currentUserModel.getU_access_token() != null) {
                getNudgeOrigin = "https://portal.nudgeserver.example/BI/getBIRuleData?uuid=" + MeSession.currentUserModel.getU_uuid() + "&nudgeSentId="+nudgeSentId;;
            }
            JSONObject getNudgeRespone = null;
            try {
                getNudgeRespone = HttpRequester.HttpGetRequest(context,getNudgeOrigin,new HashMap<String, String>(),false);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
            // Only the presence of a status key is checked, not its value.
            if (getNudgeRespone != null && getNudgeRespone.has("status")) {
                result = getNudgeRespone.toString();
            }
        }
        return result;
    }

    /**
     * Fetches nudge from server and saves it in Bi User Response Table and preferences
     * @return id of row inserted in BI User Response Table, or 0 if nothing was inserted
     */
    public long getNudgeFromServer(int nudgeSentId) {
        long nudgeId = 0;
        MeSession.checkNGetCurrentUser(context);
        if (MeSession.currentUserModel != null) {
            String getNudgeOrigin = null;
            if (MeSession.currentUserModel.getU_access_token() != null) {
                getNudgeOrigin = "https://portal.nudgeserver.example/BI/getBIRuleData?uuid=" + MeSession.currentUserModel.getU_uuid() + "&nudgeSentId="+nudgeSentId;;
            }
            JSONObject getNudgeRespone = null;
            try {
                HashMap<String,String> nvps = new HashMap<>();
                getNudgeRespone = HttpRequester.HttpGetRequest(context,getNudgeOrigin,nvps,false);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
            }
            if (getNudgeRespone != null &&
                    getNudgeRespone.has("status")) {
                try {
                    // Fields read with getString or getInt are required: a missing one throws into
                    // the catch below before any row is written, leaving the result at 0. The id
                    // field is optional.
                    JSONObject birule =  new JSONObject(getNudgeRespone.toString()).getJSONObject("birule");

                    BiUserResponseHistoryModel bi = new BiUserResponseHistoryModel();

                    bi.setActualMessagePrompted(birule.getString("root"));
                    if (birule.has("id")) {
                        bi.setBiRuleId(birule.getInt("id"));
                    }
                    // The created, from and to dates all get the time of this call.
                    bi.setCreatedDate(new Date());
                    bi.setFromPeriod(new Date());
                    bi.setNudgeSentID(birule.getInt("nudgeSentId"));
                    bi.setToPeriod(new Date());
                    bi.setType(birule.getInt("type"));
                    bi.setUserId(MeSession.currentUserModel.getU_id());
                    bi.setUuid(birule.getString("biRespUUID"));

                    // Inserts only when no row has this response UUID yet; for a repeated UUID
                    // nothing is written and 0 is returned.
                    if(new BiUserResponseHistoryBL(context).getRowIDByUuid(birule.getString("biRespUUID")) <=0) {
                        nudgeId = new BiUserResponseHistoryBL(context).insertNudgeHistory(bi);

                        // The row id is read back by UUID to key the rich-text entry, for example
                        // richTextContent42 for row 42.
                        int rowIDByUuid = new BiUserResponseHistoryBL(context).getRowIDByUuid(bi.getUuid());

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                        // Stores the whole rule JSON under its response UUID, the same key that
                        // identifies the history row.
                        editor.putString(birule.getString("biRespUUID"),birule.toString());
                        if (birule.has("richTextContent")) {
                            editor.putString("richTextContent"+rowIDByUuid,birule.getString("richTextContent"));
                        }
                        editor.commit();
                    }

                } catch (JSONException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
                }
            }
        }
        return nudgeId;
    }
}
