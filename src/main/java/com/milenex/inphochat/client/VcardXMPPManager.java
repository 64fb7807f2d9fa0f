package com.milenex.inphochat.client;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.custompresence.AvatarChangesPresence;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;
import com.milenex.inphochat.model.AccountBundle;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.serverservices.SetName;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.io.File;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.Base64;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Handler for Vcard managing.
 */
public class VcardXMPPManager {
    private final static Logger logger = LoggerFactory.getLogger(VcardXMPPManager.class);
    /**
     * Single instance of {@link VcardXMPPManager}.
     */
    private static VcardXMPPManager instance = null;
    /**
     * JIDs whose vcard is currently being loaded, so the same vcard is not loaded twice at once.
     */
    private final List<String> loadVcardList = new ArrayList<>();
    private ProfilePictureChangeListener profilePictureChangeListener;
    /**
     * The single instance of {@link XMPPClientConnection} which is singleton.
     */
    private XMPPClientConnection clientConnection;

    // Avoids any external initialization.
    private VcardXMPPManager() {
        // Created the instance of client connection.
        clientConnection = XMPPClientConnection.getInstance();
    }

    /**
     * Gets the current instance of {@link VcardXMPPManager}. If it doesn't exist, then creates new one.
     *
     * @return The {@link VcardXMPPManager} instance.
     */
    public static VcardXMPPManager getInstance() {
        // Checks if the singleton instance is null.
        if (instance == null) {
            // Creates a new instance.
            instance = new VcardXMPPManager();
        }

        return instance;
    }

    public void setProfilePictureChangeListener(ProfilePictureChangeListener profilePictureChangeListener) {
        this.profilePictureChangeListener = profilePictureChangeListener;
    }

    /**
     * Creates a vCard for a given account.
     *
     * @throws InphoChatException when the vcard can't be saved.
     */
    public void createVcard(Bundle extras) throws InphoChatException {
        LoggerUtils.getInstance().writeLogDebug(logger, "createVcard");

        // Creates a new vCard.
        VCard vCard = new VCard();

        // Checks if there is a first name value.
        if (extras.getString("firstName") != null) {
            vCard.setFirstName(extras.getString("firstName"));
        }

        // Checks if there is a last name value.
        if (extras.getString("lastName") != null) {
            vCard.setLastName(extras.getString("lastName"));
        }

        // Checks if there is an email home value.
        if (extras.getString("emailHome") != null) {
            vCard.setEmailHome(extras.getString("emailHome"));
        }

        // Checks if there is a nick name value.
        if (extras.getString("nickName") != null) {
            vCard.setNickName(extras.getString("nickName"));
        }

        // Checks if there is a field value.
        if (extras.getString("field") != null) {
            vCard.setField("Title", extras.getString("field"));
        }

        // Checks if there is a jabber id.
        if (extras.getString("jabberID") != null) {
            vCard.setJabberId(clientConnection.getJIDofUserID(extras.getString("jabberID")));
        }

        // Checks if there is an avatar.
        if (extras.getByteArray("avatar") != null) {
            vCard.setAvatar(extras.getByteArray("avatar"));
        }

        // Checks if there is an organization set.
        if (extras.getString("organization") != null) {
            vCard.setOrganization(extras.getString("organization"));
        }

        // Checks if there's a address field work set.
        if (extras.getString("addressFieldWork") != null) {
            vCard.setAddressFieldWork("Street", extras.getString("addressFieldWork"));
        }

        // Check if there's a phone home number.
        if (extras.getString("phoneHome") != null) {
            vCard.setPhoneHome("Phone", extras.getString("phoneHome"));
        }

        // Check if there's an address field home set.
        if (extras.getString("addressFieldHome") != null) {
            vCard.setAddressFieldHome("Street", extras.getString("addressFieldHome"));
        }

        // Check if the user's gender is set.
        if (extras.getString("gender") != null) {
            vCard.setField("Gender", extras.getString("gender"));
        }

        // Check if the user's birthday is set.
        if (extras.getString("bday") != null) {
            vCard.setField("Bday", extras.getString("bday"));
        }

        // Check if there's a work phone number.
        if (extras.getString("phoneWork") != null) {
            vCard.setPhoneWork("Phone", extras.getString("phoneWork"));
        }

        try {
            // Save the vcard.
            vCard.save(XMPPClientConnection.getInstance().getConnection());

            // Tell everyone that my avatar has changed
            AvatarChangesPresence avatarChangesPresence = new AvatarChangesPresence();

            // Sends to everybody we are in a new status.
            clientConnection.getConnection().sendPacket(avatarChangesPresence);
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Vcard createVcard Error", e);

            // Throws an exception to the caller.
            throw new InphoChatException("Vcard createVcard Error", e);
        }
    }

