/*
 * Pairs a name with a file path and an Image; copying takes name and file only, leaving image
 * null.
 */
import java.awt.Image;

public class ImageEntry
{
	public String name = "";
	public String file = "";
	public Image image = null;
	
	public ImageEntry()
	{
	}
	
	public ImageEntry(ImageEntry source)
	{
		if (source == null)
			return;
		
		if (source.name != null)
			this.name = new String(source.name);
		if (source.file != null)
			this.file = new String(source.file);
	}
}
