import java.awt.Color;
import java.io.File;
import java.net.URLDecoder;
import java.util.Vector;

public class FontUtils {

  /**
   * convert color value
   */
  public static String toHexColor(Color color) {

    // local variables
    String result = "0x";
    String txt = null;

    // convert values
    txt = Integer.toHexString(color.getRed());
    // Pads each channel to two lower-case digits: Color(255, 8, 0) gives "0xff0800". Alpha is
    // dropped.
    if(txt.length() < 2) txt = "0" + txt;
    result += txt;
    txt = Integer.toHexString(color.getGreen());
    if(txt.length() < 2) txt = "0" + txt;
    result += txt;
    txt = Integer.toHexString(color.getBlue());
    if(txt.length() < 2) txt = "0" + txt;
    result += txt;

    return result;
  }

  /**
   * Helper method to query application path
   */
  public static String getAppPath() {

    // local variables
    String name = "JetGen.class";
    String value = null;
    String temp = null;
    String result = "";

    // get resource path for this class
    value = ClassLoader.getSystemResource(name).toString();
    // URL escapes such as %20 for a space are decoded, so the path compares with real file paths.
    try { value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"); } catch(Exception e) {}

    // strip protocol tag
    temp = value.replace('i', 'I').toUpperCase();
    // Strips "jar:file:/" (10 chars) or "file:/" (6 chars), matched on an upper-cased copy so case
    // does not matter; a path without a drive letter gets its leading '/' back.
    if(temp.startsWith("JAR:FILE:/")) value = value.substring(10);
    else if(temp.startsWith("FILE:/")) value = value.substring(6);
    if(value.indexOf(':') != 1) value = "/" + value;
    temp = value.replace('i', 'I').toUpperCase();

    // strip class name
    if(temp.endsWith("JETGEN.JAR!/JETGEN.CLASS")) value = value.substring(0, temp.length()-24);
    else if(temp.endsWith("JETGEN.CLASS")) value = value.substring(0, temp.length()-12);
    // Keeps the trailing slash: "jar:file:/C:/app/JetGen.jar!/JetGen.class" gives "C:/app/", and
    // "file:/home/app/JetGen.class" gives "/home/app/".
    result = value;

    return result;
  }

  /**
   * Create relative path within installation tree
   */
  public static String toRelativePath(String fullPath) {

    // local variables
    String result = null;
    String realPath = getAppPath();
    String temp = null;

    realPath = realPath.replace('i', 'I').toUpperCase();
    if(fullPath == null) return null;

    // normalize path
    temp = fullPath.replace(File.separatorChar, '/');   // change Windows separator
    // Paths outside the installation give null. With app path "C:/app/", "C:\app\img\a.gif" gives
    // "img/a.gif".
    if(!temp.replace('i', 'I').toUpperCase().startsWith(realPath)) return null;

    // strip root
    result = temp.substring(realPath.length());

    return result;
  }

  /**
   * Create copy of font settings
   */
  public static void copyStyles(Vector sourceFonts, Vector destFonts) {

    // local variables
    FontSpec sourceFont = null;
    FontSpec destFont = null;

    // create copy
    destFonts.removeAllElements();
    // dest is cleared first, so passing one Vector as both arguments leaves it empty.
    for(int i=0; i<sourceFonts.size(); i++) {
      sourceFont = (FontSpec)sourceFonts.elementAt(i);
      destFont = new FontSpec(sourceFont);
      destFonts.addElement(destFont);
    }
  }

  /**
   * Create copy of image mappings
   */
  public static void copyMappings(Vector sourceImages, Vector destImages) {

    // local variables
    ImageEntry sourceImage = null;
    ImageEntry destImage = null;

    // create copy
    destImages.removeAllElements();
    // Same contract as copyStyles: cleared first, then one new ImageEntry per source entry.
    for(int i=0; i<sourceImages.size(); i++) {
      sourceImage = (ImageEntry)sourceImages.elementAt(i);
      destImage = new ImageEntry(sourceImage);
      destImages.addElement(destImage);
    }
  }

}
