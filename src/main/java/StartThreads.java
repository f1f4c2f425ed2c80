/**
 * Stress-tests thread creation: builds the requested number of threads, starts them, and polls
 * until every one has ended, printing one dot per thousand threads at each stage. Each worker
 * blocks on the shared lock object until notified, then sleeps for the configured seconds. The
 * polling loop repeatedly calls notifyAll on that same lock to release the workers.
 */
public class StartThreads {
	
	static final int THREADS_PER_DOT = 1000;

	private final StartParams startParams;

	public static void main(String[] args) {
		new StartThreads(checkParams(args)).start();
	}

	private final Object lock = new Object();

	StartThreads(StartParams params) {
		this.startParams = params;
	}

	private void start() {

		final Thread[] threads = new Thread[startParams.threadCount];

		createThreads(threads, lock, startParams.busySeconds);

		startThreads(threads);

		awaitTermination(threads, lock);

		System.out.println("Ready.");
	}

	private static void createThreads(final Thread[] threads, final Object lock, final int busySeconds) {

		System.out.print("Creating " + threads.length + " threads (" + THREADS_PER_DOT + " threads per dot) ");

		for (int i = 0; i < threads.length; i++) {

			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (lock) {
							lock.wait(); // wait for being notified...
						}
						// busySeconds * 1000 is int arithmetic, so 5 seconds becomes 5000 ms.
						Thread.sleep(busySeconds * 1000); // ...then stay busy for busySeconds seconds.
					} catch (InterruptedException e) {
					}
				}
			}, "MyThread_" + i);

			// Dots print at indices 999, 1999 and so on, so 2500 threads give two dots.
			if (i % THREADS_PER_DOT == THREADS_PER_DOT - 1)
				System.out.print(".");
		}
		System.out.println();
	}

	private static void startThreads(final Thread[] threads) {
		System.out.print("Starting " + threads.length + " threads ");

		for (int i = 0; i < threads.length; i++) {

			try {
				threads[i].start();
			} catch (OutOfMemoryError e) {
				System.err.println(" Problem while starting thread " + i + ". Skipping starting further threads.");
				e.printStackTrace();
				break;
			}
			if (i % THREADS_PER_DOT == THREADS_PER_DOT - 1)
				System.out.print(".");
		}
		System.out.println();
	}

	private static void awaitTermination(final Thread[] threads, final Object lock) {
		System.out.print("Waiting on termination of " + threads.length + " threads ");
		int currentDots = 0;
		int terminated;
		// Each pass notifies again, releasing threads that began waiting after the previous
		// notify; the loop ends once no thread is alive.
		do {
			notifyThreadsAndSleep(lock);
			terminated = countTerminatedThreads(threads);
			currentDots = outputDots(currentDots, terminated);
		} while (threads.length != terminated);

		System.out.println();
	}

	// Notifies twice around a short sleep so threads that were not yet waiting get woken too.
	private static void notifyThreadsAndSleep(final Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private static int countTerminatedThreads(final Thread[] threads) {
		int terminated = 0;

		for (int i = 0; i < threads.length; i++) {
			terminated += threads[i].isAlive() ? 0 : 1;
		}
		return terminated;
	}

	private static int outputDots(final int currentDots, final int terminated) {
		// Dots count whole thousands: going from 1200 to 3100 terminated prints 3 - 1 = 2 more
		// dots.
		final int newDots = terminated / THREADS_PER_DOT;
		for (int i = 0; i < (newDots - currentDots); i++) {
			System.out.print(".");
		}
		return newDots;
	}

	private static StartParams checkParams(String[] args) {

		final StartParams params = new StartParams(args);
		
		// A non-null error prints usage and exits with status 1 before any thread is created.
		if (params.error != null) {
			System.err.println(params.error);
			System.err.println();
			System.err.println(StartParams.usage());
			System.exit(1);
		}
		return params;
	}
}
