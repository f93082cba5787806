package camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the network camera the app talks to; it is not part of the app. It answers the
 * camera's HTTP CGI paths with Digest authentication and XML results, and serves one RTSP session
 * at a time with interleaved RTP over TCP: G.711 u-law sound of a tone on channel 0 and H.264 of a
 * moving test picture (colour bars with a black square sliding over them, one slice a picture,
 * single NAL or FU-A packets) on channel 2, both made
 * as it goes by Debian's ffmpeg (libx264 and pcm_mulaw). It binds to 127.0.0.1 only and prints
 * each request it handles.
 *
 * <pre>java stubs/camera/CameraStandIn.java WEB_PORT RTSP_PORT USER PASSWORD</pre>
 */
public class CameraStandIn implements Closeable {

    static final String LOGIN = "/cgi-bin/login.cgi";
    static final String CONTROL = "/cgi-bin/control.cgi";
    static final String LIVE = "/cgi-bin/live.cgi";
    static final String DEVICE = "/cgi-bin/device.cgi";
    static final String PTZ = "/cgi-bin/ptz.cgi";
    static final String DISPLAY_SIZE = "/cgi-bin/dispsize.cgi";
    static final String REALM = "camera";
    static final String PC_NAME = "CAM01";

    private final InetAddress address = InetAddress.getLoopbackAddress();
    private final ServerSocket web;
    private final ServerSocket rtsp;
    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final List<String> nonces = Collections.synchronizedList(new ArrayList<String>());
    /** Sent with every challenge; an answer must return it unchanged. */
    private final String opaque = token();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());
    /** netMID of the viewer logged in, or null. One viewer at a time. */
    private volatile String session;
    private volatile int width = 720;
    private volatile int height = 480;

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                args[2], args[3]);
        System.out.println("camera stand-in: web " + camera.webPort() + ", rtsp " + camera.rtspPort());
        Thread.currentThread().join();
    }

    /** Binds both ports (0 takes a free one) and starts serving. */
    public CameraStandIn(int webPort, int rtspPort, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        web = new ServerSocket(webPort, 50, address);
        rtsp = new ServerSocket(rtspPort, 50, address);
        accept(web, true);
        accept(rtsp, false);
    }

    public int webPort() {
        return web.getLocalPort();
    }

    public int rtspPort() {
        return rtsp.getLocalPort();
    }

    /** The requests handled so far, as printed. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() throws IOException {
        web.close();
        rtsp.close();
        synchronized (open) {
            for (Socket socket : open) {
                socket.close();
            }
        }
    }

    private void print(String line) {
        log.add(line);
        System.out.println("camera: " + line);
    }

    private void accept(final ServerSocket server, final boolean http) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            if (http) {
                                serveHttp(s);
                            } else {
                                new RtspSession(s).serve();
                            }
                        } catch (IOException e) {
                            // the peer went away
                        } finally {
                            open.remove(socket);
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------- HTTP

    /** Request line, headers (lower-case names) and body of one message. */
    private static final class Message {
        String line;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return bytes.size() == 0 ? null : bytes.toString("UTF-8");
            }
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return bytes.toString("UTF-8");
    }

    private static Message readMessage(InputStream in) throws IOException {
        Message message = new Message();
        message.line = readLine(in);
        if (message.line == null) {
            return null;
        }
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                message.headers.put(header.substring(0, colon).trim().toLowerCase(),
                        header.substring(colon + 1).trim());
            }
        }
        String length = message.headers.get("content-length");
        if (length != null) {
            message.body = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < message.body.length) {
                int n = in.read(message.body, read, message.body.length - read);
                if (n < 0) {
                    throw new IOException("short body");
                }
                read += n;
            }
        }
        return message;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks an Authorization header against this camera's own user and password, and its uri
     * against the request line's.
     */
    private boolean authorized(String method, String path, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : authorization.substring(7).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        String nonce = fields.get("nonce");
        if (!user.equals(fields.get("username")) || nonce == null || !nonces.contains(nonce)
                || !path.equals(fields.get("uri")) || !opaque.equals(fields.get("opaque"))) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + fields.get("uri"));
        String expected = md5(ha1 + ":" + nonce + ":" + fields.get("nc") + ":" + fields.get("cnonce")
                + ":" + fields.get("qop") + ":" + ha2);
        return expected.equals(fields.get("response"));
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void serveHttp(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        Message request = readMessage(in);
        if (request == null) {
            return;
        }
        String[] line = request.line.split(" ");
        String method = line[0];
        String path = line[1];
        String body = new String(request.body, StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        if (!authorized(method, path, request.headers.get("authorization"))) {
            byte[] random = new byte[16];
            this.random.nextBytes(random);
            String nonce = Base64.getEncoder().encodeToString(random);
            nonces.add(nonce);
            print("HTTP " + method + " " + path + " -> 401");
            respond(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"" + REALM + "\"\r\n"
                    + "WWW-Authenticate: Digest realm=\"" + REALM + "\", qop=\"auth,auth-int\", algorithm=MD5, nonce=\""
                    + nonce + "\", opaque=\"" + opaque + "\"\r\n", "");
            return;
        }
        print("HTTP " + method + " " + path + " " + body);
        Map<String, String> fields = form(body);
        StringBuilder result = new StringBuilder();
        if (path.equals(LOGIN)) {
            if (session != null) {
                result.append(value("ReturnValue", "8"));
            } else {
                session = token();
                result.append(value("ReturnValue", "0")).append(value("netMID", session))
                        .append(value("authority", "1"));
            }
        } else if (!path.equals(CONTROL) && !path.equals(LIVE) && !path.equals(DEVICE)
                && !path.equals(PTZ) && !path.equals(DISPLAY_SIZE)) {
            respond(out, "404 Not Found", "", "");
            return;
        } else if (session == null || !session.equals(fields.get("netMID"))) {
            result.append(value("ReturnValue", "1"));
        } else if (path.equals(DISPLAY_SIZE)) {
            String size = fields.get("DispSize");
            if ("2".equals(size) || "3".equals(size)) {
                width = "2".equals(size) ? 720 : 360;
                height = "2".equals(size) ? 480 : 240;
                result.append(value("ReturnValue", "0")).append(value("ImageX", String.valueOf(width)))
                        .append(value("ImageY", String.valueOf(height))).append(value("FullHD", "0"));
            } else {
                result.append(value("ReturnValue", "9"));
            }
        } else if (path.equals(LIVE)) {
            result.append(value("ReturnValue", "0")).append(value("IPADDR", address.getHostAddress()))
                    .append(value("RSTP_PORT", String.valueOf(rtspPort()))).append(value("PCNAME", PC_NAME));
        } else {
            if (path.equals(CONTROL)) {
                session = null;
            }
            result.append(value("ReturnValue", "0"));
        }
        respond(out, "200 OK", "Content-Type: text/xml; charset=UTF-8\r\n",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Results><Result>" + result + "</Result></Results>");
    }

    private static String value(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static void respond(OutputStream out, String status, String headers, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    // ---------------------------------------------------------------- RTSP

    private final class RtspSession {
        private final Socket socket;
        private final OutputStream out;
        private final String id = token();
        private final List<Process> encoders = new ArrayList<>();
        private boolean sound;
        private boolean video;

        RtspSession(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void serve() throws IOException {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            try {
                Message request;
                while ((request = readMessage(in)) != null) {
                    String[] line = request.line.split(" ");
                    print("RTSP " + line[0] + " " + line[1]);
                    String cseq = "CSeq: " + request.headers.get("cseq") + "\r\n";
                    String base = "rtsp://" + address.getHostAddress() + ":" + rtspPort() + "/" + PC_NAME + "_LIVE";
                    if (line[0].equals("DESCRIBE")) {
                        if (!line[1].equals(base)) {
                            reply("404 NotFound", cseq, "");
                            continue;
                        }
                        reply("200 OK", cseq + "Content-Type: application/sdp\r\n", "v=0\r\n"
                                + "o=- 0 0 IN IP4 " + address.getHostAddress() + "\r\ns=Live\r\nt=0 0\r\n"
                                + "m=audio 0 RTP/AVP 0\r\na=control:" + base + "/trackID=0\r\n"
                                + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:" + base + "/trackID=1\r\n"
                                + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:" + base + "/trackID=2\r\n");
                    } else if (line[0].equals("SETUP")) {
                        sound |= line[1].endsWith("trackID=0");
                        video |= !line[1].endsWith("trackID=0");
                        reply("200 OK", cseq + "Transport: " + request.headers.get("transport") + "\r\nSession: "
                                + id + ";timeout=60\r\n", "");
                    } else if (line[0].equals("PLAY")) {
                        reply("200 OK", cseq + "Session: " + id + "\r\n", "");
                        play();
                    } else if (line[0].equals("TEARDOWN")) {
                        reply("200 OK", cseq + "Session: " + id + "\r\n", "");
                        return;
                    } else {
                        reply("405 MethodNotAllowed", cseq, "");
                    }
                }
            } finally {
                for (Process encoder : encoders) {
                    encoder.destroy();
                }
            }
        }

        private void reply(String status, String headers, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(("RTSP/1.0 " + status + "\r\n" + headers + (bytes.length > 0 ? "Content-Length: "
                        + bytes.length + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            }
        }

        private void play() throws IOException {
            if (sound) {
                Process tone = encoder("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                        "-ac", "1", "-f", "mulaw", "-");
                stream(() -> sendSound(tone.getInputStream()));
            }
            if (video) {
                int w = width;
                int h = height;
                Process picture = encoder("-f", "lavfi", "-i", "smptebars=size=" + w + "x" + h
                        + ":rate=10[bars];color=c=black:size=40x40:rate=10[box];"
                        + "[bars][box]overlay=x=mod(t*120\\,W-w):y=H/10:shortest=1",
                        "-c:v", "libx264", "-preset", "ultrafast", "-tune", "zerolatency",
                        "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-g", "10",
                        "-x264-params", "repeat-headers=1:sliced-threads=0:threads=1", "-f", "h264", "-");
                stream(() -> sendVideo(picture.getInputStream()));
            }
        }

        private Process encoder(String... args) throws IOException {
            List<String> command = new ArrayList<>();
            Collections.addAll(command, "ffmpeg", "-nostdin", "-loglevel", "error", "-re");
            Collections.addAll(command, args);
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            encoders.add(process);
            return process;
        }

        private void stream(StreamBody body) {
            Thread thread = new Thread(() -> {
                try {
                    body.run();
                } catch (IOException e) {
                    // the session ended
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /** 20 ms of u-law (160 bytes) a packet, payload type 0. */
        private void sendSound(InputStream mulaw) throws IOException {
            byte[] samples = new byte[160];
            int sequence = 0;
            int timestamp = 0;
            while (readFully(mulaw, samples)) {
                send(0, rtp(0, false, sequence++, timestamp, samples, 0, samples.length, null));
                timestamp += samples.length;
            }
        }

        /** Annex B from the encoder, cut at start codes, as single NAL or FU-A packets. */
        private void sendVideo(InputStream encoded) throws IOException {
            InputStream h264 = new BufferedInputStream(encoded);
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            int zeros = 0;
            int[] sequence = {0};
            int timestamp = 0;
            int c;
            while ((c = h264.read()) >= 0) {
                if (c == 1 && zeros >= 2) {
                    byte[] bytes = nal.toByteArray();
                    int end = bytes.length - Math.min(zeros, 3);
                    if (end > 0) {
                        timestamp += sendNal(bytes, end, sequence, timestamp);
                    }
                    nal.reset();
                    zeros = 0;
                    continue;
                }
                zeros = c == 0 ? zeros + 1 : 0;
                nal.write(c);
            }
        }

        /** Returns how far the timestamp moves: one 10 fps frame after a picture slice. */
        private int sendNal(byte[] nal, int length, int[] sequence, int timestamp) throws IOException {
            int type = nal[0] & 0x1F;
            boolean picture = type == 1 || type == 5;
            int mtu = 1400;
            if (length <= mtu) {
                send(2, rtp(96, picture, sequence[0]++, timestamp, nal, 0, length, null));
            } else {
                for (int offset = 1; offset < length; offset += mtu) {
                    int size = Math.min(mtu, length - offset);
                    boolean last = offset + size >= length;
                    byte[] fu = {(byte) ((nal[0] & 0xE0) | 28),
                            (byte) ((offset == 1 ? 0x80 : 0) | (last ? 0x40 : 0) | type)};
                    send(2, rtp(96, picture && last, sequence[0]++, timestamp, nal, offset, size, fu));
                }
            }
            return picture ? 9000 : 0;
        }

        private byte[] rtp(int payloadType, boolean marker, int sequence, int timestamp,
                           byte[] data, int offset, int length, byte[] prefix) {
            int head = prefix == null ? 0 : prefix.length;
            byte[] packet = new byte[12 + head + length];
            packet[0] = (byte) 0x80;
            packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
            packet[2] = (byte) (sequence >> 8);
            packet[3] = (byte) sequence;
            for (int i = 0; i < 4; i++) {
                packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                packet[8 + i] = (byte) (id.hashCode() >> (24 - 8 * i));
            }
            if (prefix != null) {
                System.arraycopy(prefix, 0, packet, 12, head);
            }
            System.arraycopy(data, offset, packet, 12 + head, length);
            return packet;
        }

        private void send(int channel, byte[] packet) throws IOException {
            synchronized (out) {
                out.write(new byte[] {'$', (byte) channel, (byte) (packet.length >> 8), (byte) packet.length});
                out.write(packet);
                out.flush();
            }
        }
    }

    private interface StreamBody {
        void run() throws IOException;
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
