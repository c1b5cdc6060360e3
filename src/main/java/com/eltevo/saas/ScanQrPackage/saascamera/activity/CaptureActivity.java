/*
 * Scans QR codes from the camera preview and hands the decoded text back to the caller as the
 * activity result. The camera is opened in onResume and released in onPause, while the preview
 * surface arrives separately through the SurfaceHolder callbacks. startPreview is called from both
 * paths and only starts once both the camera and the holder exist, whichever comes second. Each
 * preview frame is decoded with ZXing. The first success detaches the frame callback, returns the
 * text under "QrResult" with result code WebActivity.QRCODE_RESULT and finishes.
 */
package com.eltevo.saas.ScanQrPackage.saascamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.eltevo.saas.activity.WebActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：打开摄像头预览，从预览帧中识别二维码，识别到后以QRCODE_RESULT返回，内容在"QrResult"中
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private Camera.Size previewSize;//打开摄像头时取一次，不在每一帧里查询参数
    private SurfaceHolder surfaceHolder;//预览的surface创建后才有
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws RuntimeException when the camera cannot be connected, for
            // example while another app holds it; the screen then shows a toast and closes instead
            // of running without a camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Toast.makeText(this, "当前摄像头不可用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        // Rotates only the on-screen preview for portrait; the bytes passed to onPreviewFrame keep
        // sensor orientation, which QR detection does not depend on.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared before stopping so no frame arrives for a released
            // camera, and camera is nulled so startPreview does nothing until the next onResume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CaptureActivity", "startPreview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder keeps a later onResume from attaching the preview to a destroyed
        // surface; the preview then waits for surfaceCreated again.
        surfaceHolder = null;
    }

    /**
     * 预览帧为NV21格式，前 宽x高 个字节即亮度
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop rectangle is the whole frame, sized from previewSize cached in onResume; for a
        // 640x480 preview the first 640*480 = 307200 bytes are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            // decode throws a ReaderException subclass (not found, checksum, format) when the
            // frame has no readable code, which is the usual case for most frames.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Detaching first stops later frames from decoding again and calling setResult a
            // second time before finish takes effect.
            camera.setPreviewCallback(null);
            Bundle bundle = new Bundle();
            bundle.putString("QrResult", result.getText());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(WebActivity.QRCODE_RESULT, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有二维码，等下一帧
        } finally {
            // Runs on both success and failure so no reader state carries over into the next
            // frame.
            reader.reset();
        }
    }
}
