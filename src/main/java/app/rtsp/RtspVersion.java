/*
 * Immutable protocol version such as RTSP/1.0, built either from text like a reply's status-line
 * field or from its parts, and normalized to protocol, major and minor. text is always rebuilt
 * from those parts, so equals, hashCode and compareTo agree on versions that differ only in
 * spelling.
 */
package app.rtsp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RTSP版本
 */

public class RtspVersion implements Comparable<RtspVersion> {
    public RtspVersion(String text) {
        if (text == null) { throw new NullPointerException("text"); }
        // Trimmed and upper-cased, so ' rtsp/1.0' is accepted as 'RTSP/1.0'.
        text = text.trim().toUpperCase();
        if (text.length() == 0) { throw new IllegalArgumentException("empty text"); }

        MatchText m = new MatchText(text);
        // The whole text must match: '1.0' or 'RTSP/1' is rejected, while 'RTSP/01.00' becomes
        // RTSP, 1, 0 with text 'RTSP/1.0'. Digit runs too long for an int make parseInt throw
        // NumberFormatException.
        if (!m.matches()) { throw new IllegalArgumentException("invalid version format: " + text); } else {
        	//正表式
            this.protocol = m.protocol();
            this.major = m.majorVersion();
            this.minor = m.minorVersion();
            this.text = this.protocol + '/' + this.major + '.' + this.minor;
        }
    }

    public RtspVersion(String protocolName, int major, int minor) {
        if (protocolName == null) { throw new NullPointerException("protocolName"); }
        protocolName = protocolName.trim().toUpperCase();
        if (protocolName.length() == 0) { throw new IllegalArgumentException("empty protocolName"); }
        for (int i = 0; i < protocolName.length(); i++) {
            if (Character.isISOControl(protocolName.charAt(i)) || Character.isWhitespace(protocolName.charAt(i))) {
                throw new IllegalArgumentException("invalid character in protocolName");
            } }
        if (major < 0) { throw new IllegalArgumentException("negative majorVersion"); }
        if (minor < 0) { throw new IllegalArgumentException("negative minorVersion"); }
        this.protocol = protocolName;
        this.major = major;
        this.minor = minor;
        this.text = this.protocol + '/' + major + '.' + minor;
    }

    @Override
    public int compareTo(RtspVersion o) {
        int v = this.getProtocol().compareTo(o.getProtocol());
        if (v != 0) { return v; }
        // Protocol first, then major, then minor; subtraction is safe because neither constructor
        // lets a negative number through.
        v = this.getMajor() - o.getMajor();
        if (v != 0) { return v; }
        return this.getMinor() - o.getMinor();
    }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }

    public String getProtocol() { return protocol; }

    public String getText() { return text; }

    @Override
    public boolean equals(Object o) {if (!(o instanceof RtspVersion)) { return false;} RtspVersion that = (RtspVersion) o;
        return getMinor() == that.getMinor() && getMajor() == that.getMajor() && getProtocol().equals(that.getProtocol());}

    @Override
    public int hashCode() { return getText().hashCode(); }
        
    @Override
    public String toString() { return getText(); }

    //バージョン書式
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\S+)/(\\d+)\\.(\\d+)");

    /**
     * The version used for every request RtspClient builds.
     */
    public static final RtspVersion RTSP_1_0 = new RtspVersion("RTSP", 1, 0);

    private final String protocol;
    private final int major;
    private final int minor;
    private final String text;

    /**
     * Thin wrapper over one Matcher: matches must succeed before the group accessors are called,
     * since Matcher.group throws IllegalStateException without a successful match.
     */
    private static class MatchText{

        public MatchText(String text) { matcher = VERSION_PATTERN.matcher(text); }

        public boolean matches() {if (matcher.matches()) { return true; } else {return false;} }

        public String protocol() { return matcher.group(1); }

        public int majorVersion() { return Integer.parseInt(matcher.group(2)); }

        public int minorVersion() { return Integer.parseInt(matcher.group(3)); }

        private final Matcher matcher;

    }}
