package unnamed;

import java.io.InputStream;

/**
 * Handles a stream received through a <code>ServerRequestThread</code>.
 */
public interface StreamLoader
{	
	/*
	 * Reads the given input stream.
	 * @param is - The input stream to read.
	 */
	void load (InputStream is);
	
	/*
	 * Closes the loader.
	 */
	public void close();
	
	/*
	 * Handles the given <code>ServerRequestThread</code>.
	 */
	public void handle (ServerRequestThread srt);
	
}
