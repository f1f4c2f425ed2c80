/**
 * Parses two command-line arguments into a thread count and busy seconds, leaving error null on
 * success or setting it for a wrong count, non-numeric text or a negative value.
 */
public class StartParams {

	int threadCount;
	int busySeconds;
	String error;

	StartParams(String[] args) {
		if (args.length != 2) {
			error = "Expected 2 arguments, got " + args.length + ".";
			return;
		}
		try {
			threadCount = Integer.parseInt(args[0]);
			busySeconds = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
			error = "Arguments must be whole numbers: " + e.getMessage();
			return;
		}
		// Sign is checked only after both parse succeed, so "-5 x" reports the number-format
		// error, not the negative one.
		if (threadCount < 0 || busySeconds < 0)
			error = "Arguments must not be negative.";
	}

	static String usage() {
		return "Usage: StartThreads <threadCount> <busySeconds>\n"
				+ "  threadCount  number of threads to create and start (0 or more)\n"
				+ "  busySeconds  seconds each thread stays busy once woken (0 or more)";
	}
}
