/*
 * Keys that sendKeyCombination can press, each holding the keysym written into the RFB key event.
 * KN_PRIOR and KN_PAGE_UP share one value, and so do KN_NEXT and KN_PAGE_DOWN, so each pair sends
 * the same key.
 */
package com.zalvania.vnc.sdk;

public enum EKey {

	K_ESC(0xff1b),

	K_F1(0xffbe), K_F2(0xffbf), K_F3(0xffc0), K_F4(0xffc1), K_F5(0xffc2), K_F6(0xffc3), K_F7(0xffc4), K_F8(0xffc5), K_F9(0xffc6), K_F10(0xffc7), K_F11(0xffc8), K_F12(0xffc9),

	K_SYSRQ(0xff15), K_SCROLL_LOCK(0xff14), K_PAUSE(0xff13),

	/**
	 * Digits and letters carry their lowercase character codes, so K_A sends 'a'.
	 */
	K_1('1'), K_2('2'), K_3('3'), K_4('4'), K_5('5'), K_6('6'), K_7('7'), K_8('8'), K_9('9'), K_0('0'), K_BACK_SPACE(0xff08),

	K_A('a'), K_B('b'), K_C('c'), K_D('d'), K_E('e'), K_F('f'), K_G('g'), K_H('h'), K_I('i'), K_J('j'), K_K('k'), K_L('l'), K_M('m'), K_N('n'), K_O('o'), K_P('p'), K_Q('q'), K_R('r'), K_S('s'),
	K_T('t'), K_U('u'), K_V('v'), K_W('w'), K_X('x'), K_Y('y'), K_Z('z'), K_TAB(0xff09), K_SPACE(0x20), K_ENTER(0xff8d), K_CAPS_LOCK(0xffe5),

	K_INSERT(0xff63), K_DELETE(0xffff), K_HOME(0xff50), K_END(0xff57), K_PAGE_UP(0xff55), K_PAGE_DOWN(0xff56),

	// Keypad keys

	KN_HOME(0xff95), KN_LEFT(0xff96), KN_UP(0xff97), KN_RIGHT(0xff98), KN_DOWN(0xff99), KN_PRIOR(0xff9a), KN_PAGE_UP(0xff9a), KN_NEXT(0xff9b), KN_PAGE_DOWN(0xff9b), KN_END(0xff9c), KN_BEGIN(0xff9d), KN_INSERT(0xff9e), KN_DELETE(0xff9f), KN_EQUAL(0xffbd), KN_MULTIPLY(0xffaa), KN_ADD(0xffab), KN_SEPARATOR(0xffac), KN_SUBTRACT(0xffad), KN_DECIMAL(0xffae), KN_DIVIDE(0xffaf),

	// Arrow keys

	K_ARROW_L(0xff51), K_ARROW_R(0xff53), K_ARROW_U(0xff52), K_ARROW_D(0xff54);

	/**
	 * Set once per constant and read through getKeySym.
	 */
	private int keySym;

	private EKey(int keySym) {
		this.keySym = keySym;
	}

	public int getKeySym() {
		return keySym;
	}

}
