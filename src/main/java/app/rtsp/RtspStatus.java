/*
 * Immutable status code and reason phrase from an RTSP reply; equality, hashing and ordering use
 * the code alone.
 */
package app.rtsp;

public class RtspStatus implements Comparable<RtspStatus> {

    public RtspStatus(int code,String reasonPhrase) {
        // The code must be non-negative and the reason may not hold CR or LF, which would break
        // the rendered status line.
        if (code < 0) { throw new IllegalArgumentException("negative code [" + code + "]"); }
        if (reasonPhrase == null) { throw new NullPointerException("reason phrase"); }

        for (int i = 0; i < reasonPhrase.length(); i++) {
            char c = reasonPhrase.charAt(i);
            // Check prohibited characters.
            switch (c) {
            case '\n':
            case '\r':
                throw new IllegalArgumentException("reasonPhrase contains one of the following prohibited characters: \\r\\n: " + reasonPhrase);
            }
        }

        this.code = code;
        this.reason = reasonPhrase;
    }

    /**
     * Subtraction cannot overflow because both codes are non-negative.
     */
    @Override
    public int compareTo(RtspStatus o) { return this.getCode() - o.getCode(); }

    public int getCode() { return code; }

    public String getReason() { return reason; }

    /**
     * The reason is ignored: new RtspStatus(200, "Okay") equals OK.
     */
    @Override
    public boolean equals(Object o) { if (!(o instanceof RtspStatus)) { return false; } return this.getCode() == ((RtspStatus) o).getCode(); }

    @Override
    public int hashCode() { return getCode(); }

    /**
     * Renders 'code reason', e.g. '200 OK'; the capacity estimate only presizes the builder.
     */
    @Override
    public String toString() { return new StringBuilder(reason.length()+5).append(code).append(' ').append(reason).toString(); }
    
    public static final RtspStatus OK = new RtspStatus(200, "OK");

    private final int code;
    private final String reason;

}
