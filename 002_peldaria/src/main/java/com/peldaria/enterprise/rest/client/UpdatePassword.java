/*
 * Logs in with the host, username and password given in args 0 to 2, then changes the password to
 * args 3. It throws if either call returns false.
 */
package com.peldaria.enterprise.rest.client;

public class UpdatePassword {

	public static void main(String[] args) throws Exception {

		String dns = args[0];
		String username = args[1];
		String password = args[2];
		String newPassword = args[3];

		PeldariaRestClient client = new PeldariaRestClient(dns);
		boolean logedIn = client.logIn(username, password);
		if (!logedIn) {
			throw new Exception("Unable to log in");
		}

		logedIn = client.changePassword(newPassword);
		if (!logedIn) {
			throw new Exception("Unable to change password");
		}
	}

}
