/*
 * A Glide request builder that adds nothing of its own: the package-private constructor passes
 * Glide, the request manager, the target class and the context straight to RequestBuilder, so only
 * code in this package can create one.
 */
package cn.garvevel.phone.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 图片库请求（PhotoRequestManager 的 as/load 返回的类型）
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
