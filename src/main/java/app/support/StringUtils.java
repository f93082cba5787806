package app.support;

/**
 * Static string helpers for query parameters, paths, hex output and null handling.
 */
public final class StringUtils {

    /**
     * パラメータを文字列に追加します。
     *
     * @param buff  StringBuilder
     * @param param パラメータ値
     */
    public static void appendParam(final StringBuilder buff,
                                   final String param) {
        // 既に値が設定されている場合は、区切りの「&」を追加
        if (buff.length() > 0) {
            // No encoding is applied. Params "a=1" then "b=2" give "a=1&b=2".
            buff.append("&");
        }
        buff.append(param);
    }

    /**
     * 与えられたバイト配列をHex表記にして返します。
     * @param b Bytes
     * @return Hex表記の文字列
     */
    public static String toHexString(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Pads single-digit values to two lowercase digits. Byte 0x0A gives "0a" and byte -1
            // gives "ff".
            if ((b[i] & 0xFF) < 0x10) { // 16より小さい値のとき
                buf.append("0"); // 16進数に変換すると一桁の値になるため「0」を付加する。
            }
            buf.append(Integer.toHexString(b[i] & 0xFF));
        }
        return buf.toString();
    }

    /**
     * 指定されたパスへ整形します。
     * @param path 任意のパス群
     * @return 整形した結果
     */
    public static String joinPath(final String... path) {
        StringBuilder buff = new StringBuilder();
        for (String p : path) {
            // 既に値が設定されていて、まだ終端が「/」でない場合は、「/」を追加
            if (buff.length() > 0 && !buff.toString().endsWith("/")) {
                buff.append("/");
            }
            buff.append(p);
        }
        return buff.toString();
    }

    /**
     * 属性(Key/Value)を作成します。
     * @param key 属性名
     * @param value 属性値
     * @param isLast 最後の属性の場合は true
     * @return 属性(Key/Value)を含む文字列
     */
    public static String buildAttribute(
            final String key, final String value, final boolean isLast) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        sb.append("\"");
        // The value is not escaped. ("k", "v", false) gives k="v", including the trailing comma.
        sb.append(value);
        sb.append("\"");
        if (!isLast) {
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 指定されたバイト配列を復号します。
     *
     * @param data data
     * @return 復号されたバイト配列を返します。
     */
    public static byte[] decryptBytes(final byte[] data) {
        return CryptoUtil.decrypt(data);
    }

    /**
     * 指定された文字列を暗号化します。
     *
     * @param str String（nullの場合は空文字として扱う）
     * @return 暗号化されたバイト配列を返します。
     */
    public static byte[] encryptString(final String str) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return CryptoUtil.encrypt(nullToEmpty(str).getBytes());
    }

    /**
     * 現在のタイムスタンプを返します。
     *
     * @return 現在のタイムスタンプ
     */
    public static String currentTimeMillisText() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * 渡されたパラメータ情報をkey=value形式の文字列にします。
     *
     * @param key   パラメータのキー
     * @param value パラメータの値
     * @return key=value形式の文字列
     */
    public static String formatPair(final String key, final String value) {
        return key + "=" + value;
    }

    /**
     * 文字列が空かどうかを返します。
     *
     * @param data data
     * @return 空ならtrue
     */
    public static boolean isEmpty(final String data) {
        return (data == null) || (data.length() == 0);
    }

    /**
     * 文字列が空でないかどうかを返します。
     *
     * @param data data
     * @return 空でないならtrue
     */
    public static boolean isNotEmpty(final String data) {
        return !isEmpty(data);
    }

    /**
     * 与えられたデータが数字かどうかを返します。
     *
     * @param data data
     * @return 数字の場合はtrue,それ以外はfalse
     */
    public static boolean isNumeric(final String data) {
        if (isEmpty(data)) {
            return false;
        }
        try {
            // parseDouble also accepts "NaN", "Infinity", "1e3", "1f", and surrounding whitespace,
            // so all of these count as numeric.
            Double.parseDouble(data); // 試しにParseしてみる
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * NULLを空文字に置き換えます。
     *
     * @param data data
     * @return 元の値がnullの場合は""
     */
    public static String nullToEmpty(final String data) {
        if (data == null) {
            return "";
        }
        return data;
    }
}
