/*
 * Starts every stand-in of stubs/ on its default localhost port and prints where: S3 (s3proxy), EC2, GitLab,
 * Jira, the DS3 designer proxy, the Appium server when a page source file is given, and the AIQ server last
 * (it keeps the program running).
 */
package com.peldaria.stubs;

public class StandIns {

	public static void main(String[] args) throws Exception {
		String[] none = new String[0];
		S3StandIn.main(none);
		Ec2StandIn.main(none);
		GitLabStandIn.main(none);
		JiraStandIn.main(none);
		DesignerProxyStandIn.main(none);
		if (args.length > 0) {
			AppiumServer.main(new String[] { args[0] });
		}
		AiqStandIn.main(none);
	}

}
