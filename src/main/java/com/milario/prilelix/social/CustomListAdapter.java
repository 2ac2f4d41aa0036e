/*
 * Shows friend search results as rows with a default rounded picture, a name, a gender and country
 * line and an invite button whose label and action follow the friend's status. Rows are recycled
 * through a view holder that also keeps the button's and title's original text and colours, so
 * each bind resets them before applying status changes. Tapping invite for a friend not yet
 * invited starts a background thread. That thread calls inviteFriend, which posts a form built
 * from the signed-in user in MeSession and returns the response text; a "success" status turns the
 * button into a green requested label. Names matching an email in the shared contact list show in
 * blue.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FriendsModel> frienModelList;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	NewsHolder holder = null;

	public CustomListAdapter(Activity activity, List<FriendsModel> frienModelList) {
		this.activity = activity;
		this.frienModelList = frienModelList;
		// Fetched once here and reused by every getView.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return frienModelList.size();
	}

	@Override
	public Object getItem(int location) {
		return frienModelList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// New rows store their holder as the view's tag and recycled rows read it back, so
		// findViewById runs once per row view.
		if (convertView == null) {
			view = inflater.inflate(R.layout.social_search_fr_list_row, null);
			holder = new NewsHolder();
			holder.imageView = (ImageView) view
					.findViewById(com.facebook.R.id.image);
			holder.titleView = (TypefacedTextView) view
					.findViewById(com.facebook.R.id.title);
			holder.ratingView = (TypefacedTextView) view
					.findViewById(R.id.rating);
			holder.inviteButton = (TypefacedButton) view
					.findViewById(R.id.btnInvite);
			// Captures the layout-defined text and colours before any binding changes them, so a
			// recycled row can be reset to them.
			holder.inviteText = holder.inviteButton.getText();
			holder.inviteColors = holder.inviteButton.getTextColors();
			holder.titleColors = holder.titleView.getTextColors();
			view.setTag(holder);
			Log.i("TAG", "Test1 " + position);
		} else {
			holder = (NewsHolder) view.getTag();
			Log.i("TAG", "Test3 " + position);
		}
		Log.i("TAG", "Test3 " + position);
		final FriendsModel friend = frienModelList.get(position);

		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.default_profile_pic);
		holder.imageView.setImageBitmap(ACHomeDetailActivity
				.getRoundedCornerImage(bitmap));
		// Tag holds the friend's token id; the click handler reads the captured friend instead.
		holder.inviteButton.setTag(friend.getTokenId());
		holder.inviteButton.setVisibility(View.VISIBLE);
		// Clears any listener left from the row's previous friend; only the invite status sets a
		// new one.
		holder.inviteButton.setOnClickListener(null);
		// Restores defaults, e.g. a row reused from a requested friend would otherwise keep the
		// green label on a friend still to invite.
		holder.inviteButton.setText(holder.inviteText);
		holder.inviteButton.setTextColor(holder.inviteColors);

		// STATUS_INVITE gets a click handler. STATUS_INVITIED shows requested in green if the user
		// sent it, otherwise pending. STATUS_ACCEPTED hides the button. Any other status keeps the
		// restored default with no listener.
		if (friend.getStatus() == PrileLixProperties.STATUS_INVITE) {
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View btn) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request runs on a background thread started by the click
							// handler; on failure it returns an empty or partial string, which
							// JSONObject rejects, so the catch below is the failure path.
							String requestResult = inviteFriend(friend.getTokenId(),
									friend.getDisplayName());

							try {
								JSONObject requestObject = new JSONObject(
										requestResult);
								String status = requestObject.getString("status");
								if (status.equalsIgnoreCase("success")) {
									// Views may only be changed on the main thread, so the label
									// update is posted from the worker thread.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											((TypefacedButton) btn)
													.setText(activity.getResources()
															.getString(R.string.REQUESTED_TEXT));
											((TypefacedButton) btn).setTextColor(activity.getResources()
													.getColor(R.color.green));

										}
									});
								}

							} catch (JSONException e) {

								// An empty or malformed response ends here, and the button keeps
								// its invite label.
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		} else if (friend.getStatus() == PrileLixProperties.STATUS_INVITIED) {
			// A value of 1 means the signed-in user sent the invite.
			if (friend.getIsInvitedByMe() == 1) {
				holder.inviteButton.setText(activity.getResources().getString(
						R.string.REQUESTED_TEXT));
				holder.inviteButton.setTextColor(activity.getResources().getColor(
						R.color.green));
			} else {
				holder.inviteButton.setText(activity.getResources().getString(
						R.string.PENDING_TEXT));
			}
		} else if (friend.getStatus() == PrileLixProperties.STATUS_ACCEPTED) {
			holder.inviteButton.setVisibility(View.GONE);
		}
		holder.titleView.setText(friend.getDisplayName());
		// Reset first, since a recycled row may still be blue from an earlier contact match.
		holder.titleView.setTextColor(holder.titleColors);
		// Linear scan of the shared contact emails; any match turns the name blue, and duplicates
		// just set the same colour again.
		for (int i = 0; i < PrileLixProperties.emailFromContacts.size(); i++) {
			if (PrileLixProperties.emailFromContacts.get(i).equals(friend.getEmail())) {
				holder.titleView.setTextColor(activity.getResources().getColor(
						R.color.blue_text));
			}
		}

		if (friend.getProfilePic() != null
				&& !friend.getProfilePic().equalsIgnoreCase("null")) {

		}

		// Same joining as in the invited list: only country "France" gives "France", and the text
		// "null" counts as absent.
		String description = null;
		if (friend.getGender() != null
				&& !friend.getGender().equalsIgnoreCase("null")) {
			description = friend.getGender();
		}
		if (friend.getCountry() != null
				&& !friend.getCountry().equalsIgnoreCase("null")) {
			if (description != null) {
				description += ", " + friend.getCountry();
			} else {
				description = friend.getCountry();
			}
		}
		if (description != null && description.length() > 0) {
			holder.ratingView.setText(description);
			// Shown again because a recycled row may have hidden it.
			holder.ratingView.setVisibility(View.VISIBLE);
		} else {
			holder.ratingView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Sends the same invite request as inviteFriend but reads the response only into a local
	 * buffer and returns nothing. Like any network call on Android, it must run off the main
	 * thread.
	 */
	public void inviteFriendOld(final String relationShipUuid,
			final String invitedName) {
		HttpURLConnection connection = null;

		try {
			URL url = new URL("https://portal.service.example/social/invitePrileLixUsers");
			connection = (HttpURLConnection) url.openConnection();

			/* Set the connection as a post method */
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");
			Uri.Builder builder = new Uri.Builder();

			// The user's health record only picks the pronoun used in the invite message.
			PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(
					activity).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());

			Map<String, String> map = new HashMap<String, String>();
			map.put("relationShipUUID", relationShipUuid);
			map.put("uuid", MeSession.currentUserModel.getU_uuid());
			map.put("access_token", MeSession.currentUserModel.getU_access_token());

			String his = "";
			// A record whose gender differs from the stored male value selects HER; a male value
			// or a missing record selects HIS.
			if (personalHealthInfoModel != null
					&& !personalHealthInfoModel.getUhi_gender()
							.equalsIgnoreCase(
									activity.getResources().getString(R.string.GENDER_MALE_DB))) {
				his = activity.getResources().getString(R.string.HER);
			} else {
				his = activity.getResources().getString(R.string.HIS);
			}
			map.put("inviteMessage",
					MeSession.currentUserModel.getU_fname()
							+ " "
							+ MeSession.currentUserModel.getU_lname()
							+ " "
							+ activity.getResources().getString(
									R.string.INVITE_FRINED_MESSAGE_1)
							+ " "
							+ his
							+ " "
							+ activity.getResources().getString(
									R.string.INVITE_FRINED_MESSAGE_2));

			map.put("invitedByName", MeSession.currentUserModel.getU_fname()
					+ " " + MeSession.currentUserModel.getU_lname());
			map.put("invitedToName", invitedName);
			// Keys go out in HashMap order, so parameter order in the body isn't fixed;
			// Uri.Builder percent-encodes each key and value.
			Set<String> set = map.keySet();
			for (String value : set) {
				builder.appendQueryParameter(value, map.get(value));
			}

			String output = builder.build().getEncodedQuery();
			// The length is the byte count of the encoded query, which is all ASCII after
			// percent-encoding, so it matches the one byte per char that writeBytes sends.
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(output.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.addRequestProperty("Cache-Control",
					"max-stale=" + PrileLixProperties.max_catch_time);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.writeBytes(output);
			wr.flush();
			wr.close();

			InputStream in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuffer response = new StringBuffer();
			String inputLine;
			// Each line read is followed by a carriage return, so lines "a" and "b" become "a",
			// CR, "b", CR.
			while ((inputLine = reader.readLine()) != null) {
				response.append(inputLine);
				response.append('\r');
			}
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, network or not, shows the no-internet toast while the activity is
			// open; it is posted to the UI thread because this may run on a worker.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.NO_INTERNET_INFO),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} finally {
			// Runs on both success and failure, so the connection is always released once opened.
			if (connection != null) {
				connection.disconnect();
			}

		}
	}

	/**
	 * Posts the invite and returns the raw response text for getView's worker thread to parse. It
	 * must not run on the main thread.
	 */
	public String inviteFriend(final String relationShipUuid,
			final String invitedName) {
		HttpURLConnection connection = null;
		// Declared outside the try so the return after the finally block can hand back whatever
		// was read.
		StringBuffer response = new StringBuffer();
		try {
			URL url = new URL(
					"https://portal.service.example/social/invitePrileLixUsers");
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");

			PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(
					activity).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());

			Map<String, String> map = new HashMap<String, String>();
			// relationShipUUID is the friend's token id passed from getView; uuid and access_token
			// identify the signed-in user.
			map.put("relationShipUUID", relationShipUuid);
			map.put("uuid", MeSession.currentUserModel.getU_uuid());
			map.put("access_token", MeSession.currentUserModel.getU_access_token());
			String his = "";
			if (personalHealthInfoModel != null
					&& !personalHealthInfoModel.getUhi_gender()
							.equalsIgnoreCase(
									activity.getResources().getString(R.string.GENDER_MALE_DB))) {
				his = activity.getResources().getString(R.string.HER);
			} else {
				his = activity.getResources().getString(R.string.HIS);
			}
			// The message is first and last name, the first message part, the pronoun and the
			// second part, each separated by a single space.
			map.put("inviteMessage",
					MeSession.currentUserModel.getU_fname()
							+ " "
							+ MeSession.currentUserModel.getU_lname()
							+ " "
							+ activity.getResources().getString(
									R.string.INVITE_FRINED_MESSAGE_1)
							+ " "
							+ his
							+ " "
							+ activity.getResources().getString(
									R.string.INVITE_FRINED_MESSAGE_2));

			map.put("invitedByName", MeSession.currentUserModel.getU_fname()
					+ " " + MeSession.currentUserModel.getU_lname());
			map.put("invitedToName", invitedName);
			Uri.Builder builder = new Uri.Builder();
			Set<String> set = map.keySet();
			for (String value : set) {
				builder.appendQueryParameter(value, map.get(value));
			}

			String output = builder.build().getEncodedQuery();
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(output.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.addRequestProperty("Cache-Control",
					"max-stale=" + PrileLixProperties.max_catch_time);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(wr, "UTF-8"));
			wr.writeBytes(output);
			wr.flush();
			wr.close();

			InputStream in = connection.getInputStream();
			// The response is decoded as UTF-8, unlike inviteFriendOld, which uses the platform
			// default.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, "UTF-8"));
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				response.append(inputLine);
				response.append('\r');
			}
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.NO_INTERNET_INFO),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

		}
		return response.toString();

	}

	/**
	 * Besides the row's views, it keeps the defaults captured at inflation so each bind can
	 * restore them.
	 */
	class NewsHolder {
		ImageView imageView;
		TypefacedTextView titleView;
		TypefacedTextView ratingView;
		TypefacedButton inviteButton;
		CharSequence inviteText;
		ColorStateList inviteColors;
		ColorStateList titleColors;
	}

}
