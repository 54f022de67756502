/*
 * Assigns the virtual users of one iteration's testcases to the scenario's test nodes, then
 * answers counting and timing queries from that assignment. setupProvider must run before any
 * query: it groups nodes by location and gives each node an ordered list with one testcase name
 * per user slot. It fills those lists round-robin through processLocation and counts the slots
 * ahead of the selected node. The queries read those lists for totals per node, testcase or
 * location, goals scaled by the controller's first round, each slot's global numbering, and ramp
 * times built from scenario "apc" options that the testcase's own options override.
 */
package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestcaseUsersProvider {

    private Scenario scenario;
    private Iteration iteration;
    /**
     * Index of the node this provider serves, used both in scenario.testnodes and in
     * usersPerNodePerTestcase, whose entries share that order.
     */
    private int nodeId;
    /**
     * Number of user slots on all nodes before nodeId, so a slot's global 0-based index is
     * previousUsers plus its index on this node.
     */
    private int previousUsers;
    /**
     * Location name to the names of the nodes in it, in scenario order.
     */
    private final HashMap<String, ArrayList<String>> totalLocations = new HashMap<>();
    /**
     * One pair per test node in scenario order: node name and a list with one testcase name per
     * assigned user, so list size is the node's user count.
     */
    private final ArrayList<Pair<String, ArrayList<String>>> usersPerNodePerTestcase = new ArrayList<>();

    public Set<String> getLocations() {
        // The map's key view, which reflects later changes to totalLocations.
        return this.totalLocations.keySet();
    }

    public void setupProvider(Scenario theScenario, int theIteration, int theNodeId) {

        scenario = theScenario;
        iteration = scenario.iterations.get(theIteration);
        nodeId = theNodeId;

        /* BUILD BASIC STRUCTURE */
        for (TestNode node : scenario.testnodes) {

            if (totalLocations.containsKey(node.locationName)) {
                totalLocations.get(node.locationName).add(node.name);
            } else {
                ArrayList<String> inititalMachine = new ArrayList<>();
                inititalMachine.add(node.name);
                totalLocations.put(node.locationName, inititalMachine);
            }
            //CREATE AN ARRAY THAT WILL CONTAIN THE TESTCASES
            this.usersPerNodePerTestcase.add(new Pair(node.name, new ArrayList<String>()));
        }

        int initialWorkingNode = 0;
        // Passing every location lets processLocation place these users on any node.
        Set allLocations = getLocations();
        // initialWorkingNode carries over between testcases and location entries, so each
        // allocation resumes the rotation where the previous one stopped instead of always
        // starting at node 0.
        for (TestcasePerIteration testcase : iteration.testcases) {
            if (testcase.usersPerLocation.isEmpty()) {
                initialWorkingNode = processLocation(testcase.testcaseName, testcase.users,
                        allLocations, initialWorkingNode);
            } else {
                // Each location entry is filled only from nodes of that one location.
                for (Map.Entry<String, Integer> detailLocation : testcase.usersPerLocation.entrySet()) {
                    HashSet<String> thisLocation = new HashSet<>();
                    thisLocation.add(detailLocation.getKey());
                    initialWorkingNode = processLocation(testcase.testcaseName,
                            detailLocation.getValue(), thisLocation, initialWorkingNode);
                }
            }
        }

        this.previousUsers = 0;
        // Adds up the slots of nodes 0 to nodeId-1; for nodeId 0 it stays 0.
        for (int i = 0; i < nodeId; i++) {
            this.previousUsers += this.usersPerNodePerTestcase.get(i).second.size();
        }

    }

    /**
     * Only nodes whose list already holds testCaseName grow, each by `users` more copies, so a
     * node without that testcase gets none.
     */
    public void updateUsersPerTestcase(String testCaseName, int users) {
        for (Pair<String, ArrayList<String>> nodeEntry : this.usersPerNodePerTestcase) {
            for (String s : nodeEntry.second) {
                if (s.equals(testCaseName)) {
                    for (int i = 0; i < users; i++) {
                        nodeEntry.second.add(s);
                    }
                    // Leaving right after the appends means the grown list is not read again in
                    // this loop, and each node is extended once.
                    break;
                }
            }
        }
    }

    /**
     * Looks the node up by name and returns the first match's slot count, or 0 if no node has that
     * name.
     */
    public int getUserCount(String node) {
        for (Pair<String, ArrayList<String>> nodeEntry : this.usersPerNodePerTestcase) {
            if (node.equals(nodeEntry.first)) {
                return nodeEntry.second.size();
            }
        }
        return 0;
    }

    /**
     * Places `users` slots of testcaseName one at a time on nodes whose location is in
     * `locations`, scanning forward from initialWorkingNode and wrapping at the end. With nodes
     * [A@X, B@Y, C@X], 3 users for X and start 0: A gets one and the index becomes 1, B is
     * skipped, C gets one and the index reaches 3 and wraps to 0, then A gets one. The method
     * returns 1, leaving A with two slots and C with one.
     */
    private int processLocation(String testcaseName, int users, Set locations, int initialWorkingNode) {
        int currentWorkingNode = initialWorkingNode;
        TestNode node;
        int nodesLength = this.scenario.testnodes.size();
        int usersCurrentLocation = 0;

        boolean locationHasNodes = false;
        // Without a matching node the while loop could never add a user, so it is skipped
        // entirely.
        for (TestNode candidate : this.scenario.testnodes) {
            if (locations.contains(candidate.locationName)) {
                locationHasNodes = true;
            }
        }

        // ITERATING ALL NODES TO FILL THE USERS NEEDED
        while (locationHasNodes && usersCurrentLocation < users) {
            for (; currentWorkingNode < nodesLength; currentWorkingNode++) {
                node = this.scenario.testnodes.get(currentWorkingNode);
                if (locations.contains(node.locationName)) {
                    this.usersPerNodePerTestcase.get(currentWorkingNode).second.add(testcaseName);
                    usersCurrentLocation++;
                    // Moves past the node just used so the next user goes to the next matching
                    // node.
                    currentWorkingNode++;
                    break;
                }

            }

            //WRAP AROUND TO THE FIRST NODE
            if (currentWorkingNode == nodesLength) {
                currentWorkingNode = 0;
            }
        }

        // Returned so the caller continues the rotation from this node.
        return currentWorkingNode;
    }

    /**
     * Builds a two-node, two-testcase scenario with goals in the controller's first round, prints
     * the slot count of each node, then prints the goals scaled per node.
     */
    public static void main(String[] args) throws Exception {
        Scenario scenario = new Scenario();
        Controller controller = new Controller();
        Round round = new Round();
        controller.name = "Controller  20";

        round.userTestcasesGoals.put("abc", 13);
        round.userTestcasesGoals.put("abc2", 12);

        controller.rounds.add(round);

        scenario.controllers.put("Controller  20", controller);

        TestNode node1 = new TestNode("loc1", "local", "http://localhost:8080", null);

        TestNode node2 = new TestNode("loc2", "local3", "http://localhost:8080", null);

        scenario.testnodes.add(node1);
        scenario.testnodes.add(node2);

        TestcaseUsersProvider provider = new TestcaseUsersProvider();

        Iteration iter = new Iteration("Iteration");

        iter.controller = "Controller  20";

        TestcasePerIteration tc = new TestcasePerIteration();
        tc.testcaseName = "abc";
        tc.usersPerLocation.put("loc1", 6);
        tc.usersPerLocation.put("loc2", 6);

        iter.testcases.add(tc);

        TestcasePerIteration tc2 = new TestcasePerIteration();
        tc2.testcaseName = "abc2";
        tc2.usersPerLocation.put("loc1", 6);
        tc2.usersPerLocation.put("loc2", 7);
        iter.testcases.add(tc2);

        Testcase tcInfo = new Testcase();
        tcInfo.name = "abc";
        scenario.testcases.put("abc", tcInfo);
        scenario.testcases.put("abc2", tcInfo);

        scenario.iterations.add(iter);

        provider.setupProvider(scenario, 0, 0);
        System.out.println("USER NODE 1:  " + provider.getTestNodeUsers());
        TestcaseUsersProvider provider2 = new TestcaseUsersProvider();
        provider2.setupProvider(scenario, 0, 1);
        System.out.println("USER NODE 2:  " + provider2.getTestNodeUsers());
        System.out.println(provider.getTestcaseUserGoal());
    }

    /**
     * Sum of all slots over every node.
     */
    public int getTotalUsers() {
        int totalUsers = 0;
        for (Pair<String, ArrayList<String>> usersInNode : this.usersPerNodePerTestcase) {
            totalUsers += usersInNode.second.size();
        }

        return totalUsers;

    }

    /**
     * Testcase name to its slot count across all nodes; testcases with no slots are absent.
     */
    public HashMap<String, Integer> getTestcaseUsersCount() {
        HashMap<String, Integer> totalUsersTestcase = new HashMap<>();

        for (Pair<String, ArrayList<String>> usersInNode : this.usersPerNodePerTestcase) {
            for (String userTestcase : usersInNode.second) {
                if (totalUsersTestcase.containsKey(userTestcase)) {
                    totalUsersTestcase.put(userTestcase, totalUsersTestcase.get(userTestcase) + 1);
                } else {
                    totalUsersTestcase.put(userTestcase, 1);
                }
            }
        }

        return totalUsersTestcase;

    }

    /**
     * Node name to (testcase name to slot count on that node); a node with no slots maps to an
     * empty map, and if two nodes share a name the later one's counts replace the earlier's.
     */
    public HashMap<String, HashMap<String, Integer>> getTestcaseUsersCountPerNode() {
        HashMap<String, HashMap<String, Integer>> totalUsersTestcase = new HashMap<>();

        for (Pair<String, ArrayList<String>> usersInNode : this.usersPerNodePerTestcase) {
            HashMap<String, Integer> countUsersInNode = new HashMap<>();
            for (String userTestcase : usersInNode.second) {
                if (countUsersInNode.containsKey(userTestcase)) {
                    countUsersInNode.put(userTestcase, countUsersInNode.get(userTestcase) + 1);
                } else {
                    countUsersInNode.put(userTestcase, 1);
                }
            }

            totalUsersTestcase.put(usersInNode.first, countUsersInNode);
        }

        return totalUsersTestcase;

    }

    public HashMap<String, Integer> getTestcaseUsersCountPerNode(String node) {
        // Returns null for a name that is not a node.
        return this.getTestcaseUsersCountPerNode().get(node);
    }
    
    public HashMap<String, Integer> getTestcaseUsersCountPerLocation(String location) {
        // location must be a key of getLocations(), since the loop below reads this node list
        // directly.
        ArrayList<String> nodes = this.totalLocations.get(location);
        HashMap<String, Integer> totalUsersTestcase = new HashMap<>();

       for (String node: nodes) {
           for(Map.Entry<String,Integer> testcasePerNode: getTestcaseUsersCountPerNode(node).entrySet()) {
               String testcase = testcasePerNode.getKey();
               if (!totalUsersTestcase.containsKey(testcase)) {
                   totalUsersTestcase.put(testcase, 0);
               }
               totalUsersTestcase.put(testcase, totalUsersTestcase.get(testcase)+testcasePerNode.getValue());
           }
       }
        
        return totalUsersTestcase;
    }

    /**
     * Goals come from the first round of the iteration's controller. For each node, each testcase
     * with a goal maps to slots on that node times the goal; with 6 slots of "abc" and a goal of
     * 13 the value is 78. Testcases without a goal are left out, and with no goals at all the
     * result is empty.
     */
    public HashMap<String, HashMap<String, Integer>> getTestcaseUserGoal() {
        Controller controller = this.scenario.getController(iteration);
        Round round = controller.rounds.get(0);
        HashMap<String, Integer> userGoals = round.userTestcasesGoals;
        HashMap<String, HashMap<String, Integer>> goalUsersTestcase = new HashMap<>();

        if (userGoals.isEmpty()) {
            return goalUsersTestcase;
        }

        HashMap<String, HashMap<String, Integer>> totalUsersTestcase = this.getTestcaseUsersCountPerNode();

        for (Map.Entry<String, HashMap<String, Integer>> entry : totalUsersTestcase.entrySet()) {
            HashMap<String, Integer> testcaseUsernode = new HashMap<>();
            goalUsersTestcase.put(entry.getKey(), testcaseUsernode);
            for (Map.Entry<String, Integer> testcaseUser : entry.getValue().entrySet()) {
                String testcase = testcaseUser.getKey();

                if (userGoals.get(testcase) != null) {
                    testcaseUsernode.put(testcase, testcaseUser.getValue() * userGoals.get(testcase));
                }
            }
        }

        return goalUsersTestcase;
    }

    /**
     * Counts the slots holding exactly this testcase name across all nodes.
     */
    public int getTestcaseUsers(String testcase) {
        int totalUsers = 0;
        for (Pair<String, ArrayList<String>> usersInNode : this.usersPerNodePerTestcase) {
            for (String userTestcase : usersInNode.second) {
                if (testcase.equals(userTestcase)) {
                    totalUsers++;                }
            }
        }

        return totalUsers;

    }

    /**
     * Ramp-up and ramp-down in milliseconds per testcase of the iteration, computed with the
     * testcase's highest global slot number from getMaxGlobalUser and its total slot count. A
     * testcase name listed twice keeps the later pair.
     */
    public HashMap<String, Pair<Integer, Integer>> getRampData() throws OptionErrorException {
        HashMap<String, Pair<Integer, Integer>> rampData = new HashMap<>();
        HashMap<String, Integer> global = this.getMaxGlobalUser();
        HashMap<String, Integer> testcaseUsers = this.getTestcaseUsersCount();

        for (TestcasePerIteration tcPerIter : iteration.testcases) {

            Controller controller = this.scenario.getController(iteration);
            //ONLY THE FIRST ROUND OF THE CONTROLLER IS USED
            String testcase = tcPerIter.testcaseName;
            int usersPerTestcase = testcaseUsers.getOrDefault(testcase, 0);
            int rampup = rampup(tcPerIter, global.getOrDefault(testcase, 0), usersPerTestcase);
            // Only the first round of the controller is passed here.
            int rampdown = rampdown(controller.rounds.get(0), tcPerIter, global.getOrDefault(testcase, 0), usersPerTestcase);

            rampData.put(testcase, new Pair<>(rampup, rampdown));
        }

        return rampData;
    }

    /**
     * Options are read in pairs: scenario "apc" value first, then the testcase value, which wins
     * and switches useTestcaseTiming on. Seconds may be fractional and become truncated
     * milliseconds, while MaxRampDownTime must parse as whole seconds. A parse failure here
     * propagates as the parser's own exception.
     */
    private int rampdown(com.peldaria.enterprise.scenario.Round round, TestcasePerIteration tcPerIter, int globalUsers, int testcaseUsers) {
        HashMap<String, String> options = this.scenario.getOptionsFor("apc");
        HashMap<String, String> testcaseOptions = tcPerIter.options;

        //INITIALIZATION
        int rampDownUsers = 1;
        boolean useTestcaseTiming = false;
        //THE DEFAULT MILI FOR RAMP DOWN TIME IS 1 SECOND
        int rampDownMilli = 1000;
        //THE MAX RAMP DOWN IS 1 MIN
        int maxRampDownTimeMilli = 60000;
        Double rampDownSecondsTemp = 0.0;

        if (options.containsKey("RampDownUsers")) {
            rampDownUsers = Integer.parseInt(options.get("RampDownUsers"));
        }

        if (testcaseOptions.containsKey("RampDownUsers")) {
            rampDownUsers = Integer.parseInt(testcaseOptions.get("RampDownUsers"));
            useTestcaseTiming = true;
        }

        if (options.containsKey("RampDownSeconds")) {
            rampDownSecondsTemp = Double.parseDouble(options.get("RampDownSeconds")) * 1000;
            rampDownMilli = rampDownSecondsTemp.intValue();
        }

        if (testcaseOptions.containsKey("RampDownSeconds")) {
            rampDownSecondsTemp = Double.parseDouble(testcaseOptions.get("RampDownSeconds")) * 1000;
            rampDownMilli = rampDownSecondsTemp.intValue();
            useTestcaseTiming = true;
        }

        if (options.containsKey("MaxRampDownTime")) {
            maxRampDownTimeMilli = Integer.parseInt(options.get("MaxRampDownTime")) * 1000;
        }

        if (testcaseOptions.containsKey("MaxRampDownTime")) {
            maxRampDownTimeMilli = Integer.parseInt(testcaseOptions.get("MaxRampDownTime")) * 1000;
            useTestcaseTiming = true;
        }


        // Zero users per step means no ramp-down and avoids dividing by zero below.
        if (rampDownUsers == 0) {
            return 0;
        }

        if (useTestcaseTiming) {
                if (maxRampDownTimeMilli == 0) {

                    // A maximum of 0 means no cap.
                    return testcaseUsers / rampDownUsers *rampDownMilli;
                }
                // Integer division happens before the multiplication. For 12 testcase users,
                // RampDownUsers 5 and RampDownSeconds 2: 12/5 is 2, times 2000 gives 4000, and
                // min(60000, 4000) gives 4000.
                return Math.min(maxRampDownTimeMilli, testcaseUsers / rampDownUsers * rampDownMilli);
        } else {
                if (maxRampDownTimeMilli == 0) {

                    return testcaseUsers / rampDownUsers *rampDownMilli;
                }

                // Without testcase-level options the scenario's global slot number is used instead
                // of the testcase's own user count.
                return Math.min(maxRampDownTimeMilli, globalUsers / rampDownUsers * rampDownMilli);

        }

    }

    /**
     * Follows the same override rules as rampdown, except that InitialRampUpDelay exists only at
     * testcase level and is rounded to milliseconds. Any failure while reading or computing is
     * rethrown as OptionErrorException.
     */
    private int rampup(TestcasePerIteration tcPerIter, int globalUsers, int testcaseUsers) throws OptionErrorException {
        try {
            HashMap<String, String> options = this.scenario.getOptionsFor("apc");
            HashMap<String, String> testcaseOptions = tcPerIter.options;

            //INITIALIZATION
            int rampUpUsers = 1;
            boolean useTestcaseTiming = false;
            int initialRampUpDelay = 0;
            //THE DEFAULT MILI FOR RAMP UP TIME IS 1 SECOND
            int rampUpMilli = 1000;
            //NO MAX RAMP UP BY DEFAULT, DERIVED FROM THE USERS BELOW
            int maxRampUpTimeMilli = 0;
            Double rampUpSecondsTemp = 0.0;

            if (options.containsKey("RampUpUsers")) {
                rampUpUsers = Integer.parseInt(options.get("RampUpUsers"));
            }

            if (testcaseOptions.containsKey("RampUpUsers")) {
                rampUpUsers = Integer.parseInt(testcaseOptions.get("RampUpUsers"));
                useTestcaseTiming = true;
            }

            if (testcaseOptions.containsKey("InitialRampUpDelay")) {
                double doubleInitialRampUpDelay = Double.parseDouble(testcaseOptions.get("InitialRampUpDelay")) * 1000;
                initialRampUpDelay = (int) Math.round(doubleInitialRampUpDelay);
                useTestcaseTiming = true;
            }

            if (options.containsKey("RampUpSeconds")) {
                rampUpSecondsTemp = Double.parseDouble(options.get("RampUpSeconds")) * 1000;
                rampUpMilli = rampUpSecondsTemp.intValue();
            }

            if (testcaseOptions.containsKey("RampUpSeconds")) {
                rampUpSecondsTemp = Double.parseDouble(testcaseOptions.get("RampUpSeconds")) * 1000;
                rampUpMilli = rampUpSecondsTemp.intValue();
                useTestcaseTiming = true;
            }

            if (options.containsKey("MaxRampUpTime")) {
                maxRampUpTimeMilli = Integer.parseInt(options.get("MaxRampUpTime")) * 1000;
            }

            if (testcaseOptions.containsKey("MaxRampUpTime")) {
                maxRampUpTimeMilli = Integer.parseInt(testcaseOptions.get("MaxRampUpTime")) * 1000;
                useTestcaseTiming = true;
            }

            // When no maximum was given, the cap becomes one step time per testcase user, so 500
            // ms and 6 users give 3000.
            if (rampUpMilli != 0 && rampUpUsers != 0 && maxRampUpTimeMilli == 0) {
                maxRampUpTimeMilli = rampUpMilli * testcaseUsers;
            }
            
            int sleep;
            if (useTestcaseTiming) {

                if (rampUpUsers == 0) {
                    return initialRampUpDelay;
                } else {

                    // Example: InitialRampUpDelay 1.5 gives 1500, and 6 users with 1 user per 1000
                    // ms give a cap of 6000, so 1500 + min(6000, 6000) = 7500.
                    sleep = initialRampUpDelay + Math.min(maxRampUpTimeMilli, testcaseUsers / rampUpUsers * rampUpMilli);

                    return sleep;
                }

            } else {

                if (rampUpUsers == 0) {
                    return 0;
                } else {

                    // Example without testcase options: RampUpUsers 2, RampUpSeconds 0.5 and 6
                    // testcase users give a cap of 3000. Global slot 9 gives 9/2 = 4, times 500 =
                    // 2000, so the result is 2000.
                    sleep = Math.min(maxRampUpTimeMilli, globalUsers / rampUpUsers * rampUpMilli);
                    return sleep;
                }

            }

        } catch (Exception error) {
            throw new OptionErrorException("There is an invalid value. Check your scenario please");
        }
    }

    public int getTestNodeUsers() {

        // Slot count of the node chosen in setupProvider.
        return this.usersPerNodePerTestcase.get(nodeId).second.size();
    }

    /**
     * Numbers all slots from 1 in node order, then in list order, and keeps for each testcase the
     * number of its last slot. Node0 [a,a,b] and node1 [a,b] give a=4 and b=5.
     */
    public HashMap<String, Integer> getMaxGlobalUser() {
        HashMap<String, Integer> max = new HashMap<>();

        int currentUser = 1;

        for (Pair<String, ArrayList<String>> usersPerNode : this.usersPerNodePerTestcase) {

            for (String testcase : usersPerNode.second) {
                max.put(testcase, currentUser);
                currentUser++;
            }

        }

        return max;
    }

    /**
     * `user` is a 0-based index into this node's list, and an index past its end makes
     * ArrayList.get throw. The result is the slot's testcase, how many slots of that testcase come
     * before it on earlier nodes and earlier on this node (its 0-based rank within the testcase),
     * and its global 0-based index.
     */
    public Trio<String, Integer, Integer> getTestcaseGlobalUser(int user) {
        String desiredTestcase = this.usersPerNodePerTestcase.get(nodeId).second.get(user);

        int testcaseUsers = 0;

        // COUNT THE USERS OF THE SAME TESTCASE ON THE PREVIOUS NODES
        for (int i = 0; i < nodeId; i++) {
            Pair<String, ArrayList<String>> usersPerTestcase = this.usersPerNodePerTestcase.get(i);

            for (String testcase : usersPerTestcase.second) {
                if (testcase.equals(desiredTestcase)) {
                    testcaseUsers++;
                }
            }
        }
        // Counts only the entries in front of position `user` on this node.
        int j = 0;
        for (String testcase : this.usersPerNodePerTestcase.get(nodeId).second) {
            if (j == user) {
                break;
            }

            if (testcase.equals(desiredTestcase)) {
                testcaseUsers++;
            }
            j++;
        }

        // Example: node0 [a,b,a], node1 [b,a], nodeId 1 and user 1 pick "a". Node0 holds two
        // earlier "a" slots and node1's index 0 is "b", so the rank is 2, and the global index is
        // 3 + 1 = 4.
        return new Trio<>(desiredTestcase, testcaseUsers, this.previousUsers + user);

    }

}
