/*
 * Groups a named file task with its description, start and end listeners, state and error.
 */
package app.media;

import java.io.File;

public class FileTask
{
	private String name = null;
	private File file = null;
	private String description = "";
	private TaskListener startListener = null;
	private TaskListener endListener = null;
	private String state = "";
	private String error = "";
}
