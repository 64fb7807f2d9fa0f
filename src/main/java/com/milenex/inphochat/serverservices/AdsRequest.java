/*
 * Fetches advertisement data from the server and mirrors it into local tables and image files, and
 * offers helpers for promotion image paths, names and cache keys. sendAdsRequest starts
 * GetAdsWorker, which posts the app and user IDs and replaces all stored banners and ads with the
 * bannerAds array. It then reports the outcome to the registered PromotionListener on the UI
 * thread. Before an ad is stored, its merchant, promotion and list type rows must exist, and
 * placeholders are created for any that are missing. Its banner is also downloaded, either as one
 * image or, for gif banners, as a list of animation frames. The class is a singleton whose only
 * mutable state is the listener.
 */
package com.milenex.inphochat.serverservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AdsRepository;
import com.milenex.inphochat.data.BannerRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.PromotionListener;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsRequest {

	// end pint variable
	public static final String REQUEST_ADS = "getAds";
	/**
	 * Endpoint names that are appended after the server action path when request URLs are built.
	 */
	public static final String REQUEST_BANNER = "getBannerImage";
	public static final String REQUEST_IMAGE = "promoPicture";
	public static final String REQUEST_NEW = "newPromo";
	public static final String REQUEST_HOT = "hotPromo";
	public static final String REQUEST_TOP = "top25Promo";
	public static final String REQUEST_DETAIL = "promoDetail";
	public static final String REQUEST_DETAIL_ID = "promoId";

	// JSON OBJECT
	public static final String OBJECT_ADS = "bannerAds";
	/**
	 * Names used in the JSON payloads; OBJECT_HOT matches the list type ID that populateAdsItem
	 * assigns to every ad.
	 */
	public static final String OBJECT_NEW = "NEW_PROMO";
	public static final String OBJECT_HOT = "HOT_PROMO";
	public static final String OBJECT_TOP = "TOP25_PROMO";
	public static final String OBJECT_TERM = "terms&conditions";
	public static final String DETAIL = "detail";
	public static final String DETAIL_DECODE = "detail_decode";
	public static final String THUMBNAIL = "thumbnail";
	public static final String NO_REQUEST = "noRequest";

	// end of object

	// constant for communicate with activity
	public static final int REQUEST_ONPROGRESS = 0;
	/**
	 * Codes put under the progress key of the bundle sent to the listener; the worker sends either
	 * REQUEST_FINISH or REQUEST_FAILED.
	 */
	public static final int REQUEST_FINISH = 1;
	public static final int REQUEST_FAILED = 2;
	// end of constant communication
	
	private static final Logger logger = LoggerFactory.getLogger(AdsRequest.class);
	
	private static final AdsRequest instance = new AdsRequest();
	
	/**
	 * Holds one listener; a new one replaces the old, and while it is null the worker's results
	 * are dropped.
	 */
	private PromotionListener promotionListener ;

	/**
	 * Query parameter names for the gif banner frame download and the promotion picture download.
	 */
	private static final String FIELD_BANNER = "externalAdsId";

	private static final String FIELD_IMAGE = "pictureName";
	
	private AdsRequest() {}
	
	public static AdsRequest getInstance(){
		return instance ;
	}
	
	public void setPromotionListener(PromotionListener promotionListener) {
		this.promotionListener = promotionListener ;
	}
	
	
	/**
	 * Builds the body sent with the ads request: the app ID and the user ID taken from the active
	 * user's JID. JSON and null-pointer failures are rethrown as InphoChatException, so the
	 * worker's catch turns them into a failed result.
	 */
	private JSONObject writeMandatoryJSON() throws InphoChatException {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("appId",PreferenceManager.getInstance().getAppID());
			jsonObject.put("userId",XMPPClientConnection.getInstance().getUserIDfromJID(PreferenceManager.getInstance().getActiveUser()));
		} catch(JSONException e) {
			throw new InphoChatException(e.getMessage(), e) ;
		} catch(NullPointerException e) {
			throw new InphoChatException("Null Pointer in writing json object", e) ;
		}

		return jsonObject;
	}

	/**
	 * The URL is ACTION_URL followed directly by getAds, with no separator added here.
	 */
	public void sendAdsRequest(ProgressBar progressBar) {
		String url = MessageFormat.format("{0}{1}", Config.ACTION_URL, REQUEST_ADS);

		AsynctaskUtils.executeAsyncTaskParallel(new GetAdsWorker(progressBar), new String[]{url});
	}

	private void publishPromotion(Bundle bundle) {
		if(promotionListener != null)
			promotionListener.onPromotionResponse(bundle);
	}

	private class GetAdsWorker extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Held weakly so the worker does not keep a finished screen's progress bar alive; each use
		 * checks that the bar still exists.
		 */
		private final WeakReference<ProgressBar> progressRef;

		public GetAdsWorker(ProgressBar progressBar) {
			this.progressRef = new WeakReference<ProgressBar>(progressBar);
		}

		private void showProgress() {
			if(progressRef != null && progressRef.get() != null)
				progressRef.get().setVisibility(View.VISIBLE);
		}

		/**
		 * Hides the bar if it still exists, then notifies the listener with type Ads and a finish
		 * or failure code, even when the bar has gone.
		 */
		private void hideProgress(boolean result) {
			if(progressRef != null && progressRef.get() != null)
				progressRef.get().setVisibility(View.GONE);
			
			Bundle params = new Bundle();
			params.putString("type", "Ads");
			if(result)
				params.putInt("progress", REQUEST_FINISH);
			else
				params.putInt("progress", REQUEST_FAILED);
			
			publishPromotion(params);
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String feed = GetServerResponse.getInstance().getJSONResponseFromServer(params[0], writeMandatoryJSON());
				if (feed != null && feed.length() > 0) {
					JSONObject mainObject = new JSONObject(feed);
					populateAds(mainObject, OBJECT_ADS);
					return true;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideProgress(result);
		}
	}

	/**
	 * Downloads one banner image and saves it as frame_<id>_picture in the banner folder; if no
	 * bitmap comes back, nothing is saved.
	 */
	public void getBanner(String url, String id) throws InphoChatException{
		Bitmap bit = GetServerResponse.getInstance().getImageResponseFromServer(url);
		if(bit != null) {
			FilesUtils.getInstance().saveBitmapToFile(bit, getBannerFilename(id), getRootPromotionBannerFolder());
		}
	}
	
	public String getBannerFilename(String extId) {
		return MessageFormat.format("frame_{0}_picture", extId);
	}

	/**
	 * The URL is the default URL, a colon and the port, then the plugin and action paths, then
	 * promoPicture&pictureName=<name>. The bitmap is saved to the promotion folder and returned,
	 * or null is returned if the download gave none.
	 */
	public Bitmap getImage(Context context, String pictureName) throws InphoChatException {
		// server url
		String url = MessageFormat.format("{0}:{1}{2}{3}{4}&{5}={6}", Config.DEFAULT_URL, Config.DEFAULT_PORT_SERVICE, context.getResources().getString(R.string.server_plugins),
				context.getResources().getString(R.string.server_action), REQUEST_IMAGE,FIELD_IMAGE, pictureName);

		Bitmap bit = GetServerResponse.getInstance().getImageResponseFromServer(url);

		if (bit != null)
			FilesUtils.getInstance().saveBitmapToFile(bit, pictureName, getRootPromotionFolder());
		else
			bit = null;

		return bit;
	}

	public String getRootPromotionFolder() {
		return FilesUtils.getPathPromotionImage() ;
	}
	
	public String getRootPromotionBannerFolder() {
		return FilesUtils.getPathPromotionBannerImage() ;
	}
	
	/**
	 * Memory cache key in the form type:name; deleteImageFile uses it to evict the matching
	 * bitmap.
	 */
	public String buildKeyImage(String type, String strPicName) {
		return MessageFormat.format("{0}:{1}", type, strPicName);
	}

	/**
	 * Keeps only the part of each value before its first space and joins the two with a hyphen, so
	 * start 08:00 and end 17:00 give start-end. Both arguments must be non-null.
	 */
	public String buildDate(String date1, String date2) {

		if (date1.contains(" "))
			date1 = date1.substring(0, date1.indexOf(" "));
		if (date2.contains(" "))
			date2 = date2.substring(0, date2.indexOf(" "));

		return MessageFormat.format("{0}-{1}", date1, date2);
	}

	/**
	 * Runs on a new thread so the file work stays off the caller's thread. Deletes <name>.jpg from
	 * the promotion folder and evicts the type:name bitmap from memory; null pointers are logged
	 * instead of thrown.
	 */
	public void deleteImageFile(final String type, final String strPicName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String fname = MessageFormat.format("{0}.jpg", strPicName);
					File file = new File(getRootPromotionFolder(), fname);
					if (file.exists()) file.delete();

					// clear cache
					BitmapCache.getInstance().deleteBitmapFromMemoryCache(buildKeyImage(type, strPicName));
				}catch(NullPointerException e){
					LoggerUtils.getInstance().writeLogError(logger, MessageFormat.format("Null Pointer when deleting file :{0}", strPicName), e);
				}
			}
		}).start();
	}

	/**
	 * Lenient getters: a missing or unconvertible field yields an empty string here and -1 in the
	 * int variant, so callers never see JSONException from them.
	 */
	private String getJSONObjectDataString(JSONObject myObject, String tag) {
		String myData = "";
		try {
			myData = myObject.getString(tag);
		} catch (JSONException ignored) {}
		return myData;
	}
	
	private int getJSONObjectDataInt(JSONObject myObject, String tag) {
		int myData = -1;
		try {
			myData = myObject.getInt(tag);
		} catch (JSONException ignored) {}
		return myData;
	}

	/**
	 * Turns one ad object into an Ads row. A missing numeric ID becomes -1 and is still looked up,
	 * and if absent it is created as a placeholder with that ID.
	 */
	private boolean populateAdsItem(JSONObject it){
		int _id = getJSONObjectDataInt(it, "id");
		String imageUrl = getJSONObjectDataString(it, "imageUrl");
		String imageMime = getJSONObjectDataString(it, "imageMime");
		String url = getJSONObjectDataString(it, "url");
		String banner = getJSONObjectDataString(it, "banner");
		String imageBannerType = getJSONObjectDataString(it, "imageBannerType");
		int promotionId = getJSONObjectDataInt(it, "promotionId");
		String promotionName = getJSONObjectDataString(it, "promotionName");
		int merchantId = getJSONObjectDataInt(it, "merchantId");
		String merchantName = getJSONObjectDataString(it, "merchantName");
		String extAdsId = getJSONObjectDataString(it, "extAdsId");

		// Every ad is filed under the HOT_PROMO list type, whatever the payload says.
		String promoListTypeId = "HOT_PROMO";

		Merchant merchant = MerchantRepository.getInstance().getMerchantByMerchantID(merchantId);
		if(merchant==null) {
			merchant = addTemporaryMerchant(merchantId, merchantName);
		}

		Promotion promo = PromotionRepository.getInstance().getPromotionByPromotionID(promotionId);
		if(promo==null) {
			promo = addTemporaryPromotion(promotionId, promotionName);
		}

		PromoListType promoType = PromoListTypeRepository.getInstance().getPromoListTypeByPromoListTypeID(promoListTypeId);
		if(promoType==null) {
			promoType = addTemporaryPromoListType(promoListTypeId, "", "");
		}

		// save all data
		if(promo!=null && merchant!=null && promoType!=null) {
			Ads ads = new Ads(_id, promo, merchant, imageUrl, imageMime, url, banner, imageBannerType, extAdsId, "", promoType);

			// download banner zip file data
			if (imageBannerType.equalsIgnoreCase("gif")){
				Context context = ContextUtils.getContext();
				String urlDownload = MessageFormat.format("{0}:{1}{2}{3}{4}&{5}={6}", Config.DEFAULT_URL, Config.DEFAULT_PORT_SERVICE, context.getResources().getString(R.string.server_plugins),
						context.getResources().getString(R.string.server_action), REQUEST_BANNER,FIELD_BANNER, extAdsId);

				try{
					// call rest api download zip file
					JSONArray jsonArray = GetServerResponse.getInstance().downloadZipFileFromServer(urlDownload);

					if (jsonArray != null){
						List<Banner> listBanner = new ArrayList<Banner>();
						for(int index = 0;index < jsonArray.length(); index++){
							try {
								JSONObject jsonObject = jsonArray.getJSONObject(index);
								int delay = getJSONObjectDataInt(jsonObject, "delay");
								String picFrameName = getJSONObjectDataString(jsonObject, "picFrameName");

								Banner tempBanner = new Banner(extAdsId, delay, picFrameName);
								listBanner.add(tempBanner);
							}catch(JSONException ignored){}
						}

						//store into table banner
						BannerRepository.getInstance().updateBannerList(listBanner, BannerRepository.INSERT);
					}
				}catch(InphoChatException ipce){
					LoggerUtils.getInstance().writeLogError(logger, "Error when downloading zip file from server", ipce);
				}
			}else{
				try {
					getBanner(imageUrl, extAdsId);
				} catch (InphoChatException e) {
					LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
				}
			}

			// store into table ads
			AdsRepository.getInstance().create(ads);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Deletes every stored banner and ad before inserting the new items, so the tables hold only
	 * the latest response. If the tag is absent, getJSONArray throws before anything is deleted
	 * and the JSONException is rethrown unchecked. A JSONException on a later item leaves only the
	 * items processed before it.
	 */
	private void populateAds(JSONObject object, String tag){
		try{
			if(object.getJSONArray(tag)!=null){
				JSONArray promoObject = object.getJSONArray(tag);
				
				//delete table  before insert
				dropBanner();
				
				//delete table before insert
				dropAds();
				
				//insert banner and ads
				for(int index = 0; index < promoObject.length(); index++){
					JSONObject it = promoObject.getJSONObject(index);
					populateAdsItem(it);
				}//end for loop
			}//end if array not null
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch(NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, MessageFormat.format("Null Pointer in parsing{0} Object in JSON", tag), e);
		}
	}
	
	/**
	 * Placeholder rows carry only the ID and name, with empty strings elsewhere, and are saved at
	 * once.
	 */
	private Merchant addTemporaryMerchant(Integer merchantId, String merchantName) {
		Merchant merchant = new Merchant(merchantId, merchantName, "", "", "", "", "", "") ;
		MerchantRepository.getInstance().create(merchant);
		return merchant ;
	}
	
	/**
	 * A placeholder promotion needs a merchant, so it is attached to merchant 0, which is itself
	 * created as a placeholder if it is missing.
	 */
	private Promotion addTemporaryPromotion(Integer promoID, String promoName) {
		Merchant merchantObj = MerchantRepository.getInstance().getMerchantByMerchantID(0);
		if(merchantObj==null) {
			merchantObj = addTemporaryMerchant(0, "");
		}
		Promotion promo = new Promotion(promoID, promoName, "", "", "", "", "", "", false, "", false, merchantObj, "", "", "", 0f, "") ;
		PromotionRepository.getInstance().create(promo);
		return promo ;
	}
	
	private PromoListType addTemporaryPromoListType(String promoListTypeId, String descriptionText, String updateAt) {
		PromoListType promoListType = new PromoListType(promoListTypeId, descriptionText, updateAt) ;
		PromoListTypeRepository.getInstance().create(promoListType);
		return promoListType ;
	}
	
	/**
	 * Removes each banner's image file, whose path is the banner folder path joined directly with
	 * frame_<extAdsId>_picture, then deletes all the banner rows in one call.
	 */
	public void dropBanner(){
		List<Banner> listBanner = BannerRepository.getInstance().getAll() ;
		for(Banner banner : listBanner){
			if(banner!=null){
				String picFrameName = getBannerFilename(banner.getExtAdsId());
				File file = new File(MessageFormat.format("{0}{1}", getRootPromotionBannerFolder(), picFrameName));
				if(file.exists()){ 
					file.delete();
				}//end if
			}
		}
		
		BannerRepository.getInstance().updateBannerList(listBanner, BannerRepository.DELETE);
	}
	
	/**
	 * Reads every ad row and passes the whole list to the repository for deletion.
	 */
	public void dropAds(){
		List<Ads> listAds = AdsRepository.getInstance().getAll();
		AdsRepository.getInstance().updateAdsList(listAds, AdsRepository.DELETE);
	}
}
