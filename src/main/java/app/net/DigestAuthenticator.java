package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import app.support.AppConfig;
import app.support.StringUtils;

/**
 * Sends one request with HTTP Digest authentication. A first request without a body fetches the
 * challenge, and a second request on a fresh connection carries the Authorization header and the
 * real body. Only qop "auth" with nonce count 1 is produced.
 */
public class DigestAuthenticator {
    private URI uri;
    private String username;
    private String password;

    private String clientNonce;
    /**
     * Holds 62 characters: a-z, then 0-9, then A-Z.
     */
    private static final char[] ALPHABET;
    private static final SecureRandom RANDOM = new SecureRandom();
    // 1 = POST, otherwise GET
    private int requestMethod;

    private HttpURLConnection connection;

    static {
        ALPHABET = new char[62];
        int index = 0;
        for (char c = 'a'; c <= 'z'; c++) {
            ALPHABET[index++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            ALPHABET[index++] = c;
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            ALPHABET[index++] = c;
        }
    }

    public DigestAuthenticator(int method, URI uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
        // A 12-character client nonce is drawn once per instance, so every authenticate call on
        // this instance reuses it with nc=00000001.
        this.clientNonce = generateClientNonce(12);
        this.requestMethod = method;
    }

    private static String generateClientNonce(int length) {
        char[] nonce = new char[length];
        for (int i = 0; i < length; i++) {
            nonce[i] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
        }
        return new String(nonce);
    }

    private boolean isUnauthorized(HttpResponse response) {
        if (response == null) {
            return false;
        }

        return (response.getStatusCode() == 401);
    }

    /**
     * On the assumption that the server will accept the request upon second try, this method
     * computes the second-try response value. It only supports "auth" qop
     *
     * @param params parameters given from the server
     * @return computed response
     */
    private String computeResponse(Map<String, String> params) {
        /*
         * Digest algorithm with qop:
         *
         * HA1 = MD5(username + ":" + realm + ":" + password)
         * HA2 = MD5(method + ":" + path)
         * response = MD5(HA1 + ":" + nonce + ":" + nonce-count + ":" + client-nonce + ":" + qop
         * + ":" + HA2)
         */
        String ha1 = username + ":" + params.get("realm") + ":" + password;
        ha1 = md5(ha1);

        String path = requestUri();
        // Must match the verb set in openConnection, because the server hashes the method it
        // actually received.
        String method = (requestMethod == 1 ? "POST" : "GET");
        String ha2 = md5(method + ":" + path);
        // The nonce count is fixed at 00000001 and must equal the nc value written in
        // buildAuthorizationHeader. Of the qop options that the server offers, "auth" is taken.
        return md5(ha1 + ":" + params.get("nonce") + ":00000001" + ":" + clientNonce + ":auth"
                + ":" + ha2);
    }

    /**
     * Create md5 based on given source.
     *
     * @param src source
     * @return MD5 in String. Null if failed
     */
    private String md5(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII credentials are hashed in
            // that encoding.
            md5.update(src.getBytes());
            byte[] raw = md5.digest();
            return StringUtils.toHexString(raw);

        } catch (NoSuchAlgorithmException e) {
            // A null here makes authenticate return null instead of sending the second request.
            return null;
        }
    }

    private String getUserAgent() {
        return AppConfig.getSettings().getUserAgent();
    }

    /**
     * The URI of the request line that the connection sends: path and query, and "/" for an
     * empty path.
     */
    private String requestUri() {
        String file = connection.getURL().getFile();
        return file.isEmpty() ? "/" : file;
    }

