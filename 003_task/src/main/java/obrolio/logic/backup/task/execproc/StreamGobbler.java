/*
 * Reads one output stream of a started process on its own thread, sending each line as an
 * ExecResult of the given output type to the subscriber. Exec starts one per stream and joins both
 * before reporting the exit code.
 */
package obrolio.logic.backup.task.execproc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import obrolio.logic.backup.task.ResultSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamGobbler extends Thread {

	private ResultSubscriber subscriber;
	private InputStream is;

	private ExecResult.OutputType outputType;

	private final static Logger logger = LoggerFactory.getLogger(StreamGobbler.class);

	StreamGobbler(InputStream is, ResultSubscriber subscriber, ExecResult.OutputType outputType) {
		this.is = is;
		this.subscriber = subscriber;
		this.outputType = outputType;
	}

	@Override
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			// readLine returns null only at end of stream, once the process closes this pipe. With
			// a null subscriber, lines are still read and dropped, which keeps the pipe drained.
			while ((line = br.readLine()) != null) {
				if (subscriber != null) {
					subscriber.onReceive(new ExecResult(outputType, line));
				}
			}
		} catch (IOException ex) {
			// A read error ends this thread after logging, so no further lines of this type
			// arrive.
			logger.error("", ex);
		}
	}
}
