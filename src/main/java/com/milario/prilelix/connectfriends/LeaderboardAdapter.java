/*
 * Binds a list of FriendsModel entries to RecyclerView rows as a leaderboard. Each row shows the
 * friend's rank, their first name (or "You" for the signed-in user), a dry-day count with a plural
 * label, and a profile picture. onCreateViewHolder inflates a row and fills the holder's view
 * fields once, and onBindViewHolder then sets text, the rank badge and the image for the item at
 * the bound position. Ranks 1 to 3 replace the number with a cup icon, and pictures are loaded
 * through ImageLoaderUtils from a path built from the stored picture name.
 */
package com.milario.prilelix.connectfriends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milario.prilelix.imagesupports.ImageLoaderUtils;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.FriendsViewHolder> {
    String logTag = "LeaderboardAdapter";
    private List<FriendsModel> friendsModels;
    private Activity context;
    private LayoutInflater layoutInflater;
    private Typeface viewTypeface;
    private final DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    ImageLoaderUtils imageLoader;
    Typeface robotoTypeface = null;
    /**
     * The list is stored by reference, so changes made to it by the caller appear after a notify
     * call. The font is loaded once here and then reused on every bind.
     */
    public LeaderboardAdapter(Activity con, LayoutInflater inflater, List<FriendsModel> fsList) {
        context = con;
        friendsModels = fsList;
        layoutInflater = inflater;
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.dd_male_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();
        imageLoader = new ImageLoaderUtils(context);
        robotoTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/ROBOTO-REGULAR.TTF");
    }

    @Override
    public int getItemCount() {
        return friendsModels.size();
    }

    @Override
    public void onBindViewHolder(FriendsViewHolder friendsViewHolder, int i) {
        FriendsModel fsObj = friendsModels.get(i);
        // The same font goes on all four text views at every bind.
        friendsViewHolder.countText.setTypeface(robotoTypeface);
        friendsViewHolder.positionText.setTypeface(robotoTypeface);
        friendsViewHolder.displayNameView.setTypeface(robotoTypeface);
        friendsViewHolder.dryDaysText.setTypeface(robotoTypeface);

        // Every branch sets both position views because rows are recycled. For example, a row that
        // showed the silver cup for rank 2 and is rebound for rank 7 must hide the icon and show
        // the text "7".
        switch (fsObj.getPosition()) {
                case 1:
                    friendsViewHolder.positionText.setVisibility(View.GONE);
                    friendsViewHolder.positionIcon.setVisibility(View.VISIBLE);
                    friendsViewHolder.positionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dd_gold_cup));
                    break;
                case 2:
                    friendsViewHolder.positionText.setVisibility(View.GONE);
                    friendsViewHolder.positionIcon.setVisibility(View.VISIBLE);
                    friendsViewHolder.positionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dd_silver_cup));
                    break;
                case 3:
                    friendsViewHolder.positionText.setVisibility(View.GONE);
                    friendsViewHolder.positionIcon.setVisibility(View.VISIBLE);
                    friendsViewHolder.positionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dd_bronze_cup));
                    break;
                default:
                    friendsViewHolder.positionIcon.setVisibility(View.GONE);
                    friendsViewHolder.positionText.setVisibility(View.VISIBLE);
                    friendsViewHolder.positionText.setText(String.valueOf(fsObj.getPosition()));
            }
        // The model's uuid is compared with the session user's uuid ignoring case; a match shows
        // "You" and anything else shows the friend's first name. A null uuid on the model throws
        // here.
        friendsViewHolder.displayNameView.setText(fsObj.getUuid().equalsIgnoreCase(MeSession.currentUserModel.getU_uuid()) ? "You":  fsObj.getFirstName());
        // The label is "Dry", a line break, then the DAYS plural resource picked by the count, so
        // a count of 1 selects the singular form and 5 selects the plural.
        friendsViewHolder.countText.setText( "Dry " + "\n" + context.getResources().getQuantityString(R.plurals.DAYS, fsObj.getDryDaysCount()));
        friendsViewHolder.dryDaysText.setText(String.valueOf(fsObj.getDryDaysCount()));
        // Both a real null and the text "null" count as no picture; org.json getString returns
        // that text for a JSON null, as happens in fetchFriendsWithDnd.
        if(fsObj.getProfilePic()!= null && !fsObj.getProfilePic().equalsIgnoreCase("null")) {
            Log.i(logTag, "Image : https://portal.app.example/userProfileImages/" + fsObj.getProfilePic());
            String IMAGE_URL = fsObj.getProfilePic();
            // The stored picture name is appended to the profile image folder path. The else
            // branch puts back the default picture so a recycled row does not keep the previous
            // friend's photo.
            imageLoader.DisplayImage("https://portal.app.example/userProfileImages/" + IMAGE_URL, friendsViewHolder.profileImage, context);
        } else {
            friendsViewHolder.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_profile_pic));
        }
    }

    @Override
    public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent without attaching, as RecyclerView requires, so the row gets
        // the parent's layout parameters.
        View view = layoutInflater.inflate(R.layout.connect_friend_row_item,
                parent, false);
        FriendsViewHolder viewHolder = new FriendsViewHolder(view);
        viewTypeface = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/ROBOTO-REGULAR.TTF");
        if (view == null) {
            view = layoutInflater.inflate(R.layout.connect_friend_row_item, parent, false);
        }

        viewHolder.profileImage = (CircleImageView) view.findViewById(R.id.cfs_row_pfl_img);
        viewHolder.positionIcon = (ImageView) view.findViewById(R.id.cfs_row_position_iv);
        viewHolder.displayNameView = (TypefacedTextView) view.findViewById(R.id.cfs_row_display_name);
        TypefacedTextView genderTextView = (TypefacedTextView) view.findViewById(R.id.cfs_row_gender);
        TypefacedTextView countryNameView = (TypefacedTextView) view.findViewById(R.id.cfs_row_country);
        viewHolder.positionText=(TypefacedTextView)view.findViewById(R.id.cfs_row_position_tv);
        viewHolder.dryDaysText=(TypefacedTextView)view.findViewById(R.id.cfs_row_dry_days_cnt);
        viewHolder.countText=(TypefacedTextView)view.findViewById(R.id.cfs_row_cnt_text);
        view.setTag(viewHolder);
        int pos = viewHolder.getAdapterPosition();
        return viewHolder;
    }




    /**
     * The view fields are set in onCreateViewHolder, not in this constructor, so a holder created
     * anywhere else has null views.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder {
        TypefacedTextView displayNameView, positionText,dryDaysText,countText;
        ImageView positionIcon;
        CircleImageView profileImage;
        public FriendsViewHolder(View v) {
            super(v);
        }
    }
    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The static
     * synchronized list is shared by every adapter and this class never removes anything from it,
     * so each URI fades at most once per process.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }
}
