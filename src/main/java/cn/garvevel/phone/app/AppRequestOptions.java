package cn.garvevel.phone.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * 图片库默认请求选项（PhotoRequestManager 保存的选项类型）
 */
public final class AppRequestOptions extends RequestOptions {
}
