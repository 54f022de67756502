/*
 * Builds persistence entities for test scenario executions, iterations, test nodes and attributes,
 * and derives each entity's int id from String or Long hash codes. Definitions are interned text
 * values: createDBDefinition truncates the content, keys it by hash in the static defs map and
 * returns the cached instance on repeat calls. The static fields and the defaults list seed that
 * map when the class loads. getData and the getAttribute overloads read back attribute entities
 * already attached to detailed or summary elements, matching them by their name Definition.
 */
package com.peldaria.utp.persistence;

import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.NodeDefinition;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.ResultOnTime;
import com.peldaria.utp.persistence.entitites.SummaryAttribute;
import com.peldaria.utp.persistence.entitites.SummaryElement;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.util.ArrayList;
import java.util.HashMap;

public class UTPEntitiesGenerator {

    /**
     * Must stay declared above the static Definition fields, because Java runs static initializers
     * in textual order and each of those fields calls createDBDefinition, which reads and writes
     * this map. Keys are the ids from getDefinitionId.
     */
    private static final HashMap<Integer, Definition> defs = new HashMap();
    /**
     * The static block fills this list in its own order, which differs from the field declaration
     * order (Setup comes after Author). It also holds four Definitions that have no field of their
     * own.
     */
    public static final ArrayList<Definition> defaults = new ArrayList<>();

    /**
     * Truncates to the first 2950 characters before hashing, so any two strings sharing that
     * prefix map to the same id.
     */
    public static int getDefinitionId(String content) {
        if (content.length() > 2950) {
            content = content.substring(0, 2950);
        }
        return content.hashCode();
    }

    /**
     * Ids with no cached Definition are left out rather than mapped to null, so the result can
     * hold fewer entries than the input list.
     */
    public static HashMap<Integer, String> getIdValues(ArrayList<Integer> ids) {
        HashMap<Integer, String> listIdValues = new HashMap<>();
        for (Integer id : ids) {
            if (defs.containsKey(id)) {
                listIdValues.put(id, defs.get(id).getDefinitionValue());
            }
        }
        return listIdValues;
    }

    public static byte[] getData(char dataType, DetailedElement dbElement, Definition type) throws RuntimeException {
        // The 'n' type returns an empty array before any attribute lookup, so it succeeds even
        // when the element has no attribute named by type.
        if (dataType == 'n') {
            return new byte[0];
        }
        // The lookup runs before the switch, so an unknown dataType whose attribute is also
        // missing fails here, with the same NO_DETAILS message as the default branch.
        DetailedElementAttribute dbDetailedAttribute = getAttribute(dbElement, type);
        // Each code selects one of four blob holders on the attribute: 't' tiny, 'b' regular, 'm'
        // medium, 'l' long.
        switch (dataType) {
            case 't':
                return dbDetailedAttribute.getDetailedTypeTinyBlob().getContent();
            case 'b':
                return dbDetailedAttribute.getDetailedTypeBlob().getContent();
            case 'm':
                return dbDetailedAttribute.getDetailedTypeMediumBlob().getContent();
            case 'l':
                return dbDetailedAttribute.getDetailedTypeLongBlob().getContent();
            default:
                throw new RuntimeException(NO_DETAILS);
        }
    }

    public static Definition createDBDefinition(String content) {
        // Truncating here as well keeps the stored value in step with the id, which
        // getDefinitionId computes from the same first 2950 characters.
        if (content.length() > 2950) {
            content = content.substring(0, 2950);
        }
        int defId = getDefinitionId(content);
        // Identity is the hash alone: a later string with the same hashCode, or with the same
        // first 2950 characters, receives the Definition stored first, whose value may differ from
        // the new content.
        if (defs.containsKey(defId)) {
            return defs.get(defId);
        }
        // The id is computed before the empty-to-space substitution below, so the space affects
        // only the stored text, not the key.
        Definition def = new Definition(defId);
        if (content.isEmpty()) {
            content = " ";//Empty content (definitionId 0) is stored as a single space
        }
        def.setDefinitionValue(content);

        // Caching before returning means the static fields and any later caller asking for the
        // same text share one instance.
        defs.put(defId, def);
        return def;
    }

    public static int getScenarioExecutionID(long executionId) {
        // Long.hashCode XORs the high and low 32-bit halves: 5 gives 5, and 1L << 32 gives 1, so
        // distinct long ids can share an int id.
        return Long.valueOf(executionId).hashCode();
    }

    public static UTPScenarioExecution createExecution(long executionId, Definition path, Definition name) {
        UTPScenarioExecution dbExecution = new UTPScenarioExecution(getScenarioExecutionID(executionId));
        // The same long is stored as the execution date, so it is both the date value and the
        // source of the id.
        dbExecution.setScenarioExecutionDate(executionId);
        dbExecution.setScenarioPath(path);
        dbExecution.setScenarioName(name);
        return dbExecution;
    }

    public static int getIterationId(long executionId, int iterationId) {
        // Hashes the decimal text with a space between the parts, so (12, 3) hashes "12 3" and (1,
        // 23) hashes "1 23", which keeps those two pairs apart at the string level.
        return (executionId + " " + iterationId).hashCode();
    }

