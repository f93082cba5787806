/*
 * Immutable RTSP method name, normalized on construction and compared, hashed and ordered by that
 * name alone, with constants for five common methods.
 */
package app.rtsp;

import java.util.Locale;

public class RtspMethod implements Comparable<RtspMethod> {

    public RtspMethod(String name) {
        if (name == null) { throw new NullPointerException("name"); }
        // Trimmed and upper-cased with Locale.ROOT, so ' play ' yields 'PLAY' and equals PLAY
        // whatever the device language.
        name = name.trim().toUpperCase(Locale.ROOT);
        if (name.length() == 0) { throw new IllegalArgumentException("empty name"); }
        int i = 0;
        // Any control or whitespace character left inside the name, as in 'GET X', is rejected.
        while (i < name.length()) {
            if (Character.isISOControl(name.charAt(i)) || Character.isWhitespace(name.charAt(i))) {
                throw new IllegalArgumentException("invalid character in name");
            } else { i += 1; }

        }
        this.name = name;
    }

    @Override
    public int compareTo(RtspMethod other) { return getName().compareTo(other.getName()); }

    public String getName() { return this.name; }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RtspMethod))
          return false;
        RtspMethod other = (RtspMethod) object;
        // Case is already folded in the constructor, so a plain equals is enough.
        return getName().equals(other.getName());
    }

    @Override
    public int hashCode() { return getName().hashCode(); }

    @Override
    public String toString() { return getName(); }

    public static final RtspMethod DESCRIBE = new RtspMethod("DESCRIBE");
    public static final RtspMethod OPTIONS = new RtspMethod("OPTIONS");
    public static final RtspMethod PLAY = new RtspMethod("PLAY");
    public static final RtspMethod SETUP = new RtspMethod("SETUP");
    public static final RtspMethod TEARDOWN = new RtspMethod("TEARDOWN");

    private final String name;

}
