/*
 * Sends requests from BaseEngine through a real HTTP exchange with a JDK HttpServer on a loopback
 * port. Each test puts the JSON body for a path in mReplies and starts a request through the
 * engine. await then registers a listener for the API path on the engine's message looper and
 * pumps the main looper until the reply arrives. mHeard records the method, the path and one
 * request header for each call.
 */
package com.health.client.common.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.health.client.common.engine.dao.WorkspaceDao;
import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;
import com.jalvofen.health.user.api.IOauth;
import com.jalvofen.health.user.api.IUserWorkspace;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests through the real HttpCommand to a local HTTP server; replies reach the listeners that
 * are registered on the engine's BaseMsgLooper under the request's path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCommandTest {

    private HttpServer mServer;
    private final Map<String, String> mReplies = new HashMap<>();
    private final List<String> mHeard = new ArrayList<>();
    private BaseEngine mEngine;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // host is set.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mHeard.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("eslupnek"));
            // A path with no prepared reply gets status E00001, which the engine delivers as an
            // error, as errorStatusArrivesAsError shows.
            byte[] body = mReplies.getOrDefault(path, "{\"status\":\"E00001\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();

        // The engine as the app's Application built it, pointed at this server.
        mEngine = BaseEngine.singleton();
        mEngine.getConfig().setHost("http://127.0.0.1:" + mServer.getAddress().getPort() + "/health-user/app");
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private Message await(String path) {
        final Message[] got = new Message[1];
        // The listener stores a copy made with Message.obtain in a one-element array, which the
        // lambda can write even though the local itself is effectively final.
        mEngine.getMsgLooper().registerMsgReceiver(path, msg -> got[0] = Message.obtain(msg));
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 seconds, because the reply
        // comes from a request thread and only reaches listeners once posted to the main looper.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertNotNull("no reply on " + path, got[0]);
        return got[0];
    }

    @Test
    public void tokenReplyIsParsedAndStored() {
        mReplies.put("/health-user/app/oauth/token/get", "{\"status\":\"E00000\",\"info\":\"tok-1\"}");

        mEngine.doAuth();
        Message msg = await(IOauth.API_OAUTH_TOKEN_GET);

        assertEquals(0, msg.arg1);
        assertEquals("tok-1", ((InfoRes<?>) msg.obj).getInfo());
        assertEquals("tok-1", mEngine.getConfig().getToken());
        // The token request carries no eslupnek header, so getFirst returns null and the record
        // ends in the text null.
        assertEquals("POST /health-user/app/oauth/token/get null", mHeard.get(0));
    }

    @Test
    public void workspacePageIsDeliveredAndStored() {
        mEngine.getConfig().setToken("tok-2");
        // The user id is set so the stored workspace rows can be queried under u1 afterwards.
        mEngine.getConfig().setUserInfo(GsonUtil.createGson().fromJson("{\"userId\":\"u1\"}", UserInfo.class));
        mReplies.put("/health-user/app/user/workspace/show", "{\"status\":\"E00000\",\"list\":[{\"id\":\"7\",\"type\":2,"
                + "\"content\":\"{}\",\"updateTime\":\"2024-05-01 10:00:00.0\"}]}");

        mEngine.getWorkspaceMgr().requestWorkspaceShow("", false);
        Message msg = await(IUserWorkspace.API_USER_WORKSPACE_SHOW);

        assertEquals(0, msg.arg1);
        assertEquals("7", ((ListRes<WorkspaceInfo>) msg.obj).getList().get(0).getId());
        assertEquals("GET /health-user/app/user/workspace/show tok-2", mHeard.get(0));
        // Besides delivering the page, the engine must write it to WorkspaceDao under the user id,
        // keeping the updateTime string exactly as sent.
        List<WorkspaceInfo> stored = WorkspaceDao.getInstance().queryList(new String[]{"u1"});
        assertEquals(1, stored.size());
        assertEquals("2024-05-01 10:00:00.0", stored.get(0).getUpdateTime());
    }

    @Test
    public void errorStatusArrivesAsError() {
        mEngine.getConfig().setToken("tok-3");
        mReplies.put("/health-user/app/user/workspace/show", "{\"status\":\"E00001\",\"descr\":\"failed\"}");

        mEngine.getWorkspaceMgr().requestWorkspaceShow("", false);
        Message msg = await(IUserWorkspace.API_USER_WORKSPACE_SHOW);

        // Only a nonzero arg1 is required; the server's status code is passed through in the
        // message data under error_code.
        assertTrue(msg.arg1 != 0);
        assertEquals("E00001", msg.getData().getString("error_code"));
    }
}
