/*
 * Stand-in for the phone's back camera as the QR scanner sees it (a device, which the host has not):
 * it makes the preview frames that android.hardware.Camera hands to a Camera.PreviewCallback while
 * it is pointed at a printed QR code, in the camera's default preview format NV21 (a width x height
 * luminance plane, then the interleaved chroma plane at quarter size). The code is drawn black on
 * white in the middle of the frame, its side a third of the shorter edge. A host gives a frame to
 * the scanner through Robolectric's camera: shadowOf(camera).invokePreviewCallback(frame), with the
 * size from camera.getParameters().getPreviewSize().
 */
package stubs.camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

public final class QrCodePreviewFrames {

    private QrCodePreviewFrames() {
    }

    /** A width x height NV21 preview frame that shows a QR code holding the text. */
    public static byte[] frame(String text, int width, int height) {
        // Every frame is the same sharp, evenly lit picture, with none of the noise, blur or tilt
        // of a real camera preview.
        int side = Math.min(width, height) / 3;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot encode " + text, e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xEB);        // white paper
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80); // no colour
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = (byte) 0x10; // black module
                }
            }
        }
        return frame;
    }
}
