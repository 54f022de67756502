/*
 * Keeps statistics for one node of a tree of summaries, where child nodes and custom-data nodes
 * are kept in maps and created on first lookup. addSuccess and addFailure record single results,
 * and addData merges another tree into this one node by node. The synchronized methods lock each
 * node's own monitor. getName and getData read a field and its @name annotation by field name,
 * which gives a display label and a formatted value for reports. getChildrenCount and
 * getPercentilIdList walk the children depth-first; neither visits customData.
 */
package com.peldaria.enterprise.executer;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Accumulates summary statistics (counts, durations, sizes and failures) for a
 * test/step/request, with nested summaries for its children.
 */
public class SummaryManager implements Serializable {

	/**
	 * Formats with at most two fraction digits and no trailing zeros, so 5.0 becomes "5" and
	 * 3.14159 becomes "3.14".
	 */
	private static final transient DecimalFormat twoDForm = new DecimalFormat("#.##");

	/**
	 * Display name of a value and whether it is a time value.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface name{
		String name();
		/**
		 * When true, getName appends "(msec)" or "(sec)" to the label.
		 */
		boolean time() default false;
	}

	public int cacheId;

	@name(name="Success Count")
	public int success;

	/**
	 * failure id mapped to failure count and total failure duration in seconds
	 */
	public HashMap<Integer,Pair<Integer, Double>> failures;

	/**
	 * HashMap of children(sub request)
	 */
	public HashMap<Integer,SummaryManager> children;

	/**
	 * custom data for each step
	 */
	public HashMap<Integer,SummaryManager> customData;

	/**
	 * sum of squares of all successful request durations in seconds
	 */
	public double squareDuration;

	/**
	 * maximum duration in seconds
	 */
	@name(name="Maximum Duration ",time=true)
	public Double maxDuration;

	/**
	 * minimum duration in seconds
	 */
	@name(name="Minimum Duration ",time=true)
	public Double minDuration;

	/**
	 * sum of all successful request durations in seconds
	 */
	public double totalDuration;

	/**
	 * sum sq of all successful request size
	 */
	public double squareSize;

	/**
	 * maximum size
	 */
	@name(name="Maximum Size (Kb)")
	public Double maxSize;

	/**
	 * minimum size
	 */
	@name(name="Minimum Size (Kb)")
	public Double minSize;

	/**
	 * sum of all successful request sizes
	 */
	public double totalSize;

	/**
	 * failure rate in percentage
	 */
	@name(name="Failure Rate(%)")
	public Double failureRate;

	/**
	 * total no of users for test execution
	 */
	@name(name="Total Users")
	public Integer users;

	/**
	 * percentage of all the users
	 */
	@name(name="User Percentage")
	public transient Double percentage;

	/**
	 * transactions per second
	 */
	@name(name="TPS")
	public transient Double tps;

	@name(name="Average Duration ",time=true)
	public transient Double avgDuration;

	@name(name="Standard Deviation Duration ",time=true)
	public transient Double stdDevDuration;

	@name(name="Duration 85 Percentile ",time=true)
	public transient Double duration85;

	@name(name="Duration 90 Percentile ",time=true)
	public transient Double duration90;

	@name(name="Median Duration ",time=true)
	public transient Double duration50;

	@name(name="Mode Duration ",time=true)
	public transient Double durationMode;

	@name(name="Duration 95 Percentile ",time=true)
	public transient Double duration95;

	@name(name="Average Size (Kb)")
	public transient Double avgSize;

	@name(name="Standard Deviation Size (Kb)")
	public transient Double stdDevSize;

	@name(name="Size 85 Percentile (Kb)")
	public transient Double size85;

	@name(name="Median Size (Kb)")
	public transient Double size50;

	@name(name="Mode Size (Kb)")
	public transient Double sizeMode;

	@name(name="Size 90 Percentile (Kb)")
	public transient Double size90;

	@name(name="Active Users")
	public transient Integer activeUsers;

	@name(name="Size 95 Percentile (Kb)")
	public transient Double size95;

	@name(name="Failure Count")
	public Integer failureCount;

	@name(name="Total Step")
	public int totalSteps;

	@name(name="Total Request")
	public int totalRequest;

	@name(name="Duration detail")
	public transient String  durationDetail;

	@name(name="Response Code")
	public String responseCode;

	@name(name="Total Testcase Executions")
	public transient Integer totalTestcaseExecutions;

	@name(name="Testcase name")
	public transient String testcaseName;

	public transient int testcaseId;

	/**
	 * addData overwrites this with the merged summary's type, so after several merges the last one
	 * merged wins.
	 */
	public char type = 'd';

	/**
	 * Step name
	 */
	@name(name="Step name")
	public String stepName;

	/**
	 * Request name
	 */
	@name(name="Request name")
	public transient String requestName;

	@name(name="Custom Data")
	public transient String customDataName;

	/**
	 * @return number of nodes in this summary tree, including this one
	 */
	public int getChildrenCount(){
		// Counts this node as 1, then adds the size of each child subtree; a node with two leaf
		// children returns 3.
		int count = 1;
		for (SummaryManager sm : children.values()) {
			count += sm.getChildrenCount();
		}
		return count;
	}

	/**
	 * Reads only fields declared on the runtime class, so an unknown name throws
	 * NoSuchFieldException. A null value gives an empty string, and a Double gives at most two
	 * decimals.
	 */
	public String getData(String field) throws Exception {
		Field fieldEntry = getClass().getDeclaredField(field);
		Object obj = fieldEntry.get(this);
		if (obj == null) {
			return "";
		}
		// A stored response code of "-1" is shown as text instead of the number.
		if ("responseCode".equals(field) && "-1".equals(obj)) {
			return "Connection reset";
		}
		if (obj instanceof Double) {
			return twoDForm.format(obj);
		}
		return obj.toString();
	}

	public static String getName(String field, boolean milli) throws Exception {
		Field fieldEntry = SummaryManager.class.getDeclaredField(field);
		String time;
		if(fieldEntry.getAnnotation(name.class).time()){
			if(milli){
				time = "(msec)";
			} else {
				time = "(sec)";
			}
		} else {
			time = "";
		}
		return fieldEntry.getAnnotation(name.class).name()+time ;
	}
	/**
	 * Prints "5" for the formatted Double 5.0, then an empty line because failureCount is still
	 * null.
	 */
	public static void main(String[] args) throws Exception {
		SummaryManager a  = new SummaryManager();
		a.avgDuration = Double.valueOf(5);
		System.out.println(a.getData("avgDuration"));
		System.out.println(a.getData("failureCount"));
	}

	/**
	 * All three maps are created here, so the methods that iterate children, customData and
	 * failures never check them for null.
	 */
	public SummaryManager(){
		children = new HashMap<Integer,SummaryManager>();
		failures = new HashMap<Integer, Pair<Integer, Double>>();
		customData = new HashMap<Integer,SummaryManager>();
	}

	/**
	 * A null failureCount means no failure was recorded, so it counts as zero; success 7 with null
	 * failures gives 7.
	 */
	public int total(){
		if(failureCount==null){
			return success;
		}
		return success+failureCount;
	}

	/**
	 * Returns the existing node for the key or creates and stores a new one. Because the method is
	 * synchronized, concurrent callers on the same node get the same instance.
	 */
	public synchronized SummaryManager getCustomData(int customDat) {
		if(customData.containsKey(customDat)){
			return customData.get(customDat);
		}
		SummaryManager summaryCustomData = new SummaryManager();
		customData.put(customDat,summaryCustomData);
		return summaryCustomData;
	}

	public synchronized SummaryManager getChild(int child) {
		if(children.containsKey(child)){
			return children.get(child);
		}
		SummaryManager summaryChild = new SummaryManager();
		children.put(child,summaryChild);
		return summaryChild;
	}

	/**
	 * Turns the name into an int key through getDefinitionId and then works like the int overload,
	 * on the same children map.
	 */
	public synchronized SummaryManager getChild(String childS) {
		int child = UTPEntitiesGenerator.getDefinitionId(childS);
		if(children.containsKey(child)){
			return children.get(child);
		}
		SummaryManager summaryChild = new SummaryManager();
		children.put(child,summaryChild);
		return summaryChild;
	}

	/**
	 * A null argument counts as missing, so getMax(null, 2.0) is 2.0, getMax(3.0, null) is 3.0,
	 * and two nulls give null; getMin works the same way.
	 */
	public Double getMax(Double a, Double b){
		if(a==null){
			return b;
		}
		if(b!=null){
			return Math.max(a, b);
		}
		return a;
	}
	public Double getMin(Double a, Double b){
		if(a==null){
			return b;
		}
		if(b!=null){
			return Math.min(a, b);
		}
		return a;
	}

	/**
	 * Same null handling for Integer. addSuccess passes primitive doubles, which box to Double and
	 * so select the Double overloads.
	 */
	public Integer getMax(Integer a, Integer b){
		if(a==null){
			return b;
		}
		if(b!=null){
			return Math.max(a, b);
		}
		return a;
	}
	public Integer getMin(Integer a, Integer b){
		if(a==null){
			return b;
		}
		if(b!=null){
			return Math.min(a, b);
		}
		return a;
	}

	/**
	 * Adds counters, sums and sums of squares, and combines the extremes with the null-tolerant
	 * helpers. Children and custom data are merged by recursion into get-or-create nodes. Nested
	 * addData and getChild calls re-enter this node's lock, which Java allows; other is read
	 * without taking its lock.
	 */
	public synchronized void addData(SummaryManager other) throws JSONException {
		this.totalRequest += other.totalRequest;
		this.totalSteps += other.totalSteps;
		this.totalDuration += other.totalDuration;
		this.totalSize += other.totalSize;
		this.squareDuration += other.squareDuration;
		this.squareSize += other.squareSize;
		this.maxDuration = getMax(this.maxDuration, other.maxDuration);
		this.minDuration = getMin(this.minDuration, other.minDuration);
		// users stays null only if neither side has a value; otherwise the two values are added.
		if(other.users!=null){
			if(this.users!=null){
				this.users+=other.users;
			} else {
				this.users = other.users;
			}
		}
		this.maxSize = getMax(this.maxSize, other.maxSize);
		this.minSize = getMin(this.minSize, other.minSize);
		this.success += other.success;
		this.type = other.type;

		for (Map.Entry<Integer, SummaryManager> otherChild : other.children.entrySet()) {
			SummaryManager childData = getChild(otherChild.getKey());
			childData.addData(otherChild.getValue());
		}

		for (Map.Entry<Integer, SummaryManager> otherCustomData : other.customData.entrySet()) {
			SummaryManager customData = getCustomData(otherCustomData.getKey());
			customData.addData(otherCustomData.getValue());
		}
		// Adds the counts and durations of each failure id. For an id this node doesn't have yet,
		// it stores the other summary's Pair object itself; a later merge for that id replaces it
		// with a new Pair.
		for(Map.Entry<Integer, Pair<Integer, Double>> otherFailure :  other.failures.entrySet()){
			if(this.failureCount==null){
				this.failureCount=otherFailure.getValue().first;
			} else if(otherFailure.getValue()!=null){
				this.failureCount+=otherFailure.getValue().first;
			}
			int failureId = otherFailure.getKey();
			if(this.failures.containsKey(failureId)){
				this.failures.put(failureId, new Pair<Integer, Double>(
						this.failures.get(failureId).first+otherFailure.getValue().first,this.failures.get(failureId).second+otherFailure.getValue().second));
			} else {
				this.failures.put(failureId, otherFailure.getValue());
			}
		}
	}

	/**
	 * The duration arrives in milliseconds and is kept in seconds, while size is kept as given.
	 * For example, addSuccess(1500, 2.0) adds 1.5 to totalDuration, 2.25 to squareDuration and 4.0
	 * to squareSize. Together with success, these sums are enough to derive a mean and a variance
	 * without storing each sample.
	 */
	public synchronized void addSuccess(double duration, double size) {
		this.success++;
		duration = duration / 1000;
		this.totalDuration+=duration;
		this.squareDuration += duration*duration;
		this.minDuration = getMin(duration, this.minDuration);
		this.maxDuration = getMax(duration, this.maxDuration);
		this.totalSize += size;
		this.squareSize += size * size;

		this.minSize = getMin(size, this.minSize);
		this.maxSize = getMax(size, this.maxSize);
	}

	/**
	 * Dividing by 1000.0 avoids integer division, so 250 ms becomes 0.25. Two failures for id 5 at
	 * 250 and 750 ms leave failures[5] = (2, 1.0) and failureCount 2. Failures don't change the
	 * duration or size statistics.
	 */
	public synchronized void addFailure(int failureId, int duration) {
		if (failureCount == null) {
			failureCount = 0;
		}
		failureCount++;
		double durationSeconds = duration / 1000.0;
		if (failures.containsKey(failureId)) {
			failures.put(failureId, new Pair<Integer, Double>(
					failures.get(failureId).first + 1, failures
					.get(failureId).second + durationSeconds));
		} else {
			failures.put(failureId, new Pair<Integer, Double>(1,
					durationSeconds));

		}
	}

	/**
	 * The header comes from the first non-null of testcaseName, stepName, requestName and
	 * responseCode, with more indent at each level. Children are added by recursion, and a null
	 * failureCount prints as "null".
	 */
	public String toString(){
		String s = "";
		if(testcaseName!=null){
			s = "Testcase "+testcaseName+" Users "+users;
		} else if(stepName!=null){
			s = "  Step "+stepName ;
		} else if(requestName!=null){
			s = "    Request "+requestName ;
		} else if(responseCode!=null){
			s = "      Response Code "+responseCode ;
		}
		s+= "\n  Success "+success+"Failures "+failureCount+" RequestCount "+totalRequest;
		for(Map.Entry<Integer, SummaryManager> child : children.entrySet()){
			s+="Child "+child.getKey()+"\n"+child.getValue();
		}
		s+="\n";
		return s;
	}

	/**
	 * Depth-first. A node with at least one success adds two ids, duration first and then size,
	 * while a node with only failures adds none but its children are still visited. Each child's
	 * resourceName is the parent's with the child key appended: "login" with child 12 becomes
	 * "login12", and its child 3 becomes "login123".
	 */
	public void getPercentilIdList(long executionId, int currentIteration, String location,
			String resourceName, ArrayList<Integer> lstPercentilList) {
		if(this.success!=0){
			lstPercentilList.add(UTPEntitiesGenerator.getResourceCacheId(executionId, currentIteration, location, resourceName, "duration"));
			lstPercentilList.add(UTPEntitiesGenerator.getResourceCacheId(executionId, currentIteration, location, resourceName, "size"));
		}
		for(Map.Entry<Integer, SummaryManager> child : children.entrySet()){	    
			child.getValue().getPercentilIdList(executionId, currentIteration, location, resourceName+child.getKey(), lstPercentilList);
		}

	}
}
