/*
 * Generic callback interface extending com.bumptech.glide.d.h: it accepts drawables, a k, a
 * Request, an exception with a drawable, or an R with a transition.
 */
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public interface m<R> extends com.bumptech.glide.d.h {
    int a = Integer.MIN_VALUE;

    void a(Drawable drawable);

    void a(k sizeCallback);

    void a(Request request);

    void a(Exception exception, Drawable drawable);

    void a(R r, com.bumptech.glide.request.a.c<? super R> transition);

    void b(Drawable drawable);

    Request c_();
}
