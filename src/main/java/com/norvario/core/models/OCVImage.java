package com.norvario.core.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A picture kept as its encoded bytes and their base64 text. Only these are serialized; the
 * Bitmap is decoded from the bytes when first asked for.
 */
public class OCVImage implements Serializable {

    private final String b64Image;
    private final byte[] bytes;
    private transient Bitmap bitmap;

    public OCVImage(String b64Image, byte[] bytes) {
        this.b64Image = b64Image;
        this.bytes = bytes;
    }

    public String getB64Image() {
        return b64Image;
    }

    /**
     * Null when there are no bytes or they don't decode.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OCVImage)) return false;
        return Arrays.equals(bytes, ((OCVImage) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
