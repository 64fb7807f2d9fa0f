package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.cropper.CropImage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.RHMImagePhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the group and broadcast tests share. */
final class GroupSteps {

    private GroupSteps() {
    }

    /** A contact from the address book that the server found registered (what find-friends stores). */
    static void friend(String jid, String name) {
        UserRepository.getInstance().create(new User(Cache.getActiveAccount(), jid, name, "", "", User.UserType.friend));
    }

    /** A group made as the group screen makes it (job 23): created, then the members invited; returns its JID. */
    static String group(String name, String members, int count) {
        NewGroupChatManager.getInstance().requestCreateGroupChat(name, null);
        Group group = GroupRepository.getInstance().getGroupByAccountID().get(0);
        NewGroupChatManager.getInstance().requestInviteMember(group.getGroupJID(), members, true);
        assertTrue("members not stored", idleUntil(
                () -> GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID()).size() == count, 15000));
        return group.getGroupJID();
    }

    /** The next message another user's client got that matches, within 15 s; null when none. */
    static Message next(PacketCollector inbox, Predicate<Message> match) {
        return next(inbox, Message.class, match);
    }

    /** The next stanza of that kind another user's client got that matches, within 15 s; null when none. */
    static <T extends Packet> T next(PacketCollector inbox, Class<T> kind, Predicate<T> match) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Packet p = inbox.nextResult(500);
            if (kind.isInstance(p) && match.test(kind.cast(p))) {
                return kind.cast(p);
            }
        }
        return null;
    }

    /** Taps the screen's photo, picks Gallery; the device's gallery answers with a picture and the app's crop screen saves it. */
    static void pickPicture(ActivityController<? extends Activity> screen, RHMImagePhoto photo) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "group.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity activity = screen.get();
        photo.getImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tab_gallery_prof).performClick();
        screen.pause();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build()));
        Intent toCrop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
        button(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
        shadowOf(activity).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        screen.resume();
    }

    /** Runs the service the app asked the system to start, as the device would. */
    static void runService(Class<? extends Service> type) {
        Intent[] started = new Intent[1];
        assertTrue("service not started", idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            started[0] = next != null && type.getName().equals(next.getComponent().getClassName()) ? next : started[0];
            return started[0] != null;
        }, 15000));
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    private static View button(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The device's gallery (MediaStore): every picture it is asked about is the file at path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
