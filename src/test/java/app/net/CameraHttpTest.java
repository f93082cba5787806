/*
 * Each test starts a CameraStandIn that accepts the account admin1/secret1 and closes it
 * afterwards. DigestAuthenticator is exercised directly against it. request() runs
 * CameraLoginTask.doInBackground synchronously on the test thread with a callback that ignores
 * everything, so only the returned LoginResult is checked. The error codes checked are: 1 with
 * M002_001 for a refused login, an unexpected return value or a status other than 200; 3 with
 * M002_002 when no camera answers; 2 with M002_005 when the camera is already in use.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.AppConfig;
import app.ui.base.ProgressTask;
import app.xml.NameValueList;
import camera.CameraStandIn;
import jp.co.minovan.cctvviewer.R;

/** Digest login and the result branches of a camera request, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraHttpTest {

    private CameraStandIn camera;

    @Before
    public void start() throws Exception {
        AppConfig.configure(RuntimeEnvironment.getApplication());
        camera = new CameraStandIn(0, 0, "admin1", "secret1");
    }

    @After
    public void stop() throws Exception {
        camera.close();
    }

    private URI uri(String path) throws Exception {
        // Built from parts, so passing an empty path gives a URI with no path at all, which one
        // test relies on.
        return new URI("http", null, "127.0.0.1", camera.webPort(), path, null, null);
    }

    /** Runs one request as the live view does, for a caller that holds no token. */
    private LoginResult request(String path, String password, String extra) {
        LoginCallback<LoginResult> callback = new LoginCallback<LoginResult>() {
            public void onError(int errorCode, int messageId) {
            }

            public void onSuccess(NameValueList response) {
            }

            public void attachTask(ProgressTask<LoginResult> task) {
            }
        };
        // Calling doInBackground directly skips any executor, so the result is ready when the call
        // returns.
        return new CameraLoginTask(callback).doInBackground("127.0.0.1", String.valueOf(camera.webPort()),
                path, "admin1", password, extra);
    }

    private static void assertError(LoginResult result, int code, int message) {
        assertTrue(result.hasError());
        assertEquals(code, result.getErrorCode());
        assertEquals(message, result.getMessageId());
    }

    @Test
    public void digestAnswerIsAcceptedOnlyWithTheRightPassword() throws Exception {
        HttpResponse right = new DigestAuthenticator(1, uri("/cgi-bin/login.cgi"), "admin1", "secret1")
                .authenticate("userId=dummyid&pass=dummypass");
        assertEquals(200, right.getStatusCode());
        assertTrue(right.getBody().contains("<ReturnValue>0</ReturnValue>"));

        HttpResponse wrong = new DigestAuthenticator(1, uri("/cgi-bin/login.cgi"), "admin1", "secret2")
                .authenticate("userId=dummyid&pass=dummypass");
        // A wrong password comes back as a 401 response rather than as an exception.
        assertEquals(401, wrong.getStatusCode());

        HttpResponse root = new DigestAuthenticator(1, uri(""), "admin1", "secret1").authenticate("");
        assertEquals("an empty path is answered as the \"/\" that the request line names", 404,
                root.getStatusCode());
    }

    @Test
    public void challengeValuesAreTokensOrQuotedStrings() throws Exception {
        DigestAuthenticator digest = new DigestAuthenticator(1, uri("/"), "admin1", "secret1");
        // Quoted values lose their quotes but keep inner commas and '=' signs, as in
        // "auth,auth-int" and "ab12=="; the unquoted token MD5 is taken as it is.
        Map<String, String> challenge = digest.parseChallenge(
                "realm=\"camera\", qop=\"auth,auth-int\", algorithm=MD5, nonce=\"ab12==\"");
        assertEquals("camera", challenge.get("realm"));
        assertEquals("auth,auth-int", challenge.get("qop"));
        assertEquals("MD5", challenge.get("algorithm"));
        assertEquals("ab12==", challenge.get("nonce"));
        try {
            // A bare name with no '=' and no value makes the whole challenge fail with
            // LoginException.
            digest.parseChallenge("realm=\"camera\", stale");
            fail("a name without a value accepted");
        } catch (LoginException expected) {
            // refused
        }
    }

    @Test
    public void loginRoundErrors() throws Exception {
        assertError(request("/cgi-bin/live.cgi", "secret2", null), 1, R.array.M002_001);

        camera.close();
        // With the camera closed, the connection itself fails, which gives code 3 rather than 1.
        assertError(request("/cgi-bin/live.cgi", "secret1", null), 3, R.array.M002_002);
    }

    @Test
    public void cameraInUseAnswers8AndThatIsARefusal() {
        // The first request succeeds and leaves the camera in use, so the identical second request
        // is refused with code 2.
        assertFalse(request("/cgi-bin/live.cgi", "secret1", null).hasError());
        assertError(request("/cgi-bin/live.cgi", "secret1", null), 2, R.array.M002_005);
    }

    @Test
    public void otherReturnValueIsAnError() {
        // The camera answers DispSize=9 with a return value that is neither success nor in-use, so
        // it falls to the general error, code 1.
        assertError(request("/cgi-bin/dispsize.cgi", "secret1", "DispSize=9"), 1, R.array.M002_001);
    }

    @Test
    public void statusOtherThan200IsAnError() {
        // An unknown path gives a non-200 status, which maps to the same code 1 as a refused
        // login.
        assertError(request("/cgi-bin/nothing.cgi", "secret1", null), 1, R.array.M002_001);
    }
}
