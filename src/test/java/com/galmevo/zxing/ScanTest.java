package com.galmevo.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.test.AppTest;
import com.galmevo.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a QR code: the camera's preview frames are decoded and the text goes back. */
public class ScanTest extends AppTest {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A camera frame (NV21) showing this text as a QR code in its middle, or a blank one. */
    private static byte[] frame(String text) throws Exception {
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            int size = 200;
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (qr.get(x, y)) {
                        data[(y + (HEIGHT - size) / 2) * WIDTH + x + (WIDTH - size) / 2] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Shows the frame to the page's camera and lets the decoding thread work. */
    private void show(byte[] frame) throws Exception {
        Field field = CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(CameraManager.get())).invokePreviewCallback(frame);
        for (int i = 0; i < 10; i++) {
            runFor(100);
            Thread.sleep(20);
        }
    }

    @Test
    public void scannedCodeGoesBackAndAPictureWithoutOneIsRefused() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("sf.k.album", true);
        CmpgScanQrCodeFragment page = openPage(CmpgScanQrCodeFragment.class, extras);
        Activity activity = page.getActivity();
        // the system creates the preview's surface: the camera opens
        page.surfaceCreated(((SurfaceView) activity.findViewById(R.id.zxing_preview_view)).getHolder());
        runFor(200);

        // mistake: a cropped album picture without a code
        page.onActivityResult(10081, Activity.RESULT_OK, new Intent());
        assertEquals(mApp.getString(R.string.zxing_qr_recognise_fail), ShadowToast.getTextOfLatestToast());

        // a frame without a code: the scan goes on
        show(frame(null));
        assertFalse(activity.isFinishing());

        show(frame("250000000001"));
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("250000000001", shadow.getResultIntent().getStringExtra("RESULT"));
    }
}
