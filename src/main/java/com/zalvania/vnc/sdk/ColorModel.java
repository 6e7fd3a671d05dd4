package com.zalvania.vnc.sdk;

/**
 * The pixel formats the client asks the server for. CM_24_bit is 32 bpp true colour; the others
 * are 8 bpp true colour with fewer levels. CM_4 and CM_2 receive 1 bit per channel and show it as
 * 4 grey levels or black and white.
 */
enum ColorModel
{
    CM_24_bit(32, 24, 255, 255, 255, 16, 8, 0),
    CM_256(8, 8, 7, 7, 3, 0, 3, 6),
    CM_64(8, 6, 3, 3, 3, 4, 2, 0),
    CM_8(8, 3, 1, 1, 1, 2, 1, 0),
    CM_4(8, 3, 1, 1, 1, 2, 1, 0),
    CM_2(8, 3, 1, 1, 1, 2, 1, 0);

    final int bpp, depth, redMax, greenMax, blueMax, redShift, greenShift, blueShift;

    ColorModel(int bpp, int depth, int redMax, int greenMax, int blueMax, int redShift, int greenShift, int blueShift)
    {
        this.bpp = bpp;
        this.depth = depth;
        this.redMax = redMax;
        this.greenMax = greenMax;
        this.blueMax = blueMax;
        this.redShift = redShift;
        this.greenShift = greenShift;
        this.blueShift = blueShift;
    }

    EColorMode toColorMode()
    {
        return EColorMode.valueOf(name());
    }

    /**
     * Turns a received pixel value into an opaque ARGB colour.
     */
    int toArgb(int pixel)
    {
        int r = (pixel >> redShift) & redMax;
        int g = (pixel >> greenShift) & greenMax;
        int b = (pixel >> blueShift) & blueMax;
        if (this == CM_4 || this == CM_2)
        {
            // The number of set channel bits, 0 to 3, gives the grey level.
            int grey = this == CM_4 ? (r + g + b) * 85 : (r + g + b >= 2 ? 255 : 0);
            return 0xff000000 | grey * 0x10101;
        }
        return 0xff000000 | (r * 255 / redMax) << 16 | (g * 255 / greenMax) << 8 | b * 255 / blueMax;
    }
}
