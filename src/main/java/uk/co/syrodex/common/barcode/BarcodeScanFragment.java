/*
 * Runs a ZXing camera scanner view and hands each non-empty decoded barcode text to a listener.
 * The camera starts in onResume and stops in onPause. After each result, the fragment calls
 * resumeCameraPreview only when the listener returns false or the text is empty. The allowed
 * formats can be set before or after the view exists: they are kept in a list, saved across
 * recreation and pushed to the scanner once onCreateView creates it.
 */
package uk.co.syrodex.common.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanFragment extends Fragment {

     private static final String BUNDLE_BARCODE_FORMATS = "barcode_formats";

     protected ZXingScannerView scannerView = null;
     protected OnBarcodeScannedListener onBarcodeScannedListener = null;
     /**
      * Null until formats are set or restored; while null, setFormats is never called on the
      * scanner.
      */
     protected ArrayList<BarcodeFormat> barcodeFormats = null;

     public static BarcodeScanFragment newInstance(Bundle args) {
          BarcodeScanFragment fragment = new BarcodeScanFragment();
          fragment.setArguments(args);

          return fragment;
     }

     @Override
     public void onSaveInstanceState(Bundle savedInstanceState) {
          super.onSaveInstanceState(savedInstanceState);

          savedInstanceState.putSerializable(BUNDLE_BARCODE_FORMATS, barcodeFormats);
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          if (savedInstanceState != null) {
               // Restores the list saved in onSaveInstanceState, which is still null if no formats
               // were ever set.
               barcodeFormats = (ArrayList<BarcodeFormat>) savedInstanceState.getSerializable(BUNDLE_BARCODE_FORMATS);
          }
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View rootView = inflater.inflate(R.layout.fragment_barcode_scan, container, false);

          scannerView = rootView.findViewById(R.id.scanner_view);
          scannerView.setAspectTolerance(0.5f);

          // Applies formats that were set before the view existed or restored in onCreate.
          if (barcodeFormats != null) {
               setBarcodeFormats(barcodeFormats);
          }

          return rootView;
     }

     @Override
     public void onResume() {
          super.onResume();

          scannerView.setResultHandler(barcodeResultHandler);
          scannerView.startCamera();
     }

     @Override
     public void onPause() {
          super.onPause();

          scannerView.stopCamera();
     }

     public void setBarcodeFormats(List<BarcodeFormat> formats) {
          // Copies the list, so later changes to the caller's list do not reach the scanner.
          barcodeFormats = new ArrayList<>(formats);

          // Before onCreateView the list is only stored, and onCreateView applies it later.
          if (scannerView != null) {
               scannerView.setFormats(barcodeFormats);
          }
     }

     public void setOnBarcodeScannedListener(OnBarcodeScannedListener onBarcodeScannedListener) {
          this.onBarcodeScannedListener = onBarcodeScannedListener;
     }

     public void resumeScanning() {
          // Lets a caller whose listener returned true restart scanning with the same handler.
          scannerView.resumeCameraPreview(barcodeResultHandler);
     }

     private ZXingScannerView.ResultHandler barcodeResultHandler = new ZXingScannerView.ResultHandler() {

          @Override
          public void handleResult(Result rawResult) {
               // A null result calls nothing, so the preview is not resumed.
               if (rawResult != null) {
                    String barcode = rawResult.getText();

                    if (barcode != null && !barcode.isEmpty()) {
                         // With no listener set, a valid barcode is dropped and the preview is not
                         // resumed.
                         if (onBarcodeScannedListener != null) {
                              if (!onBarcodeScannedListener.onBarcodeScanned(barcode)) {
                                   scannerView.resumeCameraPreview(this);
                              }
                         }

                    } else {
                         // A null or empty text is skipped, and scanning continues.
                         scannerView.resumeCameraPreview(this);
                    }
               }
          }
     };
}
