/*
 * Creates a CircleImageView, sizes it from a WPLayout and adds it to the given parent at
 * construction, then fills it through Glide or directly from a Bitmap. The Glide loaders turn off
 * both the memory and disk caches, so each call fetches the image again.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ZCirCleImage{
    public Context context;
    public CircleImageView circleImageView;
    public Resources res;

    public ZCirCleImage(Context context, FrameLayout frameLayout, WPLayout wpLayout) {
        super();
        this.context = context;
        this.res = context.getResources();
        circleImageView = new CircleImageView(this.context);
        circleImageView.setLayoutParams(wpLayout.getWPLayout());
        frameLayout.addView(circleImageView);
    }


    public ZCirCleImage load(String url) {
        // centerCrop fills the view bounds before the circle view draws them. With caching off, a
        // changed image at the same url shows its new content on the next load.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(context).load(url)
                .apply(options)
                .into(circleImageView);
        return this;
    }

    //load方法参数为R.drawable.xxx或者int src
    public ZCirCleImage load(int resource) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(resource);
        // The resource is not loaded directly. It is set as the placeholder of a request whose
        // model is an empty string, so it is what the view shows for that request.
        Glide.with(context).load("").apply(options)
                .into(circleImageView);
        return this;
    }

    public ZCirCleImage load(Bitmap bitmap) {
        circleImageView.setImageBitmap(bitmap);
        return this;
    }

    public ZCirCleImage bgColor(int bgColor){
        // bgColor takes a raw color int, not a resource id as ZBox.color does.
        circleImageView.setBackgroundColor(bgColor);
        return this;
    }

}
