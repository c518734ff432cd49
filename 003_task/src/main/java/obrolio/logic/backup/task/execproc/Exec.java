package obrolio.logic.backup.task.execproc;

import java.io.IOException;
import java.util.List;

import obrolio.logic.backup.task.ResultSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Exec {

	private static final Logger logger = LoggerFactory.getLogger(Exec.class);

	
	/**
	 * Start the process and pass its output, exit code or failure to the subscriber
	 * @param cmdList command and its arguments
	 * @param subscriber receiver of the results, may be null
	 * @return true if the process exited with code 0
	 */
	public static boolean start(List<String> cmdList, final ResultSubscriber subscriber) {
		try {
			ProcessBuilder pb = new ProcessBuilder(cmdList);
			Process proc = pb.start();
			// any error message?
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), subscriber, ExecResult.OutputType.STDERR);

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), subscriber, ExecResult.OutputType.STDOUT);

			// kick them off
			errorGobbler.start();
			// Each pipe is drained on its own thread, so a child that writes more than a pipe
			// buffer holds cannot stall before exiting.
			outputGobbler.start();

			// any error???
			int exitVal = proc.waitFor();
			// Both gobblers are joined, so every output line reaches the subscriber before the
			// exit code, and before the task ends.
			errorGobbler.join();
			outputGobbler.join();
			if (subscriber != null) {
				subscriber.onReceive(new ExecResult(ExecResult.OutputType.EXIT_CODE, String.valueOf(exitVal)));
			}
			logger.debug("process finished:" + exitVal);
			return exitVal == 0;
		} catch (IOException ex) {
			logger.error("unexpected cmd error", ex);
			if (subscriber != null) {
				subscriber.onReceive(new ExecResult(ExecResult.OutputType.EXCEPTION, ex.toString()));
			}
		} catch (InterruptedException ex) {
			logger.error("interrupted exception", ex);
			if (subscriber != null) {
				subscriber.onReceive(new ExecResult(ExecResult.OutputType.EXCEPTION, ex.toString()));
			}
		}
		// A failure to start or to wait always counts as unsuccessful.
		return false;
	}
}
