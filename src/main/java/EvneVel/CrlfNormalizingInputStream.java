/*
 * Wraps an InputStream with a buffer of at least 4096 bytes and, when normalization is on, turns
 * every LF not preceded by CR into CRLF as each chunk is filled. Both read methods drain the
 * buffer and call fill when it is empty, treating an empty fill as end of stream; unread pushes
 * bytes ahead of what is still buffered.
 */
package EvneVel;

import java.io.IOException;
import java.io.InputStream;

class CrlfNormalizingInputStream extends InputStream {

	private byte buffer[] = new byte[4096];
	private int position = 0;
	private int limit = 0;
	private InputStream source = null;
	private boolean normalizeLineEndings = false;
	private boolean lastFillEndedInCr = false;

	public CrlfNormalizingInputStream(InputStream source) {
		this.source = source;
	}

	public CrlfNormalizingInputStream(InputStream source, boolean normalizeLineEndings) {
		this(source);
		this.normalizeLineEndings = normalizeLineEndings;
	} 

	@Override
	public int available() throws IOException {
		int r = limit - position + source.available();
		return r > 0 ? r : 0;
	} 


	@Override
	public int read(byte[] to, int offset, int length) throws IOException {
		int total_read = 0;

		// Keeps filling until length bytes are copied or the source ends, so a short result means
		// end of stream.
		while (total_read < length) {
			if (position >= limit) {
				fill();
				if (limit == 0) {
					return total_read == 0 ? -1 : total_read;
				}
			}

			int to_read = length - total_read;
			if (limit - position < to_read) {
				to_read = limit - position;
			}

			System.arraycopy(buffer, position, to, offset, to_read);

			position += to_read;
			total_read += to_read;
			offset += to_read;
		}

		return total_read;
	}


	@Override
	public int read(byte[] to) throws IOException {
		return read(to, 0, to.length);
	} 

	@Override
	public int read() throws IOException {
		if (position >= limit) {
			fill();
			if (limit == 0) {
				return -1;
			}
		}

		int r = buffer[position++] & 0xFF;

		return r;
	} 

	@Override
	public void close() throws IOException {
		source.close();
	} 

	/** Pushes the given bytes back in front of the still unread buffered data. */
	public void unread(byte[] data) {
		int unused = limit - position;
		int needsize = data.length + unused;

		// Never shrinks below 4096 bytes, since the plain fill reads up to 4096 bytes into the
		// buffer.
		byte newbuf[] = new byte[needsize > 4096 ? needsize : 4096];
		System.arraycopy(data, 0, newbuf, 0, data.length);
		System.arraycopy(buffer, position, newbuf, data.length, limit - position);
		buffer = newbuf;
		position = 0;
		limit = needsize;
	} 

	private void fill() throws IOException {
		if (normalizeLineEndings) {
			limit = 0;
			position = 0;
			// Reads at most 4095 bytes, leaving slot 4095 free for the extra byte read after a
			// trailing CR.
			limit = source.read(buffer, position, 4095);
			if (limit < 0) {
				limit = 0;
			}
			if (limit > 0) {
				// keep a trailing CR together with the byte that follows it
				if (buffer[limit - 1] == 13) {

					if (source.read(buffer, limit, 1) == 1) {
						limit += 1;
					}
				}

				ByteArrayBuilder boas = new ByteArrayBuilder(limit);

				int nu_pos = 0;

				for (int i = 0; i < limit; i++) {

					// a bare LF becomes CRLF
					if (buffer[i] == 10 && (i == 0 && !lastFillEndedInCr || i > 0 && buffer[i - 1] != 13)) {

						boas.appendRange(buffer, nu_pos, i);
						boas.append("\r\n");

						nu_pos = i + 1;
					}
				}

				if (nu_pos < limit) {
					boas.appendRange(buffer, nu_pos, limit);
				}
				lastFillEndedInCr = buffer[limit - 1] == 13;

				// Each added CR grows the data, so 4095 LFs become 8190 bytes; above 4096 the
				// larger array replaces the buffer.
				if (boas.size() <= 4096) {
					System.arraycopy(boas.toByteArray(), 0, buffer, 0, boas.size());
				} else {
					buffer = boas.toByteArray();
				}
				limit = boas.size();
			}

		} else {
			limit = 0;
			position = 0;
			limit = source.read(buffer, position, 4096);
			if (limit < 0) {
				limit = 0;
			}
		}

	} 
}
