/*
 * Runs a two-step camera request in the background and reports the outcome to its callback. When
 * no token is known, it first posts to the configured login CGI, reads the netMID token and
 * authority from the XML answer, and stores both in the callback if that is a LiveActivity. It
 * then posts the token plus optional extra parameters to the requested path. Both steps go through
 * Digest authentication, and failures become an error code with a message array resource.
 * onPostExecute hands the result to onError or onSuccess.
 */
package app.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import javax.security.auth.login.LoginException;

import app.support.AppConfig;
import app.support.StringUtils;
import app.ui.base.ProgressTask;
import app.xml.NameValueList;
import app.xml.XmlParser;
import jp.co.minovan.cctvviewer.R;
import jp.co.minovan.cctvviewer.activity.LiveActivity;

public class CameraLoginTask extends ProgressTask<LoginResult> {

    public CameraLoginTask(LoginCallback<LoginResult> callback) {
        super(callback);
    }

    /**
     * params are host, port as a decimal string, target path, user name, password and optional
     * pre-encoded extra parameters, read in that order by index.
     */
    @Override
    protected LoginResult doInBackground(String... params) {
        String token = null;
        if (getCallback() instanceof LiveActivity)
            token = ((LiveActivity) getCallback()).getToken();
        XmlParser xmlParser = new XmlParser();

        URI requestUri;
        HttpResponse response;

        // The login step runs only without a token, so a LiveActivity that already holds one goes
        // straight to the target request.
        if (StringUtils.isEmpty(token)) {
            try {
                requestUri = new URI(AppConfig.getSettings().getBaseScheme(), null,
                        params[0], Integer.parseInt(params[1]), AppConfig.getSettings().getLoginCgi(), null, null);
            } catch (URISyntaxException use) {
                use.printStackTrace();
                return LoginResult.error(2, R.array.M999_002);
            }

            DigestAuthenticator request = new DigestAuthenticator(1, requestUri,
                    params[3], params[4]);

            StringBuilder builder = new StringBuilder();
            // The form body carries fixed userId/pass values; the real credentials travel in the
            // Digest header built from params[3] and params[4].
            StringUtils.appendParam(builder, StringUtils.formatPair("userId", "dummyid"));
            StringUtils.appendParam(builder, StringUtils.formatPair("pass", "dummypass"));

            try {
                response = request.authenticate(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
                return LoginResult.error(3, R.array.M002_002);
            } catch (LoginException e) {
                e.printStackTrace();
                return LoginResult.error(3, R.array.M002_002);
            }

            // authenticate yields null when the server did not answer 401 with a Digest challenge,
            // or when no response hash could be computed; this is reported with code 3.
            if (response == null) {
                return LoginResult.error(3, R.array.M002_002);
            }

            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return LoginResult.error(1, R.array.M002_001);
            }

            NameValueList result = xmlParser.parse(response);
            String retVal = result.getValue("Results", "Result", "ReturnValue");
            token = result.getValue("Results", "Result", "netMID");
            String userAuth = result.getValue("Results", "Result", "authority");
            // ReturnValue "8" maps to code 2 with M002_005, while "1" and any other value except
            // "0" map to code 1 with M002_001; only "0" continues.
            if (retVal.equals("8")) {
                return LoginResult.error(2, R.array.M002_005);
            } else if (retVal.equals("1")) {
                return LoginResult.error(1, R.array.M002_001);
            } else if (!retVal.equals("0")) {
                return LoginResult.error(1, R.array.M002_001);
            } else {
                // The token and authority are kept only after a "0" result, and only when the
                // callback is a LiveActivity.
                if (getCallback() instanceof LiveActivity) {
                    ((LiveActivity) getCallback()).setToken(token);
                    ((LiveActivity) getCallback()).setUserAuth(userAuth);
                }
            }
        }

        try {
            requestUri = new URI(AppConfig.getSettings().getBaseScheme(), null,
                    params[0], Integer.parseInt(params[1]), params[2], null, null);
        } catch (URISyntaxException use) {
            use.printStackTrace();
            return LoginResult.error(2, R.array.M999_002);
        }

        DigestAuthenticator request = new DigestAuthenticator(1, requestUri,
                params[3], params[4]);

        StringBuilder builder = new StringBuilder();

        // The token, whether fresh from login or already held by the activity, leads the body;
        // params[5] follows only when non-empty.
        StringUtils.appendParam(builder, StringUtils.formatPair("netMID", token));

        if (StringUtils.isNotEmpty(params[5])) {
            StringUtils.appendParam(builder, params[5]);
        }

        try {
            response = request.authenticate(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return LoginResult.error(2, R.array.M002_002);
        } catch (LoginException e) {
            e.printStackTrace();
            return LoginResult.error(2, R.array.M002_002);
        }

        // In this step a null response carries M999_002, while the exceptions above carry
        // M002_002, both with code 2.
        if (response == null) {
            return LoginResult.error(2, R.array.M999_002);
        }

        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return LoginResult.error(1, R.array.M002_001);
        }

        NameValueList result = xmlParser.parse(response);
        String retVal = result.getValue("Results", "Result", "ReturnValue");

        if (retVal.equals("8")) {
            return LoginResult.error(2, R.array.M002_005);
        } else if (retVal.equals("1")) {
            return LoginResult.error(1, R.array.M002_001);
        } else if (!retVal.equals("0")) {
            return LoginResult.error(1, R.array.M002_001);
        }
        // Success carries the whole parsed XML list of the target request, not of the login step.
        return LoginResult.success(result);
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        super.onPostExecute(result);

        // Every error path above uses code 1, 2 or 3, so a nonzero code reliably marks failure
        // here.
        if (result.hasError()) {
            getCallback().onError(result.getErrorCode(), result.getMessageId());
        } else {
            getCallback().onSuccess(result.getResponse());
        }
    }
}
