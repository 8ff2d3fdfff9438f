/*
 * Shows the confirmation for the order id passed under "createdId". Any id from 0 upward starts
 * BarcodeTask, while the default -1 closes the screen at once. The back key and the action-bar
 * back icon both lead to a yes/no dialog instead of leaving directly, and CART_FINALIZED closes
 * the screen without calling super.
 */
package com.talronor.wszystko.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.R;

public class ConfirmActivity extends BeaconActivity {

    long createdId;

    @Override
    public void onConnectionStateChanged(ConnectionState signal) {
        switch (signal){
            case CART_FINALIZED:
                finish();
        }
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.barcode_scan_question);
        builder.setPositiveButton(R.string.yes, new ConfirmDialogOkListener(this));
        builder.setNegativeButton(R.string.no, new ConfirmDialogCancelListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        createdId = getIntent().getLongExtra("createdId", -1);

        setupActionBar();

        actionBarBackIcon.setOnClickListener(new ConfirmClickListener(this));

        if(createdId > -1) {
            new BarcodeTask(this).execute();
        } else {
            finish();
        }
    }
}
