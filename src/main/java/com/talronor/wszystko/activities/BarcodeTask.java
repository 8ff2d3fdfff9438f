/*
 * Renders the activity's createdId as an EAN-13 barcode bitmap off the UI thread and shows it in
 * the activity's barcode image view. onPreExecute shows the progress bar and hides the image,
 * doInBackground builds the bitmap, and onPostExecute swaps the two views back and sets the image.
 * The bitmap travels from the background step to onPostExecute through the barcodeBitmap field. If
 * encoding throws, the exception is printed, the field stays null, and the image view is given
 * null.
 */
package com.talronor.wszystko.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talronor.wszystko.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

class BarcodeTask extends AsyncTask<Void, Void, Void> {

    final ConfirmActivity activity;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after the background step
     * returns.
     */
    Bitmap barcodeBitmap;

    BarcodeTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The padding keeps the last 12 characters. 12345 becomes 000000012345, and a number
            // longer than 12 digits is cut to its last 12.
            String barcodeString = activity.createdId + "";
            // left-pad with zeros to the 12 data digits of EAN-13; the writer adds the check digit
            barcodeString = ("000000000000" + barcodeString).substring(barcodeString.length());

            EAN13Writer writer = new EAN13Writer();
            // The loop below reads the matrix's own width and height rather than assuming the
            // requested 350 by 350.
            BitMatrix bitMatrix = writer.encode(barcodeString, BarcodeFormat.EAN_13, 350, 350);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Set modules become black. Unset ones get the default_bg color resource,
                    // which is looked up again for every pixel.
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : activity.getResources().getColor(R.color.default_bg);
                }
            }
            barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The array is row-major with a stride of width, so offset y * width holds row y.
            barcodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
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
