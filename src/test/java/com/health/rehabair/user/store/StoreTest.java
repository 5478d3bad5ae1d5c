/*
 * Drives the store and order screens end to end under Robolectric. A phone from newPhone is logged
 * in to the main screen, the store page is opened, and the page's JavaScript bridge object is
 * called on a separate thread. Orders are either submitted through that bridge or committed
 * straight to the server with sServer.callAs under the logged-in UID. Each test then checks the
 * server's copy of the order against what the order list, detail screen, pay popup, dialogs and
 * toasts show. The mMain field must be set, by openStore or by the test's own loginToMain, before
 * openMyOrders or the logout checks use it.
 */
package com.health.rehabair.user.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.rehabair.user.AppTestCase;
import com.health.rehabair.user.Launcher;
import com.health.rehabair.user.MainActivityNew;
import com.health.rehabair.user.MyOrderActivity;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The store and the orders, the shop page played through its JS bridge `callback`. */
public class StoreTest extends AppTestCase {

    /**
     * The one order body that both the bridge submission and the direct commit send: one product
     * line with quantity 2, which the detail test expects to read back as "SKU-1001 数量x2".
     */
    private static final String ORDER = "{\"consignee\":\"Li Lei\",\"consigneePhone\":\"13900000009\","
            + "\"consigneeAddress\":\"1 Park Road\",\"descr\":\"by noon\",\"paidAmount\":\"398.00\","
            + "\"orderProductList\":[{\"sku\":\"SKU-1001\",\"quantity\":2}]}";

    /**
     * Assigned by openStore or directly by a test; openMyOrders clicks through its fourth
     * fragment, so it must be set first.
     */
    private MainActivityNew mMain;

    /**
     * The store entry sits on the first fragment's view; the returned activity is the one that
     * click started from mMain.
     */
    private StoreWebActivity openStore() {
        mMain = loginToMain(newPhone());
        mMain.getFragment().get(0).getView().findViewById(R.id.tv_store).performClick();
        return startedActivity(mMain, StoreWebActivity.class);
    }

    /**
     * Waits for at least one row, so it only suits tests that already hold an order; an empty list
     * would never satisfy the wait.
     */
    private MyOrderActivity openMyOrders() {
        mMain.getFragment().get(3).getView().findViewById(R.id.rl_my_order).performClick();
        MyOrderActivity orders = startedActivity(mMain, MyOrderActivity.class);
        waitUntil("the orders", () -> list(orders).getAdapter().getCount() > 0);
        return orders;
    }

    /** Calls the bridge object `callback` the way the page does: on a thread of the WebView's own. */
    private static void page(StoreWebActivity store, java.util.function.Consumer<StoreWebActivity.StoreJsToAndroid> call)
            throws InterruptedException {
        // Robolectric's shadow WebView keeps the objects registered with addJavascriptInterface,
        // looked up here under the bridge name "callback".
        StoreWebActivity.StoreJsToAndroid callback = (StoreWebActivity.StoreJsToAndroid)
                shadowOf((WebView) store.findViewById(R.id.webview)).getJavascriptInterface("callback");
        // join only waits for the bridge method itself to return; anything that method hands on to
        // other threads is awaited by the callers with waitUntil.
        Thread bridge = new Thread(() -> call.accept(callback));
        bridge.start();
        bridge.join();
    }

    private static ListView list(MyOrderActivity orders) {
        return (ListView) orders.findViewById(R.id.list);
    }

