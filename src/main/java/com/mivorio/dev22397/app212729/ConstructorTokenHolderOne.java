package com.mivorio.dev22397.app212729;

/**
 * Single created instance of ConstructorToken. Package visible.
 */
final class ConstructorTokenHolderOne {
	public static final ConstructorTokenOne TOKEN = new ConstructorTokenOne((byte) 0);
}
