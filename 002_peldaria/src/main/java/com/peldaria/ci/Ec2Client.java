/*
 * Wraps the AWS SDK EC2 client to start, stop and inspect a single instance, to find the URL of
 * the TestNode service running on it, and to check that such a node answers a SOAP ping. Region
 * and keys must be set through the setters before any EC2 call. Each public EC2 method calls
 * connect() again, so each call builds and checks its own client. The ping uses a static HTTP
 * client that all instances share and that is created on first use.
 */
package com.peldaria.ci;

import com.amazonaws.AmazonClientException;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceStateChange;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesResult;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;

public class Ec2Client {

	private String region;

	private String AWSKey;

	private String AWSSecretKey;

	/**
	 * Protocol and port are used only to build node URLs in getInstancePublicDnsName, not in
	 * available().
	 */
	private String AIQProtocol="http";

	private String AIQPort= "8080";

	public String getRegion() {
		return region;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public String getAWSKey() {
		return AWSKey;
	}


	public void setAWSKey(String aWSKey) {
		AWSKey = aWSKey;
	}


	public String getAWSSecretKey() {
		return AWSSecretKey;
	}


	public void setAWSSecretKey(String aWSSecretKey) {
		AWSSecretKey = aWSSecretKey;
	}


	public String getAIQProtocol() {
		return AIQProtocol;
	}


	public void setAIQProtocol(String aIQProtocol) {
		AIQProtocol = aIQProtocol;
	}


	public String getAIQPort() {
		return AIQPort;
	}


	public void setAIQPort(String aIQPort) {
		AIQPort = aIQPort;
	}


	private List<Reservation> describeInstances(AmazonEC2 ec2) throws AmazonClientException {
		return ec2.describeInstances().getReservations();
	}


	/**
	 * Region must be set before this call. Anything after the first dot is dropped, so
	 * "us-east-1.compute" becomes "us-east-1". The keys go into JVM-wide system properties, which
	 * the SDK's default credential chain reads, so they affect every client in the process.
	 */
	public AmazonEC2 connect() throws Ec2Exception, Exception 
	{
         
		if (AWSKey==null || AWSKey.isEmpty())
			throw new Exception("Need to provide the AWSKey and AWSSecretKey values");
		
		System.setProperty("aws.accessKeyId", AWSKey);
        System.setProperty("aws.secretKey", AWSSecretKey);
         
        String regionAWS;
        if (region.contains("."))
          regionAWS = region.substring(0, region.indexOf("."));
        else
          regionAWS = region;	
		
        String endpoint = System.getProperty("ec2.endpoint");
        // When the ec2.endpoint system property is set, requests go to that endpoint, and the
        // trimmed region is used for signing.
        AmazonEC2 ec2 = endpoint == null ? AmazonEC2ClientBuilder.standard().withRegion(regionAWS).build()
                : AmazonEC2ClientBuilder.standard().withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, regionAWS)).build();
		// Listing instances works as a credential probe. Any failure here is reported with the
		// Authentication type, whatever its real cause.
		try
		{
			describeInstances(ec2);
		}
		catch(Exception e)
		{
			throw new Ec2Exception(Ec2Exception.ExceptionType.Authentication,e);
		}

