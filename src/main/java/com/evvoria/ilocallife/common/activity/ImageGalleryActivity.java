/*
 * Full-screen, swipeable viewer for a list of image Uris, opened through one of the navTo helpers.
 * The Uri list and the start index travel as Intent extras, are restored from the saved state on
 * recreation, and feed an ImagesPagerAdapter inside a ViewPager. As the activity is the pager's
 * page listener, it keeps mPosition and the "n/total" counter up to date, and onSaveInstanceState
 * stores both so a rotation reopens the same page.
 */
package com.evvoria.ilocallife.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_IMAGE_POSITION = "EXTRA_IMAGE_POSITION";
    public static final String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";

    /**
     * Wraps a single Uri in a list and sends no position, so onCreate falls back to index 0.
     */
    public static void navTo(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, uris);
        context.startActivity(intent);
    }

    /**
     * Copies the list into an ArrayList because putParcelableArrayListExtra accepts only that
     * type. The position is 0-based.
     */
    public static void navTo(Context context, int position, List<Uri> mImageUrls) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, new ArrayList<>(mImageUrls));
        intent.putExtra(EXTRA_IMAGE_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Sends no position extra, so the gallery opens on the first image.
     */
    public static void navTo(Context context, List<Uri> mImageUrls) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, new ArrayList<>(mImageUrls));
        context.startActivity(intent);
    }

    private TextView tvPosition;

    private ArrayList<Uri> mImages;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch reads the Intent extras. A recreated activity reads the Bundle written by
        // onSaveInstanceState, which holds the page the user had swiped to rather than the one
        // first requested.
        if (savedInstanceState == null) {
            mPosition = getIntent().getIntExtra(EXTRA_IMAGE_POSITION, 0);
            mImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
        } else {
            mPosition = savedInstanceState.getInt(EXTRA_IMAGE_POSITION, 0);
            mImages = savedInstanceState.getParcelableArrayList(EXTRA_IMAGE_LIST);
        }
        setContentView(R.layout.activity_image_gallery);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRA_IMAGE_LIST, mImages);
        outState.putInt(EXTRA_IMAGE_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must run after setContentView, because the ViewPager and the counter are looked up in that
     * layout.
     */
    private void initViews() {
        tvPosition = (TextView) findViewById(R.id.tv_position);
        ViewPager vpgGallery = (ViewPager) findViewById(R.id.vpg_gallery);
        vpgGallery.addOnPageChangeListener(this);
        vpgGallery.setAdapter(new ImagesPagerAdapter(mImages));
        // Sets the starting page once the adapter is attached. The counter is set on the next line
        // as well, because onPageSelected may not fire for the initial page.
        vpgGallery.setCurrentItem(mPosition);
        // Turns the 0-based index into a 1-based label. For example, mPosition 2 with 5 images
        // shows "3/5".
        tvPosition.setText(String.format(Locale.US, "%d/%d", mPosition + 1, mImages.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the counter and the position to save in step after each swipe.
        mPosition = position;
        tvPosition.setText(String.format(Locale.US, "%d/%d", position + 1, mImages.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a PhotoView page for each Uri on demand and removes it when the ViewPager discards
     * it. The page view itself is the key object, so isViewFromObject compares the two by
     * identity.
     */
    public static class ImagesPagerAdapter extends PagerAdapter {
        private List<Uri> mImageUrls;

        public ImagesPagerAdapter(List<Uri> mImageUrls) {
            this.mImageUrls = mImageUrls;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages instead of throwing.
            return mImageUrls != null ? mImageUrls.size() : 0;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.enable();
            // The view is added before Glide starts its load, which then fills it in
            // asynchronously. enable() is the PhotoView method called before the view is added.
            container.addView(photoView, 0);

            Uri uri = mImageUrls.get(position);
            Glide.with(container.getContext()).load(uri).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view instantiateItem returned, so the container does not build up
            // discarded pages.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
