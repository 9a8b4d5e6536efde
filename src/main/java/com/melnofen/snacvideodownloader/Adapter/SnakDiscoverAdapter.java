/*
 * Shows discover videos as thumbnail cards. For each DataModel, the video URL is turned into a
 * .webp thumbnail URL in a sibling "thumbs" folder, which is loaded with Glide next to the title.
 * Tapping a thumbnail passes the bound position to the listener. The tap is guarded by a 500 ms
 * window shared across rows and by disabling the tapped view for 150 ms. The second constructor
 * stores an emoji array and a type but leaves listDiscover null, so that adapter reports zero
 * rows.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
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
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.onBasic_Click_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SnakDiscoverAdapter extends RecyclerView.Adapter<SnakDiscoverAdapter.UserViewHolder> {
    private Context context;
    private ArrayList<DataModel> listDiscover;
    onBasic_Click_Listener listener;
    /**
     * Set only by the second constructor.
     */
    String[] emojiList;
    int type = 0;
    /**
     * Time of the last accepted thumbnail tap, shared by all rows.
     */
    private long mLastClickTime = 0;

    public SnakDiscoverAdapter(Context context, ArrayList<DataModel> listDiscover,
                               onBasic_Click_Listener listener) {
        this.context = context;
        this.listDiscover = listDiscover;
        this.listener = listener;
    }

    /**
     * listDiscover stays null, so getItemCount returns 0; onBindViewHolder then never runs, and
     * the null listener is never called.
     */
    public SnakDiscoverAdapter(Context context, String[] emojiList, int type) {
        this.context = context;
        this.emojiList = emojiList;
        this.type = type;
        this.listener = null;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.snaklist_item_discover, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, final int position) {
        DataModel d = listDiscover.get(position);

        String file_url = d.getFile_url();

        // Thumbnail sits in a sibling "thumbs" folder as a .webp file
        int index = file_url.lastIndexOf("/");
        String parent = file_url.substring(0, index);
        // For "clips/a.mp4" the index is 5, so parent is "clips", child is "/a.mp4" and thumb_url
        // is "clips/thumbs/a.webp". A URL without a slash makes substring throw.
        String child = file_url.substring(index, file_url.length());
        String thumbs = "/thumbs";
        String fileName = child.replace(".mp4", ".webp");
        String thumb_url = parent + thumbs + fileName;
        Log.d("msg", "" + thumb_url);

        // DiskCacheStrategy.DATA keeps the downloaded source data on disk, and
        // skipMemoryCache(false) leaves Glide's memory cache in use.
        Glide.with(context).load(thumb_url)
                .diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(holder.imgThumb);
        holder.tvname.setText(d.getFile_title());

        HelperResizer.getheightandwidth(context);
        // Both branches pass the same margins, so even and odd positions are laid out alike.
        if (position % 2 == 0)
            HelperResizer.setMargin(holder.lay_discover, 0, 40, 0, 0);
        else
            HelperResizer.setMargin(holder.lay_discover, 0, 40, 0, 0);
        holder.imgThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap within 500 ms of the last accepted one, on any row, is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                listener.onClick_Item(position);
                // Disabling the view for 150 ms also blocks repeat taps on this thumbnail during
                // that time, on top of the shared time check.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 150);

            }
        });
    }

    @Override
    public int getItemCount() {
        if (listDiscover != null)
            return listDiscover.size();
        else return 0;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout lay_discover;
        public RoundedImageView imgThumb;
        public RelativeLayout layBottom, layTxtBar, layFrame;
        public TextView tvname;
        ImageView imgPlay;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            lay_discover = itemView.findViewById(R.id.lay_discover);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            // layBottom is bound to the layTxtBar id and is later sized as the 480 by 97 bottom
            // bar.
            layBottom = itemView.findViewById(R.id.layTxtBar);
            tvname = itemView.findViewById(R.id.tvname);
            layFrame = itemView.findViewById(R.id.layFrame);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            HelperResizer.getheightandwidth(context);
            // Frame, container and thumbnail all get the same 480 by 750 size.
            HelperResizer.setSize(layFrame, 480, 750, true);
            HelperResizer.setSize(lay_discover, 480, 750, true);
            HelperResizer.setSize(imgThumb, 480, 750, true);
            HelperResizer.setSize(layBottom, 480, 97, true);
            HelperResizer.setSize(imgPlay, 100, 100, true);
            // The thumbnail's corners are rounded with a radius of 11.
            imgThumb.setCornerRadius(11);
            HelperResizer.setMargin(layBottom, 0, 0, 0, 5);
        }
    }

}
