/*
 * Shows a list of DataModel videos in one of three modes chosen by the int type. Types 1 and 2
 * inflate the corner item layout, and any other value inflates the plain one. Each holder looks up
 * its views and sizes them through HelperResizer when it is created. onBind then restarts the disc
 * animation, sets the download button's visibility and hands off to a per-mode binder: type 1 runs
 * set_Fav_Items, type 2 runs set_Downloaded_Items followed by set_Video_Items, and every other
 * type runs set_Video_Items alone. Favourite state is read from a new SharedBox on every bind, so
 * each row shows the stored list as it is at bind time.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.SharedBox;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.util.ArrayList;

public class SnakAllVideo_RecyclerAdapter extends RecyclerView.Adapter<SnakAllVideo_RecyclerAdapter.VideoPlayerViewHolder> {
    private ArrayList<DataModel> listData;
    private Activity context;
    /**
     * Mode switch read when holders are created and bound. The two-argument constructor leaves it
     * at 0, and only 1 and 2 change the layout and the binding path.
     */
    private int type = 0;

    public SnakAllVideo_RecyclerAdapter(Activity context, ArrayList<DataModel> listData) {
        this.context = context;
        this.listData = listData;

    }

    public SnakAllVideo_RecyclerAdapter(Activity context, ArrayList<DataModel> listData, int type) {
        this.context = context;
        this.listData = listData;
        this.type = type;
    }

    @NonNull
    @Override
    public VideoPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // Types 2 and 1 inflate the same corner layout; their holders differ only in the sizes and
        // binders chosen later.
        if (type == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.snaklayout_video_list_item_corner, parent, false);
            return new VideoPlayerViewHolder(itemView);

        } else if (type == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.snaklayout_video_list_item_corner, parent, false);
            return new VideoPlayerViewHolder(itemView);
        } else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.snaklayout_video_list_item, parent, false);
        return new VideoPlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoPlayerViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no holder is ever bound.
        if (listData != null)
            return listData.size();
        else return 0;
    }

    /**
     * Fields found by id may be null when the inflated layout lacks that id. imgMusicNote is
     * checked before sizing and imgDisc before animating.
     */
    public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public FrameLayout media_container;
        public ProgressBar progressBar;
        public RelativeLayout layMain, layparent;
        public ImageView imgMode;
        public TextView tvTitle;
        public ImageView imgPic;
        public RelativeLayout layName;
        public ImageView imgDownload, imgFav, imgShare, imgMusic, imgDisc, imgMusicNote, imgMusicNote1;
        public LinearLayout layOption;
        CardView layCardd;

        LottieAnimationView lottie;

        public VideoPlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView;

            media_container = itemView.findViewById(R.id.media_container);
            progressBar = itemView.findViewById(R.id.progressBar);
            imgMode = itemView.findViewById(R.id.imgMode);
            imgFav = itemView.findViewById(R.id.imgBottomFav);
            imgDownload = itemView.findViewById(R.id.imgBottomDownload);
            imgShare = itemView.findViewById(R.id.imgShare);
            imgMusic = itemView.findViewById(R.id.imgMusic);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgPic = itemView.findViewById(R.id.imgPic);
            imgDisc = itemView.findViewById(R.id.imgDisc);
            layOption = itemView.findViewById(R.id.layOption);
            layName = itemView.findViewById(R.id.layName);
            imgMusicNote = itemView.findViewById(R.id.imgMusicNote);
            imgMusicNote1 = itemView.findViewById(R.id.imgMusicNote1);

            imgPic.setVisibility(View.GONE);
            // A TextView marquee only scrolls while the view is selected, which matters for the
            // doubled titles set during binding.
            tvTitle.setSelected(true);
            // In these adapters, each group of HelperResizer setSize and setMargin calls comes
            // after a getheightandwidth call with the current context.
            HelperResizer.getheightandwidth(context);

            // Only type 0 looks up the Lottie view and sets it to loop the asset "file.json"
            // forever; for types 1 and 2, lottie stays null.
            if (type == 0) {
                lottie = itemView.findViewById(R.id.lottie);
                lottie.setAnimation("file.json");
                lottie.setRepeatCount(LottieDrawable.INFINITE);

                HelperResizer.setSize(lottie, 200, 200, true);
                HelperResizer.setMargin(lottie, 0, 0, 68, 200);
            }

            // Types 1 and 2 also fetch the card containers. The three icon sizes set here are
            // followed, just below, by unconditional 125 by 117 calls on the same views.
            if (type == 2 || type == 1) {
                layparent = itemView.findViewById(R.id.parent);
                layMain = itemView.findViewById(R.id.layMain);
                layCardd=itemView.findViewById(R.id.layCardd);
                HelperResizer.getheightandwidth(context);
                HelperResizer.setSize(imgDownload, 98, 98, true);
                HelperResizer.setSize(imgShare, 130, 130, true);
                HelperResizer.setSize(imgFav, 98, 98, true);
            }
            HelperResizer.getheightandwidth(context);
            HelperResizer.setSize(imgDownload, 125, 117, true);
            HelperResizer.setSize(imgFav, 125, 117, true);
            HelperResizer.setSize(imgShare, 125, 117, true);
            // imgPic gets a 132 square, and each music icon gets 40 wide by 45 high.
            int size = 132;
            int sizeMusic = 40;
            HelperResizer.setSize(imgPic, size, size, true);
            HelperResizer.setSize(imgMusic, sizeMusic, sizeMusic + 5, true);

            // Both note icons are sized only when the first one is found in the layout.
            if (imgMusicNote!=null) {
                HelperResizer.setSize(imgMusicNote, sizeMusic, sizeMusic + 5, true);
                HelperResizer.setSize(imgMusicNote1, sizeMusic, sizeMusic + 5, true);
            }


            HelperResizer.setSize(imgMode, 100, 100, true);
            HelperResizer.setSize(imgDisc, 172, 152, true);
            HelperResizer.setMargin(layName, 0, 0, 0, 200);
            if (type != 2) {
            }
        }


        public void onBind(int position) {
            // Tagging the item view with its holder lets code that holds only the view get back to
            // this holder.
            parent.setTag(this);
            // A fresh bounce animation is loaded and started on every bind, repeating without end
            // and restarting from the beginning each cycle.
            if (imgDisc != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.animat_bounds);

                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                imgDisc.startAnimation(animation);
            }
            if (type != 2) {
                // For types 0 and 1, the download button shows only when no downloaded path is
                // found; a null or empty result means the item is not downloaded. This lookup uses
                // getAdapterPosition, while the binders below use the position passed in.
                String path = Utility.checkItems_InDownloaded_List(listData.get(getAdapterPosition()));
                if (path == null || TextUtils.isEmpty(path)) {
                    imgDownload.setVisibility(View.VISIBLE);
                } else {
                    imgDownload.setVisibility(View.GONE);

                }
            }
            if (type == 2) {
                set_Downloaded_Items(position);
            }
            // Type 2 also reaches set_Video_Items through this else, so downloaded rows get both
            // the downloaded and the video binding.
            if (type == 1) {
                set_Fav_Items(position);
            } else {
                set_Video_Items(position);
            }

        }

        /**
         * Resets the three action icons, then picks the favourite drawable by checking this row
         * against the stored favourite list.
         */
        private void set_Fav_Items(int position) {
            imgPic.setVisibility(View.GONE);
            imgDownload.setImageResource(R.drawable.snakeffect_download2snak);
            imgShare.setImageResource(R.drawable.snakeffect_share2snak);
            imgFav.setImageResource(R.drawable.snakeffect_saved1snak);


            // A null or empty list, or no stored favourites, falls through to the unpressed icon.
            if (listData != null && listData.size() != 0 && new SharedBox(context).get_Fav_List() != null
                    && new SharedBox(context).check_Fav_List(new SharedBox(context).get_Fav_List(), listData.get(position))) {
                imgFav.setImageResource(R.drawable.favourite_pressed1);
            } else imgFav.setImageResource(R.drawable.favourite_unpressed1);

        }

        /**
         * Downloaded rows hide the favourite, picture and download controls.
         */
        private void set_Downloaded_Items(int position) {
            imgFav.setVisibility(View.GONE);
            imgPic.setVisibility(View.GONE);
            imgDownload.setVisibility(View.GONE);


            // The title is written twice with spacing between, so "Dance" becomes "Dance", eleven
            // spaces, then "Dance". For type 2, set_Video_Items runs right after and replaces it
            // with its own wider spacing.
            tvTitle.setText(listData.get(position).getFile_title() + "           " + listData.get(position).getFile_title());
            imgDownload.setImageResource(R.drawable.snakeffect_download2snak);
            imgShare.setImageResource(R.drawable.snakeffect_share2snak);


        }

        /**
         * Derives the thumbnail URL from the video URL, sets the doubled title and picks the
         * favourite drawable. These drawables differ from the ones set_Fav_Items uses.
         */
        private void set_Video_Items(int position) {
            DataModel d = listData.get(position);
            String file_url = d.getFile_url();
            // Thumbnail sits in a sibling "thumbs" folder as a .webp file
            int index = file_url.lastIndexOf("/");
            // For "videos/clip.mp4" the last slash is at 6, so parent is "videos", child is
            // "/clip.mp4", fileName is "/clip.webp" and thumb_url is "videos/thumbs/clip.webp". A
            // URL with no slash gives index -1, and substring throws.
            String parent = file_url.substring(0, index);
            String child = file_url.substring(index, file_url.length());
            String thumbs = "/thumbs";
            String fileName = child.replace(".mp4", ".webp");
            String thumb_url = parent + thumbs + fileName;
            Log.d("msg", "" + thumb_url);

            tvTitle.setText(d.getFile_title() + "               " + d.getFile_title());


            Log.d("msg", "" + thumb_url);

            // Each call builds a new SharedBox; a null stored list, or no match for d, leaves the
            // unpressed drawable.
            if (new SharedBox(context).get_Fav_List() != null
                    && new SharedBox(context).check_Fav_List(new SharedBox(context).get_Fav_List(), d)) {
                imgFav.setImageResource(R.drawable.favorite_pressed);
            } else imgFav.setImageResource(R.drawable.favorite_unpressed);

        }

        private void setAnimation_text() {
        }
    }

}
