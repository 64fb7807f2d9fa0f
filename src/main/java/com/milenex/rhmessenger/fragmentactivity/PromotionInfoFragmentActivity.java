/*
 * Shows one promotion with its picture, name and text, date, price with a purchase button, and
 * terms, and offers a dialog for sharing it. onCreate registers the activity as the
 * PromotionRequest listener, binds the views, reads the promotion id from the intent and starts
 * LoadData. LoadData builds a PromotionData from the local repositories in the background and
 * hands it to setViewItem. When the promotion is missing locally or lacks its detail, LoadData
 * asks the server for it if online, and the answer arrives through onPromotionResponse, which
 * reloads from the repositories so the screen is redrawn. The field data holds the last promotion
 * shown and gates the share dialog.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.data.PromoListRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionCategoryRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.data.PropertyRepository;
import com.milenex.inphochat.listener.PromotionListener;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.event.TouchEvent;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ImageDownloaderTask;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PromotionInfoFragmentActivity extends RHMFragmentActivity implements
		PromotionListener {
	
	private static final Logger logger = LoggerFactory.getLogger(PromotionInfoFragmentActivity.class);
	
	/**
	 * Id of the promotion to show, taken from the "message" extra; it stays 0 when the extra is
	 * absent and is the lookup key for LoadData and ReloadData.
	 */
	private int promotionID = 0 ;
	/**
	 * Extra key whose string value setPreCondition copies into backstack.
	 */
	public static final String TAG_STACK = "Backstack";
	private String backstack = null ;
	
	
	private LinearLayout wrapperDate, wrapperDesc,wrapperTitle,wrapperTerms,wrapperImage ;
	private RelativeLayout wrapperPaypal ;
	private ImageView promotionImage ;
	private TextView title, date, titleContent, dateContent, terms, termsContent ;
	private TextView priceTitle, priceContent ;
	private ImageButton pricePaypal ;
	
	/**
	 * Promotion last passed to setViewItem; it stays null until the first successful load, and
	 * showConfirmation does nothing while it is null.
	 */
	private PromotionData data ;
	
	private ImageButton shareButton;
	
	
