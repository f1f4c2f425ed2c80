/*
 * Tests StartThreads end to end: one run captures System.out in process and compares its staged
 * progress lines, another launches a separate JVM to check the exit code and stderr on bad input,
 * and a third checks which argument sets StartParams accepts.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class StartThreadsTest {

	@Test
	public void runsAllStagesAndEndsReady() {
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The original stream is restored in finally, so a failing run cannot leave later tests
		// writing into the buffer.
		System.setOut(new PrintStream(buffer, true));
		try {
			// Zero busy seconds keeps the run short; at 1000 threads per dot, 2000 threads give
			// the two dots expected below.
			StartThreads.main(new String[] { "2000", "0" });
		} finally {
			System.setOut(out);
		}
		assertEquals("Creating 2000 threads (1000 threads per dot) ..\n"
				+ "Starting 2000 threads ..\n"
				+ "Waiting on termination of 2000 threads ..\n"
				+ "Ready.\n", buffer.toString());
	}

	@Test
	public void badArgumentsPrintErrorAndUsageAndExit1() throws Exception {
		final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "StartThreads", "abc", "1").start();
		// Reading stderr before waitFor keeps a full pipe from stalling the child process.
		final String err = new String(process.getErrorStream().readAllBytes());
		assertEquals(1, process.waitFor());
		// Expected text comes from StartParams itself, so rewording the message does not break
		// this test.
		assertEquals(new StartParams(new String[] { "abc", "1" }).error + "\n\n" + StartParams.usage() + "\n", err);
	}

	@Test
	public void paramsRules() {
		for (String[] bad : new String[][] { { "1" }, { "1", "2", "3" }, { "abc", "1" }, { "-5", "1" }, { "10", "-1" } })
			assertNotNull(Arrays.toString(bad), new StartParams(bad).error);
		final StartParams good = new StartParams(new String[] { "2500", "1" });
		assertNull(good.error);
		assertEquals(2500, good.threadCount);
		assertEquals(1, good.busySeconds);
	}
}
