/*
 * Dispatches HTTP requests under "/rest/" to public methods of the concrete subclass that carry
 * @RestMethod, choosing the method by the last path segment. The constructor indexes those methods
 * by name once. handleRequest then checks login, extracts the method name, builds a parameter map
 * with createParameters, invokes through proccessMethod and writes the return value according to
 * its runtime type. With @Params, named map entries are converted into positional arguments;
 * without it, the whole map is passed. Subclasses may reassign classType to change the login check
 * and which request details reach the map.
 */
package com.peldaria.enterprise.rest;

import com.peldaria.enterprise.model.Params;
import com.peldaria.enterprise.model.RestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public abstract class ServiceController implements Controller {

    /**
     * Only Standard refuses requests without a user principal. Admin puts the raw request and
     * response into the parameter map, while the other two get username, requestURL and
     * servletPath.
     */
    public static enum ClassType {

        Admin, Standard, Anonymous
    };
    private final Class clazz;
    protected ClassType classType;
    private final HashMap<String, Method> methods;
    final String restEntry = "/rest/";

    ServiceController() {
        clazz = this.getClass();
        //Encontramos los metodos que pueden llamarse directamente (anotados con RestMethod);
        //el nombre del metodo a llamar llega en methodString.
        methods = new HashMap<String, Method>();

        // getMethods includes inherited public methods, so info is registered for every subclass;
        // overloads sharing a name keep just one entry.
        for (Method method : clazz.getMethods()) {
            if (method.getAnnotation(RestMethod.class) != null) {
                methods.put(method.getName(), method);
            }
        }
        // A subclass constructor runs after this and may overwrite the default.
        classType = ClassType.Standard;
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The check runs before any parsing, so an unauthenticated caller of a Standard controller
        // gets 403 even for an unknown method.
        if (classType == ClassType.Standard && request.getUserPrincipal() == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Please log in");
            return null;
        }
        String fullRequest = request.getRequestURI();


        // Parsing begins one character past the end of "/rest/"; only the text after the next
        // slash becomes the method name.
        String requestString = fullRequest.substring(fullRequest.indexOf(restEntry) + restEntry.length() + 1);
        String classString = requestString.substring(0, requestString.indexOf("/"));
        String methodString = requestString.substring(requestString.indexOf("/") + 1);
        // getRequestURI carries no query string, so indexOf("?") is normally -1 and substring(0)
        // keeps the whole name. Any extension is then cut, so "svc/info.json" yields "info".
        methodString = methodString.substring(methodString.indexOf("?") + 1);
        if (methodString.contains(".")) {
            methodString = methodString.substring(0, methodString.indexOf("."));
        }


        //En primer lugar, se verifica que existe el metodo en los metodos permitidos
        Method meth = methods.get(methodString);
        if (meth == null) {
            // An unknown name is answered with 500 naming the method, not with 404.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unknown Method: " + methodString);
            return null;
        }
        try {
            //Los parametros de entrada pueden estar en el input stream en el payload o como parametros del get.
            HashMap<String, Object> data = createParameters(request, response);
            Object result = proccessMethod(meth, data);
            // The runtime type of the result picks the output; any other type, including null from
            // a void method, writes nothing.
            if (result instanceof Integer) {
                response.setContentType("text/plain");
                response.getOutputStream().print(result.toString());
            } else if (result instanceof Boolean) {
                response.setContentType("text/plain");
                response.getOutputStream().print(result.toString());
            } else if (result instanceof String) {
                response.setContentType("text/plain");
                response.getOutputStream().print((String) result);
            } else if (result instanceof JSONObject) {

                response.setContentType("application/json");
                // Output is indented five spaces, and only JSONObject results get the wildcard
                // CORS header.
                response.getOutputStream().print(((JSONObject) result).toString(5));
                response.setHeader("Access-Control-Allow-Origin", "*");

            } else if (result instanceof JSONArray) {

                response.setContentType("application/json");
                response.getOutputStream().print(((JSONArray) result).toString(5));

            } else if (result instanceof InputStream) {


                response.setContentType("application/octet-stream");
                // FileCopyUtils copies the whole stream and closes both the source and the servlet
                // output stream.
                FileCopyUtils.copy((InputStream) result, response.getOutputStream());

            } else if (result instanceof DynamicData) {



                DynamicData res = (DynamicData) result;
                if (res.missingFile) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "File Not Found");
                } else {
                    response.setContentType(res.contentType);
                    // The name is inserted into the quoted filename as-is.
                    response.setHeader("Content-Disposition", "attachment; filename=\"" + res.name + "\"");
                    FileCopyUtils.copy(res.is, response.getOutputStream());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures from parameter building, conversion or invocation are printed and reported
            // as 500 with the exception message.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }

        // Returning null tells Spring MVC the response is already written and no view is rendered.
        return null;
    }

    private Object proccessMethod(Method method, HashMap<String, Object> params) throws Exception {
        Params paramsAnotation = method.getAnnotation(Params.class);
        // Each listed name is looked up in order, so the list needs one entry per method
        // parameter; absent keys become null.
        if (paramsAnotation != null) {
            String[] paramNames = paramsAnotation.params();


            Object[] newParms = new Object[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                newParms[i] = params.get(paramNames[i]);
            }
            Object[] castedParams = castParams(newParms, method.getParameterTypes(), method.getName(), paramNames);

            try {
                return method.invoke(this, castedParams);
            } catch (Exception e) {
                // Only the cause's text goes into the new message; the cause itself is not
                // attached.
                throw new Exception("Error invoking method: " + method.getName() + ",\n caused by " + e.getCause());
            }
        } else {
            try {
                // Without @Params the method receives the whole map as its single argument, as
                // info does.
                return method.invoke(this, params);
            } catch (Exception e) {
                throw new Exception("Error invoking method: " + method.getName() + ",\n caused by " + e.getCause());
            }
        }
    }

    /**
     * Converts in place and returns the same array; a paramNames longer than paramTypes throws
     * ArrayIndexOutOfBoundsException.
     */
    private Object[] castParams(Object[] objs, Class[] paramTypes, String methodName, String[] paramNames) throws Exception {
        for (int i = 0; i < objs.length; i++) {
            objs[i] = castParameter(objs[i], paramTypes[i], methodName, paramNames[i]);
        }
        return objs;
    }

    private Object castParameter(Object arg, Class paramType, String methodName, String paramName) throws Exception {
        // Primitives, wrappers and enums need a value, so null aborts with an exception naming the
        // parameter. Other types, such as InputStream or JSONObject, pass through unchanged, null
        // included.
        if (isPrimitive(paramType)) {
            if (arg == null) {
                throw new Exception("The method "+methodName+" expects "+paramName+" but was not provided");
            }
            // A primitive is swapped for its wrapper so that a static valueOf(String) can be
            // looked up; for example, long with "42" calls Long.valueOf("42"), which the later
            // invoke unboxes. The receiver given to invoke is ignored for a static method, and a
            // non-String arg makes invoke throw IllegalArgumentException.
            Class obj = castPrimitiveIntance(paramType);
            Method m = obj.getMethod("valueOf", String.class);
            return m.invoke(obj, arg);
        } else {
            return arg;
        }
    }

    /**
     * Treats wrapper classes and enums as primitive as well, since each is built from request text
     * through valueOf.
     */
    private static boolean isPrimitive(Class c) {
        if (Integer.class == c) {
            return true;
        } else if (Long.class == c) {
            return true;
        } else if (Double.class == c) {
            return true;
        } else if (Character.class == c) {
            return true;
        } else if (Short.class == c) {
            return true;
        } else if (Byte.class == c) {
            return true;
        } else if (Float.class == c) {
            return true;
        } else if (Boolean.class == c) {
            return true;
        } else if (c.isEnum()) {
            return true;
        } else {
            return c.isPrimitive();
        }
    }

    /**
     * Wrapper and enum classes fall through unchanged.
     */
    private static Class castPrimitiveIntance(Class c) {
        if (int.class == c) {
            return Integer.class;
        } else if (long.class == c) {
            return Long.class;
        } else if (double.class == c) {
            return Double.class;
        } else if (char.class == c) {
            return Character.class;
        } else if (short.class == c) {
            return Short.class;
        } else if (byte.class == c) {
            return Byte.class;
        } else if (float.class == c) {
            return Float.class;
        } else if (boolean.class == c) {
            return Boolean.class;
        } else {
            return c;
        }
    }

    private HashMap<String, Object> createParameters(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Body content goes in first, then query or form parameters, then request details; each
        // later put replaces an earlier one with the same key.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.contains("multipart/form-data")) {
            // This raw stream is replaced below once a file part is parsed.
            parameters.put("file", request.getInputStream());
            InputStream data = null;
            new File("../apctmpfiles").mkdir();
            // Uploads over 1024 bytes are buffered in ../apctmpfiles, resolved against the working
            // directory; mkdir does nothing if it already exists. With several file parts, the
            // last part's stream wins.
            List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory(1024, new File("../apctmpfiles"))).parseRequest(request);
            for (FileItem item : items) {
                if (!item.isFormField()) {
                    data = item.getInputStream();
                }
            }
            if (data == null) {
                // If no file part is present, the method returns null instead of a map.
                return null;
            }
            parameters.put("file", data);
        } else if (contentType != null && contentType.contains("application/json")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads 1000-byte chunks until end of stream, then decodes with the request charset,
            // falling back to UTF-8.
            byte[] data = new byte[1000];
            int size;
            ServletInputStream inputStream = request.getInputStream();
            while ((size = inputStream.read(data)) != -1) {
                body.write(data, 0, size);
            }
            String json = body.toString(request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8");
            // Only the first character decides: "[" gives a JSONArray, and anything else, leading
            // whitespace included, is parsed as a JSONObject.
            if (json.startsWith("[")) {
                parameters.put("json", new JSONArray(json));
            } else {
                parameters.put("json", new JSONObject(json));
            }
        }

        Map<String, String[]> params = request.getParameterMap();

        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            // Only the first value of a repeated parameter is kept, and a parameter named file or
            // json replaces the body entry.
            if (entry.getValue().length > 0) {
                parameters.put(entry.getKey(), entry.getValue()[0]);
            }
        }
        // These puts come last, so they override request parameters with the same names.
        if (classType == ClassType.Admin) {
            parameters.put("request", request);
            parameters.put("response", response);

        } else {
            if (request.getUserPrincipal() != null)
                parameters.put("username", request.getUserPrincipal().getName());
            parameters.put("requestURL", request.getRequestURL().toString());
            parameters.put("servletPath", request.getServletPath());
        }

        return parameters;
    }

    @RestMethod(description = "Information about package methods.")
    public String info(HashMap<String, String> data) throws JSONException {
        JSONArray meths = new JSONArray();
        for (Method meth : clazz.getMethods()) {
            RestMethod annotation;
            if ((annotation = meth.getAnnotation(RestMethod.class)) != null) {
                JSONObject methInfo = new JSONObject();
                methInfo.put("Method", meth.getName());
                methInfo.put("Description", annotation.description());

                meths.put(methInfo);
            }
        }
        return meths.toString();
    }
}
