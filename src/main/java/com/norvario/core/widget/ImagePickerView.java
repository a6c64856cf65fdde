/*
 * A picker view with camera and gallery buttons that hands the chosen image to a ReturnDelegate. A
 * tap on either button dismisses the dialog and starts an activity for result with that source's
 * request code. onActivityResult turns the returned image into a Bitmap, converts it via the
 * activity's transactionCoordinator, and passes it to the delegate. It then removes this view from
 * the activity's delegates, whatever the request code.
 */
package com.norvario.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerView extends BaseView implements View.OnClickListener {

    /**
     * Set only by the CoordinatorActivity constructor; onActivityResult calls it directly, so only
     * views built that way can deliver a result.
     */
    private ReturnDelegate<OCVImage> delegate = null;

    public ImagePickerView(Context context) {
        super(context);
    }

    public ImagePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImagePickerView(CoordinatorActivity coordinatorActivity, ReturnDelegate<OCVImage> delegate){
        super(coordinatorActivity);
        this.delegate = delegate;
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.image_picker, this);
        // Routes every child's clicks to onClick, which tells the two buttons apart by id.
        setOnClickRecursive(this, this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on any click, before the id is checked.
        OCVDialog.dismiss();
        if(v.getId() == R.id.image_picker_camera){
            try {
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The request code must match the camera case in onActivityResult.
                mAct.startActivityForResult(imageCaptureIntent, TransactionCoordinator.CAMERA_REQUEST);
            }
            catch(Exception e){
                OCVLog.d("OCV - Camera Image Error", e.getMessage());
            }
        }
        else if(v.getId() == R.id.image_picker_gallery){
            try {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The request code must match the gallery case in onActivityResult.
                mAct.startActivityForResult(photoPickerIntent, TransactionCoordinator.GALLERY_REQUEST);
            }
            catch(Exception e){
                OCVLog.d("OCV - Gallery Load Error", e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code skips both cases but still reaches removeDelegate below.
        switch (requestCode) {
            case TransactionCoordinator.CAMERA_REQUEST:
                // A cancelled capture produces no delegate callback at all.
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null && data.getExtras() != null) {
                        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail
                        // Bitmap in the "data" extra.
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");
                        delegate.receive(mAct.transactionCoordinator.convertBitmap(bmp));
                    }
                    else{
                        delegate.error("Result returned a null data set");
                    }
                }
                break;
            case TransactionCoordinator.GALLERY_REQUEST:
                if(resultCode == Activity.RESULT_OK){
                    // Unlike the camera case, data itself is not checked for null here.
                    Uri selectedImage = data.getData();
                    if(selectedImage == null){
                        delegate.error("Result returned a null data set");
                        break;
                    }
                    // try-with-resources closes the stream after decoding, even if decodeStream or
                    // the delegate throws.
                    try (InputStream imageStream = mAct.getContentResolver().openInputStream(selectedImage)) {
                        Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                        delegate.receive(mAct.transactionCoordinator.convertBitmap(bmp));
                    } catch (FileNotFoundException e) {
                        // A missing file is reported to the delegate as an error.
                        delegate.error(e.getMessage());
                    } catch (IOException e) {
                        // Other I/O failures are only logged, and the delegate receives no
                        // callback.
                        OCVLog.d("OCV - Gallery Load Error", e.getMessage());
                    }
                }
                break;
        }
        // Runs after every request code, so this view handles at most one result.
        mAct.removeDelegate(this);
    }
}