		return ec2; 

	}

	/**
	 * Only the protocol, host and port of baseURL are kept, and the TestNode path is appended to
	 * them. The result is true only when the reply body contains "pingResponse". Any exception
	 * gives false.
	 */
	public boolean available(String baseURL)
	{
		boolean valid=false;
		try {
			URL urlData = new URL(baseURL);
			String url = urlData.getProtocol() + "://" + urlData.getHost() + ":" + urlData.getPort() + "/TMServer/ws/TestNode";

			if (url==null || "".equals(url))
				return false;
			checkHttpClient();
			HttpPost post = new HttpPost(url);
			post.setHeader("User-Agent", "User-Agent");
			post.setHeader("Content-Type", "text/xml;charset=UTF-8");
			post.setHeader("SOAPAction", "");

			post.setEntity(new StringEntity("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tms=\"http://tmserver.tm.pushtotest.com\"><soapenv:Header/><soapenv:Body>      <tms:ping soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></soapenv:Body></soapenv:Envelope>"));

			HttpResponse response = httpClient.execute(post);

			String valid1 = readAll(response.getEntity().getContent());

			valid = valid1.contains("pingResponse");
		} catch (Exception e) {
			return valid;
		}
		return valid;
	}
	
	protected static HttpClient httpClient;
	
	/**
	 * The shared client is built once and reused by later pings. If building it throws, the stack
	 * trace is printed and httpClient stays null.
	 */
	private static void checkHttpClient() {
		try {
			if (httpClient == null) {
				SSLConnectionSocketFactory sslSF = SSLConnectionSocketFactory.getSocketFactory();
				
				httpClient = HttpClients.custom()
						.setSSLSocketFactory(sslSF)
						.build();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads into a fixed 100000-byte buffer. The first read may return any amount, and later reads
	 * take at most 1000 bytes each until read returns 0 or -1. For example, reads of 1200, 800 and
	 * then -1 give a 2000-byte string in the platform default charset.
	 */
	public String readAll(InputStream s) throws Exception
	{
		byte[] data = new byte[100000];
		int size=s.read(data);
		int offset=size;
		while (size>0)
		{
			size=s.read(data,offset,1000);
			if (size>0)
				offset+=size;

		}

		return new String (data,0,offset);
	}

	/**
	 * Failures from connect() or from the stop call are wrapped in Ec2Exception. An empty stopping
	 * list means EC2 reported no instance as stopping, and that is raised as TerminatingInstance.
	 */
	public void stopNode(String InstanceId) throws Ec2Exception
	{
		 AmazonEC2 ec2=null;
		 StopInstancesResult tid;
		 try{
			  ec2=connect();
			 List<String> machines = new ArrayList<>();
			 machines.add(InstanceId);

			 StopInstancesRequest stopMachines = new StopInstancesRequest();
			 stopMachines.setInstanceIds(machines);

			 tid = ec2.stopInstances(stopMachines);


		}
		catch(Exception e)
		{
			throw new Ec2Exception(e);
		}
		
		if (tid.getStoppingInstances().isEmpty())
		{
			throw new Ec2Exception(Ec2Exception.ExceptionType.TerminatingInstance,"Unknow error terminating "+InstanceId);

		}
	}
	/**
	 * connect() runs outside the try, so its exceptions pass through unwrapped. The method returns
	 * the ID of the first instance EC2 reports as starting.
	 */
	public String startNode(String instancesId) throws Ec2Exception, Exception
	{
		ArrayList<String> instanceIds = new ArrayList<String>();
		instanceIds.add(instancesId);
		 
	     AmazonEC2 ec2 = connect();

		List<String> instances = new ArrayList<>();;
		
		try
		{
			StartInstancesRequest instancesStart = new StartInstancesRequest();

			instancesStart.setInstanceIds(instanceIds);

			for (InstanceStateChange instance : ec2.startInstances(instancesStart).getStartingInstances())
				instances.add(instance.getInstanceId());

			return instances.get(0);
		}
		catch(Exception e)
		{
			throw new Ec2Exception(e);
		}
	}
	
	/**
	 * Returns the state name of the first instance in the first reservation. An empty result
	 * raises an index error, which is wrapped in Ec2Exception.
	 */
	public Object getInstanceState(String instanceId) 
			 throws Ec2Exception, Exception
	{
		ArrayList<String> instanceIds = new ArrayList<String>();
		instanceIds.add(instanceId);
		 
	     AmazonEC2 ec2 = connect();

		try
		{
			DescribeInstancesRequest instancesStart = new DescribeInstancesRequest();

			instancesStart.setInstanceIds(instanceIds);
			
			return ec2.describeInstances(instancesStart).getReservations().get(0).getInstances().get(0).getState().getName();

		}
		catch(Exception e)
		{
			throw new Ec2Exception(e);
		}

	}

	/**
	 * Polls the full instance list for up to 15 rounds with a 500 ms sleep per round, about 7.5
	 * seconds. A round counts down when the instance is missing or has no public DNS name yet.
	 * When time runs out, the URL falls back to the private IP of the last match, or null is
	 * returned.
	 */
	public String getInstancePublicDnsName(String instanceId) throws Ec2Exception, InterruptedException, Exception
	{
		AmazonEC2 ec2 = connect();
		List<Reservation> reservations=null;

		int maxTime=15;
		Instance i=null;
		while (maxTime>0)
		{

			reservations = describeInstances(ec2);

			for (Reservation reservation : reservations) 
			{

				for (Instance instance : reservation.getInstances()) 
				{

					if (instance.getInstanceId().equals(instanceId))
					{
						i=instance;
						if (instance.getPublicDnsName()==null || instance.getPublicDnsName().equals(""))
						{
							Thread.sleep(500);
							maxTime--;
						}
						else
							return AIQProtocol + "://" + instance.getPublicDnsName() + ":" + AIQPort + "/TMServer/ws/TestNode";
					}
				}


			}
			// This wait applies only while the instance has never been seen. Once it has been
			// found, the DNS branch above handles the countdown.
			if (i==null)
			{
				Thread.sleep(500);
				maxTime--;
			}
		}

		if (i!=null && i.getPrivateIpAddress()!=null)
		{
			return AIQProtocol + "://" + i.getPrivateIpAddress() + ":" + AIQPort + "/TMServer/ws/TestNode";
		}

		return null;

	}
}
