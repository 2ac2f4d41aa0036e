/*
 * Supplies ListView rows for a list of FriendsModel entries in two modes chosen at construction.
 * In any mode other than "show" (compared case-insensitively), the row shows add, accept, reject
 * or a status label based on the friend's status. Each button click is forwarded to
 * ListView.performItemClick with id 0, 1 or 2, so the list's item-click listener receives the
 * button view, which carries the friend's token id in its tag. In "show" mode, the row instead
 * shows the friend's daily drink result. Name, country and avatar are bound in both modes, and the
 * shared PrileLixProperties.requestedFriends list decides whether an inviteable friend already
 * reads "Requested".
 */
package com.milario.prilelix.connectfriends;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.imagesupports.ImageLoaderUtils;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConnectFriendAdapter extends BaseAdapter {
    /**
     * Held by reference, so the row count and contents follow the caller's list each time the
     * ListView asks for a view.
     */
    private ArrayList<FriendsModel> friends;

    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new ConnectFriendAdapter.AnimateFirstDisplayListener();
    String logTag = "ConnectFriendAdapter";
    private Context context;
    private DatabaseReference ref;
    private ValueEventListener valueEventListener;
    /**
     * Any value other than "show" selects the request-controls layout; the constructor always
     * overwrites this default.
     */
    private String mode = "search";
    Typeface robotoTypeface = null;
    ImageLoaderUtils imageLoaderUtils;

    ConnectFriendAdapter(Activity context, ArrayList<FriendsModel> friends, String mode) {
        this.context = context;
        this.friends = friends;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();
        imageLoaderUtils = new ImageLoaderUtils(context);
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO-REGULAR.TTF");
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than the FriendsModel; callers
        // that need the friend must index the list themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final FriendsModel friend = friends.get(position);
        ViewHolder viewHolder;
        // A null convertView means a new row is inflated and its views cached in a ViewHolder tag;
        // otherwise the holder from the recycled row is reused, so every field below must be reset
        // on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.cf_search_row_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (CircleImageView) view.findViewById(R.id.cfs_row_image);
            viewHolder.nameText = (TypefacedTextView) view.findViewById(R.id.cfs_row_name);
            viewHolder.genderText = (TypefacedTextView) view.findViewById(R.id.cfs_row_gender);
            viewHolder.countryText = (TypefacedTextView) view.findViewById(R.id.cfs_row_country);
            viewHolder.addButton = (ImageButton) view.findViewById(R.id.cfs_row_add_btn);
            viewHolder.acceptButton = (ImageButton) view.findViewById(R.id.cfs_row_accept_btn);
            viewHolder.rejectButton = (ImageButton) view.findViewById(R.id.cfs_row_reject_btn);
            viewHolder.statusText = (TypefacedTextView) view.findViewById(R.id.cfs_row_status);
            viewHolder.dndLayout = (LinearLayout) view.findViewById(R.id.dnd_ll);
            viewHolder.nonDndLayout = (LinearLayout) view.findViewById(R.id.non_dnd_ll);
            viewHolder.forDateText = (TypefacedTextView) view.findViewById(R.id.cfs_row_for_date);
            viewHolder.didDrinkText = (TypefacedTextView) view.findViewById(R.id.cfs_row_did_drink);
            viewHolder.dndImage = (ImageView) view.findViewById(R.id.cfs_row_dnd_img);
            TypefacedTextView unreadCount = (TypefacedTextView) view.findViewById(R.id.cfs_row_unRead_count);

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        // Typefaces are reapplied on every call, including on recycled rows.
        viewHolder.statusText.setTypeface(robotoTypeface);
        viewHolder.nameText.setTypeface(robotoTypeface);
        viewHolder.genderText.setTypeface(robotoTypeface);
        viewHolder.countryText.setTypeface(robotoTypeface);
        viewHolder.forDateText.setTypeface(robotoTypeface);
        viewHolder.didDrinkText.setTypeface(robotoTypeface);
        Log.i(logTag, "***Friend(" + friend.getDisplayName() + ")  => sts:" + friend.getStatus() + " ibm: " + friend.getIsInvitedByMe() + ", fd:" + friend.getForDate());
        Log.i(logTag, "***Friend(" + friend.getDisplayName() + ")  => gdd:" + friend.getDidDrink() + ", fd:" + friend.getForDate());
        // Controls mode. The parent is cast to ListView in the click handlers, so this adapter
        // must only be attached to a ListView or clicks will throw a ClassCastException.
        if (!mode.equalsIgnoreCase("show")) {
            viewHolder.nonDndLayout.setVisibility(View.VISIBLE);
            viewHolder.dndLayout.setVisibility(View.GONE);
            // The token id in the tag lets the item-click handler identify the friend from the
            // clicked button view alone.
            viewHolder.addButton.setTag(friend.getTokenId());
            viewHolder.addButton.setVerticalScrollbarPosition(position);
            // Listeners are replaced on each bind, and each captures the final position of this
            // call, so a recycled button reports its current row rather than an old one.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ListView) parent).performItemClick(view, position, 0);
                }
            });

            viewHolder.acceptButton.setTag(friend.getTokenId());
            viewHolder.acceptButton.setVerticalScrollbarPosition(position);
            viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ListView) parent).performItemClick(view, position, 1);
                }
            });

            viewHolder.rejectButton.setTag(friend.getTokenId());
            viewHolder.rejectButton.setVerticalScrollbarPosition(position);
            viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ListView) parent).performItemClick(view, position, 2);
                }
            });
            // Invite and rejected statuses both offer a fresh add. A token id already in the
            // shared requestedFriends list, where indexOf is 0 or greater, shows "Requested"
            // instead, so a request sent in this session is not offered again.
            if (friend.getStatus() == PrileLixProperties.STATUS_INVITE || friend.getStatus() == PrileLixProperties.STATUS_REJECTED) {
                if (PrileLixProperties.requestedFriends.indexOf(friend.getTokenId()) < 0) {
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.acceptButton.setVisibility(View.GONE);
                    viewHolder.rejectButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.GONE);
                } else {
                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.acceptButton.setVisibility(View.GONE);
                    viewHolder.rejectButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Requested");
                }
            } else if (friend.getStatus() == PrileLixProperties.STATUS_INVITIED) {
                viewHolder.addButton.setVisibility(View.GONE);
                // An isInvitedByMe value of 0 means the other user sent the invitation, so this
                // user gets accept and reject; any other value means this user sent it and sees
                // "Requested".
                if (friend.getIsInvitedByMe() == 0) {
                    viewHolder.statusText.setVisibility(View.GONE);
                    viewHolder.acceptButton.setVisibility(View.VISIBLE);
                    viewHolder.rejectButton.setVisibility(View.VISIBLE);
                    // Clickable and enabled are forced back on, so a recycled row whose buttons
                    // were disabled elsewhere becomes usable again.
                    viewHolder.acceptButton.setClickable(true);
                    viewHolder.rejectButton.setClickable(true);
                    viewHolder.acceptButton.setEnabled(true);
                    viewHolder.rejectButton.setEnabled(true);
                } else {
                    viewHolder.acceptButton.setVisibility(View.GONE);
                    viewHolder.rejectButton.setVisibility(View.GONE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText("Requested");
                }
            } else if (friend.getStatus() == PrileLixProperties.STATUS_ACCEPTED) {
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.acceptButton.setVisibility(View.GONE);
                viewHolder.rejectButton.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText("Friend");
            }

        } else {
            viewHolder.nonDndLayout.setVisibility(View.GONE);
            viewHolder.dndLayout.setVisibility(View.VISIBLE);
            // A didDrink value of -1 means no activity is recorded: the date and icon are hidden
            // and the purple no-activity text is shown.
            if (friend.getDidDrink() == -1) {
                viewHolder.forDateText.setVisibility(View.GONE);
                viewHolder.dndImage.setVisibility(View.GONE);
                viewHolder.didDrinkText.setText(R.string.connect_no_activity);
                viewHolder.didDrinkText.setTextColor(ContextCompat.getColor(context, R.color.dry_days_purple));
            } else {
                // A null forDate leaves the date view as the recycled row had it, because only the
                // non-null case touches it.
                if (friend.getForDate() != null) {
                    viewHolder.forDateText.setVisibility(View.VISIBLE);
                    viewHolder.forDateText.setText(PrileLixProperties.displayDateFormat.format(friend.getForDate()));
                }
                viewHolder.dndImage.setVisibility(View.VISIBLE);
                // Only a value of 1 counts as dry; any other value except -1, such as 0, shows the
                // drink icon and "Drink Day".
                viewHolder.dndImage.setBackgroundResource(friend.getDidDrink() == 1 ? R.drawable.dryjanuary_cup_dj2 : R.drawable.dd_drink_icon);
                viewHolder.didDrinkText.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                viewHolder.didDrinkText.setText(friend.getDidDrink() == 1 ? "Dry Day" : "Drink Day");
            }
        }
        viewHolder.nameText.setText(friend.getDisplayName());
        // A null country and the literal text "null" both produce an empty label, and the label is
        // cleared so a recycled row does not show the previous friend's country.
        if (friend.getCountry() != null && !friend.getCountry().equalsIgnoreCase("null")) {
            viewHolder.countryText.setText(friend.getCountry());
        } else {
            viewHolder.countryText.setText("");
        }
        // The same null-or-"null" test applies to the picture. A real file name is appended to a
        // fixed image path and handed to ImageLoaderUtils, while otherwise the default drawable
        // replaces any avatar left from a recycled row.
        if (friend.getProfilePic() != null && !friend.getProfilePic().equalsIgnoreCase("null")) {
            String profilePic = friend.getProfilePic();
            Log.i(logTag, "Image : https://portal.example/userProfileImages/" + profilePic);
            String imageURL = "https://portal.example/userProfileImages/" + profilePic;
            imageLoaderUtils.DisplayImage(imageURL, viewHolder.avatar, context);
        } else {
            viewHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_profile_pic));
        }
        return view;
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        CircleImageView avatar;
        TypefacedTextView nameText;
        TypefacedTextView genderText;
        TypefacedTextView countryText;
        TypefacedTextView statusText;

        TypefacedTextView forDateText;
        TypefacedTextView didDrinkText;
        ImageView dndImage;

        ImageButton addButton;
        ImageButton acceptButton;
        ImageButton rejectButton;

        LinearLayout dndLayout;
        LinearLayout nonDndLayout;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every instance of this listener shares one list across
         * threads, and the fade-in plays only once per URI while the class is loaded.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedImageUris.add(imageUri);
                }
            }
        }
    }
}
