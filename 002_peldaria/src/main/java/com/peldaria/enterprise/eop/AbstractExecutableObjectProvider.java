package com.peldaria.enterprise.eop;

import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.TestcasePerIteration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is an abstract implementation of a executable object provider
 */
public abstract class AbstractExecutableObjectProvider implements ExecutableObjectProvider {

	/**
	 * Both are redeclared abstract, so every provider must supply its own option and file
	 * handling. setFiles here drops the throws clause, so subclasses cannot throw
	 * ExecutableObjectProviderException from it.
	 */
	@Override
	public abstract void setOptions(HashMap<String, String> options);

	@Override
	public abstract void setFiles(HashMap<String, String> files);

	/**
	 * @param call
	 *            call to construct associated method from
	 * @return associated method
	 * @throws ExecutableObjectProviderException
	 *             when the call is not constructable into a method at this time
	 */
	public abstract Method methodFromCall(Call call) throws ExecutableObjectProviderException;

	/**
	 * @param call
	 *            call to construct associated object from
	 * @return constructed object. Can be null
	 * @throws ExecutableObjectProviderException
	 *             when the call is not constructable into an object at this
	 *             time
	 */
	public abstract Object objectFromCall(Call call) throws ExecutableObjectProviderException;

	/**
	 * Constructs the arguments. This even constructs the DPL objects and their
	 * arguments
	 * 
	 * @param call
	 * @return constructed arguments to be given to the method. An empty call
	 *         results in a zero-length array
	 * @throws ExecutableObjectProviderException
	 */
	public Parameter[] argumentsFromCall(Call call) throws ExecutableObjectProviderException {
		// call.args must be non-null. An empty list gives a zero-length array.
		return argumentsFromCall(call.args);
	}

	/**
	 * Determines if methodFromCall() and argumentsFromCall return parameters
	 * capable of receiving context
	 * 
	 * @return true if context is allowed
	 */
	public boolean allowContext() {
		return true;
	}

	/**
	 * The actual Call to scenario->interface.java Arguments converter
	 * 
	 * @param args
	 * @return the converted argument structure to be used when invoking an
	 *         object
	 */
	protected Parameter[] argumentsFromCall(ArrayList<Argument> args) {
		// Each Argument becomes one Parameter at the same index. A DPL argument keeps dpl and
		// method and recurses into its own arguments, which must be a non-null list. Any other
		// argument carries only value, leaving dpl, method and arguments null.
		int size = args.size();
		Parameter[] objects = new Parameter[size];
		for (int i = 0; i < size; i++) {
			objects[i] = new Parameter();
			Argument arg = args.get(i);
			if (arg.isDPL) {
				objects[i].dpl = arg.dpl;
				objects[i].method = arg.method;
				objects[i].arguments = argumentsFromCall(arg.arguments);
			} else {
				objects[i].value = arg.value;
			}
		}
		return objects;
	}

	/**
	 * The method is resolved first, so an unresolvable call fails before any object is built. A
	 * non-null instance is reused and objectFromCall is skipped. Parameters are rebuilt on every
	 * call.
	 */
	@Override
	public ExecutableObject getExecutableObject(TestcasePerIteration testcaseDetails, Call call, Object instance) throws ExecutableObjectProviderException {
		ExecutableObject eo = new ExecutableObject();
		eo.call = call;
		eo.method = methodFromCall(call);
		if (instance == null)
			eo.object = objectFromCall(call);
		else
			eo.object = instance;
		eo.parameters = argumentsFromCall(call);
		return eo;
	}
}
