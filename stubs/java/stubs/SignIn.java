package stubs;

/**
 * Stand-in for the sign-in service. No one is signed in, unless a test's own call signs an
 * account in.
 */
public class SignIn {
	private static String accountName;
	private static String accountKey;
	private static String serviceToken;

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
