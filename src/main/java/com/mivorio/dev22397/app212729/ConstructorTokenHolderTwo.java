package com.mivorio.dev22397.app212729;

/**
 * Single created instance of ConstructorToken. Package visible.
 */
final class ConstructorTokenHolderTwo {
	public static final ConstructorTokenTwo TOKEN = new ConstructorTokenTwo((byte) 0);
}
