package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 *         Entity for Call class.
 */
public class Call implements Serializable {

	/**
	 * resource is for resource.
	 */
	public String resource;

	/**
	 * method is for method.
	 */
	public String method;

	/**
	 * mustBeExecuted is a boolean for execution test.
	 */
	public boolean mustBeExecuted;

	/**
	 * store is for store.
	 */
	public String store;

	/**
	 * dictionary is for dictionary.
	 */
	public String dictionary;

	/**
	 * regex is for regex.
	 */
	public String regex;

	/**
	 * name is for name.
	 */
	public String name;

	/**
	 * langtype is for langtype.
	 */
	public String langtype;

	/**
	 * instance is for instance.
	 */
	public String instance;

	/**
	 * instanceNotLongerUsed is a boolean.
	 */
	public boolean instanceNotLongerUsed;

	/**
	 * type is for type.
	 */
	public String type;

	/**
	 * parentTestcase is for parentTestcase.
	 */
	public Testcase parentTestcase;

	/**
	 * index is for index.
	 */
	public int index;

	/**
	 * testclass is for testclass.
	 */
	public String testclass;

	/**
	 * os is for os.
	 */
	public String os;

	/**
	 * args is a list of arguments.
	 */
	public ArrayList<Argument> args;

	/**
	 * Call is a constructor for Call.
	 * 
	 * @param theParent
	 *            theParent
	 */
	public Call(Testcase theParent) {
		// Calls built this way start with an empty args list and every other field unset.
		parentTestcase = theParent;
		args = new ArrayList<Argument>();
	}

	/**
	 * Call is a constructor for Call.
	 * 
	 * @param theName
	 *            theName
	 * @param theLangtype
	 *            theLangtype
	 */
	public Call(String theName, String theLangtype) {
		name = theName;
		langtype = theLangtype;
		args = new ArrayList<Argument>();
	}

	/**
	 * Copies every call in order and points each copy at the given parent. An empty input gives an
	 * empty list.
	 */
	public static ArrayList<Call> cloneCalls(Testcase parent, ArrayList<Call> calls) {
		ArrayList<Call> newCalls = new ArrayList<>();
		for(Call call : calls) {
			newCalls.add(call.cloneCall(parent));
		}
		return newCalls;
	}

	/**
	 * The args list is shared with the source call, not copied, so adding or removing arguments on
	 * one changes the other.
	 */
	public Call cloneCall(Testcase parent) {
		Call call = new Call(parent);
		call.args = args;
		call.dictionary = dictionary;
		call.index = index;
		call.instance = instance;
		call.instanceNotLongerUsed = instanceNotLongerUsed;
		call.langtype = langtype;
		call.method = method;
		call.mustBeExecuted = mustBeExecuted;
		call.name = name;
		call.os = os;
		call.regex = regex;
		call.resource = resource;
		call.store = store;
		call.testclass = testclass;
		call.type = type;
		return call;
	}

	/**
	 * Sums the hashes of the same eleven fields that equals compares and skips nulls. Because
	 * addition is order-free, equal calls always hash alike.
	 */
	@Override
	public int hashCode() {
		int size = 0;
		if (testclass != null) {
			size += testclass.hashCode();
		}
		if (langtype != null) {
			size += langtype.hashCode();
		}
		if (resource != null) {
			size += resource.hashCode();
		}
		if (method != null) {
			size += method.hashCode();
		}
		if (name != null) {
			size += name.hashCode();
		}
		if (instance != null) {
			size += instance.hashCode();
		}
		if (store != null) {
			size += store.hashCode();
		}
		if (type != null) {
			size += type.hashCode();
		}
		if (os != null) {
			size += os.hashCode();
		}
		if (dictionary != null) {
			size += dictionary.hashCode();
		}
		if (regex != null) {
			size += regex.hashCode();
		}
		return size;
	}

	/**
	 * parentTestcase, args, index, mustBeExecuted and instanceNotLongerUsed take no part in
	 * equality. A clone under another parent therefore still equals its source.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Call other = (Call) obj;
		if (!Objects.equals(this.testclass, other.testclass))
			return false;
		if (!Objects.equals(this.langtype, other.langtype))
			return false;
		if (!Objects.equals(this.resource, other.resource))
			return false;
		if (!Objects.equals(this.method, other.method))
			return false;
		if (!Objects.equals(this.name, other.name))
			return false;
		if (!Objects.equals(this.instance, other.instance))
			return false;
		if (!Objects.equals(this.store, other.store))
			return false;
		if (!Objects.equals(this.type, other.type))
			return false;
		if (!Objects.equals(this.os, other.os))
			return false;
		if (!Objects.equals(this.dictionary, other.dictionary))
			return false;
		if (!Objects.equals(this.regex, other.regex))
			return false;
		return true;
	}
}
