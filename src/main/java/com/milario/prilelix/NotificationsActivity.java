/*
 * Shows the stored notifications, then asks the server for new ones, saves each one locally and
 * redraws the list with the new ones highlighted. onCreate first fills the session when MeSession
 * has no current user, because the request needs the user's access token and uuid. The list is
 * drawn twice. It is drawn at once from local storage with nothing marked unread, and again in the
 * success callback with the newly received messages passed in as unread. The success path also
 * resets the stored unread count to zero, and back always opens the home screen.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.NotificationMessage;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends ActivityBase{
	private ImageButton menu, back;
	private TextView noNotifications;
	private RecyclerView notificationsList;
	private AutoRecyclerViewAdapter adapter;

	/**
	 * Rebuilds the adapter from every stored notification on each call. A message is flagged
	 * unread when the given list contains an equal one, so the result depends on
	 * NotificationMessage's equals. Passing null marks none as unread.
	 */
	private void loadNotifications(List<NotificationMessage> unread){
		List<NotificationMessage> notifications = NotificationMessage.getAllNotifications(this);
		if(unread != null)
			for(NotificationMessage notification : notifications)
				if(unread.contains(notification))
					notification.setUnread(true);
		// The empty-state text shows only when storage holds no notifications at all.
		noNotifications.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
		// A new adapter replaces the old one, so the whole list rebinds. The row views are looked
		// up again on each bind.
		adapter = new AutoRecyclerViewAdapter(R.layout.notification_row, notifications, null){
			private ImageView notificationIcon;
			private TextView message;
			private TextView value;
			private TextView date;

			@Override
			public void afterOnBindViewHolder(AutoRecyclerViewAdapter.AutoRecyclerViewHolder holder, int position) {
				NotificationMessage message = (NotificationMessage) getItemAt(position);
				notificationIcon = (ImageView) holder.itemView.findViewById(R.id.iv_notificationIcon);
				this.message = (TextView) holder.itemView.findViewById(R.id.tv_message);
				value = (TextView) holder.itemView.findViewById(R.id.tv_value);
				date = (TextView) holder.itemView.findViewById(R.id.tv_date);

				// Unread rows get a yellow date background. Read rows clear it, because
				// RecyclerView reuses row views that may still carry the highlight.
				if(message.isUnread())
                    date.setBackgroundColor(Color.parseColor("#FFDE00"));
				else
					date.setBackground(null);
				notificationIcon.setImageResource(NotificationMessage.getNotificationIconResource(message.getIconType()));
				this.message.setText(message.getMessage());
				date.setText(getRelativeDateString(message.getDate()));
			}

		};
		notificationsList.setAdapter(adapter);
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/**
	 * Both dates are cut to the start of their day before the gap is measured. So a message from
	 * late yesterday reads "1 day ago" even when less than 24 hours have passed. Gaps of 0, 1 and
	 * 2 get text, and any other gap falls to the fixed notification date format.
	 */
	public String getRelativeDateString(Date date){
		DateFunctions df=new DateFunctions();
		if(df.intervelBetwen2DateInDays(df.getBeginningOfDate(date), df.getBeginningOfDate(new Date()))==0)
			return "Today";
		if(df.intervelBetwen2DateInDays(df.getBeginningOfDate(date), df.getBeginningOfDate(new Date()))==1)
			return "1 day ago";
		if(df.intervelBetwen2DateInDays(df.getBeginningOfDate(date), df.getBeginningOfDate(new Date()))==2)
			return "2 days ago";
		return PrileLixProperties.notificationsDateFormat.format(date);
	}

	@Override
	public void onBackPressed() {
		// Starts the home screen without calling super, so this activity is not finished and stays
		// on the back stack.
		startActivity(new Intent(NotificationsActivity.this,ACHomeActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The solution type is set from the default preferences before any session data is loaded.
		SolutionType.setSolutionType(this, PreferenceManager.getDefaultSharedPreferences(this));
        // When no user is in session, these calls fill it so the token and uuid below can be read.
        if(MeSession.currentUserModel==null){
            CurrentStatus.checkNGetDrinkDependentUnits(this);
            MeSession.checkNGetUserDeviceInfo(this);
            MeSession.checkNGetCurrentUser(this);
            MeSession.checkNGetHealthInfo(this);
        }
		setContentView(R.layout.notifications_dj2);
		menu = (ImageButton) findViewById(R.id.ib_menu);
		back = (ImageButton) findViewById(R.id.ib_back);
		noNotifications = (TextView) findViewById(R.id.tv_noNotifications);
		notificationsList = (RecyclerView) findViewById(R.id.rv_notificationsList);
		RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
		notificationsList.setLayoutManager(lm);
		// Draws the stored notifications at once, before the network reply, with none marked
		// unread.
		loadNotifications(null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MeSession.currentUserModel.getU_access_token());
		params.put("uuid", MeSession.currentUserModel.getU_uuid());
		// When a notification has been received before, its uuid replaces the user's uuid in the
		// request and "multiple" is set to true. Otherwise only the user's uuid is sent.
		final String lastReceivedUuid = NotificationMessage.getLastReceivedUuid(this);
		if (lastReceivedUuid != null) {
			params.put("uuid", lastReceivedUuid);
			params.put("multiple", "true");
		}
		HttpRequester.HttpPostRequest(this, "https://portal.drinktracker.example/pushNotification/notifications", params, null, false, true, new HttpRequester.HttpRequesterCallback() {
			@Override
			public void onSuccess(JSONObject jsonResponse) {
				Log.i("Notification", "" + jsonResponse);
				JSONArray iter = JSONHandler.getJSONValue(jsonResponse, "notifications", JSONArray.class);
				List<NotificationMessage> unread = new ArrayList<NotificationMessage>();
				// Reads the reply's notifications array. An entry that fails to parse is skipped
				// after its stack trace is printed, and the remaining entries are still handled.
				for(int pointer=0; pointer<iter.length(); pointer++){
					try {
						NotificationMessage notificationMessage = new NotificationMessage().initWithJSON(iter.getJSONObject(pointer));
						// Each message is stored before the list is rebuilt, so loadNotifications
						// finds it in storage.
						notificationMessage.persist(NotificationsActivity.this, false);
						// Appending to an empty string turns a null last uuid into the text
						// "null". So on a first fetch every message counts as unread, and later
						// only the one matching the last received uuid is left out.
						if(!notificationMessage.getUuid().equals("" + lastReceivedUuid))
							unread.add(notificationMessage);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The stored unread counter is cleared once the reply is handled, however many
				// messages arrived.
				PreferenceManager.getDefaultSharedPreferences(NotificationsActivity.this).edit()
						.putInt("dryJanuaryUnreadNotificationCount", 0)
						.commit();
				loadNotifications(unread);
			}
			@Override
			public void onError(String errorMessages) {
				// On failure the locally loaded list stays on screen and a popup asks for a
				// connection.
				PopUpHelper.ok(NotificationsActivity.this, "Please connect to the internet to check for new notifications.", true);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Here the menu key toggles the sliding menu and is consumed. Other keys get the default
		// handling.
		switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        	toggleMenu();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
		}
	}
}
