/*
 * Shows promotion banners two per page inside a BannerFlipper, with a placeholder bitmap wherever
 * an image is missing. The caller passes the activity and banner list to initBanner, which goes
 * through reloadBanner to build the pages, load static or frame-animated images and wire touch,
 * click and fling handling. flipBanner starts a timer that advances one page every six seconds on
 * the UI thread. Attaching to and detaching from the window restart and cancel that timer.
 * flingCounter and radioFlag track the current page and are shared by the timer, the fling handler
 * and reloadBanner.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.data.PromotionBanner;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.model.BannerAnimation;
import com.milenex.rhmessenger.model.BannerData;
import com.milenex.rhmessenger.util.AnimationUtils;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.util.UrlUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerPager extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(PromotionFragment.class);

    /**
     * Current banner data; reloadBanner replaces it, and the click handlers index into it.
     */
    private List<BannerData> listAds = new ArrayList<>();
    /**
     * Keeps every animated banner built since the last reload; reloadBanner clears it.
     */
    private List<BannerAnimation> listBanner = new ArrayList<>();
    private Bitmap defaultBitmap;
    private Timer timer;
    private GestureDetector gestureDetector;

    private BannerFlipper listBannerView;

    /**
     * Zero-based index of the displayed page, kept in step with the flipper by the timer and fling
     * handlers.
     */
    private int flingCounter = 0;
    /**
     * Grows by 2 for each page advanced, so on page n it equals 2n + 1, one above the index of
     * that page's left banner.
     */
    private int radioFlag = 1;
    /**
     * Set to 1 once a move the gesture detector does not handle arrives during a touch; on release
     * it decides whether the touch still counts as a click.
     */
    private int touchFlag = 0;

    private float oldX;
    private float oldY;
    private float newX;
    private float newY;
    private BannerAnimation animatedBanner;

    /**
     * Banner slots are sized at 1 high for every 2 wide.
     */
    private int ratioHeight = 1;
    private int ratioWidth = 2;

    /**
     * True while no auto-flip timer is running; flipBanner and onDetachedFromWindow toggle it.
     */
    private boolean cancelBannerIndex = true;

    private Activity activity;

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init( context);
        }

    }

    private void init( Context context) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_promotion_banner, BannerPager.this, true);
        listBannerView = (BannerFlipper) view.findViewById(R.id.bannerFlipper);
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Slot height is capped at a third of the screen height.
        int maxHeight = screenHeight / 3;
        // Two slots share the screen width less 30 dp; e.g. a 1080 px screen with 30 dp as 90 px
        // gives 495 px per slot and a height of 247.5 px before the cap.
        float widthPerImage = (screenWidth - ScreenUtils.getInstance().convertDpToPixel(30.0F)) / 2;
        float heightPerImage = (widthPerImage / ratioWidth) * ratioHeight;
        if (heightPerImage > maxHeight) {
            heightPerImage = maxHeight;
        }

        Drawable drawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()), R.attr.rhmPromotionThumbnail);
        // The theme attribute must resolve to a BitmapDrawable, or this cast throws.
        defaultBitmap = ((BitmapDrawable) drawable).getBitmap();

        // Scale the placeholder to the size of one banner slot
        int width = defaultBitmap.getWidth();
        int height = defaultBitmap.getHeight();
        float scaleWidth = widthPerImage / width;
        float scaleHeight = heightPerImage / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Replaces the placeholder with a copy stretched to exactly one slot, ignoring its own
        // aspect ratio.
        defaultBitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, width, height, matrix, true);
    }

    public void initBanner(Activity activity, List<BannerData> listAds) {
        this.activity = activity;
        reloadBanner(listAds);
    }

    /**
     * Page changes from the timer come through updateAds, which hops to the UI thread because
     * TimerTask runs on the timer's own thread.
     */
    public void flipBanner() {
        // While the timer runs this flag stays false, so later calls do not schedule a second
        // timer.
        if (cancelBannerIndex) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateAds();
                }
            }, 6000, 6000);
            cancelBannerIndex = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when flipBanner ran before and the timer was cancelled on detach; a
        // cancelled Timer cannot be reused, so flipBanner builds a new one.
        if (timer != null && cancelBannerIndex) {
            flipBanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            cancelBannerIndex = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing until initBanner has stored an activity.
     */
    private void updateAds() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listBannerView.setInAnimation(AnimationUtils.inFromRightAnimation());
                    listBannerView.setOutAnimation(AnimationUtils.outToLeftAnimation());
                    listBannerView.showNext();
                    flingCounter++;
                    radioFlag = radioFlag + 2;
                    // The counters wrap together with the flipper, whose showNext returns to the
                    // first page after the last one. With 5 ads the flag goes 1, 3, 5, then 7 > 5
                    // resets both to the first page.
                    if (radioFlag > listAds.size()) {
                        radioFlag = 1;
                        flingCounter = 0;
                    }
                }
            });
        }
    }

    public void reloadBanner(final List<BannerData> listAds) {
        logger.debug("setBannerImage...");
        if (listBannerView == null) {
        }
        this.listAds = listAds;

        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new detector is made on each reload; the image touch handlers use this one too.
        gestureDetector = new GestureDetector(new MyGestureDetector());

        listBannerView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The flipper's own listener reports a touch as consumed only when the detector
                // did not handle it.
                return !gestureDetector.onTouchEvent(event);
            }
        });

        // Counters go back to page 0, matching the flipper rebuilt below from its first page.
        flingCounter = 0;
        radioFlag = 1;
        touchFlag = 0;
        listBannerView.removeAllViews();
        listBanner.clear();

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(8, 8);
        params.setMargins(0, 0, 5, 0);
        View view = null;
        
        // Two banners per page: odd positions go left, even positions go right
        for (int i = 1; i <= listAds.size(); i++) {
            // index is captured by the click listeners, so each image opens its own banner.
            final int index = i - 1;
            if(i%2!=0)
                view = inflater.inflate(R.layout.listview_item_ads, null);
            if(i%2!=0) {
                final ImageView imgBanner1 = (ImageView) view.findViewById(R.id.imageAds0);

                // The tag records the kind of image: "1" for gif banners built from frames, "0"
                // for static images.
                if (listAds.get(index).getAds().getImageBannerType().equalsIgnoreCase("gif")) {
                    imgBanner1.setTag("1");
                    setAnimatedBanner(listAds.get(index), imgBanner1);
                } else {
                    imgBanner1.setTag("0");
                    setStaticBanner(listAds.get(index), imgBanner1);
                }
                imgBanner1.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return bannerTouchEvent(v, event, imgBanner1);
                    }
                });
                imgBanner1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onImageClick(listAds.get(index));
                    }
                });
            }
            if(i%2==0) {
                final ImageView imgBanner2 = (ImageView) view.findViewById(R.id.imageAds1);
                if (listAds.get(index).getAds().getImageBannerType().equalsIgnoreCase("gif")) {
                    imgBanner2.setTag("1");
                    setAnimatedBanner(listAds.get(index), imgBanner2);
                } else {
                    imgBanner2.setTag("0");
                    setStaticBanner(listAds.get(index), imgBanner2);
                }
                imgBanner2.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return bannerTouchEvent(v, event, imgBanner2);
                    }
                });
                imgBanner2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onImageClick(listAds.get(index));
                    }
                });
            }

            if(i%2==0)
                listBannerView.addView(view);
            // With an odd count the last page holds only its left banner; e.g. 3 ads give pages
            // (0, 1) and (2).
            if(listAds.size() % 2 !=0) {
                if(i==listAds.size()) {
                    listBannerView.addView(view);
                }
            }
        }

        // create default view for view flipper when list banner is empty
        if(listAds.size()==0){
            view = inflater.inflate(R.layout.listview_item_ads, null);
            ImageView imgBanner1 = (ImageView) view.findViewById(R.id.imageAds0);
            imgBanner1.setVisibility(View.VISIBLE);
            imgBanner1.setImageBitmap(defaultBitmap);

            ImageView imgBanner2 = (ImageView) view.findViewById(R.id.imageAds1);
            imgBanner2.setVisibility(View.VISIBLE);
            imgBanner2.setImageBitmap(defaultBitmap);
            listBannerView.addView(view);
        }

    }

    private void onImageClick(BannerData banner) {
        // A banner with a URL opens that URL in the terms/privacy screen; otherwise it opens its
        // promotion's info screen, but only when the repository still knows that promotion. Both
        // paths require the context to be a HomeFragmentActivity.
        if (banner.getAds().getUrl() != null) {

            UrlUtil.getInstance().setUrlType(banner.getAds().getUrl(), "Promotions");
            ((HomeFragmentActivity) (BannerPager.this.getContext())).justSlide(TermPrivacyActivity.class, "", true, 19);
        } else {
            Promotion tempPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(banner.getAds().getPromotion().getPromotionId());
            if (tempPromotion != null) {
                ((HomeFragmentActivity) (BannerPager.this.getContext())).justSlide(PromotionInfoFragmentActivity.class, "" + tempPromotion.getPromotionId(), true, 19);
            }
        }
    }

    private boolean bannerTouchEvent(View v, MotionEvent event, ImageView imgBanner) {
        final ImageView myImageView = imgBanner;

        // A press applies a colour filter, and the first move, release or cancel swaps it for
        // another.
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            touchFlag = 0;
            oldX = event.getX();
            oldY = event.getY();
            myImageView.setColorFilter(0x884A4A4A);
        } else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL||
                event.getAction()==MotionEvent.ACTION_MOVE) {
            myImageView.setColorFilter(65280);
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            newX = event.getX();
            newY = event.getY();
            //check for tap
            double distance = Math.sqrt( (newX-oldX)*(newX-oldX) + (newY-oldY)*(newY-oldY) );
            if (distance < 15) {
                v.performClick();
                return true;
            }
            // A release also counts as a click when no move that the detector left unhandled was
            // seen during this touch.
            if(touchFlag == 0){
                v.performClick();
                return true;
            }
        }

        // Events the detector handles return false from this listener; otherwise a move marks the
        // touch as a drag, and the event is reported as consumed.
        if (gestureDetector.onTouchEvent(event)) {
            return false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touchFlag = 1;
            }
        }
        return true;
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 150;
        private static final int SWIPE_THRESHOLD_VELOCITY = 150;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Flings that drift more than 150 px vertically are ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // Page count is half the PromotionBanner count, rounded up; with 5 banners there are 3
            // pages, so a left fling advances only from pages 0 and 1. Unlike the timer, flings
            // never wrap to the first page.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY &&
                    flingCounter + 1 < Math.ceil(PromotionBanner.getInstance().getCount() / 2.0)) {
                listBannerView.setInAnimation(AnimationUtils.inFromRightAnimation());
                listBannerView.setOutAnimation(AnimationUtils.outToLeftAnimation());
                listBannerView.showNext();
                radioFlag = radioFlag + 2;
                flingCounter++;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY &&
                    flingCounter > 0) {
                listBannerView.setInAnimation(AnimationUtils.inFromLeftAnimation());
                listBannerView.setOutAnimation(AnimationUtils.outToRightAnimation());
                listBannerView.showPrevious();
                radioFlag = radioFlag - 2;
                flingCounter--;
            }
            // The superclass's onFling returns false, so the gesture detector does not report the
            // fling as handled.
            return super.onFling(e1, e2, velocityX, velocityY);
        }


    }

    private void setImageDefault(ImageView image){
        image.setImageDrawable(null);
        image.setImageBitmap(defaultBitmap);
    }

    private void setStaticBanner(BannerData bannerImage, ImageView image) {
        try {
            // A banner with no image URL, or any exception while loading, leaves the placeholder
            // in place.
            if (bannerImage != null && bannerImage.getAds().getImageUrl().length() > 0) {

                // The bitmap is looked up in the memory cache by filename without the ".jpg"
                // suffix, so cache hits do not depend on which path on disk was read.
                String filename = PromotionRequest.getInstance().getBannerFilename(bannerImage.getAds().getExtAdsId());
                String path = PromotionRequest.getInstance().getRootPromotionBannerFolder();
                path += filename;

                File file = new File(path);
                // When no file exists under the bare name, the path gets a ".jpg" suffix; it is
                // not checked again.
                if (!file.exists())
                    path = path + ".jpg";
                Bitmap result = BitmapCache.getInstance().getBitmapFromMemCache(filename);
                if (result == null) {

                    result = BitmapLoader.getRoundedCornerBitmap(BitmapLoader.loadBitmapFromPath(path, false));
                }

                image.setImageDrawable(null);
                if (result == null) {
                    image.setImageBitmap(defaultBitmap);
                } else {
                    // The bitmap is put back in the cache on every successful load, including when
                    // it came from the cache.
                    BitmapCache.getInstance().addBitmapToMemoryCache(filename, result);
                    image.setImageBitmap(result);
                }

            } else {
                setImageDefault(image);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
            setImageDefault(image);
        }

        // The slot becomes visible whichever image was set.
        image.setVisibility(VISIBLE);
    }

    private void setAnimatedBanner(BannerData bannerImage, final ImageView view) {

        // Without frame data the slot shows the placeholder and no animation is built.
        if (bannerImage == null || bannerImage.getBanner().size() == 0) {
            view.setImageBitmap(defaultBitmap);
            view.setVisibility(VISIBLE);

            return;
        }

        animatedBanner = new BannerAnimation();

        // Build the animation from the cached or on-disk frame images
        for (Banner aBanner : bannerImage.getBanner()) {
            if (aBanner != null) {
                String filename = aBanner.getPicFrameName();

                if (filename != null) {
                    String path = PromotionRequest.getInstance().getRootPromotionBannerFolder();
                    path += filename;

                    Bitmap frameImg = BitmapCache.getInstance().getBitmapFromMemCache(filename);
                    if (frameImg == null) {
                        frameImg = BitmapLoader.getRoundedCornerBitmap(BitmapLoader.loadBitmapFromPath(path, false));

                        BitmapCache.getInstance().addBitmapToMemoryCache(filename, frameImg);

                    }

                    Drawable d = new BitmapDrawable(frameImg);
                    animatedBanner.addFrame(d, aBanner.getDelay());
                }
            }
        }

        // One-shot: the frame sequence plays once instead of looping.
        animatedBanner.setOneShot(true);
        listBanner.add(animatedBanner);
        view.setImageDrawable(animatedBanner);
        // Starting is posted to the view's queue, so it runs on the UI thread after the drawable
        // has been set on the view.
        view.post(new Runnable() {
            public void run() {
                BannerAnimation frameAnimation = (BannerAnimation) view.getDrawable();
                frameAnimation.start();
            }
        });
        view.setVisibility(VISIBLE);

    }

}
