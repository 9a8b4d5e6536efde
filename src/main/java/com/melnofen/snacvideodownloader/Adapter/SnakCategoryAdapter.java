/*
 * Binds category icons, and each row loads two images with Glide: the item URL as the unpressed
 * icon and the same file name under a "press" folder as the pressed one. The row whose position
 * equals the static SnakCategoryFragment.lastSelectCategory shows the pressed image, and every
 * other row shows the unpressed one. Taps pass the bound position to the listener, behind a 500 ms
 * guard shared by all rows. Holders are marked non-recyclable on bind, so RecyclerView does not
 * hand a bound holder to another position.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnofen.snacvideodownloader.Feature.SnakCategoryFragment;
import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.onBasic_Click_Listener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;

import java.util.ArrayList;

public class SnakCategoryAdapter extends RecyclerView.Adapter<SnakCategoryAdapter.UserViewHolder> {
    private Context context;
    private ArrayList<DataModel> listIcon_Cate;
    onBasic_Click_Listener listener;
    /**
     * Time of the last accepted tap. It is shared by every row, so a tap on any row blocks taps on
     * all rows for 500 ms.
     */
    private long mLastClickTime = 0;


    public SnakCategoryAdapter(Context context, ArrayList<DataModel> listIcon_Cate,
                               onBasic_Click_Listener listener) {
        this.context = context;
        this.listIcon_Cate = listIcon_Cate;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.snaklist_item_category, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        // While this flag is false, RecyclerView does not reuse this holder for another position.
        holder.setIsRecyclable(false);
        holder.bind(position, listIcon_Cate.get(position));
    }

    @Override
    public int getItemCount() {
        if (listIcon_Cate != null)
            return listIcon_Cate.size();
        else return 0;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView img1_Press, img2_Unpress;
        RelativeLayout layItemCat;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            img1_Press = itemView.findViewById(R.id.img1_Press);
            img2_Unpress = itemView.findViewById(R.id.img2_Unpress);
            layItemCat = itemView.findViewById(R.id.layItemCat);
            HelperResizer.getheightandwidth(context);
            // Row height is set to 100 through HelperResizer.
            HelperResizer.setHeight(context, layItemCat, 100);
        }

        public void bind(final int position, DataModel model) {
            String press = "press";
            String url = model.getFile_url();
            // For "cat/music.png" the last slash is at 3, so parent keeps the slash as "cat/",
            // child is "music.png" and press_url is "cat/press/music.png". Both images load on
            // every bind, even though only one is shown.
            int index = url.lastIndexOf("/");
            String parent = url.substring(0, index + 1);
            String child = url.substring(index + 1, url.length());
            String press_url = parent + press + "/" + child;
            Glide.with(context).load(press_url).into(img1_Press);
            Glide.with(context).load(url).into(img2_Unpress);
            if (SnakCategoryFragment.lastSelectCategory == position) {
                Log.i("TAG", position + " pressed button : " + press_url);
            } else {
                Log.i("TAG", position + " unpress Button : " + url);
            }
            // Every item gets the same margin of 20 in the first margin slot, whatever its
            // position.
            int marg = 20;
            HelperResizer.getheightandwidth(context);
            HelperResizer.setMargin(itemView, marg, 0, 0, 0);
            Log.d("msg", position + "       " + SnakCategoryFragment.lastSelectCategory + "\n" + url + "   ");


            // Both images are hidden first, then exactly one is shown according to the selected
            // category.
            img1_Press.setVisibility(View.GONE);
            img2_Unpress.setVisibility(View.GONE);
            if (SnakCategoryFragment.lastSelectCategory == position) {

                img1_Press.setVisibility(View.VISIBLE);
                img2_Unpress.setVisibility(View.GONE);

            } else {
                img1_Press.setVisibility(View.GONE);
                img2_Unpress.setVisibility(View.VISIBLE);

            }

            Log.d("msg1", position + "       " + SnakCategoryFragment.lastSelectCategory + "\n" + img1_Press.getVisibility() + "  " + img2_Unpress.getVisibility());
            layItemCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap within 500 ms of the last accepted one, on any row, is dropped.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // position is the value captured when the row was bound, not read again at tap
                    // time.
                    listener.onClick_Item(position);
                }
            });
        }
    }

}
