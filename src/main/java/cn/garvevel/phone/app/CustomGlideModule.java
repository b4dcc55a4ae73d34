/*
 * Points Glide's disk cache at the app's image cache directory with a size limit.
 */
package cn.garvevel.phone.app;

import android.content.Context;

import cn.garvevel.phone.util.FilePaths;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class CustomGlideModule extends AppGlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // Runs lazily when Glide first needs the disk cache; mkdirs creates missing
                // parents and its result is ignored.
                File cacheDir = new File(FilePaths.getImageCachePath());
                cacheDir.mkdirs();
                // 1024 * 1024 * 100 = 104,857,600 bytes.
                return DiskLruCacheWrapper.create(cacheDir, 1024 * 1024 * 100);
            }
        });
    }
}
