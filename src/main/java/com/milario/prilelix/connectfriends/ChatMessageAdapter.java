/*
 * Binds a list of ChatMessage objects to RecyclerView rows, where every row layout holds both an
 * incoming and an outgoing bubble. onCreateViewHolder inflates the row and caches its child views
 * in a ChatMessageViewHolder. onBindViewHolder compares each message's sender UUID with the
 * current user's UUID to decide which bubble to show, caps bubble width at three quarters of the
 * screen width, and formats the timestamp through the two conversion helpers. The adapter must be
 * constructed only after MeSession.currentUserModel is set, because the current user's UUID is
 * captured once at construction time.
 */
package com.milario.prilelix.connectfriends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milario.prilelix.connectfriends.model.ChatMessage;
import com.milario.prilelix.imagesupports.ImageLoaderUtils;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatMessageViewHolder> {


    String logTag = "ChatMessageAdapter";

    private Activity context;
    /**
     * Holds the caller's list by reference rather than a copy, so changes made to that list reach
     * the screen only after the caller invokes one of RecyclerView's notify methods.
     */
    private List<ChatMessage> ChatMessageModels;
    private LayoutInflater layoutInflater;
    private ImageLoadingListener animateFirstListener = new ChatMessageAdapter.AnimateFirstDisplayListener();
    private final DisplayImageOptions options;
    Typeface robotoTypeface = null;
    /**
     * Field initializers run on construction, before the constructor body; a null
     * MeSession.currentUserModel throws a NullPointerException here, and the UUID stays fixed for
     * the adapter's lifetime.
     */
    private String senderUUID = MeSession.currentUserModel.getU_uuid();
    private String groupMsgDate = "";
    private Typeface viewTypeface;

    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        TextView inMessageText;
        TextView inTimeText;
        LinearLayout inLayout;

        TextView outMessageText;
        TextView outTimeText;
        LinearLayout outLayout;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ChatMessageAdapter(Activity context, LayoutInflater inflater, List<ChatMessage> ChatMessageModels){
        this.context = context;
        this.ChatMessageModels = ChatMessageModels;
        this.layoutInflater = inflater;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.dd_male_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();
        ImageLoaderUtils imageLoaderUtils = new ImageLoaderUtils(context);
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO-REGULAR.TTF");
    }

    /**
     * Formats epoch milliseconds as a day-month-year string in the device's default zone and
     * locale; for example, 0 in a UTC English setup gives "01-Jan-1970", and any exception yields
     * an empty string.
     */
    public String convertTimeStampToDateStr(long _inDate) {
        String DateStr = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(_inDate);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd-MMM-yyyy");
            DateStr = formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateStr;
    }

    /**
     * Same conversion as the date helper, but with day, short month and 24-hour clock; for
     * example, 0 in a UTC English setup gives "01 Jan 00:00", and it returns an empty string on
     * failure.
     */
    public String convertTimeStampToTimeStr(long _inDate) {
        String DateStr = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(_inDate);
            Log.i(logTag, "convertTimeStampToTimeStr: " + calendar.getTime());
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd MMM HH:mm");
            DateStr = formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateStr;
    }

    @Override
    public int getItemCount() {
        return ChatMessageModels.size();
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder viewHolder, int i) {
        ChatMessage chatMessage = ChatMessageModels.get(i);

        // Typefaces are applied on every bind because a recycled holder may be rebound to any
        // message.
        viewHolder.dateText.setTypeface(robotoTypeface);

        viewHolder.inMessageText.setTypeface(robotoTypeface);

        // The incoming text view is filled for every message, but it is visible only in the
        // incoming branch, which shows inLayout.
        viewHolder.inMessageText.setText(chatMessage.getText());
        Log.i(logTag, "onBindViewHolder: "+chatMessage.getText());
        // Screen width is read on each bind, so a rotation is reflected by the next bound row.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int pixels = displaymetrics.widthPixels;

        LinearLayout.LayoutParams inParams = new LinearLayout.LayoutParams(
                viewHolder.inLayout.getLayoutParams());

        // Caps bubble width at 75% of the screen; on a 1080-pixel-wide display that gives
        // (int)(1080 * 0.75) = 810 pixels.
        viewHolder.inMessageText.setMaxWidth((int)(pixels * 0.75));

        Log.i(logTag, "senderUuid: "+senderUUID+", "+chatMessage.getSenderUUID());
        String dateStr = convertTimeStampToDateStr(chatMessage.getTimeStamp());
        Log.i(logTag, "onBindViewHolder: MGD: "+groupMsgDate+", D:"+dateStr);
        Log.i(logTag, "onBindViewHolder-condt: "+ groupMsgDate.equalsIgnoreCase(dateStr));
        // A case-insensitive UUID match marks the message as the user's own; a null sender UUID on
        // the message never matches and falls to the incoming branch.
        if(senderUUID.equalsIgnoreCase(chatMessage.getSenderUUID())){
            //OutGoing
            viewHolder.outLayout.setVisibility(View.VISIBLE);
            viewHolder.inLayout.setVisibility(View.GONE);
            viewHolder.outMessageText.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.outTimeText.setText(convertTimeStampToTimeStr(chatMessage.getTimeStamp()));
            viewHolder.outMessageText.setMaxWidth((int)(pixels * 0.75));
            viewHolder.outMessageText.setText(chatMessage.getText());
        }
        else{
            //Incoming
            viewHolder.outLayout.setVisibility(View.GONE);
            viewHolder.inLayout.setVisibility(View.VISIBLE);
            viewHolder.inTimeText.setText(convertTimeStampToTimeStr(chatMessage.getTimeStamp()));
        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = layoutInflater.inflate(R.layout.chat_message_row_item, viewGroup, false);
        ChatMessageViewHolder vh = new ChatMessageViewHolder(v);

        viewTypeface = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/ROBOTO-REGULAR.TTF");
        if(v == null) {
            v = layoutInflater.inflate(
                    R.layout.chat_message_row_item, viewGroup, false);
        }

        // Child views are looked up once per holder, so later binds avoid repeated findViewById
        // calls.
        vh.dateText  = (TextView) v.findViewById(R.id.cmri_date_tv);

        vh.inMessageText  = (TextView) v.findViewById(R.id.cmri_in_message_tv);
        vh.inTimeText  = (TextView) v.findViewById(R.id.cmri_in_time_tv);
        vh.inLayout = (LinearLayout) v.findViewById(R.id.cmri_in_layout);

        vh.outMessageText  = (TextView) v.findViewById(R.id.cmri_out_message_tv);
        vh.outTimeText  = (TextView) v.findViewById(R.id.cmri_out_time_tv);
        vh.outLayout = (LinearLayout) v.findViewById(R.id.cmri_outgoing_layout);

        v.setTag(vh);
        vh.getAdapterPosition();
        return vh;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every instance of this listener shares one list across
         * threads, and a URI stays recorded for as long as the class is loaded.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // Fades the bitmap in over 500 ms only the first time a URI completes; repeat
                // loads of the same URI appear without animation.
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedImageUris.add(imageUri);
                }
            }
        }
    }
}
