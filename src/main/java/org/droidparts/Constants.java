/*
 * Shared constants: a buffer size of 8192 and the charset name "utf-8".
 */
package org.droidparts;

public interface Constants {

	int BUFFER_SIZE = 8192;

	String UTF8 = "utf-8";

}
