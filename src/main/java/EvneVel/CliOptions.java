package EvneVel;

import java.util.Arrays;
import java.util.List;

/**
 * The options a command line accepts, looked up by a token such as -name or --name.
 */
public class CliOptions {
	private final List<CliOption> options;

	public CliOptions(CliOption... options) {
		// The list is fixed-size and backed by the arguments array.
		this.options = Arrays.asList(options);
	}

	public List<CliOption> getOptions() {
		return options;
	}

	public boolean hasOption(String token) {
		return getOption(token) != null;
	}

	public CliOption getOption(String token) {
		// Only one leading "--" or "-" is removed. Names match with case, and the first option
		// with that name wins.
		String name = token.startsWith("--") ? token.substring(2) : token.startsWith("-") ? token.substring(1) : token;
		for (CliOption opt : options) {
			if (opt.getName().equals(name))
				return opt;
		}
		return null;
	}
}
