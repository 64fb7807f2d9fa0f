/*
 * Applies a parsed promotion feed to the local repositories and in-memory caches.
 * populatePromotionResponse is the entry point: Jackson parses the feed into a
 * JSONPromotionRequest. A detail request then applies one promotion. Any other request applies, in
 * order, merchants, categories, promotions, the ranked list for the requested type, and the terms,
 * calling progress.publish between stages. The order matters: merchants and categories are stored
 * before promotions so promotions can link to them, and promotions come before ranked lists
 * because populatePromotionType skips ids not yet in the database. The getString, getInt, getFloat
 * and getBoolean helpers replace null feed fields with defaults, and image files are deleted on
 * background threads.
 */
package com.milenex.inphochat.utils;

import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.PromotionCache;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.data.PromoListRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionCategoryRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.data.PropertyRepository;
import com.milenex.inphochat.json.model.JSONCategories;
import com.milenex.inphochat.json.model.JSONMerchant;
import com.milenex.inphochat.json.model.JSONPromotion;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.json.model.JSONTermCondition;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.serverservices.PromotionRequest;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PromotionUtils {
	
    /**
     * Values for the type argument of populatePromotionResponse. Only the ranked list matching the
     * type is rebuilt, and the same string is the PromoListType id that the list is stored under.
     */
    public static final java.lang.String OBJECT_HOT = "HOT_PROMO";
    public static final java.lang.String OBJECT_TOP = "TOP25_PROMO";
    public static final java.lang.String OBJECT_NEW = "NEW_PROMO";


	/**
	 * Prefixes for BitmapCache keys built by buildKeyImage, so thumbnail and detail images with
	 * the same file name get distinct keys, e.g. "thumbnail:abc" and "detail:abc".
	 */
	private static final String THUMBNAIL = "thumbnail";
	private static final String DETAIL = "detail";
	private static final Logger logger = LoggerFactory.getLogger(PromotionUtils.class);

	/**
	 * Passes the changed merchant to PromotionCache.updateMemoryCache once for each stored
	 * promotion of that merchant, keyed by promotion id, and skips null entries. A
	 * NullPointerException, such as from a null list, is logged and swallowed.
	 */
	private static void updateMerchantFromPromotionCache(Merchant merchant) {
		try {
			List<Promotion> listPromotion = PromotionRepository.getInstance()
					.getPromotionByMerchantID(merchant.getMerchantID());
			for (Promotion aListPromotion : listPromotion) {
				if (aListPromotion != null) {
					PromotionCache.getInstance().updateMemoryCache(aListPromotion.getPromotionId(), merchant);
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer exception", e);
		}
	}
	
	/**
	 * Deletes every stored promotion that belongs to the merchant in one batch. It is called after
	 * the merchant row itself has been deleted.
	 */
	private static void deletePromotionConstraint(Integer merchantId) {
		try {
			List<Promotion> listPromotion = PromotionRepository.getInstance().getPromotionByMerchantID(merchantId);
			// The second argument selects the repository operation applied to the list
			PromotionRepository.getInstance().updatePromotionList(listPromotion, PromotionRepository.DELETE);
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer while deleting constarint Promotion to Merchant", e);
		}
	}

	/**
	 * Merges feed merchants into the database. Entries without an id are ignored. An action of
	 * "del" (any case) deletes a known merchant and its promotions, and is a no-op for an unknown
	 * one. Any other action updates a known merchant in place or builds a new one. Null fields
	 * become "". Changes are batched, and inserts are written before updates. Any exception stops
	 * the remaining work and is logged.
	 */
	private static void populateMerchant(List<JSONMerchant> jsonMerchant) {
		try {
			List<Merchant> listUpdate = new ArrayList<Merchant>();
			List<Merchant> listInsert = new ArrayList<Merchant>();
			for (JSONMerchant aJSONMerchant : jsonMerchant) {
				if (aJSONMerchant.getId() != null) {
					Merchant tempMerchant = MerchantRepository.getInstance().getMerchantByMerchantID(aJSONMerchant.getId());
					if (aJSONMerchant.getAction() != null && aJSONMerchant.getAction().equalsIgnoreCase("del")) {
						if (tempMerchant != null) {
							MerchantRepository.getInstance().delete(tempMerchant);
							deletePromotionConstraint(tempMerchant.getMerchantID());
						}
					} else {
						// The cached promotions are refreshed before the batch update is written,
						// so the cache can show the new values before the database does.
						if (tempMerchant != null) {
							tempMerchant.setName(getString(aJSONMerchant.getName()));
							tempMerchant.setWebsite(getString(aJSONMerchant.getWebsite()));
							tempMerchant.setPhone(getString(aJSONMerchant.getPhone()));
							tempMerchant.setThumbPicture(getString(aJSONMerchant.getThumbnailPicture()));
							tempMerchant.setDetailPicture(getString(aJSONMerchant.getDetailPicture()));
							tempMerchant.setUpdateAt(getString(aJSONMerchant.getUpdateAt()));
							updateMerchantFromPromotionCache(tempMerchant);
							listUpdate.add(tempMerchant);
						} else {
							Merchant newMerchant = new Merchant(getInt(aJSONMerchant.getId()),
									getString(aJSONMerchant.getName()), getString(aJSONMerchant.getWebsite()),
									getString(aJSONMerchant.getPhone()), getString(aJSONMerchant.getThumbnailPicture()),
									getString(aJSONMerchant.getDetailPicture()), "N", getString(aJSONMerchant.getUpdateAt()));
							listInsert.add(newMerchant);
						}
					}
				}
			}
			// Empty batches are skipped so the repository is not called with nothing to do.
			if (listInsert.size() > 0) {
				MerchantRepository.getInstance().updateMerchantList(listInsert, MerchantRepository.INSERT);
			}
			if (listUpdate.size() > 0) {
				MerchantRepository.getInstance().updateMerchantList(listUpdate, MerchantRepository.UPDATE);
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in parsing merchant Object in JSON", e);
		}
	}

	/**
	 * Replaces the whole category table. Every stored category is deleted first, then each feed
	 * category is written with INSERT_UPDATE. A missing id becomes -1 through getInt. The caller
	 * passes only non-empty lists, so an empty feed never clears the table.
	 */
	private static void populateCategory(List<JSONCategories> jsonCategories) {
		try {
			List<Category> listInsert = new ArrayList<Category>();
			List<Category> listDelete = CategoryRepository.getInstance().getAll();
			if (listDelete != null && listDelete.size()>0) {
				CategoryRepository.getInstance().updateCategoryList(listDelete, CategoryRepository.DELETE);
			}
			for (JSONCategories aJsonCategories : jsonCategories) {
				Category tempCategory = new Category(getInt(aJsonCategories.getId()),
						getString(aJsonCategories.getName()), getString(aJsonCategories.getType()),
						getString(aJsonCategories.getUpdateAt()));
				listInsert.add(tempCategory);
			}
			if (listInsert.size() > 0) {
				CategoryRepository.getInstance().updateCategoryList(listInsert, CategoryRepository.INSERT_UPDATE);
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in parsing category Object in JSON", e);
		}
	}

	/**
	 * Keeps a single Property row of type "PROMOTION_TERM". The row is updated when present and
	 * created otherwise, with null text or date stored as "". Null input does nothing.
	 */
	private static void populateTermCondition(JSONTermCondition jsonTermCondition) {
		if (jsonTermCondition != null) {
			try {
				Property temp = PropertyRepository.getInstance().getPropertyByType("PROMOTION_TERM");
				if (temp != null) {
					temp.setValue(getString(jsonTermCondition.getText()));
					temp.setUpdateAt(getString(jsonTermCondition.getUpdateAt()));				
					PropertyRepository.getInstance().update(temp);
				} else {
					PropertyRepository.getInstance().create(new Property("PROMOTION_TERM",
							getString(jsonTermCondition.getText()), getString(jsonTermCondition.getUpdateAt())));
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,"Null Pointer in parsing Term Condition Object in JSON", e);
			}
		}
	}
	
	/**
	 * Creates and stores a placeholder list type, so ranked-list entries always have a
	 * PromoListType to point at.
	 */
	private static PromoListType addTemporaryPromoListType(String type,String desc,String updateAt) {
		PromoListType tempPromoListType = new PromoListType(type,desc,updateAt);
		PromoListTypeRepository.getInstance().create(tempPromoListType);
		return tempPromoListType;
	}
	
	/**
	 * Removes every stored ranked-list entry of the given type in one batch delete.
	 */
	private static void dropPromoList(String type) {
		List<PromoList> list = PromoListRepository.getInstance().getPromoListByType(type);
		PromoListRepository.getInstance().updateListPromotionList(list, PromoListRepository.DELETE);
	}

	/**
	 * Rebuilds one ranked list. The list type row is made to exist, old entries are dropped when
	 * the new list is non-empty, and positions 0, 1, 2 and onward are given only to ids found in
	 * the database. A missing id is logged and does not use up a position. For example, ids [5, 9,
	 * 7] with 9 unknown store 5 at position 0 and 7 at position 1.
	 */
	private static void populatePromotionType(List<Integer> listPromoType, String type) {
		try {
			PromoListType tempPromoListType = PromoListTypeRepository.getInstance().getPromoListTypeByPromoListTypeID(type);
			int i = 0;
			if (tempPromoListType == null) {
				tempPromoListType = addTemporaryPromoListType(type, "", "");
			}
			if (listPromoType!=null && listPromoType.size()>0) {
				dropPromoList(type);
			}
            List<PromoList> listPromoList = new ArrayList<PromoList>();
			// A null list throws here and is caught below as a NullPointerException; the caller
			// passes only non-empty lists.
			for (Integer aInteger : listPromoType) {
				Promotion tempPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(aInteger);
				if (tempPromotion != null) {
					PromoList tempPromoList = new PromoList(tempPromoListType, tempPromotion, i);
                    i++;
                    listPromoList.add(tempPromoList);
				} else {
					LoggerUtils.getInstance().writeLogInfo(logger, MessageFormat.format("Promotion for ID : {0} is null in db", aInteger));
				}
			}
            PromoListRepository.getInstance().updateListPromotionList(listPromoList, PromoListRepository.INSERT_UPDATE);
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in parsing promotype Object in JSON", e);
		}
	}

	/**
	 * Stores a placeholder merchant with only an id and a name, with every other field "", so a
	 * promotion can reference a merchant the feed has not described.
	 */
	private static Merchant addTemporaryMerchant(Integer merchantID,String merchantName) {
		Merchant tempMerchant = new Merchant(merchantID,merchantName,"","","","","","");
		MerchantRepository.getInstance().create(tempMerchant);
		return tempMerchant;
	}
	
	/**
	 * Stores a placeholder category with only its id, so a promotion-category link can be made for
	 * an id the feed did not list.
	 */
	private static Category addTemporaryCategory(Integer categoryID) {
		Category c = new Category(categoryID,"","","");
		CategoryRepository.getInstance().create(c);
		return c;
	}
	
	/**
	 * Produces "type:id", e.g. buildKeyImage(DETAIL, "abc") gives "detail:abc", matching the
	 * BitmapCache key for that image.
	 */
	private static String buildKeyImage(String type,String id) {
		return MessageFormat.format("{0}:{1}",type,id);
	}
	
	private static String getRootPromotionFolder()  {
		return FilesUtils.getPathPromotionImage();
	}
	
	/**
	 * Runs on a new thread so the caller does not wait on disk I/O, and nothing waits for it to
	 * finish. It removes "<id>.jpg" from the promotion image folder and then evicts the bitmap
	 * from the memory cache. Only a NullPointerException is caught and logged.
	 */
	private static void deleteImageFile(final String type,final String id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String fname = MessageFormat.format("{0}.jpg", id);
					File file = new File(getRootPromotionFolder(), fname);
					if (file.exists()) {
						file.delete();
					}
					BitmapCache.getInstance().deleteBitmapFromMemoryCache(buildKeyImage(type,id));
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger,MessageFormat.format("Null Pointer when deleting file :{0}", id), e);
				}
			}
		}).start();
	}
	
	/**
	 * Each non-null name is deleted on its own thread; a null name skips that image.
	 */
	private static void deleteImage(final String thumbnail, final String detail) {
		if (thumbnail!=null) {
			deleteImageFile(THUMBNAIL, thumbnail);
		}
		if (detail != null) {
			deleteImageFile(DETAIL, detail);
		}	
	}
	
	private static void deletePromotionCategoryConstraint(List<PromotionCategory> listPromoCategory) {
		PromotionCategoryRepository.getInstance().updatePromotionCategoryList(listPromoCategory, PromotionCategoryRepository.DELETE);
	}
	
	/**
	 * Applies the promotions in list order. One bad entry does not stop the rest, because
	 * populateSinglePromotion catches its own exceptions.
	 */
	public static void populateMultiPromotion(List<JSONPromotion> listJsonPromotions) {
		for (JSONPromotion aPromotion : listJsonPromotions) {
				populateSinglePromotion(aPromotion);
		}		
	}
	
	/**
	 * The null defaults used throughout: getInt gives -1, getFloat gives 0, getString gives "" and
	 * getBoolean gives false.
	 */
	private static int getInt(Integer request) {
		return request != null ? request.intValue() : -1;
	}

	private static float getFloat(Float request) {
		return request != null ? request.floatValue() : 0;
	}
	
	private static String getString(String request) {
		return request == null ? "" : request;
	}
	
	private static boolean getBoolean(Boolean request) {
		return request != null ? request.booleanValue() : false;
	}
	
	/**
	 * Handles three cases. The "del" action removes the promotion from the cache, the database,
	 * its category links and its image files. A known id is updated field by field, then its
	 * images and merchant, then written to the cache and the database. An unknown id is created
	 * with its merchant and category links. Feed categories are linked only on creation; an update
	 * leaves existing links alone. Exceptions are logged and not rethrown.
	 */
	public static void populateSinglePromotion(JSONPromotion promotion) {
		try {
			Promotion tempPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(promotion.getId());
			if (promotion.getAction() != null && promotion.getAction().equalsIgnoreCase("del")) {
				if (tempPromotion != null) {
					PromotionCache.getInstance().deletePromotionFromMemoryCache(tempPromotion.getPromotionId());
					PromotionRepository.getInstance().delete(tempPromotion);
					List<PromotionCategory> listPromoCategory = PromotionCategoryRepository.getInstance().getPromotionCategoryByPromotionID(promotion.getId());
					if (listPromoCategory != null) {
						deletePromotionCategoryConstraint(listPromoCategory);
					}
					deleteImage(tempPromotion.getThumbPicture(),tempPromotion.getDetailPicture());
				}
			} else {
				if (tempPromotion != null) {
					tempPromotion.setName(getString(promotion.getName()));
					tempPromotion.setBrief(getString(promotion.getBrief()));
					tempPromotion.setDetail(getString(promotion.getDetail()));
					tempPromotion.setFromDate(getString(promotion.getFromDate()));
					tempPromotion.setToDate(getString(promotion.getToDate()));
					tempPromotion.setUrl(getString(promotion.getUrl()));
					tempPromotion.setTnc(getString(promotion.getTnc()));
					tempPromotion.setCurrencyCode(getString(promotion.getCurrencyCode()));
					tempPromotion.setPromoPrice(getFloat(promotion.getPromoPrice()));
					tempPromotion.setPurchaseLink(getString(promotion.getPurchaseLink()));
					
					// The thumbnail is replaced only when the feed sends one and isDetail is
					// present and false. The old file is deleted first when its name is non-empty.
					// With isDetail null or true, the stored thumbnail is kept.
					if (promotion.getThumbnailPicture() != null && promotion.getIsDetail() != null && !promotion.getIsDetail()) {
						String delete = tempPromotion.getThumbPicture();
						if (delete!=null && delete.length()>0) {
							deleteImageFile(THUMBNAIL, delete);
						}
						tempPromotion.setThumbPicture(getString(promotion.getThumbnailPicture()));
					}
					if (promotion.getDetailPicture() != null) {
						// This reads the stored isDetail flag, not the feed's, because the flag is
						// overwritten only further down. The old detail file is removed only if
						// the stored promotion was already a detail record.
						if (tempPromotion.getIsDetail()) {
							String delete = tempPromotion.getDetailPicture();
							if (delete!=null && delete.length()>0) {
								deleteImageFile(DETAIL, delete);
							}
						}
						tempPromotion.setDetailPicture(getString(promotion.getDetailPicture()));
					}
					tempPromotion.setIsCoupon(getBoolean(promotion.getCoupon()));
					tempPromotion.setUpdateAt(getString(promotion.getUpdateAt()));
					tempPromotion.setIsDetail(getBoolean(promotion.getIsDetail()));
					// Without a merchant id in the feed, the stored merchant link is left
					// unchanged.
					if (promotion.getMerchant() != null) {
						Merchant tempMerchant = MerchantRepository.getInstance().getMerchantByMerchantID(promotion.getMerchant());
						if (tempMerchant == null) {
							tempMerchant = addTemporaryMerchant(promotion.getMerchant(), promotion.getMerchantName());
						} 
						tempPromotion.setMerchant(tempMerchant);
					}
					// The cache is updated before the database, so readers of PromotionCache see
					// the new values first.
					PromotionCache.getInstance().updateMemoryCache(tempPromotion.getPromotionId(), tempPromotion);
					PromotionRepository.getInstance().update(tempPromotion);
				} else {
					// The merchant slot is null here and filled in below once the merchant has
					// been found or created.
					Promotion newPromotion = new Promotion(getInt(promotion.getId()),getString(promotion.getName()), getString(promotion.getBrief()), getString(promotion
							.getDetail()), getString(promotion.getFromDate()), getString(promotion.getToDate()), getString(promotion
							.getThumbnailPicture()), getString(promotion.getDetailPicture()),  getBoolean(promotion.getCoupon()), getString(promotion.getUpdateAt()),getBoolean(promotion.getIsDetail()), null,
						getString(promotion.getUrl()),getString(promotion.getTnc()),getString(promotion.getCurrencyCode()),getFloat(promotion.getPromoPrice()),getString(promotion.getPurchaseLink()));
					
					
					if (promotion.getMerchant() != null) {
						Merchant tempMerchant = MerchantRepository.getInstance().getMerchantByMerchantID(promotion.getMerchant());
						if (tempMerchant == null) {
							tempMerchant = addTemporaryMerchant(promotion.getMerchant(), promotion.getMerchantName());
						}
						newPromotion.setMerchant(tempMerchant);
					}
					// The promotion is stored before its category links because each
					// PromotionCategory references newPromotion.
					PromotionRepository.getInstance().create(newPromotion);
					if (promotion.getCategories()!=null) {
						List<PromotionCategory> listPromoCategory =  new ArrayList<PromotionCategory>();
						for (Integer category : promotion.getCategories()) {
							Category c = CategoryRepository.getInstance().getCategoryByCategoryID(category);
							if (c == null) {
								c = addTemporaryCategory(category);
							} 
							listPromoCategory.add(new PromotionCategory(newPromotion,c));
						}
						PromotionCategoryRepository.getInstance().updatePromotionCategoryList(listPromoCategory, PromotionCategoryRepository.INSERT);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in parsing single promotion Object in JSON", e);
		}
	}

	/**
	 * Returns the same params bundle it was given. A successful detail update adds "updateId" with
	 * the promotion id and "type" set to "update". A null or empty feed returns params untouched
	 * without publishing progress. Jackson parse errors propagate to the caller. The list path
	 * publishes progress up to nine times and the detail path up to twice.
	 */
	public static Bundle populatePromotionResponse(String feed,boolean isDetail,Bundle params,String type,PromotionRequest.PromotionProgress progress) throws Exception {
		if (feed != null && feed.length() > 0) {
			progress.publish();
			if (isDetail) {
				ObjectMapper objectMapper = ObjectMapperUtils.getInstance().getObjectMapper();
				JSONPromotionRequest promotionRequest = objectMapper.readValue(feed,JSONPromotionRequest.class);
				// The feed is applied only when the status code is absent or not 1, and the
				// promotion id is present and not negative.
				if (promotionRequest!= null && (promotionRequest.getStatusCode() == null || promotionRequest.getStatusCode().intValue()!=1) 
					&& promotionRequest.getPromotion().getId() != null && promotionRequest.getPromotion().getId() >= 0) {
					progress.publish();
					populateSinglePromotion(promotionRequest.getPromotion());
					params.putInt("updateId", promotionRequest.getPromotion().getId());
					params.putString("type", "update");
				}
			} else {
				ObjectMapper objectMapper = ObjectMapperUtils.getInstance().getObjectMapper();
				progress.publish();
				JSONPromotionRequest jsonPromotionRequest = objectMapper.readValue(feed, JSONPromotionRequest.class);
				if (jsonPromotionRequest != null && (jsonPromotionRequest.getStatusCode() == null || jsonPromotionRequest.getStatusCode().intValue()!=1)) {
					progress.publish();
					if (jsonPromotionRequest.getMerchants() != null && jsonPromotionRequest.getMerchants().size()>0) {
						populateMerchant(jsonPromotionRequest.getMerchants());
					}
					progress.publish();
					if (jsonPromotionRequest.getCategories()!=null && jsonPromotionRequest.getCategories().size()>0 ) {
						populateCategory(jsonPromotionRequest.getCategories());
					}
					progress.publish();
					if (jsonPromotionRequest.getPromotions() != null && jsonPromotionRequest.getPromotions().size() > 0) {
						populateMultiPromotion(jsonPromotionRequest.getPromotions());
					}
					progress.publish();
					// Each ranked list is rebuilt only when it matches the requested type; lists
					// for other types in the same feed are ignored.
					if (type.equals(PromotionUtils.OBJECT_HOT) && jsonPromotionRequest.getPromoHot() != null && jsonPromotionRequest.getPromoHot().size() > 0) {
						populatePromotionType(jsonPromotionRequest.getPromoHot(),type);
					}
					progress.publish();
					if (type.equals(PromotionUtils.OBJECT_TOP) &&  jsonPromotionRequest.getPromoTop() != null && jsonPromotionRequest.getPromoTop().size() > 0) {
						populatePromotionType(jsonPromotionRequest.getPromoTop(),type);
					}
					progress.publish();
					if (type.equals(PromotionUtils.OBJECT_NEW) && jsonPromotionRequest.getPromoNew() != null && jsonPromotionRequest.getPromoNew().size() > 0) {
						populatePromotionType(jsonPromotionRequest.getPromoNew(),type);
					}
					progress.publish();
					if (jsonPromotionRequest.getTerms() != null) {
						populateTermCondition(jsonPromotionRequest.getTerms());
					}					
				}
			}
		}
		return params;
	}
	
}
