/*
 * Acts as the sticker UI sink for PresenceStickerChangesHandler and relays every call to the
 * IStickerUpdate set most recently, which it holds only weakly. The single instance registers
 * itself when the class is initialized and again on every setCurrentImplementation call. The two
 * query methods, isShowingError and isShowingProgress, answer false whenever no live UI is
 * attached. The show, hide and update methods do nothing in that case. So the handler can call any
 * of them at any time without a screen present.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.handler.presence.PresenceStickerChangesHandler;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class StickerUpdateListenerManager implements IStickerUpdate {

    private static final StickerUpdateListenerManager instance = new StickerUpdateListenerManager();

    /**
     * Public, and replaced on each setCurrentImplementation. The referent may be collected at any
     * moment, so the methods below read it through getCurrentActiveStickerChangeListener rather
     * than directly.
     */
    public WeakReference<IStickerUpdate> stickerChangeRef;

    private StickerUpdateListenerManager() {
        PresenceStickerChangesHandler.getInstance().setStickerUIUpdate(this);
    }

    public static StickerUpdateListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(IStickerUpdate iStickerUpdate) {
        PresenceStickerChangesHandler.getInstance().setStickerUIUpdate(this);
        this.stickerChangeRef = new WeakReference<>(iStickerUpdate);
    }

    public IStickerUpdate getCurrentActiveStickerChangeListener() {
        // Null in two cases: nothing has been set yet, or the screen has been collected.
        if (this.stickerChangeRef == null || this.stickerChangeRef.get() == null) {
            return null;
        }

        return this.stickerChangeRef.get();
    }

    @Override
    public boolean isShowingError() {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        // Reporting false with no UI means a caller checking whether an error is already on screen
        // will see none and may go on to call showError, which is then dropped as well.
        if(currentImplementation == null) {
            return false;
        }

        return currentImplementation.isShowingError();
    }

    @Override
    public void showError(String title, String message) {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        if(currentImplementation != null) {
            currentImplementation.showError(title, message);
        }
    }

    @Override
    public boolean isShowingProgress() {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        // Same rule for progress: with no UI attached, progress always reads as not showing.
        if (currentImplementation == null) {
            return false;
        }

        return currentImplementation.isShowingProgress();
    }

    @Override
    public void showProgress() {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        if(currentImplementation != null) {
            currentImplementation.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        if(currentImplementation != null) {
            currentImplementation.hideProgress();
        }
    }

    @Override
    public void updateAllGroup(Map<JSONStickerGroup, List<JSONStickerItem>> sticker) {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        if(currentImplementation != null) {
            currentImplementation.updateAllGroup(sticker);
        }
    }

    @Override
    public void updateSingleGroup(JSONStickerGroup stickerGroup, List<JSONStickerItem> stickerItems) {
        IStickerUpdate currentImplementation = getCurrentActiveStickerChangeListener();
        if(currentImplementation != null) {
            currentImplementation.updateSingleGroup(stickerGroup, stickerItems);
        }
    }
}
