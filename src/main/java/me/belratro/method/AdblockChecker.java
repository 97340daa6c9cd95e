/*
 * Throws AdblockException when the system hosts file mentions doubleclick.net; a missing or
 * unreadable file lets the check pass.
 */
package me.belratro.method;

import java.io.File;
import java.io.IOException;

import me.belratro.exception.AdblockException;

import org.apache.commons.io.FileUtils;

/** Finds an ad blocker by the ad servers that it sends nowhere in the system's hosts file. */
class AdblockChecker {
	private static final File HOSTS = new File("/system/etc/hosts");

	void check() throws AdblockException {
		try {
			if (HOSTS.exists() && FileUtils.readFileToString(HOSTS).contains("doubleclick.net"))
				throw new AdblockException();
		} catch (IOException e) {
			// an unreadable hosts file blocks nothing that we can see
		}
	}
}
