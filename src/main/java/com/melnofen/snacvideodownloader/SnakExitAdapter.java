/*
 * Adapts the static list SplashActivity.promotedApps into rows of the snakic_row layout, using the
 * position as each row's id. Each entry string holds a package name before the first underscore
 * and a title after it, followed by a file extension. getView loads the entry's icon with Glide
 * from a remote folder named by the icon_exit string, shows the title and sets a randomly picked
 * frame bitmap. Tapping either the row or its install button opens the market details page for the
 * package with request code 159.
 */
package com.melnofen.snacvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Random;

/**
 * Lists the entries of SplashActivity.promotedApps. Each row shows an icon and a title and opens the
 * store page for the entry's package.
 */
public class SnakExitAdapter extends BaseAdapter {
    /**
     * One third of the screen width in pixels, set once in the constructor.
     */
    int width = 0;
    Activity context;
    public SnakExitAdapter(Activity context) {
        this.context = context;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        this.width = metrics.widthPixels / 3;

    }

    @Override
    public int getCount() {
        return SplashActivity.promotedApps.size();
    }

    @Override
    public Object getItem(int position) {
        return SplashActivity.promotedApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder vh;
        // pick one of the frame drawables frm0..frm2 at random
        final Random rand = new Random();
        final int val = rand.nextInt(3);
        final String packN = context.getPackageName();
        // A new random frame is picked on every getView call, so a recycled row can show a
        // different frame when it is bound again.
        final int id = context.getResources().getIdentifier(packN + ":drawable/frm" + val, null, null);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A view is inflated only when there is none to recycle; a recycled view gets its holder
        // back through getTag.
        if (view == null) {
            view = vi.inflate(R.layout.snakic_row, null);
            vh = new ViewHolder();
            vh.imageView = view.findViewById(R.id.icon);
            vh.img = view.findViewById(R.id.img);
            vh.tvTitle = view.findViewById(R.id.title);
            vh.btndownload = view.findViewById(R.id.btn_install);
            vh.ll_row = view.findViewById(R.id.ll_row);
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();

        try {
            // The URL ends with the whole entry string, file extension included.
            String ImageUrl = "http://ads.example/AdsIcon/" + context.getResources().getString(R.string.icon_exit) + "/" + SplashActivity.promotedApps.get(position);
            final Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.animat_ic);
            Glide.with(context ).load(ImageUrl).into(vh.imageView);
            vh.imageView.startAnimation(animation);

            // entries look like "<package>_<title>.<ext>"
            vh.tvTitle.setSelected(true);
            // Example: "com.a.b_My App.png" splits into "com.a.b" and "My App.png", and cutting at
            // the last dot leaves "My App". An entry with no underscore throws here, the empty
            // catch swallows the error, and a recycled row keeps its old title.
            vh.tvTitle.setText("" + SplashActivity.promotedApps.get(position).split("_")[1].substring(0, SplashActivity.promotedApps.get(position).split("_")[1].lastIndexOf(".")));

        } catch (Exception e) {
        }

        // Set outside the try, so the frame is still shown when the icon or title step fails.
        vh.img.setImageBitmap(bitmap);
        vh.btndownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Element 0 of the split is the package name; 159 is the request code that the
                    // activity's result callback receives.
                    intent.setData(Uri.parse("market://details?id=" + SplashActivity.promotedApps.get(position).split("_")[0]));
                    context.startActivityForResult(intent, 159);
                } catch (Exception e) {

                }
            }
        });

        // Tapping anywhere on the row does the same as the install button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + SplashActivity.promotedApps.get(position).split("_")[0]));
                    context.startActivityForResult(intent, 159);
                } catch (Exception e) {

                }
            }
        });
        return view;
    }


    /**
     * Caches each row's child views through setTag, so findViewById runs only when a row is
     * inflated.
     */
    private class ViewHolder {
        ImageView imageView, img;
        TextView tvTitle;
        Button btndownload;
        LinearLayout ll_row;
    }
}
