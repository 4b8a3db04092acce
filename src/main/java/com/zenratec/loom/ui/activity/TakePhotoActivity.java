/*
 * Runs a camera preview and saves one JPEG shot, returning its file Uri as the activity result.
 * The camera is opened in onCreate (again in onResume after a pause), bound to the SurfaceView in
 * surfaceCreated, sized and rotated in surfaceChanged, and released in onPause. Snap disables the
 * button and requests a JPEG. onPictureTaken then decodes it, rotates it by the preview angle,
 * writes it to a timestamped file and finishes, with RESULT_OK once the file is written.
 */
package com.zenratec.loom.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.zenratec.loom.R;
import com.zenratec.loom.util.FileUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhotoActivity extends Activity
        implements Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback
{

    Camera camera;
    SurfaceView surfaceView;
    /**
     * Names the file by capture time to the second, so two shots in the same second would get the
     * same name.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CANADA);

    private Button takePhotoButton;
    /**
     * Set in surfaceChanged and reused by saveBitmap so the saved image matches the preview
     * orientation; it stays 0 until the surface has changed once.
     */
    private int displayRotation;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        surfaceView = (SurfaceView) findViewById(R.id.preview);
        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        camera = Camera.open();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Releases the camera so other apps can open it; onResume opens it again, and the surface
        // callbacks bind it and restart the preview.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (camera == null)
            camera = Camera.open();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (camera != null)
            camera.release();
    }

    public void onCancelClick(View view)
    {
        finish();
    }

    public void onSnapClick(View view)
    {
        // Disabled so a second press cannot call takePicture while one is in progress; the
        // activity finishes afterwards rather than re-enabling it.
        takePhotoButton.setEnabled(false);
        // The raw and postview callbacks are null; the last argument makes onPictureTaken receive
        // the JPEG-encoded bytes.
        camera.takePicture(this, null, null, this);
    }

    @Override
    public void onShutter()
    {

        ErrorNotifier.getInstance().onShutter(this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        String timeStamp = dateFormat.format(new Date());
        Uri uri = FileUtils.getExternalFileUri(this, "/Util/fratchy_images/", timeStamp, ".jpeg");

        boolean saved = saveBitmap(data, uri);

        Intent intent = new Intent();
        intent.setData(uri);
        // The caller reads the file location from the Intent data, as ProfileSettingActivity does
        // for request code 1; a file that could not be written returns no result.
        if (saved)
            setResult(RESULT_OK, intent);

        trackActivity();

        finish();
    }

    private boolean saveBitmap(byte[] data, Uri imageUri)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Downsamples large captures according to the JPEG's byte size: 3,200,000 bytes gives
        // 3200000 / 1500000 + 1 = 3, while anything up to 1,500,000 bytes decodes at full size.
        options.inSampleSize = (data.length > 1500000 ? data.length / 1500000 + 1 : 1);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (displayRotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(displayRotation);

            Bitmap rotated = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The rotated copy replaces the decoded bitmap, whose pixels are recycled at once to
            // free memory before compressing.
            bitmap.recycle();
            bitmap = rotated;
        }

        FileOutputStream outputStream = null;
        boolean saved = false;

        try
        {
            // Writes to the Uri's path, so the Uri must name a local file rather than a content
            // Uri.
            outputStream = new FileOutputStream(imageUri.getPath());
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally also runs after a failed write; failures are printed, and a failed
            // write is returned as false.
            try
            {
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        bitmap.recycle();
        return saved;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Camera.Parameters parameters = camera.getParameters();
        // Takes whatever preview size the camera lists first, not one matched to the surface's
        // width and height.
        Camera.Size size = parameters.getSupportedPreviewSizes().get(0);

        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        camera.startPreview();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation)
        {

            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;

            default:
                break;
        }

        // A sensor mounted at 90 with the device upright (ROTATION_0) gives (90 - 0 + 360) % 360 =
        // 90; turned to ROTATION_90 it gives 0. Adding 360 keeps the result non-negative when
        // degrees is larger than the sensor angle.
        displayRotation = (cameraInfo.orientation - degrees + 360) % 360;

        camera.setDisplayOrientation(displayRotation);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Binding the holder here, before surfaceChanged starts the preview, is what puts the
            // preview frames on screen.
            camera.setPreviewDisplay(surfaceView.getHolder());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Reports this screen by class name, but only while ErrorNotifier says tracking is on.
     */
    protected void trackActivity()
    {
        if (ErrorNotifier.getInstance().isTracking())
        {
            ErrorNotifier.getInstance().trackScreen(getClass().getName());
        }
    }
}
