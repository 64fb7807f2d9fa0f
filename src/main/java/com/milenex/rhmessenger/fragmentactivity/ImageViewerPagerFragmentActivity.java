/*
 * Shows the images of one conversation, named by the "jid" intent extra, as a swipeable pager with
 * a toolbar of grid, share, previous and next buttons. onCreate calls findViewUIId, which binds
 * the views and calls setPreCondition; that wires the toolbar and calls setImageItem, which reads
 * the jid and calls loadImage. loadImage reuses the shared ImagesList singleton when it is
 * non-empty, or else runs LoadImage in the background to fill it. Either way setPagerItem builds
 * the adapter and scrolls to the image named by the "path" and "packetID" extras. Every page
 * change goes through changePage, which updates the title, the counter and the arrows. Sharing
 * reads the current pager index straight from ImagesList.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.model.ImageData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.ImageViewerUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.animation.DepthPageTransformer;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.fragmentadapter.PagerImageGestureAdapter;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.SharingUtils;
import com.milenex.rhmessenger.widget.RHMImageViewerTools;
import com.milenex.rhmessenger.widget.RHMPhotoViewPager;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment activity that used to show image from grid image
 * Also have gesture detector
 * 
 */

@SuppressLint("HandlerLeak") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageViewerPagerFragmentActivity extends RHMFragmentActivity
{
    /**
     * Constant utils for logger
     */
    static private final Logger logger = LoggerFactory.getLogger(ImageViewerPagerFragmentActivity.class);

    /**
     * Constant request code
     */
    private static final int FORWARD_CONSTANT = 106;

    /**
     * Related component
     */
    private Intent intent;
    private String imageDetail = null; // image path used to scroll to the selected item
    /**
     * Packet id used together with the path extra to pick the starting page; it may stay null.
     */
    private String packetID = null;
    private String imageType = null;
    private String jid = null;
    /**
     * Index returned by the adapter lookup in scrollPager; any value below zero means no image
     * matched, and the pager is then left where it is.
     */
    private int page = -1;
    /**
     * Extras of the launching intent, stored by setImageItem and read again in setPagerItem; it
     * stays null when the intent carried no extras.
     */
    private Bundle bundle;
    /*
     * Related to image class
     */
    private ImageData imageData;

    /**
     * Define view id
     */
    private ViewPager viewPager;
    private RHMImageViewerTools mImageTools;
    private RHMTextView labelImageViewer;
    
    /**
     * Null until setPagerItem runs; changePage and onNextClick dereference it, so they need the
     * pager to have been filled first.
     */
    private PagerImageGestureAdapter pagerImageGestureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : ImageViewerPagerFragmentActivity is created");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_image_viewer_pager);
        // Binds the views and, through setPreCondition, also starts loading the images, so the
        // rest of the setup runs from here.
        findViewUIId();       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only a successful forward closes the viewer, passing RESULT_OK on to the activity that
        // opened it; any other result or request code is ignored.
        if (resultCode == RESULT_OK && requestCode == FORWARD_CONSTANT)
        {
            try
            {
                setResult(RESULT_OK);
                finish();
            }
            catch(NullPointerException exception)
            {
                LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
            }
        }
    }

    /**
     * Utils method that used to initiate view level
     */
    @Override
    public void findViewUIId()
    {
        // The views must be bound before setPreCondition and createListener, because both
        // dereference viewPager and mImageTools straight away.
        super.findViewUIId();
        viewPager = (RHMPhotoViewPager)findViewById(R.id.pager);
        labelImageViewer = (RHMTextView)findViewById(R.id.label_image_viewer);
        mImageTools = (RHMImageViewerTools)findViewById(R.id.image_tools);

        setPreCondition();
        createListener();
    }

    /**
     * Create option menu - share menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        return true;
    }

    /**
     * Listener for option menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = true;
        
        try 
        {
            // The pager position can index ImagesList directly because setPagerItem is always
            // given ImagesList's own list, so the two orders match.
            ImageData data = ImagesList.getInstance().getItem(viewPager.getCurrentItem());

            // In-app forward: the single image is wrapped in a list and ShareImageActivity is
            // started for a result; success closes this viewer through onActivityResult.
            if(item.getItemId() == R.id.share_righthere)
            {
                ArrayList<ImageData> imageData = new ArrayList<ImageData>();
                imageData.add(data);
                startActivityForResult(SharingUtils.getForwardIntentSharedImages(imageData, ShareImageActivity.class, this), FORWARD_CONSTANT);
                return handled;
            }
            else 
            {
                // Any other item shares outside the app: the file path is turned into a content
                // Uri and sent with ACTION_SEND as image/jpeg through a chooser with no title.
                Uri uri = FileSharingUtils.getUriFromRealPath(data.getFilepath());
                if(uri != null)
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, null));
                    return handled;
                }
            }
        } 
        catch (Exception e) 
        {
            logger.error("Exception ", e);
        } 
        // Reached only when the Uri is null or an exception was caught, for example when no image
        // exists at the current position.
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Utils method to initiate behaviour for this ui. 
     */
    public void setPreCondition()
    {
        // Initial title only; changePage replaces it with the sender and time of the image shown.
        super.initiateActionBar(R.string.action_title_shared_images, 0, null, null);

        // The four listener fields are instance field initializers, so they are already set when
        // onCreate reaches this call.
        mImageTools.initiateContent(onGridClick, onShareClick, onPrevClick, onNextClick);
        setImageItem();

        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The Handler is created on the main thread during onCreate, so the toolbar appears on the
        // main thread 1000 ms after setup; the Runnable keeps a reference to the activity until
        // then.
        new Handler().postDelayed(new Runnable(){   
            @Override
            public void run() 
            {
                mImageTools.setVisibility(View.VISIBLE);
            } 
        }, 1000);
    }

    /**
     * Utils method to load the image items using the current jid.
     */
    public void setImageItem()
    {
        try
        {
            intent = getIntent();
            // If the intent has no extras, getExtras returns null and containsKey throws; the
            // catch below only logs it, so no images load and no error dialog is shown.
            bundle = intent.getExtras();
            if(bundle.containsKey("jid"))
            {
                jid = bundle.getString("jid");
            }

            // A missing jid shows the error dialog and closes the viewer at once.
            if(jid != null)
            {
                loadImage(jid);
            }
            else
            {
                ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_error_image_title), getString(R.string.alert_dialog_error_image_content));
                finish();
            }
        } 
        catch(NullPointerException exception)
        {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer image", exception);
        }
    }

    /**
     * After complete load adapter and set into ViewPager
     * @param dataImages list of image items
     */
    public void setPagerItem(List<ImageData> dataImages)
    {
        pagerImageGestureAdapter = new PagerImageGestureAdapter(this.getSupportFragmentManager(), dataImages);
        viewPager.setAdapter(pagerImageGestureAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        if(bundle != null)
        {
            if(bundle.containsKey("path"))
            {
                this.imageDetail = bundle.getString("path");
                // The "path" string acts as a flag that a target image was given; without it the
                // pager is not scrolled.
                this.imageType = "path";
            }

            if(bundle.containsKey("packetID"))
            {
                this.packetID = bundle.getString("packetID");
            }
        }

        if(imageDetail != null && imageType != null)
        {
            scrollPager(imageDetail, packetID);
        }
    }

    /**
     * Call method to get item page location and scroll to this location
     * @param imagePath path of image item
     */
    public void scrollPager(String imagePath, String packetID)
    {
        // The adapter resolves the path and packet id to a position.
        page = pagerImageGestureAdapter.getImageItem(imagePath, packetID);
        if(page > -1)
        {
            viewPager.setCurrentItem(page);
            // Called directly because setting the page that is already current, such as index 0,
            // does not raise onPageSelected, so the title and counter would otherwise not be
            // filled.
            changePage(page);
        }
    }

    /**
     * thread class -load and decoding the list of image based on reference.
     */
    public static class LoadImage extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Held weakly so the running task does not keep a closed activity in memory; both
         * callbacks skip their UI work when the reference has been cleared.
         */
        private final WeakReference<ImageViewerPagerFragmentActivity> activityRef;
        private final String jid;

        public LoadImage(ImageViewerPagerFragmentActivity activity, String jid)
        {
            activityRef = new WeakReference<ImageViewerPagerFragmentActivity>(activity);
            this.jid = jid;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null)
            {
                final ImageViewerPagerFragmentActivity activity = activityRef.get();
                activity.showProgress(activity);
            }
        }

        @Override
        protected Boolean doInBackground(String... files) 
        {
            try
            {
                // Fills the shared ImagesList for this jid; the task counts as successful only
                // when at least one image was loaded. The varargs parameter is not read.
                ImageViewerUtils.getInstance().setImagesLIst(jid);
                if(ImagesList.getInstance().getCount() > 0)
                {
                    return true;
                }
            }
            catch(Exception exception)
            {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", exception);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            if (activityRef != null && activityRef.get() != null)
            {
                final ImageViewerPagerFragmentActivity activity = activityRef.get();

                activity.dismissProgress();
                // When the activity is gone the loaded list still stays in ImagesList, and the
                // next loadImage call reuses it instead of loading again.
                if(result)
                {
                    activity.setPagerItem(ImagesList.getInstance().getImages());
                }
                else
                {
                    // Unlike a missing jid in setImageItem, a failed load shows the error but
                    // leaves the viewer open.
                    ResponseErrorUtils.showGlobalError(activity, activity.getString(R.string.alert_dialog_error_image_title), activity.getString(R.string.alert_dialog_error_image_content));
                }
            }
        }
    }
    
    public void loadImage(final String jid)
    {
        // loadImage is reached from onCreate on the main thread, where runOnUiThread runs the
        // Runnable immediately, so a cached list fills the pager before onCreate returns.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<ImageData> data = ImagesList.getInstance().getImages();
                // Any non-empty shared list is used as it is; only a null or empty list starts a
                // background load for the given jid.
                if(data == null || data.isEmpty())
                {
                    LoadImage task = new LoadImage(ImageViewerPagerFragmentActivity.this, jid);
                    AsynctaskUtils.executeAsyncTaskParallel(task, new String[0]);
                }
                else
                {
                    setPagerItem(data);
                }
            }
        });
    }

    /**
     * Listener used to handle back operation.
     */
    @Override
    public void onBackPressed() 
    {
        // Goes back with RESULT_OK when the side bar exists; otherwise it opens the home screen.
        if(SideBar.getInstance().isCreated())
        {
            slideBack(RESULT_OK);
        }
        else
        {
            customSlide(HomeFragmentActivity.class, "", false);
        }
    }

    /**
     * Create listener here, used to call some method and operation to handle view.
     */
    public void createListener()
    {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int newPosition) 
            {
                // Swipes and the prev and next buttons both land here, because the buttons only
                // call setCurrentItem.
                changePage(newPosition);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Utils method to write changes on image page
     * @param newPosition page
     */
    public void changePage(int newPosition)
    {
        LoggerUtils.getInstance().writeLogDebug(logger, "changePage : change page");
        // Example with 5 images at position 2: the counter reads "3 / 5", next stays visible
        // because 3 < 5, and prev stays visible because 3 > 1. At position 4 next is hidden, and
        // at position 0 prev is hidden.
        imageData = pagerImageGestureAdapter.getImagePosition(newPosition);

        // Title is the sender, a space, then the time header built from the image date.
        String text = imageData.getSender() + " " + CalendarUtils.getInstance().getTimeHeader(imageData.getDate());
        super.updateActionBar(text, false);

        mImageTools.updateNumberOfImages(((newPosition + 1) + " / " + pagerImageGestureAdapter.getCount()));
        mImageTools.setNextVisibile(((newPosition + 1 >= pagerImageGestureAdapter.getCount()) ? View.GONE : View.VISIBLE));
        mImageTools.setPrevVisibile(((newPosition + 1> 1) ? View.VISIBLE : View.GONE));
    }

    /**
     * Gesture detector image
     */
    public void onImageClick()
    {
        // Guarded because the tools widget is null until findViewUIId has bound it.
        if(mImageTools != null)
        {
            mImageTools.show();
        }
    }

    /**
     * Gesture detector image
     */
    public void onImageZoom()
    {
        if(mImageTools != null)
        {
            mImageTools.hide();
        }
    }

    /**
     * Listener in widget tool, used to go back to the grid view
     */
    private final View.OnClickListener onGridClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Back to grid image view");
            // Opens the grid screen for the same conversation, passing the jid.
            customSlide(ImageViewerListFragmentActivity.class, jid, false);
        }
    };

    /**
     * Listener in widget tool, used to prev image
     */
    private final View.OnClickListener onPrevClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Prev is clicked");
            // Keeps the index from going below zero; on the first page the button does nothing.
            if(viewPager.getCurrentItem() > 0 )
            {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
    };

    /**
     * Listener in widget tool, used to get next image
     */
    private final View.OnClickListener onNextClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            LoggerUtils.getInstance().writeLogDebug(logger, "createListener : next is clicked");
            // Stops at the last index, count - 1.
            if((viewPager.getCurrentItem() + 1) < pagerImageGestureAdapter.getCount())
            {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    };

    /**
     * Listener in widget tool, used to open the share menu
     */
    private final View.OnClickListener onShareClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            // Opens the share_menu options, so this button ends up in onOptionsItemSelected like
            // the action bar items.
            ImageViewerPagerFragmentActivity.this.openOptionsMenu();
        }
    };
}