    public static int getResourceCacheId(long execution, int iteration, String location, String resourceName, String type) {
        // A plain int sum of the parts that wraps on overflow: execution 1234567 contributes 12 +
        // 34567 = 34579. Because addition commutes, swapping the location, resourceName and type
        // strings yields the same id, and a null string throws NullPointerException.
        return ((int) (execution / 100000) + (int) (execution % 100000) + location.hashCode() + iteration + resourceName.hashCode() + type.hashCode());
    }

    public static UTPIterationPerExecution createIteration(UTPScenarioExecution dbExecution, long executionId, int iterationId) {
        System.out.println("Creating iteration ");
        UTPIterationPerExecution dbIteration = new UTPIterationPerExecution(getIterationId(executionId, iterationId));
        dbIteration.setScenarioExecution(dbExecution);
        // The raw iteration number becomes the position, while the entity id is that number hashed
        // together with the execution id.
        dbIteration.setPosition(iterationId);
        return dbIteration;
    }

    public static int getNodeDefinitionId(String name, String url) {
        // Concatenates without a separator, so ("ab", "c") and ("a", "bc") produce the same id.
        return (name + url).hashCode();
    }

    public static NodeDefinition createNodeDefintion(String name, String url) {
        NodeDefinition nd = new NodeDefinition(getNodeDefinitionId(name, url));
        nd.setName(name);
        nd.setUrl(url);
        return nd;
    }

    public static NodePerScenario createTestNodesPerExecution(UTPScenarioExecution dbExecution, NodeDefinition node, Definition Location) {
        // Unlike the other factories, no id is passed here; the entity only links the execution,
        // the node and the location Definition.
        NodePerScenario nps = new NodePerScenario();
        nps.setScenarioExecution(dbExecution);
        nps.setNodeDefinition(node);
        nps.setLocation(Location);
        return nps;
    }

    /**
     * Returns the first attribute whose name Definition equals dbAttrDef. With no match it throws
     * RuntimeException with NO_DETAILS, which is how getData fails for a missing attribute.
     */
    public static DetailedElementAttribute getAttribute(DetailedElement element, Definition dbAttrDef) {
        for (DetailedElementAttribute dbAttr : element.getDetailedElementAttributeList()) {
            if (dbAttr.getAttributeName().equals(dbAttrDef)) {
                return dbAttr;
            }
        }
        throw new RuntimeException(NO_DETAILS);
    }

    /**
     * Does the same search over one time slot's summary attributes, but a miss returns null, so
     * callers must check for it.
     */
    public static SummaryAttribute getAttribute(ResultOnTime element, Definition dbAttrDef) {
        for (SummaryAttribute dbAttr : element.getSummaryAttributeList()) {
            if (dbAttr.getAttributeName().equals(dbAttrDef)) {
                return dbAttr;
            }
        }
        return null;
    }