    public void savingAvatarAndName(ImagesModel imagesModel) {
        /**
         * Save on server name and create file of avatar
         */
        String profilePictureDir = FilesUtils.getInstance().makeDir(FilesUtils.FileType.image, FilesUtils.MediaType.profile_picture, FilesUtils.FolderType.others);

        FilesUtils.getInstance().createFileProfilePicture(profilePictureDir, imagesModel.getBytes());

        if (imagesModel.getName() != null) {
            SetName.getInstance().setNameRespond(ContextUtils.getContext(), Locale.getDefault().toString().substring(0, 2), Cache.getActiveAccount().getJid(), imagesModel.getName());
        }
    }

    public void saveVcardAvatar(String imageURL, ImagesModel imagesModel) {
        LoggerUtils.getInstance().writeLogDebug(logger, "saveVcardAvatar");

        boolean isSuccess = false;
        // Creates a new vCard.
        VCard vCard = new VCard();

        try {
            // Loads (from the server) the vcard data already defined for the user inside the XMPP connection.
            vCard.load(XMPPClientConnection.getInstance().getConnection());
            vCard.setField("URL", imageURL);

            if (imagesModel.getName() != null) {
                vCard.setNickName(imagesModel.getName());
            }

            // calculate SHA-1 hash for image
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] output = md.digest(imagesModel.getBytes());

            // Save the vcard.
            vCard.save(XMPPClientConnection.getInstance().getConnection());

            AvatarChangesPresence avatarChangesPresence = new AvatarChangesPresence();
            avatarChangesPresence.setHash(Base64.encodeBytes(output));

            PacketSenderUtils.getInstance().sendPacketXMPP(avatarChangesPresence);

            savingAvatarAndName(imagesModel);
            isSuccess = true;

            BitmapCache.getInstance().addBitmapToMemoryCache(imagesModel.getFilePath(), imagesModel.getBitmap());
            Cache.getActiveAccount().setPhoto(imagesModel.getFilePath());

            AccountBundle accountBundle = new AccountBundle();
            accountBundle.setUrl(imageURL);

            String extras = ObjectMapperUtils.getInstance().getObjectMapper().writeValueAsString(accountBundle);
            Cache.getActiveAccount().setExtras(extras);

            AccountRepository.getInstance().update(Cache.getActiveAccount());
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Vcard createVcard Error", e);
        }

