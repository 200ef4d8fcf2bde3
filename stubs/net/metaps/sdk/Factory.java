/* Stand-in for the Metaps ad SDK's factory. The ad service is not rebuilt: it counts install reports. */
package net.metaps.sdk;

public final class Factory {
	private static int sInstallReports = 0;

	private Factory() {
	}

	public static void runInstallReport() {
		sInstallReports++;
	}

	public static int getInstallReports() {
		return sInstallReports;
	}
}
