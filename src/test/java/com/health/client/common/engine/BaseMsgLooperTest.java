/*
 * Tests how BaseMsgLooper routes messages by request path. A listener registered under one path
 * must not hear messages sent on another. Removing a listener, either wholly or from a single
 * path, must affect only what was removed.
 */
package com.health.client.common.engine;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMsgLooperTest {

    @Test
    public void repliesReachOnlyTheListenersOfTheirPath() {
        BaseMsgLooper looper = new BaseMsgLooper();
        final List<String> heard = new ArrayList<>();
        BaseMsgLooper.OnMsgListener login = msg -> heard.add("login:" + msg.arg1);
        BaseMsgLooper.OnMsgListener diary = msg -> heard.add("diary:" + msg.arg1);
        looper.registerMsgReceiver("/account/login", login);
        looper.registerMsgReceiver("/diary/add", diary);

        Message msg = Message.obtain();
        msg.arg1 = 0;
        looper.sendMessage("/account/login", msg);
        looper.unregisterMsgReceiver(login);
        // The same message is sent again after login's listener was removed, so a second entry in
        // heard would show the removal had no effect.
        looper.sendMessage("/account/login", msg);

        assertEquals(1, heard.size());
        assertEquals("login:0", heard.get(0));
    }

    @Test
    public void unregisteringFromAPathWithNoListenersChangesNothing() {
        BaseMsgLooper looper = new BaseMsgLooper();
        final List<String> heard = new ArrayList<>();
        BaseMsgLooper.OnMsgListener login = msg -> heard.add("login");
        looper.registerMsgReceiver("/account/login", login);

        // Removing the listener from a path it was never on must leave its registration under
        // /account/login intact.
        looper.unregisterMsgReceiver("/diary/add", login);
        looper.sendMessage("/account/login", Message.obtain());

        assertEquals(1, heard.size());
    }
}