        publishProfileChanges1(isSuccess, imagesModel.getFilePath(), imagesModel.getBitmap(), imagesModel.getName());
    }

    /**
     * Removes the vCard for a given account.
     *
     * @throws InphoChatException when there's an error retrieving the user vcard or when it can't load the vcard.
     */
    public void removeVcardAvatar() throws InphoChatException {
        LoggerUtils.getInstance().writeLogDebug(logger, "removeVcardAvatar");

        // Creates a new vCard.
        VCard vCard = new VCard();

        try {
            // Loads (from the server) the vcard data already defined for the user inside the XMPP connection.
            vCard.load(clientConnection.getConnection());
            vCard.removeAvatar();
            vCard.setField("URL", null);

            // Saves the vCard.
            vCard.save(clientConnection.getConnection());

            AvatarChangesPresence avatarChangesPresence = new AvatarChangesPresence();
            PacketSenderUtils.getInstance().sendPacketXMPP(avatarChangesPresence);

            Account account = Cache.getActiveAccount();
            account.setPhoto("");
            AccountRepository.getInstance().update(account);
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Vcard createVcard Error", e);

            // Throws an exception to the caller.
            throw new InphoChatException("Vcard createVcard Error", e);
        } catch (IllegalArgumentException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Vcard can't be load due to connection is not authenticated", e);

            // Throws an exception to the caller.
            throw new InphoChatException("Vcard can't be load due to connection is not authenticated", e);
        }
    }

    /**
     * Loads the vCard for a given account.
     *
     * @param userID The user id the vcard is going to be loaded for.
     * @return The vcard data, or null if the vcard for this user is already being loaded.
     * @throws InphoChatException when there's an error retrieving the user vcard or when it can't load the vcard.
     */
    public Bundle loadVcard(String userID) throws InphoChatException {
        LoggerUtils.getInstance().writeLogDebug(logger, MessageFormat.format("loadVcard for {0}", userID));
        String jid = clientConnection.getJIDofUserID(userID);
        Bundle bundle = null;
        if (markLoading(jid)) {

            bundle = new Bundle();
            try {
                // Creates a new vCard.
                VCard vCard = new VCard();

                // Loads (from the server) the vcard data already defined for the user inside the XMPP connection.
                vCard.load(clientConnection.getConnection(), jid);

                bundle.putString("nickname", vCard.getNickName());
                bundle.putString("firstname", vCard.getFirstName());
                bundle.putString("lastname", vCard.getLastName());
                bundle.putString("email", vCard.getEmailHome());
                bundle.putByteArray("avatar", vCard.getAvatar());
                bundle.putString("field", vCard.getField("Title"));
                bundle.putString("jabberid", vCard.getJabberId());
                bundle.putString("organization", vCard.getOrganization());
                bundle.putString("phone_home", vCard.getPhoneHome("Phone"));
                bundle.putString("phone_work", vCard.getPhoneWork("Phone"));
                bundle.putString("country_home", vCard.getAddressFieldHome("Street"));
                bundle.putString("country_work", vCard.getAddressFieldWork("Street"));

                bundle.putString("URL", vCard.getField("URL"));
            } catch (XMPPException e) {
                unmarkLoading(jid);

                LoggerUtils.getInstance().writeLogError(logger, "Vcard loadVcard Error", e);

                // Throws an exception to the caller.
                throw new InphoChatException("Vcard loadVcard Error", e);
            } catch (IllegalArgumentException e) {
                unmarkLoading(jid);

                LoggerUtils.getInstance().writeLogError(logger, "Vcard can't be load due to connection is not authenticated", e);

                // Throws an exception to the caller.
                throw new InphoChatException("Vcard can't be load due to connection is not authenticated", e);
            }

            unmarkLoading(jid);
        }

        return bundle;
    }

    private boolean markLoading(String jid) {
        synchronized (loadVcardList) {
            if (loadVcardList.contains(jid)) {
                return false;
            }
            loadVcardList.add(jid);
            return true;
        }
    }

    private void unmarkLoading(String jid) {
        synchronized (loadVcardList) {
            loadVcardList.remove(jid);
        }
    }

    public void vcardAvatarChange(String userID) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "vcardAvatarChange");

            String jid = clientConnection.getJIDofUserID(userID);
            String userName = clientConnection.getUserIDfromJID(userID);

            User user = UserRepository.getInstance().getUserByJID(jid);

            if (user != null) {
                LoggerUtils.getInstance().writeLogDebug(logger, MessageFormat.format("saveToCacheTask {0}", jid));

                Bundle bundle = loadVcard(jid);
                if (bundle != null) {
                    String filePath = FilesUtils.getPathProfilePicture();
                    String imageName = "thumbs_" + FilesUtils.getFilenameProfilePicture(userName);

                    String imageURL = bundle.getString("URL");
                    byte[] imageBytes = bundle.getByteArray("avatar");

                    if (imageURL != null && imageURL.equalsIgnoreCase(user.getImage())) {
                        //Nothing to do, already have it
                    } else {
                        String key = "thumbs_u_" + jid;
                        if (imageURL != null && (user.getImage() == null || !user.getImage().equals(imageURL))) { //De server
                            if (BitmapCache.getInstance().getBitmapFromMemCache(key) != null) {
                                BitmapCache.getInstance().deleteBitmapFromMemoryCache(key);
                            }

                            String url = MessageFormat.format("{0}&q=low", imageURL);
                            Bitmap bitmap = GetServerResponse.getInstance().getImageResponseFromServer(url);
                            if (bitmap != null) {
                                BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);
                                FilesUtils.getInstance().saveBitmapToFile(bitmap, imageName, filePath);

                                user.setImage(imageURL);
                            }
                        } else if (imageBytes != null) { //De vcard
                            Bitmap bitmap = BitmapLoader.loadBitmapEfficient(imageBytes, BitmapHelper.SMALL_SIZE, BitmapHelper.SMALL_SIZE);

                            if (bitmap != null) {
                                if (BitmapCache.getInstance().getBitmapFromMemCache(key) != null) {
                                    BitmapCache.getInstance().deleteBitmapFromMemoryCache(key);
                                }

                                BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);
                                FilesUtils.getInstance().saveBitmapToFile(bitmap, imageName, filePath);
                            }
                        } else { //Delete
                            File file = new File(MessageFormat.format("{0}{1}.jpg", filePath, imageName));
                            if (file.exists()) {
                                file.delete();
                            }

                            BitmapCache.getInstance().deleteBitmapFromMemoryCache(key);

                            user.setImage(null);
                        }

                        UserRepository.getInstance().update(user);
                        publishProfileChanges(jid);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception VCARD Save user image", e);
        }
    }

    /**
     * Loads the user's own image.
     */
    public void loadPersonalImage() {
        LoggerUtils.getInstance().writeLogDebug(logger, "loadPersonalImage");

        // Creates a new AsyncTask and executes it in background.
        AsynctaskUtils.executeAsyncTaskParallel(new LoadPersonalImageTask(), new String[0]);
    }

    public void publishProfileChanges(String jid) {
        if (profilePictureChangeListener != null) {
            profilePictureChangeListener.onProfileChange(jid);
        }
    }

    public void publishProfileChanges1(boolean isSuccess, String filepath, Bitmap bitmap, String name) {
        if (profilePictureChangeListener != null) {
            profilePictureChangeListener.onProfileChangedSuccess(isSuccess, filepath, bitmap, name);
        }
    }

    private class LoadPersonalImageTask extends AsyncTask<String, Integer, Boolean> {
        private String path;
        private byte[] bytes;

        @Override
        protected Boolean doInBackground(String... params) {
            LoggerUtils.getInstance().writeLogDebug(logger, "loadPersonalImageTask");

            if (XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                try {
                    Bundle bundle = VcardXMPPManager.getInstance().loadVcard(Cache.getActiveAccount().getJid());

                    if (bundle != null) {
                        path = FilesUtils.getInstance().makeDir(FilesUtils.FileType.image, FilesUtils.MediaType.profile_picture, FilesUtils.FolderType.others);
                    } else {
                        return false;
                    }

                    Bitmap bitmap = null;

                    AccountBundle accountBundle = null;

                    String fullFilePath = FilesUtils.getPathOwnImage(path);

                    if (bundle.getString("URL") != null) {
                        String imageURL = bundle.getString("URL");

                        if (imageURL != null) {
                            boolean downloadImage = false;

                            String currentExtra = Cache.getActiveAccount().getExtras();
                            String currentImageURL = null;

                            if (currentExtra != null) {
                                accountBundle = ObjectMapperUtils.getInstance().getObjectMapper().readValue(currentExtra, AccountBundle.class);

                                if (accountBundle != null) {
                                    currentImageURL = accountBundle.getUrl();
                                }
                            }

                            File myImage = new File(fullFilePath);

                            if (currentImageURL == null || !currentImageURL.equalsIgnoreCase(imageURL) || !myImage.exists()) {
                                downloadImage = true;
                            }

                            if (downloadImage) {
                                bitmap = GetServerResponse.getInstance().getImageResponseFromServer(imageURL);

                                accountBundle = new AccountBundle();
                                accountBundle.setUrl(imageURL);
                            }
                        }
                    } else if (bundle.containsKey("avatar")) {
                        bytes = bundle.getByteArray("avatar");

                        if (bytes != null) {
                            bitmap = BitmapLoader.loadBitmapEfficient(bytes, BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE);
                        }
                    }

                    if (bitmap != null) {
                        Cache.getActiveAccount().setPhoto(fullFilePath);
                        FilesUtils.getInstance().saveBitmapToFile(bitmap, fullFilePath);
                        BitmapCache.getInstance().addBitmapToMemoryCache(fullFilePath, bitmap);
                    }

                    String extras = null;
                    if (accountBundle != null) {
                        extras = ObjectMapperUtils.getInstance().getObjectMapper().writeValueAsString(accountBundle);
                    }

                    Cache.getActiveAccount().setExtras(extras);
                    AccountRepository.getInstance().update(Cache.getActiveAccount());
                    return true;
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "doLoadImagesInBackground  error", e);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            if (isLoaded) {
                publishProfileChanges(Cache.getActiveAccount().getJid());
            }
        }
    }
}
