/*
 * Holds aspect ratio and timing fields filled by TMCH264Dec.getVuiParams.
 */
package jp.co.selnelor.TMCH264Dec;

public class VuiParams
{
    public int aspectRatioIdc;
    public int sarWidth;
    public int sarHeight;
    public int timingFlag;
    public int numUnitsInTick;
    public int timeScale;

}
