package stubs;

import java.util.UUID;

/**
 * Stand-in for the sign-in service. No service is contacted: from a normal start the user is
 * signed in as one plain local account, with a key and a token made here. A test's own call may
 * sign out (nulls) or sign another account in.
 */
public class SignIn {
	private static String accountName = "user@localhost";
	private static String accountKey = UUID.randomUUID().toString();
	private static String serviceToken = UUID.randomUUID().toString();

	public static void signInForTest(String name, String key, String token) {
		accountName = name;
		accountKey = key;
		serviceToken = token;
	}

	public static String accountName() {
		return accountName;
	}

	public static String accountKey() {
		return accountKey;
	}

	public static String serviceToken() {
		return serviceToken;
	}
}
