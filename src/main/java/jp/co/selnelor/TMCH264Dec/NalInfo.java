/*
 * Holds NAL type, picture size, profile and level, filled by TMCH264Dec.decodeNal.
 */
package jp.co.selnelor.TMCH264Dec;

public class NalInfo
{
    public int nalType;
    public int width;
    public int height;
    public int profile;
    public int level;
}
