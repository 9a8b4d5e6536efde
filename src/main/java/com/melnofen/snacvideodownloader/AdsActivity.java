package com.melnofen.snacvideodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melnofen.snacvideodownloader.Model.AdsModel;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the in-house interstitial of the ad system, which is not rebuilt here: nothing
 * fetches in-house ads. It shows the ad that Utility.getAdsModel picks from the stored list, and
 * finishes with a result when closed, or at once when there is no ad.
 */
public class AdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no ad, the screen finishes at once with RESULT_OK, so the caller goes on as if an
        // ad had been closed.
        final AdsModel adModel = Utility.getAdsModel(this);
        if (adModel == null) {
            onBackPressed();
            // Returning here keeps the rest from running on a finishing activity that has no
            // layout.
            return;
        }
        // The layout comes first so its views exist. The title is only the first line of the text
        // file at getOffline_text, and a missing file gives an empty title.
        setContentView(R.layout.activity_ads);
        ((TextView) findViewById(R.id.adsTitle)).setText(getText_File_Data(adModel.getOffline_text())[0]);
        Glide.with(this).load(adModel.getOffline_banner()).into((ImageView) findViewById(R.id.adsBanner));
        findViewById(R.id.adsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // getFile_title is used as the store package id. Without an app for market:
                    // links, the tap does nothing.
                    intent.setData(Uri.parse("market://details?id=" + adModel.getFile_title()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        findViewById(R.id.adsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back, close and the no-ad path all end here with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The lines of the text file at path; a missing or empty file gives one empty line.
     */
    public static String[] getText_File_Data(String path) {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
        }
        // Callers read element 0, so at least one element is always returned.
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
