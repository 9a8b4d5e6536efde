/*
 * Displays a list of video cards in one of two modes: favourites, built from DataModel entries
 * with remote URLs, or downloaded videos, built from an array of local file paths. The type value
 * chosen at construction decides which list getItemCount reads and which binder each row runs.
 * Each card shows a Glide-loaded thumbnail and a title. A tap opens the matching player activity
 * with the row position, showing an interstitial first when the hosting SnakHomeActivity has one
 * loaded. All rows share one click timestamp, so taps are debounced across the whole list.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.onBasic_Click_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Show_DownloadedActivity;
import com.melnofen.snacvideodownloader.SnakHomeActivity;
import com.melnofen.snacvideodownloader.SnakShow_Favourite_VideoActivity;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.Utility;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public class SnakFav_Downloaded_Adapter extends RecyclerView.Adapter<SnakFav_Downloaded_Adapter.UserViewHolder> {
    private Context context;
    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime. It is shared by every row,
     * so a tap on any card within 500 ms of the previous accepted tap is ignored.
     */
    private long mLastClickTime = 0;
    private ArrayList<DataModel> list_Fav;
    onBasic_Click_Listener listener;
    /**
     * 1 selects favourites (list_Fav) and 2 selects downloads (list_Downloaded); each constructor
     * fills only the list for its own mode.
     */
    int type = 0;
    String[] list_Downloaded;

    public SnakFav_Downloaded_Adapter(Context context, ArrayList<DataModel> list, int type,onBasic_Click_Listener listener) {
        this.context = context;
        this.list_Fav = list;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Download mode: each string is a file path, used both for the thumbnail and, stripped of
     * folder and extension, for the title.
     */
    public SnakFav_Downloaded_Adapter(Context context, String[] list, int type) {
        this.context = context;
        this.list_Downloaded = list;
        this.type = type;
        listener = null;
    }
    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.snaklist_item_discover, parent, false);
        return new UserViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Any type other than 1 is counted from the downloaded array.
        if(type==1) {
            return list_Fav.size();
        }else {
            return list_Downloaded.length;
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imgThumb;
        public RelativeLayout lay_discover,layBottom,layFrame;
        public TextView tvname;
        ImageView imgPlay;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            lay_discover = itemView.findViewById(R.id.lay_discover);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            layBottom = itemView.findViewById(R.id.layTxtBar);
            tvname = itemView.findViewById(R.id.tvname);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            layFrame = itemView.findViewById(R.id.layFrame);

            // The card frame, its layout and its thumbnail all get the same 480 by 750 size, the
            // title bar gets 480 by 97 and the play icon 100 by 100.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setSize(layFrame, 480, 750, true);

            HelperResizer.setSize(lay_discover, 480, 750, true);
            HelperResizer.setSize(imgThumb, 480, 750, true);
            HelperResizer.setSize(layBottom, 480, 97, true);
            HelperResizer.setSize(imgPlay, 100, 100, true);

            imgThumb.setCornerRadius(10);

        }

        public void bind(int position) {
            HelperResizer.getheightandwidth(context);

            if(position%2==0) {
                HelperResizer.setMargin(lay_discover, 0, 40, 0, 0);
            }else {
                HelperResizer.setMargin(lay_discover, 0, 40, 0, 0);
            }

            // A type that is neither 1 nor 2 sets no content, so the row keeps whatever the
            // inflated layout or a recycled holder left in it.
            if(type==1) {
                set_Fav_Item(position);
            }else if(type==2) {
                set_Downloaded_Item(position);
            }
        }

        private void set_Downloaded_Item(int position) {

            // Glide loads the thumbnail straight from the local file path.
            Glide.with(context)
                    .load(new File(list_Downloaded[position]))
                    .into(imgThumb);

            String fileName=new File(list_Downloaded[position]).getName();
            // Drops the extension, e.g. "clip.mp4" becomes "clip"; a name with no dot is kept whole.
            String title = fileName.substring(0, fileName.lastIndexOf(".") < 0 ? fileName.length() : fileName.lastIndexOf("."));

            tvname.setText(title);

            imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce: ignore the tap if the last accepted one was under 500 ms ago. For
                    // example, taps at 1000 ms and 1300 ms open the player only once.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // The context must be a SnakHomeActivity, since the ad is read from it. With a
                    // loaded ad, the player is opened only from onAdClosed, after which a new ad
                    // is requested; otherwise the player opens at once.
                    if (((SnakHomeActivity) context).interstitialAd != null
                            && ((SnakHomeActivity) context).interstitialAd.isLoaded()) {

                        ((SnakHomeActivity) context).interstitialAd.setAdListener(new AdListener() {
                            public void onAdClosed() {
                                context.startActivity(new Intent(context, Show_DownloadedActivity.class).putExtra("pos", position));
                                ((SnakHomeActivity) context).loadInterstitial();
                            }
                        });

                        ((SnakHomeActivity) context).interstitialAd.show();
                    } else {
                        context.startActivity(new Intent(context, Show_DownloadedActivity.class).putExtra("pos", position));
                    }

                    Utility.clickEvent(view);
                }
            });
        }

        private void set_Fav_Item(int position) {
            DataModel data_fav = list_Fav.get(position);
            String videoUrl = data_fav.getFile_url();

            // Thumbnail lives in a "thumbs" folder beside the video, as .webp
            int lastIndex = videoUrl.lastIndexOf("/");
            // Worked example: "media/v/a.mp4" gives folder "media/v", file "a.mp4", thumb "a.webp"
            // and thumbUrl "media/v/thumbs/a.webp". The URL needs at least one '/', or
            // substring(0, -1) throws; a name without ".mp4" keeps its own extension.
            String folder = videoUrl.substring(0, lastIndex);
            String fileName = videoUrl.substring(lastIndex + 1, videoUrl.length());
            String thumbName = fileName.replace(".mp4", ".webp");
            String thumbUrl = folder + "/thumbs/" + thumbName;

            // DATA keeps the fetched source bytes in Glide's disk cache, so binding the same card
            // again avoids a new download; the memory cache also stays on.
            Glide.with(context).load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(imgThumb);
            tvname.setText(data_fav.getFile_title());

            imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same debounce and ad flow as the download rows, but the activity opened is
                    // the favourites player.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    if (((SnakHomeActivity) context).interstitialAd != null
                            && ((SnakHomeActivity) context).interstitialAd.isLoaded()) {

                        ((SnakHomeActivity) context).interstitialAd.setAdListener(new AdListener() {
                            public void onAdClosed() {
                                context.startActivity(new Intent(context, SnakShow_Favourite_VideoActivity.class).putExtra("pos", position));
                                ((SnakHomeActivity) context).loadInterstitial();
                            }
                        });

                        ((SnakHomeActivity) context).interstitialAd.show();
                    } else {
                        context.startActivity(new Intent(context, SnakShow_Favourite_VideoActivity.class).putExtra("pos", position));
                    }

                    Utility.clickEvent(view);
                }
            });
        }
    }
}
