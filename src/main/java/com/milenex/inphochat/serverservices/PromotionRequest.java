/*
 * Sends promotion requests to the app's service endpoint and reports their progress to one
 * registered listener. sendPromotionRequest builds a service URL and starts one of two AsyncTask
 * workers. The worker posts the JSON from writeJSON, which holds the app and user ids and the
 * newest stored update timestamps, then passes the response feed to PromotionUtils together with a
 * Bundle whose "progress" value moves from on-progress to finish or failed. Other methods fetch
 * and save promotion and banner images, delete image files and cache entries, and run coupon
 * detail, redeem and picture requests for a stored chat message, writing redemption data back into
 * it. The listener lives on the shared singleton, so every running worker reports to whichever
 * listener was set last.
 */
package com.milenex.inphochat.serverservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.cache.PromotionCache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AdsRepository;
import com.milenex.inphochat.data.BannerRepository;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.data.PropertyRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.json.model.JsonPromotionRequestPayload;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.PromotionListener;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.PromotionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionRequest {

	public static final String DETAIL_DECODE = "detail_decode";
	
	

	/**
	 * Request type strings are passed as values[1] to the workers; writeJSON also uses any of them
	 * that does not start with promoId as an extra key in lastUpdates.
	 */
	public static final String REQUEST_TOP = "top25Promo";
	public static final String OBJECT_TOP = "TOP25_PROMO";
	public static final String REQUEST_NEW = "newPromo";
	public static final String OBJECT_NEW = "NEW_PROMO";
	
	public static final String REQUEST_HOT = "hotPromo";
	public static final String OBJECT_HOT = "HOT_PROMO";
	
	public static final String REQUEST_BANNER = "getBannerImage";
	public static final String DETAIL_MINIUMUM = "detail_minimum";
	public static final String REQUEST_ADS = "getAds";
	

	public static final String REQUEST_IMAGE = "promoPicture";
	public static final String REQUEST_DETAIL = "promoDetail";
	
	/**
	 * A request type that starts with this prefix and contains "=" sends the text after the first
	 * "=" as the promoId field; for example "promoId=42" sends promoId "42" and adds no extra
	 * lastUpdates key.
	 */
	public static final String REQUEST_DETAIL_ID = "promoId";
	
	public static final String THUMBNAIL = "thumbnail";
	public static final String DETAIL = "detail";
	
	/**
	 * Query parameter name that getImage appends to the image URL.
	 */
	private static final String FIELD_IMAGE = "pictureName";
	private static final String FIELD_BANNER = "externalAdsId";
	
	private static final String OBJECT_MERCHANT = "merchants";
	private static final String OBJECT_CATEGORY = "categories";
	private static final String OBJECT_PROMOTION = "promotions";
	private static final String OBJECT_SINGLE_PROMOTION = "promotion";
	public static final String OBJECT_TERM = "terms&conditions";
	public static final String OBJECT_ADS= "bannerAds";
	

	private static final Logger logger = LoggerFactory.getLogger(PromotionRequest.class);
	/**
	 * Eagerly created singleton; the private constructor makes getInstance the only way to reach
	 * it.
	 */
	private static final PromotionRequest instance = new PromotionRequest();
	public final static String NO_REQUEST = "noRequest";

	/**
	 * Progress codes stored under the "progress" key of the bundles handed to the listener.
	 */
	public static final int REQUEST_FINISH = 1;
	public static final int REQUEST_FAILED = 2;
	public static final int REQUEST_ONPROGRESS = 0;

	/**
	 * Only one listener is held; each set replaces the previous one, and while it is null
	 * publishPromotion silently drops every update.
	 */
	private PromotionListener promotionListener;

	/**
	 * Selects the endpoint, the payload fields and the post-processing in requestPromotion.
	 */
	public static enum RequestType  {getcouponDetail, redeemCoupon, viewPromoPicture};
	
	private PromotionRequest() {

	}

	public static PromotionRequest getInstance() {
		return instance;
	}

	public void setPromotionListener(PromotionListener promotionListener) {
		this.promotionListener = promotionListener;
	}

	/**
	 * Worker started by the Context-based sendPromotionRequest. Its single params Bundle is sent
	 * to the listener on every callback and is also handed to PromotionUtils, so the listener
	 * receives the same instance each time, with whatever fields parsing has added.
	 */
	private class getPromotionRespondFromServer extends AsyncTask<String, Integer, Boolean> implements PromotionProgress {

		private final Bundle params = new Bundle();
		private String feed = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reported before doInBackground runs, so this first update carries no "promo" entry
			// yet.
			params.putInt("progress", REQUEST_ONPROGRESS);
			params.putString("type", "promotion");
			publishPromotion(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			publishPromotion(params);
		}

		/**
		 * Called back by PromotionUtils through PromotionProgress while it parses;
		 * onProgressUpdate then resends the bundle on the UI thread.
		 */
		public void publish(){
			this.publishProgress(REQUEST_ONPROGRESS);
		}

		@Override
		protected Boolean doInBackground(String... values) { // 0 = url, 1 = request type

			// values[1] is the request type; it is stored before the first progress update so that
			// update names the request.
			params.putString("promo", values[1]);
			publishProgress(REQUEST_ONPROGRESS);
			try {
				String serviceUrl = values[0];
				feed = GetServerResponse.getInstance().getJSONResponseFromServer(serviceUrl, writeJSON(values[1]));
				logger.debug("Feed " + feed);
				// The flag is true when the URL contains "promoDetail", for example when
				// requestUrl ended in REQUEST_DETAIL.
				PromotionUtils.populatePromotionResponse(feed, serviceUrl.contains(REQUEST_DETAIL), params, values[1], this);
				return true;
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				params.putInt("progress", REQUEST_FINISH);
			} else {
				params.putInt("progress", REQUEST_FAILED);
			}
			publishPromotion(params);
		}

	}

	/**
	 * Builds only the appId and userId pair; JSON errors and null pointers from the preference or
	 * connection lookups are rethrown as InphoChatException.
	 */
	private JSONObject writeMandatoryJSON() throws InphoChatException {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appId", PreferenceManager.getInstance().getAppID());
			jsonObj.put("userId", XMPPClientConnection.getInstance().getUserIDfromJID(PreferenceManager.getInstance().getActiveUser()));
			return jsonObj;
		} catch (JSONException ex) {
			throw new InphoChatException(ex.getMessage(), ex);
		} catch (NullPointerException ex2) {
			throw new  InphoChatException("Null Pointer in writing json object", ex2);
		}
	}

	/**
	 * Builds the request body. lastUpdates always holds the promotions, merchants, categories and
	 * terms&conditions timestamps, plus one more entry when the request is a list type. For
	 * example, "hotPromo" adds hotPromo with that list type's updateAt. Any timestamp with no
	 * stored row is sent as "".
	 */
	private JSONObject writeJSON(String request) throws InphoChatException {

		JSONObject jsonObj = new JSONObject();
		JSONObject lastUpdatesJson = new JSONObject();
		try {

			jsonObj.put("appId", PreferenceManager.getInstance().getAppID());
			jsonObj.put("userId", XMPPClientConnection.getInstance().getUserIDfromJID(PreferenceManager.getInstance().getActiveUser()));

			lastUpdatesJson.put("promotions", getLastUpdatePromotionDate());
			lastUpdatesJson.put("merchants", getLastUpdateMerchantDate());
			lastUpdatesJson.put("categories", getLastUpdateCategoryDate());
			lastUpdatesJson.put("terms&conditions", getLastUpdateTermDate());

			// A promoId request with no "=" adds nothing; "promoId=" sends an empty promoId,
			// because the substring starts just after the first "=".
			if (request.startsWith(REQUEST_DETAIL_ID)) {
				if (request.contains("=")) {
					jsonObj.put(REQUEST_DETAIL_ID, request.substring(request.indexOf("=") + 1, request.length()));
				}
			} else {
				lastUpdatesJson.put(request, getLastUpdatePromotionTypeDate(request));

			}
			jsonObj.put("lastUpdates", lastUpdatesJson);
			return jsonObj;
		} catch (JSONException ex) {
			throw new InphoChatException(ex.getMessage(), ex);
		} catch (NullPointerException ex2) { 
			throw new  InphoChatException("Null Pointer in writing json object", ex2);
		}

	}

	/**
	 * Each getLastUpdate helper returns "" when the repository has no row, and also when a
	 * NullPointerException is caught and logged, so the body is still built.
	 */
	private String getLastUpdateTermDate() {
		String item = "";
		try {

			// Terms timestamps are read from the property row of type PROMOTION_TERM.
			Property property = PropertyRepository.getInstance().getPropertyByType("PROMOTION_TERM");
			if (property != null) {
				item = property.getUpdateAt();
			}
		} catch (NullPointerException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting last update date",ex);
		}

		return item;
	}

	private String getLastUpdateCategoryDate() {
		String item = "";
		try {

			Category category = CategoryRepository.getInstance().getLastCategory();
			if (category != null) {
				item = category.getUpdateAt();
			}
		} catch (NullPointerException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting last category date",ex);
		}

		return item;
	}

	/**
	 * The same fallback as the private helpers, but public.
	 */
	public String getLastUpdatePromotionDate() {
		String item = "";
		try {
			Promotion promotion = PromotionRepository.getInstance().getLastPromotion();
			if (promotion != null) {
				item = promotion.getUpdateAt();
			}
		} catch (NullPointerException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting last promotion date",ex);
		}

		return  item;
	}

	private String getLastUpdateMerchantDate() {
		String item = "";
		try {
			Merchant m = MerchantRepository.getInstance().getLastMerchant();
			if (m != null) {
				item = m.getUpdateAt();
			}
		} catch (NullPointerException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting last promotion date",ex);
		}

		return  item;
	}

	/**
	 * The request type string itself is used as the promo list type id in the lookup.
	 */
	private String getLastUpdatePromotionTypeDate(String promolisttypeID) {
		String item = "";
		try {
			PromoListType m = PromoListTypeRepository.getInstance().getPromoListTypeByPromoListTypeID(promolisttypeID);
			if (m != null) {
				item = m.getUpdateAt();
			}
		} catch (NullPointerException ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting last promotion date",ex);
		}

		return  item;
	}

	public void sendPromotionRequest(Context context, String requestUrl, String requestType) {
		// MessageFormat joins the parts with only the ":" after the base URL, so any path
		// separators must already be inside the resource strings and requestUrl.
		String serviceUrl = MessageFormat.format("{0}:{1}{2}{3}{4}", Config.DEFAULT_URL, Config.DEFAULT_PORT_SERVICE, context.getResources().getString(R.string.server_plugins), context.getResources().getString(R.string.server_action), requestUrl);

		// A new task is created per call because an AsyncTask runs only once; parallel execution
		// lets several requests be in flight at once.
		AsynctaskUtils.executeAsyncTaskParallel(new getPromotionRespondFromServer(), serviceUrl, requestType);
	}

	/**
	 * Same URL scheme, but resources are read through ContextUtils, and the worker drives the
	 * given ProgressBar instead of sending every progress step to the listener.
	 */
	public void sendPromotionRequest(String requestUrl, String requestType, ProgressBar currentProgress) {
		String serviceUrl = MessageFormat.format("{0}:{1}{2}{3}{4}", Config.DEFAULT_URL, Config.DEFAULT_PORT_SERVICE, ContextUtils.getString(R.string.server_plugins), ContextUtils.getString(R.string.server_action), requestUrl);

		
		
		AsynctaskUtils.executeAsyncTaskParallel(new GetPromotionResponseWorker(currentProgress), serviceUrl, requestType);
	}

	/**
	 * Runs on the UI thread from the worker callbacks; a null listener makes it a no-op.
	 */
	private void publishPromotion(Bundle params) {
		if (promotionListener != null) {
			promotionListener.onPromotionResponse(params);
		}
	}

	/**
	 * filePath is used as the full image URL. A returned bitmap is saved under the
	 * frame_<filename>_picture name in the banner folder; if the bitmap is null, nothing is
	 * written.
	 */
	public void getBanner(String filePath, String filename) throws InphoChatException{
		Bitmap myBitmap = GetServerResponse.getInstance().getImageResponseFromServer(filePath);

		if (myBitmap != null) {
			FilesUtils.getInstance().saveBitmapToFile(myBitmap, getBannerFilename(filename), getRootPromotionBannerFolder());
		}
	}
	
	/**
	 * For example "A1" gives "frame_A1_picture"; dropBanner uses the same name to find the files
	 * to delete.
	 */
	public String getBannerFilename(String fileName) {
		return MessageFormat.format("frame_{0}_picture", fileName);
	}

	public Bitmap getImage (String filename) throws InphoChatException{
		// Appends &pictureName=<filename> to the service URL. The fetched bitmap is saved under
		// the plain filename in the promotion folder and returned; if the server returns no
		// bitmap, the method returns null.
		String serviceUrl = MessageFormat.format("{0}:{1}{2}{3}{4}&{5}={6}", Config.DEFAULT_URL, Config.DEFAULT_PORT_SERVICE, ContextUtils.getString(R.string.server_plugins), ContextUtils.getString(R.string.server_action), PromotionRequest.REQUEST_IMAGE, FIELD_IMAGE, filename);

		Bitmap myBitmap = GetServerResponse.getInstance().getImageResponseFromServer(serviceUrl);

		if (myBitmap == null) {
			return null;
		}  else {
			
			FilesUtils.getInstance().saveBitmapToFile(myBitmap, filename, getRootPromotionFolder());

			return myBitmap;
		}

	}


	public String getRootPromotionFolder() {
		return FilesUtils.getPathPromotionImage();
	}
	public String getRootPromotionBannerFolder() {
		return FilesUtils.getPathPromotionBannerImage();
	}

	/**
	 * The memory cache key has the form "type:filename", for example "hotPromo:p1";
	 * deleteImageFile removes entries by the same key.
	 */
	public String buildKeyImage(String type, String filename) {
		return MessageFormat.format("{0}:{1}", type, filename);

	}

	/**
	 * Each input is cut at its first space, so anything after a space, such as a time part, is
	 * dropped; inputs without a space are kept whole. The two parts are then joined with "-". A
	 * null input throws.
	 */
	public String buildDate(String startDate, String endDate) {
		String startdate_new = "";
		String enddate_new = "";
		if (startDate.contains(" ")) {
			startdate_new = startDate.substring(0, startDate.indexOf(" "));
		} else {
			startdate_new= startDate;

		}

		if (endDate.contains(" ")) {
			enddate_new = endDate.substring(0, endDate.indexOf(" "));
		} else {
			enddate_new= endDate;

		}
		return MessageFormat.format("{0}-{1}", startdate_new, enddate_new);

	}
	/**
	 * Runs on a new thread, so the caller does not wait for the file work. It deletes
	 * <filename>.jpg from the promotion folder and then removes the "promoListType:filename" cache
	 * entry even when no file existed; a NullPointerException is logged.
	 */
	public void deleteImageFile(final String promoListType, final String filename) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String imageName = MessageFormat.format("{0}.jpg", filename);
					File file = new File(getRootPromotionFolder(), imageName);

					if (file.exists()) {
						file.delete();
					}

					BitmapCache.getInstance().deleteBitmapFromMemoryCache(buildKeyImage(promoListType, filename));
				} catch (NullPointerException ex){
					LoggerUtils.getInstance().writeLogError(logger, MessageFormat.format("Null Pointer when deleting file :{0}", filename), ex);
				}
			}

		}).start();
	}

	/**
	 * A missing or non-string key yields "" instead of an exception; the int variant yields -1.
	 */
	private String getJSONObjectDataString(JSONObject jsonObj, String key) {
		String result = "";

		try {
			result = jsonObj.getString(key);
		} catch (JSONException e) {
			//do nothing
		}

		return result;
	}

	private int getJSONObjectDataInt(JSONObject jsonObj, String key) {
		int result = -1;

		try {
			result = jsonObj.getInt(key);
		} catch (JSONException e) {
			//do nothing
		}

		return result;
	}

	/**
	 * Persists a merchant that has only an id and a name, with the other six fields empty, so
	 * later lookups by that id find a row.
	 */
	private Merchant addTemporaryMerchant(Integer merchantID, String merchantName) {
		Merchant merchant = new Merchant(merchantID, merchantName,"", "","", "", "", "");
		MerchantRepository.getInstance().create(merchant);
		return merchant;
	}

	/**
	 * Creates and stores a list type row at once and returns the same object.
	 */
	private PromoListType addTemporaryPromoListType(String name, String description, String updateAt) {
		PromoListType promolisttype = new PromoListType(name, description, updateAt);
		PromoListTypeRepository.getInstance().create(promolisttype);
		return promolisttype;
	}


	/**
	 * The path is the banner folder and the file name joined with no separator. Null entries are
	 * skipped when deleting files, but the whole list is still passed to the repository DELETE
	 * afterwards.
	 */
	public void dropBanner() {
		List<Banner> listBanner = BannerRepository.getInstance().getAll();
		for (Banner banner : listBanner) {
			if (banner != null) {
				String imageName = getBannerFilename(banner.getExtAdsId());

				String filePath = MessageFormat.format("{0}{1}", getRootPromotionBannerFolder(), imageName);

				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}

		}
		BannerRepository.getInstance().updateBannerList(listBanner, BannerRepository.DELETE);

	}
	
	/**
	 * Removes every ads row through the repository; no image files are touched.
	 */
	public void dropAds() {
		
		List<Ads> listAds = AdsRepository.getInstance().getAll();
		
		AdsRepository.getInstance().updateAdsList(listAds, AdsRepository.DELETE);

	}

	/**
	 * Returns a fixed placeholder banner object with zero ids and the caller's extAdsId; a
	 * JSONException is only printed, and the partly filled object is still returned.
	 */
	public JSONObject getSampleJSON(String extAdsId) {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("id", 0);
			jsonObj.put("imageUrl", "http://images.example/banner1.png");
			jsonObj.put("url", "http://www.facebook.com/SamplePage");
			jsonObj.put("banner", "DefaultBanner1");
			jsonObj.put("promotionId", 0);
			jsonObj.put("merchantId", 0);
			jsonObj.put("extAdsId", extAdsId);
			jsonObj.put("imageBannerType", "png");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;

	}
	
	/**
	 * Pushes the merchant into the cached entry of each of its promotions, so cached promotions
	 * show the updated merchant; a null merchant or list is caught and logged.
	 */
	public void updateMerchantFromPromotionCache(Merchant merchant){
		try {
			List<Promotion> promoList = PromotionRepository.getInstance().getPromotionByMerchantID(merchant.getMerchantID());
			
			for (Promotion promotion: promoList){
				if (promotion != null) {
					PromotionCache.getInstance().updateMemoryCache(promotion.getPromotionId(), merchant);
				}
			}
		} catch (NullPointerException ex){
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer exception", ex);
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread. It loads the message by packet id, parses its
	 * bundle extra, posts a payload built for the request type, and may write redemption data back
	 * into the message. It returns the server result, or null if an IOException occurs before a
	 * result is set.
	 */
	public JSONPromotionRequest requestPromotion (RequestType type, String packetID){
		JSONPromotionRequest result = null;
		
		Message message = MessageRepository.getInstance().getMessageByPacketID(packetID);
		
		try {
			String url = Config.ACTION_URL;
			
			JsonPromotionRequestPayload payload = new JsonPromotionRequestPayload();
			
			MessageJsonBundle messageBundle = ObjectMapperUtils.getInstance().getObjectMapper().readValue(message.getBundleExtra(), MessageJsonBundle.class);
			
			// Picture requests send only the thumbnail name; detail and redeem requests send the
			// app id, the user id taken from the active account's JID, the promo id and the token.
			if (type.equals(RequestType.viewPromoPicture)){
				payload.setPictureName(messageBundle.getPromoExtension().getThumbPicture());
			} else {
				payload.setAppId(PreferenceManager.getInstance().getAppID());
				payload.setUserId(XMPPClientConnection.getInstance().getUserIDfromJID(Cache.getActiveAccount().getJid()));
				payload.setPromoId(messageBundle.getPromoExtension().getId());
				payload.setToken(messageBundle.getPromoExtension().getToken());
			}
			
			// Only viewPromoPicture clears the keep-connection flag.
			boolean isKeepConnection = true;
			
			if (type.equals(RequestType.getcouponDetail)) {
				url += ContextUtils.getString(R.string.coupon_detail);
				isKeepConnection = true;
			} else if (type.equals(RequestType.redeemCoupon)) {
				url += ContextUtils.getString(R.string.redeem);
				isKeepConnection = true;
			} else if (type.equals(RequestType.viewPromoPicture)) {
				url += ContextUtils.getString(R.string.promo_picture);
				isKeepConnection = false;
			}

			result = GetServerResponse.getInstance().getResponsePayloadObjectPromotion(payload, url, isKeepConnection);
				
			if(type.equals(RequestType.redeemCoupon)) {
				//update redemption code in message if success
				if (result != null && result.getStatusCode() != null && result.getStatusCode() == 0){
					messageBundle.getPromoExtension().setIsRedeemed(true);
					messageBundle.getPromoExtension().setRedeemedAt(result.getRedeemedAt());
					messageBundle.getPromoExtension().setRedemptionCode(result.getRedemptionCode());
					String jsonInString = ObjectMapperUtils.getInstance().getObjectMapper().writeValueAsString(messageBundle);
					message.setBundleExtra(jsonInString);
				}
			} else if (type.equals(RequestType.getcouponDetail)) {
				
				// Detail responses update the message only when the promotion reports it is
				// redeemed; its couponCode is stored as the redemption code.
				if (result != null && result.getPromotion() != null){
					Boolean isRedeemed = result.getPromotion().getIsRedeemed();
					if (isRedeemed != null && isRedeemed){
						messageBundle.getPromoExtension().setIsRedeemed(true);
						messageBundle.getPromoExtension().setRedeemedAt(result.getPromotion().getRedeemedAt());
						messageBundle.getPromoExtension().setRedemptionCode(result.getPromotion().getCouponCode());
						String jsonInString = ObjectMapperUtils.getInstance().getObjectMapper().writeValueAsString(messageBundle);
						message.setBundleExtra(jsonInString);
					}
				}
			}
			
			// The message is saved for every request type, even when its bundle did not change.
			MessageRepository.getInstance().update(message);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Worker for the ProgressBar variant. It shows the bar at the start and on each progress step,
	 * but the listener gets only the final bundle, sent from hideProgress after the work ends.
	 */
	private class GetPromotionResponseWorker extends  AsyncTask<String, Integer, Boolean> implements PromotionProgress  {

		private final Bundle params = new Bundle();
		/**
		 * Held weakly so the task does not keep the view alive; once the view is collected, the
		 * visibility changes are skipped but the listener is still notified.
		 */
		private WeakReference<ProgressBar> progressRef;

		public GetPromotionResponseWorker(ProgressBar progress) {
			progressRef = new WeakReference<ProgressBar>(progress);
		}

		private void showProgress() {
			if (progressRef != null && progressRef.get() != null) {
				final ProgressBar progress = progressRef.get();
				// The visibility change is posted to the view's queue rather than applied
				// directly.
				progress.post(new Runnable() {

					@Override
					public void run() {
						progress.setVisibility(ProgressBar.VISIBLE);
					}

				});

			}
		}

		private void hideProgress(boolean succeeded) {
			if (progressRef != null && progressRef.get() != null) {
				final ProgressBar progress = progressRef.get();
				progress.post(new Runnable() {

					@Override
					public void run() {
						progress.setVisibility(ProgressBar.GONE);
					}

				});

			}

			// The "type" entry is added only here, so the bundle passed to PromotionUtils during
			// parsing does not yet have it.
			params.putString("type", "promotion");

			if (succeeded) {
				params.putInt("progress", REQUEST_FINISH);
			} else {
				params.putInt("progress", REQUEST_FAILED);
			}
			publishPromotion(params);

		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress();
		}

		public void publish(){
			this.publishProgress(REQUEST_ONPROGRESS);
		}

		@Override
		protected Boolean doInBackground(String... values) { // 0 = url, 1 = request type

			params.putString("promo", values[1]);
			publishProgress(REQUEST_ONPROGRESS);
			try {
				String serviceUrl = values[0];
				String feed = GetServerResponse.getInstance().getJSONResponseFromServer(serviceUrl, writeJSON(values[1]));
				// A second progress step after the response arrives shows the bar again before
				// parsing starts.
				publishProgress(REQUEST_ONPROGRESS);
				logger.debug("Feed " + feed);
				PromotionUtils.populatePromotionResponse(feed, serviceUrl.contains(REQUEST_DETAIL), params, values[1], this);
				return true;
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
				return false;
			} 
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// hide progress bar
			hideProgress(result);

		}

	}

	/**
	 * Lets PromotionUtils request a progress update from whichever worker called it, without
	 * depending on the worker's class.
	 */
	public interface PromotionProgress {
		void publish();
	}
}
