/*
 * Shows up to two promotion banners in one slide. Each slot is either a still image loaded from
 * the local promotion banner folder or a frame animation built from the banner's list of frames.
 * newInstance fills mBanner1 and mBanner2, and onCreateView binds the image and text views and
 * calls populateImage for each non-null slot; that either draws a bitmap or builds frameAnimation1
 * or frameAnimation2 through getDrawable. The animation fields are state shared by the lifecycle
 * hooks: onPause and a hidden menu stop them, onResume and a shown menu rebuild them, and
 * onDestroyView drops them. Taps open a URL screen or a promotion detail screen through the host
 * HomeFragmentActivity.
 */
package com.milenex.rhmessenger.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.milenex.rhmessenger.model.BannerData;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.util.UrlUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public final class TabPromotionFragment extends Fragment {
    
    private static final Logger logger = LoggerFactory.getLogger(TabPromotionFragment.class);
    private ImageView image1;
    private ImageView image2;   
    /**
     * Banner data for the two slots, set only by newInstance. onSaveInstanceState writes neither
     * to the bundle, so a fragment recreated through the no-argument constructor has both null,
     * which leaves the slots unpopulated and taps ignored.
     */
    public BannerData mBanner1;
    public BannerData mBanner2;
    private int mId = 0;
    private View mView;
    /**
     * Non-null only for slots rendered as gif. recreateAnimation uses this to decide which slots
     * to rebuild, and onDestroyView resets both to null.
     */
    private AnimationDrawable frameAnimation1, frameAnimation2;
    private TextView text1, text2;

    public TabPromotionFragment() {
    	super();
    }
    
    public void registerListner(){
    	
    }
    
    public void unRegisterListener(){
    	
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	registerListner();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterListener();
        LoggerUtils.getInstance().writeLogDebug(logger,"onDetach : detach TabPromotionFragment from activity" );
        // Clears the support Fragment's private mChildFragmentManager field by reflection after
        // detaching. If the field cannot be found or set, the checked exception is rethrown inside
        // a RuntimeException, so detaching fails instead of continuing.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    

    /**
     * Assigns the banners straight to the public fields instead of a Fragment arguments bundle.
     * Either may be null, and onCreateView then skips that slot.
     */
    public static TabPromotionFragment newInstance(BannerData banner1,BannerData banner2) {
        TabPromotionFragment f = new TabPromotionFragment();
        try{
            f.mBanner1 = banner1;
            f.mBanner2 = banner2;
        }catch( NullPointerException e){
                    }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }
    
    /**
     * Builds one AnimationDrawable from the banner frames, and banner must be non-null. An empty
     * list yields a single frame of the theme's promotion thumbnail lasting 10000 ms. Otherwise
     * each non-null entry with a frame name adds one frame lasting its getDelay(); for example,
     * delays of 200 and 300 give a 500 ms cycle. Entries without a frame name are skipped, so a
     * list holding only such entries gives an animation with no frames.
     */
    public AnimationDrawable getDrawable(List<Banner> banner){
    	AnimationDrawable gif = new AnimationDrawable();
    	if(banner.size() == 0){
            Drawable d = ThemeUtils.getInstance().getDrawable(new WeakReference<>(getActivity()), R.attr.rhmPromotionThumbnail);
            gif.addFrame(d, 10000);
    	}else{
	        for(Banner item: banner){
	        	if(item != null && item.getPicFrameName() != null){
	                String path = PromotionRequest.getInstance().getRootPromotionBannerFolder()+item.getPicFrameName();
	    	        // The memory cache is keyed by the frame name alone. On a miss, the file under
	    	        // the promotion banner folder is loaded, given rounded corners and cached, so
	    	        // the next rebuild reuses it.
	    	        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(item.getPicFrameName());
	                if(bitmap == null){
	                	bitmap = BitmapLoader.getRoundedCornerBitmap(BitmapLoader.loadBitmapFromPath(path, false));
	                	BitmapCache.getInstance().addBitmapToMemoryCache(item.getPicFrameName(), bitmap);
	                }
	                Drawable d = new BitmapDrawable(bitmap);
	                if(d != null){
	                	gif.addFrame(d, item.getDelay());
	                }
	        	}
	        }
    	}
    	return gif;
    }

    @Override
    public void onResume() {
        super.onResume();
        recreateAnimation();
    } 
    
    /**
     * Rebuilds only the slots already set up as gif, because a null field means that slot shows a
     * still image or its view was destroyed. Each rebuild creates a fresh AnimationDrawable
     * instead of restarting the old one.
     */
    public void recreateAnimation(){ 
    	if(frameAnimation1 != null){
    		setImage1Animation();
        }
    	if(frameAnimation2 != null){
    		setImage2Animation();
        } 
    }
    
    /**
     * Stops the animations without discarding them, so a later recreateAnimation still knows which
     * slots are gif slots.
     */
    public void stopAnimation(){
        if(frameAnimation1 != null){
        	frameAnimation1.stop();
        }
        if(frameAnimation2 != null){
        	frameAnimation2.stop();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
    	super.setMenuVisibility(menuVisible);
    	if (menuVisible) { 
    		recreateAnimation();
        } else {
        	stopAnimation();
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
   
        // The views are bound before populateImage runs, because setImage1Animation and
        // setImage2Animation attach their drawables to image1 and image2.
        mView = inflater.inflate(R.layout.ui_promotion_slide_item,container,false);
        
        image1   =  (ImageView)mView.findViewById(R.id.image1);
        image2   =  (ImageView)mView.findViewById(R.id.image2);
        
        text1   =  (TextView)mView.findViewById(R.id.text1);
        text2   =  (TextView)mView.findViewById(R.id.text2);
        
        if(mBanner1!=null){    
        	populateImage(image1,mBanner1,1, text1);
        }
        
        if(mBanner2!=null){    
        	populateImage(image2,mBanner2,2, text2);
        }
        
        // The click handlers read the banner fields at tap time, so a slot whose banner is null
        // ignores taps.
        image1.setOnClickListener(new View.OnClickListener() {    
   		  @Override    
   			  public void onClick(View v) {    
                 if( mBanner1!=null) {    
                     onImageClick(mBanner1);    
   		      }
   		  }    
      });    
        
        image2.setOnClickListener(new View.OnClickListener() {    
   		  @Override    
   			  public void onClick(View v) {    
                 if( mBanner2!=null) {    
                     onImageClick(mBanner2);    
   		      }
   		  }    
      });
        
        setOnTouchListener(image1);
        setOnTouchListener(image2);
        
        return mView;
    }
    
    /**
     * Applies a pressed tint on ACTION_DOWN and replaces it with a second filter value on
     * ACTION_UP or ACTION_CANCEL. Returning false leaves the event unconsumed, so the click
     * listener set in onCreateView still fires.
     */
    public void setOnTouchListener(final ImageView view){
    	view.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			
    			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
    			{ 
    				view.setColorFilter(0x884A4A4A);
    			}
    			else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL)
    			{
    				view.setColorFilter(0x0000ff00);
    			}
    			return false;
    		}
    	});
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Releases the view and both animations; the next onCreateView rebuilds them from mBanner1
    	// and mBanner2.
    	mView = null;
    	
        frameAnimation1 = null;
        frameAnimation2 = null;
    }
    
    /**
     * When the banner's ads carry a URL, the URL goes to UrlUtil tagged "Promotions" and the host
     * slides to TermPrivacyActivity with an empty extra. Otherwise the promotion ID is looked up
     * in PromotionRepository, and the detail screen opens, with the ID passed as a string, only if
     * that promotion exists there. Both paths cast the host to HomeFragmentActivity, so the
     * fragment must live in that activity.
     */
    public void onImageClick(BannerData banner){    
    	if( banner.getAds().getUrl() !=null){    
    		UrlUtil.getInstance().setUrlType(banner.getAds().getUrl(),"Promotions");
            ((HomeFragmentActivity)(TabPromotionFragment.this.getActivity())).justSlide(TermPrivacyActivity.class,"",true,Constant.PROMOTION_REQUEST);
    	}else{
    	    Promotion tempPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(banner.getAds().getPromotion().getPromotionId());
                if(tempPromotion!=null){    
                      ((HomeFragmentActivity)(TabPromotionFragment.this.getActivity())).justSlide(PromotionInfoFragmentActivity.class,""+banner.getAds().getPromotion().getPromotionId(),true,Constant.PROMOTION_REQUEST);
    	    }
      }
    }
     
    /**
     * Replaces frameAnimation1 with a new drawable built from mBanner1's frames, so mBanner1 must
     * be non-null. With a bound view, the drawable is shown, made the view's callback target,
     * reset through setVisible(true, true) and set to play once. Without a view, it gets no
     * callback and is marked invisible.
     */
    public void setImage1Animation(){
    	frameAnimation1 = getDrawable(mBanner1.getBanner()); 
        if(image1!=null){
        	image1.setVisibility(View.VISIBLE);
        	image1.setImageDrawable(frameAnimation1);
        	frameAnimation1.setCallback(image1);
        	frameAnimation1.setVisible(true, true);
        	frameAnimation1.setOneShot(true); 
        }else{ 
            frameAnimation1.setCallback(null);
            frameAnimation1.setVisible(false, false);
        }
    }
    
    /**
     * Same steps as setImage1Animation, for the second slot and mBanner2.
     */
    public void setImage2Animation(){
    	frameAnimation2 = getDrawable(mBanner2.getBanner()); 
        if(image2!=null){
        	image2.setVisibility(View.VISIBLE);
        	image2.setImageDrawable(frameAnimation2);
        	frameAnimation2.setCallback(image2);
        	frameAnimation2.setVisible(true, true);
        	frameAnimation2.setOneShot(true); 
        }else{
            frameAnimation2.setCallback(null);
            frameAnimation2.setVisible(false, false);
        }
    }
         
    /**
     * Chooses the rendering by the ads' image banner type, compared with "gif" ignoring case: gif
     * types build a frame animation and other types load a still bitmap. The type argument picks
     * the slot, 1 or 2, and the image parameter plays no part in that choice. Any other type value
     * acts on both slots; in the still-image branch it passes a null banner, so both slots show
     * the default thumbnail.
     */
    public void populateImage(ImageView image,BannerData banner, int type, TextView text) {    
    	if(banner.getAds().getImageBannerType().equalsIgnoreCase("gif")){
	    	switch (type) {
			case 1:
				setImage1Animation();
				break;
	
			case 2:
				setImage2Animation();
				break;
				
			default:
				setImage1Animation();
				setImage2Animation();
				break;
			}
    	}else{
	    	switch (type) {
			case 1:
				populateImage(image1,banner);
				break;
	
			case 2:
				populateImage(image2,banner);
				break;
				
			default:
				populateImage(image1,null);	
				populateImage(image2,null);
				break;
			}
    	}
    }
    
    /**
     * Clears PromotionBanner's animation-finished flag before loading. Only a banner with a
     * non-empty image URL gets a file lookup. A null banner, an empty URL or any exception (for
     * example, null ads) shows the theme thumbnail instead, and exceptions are logged.
     */
    public void populateImage(ImageView image, BannerData banner ) {    
    	PromotionBanner.getInstance().setAnimationFinish(false);
         
    	if(image!=null){

    	
	    	try {
	            if(banner!=null && banner.getAds().getImageUrl().length()>0 ){     
	    	        String fname  = PromotionRequest.getInstance().getBannerFilename(banner.getAds().getExtAdsId());
	                String path = PromotionRequest.getInstance().getRootPromotionBannerFolder()+fname;
                    File file = new File(path); 
                    // If the bare file name is missing, the loader tries the same path with ".jpg"
                    // appended. For a name "b1" missing on disk it reads "b1.jpg", while the cache
                    // key stays "b1".
                    if(!file.exists()){
                    	path += ".jpg"; 
                    }
	    	        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(fname);
	                if(bitmap == null){
	            	   bitmap = BitmapLoader.getRoundedCornerBitmap(BitmapLoader.loadBitmapFromPath(path, false));
	                }
	                image.setImageDrawable(null);
	            	// A loaded bitmap is cached under fname so later calls skip the disk; a null
	            	// result shows the theme thumbnail instead.
	            	if(bitmap!=null){ 
		            	BitmapCache.getInstance().addBitmapToMemoryCache(fname, bitmap);
		                image.setImageBitmap(bitmap);
	            	}else{
	                    image.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(getActivity()), R.attr.rhmPromotionThumbnail));
	            	}
	
	            }else{
	                setImageDefault(image);
	            }
	        }catch(Exception e){
	            LoggerUtils.getInstance().writeLogError(logger,"Exception ",e);
	            setImageDefault(image);
	        }
        }
    }
    
    /**
     * Shows the theme's promotion thumbnail; image must be non-null.
     */
    public void setImageDefault(ImageView image) {
        image.setImageDrawable(null);
        image.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(getActivity()), R.attr.rhmPromotionThumbnail));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (!isVisibleToUser){  
            }else{   
            }
        }
    }
}
