/*
 * Exercises contacts, doctor and friend pages, chat over the IM client, shared product cards, push
 * client ids, push-opened notifications and forced logout, each test starting from a fresh login.
 * The helpers at the end reach screens the way a user would: contacts opens the tab and waits for
 * its list, row finds the clickable child that shows a text, and texts lays a view out at 720x4000
 * before gathering its text. The doctor's end of a chat is an ImServer session connected as
 * DOCTOR.
 */
package com.health.rehabair.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.common.DailyBillsListActivity;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.im.ConversationActivity;
import com.health.rehabair.user.im.HistoryMessageActivity;
import com.health.rehabair.user.im.custommessage.ShopMessage;
import com.health.rehabair.user.push.MyGTReceiver;
import com.health.rehabair.user.store.StoreWebActivity;
import com.health.rehabair.user.utils.Constant;
import com.health.rehabair.user.view.IMShoppingMessageView;
import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.jalvofen.health.core.domain.product.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import server.ServerStub;

/** Contacts, chat with doctors and push notifications. */
public class ContactsChatPushTest extends AppTestCase {
    private static final String DOCTOR = "d501";

    @Test
    public void contactsTabListsDoctorsAndFriendsAndAddsOne() {
        MainActivityNew main = loginToMain(newPhone());
        RecyclerView list = contacts(main);
        String seen = texts(list);
        // A new user's contacts must already hold a doctors section and a friends section with the
        // server's names for each.
        assertTrue(seen, seen.contains("医院及医生") && seen.contains("王建国") && seen.contains("李敏"));
        assertTrue(seen, seen.contains("亲友列表") && seen.contains("张华"));

        String phone = newPhone();
        String friendUid = sServer.addUser(phone, "赵亮");
        ((ViewGroup) fragment(main, 2).getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        AddFriendsActivity add = startedActivity(main, AddFriendsActivity.class);
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        add.findViewById(R.id.btn_add).performClick();
        // The add screen finishing is taken as the sign the bind returned; the server's friend
        // list must then contain the new user's id.
        waitUntil("bound", add::isFinishing);
        assertTrue(sServer.callAs(uid(), "/friend/user/show", null).contains(friendUid));
        waitUntil("the new friend listed", () -> texts(list).contains("赵亮"));
    }

    @Test
    public void doctorAndFriendPagesShowTheirData() {
        String phone = newPhone();
        // Here the friend binds the logged-in user rather than the other way round, with role flag
        // 0.
        MainActivityNew main = loginBoundBy(phone, "钱芳", "0", "孙丽");
        RecyclerView list = contacts(main);

        row(list, "王建国").performClick();
        DoctorInfoActivity doctor = startedActivity(main, DoctorInfoActivity.class);
        waitUntil("doctor shown", () -> "王建国".equals(text(doctor, R.id.tv_name)));
        assertEquals("康复科主任、主任医师", text(doctor, R.id.tv_duty_value));

        list = contacts(main);
        row(list, "钱芳").performClick();
        UserInfoDetailActivity friend = startedActivity(main, UserInfoDetailActivity.class);
        waitUntil("friend shown", () -> "钱芳".equals(text(friend, R.id.tv_user_name)));
        assertEquals(phone, text(friend, R.id.tv_user_phone));
    }

    @Test
    public void friendWithNoRoleOpensTheirDetailPage() {
        // The role flag is sent as the bare JSON literal null, so the friend has no role at all,
        // and the detail page must still open.
        MainActivityNew main = loginBoundBy(newPhone(), "吴刚", "null", "郭静");

        row(contacts(main), "吴刚").performClick();
        UserInfoDetailActivity friend = startedActivity(main, UserInfoDetailActivity.class);
        waitUntil("friend shown", () -> "吴刚".equals(text(friend, R.id.tv_user_name)));
    }

    @Test
    public void boundPatientPageShowsTheirFeed() {
        MainActivityNew main = loginToMain(newPhone());
        // The patient bound to each new user opens UserInfoActivity, whose feed must show that
        // patient's entries from the server.
        row(contacts(main), "张华").performClick();
        UserInfoActivity page = startedActivity(main, UserInfoActivity.class);
        ListView feed = (ListView) page.findViewById(R.id.list);
        waitUntil("feed shown", () -> texts(feed).contains("今天能自己走到楼下了。"));
        assertEquals("张华", text(page, R.id.tv_name));
    }

    @Test
    public void textReachesDoctorAndReplyShows() {
        MainActivityNew main = loginToMain(newPhone());
        // The doctor's session connects before the chat opens, so it can receive the first
        // message.
        ImServer.Session doctor = ImServer.connect(DOCTOR + "@0a", null);
        ConversationActivity chat = chatWithDoctor(main);
        String me = MyEngine.singleton().getConfig().getIMUserInfo().getImUserId();

        ((EditText) chat.getWindow().getDecorView().findViewWithTag("rc_edit_text")).setText("王医生您好");
        chat.getWindow().getDecorView().findViewWithTag("rc_send").performClick();
        waitUntil("doctor got it", () -> doctor.getMessages(Conversation.ConversationType.PRIVATE, me).size() == 1);
        assertEquals("王医生您好", ((TextMessage) doctor.getMessages(Conversation.ConversationType.PRIVATE, me).get(0).getContent()).getContent());

        // The typing status replaces the title with the typing notice; after the reply arrives the
        // title must show the doctor's name again.
        doctor.sendTyping(Conversation.ConversationType.PRIVATE, me, "RC:TxtMsg");
        waitUntil("typing shown", () -> "对方正在输入...".equals(text(chat, R.id.title_bar_title)));
        doctor.send(Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("今天按时训练")));
        View rows = chat.getWindow().getDecorView().findViewWithTag("rc_list");
        waitUntil("reply shown", () -> texts(rows).contains("今天按时训练"));
        assertEquals("王建国", text(chat, R.id.title_bar_title));
    }

