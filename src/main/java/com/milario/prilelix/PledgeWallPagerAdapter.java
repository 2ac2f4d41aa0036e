/*
 * Splits one shared pledge list into pages of 20 and shows each page in the ViewPager as a
 * 4-column RecyclerView grid of name tiles. When a pledge has a photo URL, its tile keeps flipping
 * between the name and the photo, with a random pause between flips. Tapping a tile marks the
 * pledge selected and rebinds it. The rebind opens a dimmed popup with a copy of the tile above
 * the pledge text, placed at the tile's screen position. Dismissing the popup clears the selection
 * and rebinds the tile again. Every tile's height is set to the first measured tile width, which
 * is cached in PledgeWallActivity.pledgesPerPage, so tiles come out square.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.milario.prilelix.models.Pledge;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.FlipAnimation;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class PledgeWallPagerAdapter extends PagerAdapter {
    PledgeWallActivity activity;
    /**
     * Holds the very list passed to the constructor, not a copy, so addPledges and loadPledges
     * also change the caller's list.
     */
    private List<Pledge> pledges;

    public PledgeWallPagerAdapter(PledgeWallActivity activity, List<Pledge> pledges) {
        this.pledges = pledges;
        this.activity = activity;
    }

    /**
     * Appends to the list, then notifyDataSetChanged makes the ViewPager call getCount again; for
     * example, 45 pledges plus 10 more gives 55, which is 3 pages.
     */
    public void addPledges(List<Pledge> pledges) {
        this.pledges.addAll(pledges);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The cast to double matters: integer division would truncate before ceil runs. With 41
        // pledges, 41 / 20.0 = 2.05 rounds up to 3 pages; an empty list gives 0 pages.
        return (int) Math.ceil((double)pledges.size() / 20);
    }

    @Override
    public Object instantiateItem(final ViewGroup parent, int position) {
        // Page bounds run from position * 20 up to, but not including, from + 20; page 2 covers
        // indexes 40 to 59.
        int from = position * 20;
        int to = from + 20;
        List<Pledge> page = new ArrayList<Pledge>();
        // subList throws when to exceeds the size. With 45 pledges, page 2 asks for 40..60, which
        // throws; 44 >= 40 then gives subList(40, 45), 5 pledges. If from is past the end, the
        // page stays an empty list.
        try {
            page = pledges.subList(from, to);
        } catch (IndexOutOfBoundsException ie) {
            // The last page may hold fewer than 20 pledges
            if(pledges.size() - 1 >= from) {
                page = pledges.subList(from, pledges.size());
            }
        }


        // Each page is built in code rather than inflated, and fills the ViewPager in both
        // directions.
        RecyclerView coverPage = new RecyclerView(parent.getContext());
        ViewPager.LayoutParams coverPageLayoutParams = new ViewPager.LayoutParams();
        coverPageLayoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        coverPageLayoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        coverPage.setLayoutParams(coverPageLayoutParams);
        coverPage.setLayoutManager(new GridLayoutManager(parent.getContext(), 4));
        // Each grid cell uses the pledge_wall_grid layout, and this override fills the cell for
        // the pledge at the bound position.
        coverPage.setAdapter(new AutoRecyclerViewAdapter(R.layout.pledge_wall_grid, null, null) {
            @Override
            public void afterOnBindViewHolder(final AutoRecyclerViewHolder holder, int position) {
                final Pledge pledge = (Pledge) getItemAt(position);
                final TextView nameTextView = (TextView) holder.itemView.findViewById(R.id.tv_name);
                final ImageView photoImageView = (ImageView) holder.itemView.findViewById(R.id.iv_photo);

                // Once a width has been cached, every later cell reuses it directly. Until then,
                // the cell waits for its first layout pass, stores its own width as the shared
                // height, and removes the listener so this runs only once per view.
                if(PledgeWallActivity.pledgesPerPage > 0)
                    holder.itemView.getLayoutParams().height = PledgeWallActivity.pledgesPerPage;
                else {
                    holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            PledgeWallActivity.pledgesPerPage = holder.itemView.getWidth();
                            holder.itemView.getLayoutParams().height = PledgeWallActivity.pledgesPerPage;
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                // This text view is created fresh on every bind and never added to the cell; it
                // only becomes visible as the lower part of the popup content.
                final TextView pledgeTextView = new TextView(holder.itemView.getContext());
                // The Roboto typeface is loaded from assets on each bind, for the pledge text, the
                // cell name, and later the popup copy.
                pledgeTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
                nameTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
                pledgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                final ImageView triangleImageView = (ImageView) holder.itemView.findViewById(R.id.iv_triangle);
                nameTextView.setText(pledge.getName());
                pledgeTextView.setText(pledge.getPledge());
                pledgeTextView.setPadding(ViewUtilities.pxFromDp(activity.getResources(), 15), ViewUtilities.pxFromDp(activity.getResources(), 15), ViewUtilities.pxFromDp(activity.getResources(), 15), ViewUtilities.pxFromDp(activity.getResources(), 15));
                nameTextView.setBackgroundColor(pledge.getNameBackgroundColor());
                nameTextView.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                pledgeTextView.setBackgroundColor(pledge.getPledgeBackgroundColor());
                nameTextView.setTextColor(pledge.getTextColor());
                pledgeTextView.setTextColor(pledge.getTextColor());
                // The triangle takes the same color as the pledge text background, so it matches
                // the text block shown in the popup.
                triangleImageView.setColorFilter(pledge.getPledgeBackgroundColor());

                // gridCover is a second inflation of the same cell layout, used as the tile copy
                // at the top of the popup.
                final View gridCover = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.pledge_wall_grid, null);
                final TextView gridNameTextView = (TextView) gridCover.findViewById(R.id.tv_name);
                gridNameTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
                final ImageView gridPhotoImageView = (ImageView) gridCover.findViewById(R.id.iv_photo);
                final ImageView gridTriangleImageView = (ImageView) gridCover.findViewById(R.id.iv_triangle);
                // A recycled cell may still carry the previous pledge's flip animation and photo
                // state, so these are reset first. Tagging the photo view with the current URL
                // lets a late image load for an earlier pledge be ignored.
                holder.itemView.clearAnimation();
                nameTextView.setVisibility(View.VISIBLE);
                photoImageView.setVisibility(View.GONE);
                photoImageView.setImageDrawable(null);
                photoImageView.setTag(pledge.getPhotoUrl());
                // The popup needs the cell's real size and screen position, so it is built only
                // after the next layout pass.
                if(pledge.isSelected()) {
                    pledgeTextView.setVisibility(View.VISIBLE);
                    triangleImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                       @Override
                       public void onGlobalLayout() {
                           // The copy gets exactly the cell's width and height so it lines up over
                           // the tile.
                           gridCover.setLayoutParams(new ViewGroup.LayoutParams(holder.itemView.getWidth(), holder.itemView.getHeight()));

                           LinearLayout layout = new LinearLayout(holder.itemView.getContext());
                           layout.setOrientation(LinearLayout.VERTICAL);

                           ViewGroup.LayoutParams llLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                           layout.setLayoutParams(llLayoutParams);

                           // The AbsoluteLayout allows the copy to be shifted sideways: its x is
                           // set to the cell's screen x, while the popup itself sits at x 0, full
                           // width, at the cell's screen y.
                           AbsoluteLayout absoluteLayout = new AbsoluteLayout(holder.itemView.getContext());
                           absoluteLayout.setLayoutParams(llLayoutParams);
                           absoluteLayout.addView(gridCover);

                           gridNameTextView.setText(nameTextView.getText());
                           gridNameTextView.setBackgroundColor(pledge.getNameBackgroundColor());
                           gridNameTextView.setTextColor(pledge.getTextColor());
                           gridTriangleImageView.setColorFilter(pledge.getPledgeBackgroundColor());
                           gridTriangleImageView.setVisibility(View.VISIBLE);

                           int[] pledgeLocation = new int[] { 0, 0 };
                           holder.itemView.getLocationOnScreen(pledgeLocation);
                           AbsoluteLayout.LayoutParams gridCoverLayoutParams = (AbsoluteLayout.LayoutParams) gridCover.getLayoutParams();
                           gridCoverLayoutParams.x = pledgeLocation[0];

                           layout.addView(absoluteLayout);
                           layout.addView(pledgeTextView);

                           // With a photo, the copy's name becomes INVISIBLE, so it keeps its
                           // space, and the photo shows; without one, the name shows and the photo
                           // is GONE.
                           if(!StringTools.isEmpty(pledge.getPhotoUrl())) {
                               gridNameTextView.setVisibility(View.INVISIBLE);
                               gridPhotoImageView.setVisibility(View.VISIBLE);
                           } else {
                               gridNameTextView.setVisibility(View.VISIBLE);
                               gridPhotoImageView.setVisibility(View.GONE);
                           }

                           // The popup is not focusable but can be touched outside it; a tap on
                           // the tile copy dismisses it.
                           final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                           absoluteLayout.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   popup.dismiss();
                               }
                           });
                           popup.setOutsideTouchable(true);

                           // Dimming is applied after showAtLocation, because only once the
                           // content sits in a window does its root view carry
                           // WindowManager.LayoutParams. FLAG_DIM_BEHIND with 0.5 darkens the
                           // screen behind the popup by half.
                           popup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, pledgeLocation[1]);
                           View container = popup.getContentView().getRootView();
                           Context context = activity;
                           WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                           WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                           p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                           p.dimAmount = 0.5f;
                           wm.updateViewLayout(container, p);
                           // Clearing the selection and rebinding sends the cell through the
                           // unselected branch, which restarts the flip animation and prevents the
                           // popup from opening again.
                           popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                               @Override
                               public void onDismiss() {
                                   pledge.setSelected(false);
                                   notifyItemChanged(position);
                               }
                           });
                           // Without this removal, every later layout pass of the triangle would
                           // open another popup.
                           triangleImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                       }
                    });
                } else {
                    pledgeTextView.setVisibility(View.INVISIBLE);

                    if(!StringTools.isEmpty(pledge.getPhotoUrl())) {
                        nameTextView.setVisibility(View.VISIBLE);
                        photoImageView.setVisibility(View.GONE);


                        // The flip is applied to the whole cell. It runs forever at 750 ms per
                        // run.
                        final FlipAnimation flipAnimation = new FlipAnimation(nameTextView, photoImageView);

                        flipAnimation.setRepeatCount(Animation.INFINITE);
                        flipAnimation.setDuration(750);
                        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // nextInt(2001) returns 0..2000, so the pause before each repeat
                                // falls between 2000 and 4000 ms. reverse is then called before
                                // the next run starts.
                                animation.setStartOffset(new Random().nextInt(2000 + 1) + 2000);
                                ((FlipAnimation)animation).reverse();
                            }
                        });
                        holder.itemView.startAnimation(flipAnimation);
                    }
                }

                // The image loads asynchronously. The cell's photo is set only if its tag still
                // holds this pledge's URL, since the view may have been rebound meanwhile. The
                // popup copy always gets the image. A failed load leaves both photo views empty.
                if(!StringTools.isEmpty(pledge.getPhotoUrl())) {
                    ImageLoader.getInstance().loadImage(pledge.getPhotoUrl(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(pledge.getPhotoUrl().equals(photoImageView.getTag()))
                                photoImageView.setImageBitmap(loadedImage);
                            gridPhotoImageView.setImageBitmap(loadedImage);
                            pledge.setImageLoaded(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                // Tapping a cell only marks the pledge selected; the rebind from notifyItemChanged
                // is what opens the popup.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pledge.setSelected(true);
                        notifyItemChanged(position);
                    }
                });
            }
        });
        ((AutoRecyclerViewAdapter)coverPage.getAdapter()).load(page);
        // The RecyclerView is both the page view and the key object, which isViewFromObject
        // matches by identity.
        parent.addView(coverPage);
        return coverPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * Copying the input first matters when the caller passes this adapter's own list: without the
     * copy, clear would empty the source too, and addAll would add nothing.
     */
    public void loadPledges(List<Pledge> pledges) {
        List<Pledge> newPledges = new ArrayList<Pledge>(pledges);
        this.pledges.clear();
        this.pledges.addAll(newPledges);
        notifyDataSetChanged();
    }

}
