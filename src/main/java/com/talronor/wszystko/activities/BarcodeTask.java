package com.talronor.wszystko.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talronor.wszystko.R;
import com.google.a.a_2;
import com.google.a.b.b_2;
import com.google.a.e.f;

/**
 * Builds the EAN-13 barcode bitmap off the UI thread. The pre and post steps run on the UI thread
 * and swap the progress bar for the image view.
 */
class BarcodeTask extends AsyncTask<Void, Void, Void> {

    final ConfirmActivity activity;
    Bitmap barcodeBitmap;

    BarcodeTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The padding keeps the last 13 characters. 12345 becomes 0000000012345, and a number
            // longer than 13 digits is cut to its last 13.
            String barcodeString = activity.barcodeNumber + "";
            // left-pad with zeros to the 13 digits of EAN-13
            barcodeString = ("0000000000000" + barcodeString).substring(barcodeString.length());

            f writer = new f();
            b_2 bitMatrix = writer.a(barcodeString, a_2.EAN_13, 350, 350);
            int width = bitMatrix.e();
            int height = bitMatrix.f();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.a(y, x) ? Color.BLACK : activity.getResources().getColor(R.color.default_bg);
                }
            }
            barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            barcodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (Exception ex) {
            ex.getStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // If encoding throws, barcodeBitmap stays null and the image view is shown with no image.
        activity.findViewById(R.id.barcode_progress_bar).setVisibility(View.GONE);
        activity.findViewById(R.id.barcode_iv).setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(R.id.barcode_iv)).setImageBitmap(barcodeBitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.findViewById(R.id.barcode_progress_bar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.barcode_iv).setVisibility(View.GONE);
    }
}
