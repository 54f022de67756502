/*
 * Stands in for Amazon S3: starts org.gaul:s3proxy in-process on a transient (in-memory) store, signed requests
 * (AWS v2 or v4) with the keys IDENTITY / CREDENTIAL. The code is pointed at it by the system property s3.endpoint
 * (read by com.peldaria.ivy.S3Client).
 */
package com.peldaria.stubs;

import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

public class S3StandIn {

	public static final String IDENTITY = "peldaria";
	public static final String CREDENTIAL = "peldaria-secret";
	public static final int DEFAULT_PORT = 9090;

	/**
	 * Starts s3proxy on localhost (port 0 = a free port) with the given buckets created, and returns its endpoint
	 * "http://127.0.0.1:port", the value for the system property s3.endpoint.
	 */
	public static String start(int port, String... buckets) throws Exception {
		// s3proxy brings logback, which logs everything at DEBUG without a configuration
		((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
				.setLevel(ch.qos.logback.classic.Level.WARN);
		BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials(IDENTITY, CREDENTIAL)
				.overrides(new Properties()).build(BlobStoreContext.class);
		BlobStore blobStore = context.getBlobStore();
		S3Proxy proxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:" + port))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL).build();
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
		for (String bucket : buckets) {
			blobStore.createContainerInLocation(null, bucket);
		}
		return "http://127.0.0.1:" + proxy.getPort();
	}

	/** Starts the stand-in on port 9090 (or args[0]) with the buckets named in the other arguments. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String[] buckets = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "appvanceivy", "blueprint-report", "aiqbuilds" };
		String endpoint = start(port, buckets);
		System.out.println("S3 stand-in (s3proxy) at " + endpoint + " buckets " + java.util.Arrays.toString(buckets)
				+ "; run with -Ds3.endpoint=" + endpoint + ", credentials AWS_ACCESS_KEY_ID=" + IDENTITY
				+ " AWS_SECRET_ACCESS_KEY=" + CREDENTIAL);
	}
}
