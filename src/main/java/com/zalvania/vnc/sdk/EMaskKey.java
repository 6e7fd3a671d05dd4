/*
 * Modifier bits that sendKeyCombination ORs together; DEFAULT adds no bit.
 */
package com.zalvania.vnc.sdk;

public enum EMaskKey {

	SHIFT(0x1), CTRL(0x4), ALT(0x2), DEFAULT(0x0);

	private int keyMask;

	private EMaskKey(int keyMask) {
		this.keyMask = keyMask;
	}

	public int getKeyMask() {
		return keyMask;
	}

}
