/*
 * Lists parsed pairs and finds one by path: the names are joined with StringUtils.joinPath, and
 * the first pair with an equal name wins; otherwise the result is null.
 */
package app.xml;

import app.support.StringUtils;

import java.util.ArrayList;

public class NameValueList extends ArrayList<NameValuePair> {
	public String getValue(String... names) {
		NameValuePair item = findPair(names);
		if (item != null) {
			return item.getValue();
		}
		return null;
	}
	public NameValuePair findPair(String... names) {
		String name = StringUtils.joinPath(names);
		for (NameValuePair pair:this) {
			if (name.equals(pair.getName())) {
				return pair;
			}
		}
		return null;
	}
}
