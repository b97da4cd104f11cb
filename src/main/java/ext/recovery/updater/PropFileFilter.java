/*
 * Accepts files whose names end in ".prop"; exportTheme counts and prunes exports with it.
 */
package ext.recovery.updater;

import java.io.File;
import java.io.FileFilter;

final class PropFileFilter implements FileFilter
{
	@Override
	public final boolean accept(File file)
	{
		return file.getName().endsWith(".prop");
	}
}
