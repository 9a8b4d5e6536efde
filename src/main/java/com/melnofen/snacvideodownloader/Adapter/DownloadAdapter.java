/*
 * Binds a list of File objects to rows of row_download and shows each file's name in tvName. The
 * adapter keeps the caller's list itself, so after changing that list the caller must call the
 * notify methods for the rows to follow.
 */
package com.melnofen.snacvideodownloader.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnofen.snacvideodownloader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the names of the downloaded files for the older Downloads screen.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.FileViewHolder> {
    private Context context;
    private ArrayList<File> list;

    public DownloadAdapter(Context context, ArrayList<File> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.row_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // getName keeps the extension, so a file at .../a.mp4 shows as a.mp4.
        holder.tvName.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
