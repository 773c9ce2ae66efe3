/*
 * Shows one image full screen with pinch zoom. onCreate hides the action bar, sets the fullscreen
 * flag, inflates the layout and binds the views. It then wraps the image view in a
 * PhotoViewAttacher and asks the shared ImageLoader to load the URI passed under IMAGE. When
 * loading completes, the progress bar is removed and the attacher is resynced.
 */
package com.jalraro.favechic.shop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SingleImageAct extends BaseActivity {

    /**
     * Intent extra key; the starting intent must carry extras with the image URI under it, because
     * onCreate reads them without a null check.
     */
    public static final String IMAGE = "SingleImageAct.Image";

    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;
    @InjectView(R.id.imgContent)
    ImageView imgContent;

    private ImageLoader mImageLoader;

    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_single_image);
        // Binding must come after setContentView so the ids resolve in the inflated layout; the
        // attacher below needs imgContent already set.
        Views.inject(this);

        mAttacher = new PhotoViewAttacher(imgContent);
        mImageLoader = ImageLoader.getInstance();
        String imageURI = getIntent().getExtras().getString(IMAGE);

        mImageLoader.displayImage(imageURI, imgContent, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(View.GONE);
                // The bitmap arrives after the attacher was built, so update makes it recompute
                // its zoom state for the new drawable.
                mAttacher.update();
            }
        });
    }
}
