/*
 * Glide calls transform to round the bitmap, and uses updateDiskCacheKey, equals and hashCode to
 * tell cached results apart, so two instances with the same radius share their memory and disk
 * cache entries.
 */
package cn.garvevel.phone.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** Glide transformation that rounds an image's corners by radius pixels. */
public class RoundCornerTransform extends BitmapTransformation {

    private static final String ID = "cn.garvevel.phone.util.RoundCornerTransform";
    private final float radius;

    public RoundCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The cast cuts the radius to whole pixels, so 8.7 rounds corners like 8.
        return TransformationUtils.roundedCorners(pool, toTransform, (int) radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes());
        // The radius's four float bytes follow the ID, so each radius gets its own disk-cache key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals, so equal radii give equal hashes.
        return ID.hashCode() + Float.floatToIntBits(radius);
    }
}
