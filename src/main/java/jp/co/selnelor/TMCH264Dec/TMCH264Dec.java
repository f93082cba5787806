/*
 * Thin Java layer over the native TMCH264Dec library, which the static block loads when the class
 * is initialized. Each public method forwards to a private native method. decodeNal and
 * getVuiParams pass one-element int arrays for the native side to fill, then copy those values
 * into element 0 of the caller's NalInfo or VuiParams array. The same inObVideoBuffer byte array
 * goes to decodeNal, getVuiParams and close, so the caller keeps it as the shared working buffer
 * across those calls.
 */
package jp.co.selnelor.TMCH264Dec;

public class TMCH264Dec {

    public TMCH264Dec()
    {
    }



    // stream parameter set
    public int init(byte[] argSps, int argSpsLen, int argPPSNum, int argSPSNum)
    {
        // The native return code is passed back unchanged.
        return InitNative(argSps, argSpsLen, argPPSNum, argSPSNum);
    }

    // decode
    public int decodeNal(byte[] inObVideoBuffer, byte[] inStream, int iStreamOffset, int iStreamLength, int[] inObImageBuffer, int[] inObYuv1Buffer, int[] inObYuv2Buffer, int[] inObYuv3Buffer, NalInfo[] outNalInfo)
    {
        // Each one-element array serves as an out parameter, because native code cannot write back
        // through a Java int passed by value.
        int[] pWidth = new int[1];
        int[] pHeight = new int[1];
        int[] pProfileIdc = new int[1];
        int[] pLevelIdc = new int[1];
        int[] outNalType = new int[1];
        int[] pRet = new int[1];

        DecodeNALNative(inObVideoBuffer, inStream, iStreamOffset, iStreamLength, inObImageBuffer, inObYuv1Buffer, inObYuv2Buffer, inObYuv3Buffer, outNalType, pWidth, pHeight, pProfileIdc, pLevelIdc, pRet);

        // outNalInfo[0] must already hold a NalInfo. An empty array or a null element throws here,
        // after the native decode has already run.
        outNalInfo[0].nalType = outNalType[0];
        outNalInfo[0].width = pWidth[0];
        outNalInfo[0].height = pHeight[0];
        outNalInfo[0].profile = pProfileIdc[0];
        outNalInfo[0].level = pLevelIdc[0];

        // The status returned is pRet[0]; the native method's own int return value is not used.
        return pRet[0];
    }

    // close 
    public void close(byte[] inObVideoBuffer)
    {
        CloseNative(inObVideoBuffer);
    }

    public int getWorkSize(int iWidth, int iHeight, int iLevelIdc, int[] outWorkSize)
    {
        return GetWorkSizeNative(iWidth, iHeight, iLevelIdc, outWorkSize);
    }


    public int getVuiParams(byte[] inObVideoBuffer, VuiParams[] outVuiParams)
    {
        int[] pAspect_ratio_idc = new int[1];
        int[] pSar_width = new int[1];
        int[] pSar_height = new int[1];
        int[] pTiming_info_present_flag = new int[1];
        int[] pNum_units_in_tick = new int[1];
        int[] pTime_scale = new int[1];

        int res = GetVUIParamsNative(inObVideoBuffer, pAspect_ratio_idc, pSar_width, pSar_height, pTiming_info_present_flag, pNum_units_in_tick, pTime_scale);

        // As in decodeNal, outVuiParams[0] must be a preallocated object, and the values are
        // copied whatever res reports.
        outVuiParams[0].aspectRatioIdc = pAspect_ratio_idc[0];
        outVuiParams[0].sarWidth = pSar_width[0];
        outVuiParams[0].sarHeight = pSar_height[0];
        outVuiParams[0].timingFlag = pTiming_info_present_flag[0];
        outVuiParams[0].numUnitsInTick = pNum_units_in_tick[0];
        outVuiParams[0].timeScale = pTime_scale[0];

        return res;
    }

    private native int InitNative(byte[] argSps, int argSpsLen, int argPPSNum, int argSPSNum);

    private native int DecodeNALNative(byte[] inObVideoBuffer, byte[] inStream, int iStreamOffset, int iStreamLength, int[] inObImageBuffer, int[] inObYuv1Buffer, int[] inObYuv2Buffer, int[] inObYuv3Buffer,
        int[] outNalType, int[] pWidth, int[] pHeight, int[] pProfileIdc, int[] pLevelIdc, int[] pRet);

    private native void CloseNative(byte[] inObVideoBuffer);

    private native int GetWorkSizeNative(int iWidth, int iHeight, int iLevelIdc, int[] outWorkSize);

    private native int GetVUIParamsNative(byte[] inObVideoBuffer, int[] pAspect_ratio_idc, int[] pSar_width, int[] pSar_height,
                                          int[] pTiming_info_present_flag, int[] pNum_units_in_tick, int[] pTime_scale);

    static {
        // The library is loaded once, when the class is first initialized, and every native method
        // depends on it being present.
        System.loadLibrary("TMCH264Dec");
    }
}
