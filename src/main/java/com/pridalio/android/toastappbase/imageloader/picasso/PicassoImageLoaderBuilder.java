/*
 * Wraps a Picasso RequestCreator behind the ImageLoaderBuilder interface. A constructor picks the
 * Picasso instance and creates the request, the option methods add transforms or settings to it,
 * and an into method starts the load. Loads into a plain ImageView go straight to Picasso.
 * Callback loads are wrapped in an RxJava Single that is observed on the main thread, and their
 * subscriptions are kept in a CompositeDisposable. When the context is a LifecycleOwner, the
 * builder observes it and disposes those subscriptions at ON_DESTROY. Options have to be set
 * before into, because into hands the request to Picasso.
 */
package com.pridalio.android.toastappbase.imageloader.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.pridalio.android.toastappbase.imageloader.CornerType;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderBuilder;
import com.pridalio.android.toastappbase.imageloader.ImageLoaderCallback;
import com.pridalio.android.toastappbase.imageloader.configuration.Configuration;
import com.pridalio.android.toastappbase.imageloader.configuration.HttpClientCreator;
import com.pridalio.android.toastappbase.imageloader.picasso.transform.BorderedCircleTransform;
import com.pridalio.android.toastappbase.imageloader.picasso.transform.ImageSizeLimitTransform;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

@SuppressWarnings( { "UnusedDeclaration" } )
public class PicassoImageLoaderBuilder  implements LifecycleObserver, ImageLoaderBuilder {
    //------------------------------------------------------------------------------------------
    // 멤버변수 - member variables
    //------------------------------------------------------------------------------------------
    private final io.reactivex.disposables.CompositeDisposable with = new io.reactivex.disposables.CompositeDisposable();
    // Created once in a constructor and shared by every option and into call, so settings
    // accumulate on the same request.
    private final RequestCreator requestCreator;
    private final Context context;
    private final Configuration configuration;
    // Picasso keeps only a weak reference to a Target, so the one in use is held here.
    private Target target;
    // Each Picasso instance has its own threads and cache, so the one for a configuration is built
    // once and shared by every load with that configuration.
    private static Configuration picassoConfiguration;
    private static Picasso configuredPicasso;

    //------------------------------------------------------------------------------------------
    // 생성자/초기화 - constructor / initializing
    //------------------------------------------------------------------------------------------
    PicassoImageLoaderBuilder( Context context, Configuration configuration, String data ) {
        // The argument order is swapped to reach the private constructor that takes a String; the
        // Uri overload below does the same.
        this( context, data, configuration );
    }

    PicassoImageLoaderBuilder( Context context, Configuration configuration, Uri data ) {
        this( context, data, configuration );
    }

    PicassoImageLoaderBuilder( Context context, @DrawableRes int resId ) {
        // Resource ids always use the shared singleton, and configuration is left null.
        this( context, Picasso.get().load( resId ).noFade() );
    }

