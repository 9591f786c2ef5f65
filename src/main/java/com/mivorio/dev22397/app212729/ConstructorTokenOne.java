package com.mivorio.dev22397.app212729;

/**
 * Private constructor token. Ensures that no other creator outside this package can
 * acquire this token.
 */
public final class ConstructorTokenOne {
	private ConstructorTokenOne() {
	}

	ConstructorTokenOne(final byte marker) {
		this();
	}
}
