/*
 * Turns an HTTP response body holding XML into a NameValueList of entries named by element path.
 * parse copies the body into a byte stream, decodes it as UTF-8 and hands an XmlPullParser to
 * parseNodes. parseNodes walks the events once, keeping the current element path such as "a/b". It
 * adds an entry for each attribute and each text event. I/O and pull-parser errors are logged
 * instead of thrown.
 */
package app.xml;

import app.net.HttpResponse;
import app.support.DebugLog;
import app.support.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses XML documents into flattened name-value element pairs.
 */
public class XmlParser {
	/**
	 * Returns 1 plus the number of entries already named name, or 0 for an empty name; for
	 * example, two earlier "a/b" entries give 3. Its result only reaches setDepth, which stores
	 * nothing.
	 */
	private int countOccurrences(NameValueList pairs, String name) {
		if (StringUtils.isEmpty(name)) {
			return 0;
		}
		int count = 1;
		for (NameValuePair pair:pairs) {
			if (name.equals(pair.getName())) {
				count ++;
			}
		}
		return count;
	}
	private NameValueList parseNodes(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringBuilder path = new StringBuilder();
		NameValueList pairs = new NameValueList();
		int event = parser.getEventType();
		int count = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				// The slash goes in only after the first element, so the root gives "root" and its
				// child gives "root/child".
				if (path.length() > 0) {
					path.append("/");
				}
				path.append(parser.getName());
				count = countOccurrences(pairs, path.toString());
				for (int i = 0; i < parser.getAttributeCount(); i ++) {
					String name = StringUtils.joinPath(path.toString(), parser.getAttributeName(i));
					NameValuePair pair = new NameValuePair();
					pair.setName(name);
					pair.setDepth(countOccurrences(pairs, name));
					pair.setValue(parser.getAttributeValue(i));
					pairs.add(pair);
				}
			} else if (event == XmlPullParser.TEXT) {
				// Whitespace between tags also arrives as a TEXT event, so it is recorded as a
				// value under the enclosing element's path.
				NameValuePair pair = new NameValuePair();
				pair.setName(path.toString());
				pair.setDepth(count);
				pair.setValue(parser.getText());
				pairs.add(pair);
			} else if (event == XmlPullParser.END_TAG) {
				// Drop the closing element's name from the path
				int index = path.length() - parser.getName().length() - 1;
				// Removing the name and its slash restores the parent: closing b in "a/b" gives
				// index 1 and the path "a". Closing the root gives index -1, so the path is reset
				// to the root's name instead of being emptied.
				if (index >= 0) {
					path = new StringBuilder(path.substring(0, index));
				} else {
					path = new StringBuilder(parser.getName());
				}
			}
			event = parser.next();
		}
		return pairs;
	}

	public NameValueList parse(HttpResponse xmlStr) {
		NameValueList pairs = null;
		ByteArrayOutputStream fileStream = null;
		try {
			fileStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(fileStream);
			dataStream.write(xmlStr.getBody().getBytes());
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullFactory.newPullParser();
			pullParser.setInput(new StringReader(fileStream.toString("UTF-8")));
			pairs = new NameValueList();
			// If parseNodes throws, pairs keeps the empty list from the line above, so a failed
			// walk returns an empty list; a failure before this point returns null.
			pairs = parseNodes(pullParser);
		} catch (IOException ex) {
			DebugLog.logError("XmlParser", ex.getLocalizedMessage());
		} catch (XmlPullParserException ex) {
			DebugLog.logError("XmlParser", ex.getLocalizedMessage());
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException ex) {
					DebugLog.logError("XmlParser", ex.getLocalizedMessage());
				}
			}
		}
		return pairs;
	}
}
