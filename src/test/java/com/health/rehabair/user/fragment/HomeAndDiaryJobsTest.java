/*
 * Drives the patient app's home feed, diary writing and editing, upload list, diary detail, unread
 * comments and first-profile screens end to end under Robolectric, against the server held in
 * sServer. Each test seeds data with sServer.callAs as a user made by patient or addUser, logs in,
 * then clicks views and polls with waitUntil until the UI or the server's JSON shows the expected
 * state. The helpers share mPhone, which patient sets and loginAsPatient reads, so patient must
 * run first. They also share mOpened, which open fills and destroyScreens tears down after each
 * test. Screens are read through texts, which joins visible TextView texts with "|" so assertions
 * can match a row's fields in order.
 */
package com.health.rehabair.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.health.client.common.AddDiaryActivity;
import com.health.client.common.CommentListActivity;
import com.health.client.common.DiaryDetailActivity;
import com.health.client.common.UploadListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.R;
import com.health.rehabair.user.UserInfoAddActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The home tab, the first profile and the diaries, from MainActivityNew after login. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDiaryJobsTest extends AppTestCase {

    // ---- the feed

    @Test
    public void feedListsAppointmentAndDiary() {
        String uid = patient("李梅");
        // The day comes from LocalDate.now().plusDays(1), so the feed shows the appointment under
        // its relative-day label whatever day the test runs.
        String booked = sServer.callAs(uid, "/appoint/add", "{\"doctorId\":\"502\",\"day\":\"" + LocalDate.now().plusDays(1)
                + "\",\"startTime\":\"16:30:00\",\"duration\":30,\"type\":1}");
        // The reply doubles as the assertion message, so a refused booking shows the server's
        // answer; success is recognized by the code E00000 in the reply.
        assertTrue(booked, booked.contains("E00000"));
        sServer.callAs(uid, "/diary/add", "{\"content\":\"扶着走了十步\",\"happenTime\":\"2024-06-01 10:00:00\",\"type\":1}");
        MainActivityNew main = loginAsPatient();

        // Waits on the diary text, then reads the feed once; every call to feed lays the list out
        // again, so each poll sees current rows.
        waitUntil("the feed", () -> texts(feed(main)).contains("扶着走了十步"));
        String feed = texts(feed(main));
        // Because texts ends every field with "|", this checks that the appointment row's fields
        // appear adjacent and in this order.
        assertTrue(feed, feed.contains("李敏|预期开始：16:30|预期时长：30min|"));
        assertTrue(feed, feed.contains("明天|"));
        // The header is the happenTime's date written with dots, followed by the author's name,
        // the hour and minutes, and the content.
        assertTrue(feed, feed.contains("2024.06.01|李梅|10:00|扶着走了十步|"));
    }

    @Test
    public void twoDiariesOfOneDayShareItsHeader() {
        String uid = patient("王芳");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"上午抬腿\",\"happenTime\":\"2024-06-02 09:00:00\",\"type\":1}");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"下午走路\",\"happenTime\":\"2024-06-02 15:00:00\",\"type\":1}");
        MainActivityNew main = loginAsPatient();

        waitUntil("the feed", () -> texts(feed(main)).contains("上午抬腿"));
        String feed = texts(feed(main));
        // A single header must be followed by both entries, the 15:00 one first, so a second
        // header or ascending order fails this contains check.
        assertTrue(feed, feed.contains("2024.06.02|王芳|15:00|下午走路|王芳|09:00|上午抬腿|"));
    }

    @Test
    public void photoOfAFeedDiaryOpensThePagerWithEachPhotoOnce() {
        String uid = patient("郑伟");
        // Both URLs point at the server's photo album path, so the pager should receive them
        // exactly as stored.
        String a = sServer.getBaseUrl() + "/health/album/photo/a.jpg", b = sServer.getBaseUrl() + "/health/album/photo/b.jpg";
        sServer.callAs(uid, "/diary/add", "{\"content\":\"两张照片\",\"happenTime\":\"2024-06-03 09:00:00\",\"type\":1,"
                + "\"multimediaList\":[{\"type\":1,\"url\":\"" + a + "\"},{\"type\":1,\"url\":\"" + b + "\"}]}");
        MainActivityNew main = loginAsPatient();

        waitUntil("the feed", () -> texts(feed(main)).contains("两张照片"));
        // The grid is laid out first so that it creates its tiles before getChildAt(0) is read.
        ViewGroup photos = (ViewGroup) layout(rowWith(feed(main), "两张照片").findViewById(R.id.rv_photos));
        photos.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Intent pager = shadowOf(main).getNextStartedActivity();
        // Equality with a two-element list checks both the order and that no URL is repeated.
        assertEquals(java.util.Arrays.asList(a, b), pager.getStringArrayListExtra("image_urls"));
    }

    @Test
    public void diaryThatGainsAVideoShowsItAfterARefresh() {
        String uid = patient("冯涛");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"先写了字\",\"happenTime\":\"2024-06-04 09:00:00\",\"type\":1}");
        MainActivityNew main = loginAsPatient();
        waitUntil("the feed", () -> texts(feed(main)).contains("先写了字"));
        // A diary with no media hides its photo grid; this baseline makes the later switch to
        // VISIBLE show that the refresh picked up the update.
        assertEquals(View.GONE, rowWith(feed(main), "先写了字").findViewById(R.id.rv_photos).getVisibility());

        // With one diary, index 0 of diaries is it; the update sends only the id and one media
        // entry of type 2.
        sServer.callAs(uid, "/diary/update", "{\"id\":\"" + diaries(uid).get(0).get("id").getAsString() + "\",\"multimediaList\":"
                + "[{\"type\":2,\"url\":\"" + sServer.getBaseUrl() + "/health/album/video/v.mp4\"}]}");
        // Calls the fragment's refresh callbacks in the order a pull would, so the feed is
        // requested again.
        home(main).refreshing();
        home(main).refreshFinished();
        waitUntil("the video shown", () -> rowWith(feed(main), "先写了字").findViewById(R.id.rv_photos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void feedBindsWithNoProfileLoaded() {
        String uid = patient("韩雪");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"资料还没到\",\"happenTime\":\"2024-06-05 09:00:00\",\"type\":1}");
        MainActivityNew main = loginAsPatient();
        waitUntil("the feed", () -> texts(feed(main)).contains("资料还没到"));

        // Clearing the stored user info after the first load makes the refreshed feed bind its
        // rows with no profile; the test passes if the diary text still appears.
        BaseEngine.singleton().getConfig().setUserInfo(null);
        home(main).refreshing();
        home(main).refreshFinished();
        waitUntil("the feed again", () -> texts(feed(main)).contains("资料还没到"));
    }

    // ---- writing and editing a diary, the upload list

    @Test
    public void addDiaryWithTwoPhotosUploadsThemAndFeedShowsIt() throws Exception {
        String uid = patient("周强");
        // photos points the picker at a fresh folder holding only these files, so writeDiary,
        // which checks every row from 0, selects both.
        File[] ab = photos("a.jpg", "b.jpg");
        MainActivityNew main = loginAsPatient();
        writeDiary(main, "第一次自己吃饭");
        // Polls the server rather than the UI, since the upload completes after the add screen has
        // closed.
        waitUntil("the diary on the server", () -> diaries(uid).size() == 1);

        JsonObject diary = diaries(uid).get(0);
        assertEquals("第一次自己吃饭", diary.get("content").getAsString());
        List<String> urls = new ArrayList<>();
        for (JsonElement m : diary.getAsJsonArray("multimediaList")) urls.add(m.getAsJsonObject().get("url").getAsString());
        assertEquals(2, urls.size());
        List<byte[]> stored = new ArrayList<>();
        for (String url : urls) {
            // Each stored URL must lie under the server's photo album path.
            assertTrue(url, url.startsWith(sServer.getBaseUrl() + "/health/album/photo/"));
            // Downloads each stored photo so its bytes can be compared with the picked file.
            try (InputStream in = new URL(url).openStream()) {
                stored.add(in.readAllBytes());
            }
        }
        // The upload order is not fixed, so the two stored photos may match the files in either
        // order; photos gives each file a different length, so a mix-up cannot pass.
        assertTrue(same(stored.get(0), ab[0]) && same(stored.get(1), ab[1]) || same(stored.get(0), ab[1]) && same(stored.get(1), ab[0]));
        waitUntil("the diary in the feed", () -> texts(feed(main)).contains("第一次自己吃饭"));
        // The banner sits in the fragment's view outside the feed list, so the whole fragment is
        // searched.
        waitUntil("the upload banner", () -> texts(home(main).getView()).contains("记录上传成功"));
    }

    @Test
    public void failedUploadStaysInListAsFailedAndReuploads() throws Exception {
        String uid = patient("吴敏");
        photos("c.jpg");
        MainActivityNew main = loginAsPatient();
        // failedUpload writes the diary while uploads fail, so nothing has reached the server yet.
        UploadListActivity list = failedUpload(main, "今天练了站立");
        assertEquals(0, diaries(uid).size());
        ListView rows = list.findViewById(R.id.list);
        // The failed row shows its status, its source label and its content, in that order.
        assertTrue(texts(layout(rows)), texts(rows).contains("上传失败|来自吴敏的空间|今天练了站立|"));
        // find returns the first visible re-upload button; with one failed row, that button
        // belongs to this entry.
        find(rows, R.id.tv_upload_again).performClick();
        waitUntil("the re-upload", () -> diaries(uid).size() == 1);
        JsonObject diary = diaries(uid).get(0);
        assertEquals("今天练了站立", diary.get("content").getAsString());
        String url = diary.getAsJsonArray("multimediaList").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(url, url.startsWith(sServer.getBaseUrl() + "/health/album/photo/"));
        // The same ListView is laid out again on each poll so the row's changed status text is
        // read.
        waitUntil("the row shows success", () -> texts(layout(rows)).contains("上传成功|来自吴敏的空间|今天练了站立|"));
    }

    @Test
    public void deletedFailedUploadLeavesTheFeed() throws Exception {
        patient("郑洁");
        photos("d.jpg");
        MainActivityNew main = loginAsPatient();
        UploadListActivity list = failedUpload(main, "没传上去的");
        // The unsent diary still shows in the feed before deletion, so its later absence is due to
        // the delete.
        waitUntil("the diary in the feed", () -> texts(feed(main)).contains("没传上去的"));
        find(layout((ListView) list.findViewById(R.id.list)), R.id.tv_delete).performClick();
        // With its only row gone, the list shows its empty view at once, without any wait.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        home(main).refreshing();
        home(main).refreshFinished();
        // Only after a refresh is the feed expected to drop the local-only entry.
        waitUntil("the feed without it", () -> !texts(feed(main)).contains("没传上去的"));
    }

    @Test
    public void editDiaryKeepsItsPhotosAndAddsOne() throws Exception {
        String uid = patient("孙伟");
        MainActivityNew main = diaryToEdit();
        // Captures the two server media entries before the edit to check later that they survive
        // unchanged.
        JsonArray before = diaries(uid).get(0).getAsJsonArray("multimediaList");
        editDiary(main, "原文", "改过的");

        waitUntil("the update", () -> diaries(uid).get(0).get("content").getAsString().equals("改过的"));
        JsonArray after = diaries(uid).get(0).getAsJsonArray("multimediaList");
        // Three entries means the two kept photos plus the one that editDiary picks from picker
        // row 2 on.
        assertEquals(3, after.size());
        // The kept entries must stay first and compare equal as JSON, so the edit neither replaced
        // nor reordered them.
        assertEquals(before.get(0), after.get(0));
        assertEquals(before.get(1), after.get(1));
    }

    @Test
    public void reuploadOfAFailedEditKeepsThePhotosOnTheServer() throws Exception {
        String uid = patient("钱芳");
        MainActivityNew main = diaryToEdit();
        // The edit runs inside failedUpload, so the new photo's upload fails and the update waits
        // in the upload list.
        UploadListActivity list = failedUpload(main, () -> editDiary(main, "原文", "改过的"));
        find(layout((ListView) list.findViewById(R.id.list)), R.id.tv_upload_again).performClick();

        waitUntil("the update", () -> diaries(uid).get(0).get("content").getAsString().equals("改过的"));
        // Three entries after the retry means the re-upload kept the two existing photos and did
        // not send only the new one.
        assertEquals(3, diaries(uid).get(0).getAsJsonArray("multimediaList").size());
    }

    // ---- a diary's detail

    @Test
    public void detailLikeCommentReplyDeleteCommentAndDiary() {
        String uid = patient("郑亮");
        // A second user comments as a friend, giving the patient a comment to reply to.
        String friend = sServer.addUser(newPhone(), "郑妻");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"复健第三天\",\"happenTime\":\"2024-06-03 08:00:00\",\"type\":1}");
        String diaryId = diaries(uid).get(0).get("id").getAsString();
        sServer.callAs(friend, "/comment/add", "{\"diaryId\":\"" + diaryId + "\",\"type\":1,\"content\":\"加油\"}");
        MainActivityNew main = loginAsPatient();
        waitUntil("the feed", () -> texts(feed(main)).contains("复健第三天"));
        rowWith(feed(main), "复健第三天").performClick();
        // open takes the activity the feed row started and records it for destroyScreens.
        DiaryDetailActivity detail = open(main, DiaryDetailActivity.class);

        detail.findViewById(R.id.iv_zan).performClick();
        // The like is checked on the server through the diary's praiseList.
        waitUntil("the like", () -> diary(uid, diaryId).getAsJsonArray("praiseList").size() == 1);
        waitUntil("the like shown", () -> texts(detail.findViewById(R.id.ll_comment)).contains("郑亮"));

        detail.findViewById(R.id.iv_comment).performClick();
        send(detail, "谢谢大家");
        // comments renders each as name:type:content, so type 1 here is a plain comment and type 2
        // below is a reply.
        waitUntil("the comment", () -> comments(uid, diaryId).contains("郑亮:1:谢谢大家"));
        waitUntil("the comment shown", () -> texts(detail.findViewById(R.id.tv_diary_comment)).contains("郑亮: 谢谢大家"));

        // Tapping another user's comment starts a reply to that user; tapping one's own comment,
        // as below, opens a menu instead.
        rowWith(detail.findViewById(R.id.tv_diary_comment), "加油").findViewById(R.id.tv_comment).performClick();
        send(detail, "会的");
        waitUntil("the reply", () -> comments(uid, diaryId).contains("郑亮:2:会的"));
        waitUntil("the reply shown", () -> texts(detail.findViewById(R.id.tv_diary_comment)).contains("郑亮 回复 郑妻: 会的"));

        rowWith(detail.findViewById(R.id.tv_diary_comment), "谢谢大家").findViewById(R.id.tv_comment).performClick();
        // Item 0 of the own-comment menu deletes the comment.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitUntil("the comment deleted", () -> !comments(uid, diaryId).contains("郑亮:1:谢谢大家"));
        waitUntil("the comment gone", () -> !texts(detail.findViewById(R.id.tv_diary_comment)).contains("谢谢大家"));

        ((ViewGroup) detail.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // In the title bar menu, item 0 asks to delete the diary and the positive button confirms;
        // editDiary uses item 1 of this menu to edit.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the diary deleted", () -> diaries(uid).isEmpty());
        // After a confirmed delete the detail screen finishes itself.
        waitUntil("the detail closes", detail::isFinishing);
    }

    // ---- unread comments

    @Test
    public void unreadCommentsList() {
        String uid = patient("冯兰");
        String friend = sServer.addUser(newPhone(), "冯子");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"能握笔了\",\"happenTime\":\"2024-06-04 08:00:00\",\"type\":1}");
        CommentListActivity list = unreadComment(friend, diaries(uid).get(0).get("id").getAsString(), "真棒");
        // The row must hold exactly the commenter, a time of digits, dashes, colons and spaces,
        // and the comment, with nothing else visible.
        waitUntil("the unread comment", () -> texts(layout(list.findViewById(R.id.recycler))).matches("冯子\\|[-0-9: ]+\\|真棒\\|"));
        // Opening the list marks the comment read on the server, so the unread count is back to
        // "0".
        assertEquals("0", info(sServer.callAs(uid, "/comment/unread/count/get", null)).getAsString());
    }

    @Test
    public void sendBeforeTheDiaryArrivesThenComment() {
        String uid = patient("卫红");
        String friend = sServer.addUser(newPhone(), "卫东");
        sServer.callAs(uid, "/diary/add", "{\"content\":\"能扶墙走了\",\"happenTime\":\"2024-06-05 08:00:00\",\"type\":1}");
        String diaryId = diaries(uid).get(0).get("id").getAsString();
        // The detail screen is reached from the unread comment's row, not from the feed.
        CommentListActivity list = unreadComment(friend, diaryId, "好样的");

        DiaryDetailActivity detail;
        // The stand-in answers under its lock: while the test holds it, the diary's reply cannot come.
        synchronized (sServer) {
            // The tap, the open and the first send all happen while the server is held, so that
            // comment is sent before the detail screen has received the diary.
            find(layout(list.findViewById(R.id.recycler)), R.id.rl_root).performClick();
            detail = open(list, DiaryDetailActivity.class);
            send(detail, "先发的");
        }
        // Once the lock is released the diary arrives; only the comment sent after that is checked
        // on the server.
        waitUntil("the diary", () -> texts(detail.findViewById(R.id.tv_content)).contains("能扶墙走了"));
        send(detail, "后发的");
        waitUntil("the comment", () -> comments(uid, diaryId).contains("卫红:1:后发的"));
    }

    // ---- the first profile

    @Test
    public void firstProfileAfterLoginWithEmptyName() {
        // A new phone number has no profile, so login leads to MainActivityNew, which then starts
        // UserInfoAddActivity.
        MainActivityNew main = open(login(newPhone()), MainActivityNew.class);
        UserInfoAddActivity add = open(main, UserInfoAddActivity.class);
        ((EditText) add.findViewById(R.id.tv_name_value)).setText("陈静");
        add.findViewById(R.id.tv_birthday_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is the fifth month, which the birthday
        // assertion below expects as 05.
        picker.updateDate(1960, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the dialog's callback fill the birthday field before the next clicks.
        idle();
        add.findViewById(R.id.rb_gender_female).performClick();
        add.findViewById(R.id.rb_identity_friend).performClick();
        add.findViewById(R.id.tv_next).performClick();

        waitUntil("the profile saved", add::isFinishing);
        JsonObject user = info(sServer.callAs(uid(), "/user/info/get", null)).getAsJsonObject();
        assertEquals("陈静", user.get("name").getAsString());
        // 2 is the gender value the female button saves, and roleFlag 0 is what the friend
        // identity saves.
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("1960-05-12", user.get("birthday").getAsString());
        assertEquals(0, user.get("roleFlag").getAsInt());
        // The profile screen's result is handed to main by hand, as writeDiary does for the add
        // screen.
        shadowOf(main).receiveResult(new Intent(main, UserInfoAddActivity.class), Activity.RESULT_OK, null);
        // A relative's home shows the patient bound to the account (the first friend with the
        // patient role: the clinic's seed patient).
        waitUntil("the home header", () -> texts(home(main).getView()).contains("张华"));
    }

    @Test
    public void emptyNameIsRefused() {
        MainActivityNew main = open(login(newPhone()), MainActivityNew.class);
        UserInfoAddActivity add = open(main, UserInfoAddActivity.class);
        add.findViewById(R.id.tv_birthday_value).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.tv_next).performClick();

        // The refusal is visible only as a toast; the screen stays open and the server profile
        // gets no name.
        waitUntil("the tip", () -> "请先完善信息！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        JsonObject user = info(sServer.callAs(uid(), "/user/info/get", null)).getAsJsonObject();
        assertFalse(user.has("name"));
    }

    // ---- helpers

    private final List<Activity> mOpened = new ArrayList<>();

    /** startedActivity, remembering the screen so that it is destroyed after the test. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        T activity = startedActivity(from, type);
        // Inserted at the front so destroyScreens tears down the most recently opened screens
        // first, before the screens that started them.
        mOpened.add(0, activity);
        return activity;
    }

    /** Destroys the test's screens, so that their listeners hear no reply meant for a later test. */
    @After
    public void destroyScreens() {
        for (Activity activity : mOpened) {
            // Screens already destroyed during the test, as writeDiary does, are skipped so none
            // is destroyed twice.
            if (!activity.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
    }

    private String mPhone;

    /** A registered patient with this name, who logs in by loginAsPatient; returns the uid. */
    private String patient(String name) {
        // Each call overwrites mPhone, so loginAsPatient logs in as the most recent patient.
        mPhone = newPhone();
        return sServer.addUser(mPhone, name);
    }

    private MainActivityNew loginAsPatient() {
        return open(login(mPhone), MainActivityNew.class);
    }

    private static MainFragment home(MainActivityNew main) {
        // The home tab is the first fragment in main's list.
        return (MainFragment) main.getFragment().get(0);
    }

    private static String uid() {
        // Reads the logged-in uid from the app engine's config, for tests that log in with login
        // directly and so have no uid from patient.
        return com.health.rehabair.user.engine.MyEngine.singleton().getConfig().getUID();
    }

    /** Picks photos in AddDiaryActivity (from the home's add button), writes the text and uploads. */
    private void writeDiary(MainActivityNew main, String text) {
        home(main).getView().findViewById(R.id.iv_add).performClick();
        // The intent is peeked, not taken, so open can still fetch the screen and the intent can
        // be passed back with the result.
        Intent addIntent = shadowOf(main).peekNextStartedActivity();
        AddDiaryActivity add = open(main, AddDiaryActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        // In a new diary the grid's first visible tile is the add tile; picking from row 0 checks
        // every file in the folder.
        pick(add, find(layout(add.findViewById(R.id.recycler)), R.id.iv_image), 0);
        ((ViewGroup) add.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        waitUntil("the diary screen closes", add::isFinishing);
        // A finished screen is destroyed (its reply listeners go), as the system would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(add);
        // Delivers the add screen's result code and intent to main, as the system would after the
        // screen finishes.
        shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** Logs in, writes the diary "原文" with two photos, and puts a third photo in the gallery. */
    private MainActivityNew diaryToEdit() throws Exception {
        File[] ef = photos("e.jpg", "f.jpg");
        MainActivityNew main = loginAsPatient();
        writeDiary(main, "原文");
        waitUntil("the diary in the feed", () -> texts(feed(main)).contains("原文"));
        // The new file is written after the diary is saved, so only the edit's picker lists it;
        // editDiary checks rows from 2 on to add it.
        Files.write(new File(ef[0].getParentFile(), "g.jpg").toPath(), new byte[]{1, 2, 3});
        return main;
    }

    /** Edits the feed's diary with this text from its detail screen: the new text, the picker's third photo added, upload. */
    private void editDiary(MainActivityNew main, String text, String newText) {
        // Until the feed holds the diary's server id, a tap only shows a tip: tap again.
        waitUntil("the diary's detail", () -> {
            // The click sits inside the poll, so the tap is repeated until an activity has
            // actually been started.
            rowWith(feed(main), text).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        DiaryDetailActivity detail = open(main, DiaryDetailActivity.class);
        ((ViewGroup) detail.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        // Item 1 of the title bar menu opens the diary in AddDiaryActivity for editing.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AddDiaryActivity edit = open(detail, AddDiaryActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText(newText);
        ViewGroup grid = layout(edit.findViewById(R.id.recycler));
        // The add tile is the grid's last child, after the tiles of the kept photos.
        pick(edit, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_image), 2);
        ((ViewGroup) edit.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        waitUntil("the diary screen closes", edit::isFinishing);
        // No result is passed back to the detail screen here; the edit screen is only destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(edit);
    }

    /** Writes a diary while the object store refuses uploads and opens the upload list from the failure banner. */
    private UploadListActivity failedUpload(MainActivityNew main, String text) {
        return failedUpload(main, () -> writeDiary(main, text));
    }

    /** Uploads while the object store refuses them and opens the upload list from the failure banner. */
    private UploadListActivity failedUpload(MainActivityNew main, Runnable upload) {
        // The flag is reset in finally, so a timed-out wait cannot leave uploads failing for later
        // steps or tests.
        sServer.setUploadFails(true);
        try {
            upload.run();
            // The banner states a count of failed records, and exactly one failed upload is
            // expected.
            waitUntil("the failure banner", () -> texts(home(main).getView()).contains("1条记录上传失败"));
        } finally {
            sServer.setUploadFails(false);
        }
        // rl_upload is looked up from the root view, since it lies outside the fragment's own
        // view.
        home(main).getView().getRootView().findViewById(R.id.rl_upload).performClick();
        return open(main, UploadListActivity.class);
    }

    /** Opens the picker from the add tile, checks its folder's files from row `from` on and hands the result back. */
    private void pick(AddDiaryActivity add, View addTile, int from) {
        addTile.performClick();
        Intent pickIntent = shadowOf(add).peekNextStartedActivity();
        PictureSelectorActivity picker = open(add, PictureSelectorActivity.class);
        // The picker's views are reached by position under the content root: the file list is
        // child 1 and the confirm button child 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(1);
        // Rows before from are left unchecked; each later row is checked, selecting the rest of
        // the folder.
        for (int i = from; i < files.getCount(); i++) files.setItemChecked(i, true);
        root.getChildAt(2).performClick();
        shadowOf(add).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The friend comments on the diary; the patient logs in and opens it from the feed's unread line. */
    private CommentListActivity unreadComment(String friend, String diaryId, String comment) {
        sServer.callAs(friend, "/comment/add", "{\"diaryId\":\"" + diaryId + "\",\"type\":1,\"content\":\"" + comment + "\"}");
        MainActivityNew main = loginAsPatient();
        // The feed shows the unread line only after the patient's login has loaded the count.
        waitUntil("the unread line", () -> texts(feed(main)).contains("1条未读消息"));
        find(feed(main), R.id.tv_new_msg).performClick();
        CommentListActivity list = open(main, CommentListActivity.class);
        waitUntil("the unread comment", () -> texts(layout(list.findViewById(R.id.recycler))).contains(comment));
        return list;
    }

    private static void send(DiaryDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_comment_value)).setText(text);
        detail.findViewById(R.id.iv_send).performClick();
    }

    /** The pictures in the picker's folder (system property picture.selector.dir), these only. */
    private static File[] photos(String... names) throws Exception {
        // A new temp folder each call means files from earlier calls or tests never appear in the
        // picker.
        File dir = Files.createTempDirectory("photos").toFile();
        // The system property points PictureSelectorActivity at this folder; each call replaces it
        // with the newest folder.
        System.setProperty(PictureSelectorActivity.PROPERTY_DIR, dir.getPath());
        File[] files = new File[names.length];
        for (int n = 0; n < names.length; n++) {
            files[n] = new File(dir, names[n]);
            // File n gets 512+n bytes filled with i*(n+1), so every file differs from the others
            // in length and content.
            byte[] bytes = new byte[512 + n];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * (n + 1));
            Files.write(files[n].toPath(), bytes);
        }
        return files;
    }

    private static boolean same(byte[] stored, File f) {
        try {
            // Read errors are rethrown unchecked so that same can sit inside a boolean expression.
            return java.util.Arrays.equals(stored, Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonElement info(String reply) {
        // Server replies wrap their payload in an "info" field.
        return JsonParser.parseString(reply).getAsJsonObject().get("info");
    }

    /** The diaries the server lists in this user's feed, newest first. */
    private static List<JsonObject> diaries(String uid) {
        List<JsonObject> l = new ArrayList<>();
        JsonObject res = JsonParser.parseString(sServer.callAs(uid, "/user/workspace/show", null)).getAsJsonObject();
        for (JsonElement w : res.getAsJsonArray("list")) {
            // Workspace entries of type 2 are diaries; their content is a JSON string that must be
            // parsed a second time.
            if (w.getAsJsonObject().get("type").getAsInt() == 2) {
                l.add(JsonParser.parseString(w.getAsJsonObject().get("content").getAsString()).getAsJsonObject());
            }
        }
        return l;
    }

    private static JsonObject diary(String uid, String id) {
        return info(sServer.callAs(uid, "/diary/info/get?diaryId=" + id, null)).getAsJsonObject();
    }

    /** The diary's comments as "reviewer:type:content". */
    private static List<String> comments(String uid, String id) {
        List<String> l = new ArrayList<>();
        for (JsonElement c : diary(uid, id).getAsJsonArray("commentList")) {
            JsonObject o = c.getAsJsonObject();
            // The writer's name comes from the nested reviewerInfo object.
            l.add(o.getAsJsonObject("reviewerInfo").get("name").getAsString() + ":" + o.get("type").getAsInt() + ":" + o.get("content").getAsString());
        }
        return l;
    }

    private static ListView feed(MainActivityNew main) {
        // The list is laid out on every call so its child rows match the adapter's current data.
        return (ListView) layout(home(main).getView().findViewById(R.id.list));
    }

    /** Lays a view out tall enough for all its rows. */
    private static <T extends View> T layout(T v) {
        // A fixed 720 by 20000 pixels is tall enough that the list builds a view for every row,
        // since only rows that fit get views.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 20000);
        return v;
    }

    /** The visible texts under a view, each followed by "|". */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden or gone views are skipped with their whole subtree, so texts reflects what a user
        // would see; EditText contents count too, as EditText is a TextView.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The direct child of a list whose texts hold this text. */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first match, so a text found in several rows picks the topmost.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message carries every text in the list, to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The first visible view with this id under a list's rows. */
    private static View find(ViewGroup list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // A view hidden in one row is skipped and the search moves on to later rows.
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        throw new AssertionError("no view " + id + " in " + texts(list));
    }
}
