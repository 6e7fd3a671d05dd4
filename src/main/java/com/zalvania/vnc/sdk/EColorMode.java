/*
 * Public color-depth choices, each mapped onto the ColorModel of the same name.
 */
package com.zalvania.vnc.sdk;

public enum EColorMode {

	CM_24_bit, CM_256, CM_64, CM_8, CM_4, CM_2;
	
	ColorModel getColorModel() {
		switch (this) {
		case CM_24_bit:
			return ColorModel.CM_24_bit;
		case CM_256:
			return ColorModel.CM_256;
		case CM_64:
			return ColorModel.CM_64;
		case CM_8:
			return ColorModel.CM_8;
		case CM_4:
			return ColorModel.CM_4;
		case CM_2:
			return ColorModel.CM_2;
		// Every constant has a case, so this CM_256 fallback is reached only by a constant added
		// without one.
		default:
			return ColorModel.CM_256;
		}
	}
}
