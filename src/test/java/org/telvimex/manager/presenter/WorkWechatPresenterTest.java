/*
 * Exercises WorkWechatPresenter end to end against a local HTTP API server, started once per class
 * on a free port. System properties point WorkWechatRequest at that server. Each test fetches its
 * own access token first, because the server accepts only tokens it issued. Error answers are
 * expected as null. Tests that change System.out or the corp secret restore them in finally
 * blocks, since both are JVM-wide state shared with the other tests.
 */
package org.telvimex.manager.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telvimex.stub.WorkWechatApiStub;

/**
 * WorkWechatPresenter的各项功能，请求本机上的企业微信API替身（stubs/api）
 */
public class WorkWechatPresenterTest {
    private static final List<String> DEMO_USER = Collections.singletonList("demo_user");
    private static HttpServer server;

    @BeforeClass
    public static void startStub() throws Exception {
        server = WorkWechatApiStub.start(0);
        // WorkWechatRequest reads settings per request, with system properties first. Setting
        // these before any test therefore sends every call to the local server with the corp
        // file's credentials.
        System.setProperty("workwechat.url", "http://localhost:" + server.getAddress().getPort());
        System.setProperty("workwechat.corpid", WorkWechatApiStub.CORP.getProperty("corpid"));
        System.setProperty("workwechat.corpsecret", WorkWechatApiStub.CORP.getProperty("corpsecret"));
    }

    @AfterClass
    public static void stopStub() {
        server.stop(0);
    }

    private static String configContactWay(String accessToken, List<String> user) {
        // Type "1" and scene "2" are the single-person and QR-code codes of
        // ParamOfTypeAndSceneEnum.
        return WorkWechatPresenter.doConfigContactWay(accessToken, "1", "2", user, null);
    }

    @Test
    public void getsAccessToken() {
        assertNotNull(WorkWechatPresenter.doGetWorkWechatAccessToken());
    }

    @Test
    public void configuresContactWayAndGetsItsQrCode() {
        String accessToken = WorkWechatPresenter.doGetWorkWechatAccessToken();
        String configId = configContactWay(accessToken, DEMO_USER);
        assertNotNull(configId);
        String qrcode = WorkWechatPresenter.getContactWay(accessToken, configId);
        // The local server builds each qr_code URL from its config_id, so containment shows the
        // text came from this configuration. The first argument prints the returned text if the
        // assertion fails.
        assertTrue(qrcode, qrcode.contains(configId));
    }

    @Test
    public void getsUserIdByPhoneNumber() {
        // Expects the corp properties to list member demo_user with this mobile. The server
        // answers with the key minus its "member." prefix.
        assertEquals("demo_user", WorkWechatPresenter.getUserIdByPhoneNumber(WorkWechatPresenter.doGetWorkWechatAccessToken(), "13800000000"));
    }

    @Test
    public void mainPrintsEachResult() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            WorkWechatPresenter.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main does not leave later tests printing into
            // the buffer.
            System.setOut(out);
        }
        // \R splits on any line break, so Windows and Unix line ends both give the expected four
        // lines.
        String[] lines = printed.toString(StandardCharsets.UTF_8).split("\\R");
        assertEquals(4, lines.length);
        assertFalse(Arrays.asList(lines).contains("null"));
        assertEquals("demo_user", lines[3]);
    }

    @Test
    public void wrongCorpSecretGivesNoAccessToken() {
        System.setProperty("workwechat.corpsecret", "wrong");
        try {
            assertNull(WorkWechatPresenter.doGetWorkWechatAccessToken());
        } finally {
            // System properties are JVM-wide, so without this reset every later token request in
            // the run would be refused.
            System.setProperty("workwechat.corpsecret", WorkWechatApiStub.CORP.getProperty("corpsecret"));
        }
    }

    @Test
    public void refusesInvalidContactWayParams() {
        String accessToken = WorkWechatPresenter.doGetWorkWechatAccessToken();
        assertNull(configContactWay("", DEMO_USER));
        assertNull(WorkWechatPresenter.doConfigContactWay(accessToken, "", "2", DEMO_USER, true));
        // The local server accepts any numeric type and scene and an empty user list. The nulls
        // expected for "3" and for Collections.emptyList() must therefore come from the
        // presenter's own checks.
        assertNull(WorkWechatPresenter.doConfigContactWay(accessToken, "3", "2", DEMO_USER, true));
        assertNull(WorkWechatPresenter.doConfigContactWay(accessToken, "1", "", DEMO_USER, true));
        assertNull(WorkWechatPresenter.doConfigContactWay(accessToken, "1", "3", DEMO_USER, true));
        assertNull(configContactWay(accessToken, Collections.emptyList()));
        assertNull(configContactWay(accessToken, List.of("demo_user", "li_lei")));
        // 不是企业成员的用户
        assertNull(configContactWay(accessToken, List.of("nobody")));
    }

    @Test
    public void emptyOrUnknownArgumentsGiveNull() {
        String accessToken = WorkWechatPresenter.doGetWorkWechatAccessToken();
        assertNull(WorkWechatPresenter.getContactWay(accessToken, ""));
        // Neither config id is in the server's map, so both get errcode 40058. The unknown mobile
        // below gets 46004, and the unissued token gets 40014.
        assertNull(WorkWechatPresenter.getContactWay(accessToken, "unknown"));
        assertNull(WorkWechatPresenter.getUserIdByPhoneNumber(accessToken, ""));
        assertNull(WorkWechatPresenter.getUserIdByPhoneNumber(accessToken, "13000000000"));
        // 替身未签发的access_token
        assertNull(WorkWechatPresenter.getUserIdByPhoneNumber("not-issued", "13800000000"));
    }
}
