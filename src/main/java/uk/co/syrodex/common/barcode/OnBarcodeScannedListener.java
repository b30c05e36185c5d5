package uk.co.syrodex.common.barcode;

/**
 * Listener for barcodes decoded by BarcodeScanFragment; its return value controls whether scanning
 * continues.
 */
public interface OnBarcodeScannedListener {

     /**
      * Called when a barcode is scanned.
      * @param barcode The scanned barcode.
      * @return Returns true to indicate that no more barcodes are required. Returns false to indicate that more barcodes are required.
      */
     boolean onBarcodeScanned(String barcode);
}