    private PicassoImageLoaderBuilder( Context context, Uri data, Configuration configuration ) {
        this.context = context;
        this.configuration = configuration;

        // With a configuration, the Picasso instance whose downloader uses the client from
        // HttpClientCreator is used. Without one, the shared singleton is used.
        if( configuration != null ) {
            this.requestCreator = configuredPicasso( context, configuration ).load( data ).noFade();
        } else {
            this.requestCreator = Picasso.get().load( data ).noFade();
        }

        // Only a context that is a LifecycleOwner, such as a ComponentActivity, gets automatic
        // disposal; for any other context, subscriptions stay in with until they complete.
        if( context instanceof LifecycleOwner ) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver( this );
        }
    }

    // Mirrors the Uri constructor step for step; only the type passed to Picasso's load differs.
    private PicassoImageLoaderBuilder( Context context, String data, Configuration configuration ) {
        this.context = context;
        this.configuration = configuration;

        if( configuration != null ) {
            this.requestCreator = configuredPicasso( context, configuration ).load( data ).noFade();
        } else {
            this.requestCreator = Picasso.get().load( data ).noFade();
        }

        if( context instanceof LifecycleOwner ) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver( this );
        }
    }

    // Used only for resource ids; configuration stays null because the request is already built.
    private PicassoImageLoaderBuilder( Context context, RequestCreator requestCreator ) {
        this.context = context;
        this.configuration = null;
        this.requestCreator = requestCreator;

        if( context instanceof LifecycleOwner ) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver( this );
        }
    }

    // Synchronized so that checking and replacing the two static fields happen as one step.
    private static synchronized Picasso configuredPicasso( Context context, Configuration configuration ) {
        // The cache holds one instance and compares configurations by reference, so alternating
        // between two Configuration objects, even equal ones, builds a new Picasso on every switch
        // and replaces the previous one.
        if( configuredPicasso == null || picassoConfiguration != configuration ) {
            configuredPicasso = new Picasso.Builder( context )
                    .downloader( new OkHttp3Downloader( HttpClientCreator.create( configuration ) ) )
                    .build();
            picassoConfiguration = configuration;
        }
        return configuredPicasso;
    }

    //------------------------------------------------------------------------------------------
    // 상속 메소드 - inherited methods
    //------------------------------------------------------------------------------------------
    @OnLifecycleEvent( Lifecycle.Event.ON_DESTROY )
    private void deInit() {
        // Disposing keeps pending callback subscriptions from reaching their ImageLoaderCallback
        // after the owner is destroyed; loads made with into(ImageView) are not tracked here.
        with.dispose();
    }

    @Override
    public ImageLoaderBuilder into( ImageView imageView ) {
        // getMeasuredWidth returns 0 if the view has not been measured yet, so the value passed
        // here depends on when into is called.
        requestCreator.transform(new ImageSizeLimitTransform(imageView.getMeasuredWidth()));
        requestCreator.into( imageView );
        return this;
    }

    @Override
    public ImageLoaderBuilder into( ImageLoaderCallback imageLoaderCallback ) {
        // Zero is passed because there is no view to measure.
        requestCreator.transform(new ImageSizeLimitTransform(0));

        // The Single emits from Picasso's callback, observeOn moves delivery to the main thread,
        // and the result goes through notifyReady or notifyFailed.
        with.add( toObservable( requestCreator )
                .observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( drawable -> notifyReady( imageLoaderCallback, drawable ),
                        e -> notifyFailed( imageLoaderCallback, e ) ) );
        return this;
    }

    private void notifyReady( ImageLoaderCallback imageLoaderCallback, Drawable drawable ) {
        deliverReady( drawable, imageLoaderCallback );
    }

    private void notifyFailed( ImageLoaderCallback imageLoaderCallback, Throwable e ) {
        deliverFailed( e, imageLoaderCallback );
    }

    @Override
    public ImageLoaderBuilder into( ImageView imageView, ImageLoaderCallback imagePlayerCallback ) {
        requestCreator.transform(new ImageSizeLimitTransform(0));

        // Unlike into(ImageView), this uses Picasso's Callback variant so that the drawable on the
        // view can be read back and forwarded.
        with.add( toObservableFor( requestCreator, imageView )
                .observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( drawable -> dispatchReady( imagePlayerCallback, drawable ),
                        e -> dispatchFailed( imagePlayerCallback, e ) ) );
        return this;
    }

    private void dispatchReady( ImageLoaderCallback imagePlayerCallback, Drawable drawable ) {
        deliverReady( drawable, imagePlayerCallback );
    }

    private void dispatchFailed( ImageLoaderCallback imagePlayerCallback, Throwable e ) {
        deliverFailed( e, imagePlayerCallback );
    }

    // A null callback is allowed: the load still runs and the result is dropped.
    private void deliverReady( Drawable drawable, ImageLoaderCallback imagePlayerCallback ) {
        if( imagePlayerCallback != null ) {
            imagePlayerCallback.onResourceReady( drawable );
        }
    }

    // Only a PicassoImageLoaderException carries a drawable; any other Throwable is reported with
    // a null drawable.
    private void deliverFailed( Throwable e, ImageLoaderCallback imagePlayerCallback ) {
        Drawable drawable = null;
        if( e instanceof PicassoImageLoaderException ) {
            PicassoImageLoaderException ie = (PicassoImageLoaderException) e;
            drawable = ie.errorDrawable;
        }

        if( imagePlayerCallback != null ) {
            imagePlayerCallback.onLoadFailed( drawable );
        }
    }

    private Single<Drawable> toObservable( RequestCreator provider ) {
        return toObservableFor( provider, null );
    }

    // Single.create defers the Picasso call until subscription, so the load starts when an into
    // method subscribes, not when the Single is built.
    private Single<Drawable> toObservableFor( RequestCreator provider, @Nullable ImageView imageView ) {
        return Single.create( emitter -> subscribeCreator( imageView, provider, emitter ) );
    }

    private void subscribeCreator( @Nullable ImageView imageView, RequestCreator provider, SingleEmitter emitter ) {
        if( imageView != null ) {
            provider.into( imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Picasso has already set the image on the view, so the view's current
                        // drawable is the loaded one.
                        emitter.onSuccess( imageView.getDrawable() );
                    }

                    @Override
                    public void onError( Exception e ) {
                        // The view's drawable at the moment of failure is passed along as the
                        // error drawable.
                        emitter.onError( new PicassoImageLoaderException( e, imageView.getDrawable() ) );
                    }
                }
            );
        } else {
            // Stored in the field so that it stays reachable while Picasso loads; each call
            // replaces the previous Target, so only the latest one is held.
            target = new Target() {
                @Override
                public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from ) {
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT ) {
                        // Wrapping with the context's Resources gives the drawable the display
                        // density.
                        emitter.onSuccess( new BitmapDrawable( context.getResources(), bitmap ) );
                    }
                }

                @Override
                public void onBitmapFailed( Exception e, Drawable errorDrawable ) {
                    // errorDrawable is whatever was set with error(), and the exception carries it
                    // to deliverFailed.
                    emitter.onError( new PicassoImageLoaderException( e, errorDrawable ) );
                }

                @Override
                public void onPrepareLoad( Drawable placeHolderDrawable ) {
                }
            };
            provider.into( target );
        }
    }

    @Override
    public ImageLoaderBuilder placeholder( @DrawableRes int drawableRes ) {
        // Placeholder and error settings go straight to the Picasso request and apply to every
        // into variant.
        requestCreator.placeholder( drawableRes );
        return this;
    }

    @Override
    public ImageLoaderBuilder placeholder( Drawable placeHolderDrawable ) {
        requestCreator.placeholder( placeHolderDrawable );
        return this;
    }

    @Override
    public ImageLoaderBuilder error( @DrawableRes int drawableRes ) {
        requestCreator.error( drawableRes );
        return this;
    }

    @Override
    public ImageLoaderBuilder error( Drawable errorDrawable ) {
        requestCreator.error( errorDrawable );
        return this;
    }

    // This method, fitCenter, rotate, thumbnail and transform leave the request unchanged and only
    // return the builder for chaining.
    @Override
    public ImageLoaderBuilder crossFade() {
        return this;
    }

    @Override
    public ImageLoaderBuilder crossFade( int duringMillis ) {
        return this;
    }

    @Override
    public ImageLoaderBuilder centerCrop() {
        // fit() waits for the target ImageView to be measured and resizes to it; Picasso rejects
        // fit() for a Target load, so this works only with the into variants that are given an
        // ImageView.
        requestCreator.fit().centerCrop();
        return this;
    }

    @Override
    public ImageLoaderBuilder circleCrop() {
        // A circle crop is the bordered transform with a width of 0 and a color of 0.
        requestCreator.transform( new BorderedCircleTransform( 0, 0 ) );
        return this;
    }

    @Override
    public ImageLoaderBuilder circularBorder( float borderWidth, int borderColor ) {
        requestCreator.transform( new BorderedCircleTransform( borderWidth, borderColor ) );
        return this;
    }

    @Override
    public ImageLoaderBuilder roundedCorner( int pixels, CornerType cornerType ) {
        // The margin is fixed at 0, and the corner type is mapped by name through
        // CornerTypeConverter.
        requestCreator.transform( new RoundedCornersTransformation( pixels, 0, CornerTypeConverter.toPicassoCornerType( cornerType ) ) );
        return this;
    }

    @Override
    public ImageLoaderBuilder fitCenter() {
        return this;
    }

    @Override
    public ImageLoaderBuilder bottomCrop() {
        // 하단 고정 (80 : Gravity.BOTTOM)
        requestCreator.fit().centerCrop(80);
        return this;
    }

    @Override
    public ImageLoaderBuilder rotate( float degrees ) {
        return this;
    }

    @Override
    public ImageLoaderBuilder override( int size ) {
        // Resizes to exact pixel dimensions, so override(100) loads the image at 100 by 100.
        requestCreator.resize(size, size);
        return this;
    }

    @Override
    public ImageLoaderBuilder override( int width, int height ) {
        requestCreator.resize(width, height);
        return this;
    }

    @Override
    public ImageLoaderBuilder thumbnail( float sizeMultiplier ) {
        return this;
    }

    @Override
    public ImageLoaderBuilder transform( Object... args ) {
        return this;
    }

    //------------------------------------------------------------------------------------------
    // 홀더/핸들러 - inner class, delegate callback
    //------------------------------------------------------------------------------------------
    private class PicassoImageLoaderException extends RuntimeException {
        //------------------------------------------------------------------------------------------
        // 멤버변수 - member variables
        //------------------------------------------------------------------------------------------
        private final Drawable errorDrawable;

        //------------------------------------------------------------------------------------------
        // 생성자/초기화 - constructor / initializing
        //------------------------------------------------------------------------------------------
        private PicassoImageLoaderException( Throwable cause, Drawable drawable ) {
            // The Picasso exception becomes the cause, and the drawable rides along on it because
            // Rx's error channel passes only a Throwable.
            super( cause );
            this.errorDrawable = drawable;
        }
    }
}