    private void openConnection() throws IOException {
        URL url = new URL(uri.toString());
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", getUserAgent());
        connection.setRequestProperty("HOST", uri.getHost() + ":" + String.valueOf(uri.getPort()));
        // Both connecting and reading give up after 60 seconds.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        if (requestMethod == 1) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        } else {
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
        }
        connection.setDoInput(true);
    }

    private String buildAuthorizationHeader(Map<String, String> params, String responseValue) {
        StringBuilder builder = new StringBuilder();
        // The uri field must be the same path that was hashed into HA2 in computeResponse.
        builder.append("Digest ").append(StringUtils.buildAttribute("username", username, false))
                .append(StringUtils.buildAttribute("realm", params.get("realm"), false))
                .append(StringUtils.buildAttribute("nonce", params.get("nonce"), false))
                .append(StringUtils.buildAttribute("uri", requestUri(), false))
                .append(StringUtils.buildAttribute("cnonce", clientNonce, false)).append("nc=00000001,")
                .append(StringUtils.buildAttribute("response", responseValue, false));
        // The server's opaque value goes back unchanged.
        if (params.containsKey("opaque")) {
            builder.append(StringUtils.buildAttribute("opaque", params.get("opaque"), false));
        }
        builder.append(StringUtils.buildAttribute("qop", "auth", true));

        return builder.toString();
    }

    /**
     * Returns null when the first reply is not 401, carries no WWW-Authenticate header, or the
     * digest cannot be computed. Otherwise it returns the second reply whatever its status. params
     * is the form body and is sent only with the second request.
     */
    public HttpResponse authenticate(String params) throws IOException, LoginException {
        openConnection();

        // make first request,
        HttpResponse response = sendRequest("");

        // The first exchange is finished here, whatever its answer, and a new connection is
        // opened for the authorized request.
        connection.disconnect();
        connection = null;

        // check if auth required
        if (!isUnauthorized(response)) {
            return null;
        }

        // get www-authenticate response from header
        List<String> header = response.getHeaderValues("WWW-Authenticate");
        if (header == null) {
            return null;
        }

        String authenticate = null;
        // Of several WWW-Authenticate values, the last Digest one is used; Basic and other
        // schemes are passed over.
        for (String currentHeader : header) {
            if (currentHeader.regionMatches(true, 0, "Digest ", 0, "Digest ".length())) {
                authenticate = currentHeader;
            }
        }
        if (StringUtils.isEmpty(authenticate)) {
            return null;
        }

        // open another connection for second try
        openConnection();

        // Strips the scheme, "Digest ".
        Map<String, String> challenge = parseChallenge(authenticate.substring("Digest ".length()));

        String responseValue = computeResponse(challenge);
        if (StringUtils.isEmpty(responseValue)) {
            return null;
        }

        String authorization = buildAuthorizationHeader(challenge, responseValue);
        connection.setRequestProperty("Authorization", authorization);

        // repeat request with auth header
        HttpResponse authorizedResponse = sendRequest(params);

        connection.disconnect();
        connection = null;

        return authorizedResponse;
    }

    /**
     * For POST, a non-empty body is written form-encoded with an explicit Content-Length, and an
     * empty body writes nothing. The body is read only on 200. Other statuses keep their status
     * and headers but have a null body.
     */
    protected HttpResponse sendRequest(String params) throws IOException {
        if (requestMethod == 1) {
            byte[] data = params.getBytes("UTF-8");
            int len = data.length;
            // set post params
            if (len > 0) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(len));

                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }
        }
        int statuscode = connection.getResponseCode();

        String result = null;
        Map<String, List<String>> headers = connection.getHeaderFields();

        if (statuscode == HttpURLConnection.HTTP_OK) {
            try (InputStream is = connection.getInputStream()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                int cp;

                // Reads one char at a time until the end of the stream.
                while ((cp = in.read()) >= 0) {
                    sb.append((char) cp);
                }

                result = sb.toString();
            }
        }
        return new HttpResponse(statuscode, result, headers);
    }

    /**
     * Parse the attributes of a challenge header, given as comma separated key=value pairs whose
     * values are tokens or quoted strings. Commas inside quotes and '=' inside values are kept.
     *
     * @param challenge challenge header in string
     * @return Map of attributes
     * @throws LoginException if wrong format sent
     */
    protected Map<String, String> parseChallenge(String challenge) throws LoginException {
        Map<String, String> map = new HashMap<String, String>();
        // Splits at the commas that are followed by an even number of quotes, so not in a quote.
        String[] strArray = challenge.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");

        for (int i = 0; i < strArray.length; i++) {
            String[] arParam = strArray[i].trim().split("=", 2);
            if (arParam.length != 2) {
                // invalid format
                throw new LoginException();
            }
            String value = arParam[1].trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(arParam[0].trim(), value);
        }

        return map;
    }
}