    /**
     * Passing a null convertView builds a fresh row from the adapter's current data on each call,
     * which is why the waitUntil conditions can call it again and again to see updates.
     */
    private static View row(MyOrderActivity orders, int position) {
        ListView list = list(orders);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * idle runs the work the click posted, so the caller's next check sees the dialog's effect.
     */
    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The latest popup the application has shown, or null before any; here it is the pay choice.
     */
    private static PopupWindow payPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Raw reply for one order; the tests only search it for substrings.
     */
    private String serverOrder(String orderId) {
        return sServer.callAs(MyEngine.singleton().getConfig().getUID(), "/order/info/get?orderId=" + orderId, null);
    }

    /** An order as the shop page would have committed it. */
    private String addOrder() {
        // (?s) lets .* span line breaks; a reply containing "info":"42" gives "42". If the pattern
        // does not match, replaceAll leaves the whole reply unchanged.
        String res = sServer.callAs(MyEngine.singleton().getConfig().getUID(), "/order/info/commit", ORDER);
        return res.replaceAll("(?s).*\"info\":\"(\\d+)\".*", "$1");
    }

    private String submitOrder(StoreWebActivity store) throws Exception {
        page(store, callback -> callback.submitOrder(ORDER));
        // The popup only appears after the submission has been handled, so the order list read
        // next already holds the new order.
        waitUntil("the pay choice", () -> payPopup() != null && payPopup().isShowing());
        String orders = sServer.callAs(MyEngine.singleton().getConfig().getUID(), "/order/show", null);
        // The greedy leading .* makes the last "orderId" in the reply the one captured, so with
        // several orders this picks the last listed.
        return orders.replaceAll("(?s).*\"orderId\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void submitOrderCommitsItAndMyOrdersShowsIt() throws Exception {
        StoreWebActivity store = openStore();
        String url = shadowOf((WebView) store.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded page must carry the login token in the eslupnek parameter directly after
        // STORE_URL.
        assertTrue(url, url.startsWith(Constant.STORE_URL + "?eslupnek=" + MyEngine.singleton().getConfig().getToken()));

        String orderId = submitOrder(store);
        String held = serverOrder(orderId);
        assertTrue(held, held.contains("\"consignee\":\"Li Lei\"") && held.contains("\"status\":1")
                && held.contains("\"name\":\"助行器\""));

        // Closing the pay popup asks for confirmation. Confirming finishes the store and starts
        // the order detail, with the order id in the "id" extra.
        payPopup().getContentView().findViewById(R.id.iv_close).performClick();
        confirmDialog();
        assertTrue(store.isFinishing());
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(orderId, detail.getStringExtra("id"));

        MyOrderActivity orders = openMyOrders();
        // A fresh phone's list holds only the order just submitted.
        assertEquals(1, list(orders).getAdapter().getCount());
        View row = row(orders, 0);
        assertTrue(text(row, R.id.tv_order_title).endsWith(orderId));
        assertEquals(orders.getString(R.string.str_order_status_confirmed), text(row, R.id.tv_order_status));
    }

    @Test
    public void payingAsksTheSignAndEndsUnpaid() throws Exception {
        StoreWebActivity store = openStore();
        String orderId = submitOrder(store);

        // Alipay: the billing stand-in answers unpaid; the order's detail opens, still to pay.
        View pay = payPopup().getContentView();
        pay.findViewById(R.id.rb_alipay).performClick();
        // Clearing the toasts first means the wait below can only be satisfied by this payment's
        // result.
        ShadowToast.reset();
        pay.findViewById(R.id.btn_sure).performClick();
        waitUntil("the pay result", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After choosing the first option, the server records payWay 1 for the order.
        assertTrue(serverOrder(orderId).contains("\"payWay\":1"));
        OrderDetailActivity detail = startedActivity(store, OrderDetailActivity.class);
        waitUntil("the order", () -> text(detail.getWindow().getDecorView(), R.id.tv_order_id).endsWith(orderId));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals("SKU-1001 数量x2", text(detail.findViewById(R.id.ll_products), R.id.tv_specification));

        // WeChat: no WeChat app here, so the request is not taken and the order stays unpaid.
        detail.findViewById(R.id.tv_to_pay).performClick();
        pay = payPopup().getContentView();
        pay.findViewById(R.id.rb_wechat_pay).performClick();
        ShadowToast.reset();
        pay.findViewById(R.id.btn_sure).performClick();
        // The server records payWay 2 once the second option's request is made.
        waitUntil("the sign", () -> serverOrder(orderId).contains("\"payWay\":2"));
        // The fixed pause and the idle give late callbacks a chance to run. The test then checks
        // that nothing changed: status still 1, popup still shown, and no toast since the reset.
        Thread.sleep(500);
        idle();
        assertTrue(serverOrder(orderId).contains("\"status\":1"));
        assertTrue(payPopup().isShowing());
        assertEquals("no second payment by the store's Alipay choice", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void errorResE00005LogsOut() throws Exception {
        StoreWebActivity store = openStore();

        // The bridge's errorRes with this code must end the session from the main screen.
        page(store, callback -> callback.errorRes("E00005"));
        waitUntil("the logout", () -> shadowOf(mMain).peekNextStartedActivity() != null);

        assertTrue(shadowOf(mMain).peekNextStartedActivity().getBooleanExtra(Constant.LOGOUT, false));
        assertTrue(MyEngine.singleton().getConfig().isLogout());
        // The logout intent is expected to lead to the Launcher.
        startedActivity(mMain, Launcher.class);
    }

    @Test
    public void cancelAndDeleteReachTheServer() throws Exception {
        mMain = loginToMain(newPhone());
        // Committed directly, without the page, so the list's row 0 is this order.
        String orderId = addOrder();
        MyOrderActivity orders = openMyOrders();

        row(orders, 0).findViewById(R.id.tv_order_cancel).performClick();
        confirmDialog();
        waitUntil("the cancel", () -> text(row(orders, 0), R.id.tv_order_status)
                .equals(orders.getString(R.string.str_order_status_closed)));
        // The closed label on the row must match a server-side status of 6.
        assertTrue(serverOrder(orderId).contains("\"status\":6"));

        row(orders, 0).findViewById(R.id.tv_order_delete).performClick();
        confirmDialog();
        waitUntil("the delete", () -> list(orders).getAdapter().getCount() == 0);
        // After the delete, asking the server for the order gives a reply containing "E35001"
        // instead of the order.
        assertTrue(serverOrder(orderId).contains("E35001"));
    }

    @Test
    public void ordersPageLoadsTheNextPageOnceAndCancelsInTheDetail() throws Exception {
        mMain = loginToMain(newPhone());
        // Twenty-one orders: a first page of 20 plus one left for the next page.
        for (int i = 0; i < 21; i++) addOrder();
        MyOrderActivity orders = openMyOrders();
        assertEquals(21, list(orders).getAdapter().getCount()); // 20 orders and the "more" row

        // First visible 0, 21 visible of 21 means the last row, the "more" row, is on screen,
        // which asks for the next page. Afterwards there are still 21 rows, now all orders, so row
        // 20 has a title.
        orders.onScroll(list(orders), 0, 21, 21);
        waitUntil("the next page", () -> list(orders).getAdapter().getCount() == 21
                && row(orders, 20).findViewById(R.id.tv_order_title) != null);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 21; i++) titles.add(text(row(orders, i), R.id.tv_order_title));
        // Twenty-one distinct titles show that no order was loaded twice.
        assertEquals(21, titles.size());

        // A cancel in the detail of the second order closes that row, not the first.
        row(orders, 1).performClick();
        // The detail was opened from row 1, so its cancel must update that row only.
        OrderDetailActivity detail = startedActivity(orders, OrderDetailActivity.class);
        waitUntil("the order", () -> detail.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        findByText(detail.getWindow().getDecorView(), "取消订单").performClick();
        waitUntil("the cancel", () -> detail.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);
        String closed = orders.getString(R.string.str_order_status_closed);
        assertEquals(closed, text(row(orders, 1), R.id.tv_order_status));
        assertFalse(closed.equals(text(row(orders, 0), R.id.tv_order_status)));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none matches. contentEquals also compares styled CharSequence text.
     */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findByText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
