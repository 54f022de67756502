package com.peldaria.ivy;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.internal.Mimetypes;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;

/**
 * Access to the S3 buckets of the dashboards and the Ivy builds.
 *
 * The first argument of every method is a bucket, optionally followed by a
 * key prefix ("bucket/products/p"); keys and prefixes given or returned are
 * relative to that prefix. Without keys the requests go unsigned (anonymous).
 * The system property {@code s3.endpoint} points the client at another S3
 * service (path-style access), otherwise Amazon S3 in us-west-2 is used.
 */
public class S3Client {

	public static final String Region = "us-west-2";

	private AmazonS3 s3;

	public S3Client(String accessKey, String secretKey) {
		AWSCredentials credentials = accessKey == null || secretKey == null ? new AnonymousAWSCredentials()
				: new BasicAWSCredentials(accessKey, secretKey);
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(credentials));
		String endpoint = System.getProperty("s3.endpoint");
		if (endpoint != null && !endpoint.isEmpty()) {
			builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, Region))
					.withPathStyleAccessEnabled(true);
		} else {
			builder.withRegion(Region);
		}
		s3 = builder.build();
	}

	/** Bucket of "bucket[/prefix]". */
	private static String bucket(String bucketPath) {
		String path = trim(bucketPath);
		int index = path.indexOf('/');
		return index < 0 ? path : path.substring(0, index);
	}

	/** Prefix of "bucket[/prefix]", empty or ending in "/". */
	private static String prefix(String bucketPath) {
		String path = trim(bucketPath);
		int index = path.indexOf('/');
		return index < 0 ? "" : path.substring(index + 1) + "/";
	}

	/** Full key of name under the prefix of bucketPath. */
	private static String key(String bucketPath, String name) {
		return (prefix(bucketPath) + trimStart(name)).replaceAll("/{2,}", "/");
	}

	/** Full key of a folder, ending in "/" (the bucket root when empty). */
	private static String folder(String bucketPath, String name) {
		String key = key(bucketPath, name);
		return key.isEmpty() || key.endsWith("/") ? key : key + "/";
	}

	private static String trim(String path) {
		path = trimStart(path).replaceAll("/{2,}", "/");
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private static String trimStart(String path) {
		return path.replaceAll("^/+", "");
	}

	/** Every object under the folder, all pages. */
	private List<S3ObjectSummary> objects(String bucket, String folder) {
		List<S3ObjectSummary> objects = new ArrayList<S3ObjectSummary>();
		ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket).withPrefix(folder);
		ListObjectsV2Result result;
		do {
			result = s3.listObjectsV2(request);
			objects.addAll(result.getObjectSummaries());
			request.setContinuationToken(result.getNextContinuationToken());
		} while (result.isTruncated());
		return objects;
	}

	/** Every key under the folder, relative to the bucket path. */
	public Iterable<String> list(String bucketPath, String folder) {
		List<String> keys = new ArrayList<String>();
		int base = prefix(bucketPath).length();
		for (S3ObjectSummary object : objects(bucket(bucketPath), folder(bucketPath, folder))) {
			keys.add(object.getKey().substring(base));
		}
		return keys;
	}

	/** The sub-folders of a folder, as keys ending in "/" relative to the bucket path. */
	public HashSet<String> listFolders(String bucketPath, String folder) {
		HashSet<String> folders = new HashSet<String>();
		int base = prefix(bucketPath).length();
		ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket(bucketPath))
				.withPrefix(folder(bucketPath, folder)).withDelimiter("/");
		ListObjectsV2Result result;
		do {
			result = s3.listObjectsV2(request);
			for (String common : result.getCommonPrefixes()) {
				folders.add(common.substring(base));
			}
			request.setContinuationToken(result.getNextContinuationToken());
		} while (result.isTruncated());
		return folders;
	}

	/** The sub-folders of a folder (keys ending in "/"), the most recently written first. */
	public ArrayList<String> listIvyFoldersByTime(String bucketPath, String folder) {
		ArrayList<String> folders = listFoldersByTime(bucketPath, folder);
		Collections.reverse(folders);
		return folders;
	}

	/** The sub-folders of a blueprint folder (keys ending in "/"), the most recently written last. */
	public ArrayList<String> listIvyFoldersByTimeForBlueprint(String bucketPath, String folder) {
		return listFoldersByTime(bucketPath, folder);
	}

	/** Sub-folders ordered by the time of their oldest object (when the folder was written), oldest first. */
	private ArrayList<String> listFoldersByTime(String bucketPath, String folder) {
		String parent = folder(bucketPath, folder);
		int base = prefix(bucketPath).length();
		final Map<String, Long> times = new HashMap<String, Long>();
		for (S3ObjectSummary object : objects(bucket(bucketPath), parent)) {
			int end = object.getKey().indexOf('/', parent.length());
			if (end < 0) {
				continue;
			}
			String child = object.getKey().substring(base, end + 1);
			long time = object.getLastModified().getTime();
			if (!times.containsKey(child) || times.get(child) > time) {
				times.put(child, time);
			}
		}
		ArrayList<String> folders = new ArrayList<String>(times.keySet());
		Collections.sort(folders, new Comparator<String>() {
			public int compare(String first, String second) {
				int order = times.get(first).compareTo(times.get(second));
				return order != 0 ? order : first.compareTo(second);
			}
		});
		return folders;
	}

	public boolean fileExists(String bucketPath, String name) {
		return s3.doesObjectExist(bucket(bucketPath), key(bucketPath, name));
	}

	public void getFile(String bucketPath, String name, File destination) {
		s3.getObject(new GetObjectRequest(bucket(bucketPath), key(bucketPath, name)), destination);
	}

	/** The content of an object; the caller closes it. */
	public InputStream getData(String bucketPath, String name) {
		return s3.getObject(bucket(bucketPath), key(bucketPath, name)).getObjectContent();
	}

	/** Puts the file as name under the bucket path. */
	public void addFile(String bucketPath, File file, String name) {
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType(Mimetypes.getInstance().getMimetype(name));
		s3.putObject(new PutObjectRequest(bucket(bucketPath), key(bucketPath, name), file).withMetadata(metadata));
	}

	/** Puts the contents of a folder, sub-folders included, under the bucket path. */
	public void addFiles(String bucketPath, File folder) {
		for (File child : folder.listFiles()) {
			if (child.isDirectory()) {
				addFiles(trim(bucketPath) + "/" + child.getName(), child);
			} else {
				addFile(bucketPath, child, child.getName());
			}
		}
	}

	/** Puts the file under the name of its MD5 checksum unless it is there already. */
	public void addIfRequired(String bucketPath, File file, String md5) {
		if (!fileExists(bucketPath, md5)) {
			addFile(bucketPath, file, md5);
		}
	}

	/** Deletes every object of the folder. */
	public void deleteFolder(String bucketPath, String folder) {
		String bucket = bucket(bucketPath);
		List<DeleteObjectsRequest.KeyVersion> keys = new ArrayList<DeleteObjectsRequest.KeyVersion>();
		for (S3ObjectSummary object : objects(bucket, folder(bucketPath, folder))) {
			keys.add(new DeleteObjectsRequest.KeyVersion(object.getKey()));
			if (keys.size() == 1000) {
				s3.deleteObjects(new DeleteObjectsRequest(bucket).withKeys(keys));
				keys.clear();
			}
		}
		if (!keys.isEmpty()) {
			s3.deleteObjects(new DeleteObjectsRequest(bucket).withKeys(keys));
		}
	}
}
