package com.peldaria.enterprise.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

import com.peldaria.enterprise.MainOutput;
import com.peldaria.enterprise.util.Pair;

public class ScenarioTest {

	@Test
	public void testcaseUsersProviderMainSpreadsUsersOverTheNodes() throws Exception {
		String printed = MainOutput.of(() -> TestcaseUsersProvider.main(new String[0]));
		// The whole output is the assert message, so a mismatch shows what was printed.
		assertTrue(printed, printed.startsWith("USER NODE 1:  12\nUSER NODE 2:  13\n"));
		assertTrue(printed, printed.contains("local={abc=78, abc2=72}"));
	}

	private static TestcasePerIteration testcase(Iteration iteration, String name) {
		TestcasePerIteration testcase = new TestcasePerIteration();
		testcase.testcaseName = name;
		iteration.testcases.add(testcase);
		return testcase;
	}

	@Test(timeout = 60000)
	public void usersGoRoundTheNodesOfTheirLocationAndRampTimesFollowTheOptions() throws Exception {
		Scenario scenario = new Scenario();
		scenario.testnodes.add(new TestNode("east", "n1", "http://localhost:1", null));
		scenario.testnodes.add(new TestNode("east", "n2", "http://localhost:2", null));
		scenario.testnodes.add(new TestNode("west", "n3", "http://localhost:3", null));
		Iteration iteration = new Iteration("Iteration");
		// login has no locations, so its 5 users go round all three nodes: n1 2, n2 2, n3 1.
		testcase(iteration, "login").users = 5;
		TestcasePerIteration search = testcase(iteration, "search");
		// The 3 east users go round n1 and n2 only, 2 and 1, so n3 gets no search users.
		search.usersPerLocation.put("east", 3);
		// no node is in the north, and a testcase may have no users
		search.usersPerLocation.put("north", 2);
		testcase(iteration, "idle").users = 0;
		// These override the scenario timing for search only.
		search.options.put("RampUpUsers", "1");
		search.options.put("RampUpSeconds", "1");
		search.options.put("InitialRampUpDelay", "0.5");
		scenario.iterations.add(iteration);
		// Scenario-wide options under "apc" apply to testcases without their own: 2 s per user up,
		// 0.5 s down.
		scenario.getOptionsFor("apc").put("RampUpSeconds", "2");
		scenario.getOptionsFor("apc").put("RampDownSeconds", "0.5");
		Controller controller = new Controller();
		controller.rounds.add(new Round());
		iteration.controller = "c";
		scenario.controllers.put("c", controller);

		TestcaseUsersProvider provider = new TestcaseUsersProvider();
		provider.setupProvider(scenario, 0, 1);
		HashMap<String, HashMap<String, Integer>> perNode = provider.getTestcaseUsersCountPerNode();
		assertEquals(Integer.valueOf(2), perNode.get("n1").get("login"));
		assertEquals(Integer.valueOf(2), perNode.get("n2").get("login"));
		assertEquals(Integer.valueOf(1), perNode.get("n3").get("login"));
		assertEquals(Integer.valueOf(2), perNode.get("n1").get("search"));
		assertEquals(Integer.valueOf(1), perNode.get("n2").get("search"));
		assertEquals(null, perNode.get("n3").get("search"));
		assertEquals(3, provider.getTestNodeUsers());
		// 5 login plus 3 east search users; the 2 north users are placed nowhere.
		assertEquals(8, provider.getTotalUsers());

		HashMap<String, Pair<Integer, Integer>> ramp = provider.getRampData();
		// login: scenario timing, its last user is the 8th of all (n1 holds 4, n2 3): 8 x 2 s capped at 5 users x 2 s
		assertEquals(Integer.valueOf(10000), ramp.get("login").first);
		// and down, 8 x 0.5 s
		assertEquals(Integer.valueOf(4000), ramp.get("login").second);
		// search: its own timing, 0.5 s delay then 3 users one a second
		assertEquals(Integer.valueOf(3500), ramp.get("search").first);
		// idle has no users and so no ramp time.
		assertEquals(Integer.valueOf(0), ramp.get("idle").first);
	}

	@Test
	public void fileResourceLocatorResolvesAgainstTheScenarioAndTheDefaultFolder() throws Exception {
		File folder = Files.createTempDirectory("scenario").toFile();
		File existing = new File(folder, "users.csv");
		existing.createNewFile();
		FileResourceLocator locator = new FileResourceLocator();
		// {scenario} stands for the folder of this scenario file.
		locator.setScenarioLocation("qa", new File(folder, "checkout.scenario").getPath());
		locator.setDefaultDirectory("qa", "{scenario}/resources");
		// A {scenario} path resolves under the scenario folder even when the file does not exist.
		assertEquals(new File(folder, "data/cities.csv"), locator.downloadResource("qa", "{scenario}/data/cities.csv"));
		// An absolute path to an existing file comes back as is.
		assertEquals(existing, locator.downloadResource("qa", existing.getPath()));
		// A bare name goes under the default directory, here {scenario}/resources.
		assertEquals(new File(folder, "resources/prices.csv"), locator.downloadResource("qa", "prices.csv"));
	}
}