    @Test
    public void historyShowsServerHistory() {
        MainActivityNew main = loginToMain(newPhone());
        String me = MyEngine.singleton().getConfig().getIMUserInfo().getImUserId();
        // Two messages, one each way and five minutes apart, are stored before the chat opens;
        // history must list the earlier one first.
        ServerStub.addImMessage(DOCTOR, me, imMessage(DOCTOR, me, "记得冰敷", "2024-05-01 10:00:00"));
        ServerStub.addImMessage(me, DOCTOR, imMessage(me, DOCTOR, "好的", "2024-05-01 10:05:00"));
        ConversationActivity chat = chatWithDoctor(main);

        ((ViewGroup) chat.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        HistoryMessageActivity history = startedActivity(chat, HistoryMessageActivity.class);
        View rows = history.getWindow().getDecorView().findViewWithTag("rc_list");
        waitUntil("history shown", () -> texts(rows).contains("好的"));
        String seen = texts(rows);
        assertTrue(seen, seen.indexOf("记得冰敷") < seen.indexOf("好的"));
    }

    @Test
    public void emptyHistoryOutlivesAScrollEnd() {
        MainActivityNew main = loginToMain(newPhone());
        ConversationActivity chat = chatWithDoctor(main);

        ((ViewGroup) chat.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        HistoryMessageActivity history = startedActivity(chat, HistoryMessageActivity.class);
        String none = history.getString(R.string.str_history_message_nomore);
        // With no history the screen shows the no-more toast, which the test waits for before
        // scrolling.
        waitUntil("no history", () -> none.equals(ShadowToast.getTextOfLatestToast()));
        // A touch drag does not scroll an empty list; its fling ends the way a drag does, in IDLE.
        ListView rows = (ListView) history.getWindow().getDecorView().findViewWithTag("rc_list");
        // The fling is idled for 100 ms of looper time so the scroll can settle; the test passes
        // as long as the history screen has not finished itself.
        rows.fling(-2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(history.isFinishing());
    }

    @Test
    public void sharedProductArrivesAsShopCardThatOpensStore() {
        MainActivityNew main = loginToMain(newPhone());
        ImServer.Session doctor = ImServer.connect(DOCTOR + "@0a", null);
        String me = MyEngine.singleton().getConfig().getIMUserInfo().getImUserId();
        // The product has id 42, so the store URL the card later opens must carry goodsId=42.
        ProductInfo product = GsonUtil.createGson().fromJson("{\"id\":\"42\",\"shortTitle\":\"助行器\",\"price\":\"199.00\"}", ProductInfo.class);
        Intent storeIntent = new Intent(main, StoreWebActivity.class).putExtra("data", product)
                .putExtra("web_type", 1).putExtra("web_url", "about:blank");
        StoreWebActivity store = Robolectric.buildActivity(StoreWebActivity.class, storeIntent).setup().get();

        ((ViewGroup) store.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(share.getContentView(), store.getString(R.string.share_im_contact)).performClick();
        ContactsActivity pick = startedActivity(store, ContactsActivity.class);
        RecyclerView list = (RecyclerView) pick.findViewById(R.id.rv_constants);
        waitUntil("share list", () -> texts(list).contains("王建国"));
        row(list, "王建国").performClick();
        // Picking the doctor sends the product card at once; the doctor's session must hold
        // exactly one message.
        waitUntil("doctor got the card", () -> doctor.getMessages(Conversation.ConversationType.PRIVATE, me).size() == 1);
        assertTrue(((ShopMessage) doctor.getMessages(Conversation.ConversationType.PRIVATE, me).get(0).getContent()).getContent().contains("助行器"));

        ConversationActivity chat = chatWithDoctor(main);
        View rows = chat.getWindow().getDecorView().findViewWithTag("rc_list");
        waitUntil("card shown", () -> texts(rows).contains("助行器"));
        IMShoppingMessageView card = find(rows, IMShoppingMessageView.class);
        assertTrue(texts(card).contains("199.00"));
        card.performClick();
        // The card starts the store through the application, so the intent is read from the
        // application's started activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreWebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("web_url").contains("goodsId=42"));
    }

    @Test
    public void pushClientIdReachesServer() {
        loginToMain(newPhone());
        Context app = RuntimeEnvironment.getApplication();
        String getuiId = PushManager.getInstance().getClientid(app);
        waitUntil("getui id sent", () -> getuiId.equals(sServer.pushClientId(uid())));

        // On a Huawei device the id is the HMS token, which arrives later through MyHWReceiver.
        MyEngine.singleton().getConfig().setPushPlatform(SysConsts.PushPlatformTypeEnum.HUAWEI.getValue());
        HMSAgent.init(RuntimeEnvironment.getApplication());
        HMSAgent.Push.getToken(null);
        // Any id other than the PushManager one shows the server was updated; the next check ties
        // it to the config's push client id.
        waitUntil("hms token sent", () -> !getuiId.equals(sServer.pushClientId(uid())));
        assertEquals(MyEngine.singleton().getConfig().getPushClientId(), sServer.pushClientId(uid()));
    }

    @Test
    public void dailyBillPushOpensDailyBills() {
        loginToMain(newPhone());
        Context app = RuntimeEnvironment.getApplication();
        // The receiver must turn this type 3 payload into exactly one notification, whose tap
        // intent opens the daily bill list.
        app.sendBroadcast(new Intent(app, MyGTReceiver.class).putExtra(MyGTReceiver.EXTRA_PAYLOAD,
                "{\"type\":3,\"title\":\"日常账单\",\"text\":\"5月2日账单已出\",\"tickerText\":\"账单\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("5月2日账单已出", shadowOf(shown.get(0)).getContentText());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DailyBillsListActivity.class.getName(), tap.getComponent().getClassName());
        // The list is built from the notification's saved intent, as a tap would start it, and
        // must show the 320.00 total.
        DailyBillsListActivity bills = Robolectric.buildActivity(DailyBillsListActivity.class, tap).setup().get();
        waitUntil("bills listed", () -> texts(bills.getWindow().getDecorView()).contains("320.00"));
    }

    @Test
    public void kickedOfflineLogsOut() {
        MainActivityNew main = loginToMain(newPhone());
        // The IM client must be connected first; a second connection with the same token then
        // kicks it offline.
        waitUntil("IM connected", () -> RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // Once kicked, the app must clear the user id, finish the main screen and start Launcher
        // with the logout extra set.
        ImServer.connect(MyEngine.singleton().getConfig().getIMToken(), null);
        waitUntil("logged out", () -> "".equals(uid()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Constant.LOGOUT, false));
        assertTrue(main.isFinishing());
    }

    // ---- the app's screens

    /** Logs in as a new user (myName) whom a new friend with this roleFlag has bound. */
    private MainActivityNew loginBoundBy(String friendPhone, String friendName, String roleFlag, String myName) {
        // The friend exists and has its role set before this user is created and bound, so the
        // first contacts fetch after login already includes the friend.
        String myPhone = newPhone();
        String friendUid = sServer.addUser(friendPhone, friendName);
        // roleFlag is spliced in unquoted, so callers pass a JSON number or the literal null.
        sServer.callAs(friendUid, "/user/info/update", "{\"roleFlag\":" + roleFlag + "}");
        sServer.addUser(myPhone, myName);
        sServer.callAs(friendUid, "/friend/bind", "{\"phone\":\"" + myPhone + "\"}");
        return startedActivity(login(myPhone), MainActivityNew.class);
    }

    private String uid() {
        return MyEngine.singleton().getConfig().getUID();
    }

    private Fragment fragment(MainActivityNew main, int tab) {
        return main.getFragment().get(tab);
    }

    /** Opens the contacts tab and waits for its list. */
    private RecyclerView contacts(MainActivityNew main) {
        ((ViewGroup) main.findViewById(R.id.rg_main_tab)).getChildAt(2).performClick();
        // Index 2 is the contacts tab both in the tab group and in the fragment list.
        RecyclerView list = (RecyclerView) fragment(main, 2).getView().findViewById(R.id.rv_constants);
        waitUntil("contacts listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the chat with the doctor from the doctor's page, as the user does. */
    private ConversationActivity chatWithDoctor(MainActivityNew main) {
        row(contacts(main), "王建国").performClick();
        DoctorInfoActivity page = startedActivity(main, DoctorInfoActivity.class);
        waitUntil("doctor shown", () -> "王建国".equals(text(page, R.id.tv_name)));
        // The send intent is resolved through the package manager rather than read from a
        // component, and the resolved class must still be ConversationActivity.
        page.findViewById(R.id.tv_send).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.resolveActivity(page.getPackageManager()).getClassName());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Each poll also advances the main looper by 100 ms, so delayed work posted by the chat
        // screen runs before the send view is looked for.
        waitUntil("chat open", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return chat.getWindow().getDecorView().findViewWithTag("rc_send") != null;
        });
        return chat;
    }

    private static Map<String, String> imMessage(String from, String to, String text, String time) {
        Map<String, String> m = new HashMap<>();
        m.put("fromUserId", from);
        m.put("targetId", to);
        m.put("content", text);
        m.put("dateTime", time);
        return m;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // An exact 720x4000 size makes lists lay out and create rows for everything that fits,
        // before their texts are read or a row is clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
    }

    /** Every text shown in the view, laid out at 720x4000. */
    private static String texts(View view) {
        layout(view);
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Unlike AppStart's version, hidden views are included, and a newline follows each text so
        // neighbouring texts do not run together.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The clickable row (the list's child, or a clickable view) that shows the text. */
    private static View row(View root, String text) {
        layout(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                StringBuilder sb = new StringBuilder();
                collect(child, sb);
                if (sb.toString().contains(text)) {
                    // A match that has a click listener, or is not a ViewGroup, is returned;
                    // otherwise the search goes down into it. Only the first matching child is
                    // tried, and if no single child below it holds the whole text, the recursion
                    // throws.
                    return child.hasOnClickListeners() || !(child instanceof ViewGroup) ? child : row(child, text);
                }
            }
        }
        // Reached when no child shows the text, and always when root is not a ViewGroup.
        throw new AssertionError("no row with " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and returns the first view of the class, or
        // null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
