package obrolio.logic.backup.task.execproc;

import obrolio.logic.backup.task.Result;

/**
 * One line of a process's output, its exit code, or the exception that stopped it.
 */
public class ExecResult implements Result {

	public enum OutputType {
		STDOUT, STDERR, EXIT_CODE, EXCEPTION
	}

	private OutputType type;
	private String line;

	public ExecResult(OutputType type, String line) {
		this.type = type;
		this.line = line;
	}

	public OutputType getType() {
		return type;
	}

	public String getOneLine() {
		return line;
	}

	@Override
	public String toString() {
		return type + " " + line;
	}
}