    public static SummaryAttribute getAttribute(SummaryElement element, Definition dbAttrDef, int offset) {
        // Scans every time slot with the requested offset. If several slots share that offset, the
        // search moves on to the next one until a name matches, and null means no slot with that
        // offset had the attribute.
        for (ResultOnTime dbRes : element.getResultOnTimeList()) {
            if (dbRes.getOffset() == offset) {
                for (SummaryAttribute dbAttr : dbRes.getSummaryAttributeList()) {
                    if (dbAttr.getAttributeName().equals(dbAttrDef)) {
                        return dbAttr;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each field is created and cached in defs during class initialization, in declaration order.
     * These are the instances that later createDBDefinition calls with the same text return.
     */
    public static final Definition Iteration = createDBDefinition("Iteration");
    public static final Definition Testcase = createDBDefinition("Testcase");
    public static final Definition Setup = createDBDefinition("Setup");
    public static final Definition Config = createDBDefinition("Config");
    public static final Definition ScenarioName = createDBDefinition("ScenarioName");
    public static final Definition ExecutionTime = createDBDefinition("ExecutionTime");
    public static final Definition SubType = createDBDefinition("SubType");
    public static final Definition Description = createDBDefinition("Description");
    public static final Definition Technology = createDBDefinition("Technology");
    public static final Definition Result = createDBDefinition("Result");
    public static final Definition Status = createDBDefinition("Status");
    public static final Definition Author = createDBDefinition("Author");
    public static final Definition Teardown = createDBDefinition("Teardown");
    public static final Definition Details = createDBDefinition("Details");
    public static final Definition Output = createDBDefinition("Output");
    public static final Definition Error = createDBDefinition("Error");
    public static final Definition OutputType = createDBDefinition("OutputType");
    public static final Definition ErrorType = createDBDefinition("ErrorType");
    public static final Definition Response = createDBDefinition("Response");
    public static final Definition Headers = createDBDefinition("Headers");
    public static final Definition RequestHeaders = createDBDefinition("RequestHeaders");
    public static final Definition RequestBody = createDBDefinition("RequestBody");
    public static final Definition Failure = createDBDefinition("Failure");
    public static final Definition Duration = createDBDefinition("Duration");
    public static final Definition Store = createDBDefinition("Store");
    public static final Definition Size = createDBDefinition("Size");
    public static final Definition Success = createDBDefinition("Success");
    public static final Definition Failures = createDBDefinition("Failures");
    public static final Definition SuccessFailure = createDBDefinition("SuccessFailure");
    public static final Definition Ticks = createDBDefinition("Ticks");
    public static final Definition TotalTime = createDBDefinition("TotalTime");
    public static final Definition Count = createDBDefinition("Count");
    public static final Definition MaxDuration = createDBDefinition("MaxDuration");
    public static final Definition AvgDuration = createDBDefinition("AvgDuration");
    public static final Definition MinDuration = createDBDefinition("MinDuration");
    /**
     * Here and in the next two fields, the field name and the stored text differ: the text is
     * "Maximum", "Average" and "Minimum", and the id is hashed from that text.
     */
    public static final Definition Max = createDBDefinition("Maximum");
    public static final Definition Avg = createDBDefinition("Average");
    public static final Definition Min = createDBDefinition("Minimum");
    public static final Definition TestNode = createDBDefinition("TestNode");
    public static final Definition Location = createDBDefinition("Location");
    public static final Definition Global = createDBDefinition("Global");
    public static final Definition Users = createDBDefinition("Users");
    public static final Definition Functional = createDBDefinition("Functional");
    public static final Definition Template = createDBDefinition("Template");
    public static final Definition Install = createDBDefinition("Install");
    public static final Definition Loadtest = createDBDefinition("Loadtest");
    public static final Definition Monitor = createDBDefinition("Monitor");
    public static final Definition Security = createDBDefinition("Security");
    public static final Definition Penetration = createDBDefinition("Penetration");
    public static final Definition Monitoring = createDBDefinition("Monitoring");
    public static final Definition ActiveUsers = createDBDefinition("ActiveUsers");
    public static final Definition TinyBlob = createDBDefinition("TinyBlob");
    public static final Definition Blob = createDBDefinition("Blob");
    public static final Definition MediumBlob = createDBDefinition("MediumBlob");
    public static final Definition LargeBlob = createDBDefinition("LargeBlob");
    public static final Definition Requests = createDBDefinition("Requests");
    public static final Definition Steps = createDBDefinition("Steps");
    public static final Definition Peldaria = createDBDefinition("Peldaria");
    /**
     * Message for every RuntimeException this class throws when an attribute or a blob type is not
     * found.
     */
    public static final String NO_DETAILS = "Details not found.";
    public static final String VERSION = "AIQ3.5";
    public static final String AllLocations = "AllLocations";

    static {
        defaults.add(Iteration);
        defaults.add(Testcase);
        defaults.add(Config);
        defaults.add(ScenarioName);
        defaults.add(ExecutionTime);
        defaults.add(SubType);
        defaults.add(Description);
        defaults.add(Technology);
        defaults.add(Result);
        defaults.add(Status);
        defaults.add(Author);
        defaults.add(Setup);
        defaults.add(Teardown);
        defaults.add(Details);
        defaults.add(Output);
        defaults.add(Store);
        defaults.add(Error);
        defaults.add(OutputType);
        defaults.add(ErrorType);
        defaults.add(Response);
        defaults.add(Headers);
        defaults.add(RequestHeaders);
        defaults.add(RequestBody);
        defaults.add(Failure);
        defaults.add(Duration);
        defaults.add(Size);
        defaults.add(Success);
        defaults.add(Failures);
        defaults.add(SuccessFailure);
        defaults.add(TestNode);
        defaults.add(Location);
        defaults.add(Global);
        defaults.add(Ticks);
        defaults.add(Users);
        defaults.add(Monitoring);
        defaults.add(Functional);
        defaults.add(Penetration);
        defaults.add(Security);
        defaults.add(Monitor);
        defaults.add(Loadtest);
        defaults.add(Install);
        defaults.add(Template);
        defaults.add(TotalTime);
        defaults.add(Count);
        defaults.add(MaxDuration);
        defaults.add(AvgDuration);
        defaults.add(MinDuration);
        defaults.add(Max);
        defaults.add(Avg);
        defaults.add(Min);
        defaults.add(ActiveUsers);
        defaults.add(Requests);
        defaults.add(Steps);
        defaults.add(Peldaria);
        // These four Definitions have no static field, so they are reachable only through
        // defaults, or by asking createDBDefinition for the same text again.
        defaults.add(createDBDefinition("Sending"));
        defaults.add(createDBDefinition("Connecting"));
        defaults.add(createDBDefinition("Waiting"));
        defaults.add(createDBDefinition("Receiving"));
        defaults.add(TinyBlob);
        defaults.add(Blob);
        defaults.add(MediumBlob);
        defaults.add(LargeBlob);

        // Puts each default into defs under its id, so getIdValues can resolve every Definition in
        // the list.
        for (Definition def : defaults) {
            defs.put(def.getDefinitionID(), def);
        }
        for (Definition def : defaults) {
            defs.put(def.getDefinitionID(), def);
        }

    }
}
