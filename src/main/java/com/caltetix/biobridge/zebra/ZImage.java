/*
 * Creates an ImageView, sizes it from a WPLayout, sets it to center-crop and adds it to the
 * parent. It is then filled from a url, a resource id, a Bitmap or an animated resource through
 * Glide. Visibility and click handling are chainable. canClick installs a click listener that
 * reads onChangeListener at click time, so the listener can be set before or after that call.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ZImage {
    public Context context;
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public OnChangeListener onChangeListener;
    public ImageView imageView;

    public ZImage(Context context, FrameLayout frameLayout, WPLayout wpLayout) {
        super();
        this.context = context;
        imageView = new ImageView(this.context);
        imageView.setLayoutParams(wpLayout.getWPLayout());
        imageView.setId(View.generateViewId());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(imageView);
    }


    public ZImage load(String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        // With the memory and disk caches off, each load fetches the url again, so a changed image
        // at the same address appears.
        Glide.with(context).load(url)
                .apply(options)
                .into(imageView);
        return this;
    }

    //load方法参数为R.drawable.xxx或者int src
    public ZImage load(int resource) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(resource);
        // The resource is shown as the placeholder of a request whose model is an empty string,
        // not loaded as the request itself.
        Glide.with(context).load("").apply(options)
                .into(imageView);
        return this;
    }

    public ZImage load(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        return this;
    }


    //加载图片Gif
    public ZImage loadGif(int resId) {
        // Boxing the id as Integer makes Glide treat it as a resource id. No options are applied
        // here, so Glide's default caching is used.
        Glide.with(context).load(Integer.valueOf(resId)).into(imageView);
        return this;
    }

    public ZImage dismiss() {
        // dismiss uses GONE, so the image also gives up its layout space. show restores it.
        imageView.setVisibility(View.GONE);
        return this;
    }

    public ZImage setImageViewSrc(int resId) {
        imageView.setImageResource(resId);
        return this;
    }

    public ZImage resetLayout(WPLayout wpLayout) {
        // Replaces the layout params after construction, for example to move or resize the image
        // once the screen state changes.
        imageView.setLayoutParams(wpLayout.getWPLayout());
        return this;
    }

    public ZImage canClick() {
        // Until canClick is called, taps on the image are not handled. Each call installs a fresh
        // listener in place of the previous one.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onChangeListener) {
                    onChangeListener.onClick();
                }
            }
        });
        return this;
    }


    public ZImage show() {
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public interface OnChangeListener {
        public void onClick();
    }
}
