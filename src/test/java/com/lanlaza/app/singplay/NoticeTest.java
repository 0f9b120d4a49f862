/*
 * Robolectric tests that feed notice rows through the app's notice content provider and push
 * messages through MessagingService, then check what the app shows. Notice tests insert rows with
 * insertNotice and build MainActivity. They follow the intent it starts into NoticeActivity and
 * read the row's status back with status. Push tests start the service with a message intent and
 * read what was posted to the shadowed NotificationManager. Singletons are reset after every test,
 * so settings and rows from one test do not steer the next.
 */
package com.lanlaza.app.singplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.activity.NoticeActivity;
import com.lanlaza.app.singplay.service.MessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.MediaStoreStandIn;

import app.util.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices from the notice provider on the main screen, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Resolver of the Robolectric application, shared by both helpers and the delete test;
     * AppConstants.NOTICE_URI routes its calls to the notice provider.
     */
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void answerBindService() throws Exception {
        // Runs before each test, so MediaStoreStandIn is installed before any activity or service
        // in the test is built.
        MediaStoreStandIn.install(null);
    }

    @After
    public void forgetSingletons() throws Exception {
        // Clears the app's singletons after every test.
        AppTests.reset();
    }

    /**
     * Inserts one notice and returns its row Uri, whose last segment the delete test uses as the
     * row id. The tests show the effect of flag: 0 makes OK only close the screen, and 1 makes OK
     * open the store page.
     */
    Uri insertNotice(int idx, int flag) {
        ContentValues values = new ContentValues();
        values.put("idx", idx);
        values.put("type", "notice");
        values.put("flag", flag);
        // The page address carries idx, so a test can tell which row was loaded: idx 7 gives
        // notice7.html.
        values.put("notice", "https://example.com/notice" + idx + ".html");
        return resolver.insert(AppConstants.NOTICE_URI, values);
    }

    /**
     * Reads the status column of the row with this idx. The result of moveToFirst is not checked,
     * so the row must exist.
     */
    int status(int idx) {
        try (Cursor cursor = resolver.query(AppConstants.NOTICE_URI, new String[] {"status"}, "idx=?", new String[] {String.valueOf(idx)}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void anUnreadNoticeShowsOnTheMainScreenUntilOkMarksItRead() {
        insertNotice(7, 0);
        // setup runs create, start and resume, during which MainActivity finds the unread notice
        // and starts NoticeActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), shown.getComponent().getClassName());

        // Building NoticeActivity from the captured intent hands it the notice that MainActivity
        // chose.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shown).setup().get();
        assertEquals("https://example.com/notice7.html", shadowOf(notice.webView).getLastLoadedUrl());
        notice.findViewById(R.id.ok).performClick();
        assertTrue(notice.isFinishing());
        // Status 1 marks the notice as read, which is what keeps it off the next start.
        assertEquals(1, status(7));

        // A second main screen finds no unread notice, so it starts nothing.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aNoticeWithAFlagTurnsOkIntoTheStoreLink() {
        insertNotice(3, 1);
        Intent shown = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shown).setup().get();
        notice.findViewById(R.id.ok).performClick();
        // With flag 1, OK starts a view intent whose data is the store page of the app's own
        // package, and it still marks the row read.
        assertEquals("market://details?id=com.lanlaza.app.singplay", shadowOf(notice).getNextStartedActivity().getDataString());
        assertEquals(1, status(3));
    }

    @Test
    public void deleteByIdRemovesOnlyThatRowAndKeepsTheCallersClause() {
        Uri first = insertNotice(1, 0);
        Uri second = insertNotice(2, 0);
        // NOTICE_URI with an id appended addresses that single row.
        Uri byId = Uri.withAppendedPath(AppConstants.NOTICE_URI, first.getLastPathSegment());
        assertEquals(1, resolver.delete(byId, null, null));
        Uri secondById = Uri.withAppendedPath(AppConstants.NOTICE_URI, second.getLastPathSegment());
        // The id and the caller's clause are combined: row 2 has flag 0, so "flag=5" matches
        // nothing and returns 0, while "flag=0" deletes it and returns 1.
        assertEquals(0, resolver.delete(secondById, "flag=?", new String[] {"5"}));
        assertEquals(1, resolver.delete(secondById, "flag=?", new String[] {"0"}));
    }

    /**
     * Creates MessagingService, sends it one start command with the body in the message intent,
     * then returns every notification posted so far.
     */
    List<Notification> push(String body) {
        Robolectric.buildService(MessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", body)).create().startCommand(0, 1);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() throws Exception {
        // The body is JSON: b becomes the title, c the text, and with a set to 0 the tap opens
        // MainActivity.
        Notification notification = push("{\"a\":0,\"b\":\"Hello\",\"c\":\"New songs\"}").get(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New songs", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With a set to 1, tapping the notification opens the store page instead.
        Notification update = push("{\"a\":1,\"b\":\"Update\",\"c\":\"A new version\"}").get(0);
        assertEquals("market://details?id=com.lanlaza.app.singplay", shadowOf(update.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aPushWhoseBodyIsNotJsonShowsNothing() {
        // A body that does not parse as JSON posts no notification.
        assertTrue(push("plain text").isEmpty());
    }
}