//	Promotion Settings
	public void registerListener() {
		// Routes PromotionRequest results to onPromotionResponse; onCreate calls this before any
		// load starts, so responses to requests sent by LoadData reach this activity.
		PromotionRequest.getInstance().setPromotionListener(this);
	}


	protected void onPause() { 	
		LoggerUtils.getInstance().writeLogDebug(logger, "onPause: PromotionInfoFragmentActivity is paused");
		super.onPause();
		// Turns off the action bar indicator, which onPromotionResponse may have switched on for a
		// request still running.
		super.showActionBarProgress(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate: PromotionInfoFragmentActivity is created");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onCreate(savedInstanceState);
		registerListener();

		// The layout must be set before findViewUIId, which binds these views and then at once
		// loads data and attaches listeners to them.
		setContentView(R.layout.ui_promotion_info);
		
		findViewUIId();
	}
	
	@Override
	public void findViewUIId() {
		super.findViewUIId();
		
		wrapperImage = (LinearLayout) findViewById(R.id.wrapper_image) ;
		promotionImage = (ImageView) findViewById(R.id.promotion_image) ;
		
		wrapperDesc = (LinearLayout) findViewById(R.id.wrapper_desc) ;
		
		wrapperTitle = (LinearLayout) findViewById(R.id.wrapper_title) ;
		title = (TextView) findViewById(R.id.title) ;
		titleContent = (TextView) findViewById(R.id.title_content) ;
		
		wrapperDate = (LinearLayout) findViewById(R.id.wrapper_date) ;
		date = (TextView) findViewById(R.id.date) ;
		dateContent = (TextView) findViewById(R.id.date_content) ;
		
		wrapperTerms = (LinearLayout) findViewById(R.id.wrapper_terms) ;
		terms = (TextView) findViewById(R.id.terms) ;
		termsContent = (TextView) findViewById(R.id.terms_content) ;
		
		wrapperPaypal = (RelativeLayout) findViewById(R.id.wrapper_paypal) ;
		priceTitle = (TextView) findViewById(R.id.price) ;
		priceContent = (TextView) findViewById(R.id.price_content) ;
		pricePaypal = (ImageButton) findViewById(R.id.paypal_button) ;
		
		shareButton = (ImageButton) findViewById(R.id.share_button);
		
		// Called only after every view above is bound, because setPreCondition starts the load
		// whose result is written into these views, and createListener needs shareButton.
		setPreCondition();
		createListener();
	}
	
	public void setPreCondition() {
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if(bundle.containsKey(TAG_STACK)) {
					backstack = bundle.getString(TAG_STACK);
				}
				
//				get promotion id
				if(bundle.containsKey("message")) {
					// The "message" extra must be a decimal string, or parseInt throws
					// NumberFormatException. Without the extra, promotionID stays 0.
					promotionID = Integer.parseInt(bundle.getString("message"));
				}
			}
		} catch(NullPointerException e) {
			// A NullPointerException while reading the extras is only logged; loading still goes
			// ahead, with promotionID at 0 unless it was already set.
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting group for group info", e);
		}
		
		// Shows the generic promotion title until setViewItem replaces it with the merchant name.
		super.initiateActionBar(R.string.action_title_promo_selected, 0, null, null);
		// The first load shows the progress dialog; loads triggered by server responses pass
		// false.
		loadData(true) ;
	}
	
	public void loadData(final boolean isProgressShowing) {
		// Creating and starting the task is posted to the UI thread, so loadData can be called
		// from any thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LoadData loadData = new LoadData(PromotionInfoFragmentActivity.this, promotionID, isProgressShowing);
				// Runs on the parallel executor with no parameters; the id is captured in the
				// constructor, so a later change of promotionID does not affect a running task.
				AsynctaskUtils.executeAsyncTaskParallel(loadData, new Integer[0]);
			}
		});
		
	}

	/**
	 * Static, with only a weak reference, so the task does not keep the activity alive; each
	 * callback first checks that the activity still exists.
	 */
	private static class LoadData extends AsyncTask<Integer, Integer, PromotionData> {
		private final int id ;
		private final boolean isProgressShowing ;
		private final WeakReference<PromotionInfoFragmentActivity> activityRef ;
		public LoadData(PromotionInfoFragmentActivity activity, int id, boolean isProgressShowing) {			
			this.activityRef = new WeakReference<PromotionInfoFragmentActivity>(activity);
			this.id = id ;
			this.isProgressShowing = isProgressShowing ;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			if(isProgressShowing) {
				if(activityRef != null && activityRef.get() != null) {
					PromotionInfoFragmentActivity activity = activityRef.get();
					// Progress is shown only if the activity implements ProgressAction;
					// onPostExecute makes the same check before dismissing, so show and dismiss
					// stay paired.
					if(activity instanceof ProgressAction) {
				    	activity.showProgress(activity);
				    }
				}
			}
		}

		@Override
		protected PromotionData doInBackground(Integer... params) {
			PromotionData data = null ;
			try {
				// Reads only the local store; server requests sent below are answered later
				// through onPromotionResponse.
				Promotion aPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(id);
				if(aPromotion != null) {
					// get the hot promo list type
					PromoListType tempPromoListType = PromoListTypeRepository.getInstance().
														getPromoListTypeByPromoListTypeID("HOT_PROMO");
					
					PromoList tempPromoList	 = PromoListRepository.getInstance().getPromoListByPromotionID(aPromotion.getPromotionId());
					
					// When no HOT_PROMO type or list entry is stored, placeholders are built so
					// populatePromotionItem still gets non-null arguments: an empty type stamped
					// with the promotion's update time and a list entry linking it to the
					// promotion.
					if (tempPromoListType == null) {
						tempPromoListType = new PromoListType("", "", aPromotion.getUpdateAt());
					}
					
					if(tempPromoList == null) {
						tempPromoList = new PromoList(tempPromoListType, aPromotion, 0);
					}
					
					data = com.milenex.rhmessenger.data.Promotion.populatePromotionItem(aPromotion.getPromotionId(), tempPromoListType, tempPromoList);
					
					if(NetworkManager.getInstance().isConnectingToInternet()) {
						// A promotion stored without its detail is returned and shown now, while
						// its detail is fetched; the reload after the response picks up the
						// refreshed record.
						if(!data.getPromotion().getIsDetail()) {
							PromotionRequest.getInstance().sendPromotionRequest(ContextUtils.getContext(), "promoDetail", "promoId=" + data.getPromotion().getPromotionId());
						}
					}
				} else {
					// Unknown promotion: data stays null, so nothing is shown until a server
					// response triggers a reload. If the promotion list has never been updated,
					// the hot list is requested before the detail for this id; offline, nothing is
					// requested.
					if(NetworkManager.getInstance().isConnectingToInternet()) {
						String lastPromotion = PromotionRequest.getInstance().getLastUpdatePromotionDate();
						if(lastPromotion == null || lastPromotion.length() <= 0) {
							PromotionRequest.getInstance().sendPromotionRequest(ContextUtils.getContext(), "hotPromo", "HOT_PROMO");
						}
						PromotionRequest.getInstance().sendPromotionRequest(ContextUtils.getContext(), "promoDetail", "promoId=" + id);
					}
				}
			} catch(NullPointerException e) {
				// A NullPointerException above, for example from an item built without a
				// promotion, leaves data null, so onPostExecute skips setViewItem.
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in populating data for group info", e);
			}
			return data ;
		}
		
		@Override
		protected void onPostExecute(PromotionData result) {
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				PromotionInfoFragmentActivity activity = activityRef.get();
				if(isProgressShowing) {
				    if(activity instanceof ProgressAction) {
			    		activity.dismissProgress();
				    }
				}
			    
			    // A null result leaves the views as they are.
			    if(result != null) {
				    activity.setViewItem(result);
			    }
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// If the side bar already exists, this slides back with RESULT_OK; otherwise it opens
		// HomeFragmentActivity.
		if(SideBar.getInstance().isCreated()) {
			slideBack(RESULT_OK);
		} else {
			customSlide(HomeFragmentActivity.class, "", false);
		}
	}

	public void populateImage(String detailPicture) {
		LoggerUtils.getInstance().writeLogDebug(logger, "populateImage: Set Promotion info image");
		try {
			if(detailPicture != null) {
				if(detailPicture.length() > 0) {
					// The memory cache is tried first, under the key built from the "detail" kind
					// and the picture name; on a miss the same key goes to the downloader.
					Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(PromotionRequest.getInstance().buildKeyImage("detail", detailPicture));
					if(bitmap != null) {
						promotionImage.setImageBitmap(bitmap);
					} else {
						String key = PromotionRequest.getInstance().buildKeyImage("detail", detailPicture);
						// The file path is the promotion root folder, then the picture name, then
						// ".jpg", so a name abc gives root folder plus abc.jpg. The themed
						// promotion-detail drawable serves as the placeholder, and the action bar
						// progress view is handed over.
						String path = PromotionRequest.getInstance().getRootPromotionFolder() + detailPicture + ".jpg";
						
						ImageDownloaderTask.getInstance().downloadImage(new WeakReference<>(
								this),
								promotionImage, null,
								key, path, "detail", detailPicture,
								null, ThemeUtils.getInstance().getDrawable(new WeakReference<>(this),R.attr.rhmPromotionDetail),
								getActionBarProgress(), ImageDownloaderTask.DownloadType.PRIVATE);
					}				
				} else {
					// With an empty picture name the themed default image is shown and the
					// indicator is turned off, since nothing is downloaded.
					promotionImage.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(this),R.attr.rhmPromotionDetail));
					super.showActionBarProgress(false);
				}
			} else {
				promotionImage.setImageDrawable(ThemeUtils.getInstance().getDrawable(new WeakReference<>(this),R.attr.rhmPromotionDetail));
				super.showActionBarProgress(false);
			}
			wrapperImage.setVisibility(LinearLayout.VISIBLE);
		} catch(Exception e) {
			// Any failure while setting the image hides the whole image area and stops the
			// indicator.
			wrapperImage.setVisibility(LinearLayout.GONE);
			super.showActionBarProgress(false);
		}
	
	}
	
	/**
	 * Fills one labelled section and shows it; if setting either text throws, the section's
	 * wrapper is hidden instead.
	 */
	public void populateDesc(LinearLayout wrapper, TextView title, TextView content, String textTitle, String textContent) {
		try {
			title.setText(textTitle);
			content.setText(textContent);
			wrapper.setVisibility(LinearLayout.VISIBLE);
		} catch(Exception e) {
			wrapper.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void populatePaypal(final PromotionData data) {
		// The price row appears only for a positive price; null data, a null promotion, a null
		// price or a price of 0 or less hide it.
		if(data == null || data.getPromotion() == null || data.getPromotion().getPromoPrice() == null ||
				data.getPromotion().getPromoPrice() <= 0) {
			wrapperPaypal.setVisibility(LinearLayout.GONE);
		} else {
			wrapperPaypal.setVisibility(LinearLayout.VISIBLE);
			String price = "";
			if(data.getPromotion().getCurrencyCode() != null) {
				price += data.getPromotion().getCurrencyCode();
			}
			// The text is the currency code if present, then a space and the price; with no code
			// it starts with the space.
			price += " " + data.getPromotion().getPromoPrice();
			priceContent.setText(price);
			// The purchase button appears only with a non-empty purchase link; with a price but no
			// link, only the price text shows.
			if(data.getPromotion().getPurchaseLink() != null && data.getPromotion().getPurchaseLink().length() > 0) {
				pricePaypal.setVisibility(LinearLayout.VISIBLE);
				pricePaypal.setOnTouchListener(new TouchEvent());
				pricePaypal.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Offline taps only report the missing connection. Otherwise the link and
						// a page title go to TermPrivacyActivity, started with REQUEST_PAYPAL as
						// its request code.
						if(!NetworkManager.getInstance().isConnectingToInternet()) {
							ResponseErrorUtils.noInternetConnection(PromotionInfoFragmentActivity.this);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("link", getPaypalLink(data.getPromotion(), data.getMerchant()));
							bundle.putString("message", getString(R.string.actionbar_title_paypal));
							IntentUtils.justSlide(PromotionInfoFragmentActivity.this, TermPrivacyActivity.class, bundle, true, Constant.REQUEST_PAYPAL);
						}
					}
				});
			} else {
				pricePaypal.setVisibility(LinearLayout.GONE);
			}
		}
	}

	private String getPaypalLink(Promotion promotion, Merchant merchant) {
		return promotion != null && data.getPromotion() != null ? data.getPromotion().getPurchaseLink() : null;
	}
	
	public void setViewItem(PromotionData data) {
		// Stored before the views are filled, so the share dialog can read the promotion id.
		this.data = data ;
		populateImage(data.getPromotion().getDetailPicture());
		// Replaces the generic title set in setPreCondition with the merchant's name.
		super.initiateActionBar(data.getMerchant().getName(), 0, null, null);
		
		populateDesc(wrapperTitle, title, titleContent, data.getPromotion().getName(), data.getPromotion().getDetail()) ;
		
		populateDesc(wrapperDate, date, dateContent, getString(R.string.promotion_date), data.getPromoDate()) ;
		
		populatePaypal(data) ;
		
		String term = "";
		// Terms come from the promotion's own text when non-empty, else from the PROMOTION_TERM
		// property, else stay empty; the section is shown in all three cases.
		if(data.getPromotion().getTnc() != null && data.getPromotion().getTnc().length() > 0) {
			term = data.getPromotion().getTnc() ;
		} else {
			Property termCondition = PropertyRepository.getInstance().getPropertyByType("PROMOTION_TERM");
			if(termCondition != null) {
				term = termCondition.getValue();
			}
		}
		
		populateDesc(wrapperTerms, terms, termsContent, getString(R.string.promotion_terms), term);
		
	}
	
	public void createListener() {
		
		shareButton.setOnTouchListener(new TouchEvent());
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs a connection: offline taps show the no-connection message instead
				// of the dialog.
				if(!NetworkManager.getInstance().isConnectingToInternet()) {
					ResponseErrorUtils.noInternetConnection(PromotionInfoFragmentActivity.this);
				} else {
				
				showConfirmation(getString(R.string.share_to));
				}
			}
		});
		
	}
	
	// Show Confirmation for sharing
	public void showConfirmation(String title) {
		// Does nothing before setViewItem has stored data or once the activity is finishing, so
		// the dialog never opens without a promotion id.
		if(this != null && !isFinishing() && data != null) {
			final Bundle bundle = new Bundle();
			bundle.putString("promoId", String.valueOf(data.getPromotion().getPromotionId()));
			
			// Only one share dialog exists at a time: an open one is dismissed before the field is
			// replaced.
			if(aToast != null && aToast.isShowing()) {
				aToast.dismiss();
			}
			aToast = new Dialog(this , R.style.alert_dialog_custom);
			
	        aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        aToast.setContentView(R.layout.ui_toast_choose_channel);
	        
	        TextView textViewSync = (TextView) aToast.findViewById(R.id.textViewMyChannels); 
	        textViewSync.setText(getString(R.string.sidebar_channels) +" ");
	        
	        TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
	        
	        LinearLayout linearLayoutChannels = (LinearLayout)aToast.findViewById(R.id.linearLayoutChannels);
	        LinearLayout linearLayoutSubcriptions = (LinearLayout)aToast.findViewById(R.id.linearLayoutSubcription);
	        linearLayoutChannels.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					bundle.putString("message", getString(R.string.sidebar_channels));
					// Both choices share one bundle holding the promotion id and start
					// SharingPromotionActivity with request code 1000; only the "message" extra
					// differs, naming channels or subscriptions.
					IntentUtils.justSlide(PromotionInfoFragmentActivity.this, SharingPromotionActivity.class, bundle,true, 1000);
				}
			});
	        
	        linearLayoutSubcriptions.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					bundle.putString("message", getString(R.string.sidebar_subscription));
					IntentUtils.justSlide(PromotionInfoFragmentActivity.this, SharingPromotionActivity.class, bundle,true, 1000);
				}
			});
	        
	        Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

	        // A null title falls back to the default alert text.
	        if (title != null){
	        	atitle.setText(title);
	        }
	        else {
	        	atitle.setText(getResources().getString(R.string.alert_dialog_error_default));
	        }

	        dismissAlertDialog(aToast);
	        aToast.show();

	        // The second button only closes the dialog.
	        btn2.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	dismissAlertDialog(aToast);
	            }
	        });
		}
	}
	
	
	@Override
	public void onPromotionResponse(final Bundle bundle) {
		// All handling is posted to the UI thread because it changes the indicator and may refill
		// the views.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int progress = bundle.getInt("progress");
				String type = bundle.getString("type");
				if(bundle.containsKey("promo")) {
					String promoType = bundle.getString("promo");
					// Only plain promo keys update the stack: a value such as "promoId=7" contains
					// '=' and is skipped, while "HOT_PROMO" is passed on with its progress.
					if(!promoType.contains("=")) {
						com.milenex.rhmessenger.data.Promotion.getInstance().updateStack(promoType, progress);		
					}
				}
				
				// For "promotion" responses, the in-progress state turns the indicator on and any
				// other state turns it off; failures are only logged, and any other final state
				// reloads from the repositories.
				if(type.equalsIgnoreCase("promotion")) {
					if(progress == PromotionRequest.REQUEST_ONPROGRESS) {
						LoggerUtils.getInstance().writeLogDebug(logger, "onPromotionResponse: Promotion Response on progress");
						showActionBarProgress(true);
					} else {
						showActionBarProgress(false);
						if(progress == PromotionRequest.REQUEST_FAILED) {
							LoggerUtils.getInstance().writeLogDebug(logger, "onPromotionResponse: Promotion Response failed");
						} else {
							LoggerUtils.getInstance().writeLogDebug(logger, "onPromotionResponse: Promotion Response finished");
							reloadData();
						}
					}
				} else if(type.equalsIgnoreCase("update")) {
					LoggerUtils.getInstance().writeLogDebug(logger, "onPromotionResponse: Promotion Response update data only");
					showActionBarProgress(false);
					if(bundle.containsKey("updateId")) {
						int id = bundle.getInt("updateId");
						com.milenex.rhmessenger.data.Promotion.getInstance().updateAll(id);
						reloadData();
					}
				} else {
					// Any other response type only stops the indicator.
					showActionBarProgress(false);
				}
			}
		});
	}
	
	/**
	 * Reloads through LoadData with the progress dialog off, so a server result refreshes the
	 * screen quietly.
	 */
	public void reloadData() {
		loadData(false);
	}

	/**
	 * Rebuilds the promotion, merchant and category list from the repositories for promotionID and writes
	 * them into the field data.
	 */
	class ReloadData extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				Promotion promotion = PromotionRepository.getInstance()
						.getPromotionByPromotionID(promotionID);

				// Works on the outer fields directly: it reads promotionID and creates data if it
				// is still null.
				if (data == null) {
					data = new PromotionData();
				}

				data.setPromotion(promotion);

				Merchant merchant = null;

				// A missing promotion or merchant link leaves the merchant null instead of
				// failing.
				if (promotion != null && promotion.getMerchant() != null) {
					merchant = MerchantRepository.getInstance()
							.getMerchantByMerchantID(
									promotion.getMerchant().getMerchantID());
				}

				data.setMerchant(merchant);

				List<PromotionCategory> category = PromotionCategoryRepository
						.getInstance().getPromotionCategoryByPromotionID(promotionID);
				List<Category> tempCategory = new ArrayList<Category>();
				// Null links and categories not found in the repository are skipped, so the list
				// holds only resolved categories; no links give an empty list.
				for (PromotionCategory promotionCategory : category) {
					if (promotionCategory != null) {
						Category c = CategoryRepository.getInstance()
								.getCategoryByCategoryID(
										promotionCategory.getCategory().getCategoryId());
						if (c != null) {
							tempCategory.add(c);
						}
					}
				}

				data.setCategory(tempCategory);
				// Reached only when every step ran; a NullPointerException, such as one from a
				// null category list, leaves this false and the views unchanged.
				success = true;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(
						logger,
						"Error in reload promotion data after return from server",
						e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The indicator is turned off whatever the outcome; the views are refilled only on
			// success.
			showActionBarProgress(false);
			if (result) {
				setViewItem(data);
			}
		}
	}
}
