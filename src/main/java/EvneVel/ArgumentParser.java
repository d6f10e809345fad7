/*
 * Parses an argument array against a CliOptions set into ParsedArguments. Dash-prefixed tokens
 * must name known options, an option taking an argument may consume the next token, and required
 * options are checked after the scan; each failure throws QueryException.
 */
package EvneVel;

public class ArgumentParser {
	private ParsedArguments pa;
	private CliOptions o;

	public ParsedArguments parse(CliOptions o, String[] args) throws QueryException {
		// Every option is reset before any token is read, since the final required check reads
		// option values.
		for (CliOption opt : o.getOptions()) {
			opt.reset();
		}
		this.o = o;
		pa = new ParsedArguments();
		if (args == null) {
			args = new String[0];
		}
		for (int i = 0; i < args.length; i++) {
			String rawOpt = args[i];
			// Tokens without a leading dash that were not consumed as a value are ignored.
			if ((!rawOpt.startsWith("--")) && (!rawOpt.startsWith("-")))
				continue;
			String opt = rawOpt;
			if (!o.hasOption(opt)) {
				throw new QueryException("CommandLineParser",
						StringUtil.format(ErrorMessages.UNKNOWN_OPTION, new String[] { opt }));
			}
			CliOption currentOpt = this.o.getOption(opt);

			if (currentOpt.hasArgument()) {
				String value = null;

				if (i < args.length - 1) {
					value = args[i + 1];
				}
				// the next argument is only taken as a value if it is not a known option
				boolean nextAsValue = (value != null)
						&& ((value.startsWith("--")) || (value.startsWith("-"))) && (o.hasOption(value));

				// With args {"-f", "-x"} and -x unknown, "-x" becomes the value of -f.
				if ((value != null) && (!nextAsValue)) {
					currentOpt.addValue(ValueParser.parse(value));

					i++;
				}
				else if (!currentOpt.isArgumentOptional()) {
					throw new QueryException("CommandLineParser",
							StringUtil.format(ErrorMessages.MISSING_ARGUMENT, new String[] { opt }));
				}
			}

			pa.add(currentOpt);
		}

		for (CliOption opt : this.o.getOptions()) {
			if ((!opt.isRequired()) || (0 != opt.getValues().size()))
				continue;
			throw new QueryException("CommandLineParser",
					StringUtil.format(ErrorMessages.MISSING_ARGUMENT, new String[] { opt.getName() }));
		}

		return pa;
	}
}
