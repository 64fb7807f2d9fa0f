/*
 * Converts sticker group data between the JSON model and the stored GroupStickers entity, and
 * routes socket sticker actions to background fetches. updateGroupDB and getGroupDB both look up a
 * stored group by group key through GroupStickerRepository, build a new entity from JSON when none
 * exists, and save the result with createOrUpdate. The copy helpers move the same seven
 * descriptive fields in each direction, while group id and key are set only when a new entity is
 * built. processStickerAction queues sticker tasks on the shared one-thread BackgroundUtils
 * executor, so they run one after another.
 */
package com.milenex.inphochat.stickers.manager;

import com.milenex.inphochat.client.customekstension.model.StickerEventAction;
import com.milenex.inphochat.data.GroupStickerRepository;
import com.milenex.inphochat.modeldata.GroupStickers;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.StringHelper;

public class StickerUtils {
    
    /**
     * Null input yields null. Otherwise a new entity first gets the descriptive fields through
     * updateValue and then the id and key, which updateValue never touches.
     */
    public static GroupStickers getGroupStickerFromJSON(final JSONStickerGroup jsonStickerGroup) {
        if(jsonStickerGroup == null){
            return null;
        } else {
            final GroupStickers groupStickers = new GroupStickers();
            updateValue(groupStickers, jsonStickerGroup);
            
            groupStickers.setGroupId(jsonStickerGroup.getGroupId());
            groupStickers.setGroupKey(jsonStickerGroup.getGroupKey());
            return groupStickers;
        }
    }
    
    /**
     * Copies company, creation time, name, icon and validity window from JSON onto the given
     * entity and returns that same entity. A null entity is returned as is; when the entity is
     * present, jsonStickerGroup must not be null.
     */
    public static GroupStickers updateValue(GroupStickers groupStickers, JSONStickerGroup jsonStickerGroup) {
        if(groupStickers == null){
            return groupStickers;
        }
        
        groupStickers.setCompanyId(jsonStickerGroup.getCompanyId());
        groupStickers.setCompanyName(jsonStickerGroup.getCompanyName());
        
        groupStickers.setCreatedAt(jsonStickerGroup.getCreatedAt());
        groupStickers.setGroupName(jsonStickerGroup.getGroupName());
        groupStickers.setIcon(jsonStickerGroup.getIcon());
        groupStickers.setValidFrom(jsonStickerGroup.getValidFrom());
        groupStickers.setValidUntil(jsonStickerGroup.getValidUntil());
        return groupStickers;
    }
    
    public static void updateGroupDB(final JSONStickerGroup jsonStickerGroup) {
        // Both key and id must be present: the key drives the lookup, and the id is written into
        // any newly built entity.
        if(jsonStickerGroup == null || jsonStickerGroup.getGroupKey() == null || jsonStickerGroup.getGroupId() == null){
            return;
        } else {
            GroupStickers groupStickers = GroupStickerRepository.getInstance().getGroupByGroupKey(jsonStickerGroup.getGroupKey());
            
            //Check existed sticker group in table
            if(groupStickers == null){
                groupStickers = StickerUtils.getGroupStickerFromJSON(jsonStickerGroup);
            } else {
                // An existing row keeps its stored id and key; only its descriptive fields are
                // refreshed from JSON.
                groupStickers = StickerUtils.updateValue(groupStickers, jsonStickerGroup);
            }
    
            GroupStickerRepository.getInstance().createOrUpdate(groupStickers);
        }
    }
    
    /**
     * Unlike updateGroupDB, an existing row gets no JSON values copied onto it, though it is still
     * saved. Returns the stored or newly built entity, or null when the key or id is missing.
     */
    public static GroupStickers getGroupDB(final JSONStickerGroup jsonStickerGroup) {
        if(jsonStickerGroup == null || jsonStickerGroup.getGroupKey() == null || jsonStickerGroup.getGroupId() == null){
            return null;
        } else {
            GroupStickers groupStickers = GroupStickerRepository.getInstance().getGroupByGroupKey(jsonStickerGroup.getGroupKey());
            
            //Check existed sticker group in table
            if(groupStickers == null){
                groupStickers = StickerUtils.getGroupStickerFromJSON(jsonStickerGroup);
            }
    
            GroupStickerRepository.getInstance().createOrUpdate(groupStickers);
            
            return groupStickers;
        }
    }
    
    /**
     * Reverse of updateValue: overwrites the seven descriptive fields of the JSON object with
     * stored values and returns that same JSON object, leaving its id and key as they were. If
     * either argument is null, jsonStickerGroup is returned unchanged.
     */
    public static JSONStickerGroup updateGroupFromDB(final JSONStickerGroup jsonStickerGroup, GroupStickers groupStickers) {
        if(jsonStickerGroup == null || groupStickers == null){
            return jsonStickerGroup;
        } else {
            jsonStickerGroup.setCompanyId(groupStickers.getCompanyId());
            jsonStickerGroup.setCompanyName(groupStickers.getCompanyName());
            jsonStickerGroup.setCreatedAt(groupStickers.getCreatedAt());
            jsonStickerGroup.setGroupName(groupStickers.getGroupName());
            jsonStickerGroup.setIcon(groupStickers.getIcon());
            jsonStickerGroup.setValidFrom(groupStickers.getValidFrom());
            jsonStickerGroup.setValidUntil(groupStickers.getValidUntil());
            
            return jsonStickerGroup;
        }
    }
    
    /**
     * Handles a sticker action received from a socket broadcast
     * @param anAction
     */
    public static void processStickerAction(final StickerEventAction anAction, IStickerUpdate stickerUIUpdate){
        if(anAction == null || anAction.getType() == null){
            return;
        } else {
            // Only update actions are handled; any other type falls to default and is ignored.
            switch (anAction.getType()){
                case update:
                    if(anAction.getEntity() != null){
                        //2 Entities type
                        switch (anAction.getEntity()){
                            case stickerGroup:
                                // A single-group refresh needs a group key, so it is skipped when
                                // StringHelper.isNull flags the key.
                                if(!StringHelper.isNull(anAction.getGroupKey())){
                                    StickerTask.RequestSingleGroup requestSingleGroup = new StickerTask.RequestSingleGroup(anAction, stickerUIUpdate);
                                    BackgroundUtils.getInstance().execute(requestSingleGroup);
                                }
                                break;
                            
                            // A stickerGroups update needs no key and queues a fetch of all
                            // groups.
                            case stickerGroups:
                                StickerTask.RequestAllGroups requestAllGroup = new StickerTask.RequestAllGroups(anAction, stickerUIUpdate);
                                BackgroundUtils.getInstance().execute(requestAllGroup);
                                break;
                            
                            default:
                                break;
                        }
                    }
                    break;
                
                default:
                    break;
            }
        }
    }
}
