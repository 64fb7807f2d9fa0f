/*
 * Checks the single notification line that NotificationMessageParser.parse makes from four kinds
 * of stored text. It runs under Robolectric with MainApplication so that ContextUtils can resolve
 * the expected labels from string resources.
 */
package com.milenex.notification;

import static org.junit.Assert.assertEquals;

import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.notification.utils.NotificationMessageParser;

import com.milenex.inphochat.activity.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Stored texts as the notification builder turns them into the notification line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class NotificationMessageParserTest {

    @Test
    public void notificationLineNamesWhatWasSent() {
        assertEquals("hello", NotificationMessageParser.parse("<body>hello</body>", false, null));
        // A transfer text whose type is image yields the share-image label, not any of its url,
        // filename or metadata values.
        assertEquals(ContextUtils.getString(R.string.label_share_image), NotificationMessageParser.parse(
                "<type>image</type>\n<thumbnail>t</thumbnail><url>http://h/f?token=1</url><filename>a.jpg</filename>"
                        + "<metadata><size>1</size><mime>image/jpeg</mime></metadata></transfer>", false, null));
        // A text framed by the sticker marker string yields the sticker label, not the key between
        // the markers.
        assertEquals(ContextUtils.getString(R.string.label_share_stickers),
                NotificationMessageParser.parse("||^|RHM-STCKR|^||k1||^|RHM-STCKR|^||", false, null));
        // When the third argument holds a promoExtension JSON object, its name is returned in
        // place of the body, so here the result is Sale and not x.
        assertEquals("Sale", NotificationMessageParser.parse("x", false, "{\"promoExtension\":{\"id\":1,\"name\":\"Sale\"}}"));
    }
}
