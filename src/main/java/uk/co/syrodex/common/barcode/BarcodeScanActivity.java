/*
 * Hosts a barcode scan fragment from its layout and returns the first scanned code to the caller
 * as a RESULT_OK intent extra under BUNDLE_CODE, then finishes.
 */
package uk.co.syrodex.common.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BarcodeScanActivity extends AppCompatActivity {

    public static final String BUNDLE_CODE = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);

        // The fragment is declared in the layout, so it exists right after setContentView; the
        // cast relies on that view id holding a BarcodeScanFragment.
        BarcodeScanFragment barcodeScanFragment = (BarcodeScanFragment) getSupportFragmentManager().findFragmentById(R.id.barcodeScanFragmentView);
        barcodeScanFragment.setOnBarcodeScannedListener(barcode -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(BUNDLE_CODE, barcode);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

            // Returning true tells the fragment no more barcodes are needed, so it does not resume
            // the camera preview.
            return true;
        });
    }
}
