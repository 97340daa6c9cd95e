package me.belratro;

/** Raw resources that the request layer reads. */
public class Resources {
	/** BKS trust store holding the app server's certificate. */
	public static final int trustStore = R.raw.truststore;
}
