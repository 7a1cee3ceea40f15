import java.io.File;

import javax.swing.filechooser.FileFilter;

/** =================================================================
		Used for filtering for extensions in a JFileChooser
	================================================================= */
public class ExtensionFileFilter extends FileFilter
{
	/** File extensions */
	String extensions[] = null;
	/** File type description */
	String description = null;

	/**
	 * Uppercases the given array in place, so the caller's array is changed too. A null element
	 * throws a NullPointerException.
	 */
	public ExtensionFileFilter(String extensions[], String description)
	{
		if (extensions != null && extensions.length > 0)
		{
			for (int x = 0; x < extensions.length; x++)
				extensions[x] = extensions[x].replace('i', 'I').toUpperCase();
		}
		this.extensions = extensions;
		this.description = description;
	}
	
	/** getDescription
			return the description for the extensions
	*/
	public String getDescription()
	{
		return this.description;
	}
	
	/** accept
			return whether the path matches the extensions
	*/
	public boolean accept(File f)
	{
		// Directories always pass, so the user can still navigate in the chooser.
		if (f.isDirectory())
			return true;
		
		// Compares the uppercased path with endsWith. A null or empty extension list accepts only
		// directories.
		String s = f.toString().replace('i', 'I').toUpperCase();
		if (this.extensions != null && this.extensions.length > 0)
		{
			for (int x = 0; x < this.extensions.length; x++)
			{
				if (s.endsWith(this.extensions[x]))
					return true;
			}
			return false;
		}
		
		return false;
	}
}
