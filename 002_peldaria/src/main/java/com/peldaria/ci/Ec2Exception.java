/*
 * Checked exception for EC2 operations that carries an optional ExceptionType category next to a
 * cause or a message.
 */
package com.peldaria.ci;

import java.io.IOException;
import java.io.InputStream;

public class Ec2Exception extends Exception{
	
	public enum ExceptionType{
		Authentication,KeyPair,AMI,InstanceType,SecurityGroup, TerminatingInstance,InstanceNotFound,MissingConfiguration
	}
	
	/**
	 * Null when the exception is built from only a cause, so callers of getException must handle a
	 * missing category.
	 */
	private ExceptionType exception;
	
	public ExceptionType getException() {
		return exception;
	}
	public Ec2Exception(Exception e)
	{
		super(e);
	}
	
	public Ec2Exception(ExceptionType type, Exception e)
	{
		super(e);
		exception=type;
	}
	
	public Ec2Exception(ExceptionType type, String message)
	{
		super(message);
		exception=type;
	}
	
	private int readStream(InputStream in,byte result[])
	{
		try{
			int size=0;
			while (in.available()>0)
				size+=in.read(result);
			return size;
		}
		catch (IOException ioe) {
			return -1;
		}
	}
	
	

}
