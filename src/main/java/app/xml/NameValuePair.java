package app.xml;

/**
 * One flattened XML entry: a slash-joined element path and its text or attribute value.
 */
public class NameValuePair {
	private String name;
	private String value;
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The count is not stored.
	 */
	public void setDepth(int count) {
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/* (Non Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A null name or value prints as "null".
		return name + "=" + value;
	}
}
