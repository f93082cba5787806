/*
 * Expands 8-bit codes into 16-bit little-endian PCM through a 256-entry lookup table that the
 * constructor fills with buildEntry. The table is static, so each new instance rebuilds the one
 * shared copy.
 */
package app.audio.stream;

public class UlawDecoder
{
    private static short[] decodeTable;

    public UlawDecoder()
    {
        decodeTable = new short[256];
        for (short i = 0; i < 256; i = (short)(i + 1))
        {
            decodeTable[i] = buildEntry(i);
        }
    }

    private static short buildEntry(short code)
    {
        short s = (short)(code ^ 0xFF);

        // Shift binds looser than +, so this is ((low bits | 0x10) << 1) + 1 shifted by bits 4-6
        // plus 2. For code 0xFF, s is 0, giving 33 << 2 = 132, which becomes 0 after the
        // subtraction.
        int i = (((s & 0xF) | 0x10) << 1) + 1 << ((s & 0x70) >> 4) + 2;
        i -= 132;

        if ((s & 0x80) != 0) {
            i = -i;
        }
        return (short)i;
    }

    public byte[] decode(byte[] input)
    {
        byte[] output = new byte[input.length * 2];
        for (int j = 0; j < input.length; j++)
        {
            int code = input[j] & 0xFF;
            output[(j * 2)] = (byte)(decodeTable[code] & 0xFF);
            output[(j * 2 + 1)] = (byte)(decodeTable[code] >> 8);
        }

        return output;
    }
}
