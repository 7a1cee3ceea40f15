/*
 * Turns the text of settings, layer-list and page files into the program's setting objects with a
 * small hand-written recursive reader over single-quoted values. The parsers share one convention:
 * S is a one-element array holding the whole text and W a one-element array holding the cursor, so
 * nested calls advance the same position, and setting S[0] to null reports an error up the chain.
 * parseSettings, parseLayers and parsePage each start W at 0 and loop over top-level keywords from
 * readWord, handing blocks to the entry, container, text, image, font, image-list, macro and
 * command parsers; all but parseContainer open with readBlockStart and stop at the matching '}'.
 * readFile and writeFile move whole files to and from strings.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

/**
 * Static parsing helpers for project, layer and page files.
 * This class only has static functions. No constructor.
 */
public class PageParser
{
	/* Reads the file P+S and returns its contents, or null on error. */
	public static String readFile(String P, String S)
	{
		BufferedReader im;
        StringBuffer r=null;
		// Null means no name was given or opening or reading failed; an existing empty file gives
		// an empty string, not null.
		if (S == null) return null;
		try
		{
			// P is joined straight onto S with no separator, so a directory prefix must end in its
			// own separator: 'data/' plus 'page.txt' gives 'data/page.txt'.
			if(P!=null) S = new StringBuffer().append(P).append(S).toString();
            im =new BufferedReader (new FileReader (S));
            int b;
            r = new StringBuffer ();
            // Characters are read one at a time through the buffered reader, in the platform
            // default encoding that FileReader uses.
            while ( (b=im.read())!=-1 )
            r.append ((char) b);
            im.close();
		}
		catch(Exception e)
		{ return null; }
		if(r!=null) return r.toString();
		return null;
	}

	/**
	 Writes S to the file P+s. Errors are ignored.
	**/
	public static void writeFile(String S, String P, String s)
	{
		BufferedWriter im;
		// Nothing is written when the text or the name is null; the content comes first in the
		// argument order, then the prefix, then the name.
		if (s==null || S==null) return;
		try
		{
			if(P!=null) s = new StringBuffer().append(P).append(s).toString();
            // FileWriter replaces an existing file, and any failure is swallowed, so the caller
            // gets no signal that the write did not happen.
            im = new BufferedWriter (new FileWriter (s));
            im.write (S,0,S.length());
            im.close();
		}
		catch(Exception e)
		{ }
		return;
	}

	/* Parses the session settings: PROJECTFILE, LAYERFILE, colors and size. */
	public static Background parseSettings(String[] S)
	{
		Background session;
        // W is the shared cursor into S[0]; every helper reads and advances W[0] in place.
        int[] W=new int [1];
        String ID;
		W[0] = 0;
		if(S==null || S[0]==null) return null;
		session=new Background();
		while(true)
		{
			skipBlank(S,W);
			if(S[0]==null) return null;
			// Running off the end is the normal finish and returns everything read so far.
			if(S[0].length()<=W[0]) return session;
			// Stray semicolons between entries are skipped.
			if(S[0].charAt(W[0])==';')
			{
				W[0]++;
				continue;
			}
			// readWord returns an upper-cased keyword, or an empty string when a delimiter or the
			// end comes first, which falls to the unknown-keyword branch below.
			ID = readWord(S,W);
			if(ID.equals("PROJECTFILE"))
			{
				ID = readValue(S,W);
				// A missing or blank value keeps the previous file name.
				if(ID!=null && ID.trim().length()>0) session.projectFile = ID;
			}
			else if( ID.equals("LAYERFILE") )
			{
				ID = readValue(S,W);
				if(ID!=null && ID.trim().length()>0) session.layerFile = ID;
			}
			else if( ID.equals("BGCOLOR") ) session.bgColor = parseColor(readValue(S,W),session.bgColor);
			else if( ID.equals("SELECTIONCOLOR") ) session.selectionColor = parseColor(readValue(S,W),session.selectionColor);
			else if( ID.equals("WIDTH") )
			{
				// Only positive sizes are taken: WIDTH='0' parses to 0 and is ignored, and
				// WIDTH='abc' falls back to the current width, so both leave it unchanged.
				int value = parseIntOr(readValue(S,W),session.width);
				if(value>0) session.width = value;
			}
			else if( ID.equals("HEIGHT") )
			{
				int value = parseIntOr(readValue(S,W),session.height);
				if(value>0) session.height = value;
			}
			else
			{
				// An unknown keyword marks the error through S[0] but still returns the partly
				// filled object, so callers must check S[0] as well as the result.
				S[0] = null;
				return session;
			}
		}
	}

	/* Parses the layer list and the layer display settings. */
	public static ProjectSettings parseLayers(String[] S)
	{
		ProjectSettings project;
        String[] A;
		int[] W=new int [1];
        int _userControlIndex=-1;  //This 'index of the layer on user control' increments with each layer name.
        boolean UC;
        String ID;
        // Each element is a two-entry String array: the upper-cased NAME and the FILE value, which
        // may be null.
        Vector _layers=new Vector();

		W[0] = 0;
		if(S==null || S[0]==null) return null;
		project = new ProjectSettings();
		while(true)
		{
			skipBlank(S,W);
			if(S[0]==null) return null;
			if(S[0].length()<=W[0])
			{
				project.layers = _layers;
				return project;
			}
			if(S[0].charAt(W[0])==';')
			{
				W[0]++;
				continue;
			}
			ID = readWord(S,W);
			if( ID.equals("LAYER") )
			{
				A = new String[2];
				// parseLayerEntry fills A and reports whether USERCONTROL appeared in the entry.
				UC = parseLayerEntry(S,W,A);
				if(A[0]!=null)
				{
					// The counter moves only for accepted layers, so userControlIndex is the
					// zero-based list position: with three layers where only the second says
					// USERCONTROL it becomes 1, and if several say it the last one wins.
					_userControlIndex++;
					if(UC) project.userControlIndex = _userControlIndex;
					_layers.addElement(A);
				}
				else
				{
					// A layer without a NAME, or one whose entry failed to parse, ends the whole
					// parse as an error, keeping the layers already collected.
					S[0] = null;
					project.layers = _layers;
					return project;
				}
			}
			else if( ID.equals("BGCOLOR") )
			{
				project.bgColor = parseColor(readValue(S,W),project.bgColor);
			}
			else if( ID.equals("DRAGMODE") )
			{
				String _dragmode;
				_dragmode = readValue(S,W);
				// A recognised yes/no word sets the flag, other quoted text keeps the current
				// value, and no quoted value at all switches it on.
				if(_dragmode!=null) project.dragModeActive = parseBooleanOr(_dragmode,project.dragModeActive);
				else project.dragModeActive = true;
			}
			else if( ID.equals("SCROLLBARACTIVE") )
			{
				String _active;
				_active = readValue(S,W);
				if(_active!=null) project.scrollbarActive = parseBooleanOr(_active,project.scrollbarActive);
				else project.scrollbarActive = true;
			}
			else if( ID.equals("SCROLLBARPOSITION") )
			{
				ID = readValue(S,W);
				// Upper-cased; a missing value clears any earlier position.
				if(ID!=null) project.scrollbarPosition = ID.replace('i','I').toUpperCase();
				else project.scrollbarPosition = null;
			}
			else if( ID.equals("SCROLLBARWIDTH") )
			{
				// Unlike WIDTH and HEIGHT in parseSettings, the scrollbar sizes are stored even
				// when zero or negative; unparsable text keeps the current value.
				project.scrollbarWidth = parseIntOr(readValue(S,W),project.scrollbarWidth);
			}
			else if( ID.equals("SCROLLBARLEFTMARGIN") )
			{
				project.scrollbarLeftMargin = parseIntOr(readValue(S,W),project.scrollbarLeftMargin);
			}
			else if( ID.equals("SCROLLBARRIGHTMARGIN") )
			{
				project.scrollbarRightMargin = parseIntOr(readValue(S,W),project.scrollbarRightMargin);
			}
			else if( ID.equals("SCROLLBARMARGINCOLOR") )
			{
				// Every color key falls back to the current color when the text does not decode as
				// a color.
				project.scrollbarMarginColor = parseColor(readValue(S,W),project.scrollbarMarginColor);
			}
			else if( ID.equals("SCROLLBARBGCOLOR") )
			{
				project.scrollbarBgColor = parseColor(readValue(S,W),project.scrollbarBgColor);
			}
			else if( ID.equals("SCROLLBARBUTTONCOLOR") )
			{
				project.scrollbarButtonColor = parseColor(readValue(S,W),project.scrollbarButtonColor);
			}
			else if( ID.equals("SCROLLBARSLIDERCOLOR") )
			{
				project.scrollbarSliderColor = parseColor(readValue(S,W),project.scrollbarSliderColor);
			}
			else if( ID.equals("SCROLLBARLINECOLOR") )
			{
				project.scrollbarLineColor = parseColor(readValue(S,W),project.scrollbarLineColor);
			}
			else if( ID.equals("SCROLLBARARROWCOLOR") )
			{
				project.scrollbarArrowColor = parseColor(readValue(S,W),project.scrollbarArrowColor);
			}
			else if( ID.equals("SCROLLBARACTIVEARROWCOLOR") )
			{
				project.scrollbarActiveArrowColor = parseColor(readValue(S,W),project.scrollbarActiveArrowColor);
			}
			else
			{
				// Unknown keywords end the parse with the error mark, keeping the layers found so
				// far.
				S[0] = null;
				project.layers = _layers;
				return project;
			}
		}
	}

	/** This parses a Layer entry.
	@param	S	S[0] should be a file string. It is set to null on a parse error.
	@param	W	W[0] is the index in S[0] to start.
	@param	A	On output A[0] is the layer NAME label and A[1] is the file string.
	@return true if USERCONTROL was given, false otherwise or on error.
	**/
	private static boolean parseLayerEntry(String[] S, int[] W, String[] A)
	{
		String ID;
        boolean userControl=false;
		// The entry must begin with '=' and '{'; without them the whole text is marked bad.
		if(!readBlockStart(S,W))
		{
			S[0] = null;
			return false;
		}
		while(true)
		{
			skipBlank(S,W);
			// Running out of text before '}' returns false without the error mark, so a NAME or
			// FILE already stored in A still counts.
			if(S[0]==null || S[0].length()<=W[0]) return false;
			char Z=S[0].charAt(W[0]);
			if(Z==';')
			{
				W[0]++;
				continue;
			}
			if(Z=='}')
			{
				W[0]++;
				return userControl;
			}
			ID = readWord(S,W);
			if(ID==null)
			{
				S[0] = null;
				return false;
			}
			// USERCONTROL is a bare flag with no value and may appear anywhere in the entry.
			if( ID.equals("USERCONTROL") )
			{
				userControl = true;
				continue;
			}
			if( ID.equals("NAME") )
			{
				ID = readValue(S,W);
				if(ID==null)
				{
					S[0] = null;
					return false;
				}
				A[0] = ID.replace('i','I').toUpperCase();
			}
			else if( ID.equals("FILE") )
			{
				ID = readValue(S,W);
				if(ID==null)
				{
					S[0] = null;
					return false;
				}
				// As with NAME, a repeated FILE keeps the last value; the file string is stored as
				// written, with no case change.
				A[1] = ID;
			}
			else
			{
				// Any keyword other than USERCONTROL, NAME or FILE is an error.
				S[0] = null;
				return false;
			}
		}
	}

	////////////////////////////////////////////////////////
	//////////   Methods for reading in values   ///////////
	/** This parses a color; DAT is returned if S is not a color.
	**/
	public static Color parseColor(String S, Color DAT)
	{
		// Texts shorter than three characters return the default unchanged.
		if(S==null || S.length()<3) return DAT;
		// A leading '#' is rewritten to '0x' before Color.decode: '#FF0000' becomes '0xFF0000',
		// which decodes to pure red; text that does not decode returns DAT.
		if(S.charAt(0)=='#') S = new StringBuffer().append("0x").append(S.substring(1)).toString();
		try { return Color.decode(S); }
		catch(NumberFormatException N) { }
		return DAT;
	}

	/** This parses a page file into layer.

	@param	S	S[0] should be a file string. It is set to null on a parse error.
	@param	layer	Receives the parsed blocks and settings.
	**/
	public static void parsePage(String[] S, TickerSettings layer)
	{
		int[]W=new int [1];
        String ID;
        Profile P=null;
        Context NB=null;
		W[0] = 0;
		// With no target object there is nothing to fill, so the call does nothing.
		if(layer==null) return;
		//Add the placeholder font at index 0
		layer.fonts.addElement( new FontSpec() );
		// The placeholder is added before the text check, so each call appends one even when the
		// text is missing, and fonts from FONTS blocks follow it.
		if(S==null || S[0]==null) return;
		while(true)
		{
			skipBlank(S,W);
			// A nested parser that failed sets S[0] to null, which ends the page parse here;
			// blocks added before the error stay in layer.blocks.
			if(S[0]==null) return;
			if(S[0].length()<=W[0]) return;
			char Z=S[0].charAt(W[0]);
			// The '{' is consumed here, because parseContainer expects to start inside the
			// container.
			if(Z=='{')
			{
				//This is a container.
				W[0]++;
				NB = new Context();
				NB.container = new Document();
				// The container joins the page before it is parsed, so it stays in the list even
				// if its contents fail.
				layer.blocks.addElement(NB);
				parseContainer(NB,S,W);
			}
			else if(Z==';')
			{
				W[0]++;
			}
			else
			{
				ID=readWord(S,W);
				if( ID.equals("LABEL") )
				{
					// A LABEL becomes a block holding only a profile whose type is LABEL and whose
					// value is the upper-cased label text.
					NB = new Context();
					P = new Profile();
					NB.profile = P;
					ID = readValue(S,W);
					if(ID==null)
					{
						S[0] = null;
						return;
					}
					P.blockType = new String("LABEL");
					P.value = ID.replace('i','I').toUpperCase();
					layer.blocks.addElement(NB);
				}
				else if( ID.equals("COMMANDS") )
				{
					// A null result means either S[0] was marked bad or the text ran out, and
					// either way the loop ends on its next pass without adding a block.
					P = parseCommands(S,W);
					if(P!=null)
					{
						NB = new Context();
						NB.profile = P;
						layer.blocks.addElement(NB);
					}
				}
				else if( ID.equals("SB") || ID.equals("SPACEBLOCK") )
				{
					NB = new Context();
					P=new Profile();
					NB.profile=P;
					ID = readValue(S,W);
					if(ID==null)
					{
						S[0] = null;
						return;
					}
					// Position keywords are kept as upper-case words and anything else becomes a
					// whole number as text, so SB='12' stores "12", SB='top' stores "TOP" and
					// SB='abc' stores "0".
					ID = ID.replace('i','I').toUpperCase();
					layer.blocks.addElement(NB);
					P.blockType = "SB";
					if(ID.equals("TOP") || ID.equals("BOTTOM") || ID.equals("FIXBOTTOM")
						|| ID.equals("CENTER") || ID.equals("FIXCENTER")
						|| ID.equals("FULLSCREEN") || ID.equals("CLEARSCREEN") )
						P.value = ID;
					else
						P.value = (new Integer(parseIntOr(ID,0))).toString();
				}
				else if( ID.equals("IMAGES") )
				{
					// IMAGES, FONTS and MACROS each read their own '= { ... }' block and append to
					// the lists on layer.
					parseImages(S,W,layer);
				}
				else if( ID.equals("FONTS") )
				{
					parseFonts(S,W,layer);
				}
				else if( ID.equals("MACROS") )
				{
					parseMacros(layer.macros,S,W);
				}
				else if( ID.equals("SCROLLINGMODE") )
				{
					ID = readValue(S,W);
					if(ID!=null)
					{
						// Only NORMAL or TICKER are accepted, in any case and with surrounding
						// blanks trimmed; other text leaves the mode unchanged.
						ID = ID.trim().replace('i','I').toUpperCase();
						if(ID.equals("NORMAL") || ID.equals("TICKER"))
							layer.scrollingMode = ID;
					}
				}
				else if( ID.equals("BASEWIDTH") )
				{
					ID = readValue(S,W);
					if(ID!=null)
					{
						// Zero, negative or unparsable widths are ignored.
						int value = parseIntOr(ID,-1);
						if(value>0)
						layer.baseWidth = value;
					}
				}
				else if( ID.equals("RELOADINTERVAL") )
				{
					ID = readValue(S,W);
					// The interval is kept as the original string, but only when it parses to a
					// positive integer: '30' is stored, '0' and 'x' are not.
					if(ID!=null && parseIntOr(ID,-1)>0)
						layer.reloadInterval = ID;
				}
				else if( ID.equals("RELOADFILE") ) layer.reloadFile = readValue(S,W);
				else if( ID.equals("INIT") ) layer.init = parseCommands(S,W);
				else if( ID.equals("MOUSEENTER") ) layer.mouseEnter = parseCommands(S,W);
				else if( ID.equals("MOUSEEXIT") ) layer.mouseExit = parseCommands(S,W);
				else if( ID.equals("MOUSEONLINK") ) layer.mouseOnLink = parseCommands(S,W);
				else if( ID.equals("MOUSEOFFLINK") ) layer.mouseOffLink = parseCommands(S,W);
				else if( ID.equals("MOUSEPRESSED") ) layer.mousePressed = parseCommands(S,W);
				else if( ID.equals("MOUSERELEASED") ) layer.mouseReleased = parseCommands(S,W);
				else if( ID.equals("RELOADREQUEST") ) layer.reloadRequest = parseCommands(S,W);
				else if( ID.equals("RELOADINDICATION") ) layer.reloadIndication = parseCommands(S,W);
				else if( ID.equals("SHOWLAYER") ) layer.showLayer = parseCommands(S,W);
				else if( ID.equals("HIDELAYER") ) layer.hideLayer = parseCommands(S,W);
				else if( ID.equals("LAYERRESIZED") ) layer.layerResized = parseCommands(S,W);
				else
				{
					// Any other top-level keyword, including the empty word from a stray '=' or
					// '}', stops the parse as an error after printing a message.
					System.out.println("top level wrong command");
					S[0] = null;
					return;
				}
			}
		}
	}

/** Check if S is an integer.
**/
public static boolean isInteger(String S)
{
	// Integer.parseInt decides; text outside the int range, such as '3000000000', is not an
	// integer.
	if(S==null || S.length()==0) return false;
	try {Integer.parseInt(S); return true;}
	catch (NumberFormatException n) {return false;}
}

/** Parse an integer; I is returned if S is not an integer.
**/
public static int parseIntOr(String S, int I)
{
	// Null, empty, unparsable or out-of-range text gives the fallback: parseIntOr('12',0) is 12
	// and parseIntOr('x',7) is 7.
	if(S==null || S.length()==0) return I;
	try {S=(new Integer(Integer.parseInt(S))).toString();}
	catch (NumberFormatException n) {return I;}
	return Integer.parseInt(S);
}

/** Check if S is a color.
**/
public static boolean isColor(String S)
{
	// Uses the same length rule and '#' to '0x' rewrite as parseColor, so the two agree on what
	// counts as a color.
	if(S==null || S.length()<3) return false;
	if(S.charAt(0)=='#') S="0x"+S.substring(1);
	try { Color.decode(S); }
	catch(NumberFormatException N) { return false; }
	return true;
}

/** Returns true if S is YES,ON,TRUE,NO,OFF or FALSE.
Returns false for anything else.
**/
public static boolean parseBoolean(String S)
{
	// The result says whether S is one of the six yes/no words, not which one: 'no' and 'yes' both
	// give true, 'maybe' gives false; parseBooleanOr gives the meaning.
	if(S==null || S.length()==0) return false;
	S=S.toUpperCase();
	if(S.equals("YES") ||S.equals("ON") ||S.equals("TRUE")) return true;
	if(S.equals("NO") ||S.equals("OFF") ||S.equals("FALSE")) return true;
	return false;
}

/** Returns true if S is YES,ON or TRUE.
Returns false if S is NO,OFF or FALSE.
For anything else it returns B.
**/
public static boolean parseBooleanOr(String S, boolean B)
{
	if(S==null || S.length()==0) return B;
	// Matching ignores case through toUpperCase, so 'On' counts as true just like 'ON'.
	S=S.toUpperCase();
	if(S.equals("YES") ||S.equals("ON") ||S.equals("TRUE")) return true;
	if(S.equals("NO") ||S.equals("OFF") ||S.equals("FALSE")) return false;
	return B;
}

//////////////////////////////////////////////////////
///////////   skip blanks and comments //////////////
private static boolean isWhitespace(char Z)
{
	// Backspace counts as a blank along with space, tab, newline, form feed and carriage return.
	if(Z ==' ' ||Z=='\b' ||Z=='\t' ||Z=='\n' ||Z=='\f' ||Z=='\r' ) return true;
	return false;
}

private static void skipWhitespace(String[] S, int[] W)
{
	if(S==null || S[0]==null) return;
	int i, l=S[0].length();
	// Advances W[0] past blanks and stops at the first other character or at the end of the text.
	for(i=W[0]; i<l; i++) {if(!isWhitespace(S[0].charAt(i))) return; W[0]++;}
}

/** True if a // comment starts at W[0].
**/
private static boolean isLineComment(String[] S, int[] W)
{
	// Needs two characters from W[0]; a lone '/' at the end of the text is not a comment.
	if(S==null||S[0]==null||S[0].length()<=W[0]+1||S[0].length()<=1) return false;
	if( S[0].charAt(W[0])=='/' && S[0].charAt(W[0]+1)=='/' ) return true;
	return false;
}


/** The following variables will be set/checked:
	S
	S[0]
**/
private static boolean skipLineComment(String[] S, int[] W)
{
	int u;
	if(isLineComment(S,W))
	{
		// Finds the next newline so the cursor can jump past it and any blanks after it.
		u = S[0].indexOf('\n',W[0]);
		// When the comment runs to the end of the text with no newline, S[0] becomes empty so
		// every later end check sees the end; W[0] is not reset.
		if(u>0)
		{
			W[0] = u+1;
			skipWhitespace(S,W);
		}
		else S[0]="";
		// Returning true makes skipBlank look again, since another comment may follow on the next
		// line.
		return true;
	}
	return false;
}

private static void skipBlank(String[] S, int[] W)
{
	boolean Continuing = true;
	// Alternates blanks and comments until neither is present, so '  // a' newline '  // b'
	// newline '  X' leaves W[0] on X.
	while(Continuing)
	{
		skipWhitespace(S,W);
		Continuing = skipLineComment(S,W);
	}
}     //end skip


/**
The following variables will be checked or modified:
	macros
	S[0]
**/
private static void parseMacros(Vector macros, String[] S, int[] W)
{
	String s=null;
	// The macro list is '= {' followed by entries separated by ';' or '|' and closed by '}'.
	if(!readBlockStart(S,W)) {S[0]=null; return;}
	while(true)
	{
		skipBlank(S,W);
		if(S[0]==null || S[0].length()<=W[0]) return;
		char Z=S[0].charAt(W[0]);
		if(Z==';' || Z=='|') {W[0]++; continue;}
		if(Z=='}') { W[0]++; return; }
		// Each entry is a macro name followed by either a '= { ... }' command block or a single
		// quoted value, both read by parseCommands.
		s=readWord(S,W);
		if(s==null) {S[0]=null; return;}
		if(s.length()<=0) {S[0]=null; return;}
		Profile parsed, P = new Profile();
		P.name=s.replace('i','I').toUpperCase();
		parsed = parseCommands(S,W);
		// When the body fails the macro is still added with only its name, and the loop then ends
		// at its next check.
		if(parsed!=null)
		{
			P.commands=parsed.commands;
			P.blockType=parsed.blockType;
			P.value=parsed.value;
		}
		// Macros are kept in file order and duplicate names are all added.
		macros.addElement(P);
	}
}

/**
The following variables will be modified or checked:
	layer.images
	S
	S[0]
**/
private static void parseImages(String[] S, int[] W, TickerSettings layer)
{
	String s=null;
	// The list must open with '= {'; entries may be separated by '|' or ';'.
	if(!readBlockStart(S,W)) {S[0]=null; return;}

	while(true)
	{
		skipBlank(S,W);
		if(S[0]==null || S[0].length()<=W[0]) return;
		char Z=S[0].charAt(W[0]);
		if(Z=='|' || Z==';') {W[0]++; continue;}
		if(Z=='}') { W[0]++; return; }
		// Each entry is an image name, '=' and a quoted file: "logo = 'logo.gif'" adds name LOGO
		// with file logo.gif.
		s=readWord(S,W);
		if(s==null) {S[0]=null; return;}
		if(s.length()<=0) {S[0]=null; return;}
		ImageEntry i=new ImageEntry();
		i.name=s.replace('i','I').toUpperCase();
		// A name without a quoted value marks the whole text bad.
		s=readValue(S,W);
		if(s!=null)
		{
			i.file=s;
			layer.images.addElement(i);
		}
		else {S[0]=null; return;}
	}
}

private static void parseFonts(String[] S, int[] W, TickerSettings layer)
{
	String s=null;
	// F collects the settings of the font being read until '|' or '}' stores it.
	FontSpec F=new FontSpec();
	if(!readBlockStart(S,W)) {S[0]=null; return;}

	while(true)
	{
		skipBlank(S,W);
		// If the text ends before '}', the font being read is dropped.
		if(S[0]==null || S[0].length()<=W[0]) return;
		char Z=S[0].charAt(W[0]);
		if(Z==';') {W[0]++; continue;}
		// '|' closes one font and starts the next, so "= { NAME='a' | NAME='b' }" adds two fonts;
		// a '|' just before '}' adds an extra empty font, and '= { }' adds one.
		if(Z=='|')
		{
			W[0]++;
			layer.fonts.addElement(F);
			F=new FontSpec();
			continue;
		}
		if(Z=='}')
		{
			W[0]++;
			layer.fonts.addElement(F);
			return;
		}
		s=readWord(S,W);
		if(s==null) {S[0]=null; return;}
		if(s.equals("NAME"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			F.name=s.replace('i','I').toUpperCase();
		}
		else if(s.equals("FONT"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			F.family=s;
		}
		else if(s.equals("STYLE"))
		{
			// parseFontStyle reads its own '=' and returns the summed style, or -1 for any unknown
			// word.
			int i = parseFontStyle(S,W);
			if(i<0) {S[0]=null; return;}
			F.style=i;
		}
		else if(s.equals("SIZE"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			// An unparsable size keeps the earlier size of this font.
			F.size=parseIntOr(s,F.size);
		}
		else {S[0]=null; return;}
	}
}

private static int parseFontStyle(String[] S, int[] W)
{
	// The first value must follow '='; each later one must follow '+'.
	char Z='=';
	String s=null;
	int i=0;
	while(true)
	{
		s=readValueAfter(S,W,Z);
		if(s==null) return -1;
		s=s.replace('i','I').toUpperCase();
		// Styles add up: STYLE = 'bold' + 'italic' gives Font.BOLD plus Font.ITALIC, which is 3,
		// and 'plain' adds 0.
		if(s.equals("PLAIN")) i+=Font.PLAIN;
		else if(s.equals("BOLD")) i+=Font.BOLD;
		else if(s.equals("ITALIC")) i+=Font.ITALIC;
		else return -1;
		skipBlank(S,W);
		// Something must follow the last value; at the end of the text the style counts as an
		// error.
		if(S[0]==null || S[0].length()<=W[0]) return -1;
		Z=S[0].charAt(W[0]);
		// Any character other than '+' ends the style without being consumed, leaving it for the
		// caller.
		if(Z!='+') return i;
		Z='+';
	}
}

private static void parseContainer(Context block, String[] S, int[] W)
{
	// Child blocks are collected here and stored on the container at '}', at an error, or when the
	// text runs out, so partial results are kept.
	Vector items=new Vector();
	Context NB=null;
	Document DB = block.container;
	String s, value;
	while(true)
	{
		skipBlank(S,W);
		if(S[0]==null || S[0].length()<=W[0]) break;
		char Z=S[0].charAt(W[0]);
		if(Z==';')
		{
			W[0]++;
			continue;
		}
		if(Z=='}')
		{
			W[0]++;
			DB.items=items;
			return;
		}
		else if(Z=='{')
		{
			// A nested '{' starts a child container parsed recursively with the same cursor, so
			// nesting depth is bounded only by the call stack.
			W[0]++;
			NB=new Context();
			NB.container=new Document();
			items.addElement(NB);
			parseContainer(NB,S,W);
		}
		else
		{
			s=readWord(S,W);
			if(s==null)
			{
				DB.items=items;
				S[0]=null;
				return;
			}
			// TB and IB each read their own '= { ... }' body after the keyword.
			if(s.equals("TB"))
			{
				NB=new Context();
				NB.textBlock=new Snapshot();
				parseTextBlock(NB,S,W);
				items.addElement(NB);
			}
			else if(s.equals("IB"))
			{
				NB=new Context();
				NB.imageBlock=new Row();
				items.addElement(NB);
				parseImageBlock(NB,S,W);
			}
			else if(s.equals("COMMANDS"))
			{
				// A later COMMANDS replaces an earlier one for this container.
				DB.commands=parseCommands(S,W);
			}
			else if(s.equals("FONT"))
			{
				s=readValue(S,W);
				if(s!=null) s=s.replace('i','I').toUpperCase();
				DB.font=s;
			}
			else if(s.equals("COLOR"))
			{
				s=readValue(S,W);
				// Color keys store the original text only if it decodes as a color; other text is
				// dropped without an error.
				if(isColor(s))
				DB.color=s;
			}
			else if(s.equals("OFFMOUSECOLOR"))
			{
				s=readValue(S,W);
				if(isColor(s))
				DB.offMouseColor=s;
			}
			else if(s.equals("ONMOUSECOLOR"))
			{
				s=readValue(S,W);
				if(isColor(s))
				DB.onMouseColor=s;
			}
			else if(s.equals("TARGET"))
				DB.target=readValue(S,W);
			else if(s.equals("URL"))
				DB.url=readValue(S,W);
			else if(s.equals("JSCALL"))
				DB.jsCall=readValue(S,W);
			else if(s.equals("COLUMNS") || s.equals("ROWS")) DB.layout=s;
			else if(s.equals("CENTER") || s.equals("TOP") || s.equals("BOTTOM") || s.equals("RIGHT") || s.equals("LEFT")) block.alignment=s;
			else if(s.equals("BGMARGIN"))
			{
				// BGMARGIN sets all four background margins to one shared Integer and is ignored
				// unless the value is an integer; a later side-specific key overrides one side.
				value=readValue(S,W);
				if(isInteger(value))
				{
					int i;
					Integer I;
					i = parseIntOr(value,0);
					I=new Integer(i);
					DB.bgTopMargin=I;
					DB.bgBottomMargin=I;
					DB.bgLeftMargin=I;
					DB.bgRightMargin=I;
				}
			}
			else if(s.equals("BGTOPMARGIN"))
			{
				value=readValue(S,W);
				if(isInteger(value))
				{
					int i;
					i = parseIntOr(value,0);
					DB.bgTopMargin=new Integer(i);
				}
			}
			else if(s.equals("BGBOTTOMMARGIN"))
			{
				value=readValue(S,W);
				if(isInteger(value))
				{
					int i;
					i = parseIntOr(value,0);
					DB.bgBottomMargin=new Integer(i);
				}
			}
			else if(s.equals("BGLEFTMARGIN"))
			{
				value=readValue(S,W);
				if(isInteger(value))
				{
					int i;
					i = parseIntOr(value,0);
					DB.bgLeftMargin=new Integer(i);
				}
			}
			else if(s.equals("BGRIGHTMARGIN"))
			{
				value=readValue(S,W);
				if(isInteger(value))
				{
					int i;
					i = parseIntOr(value,0);
					DB.bgRightMargin=new Integer(i);
				}
			}
			else if(s.equals("BGCOLOR"))
			{
				s=readValue(S,W);
				if(isColor(s))
				DB.bgColor=s;
			}
			else if(s.equals("BGIMAGE"))
			{
				s=readValue(S,W);
				// The image name is upper-cased in the same way as the names stored by
				// parseImages.
				if(s!=null)
				DB.bgImage=s.replace('i','I').toUpperCase();
			}
			else
			{
				// An unknown keyword stores what was collected and marks the text bad.
				DB.items=items;
				S[0]=null;
				return;
			}
		}// end if after "{"
	}  //End while
	// Reached only when the text ends before the closing '}'.
	DB.items=items;
}



private static void parseTextBlock(Context block, String[] S, int[] W)
{
	Vector items=new Vector();
	String s;
	String f=null;
	Settings T=null;
	String target=null;
	Snapshot TB=block.textBlock;
	// text attributes, collected until the next TEXT, FILE or ACTIVETEXT
	String color=null;
	String offMouseColor=null;
	String onMouseColor=null;
	String jsCall=null;
	String url=null;
	Profile commands=null;
	Boolean ul=null;
	Integer up=null;
			Integer lineHeight=null;
	String lineHeightFont=null;

	if(!readBlockStart(S,W)) {S[0]=null; return;}
	while(true)
	{
		skipBlank(S,W);
		if(S[0]==null || S[0].length()<=W[0]) break;
		char Z=S[0].charAt(W[0]);
		if(Z==';') {W[0]++; continue;}
		if(Z=='}')
		{
			W[0]++;
			TB.children=items;
			return;
		}
		s=readWord(S,W);
		if(s==null) { TB.children=items; S[0]=null; return; }
		// TEXT takes the pending font, color, underline, raise and line height and clears them, so
		// each applies to the next piece only; URL, TARGET, JSCALL and hover colors are neither
		// used nor cleared here and carry over to the next ACTIVETEXT.
		if(s.equals("TEXT"))
		{
			s=readValue(S,W);
			if(s==null) { TB.children=items; S[0]=null; return; }
			T=new Settings();
			T.font=f; f=null;
			T.color=color; color=null;
			T.onMouseColor=null;
			T.jsCall=null;
			T.url=null;
			T.target=null;
			T.commands=null;
			T.underline=ul; ul=null;
			T.raiseLower=up; up=null;
				T.lineHeight=lineHeight; lineHeight=null;
				T.lineHeightFont=lineHeightFont; lineHeightFont=null;
			T.text=s;
			// An empty TEXT '' adds nothing but still uses up the pending attributes.
			if(!T.text.equals("")) items.addElement(T);
		}
		else if(s.equals("FILE"))
		{
			s=readValue(S,W);
			// A FILE without a quoted value is skipped with no error and leaves the pending
			// attributes in place.
			if(s!=null)
			{
				T=new Settings();
				T.font=f; f=null;
				T.color=color; color=null;
				T.onMouseColor=null;
				T.jsCall=null;
				T.url=null;
				T.target=null;
				T.commands=null;
				T.underline=ul; ul=null;
				T.raiseLower=up; up=null;
					T.lineHeight=lineHeight; lineHeight=null;
					T.lineHeightFont=lineHeightFont; lineHeightFont=null;
				T.file=s;
				items.addElement(T);
			}
		}
		else if(s.equals("ACTIVETEXT"))
		{
			s=readValue(S,W);
			if(s==null) { TB.children=items; S[0]=null; return; }
			T=new Settings();
			T.font=f; f=null;
			// For ACTIVETEXT the off-mouse color becomes the normal color; a plain COLOR set
			// before it stays pending and is not used.
			T.color=offMouseColor; offMouseColor=null;
			T.onMouseColor=onMouseColor; onMouseColor=null;
			T.jsCall=jsCall; jsCall=null;
			T.url=url; url=null;
			T.target=target; target=null;
			// commands is not reset, so one COMMANDS applies to every later ACTIVETEXT until it is
			// replaced.
			T.commands=commands;
			T.underline=ul; ul=null;
			T.raiseLower=up; up=null;
				T.lineHeight=lineHeight; lineHeight=null;
				T.lineHeightFont=lineHeightFont; lineHeightFont=null;
			T.activeText=s;
			if(!(s==null) && !s.equals("")) items.addElement(T);
		}
		else if(s.equals("FONT"))
		{
			f=readValue(S,W);
			if(f!=null)f=f.replace('i','I').toUpperCase();
		}
		else if(s.equals("COLOR"))
		{
			s=readValue(S,W);
			if(isColor(s))
			color=s;
		}
		else if(s.equals("OFFMOUSECOLOR"))
		{
			s=readValue(S,W);
			if(isColor(s))
			offMouseColor=s;
		}
		else if(s.equals("ONMOUSECOLOR"))
		{
			s=readValue(S,W);
			if(isColor(s))
			onMouseColor=s;
		}
		else if(s.equals("UNDERLINE"))
		{
			s=readValue(S,W);
			// Only a recognised yes/no word changes the pending underline: 'yes' gives true, 'off'
			// gives false, and any other text leaves it as it was.
			if(parseBoolean(s))
			{
				if(parseBooleanOr(s,false))
				ul=new Boolean(true);
				else ul=new Boolean(false);
			}
		}
		else if(s.equals("UP"))
		{
			s=readValue(S,W);
			if(s==null) s=null;
			// UP is stored negated and DOWN as given, so UP='3' gives -3 and DOWN='3' gives 3; a
			// missing or unparsable value gives 0.
			up = new Integer(-parseIntOr(s,0));
		}
		else if(s.equals("DOWN"))
		{
			s=readValue(S,W);
			if(s==null) s=null;
			up = new Integer(parseIntOr(s,0));
		}
		else if(s.equals("LINEHEIGHT"))
		{
			int i;
			// Each LINEHEIGHT clears both forms first; an integer gives a numeric height and any
			// other text is taken as a font name: '14' sets 14, 'big' sets BIG.
			lineHeight=null;
			lineHeightFont=null;
			s=readValue(S,W);
			if(s!=null)
			{
				if(isInteger(s))
				{
					i = parseIntOr(s,0);
					lineHeight=new Integer(i);
				}
				else
				{
					lineHeightFont=s.replace('i','I').toUpperCase();
				}
			}
		}
		else if(s.equals("TARGET"))
			target=readValue(S,W);
		else if(s.equals("URL"))
			url=readValue(S,W);
		else if(s.equals("JSCALL"))
		{
			jsCall=readValue(S,W);
			// An empty JSCALL '' counts as no call.
			if(jsCall!=null && jsCall.equals("")) jsCall=null;
		}
		else if(s.equals("COMMANDS")) commands=parseCommands(S,W);
		else if(s.equals("CENTER") || s.equals("TOP") || s.equals("BOTTOM") || s.equals("RIGHT") || s.equals("LEFT")) block.alignment=s;
		else if(s.equals("TEXTALIGNMENT"))
		{
			s=readValue(S,W);
			if(s==null) { TB.children=items; S[0]=null; return; }
			// TEXTALIGNMENT is stored as written, with no case change or checks.
			TB.textAlignment=s;
		}
		else if(s.equals("WIDTH"))
		{
			int i;
			s=readValue(S,W);
			// A missing or unparsable WIDTH stores 0 rather than leaving the width unset; the
			// margin keys below behave the same way.
			i = parseIntOr(s,0);
			TB.width=new Integer(i);
		}
		else if(s.equals("MARGIN"))
		{
			int i;
			// MARGIN sets all four margins to one shared Integer; the side keys below overwrite a
			// single side.
			i = parseIntOr(readValue(S,W),0);
			Integer margin=new Integer(i);
			TB.topMargin=margin;
			TB.bottomMargin=margin;
			TB.leftMargin=margin;
			TB.rightMargin=margin;
		}
		else if(s.equals("TOPMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.topMargin=new Integer(i);
		}
		else if(s.equals("BOTTOMMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.bottomMargin=new Integer(i);
		}
		else if(s.equals("LEFTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.leftMargin=new Integer(i);
		}
		else if(s.equals("RIGHTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.rightMargin=new Integer(i);
		}
		else if(s.equals("BGMARGIN"))
		{
			int i;
			// BGMARGIN here takes any value, with 0 for unparsable text, unlike the container
			// version, which needs an integer.
			i = parseIntOr(readValue(S,W),0);
			Integer margin=new Integer(i);
			TB.bgTopMargin=margin;
			TB.bgBottomMargin=margin;
			TB.bgLeftMargin=margin;
			TB.bgRightMargin=margin;
		}
		else if(s.equals("BGTOPMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.bgTopMargin=new Integer(i);
		}
		else if(s.equals("BGBOTTOMMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.bgBottomMargin=new Integer(i);
		}
		else if(s.equals("BGLEFTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.bgLeftMargin=new Integer(i);
		}
		else if(s.equals("BGRIGHTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			TB.bgRightMargin=new Integer(i);
		}
		else if(s.equals("BGCOLOR"))
		{
			s=readValue(S,W);
			if(isColor(s))
			TB.bgColor=s;
		}
		else if(s.equals("BGIMAGE"))
		{
			s=readValue(S,W);
			// A BGIMAGE without a quoted value is an error, unlike BGCOLOR, which just skips
			// invalid text.
			if(s==null) { TB.children=items; S[0]=null; return; }
			TB.bgImage=s.replace('i','I').toUpperCase();
		}
		else {TB.children=items; S[0]=null; return;}
	}
	// Reached only when the text ends before '}'.
	TB.children=items;
}



private static void parseImageBlock(Context block, String[] S, int[] W)
{
	String s;
	Row I = block.imageBlock;
	// Image and active-image names are upper-cased in the same way as parseImages names.
	if(!readBlockStart(S,W)) {S[0]=null; return;}
	while(true)
	{
		skipBlank(S,W);
		// If the text ends first, the fields set so far stay on the block without an error mark.
		if(S[0]==null || S[0].length()<=W[0]) return;
		char Z=S[0].charAt(W[0]);
		if(Z==';') {W[0]++; continue;}
		if(Z=='}') { W[0]++; return; }
		s=readWord(S,W);
		if(s==null) {S[0]=null; return;}
		if(s.equals("IMAGE"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			I.image=s.replace('i','I').toUpperCase();
		}
		else if(s.equals("ACTIVEIMAGE"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			I.activeImage=s.replace('i','I').toUpperCase();
		}
		else if(s.equals("TARGET"))
			I.target=readValue(S,W);
		else if(s.equals("URL"))
			I.url=readValue(S,W);
		else if(s.equals("JSCALL"))
		{
			I.jsCall=readValue(S,W);
			// An empty JSCALL counts as no call.
			if(I.jsCall!=null && I.jsCall.equals(""))
				I.jsCall=null;
		}
		else if(s.equals("COMMANDS"))
			I.commands=parseCommands(S,W);
		else if(s.equals("CENTER") || s.equals("TOP") || s.equals("BOTTOM") || s.equals("RIGHT") || s.equals("LEFT")) block.alignment=s;
		else if(s.equals("IMAGEALIGNMENT"))
		{
			s=readValue(S,W);
			if(s==null) {S[0]=null; return;}
			I.imageAlignment=s;
		}
		else if(s.equals("WIDTH"))
		{
			int i;
			s=readValue(S,W);
			// Missing or unparsable sizes and margins store 0.
			i = parseIntOr(s,0);
			I.width=new Integer(i);
		}
		else if(s.equals("MARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			Integer margin=new Integer(i);
			I.topMargin=margin;
			I.bottomMargin=margin;
			I.leftMargin=margin;
			I.rightMargin=margin;
		}
		else if(s.equals("TOPMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			I.topMargin=new Integer(i);
		}
		else if(s.equals("BOTTOMMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			I.bottomMargin=new Integer(i);
		}
		else if(s.equals("LEFTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			I.leftMargin=new Integer(i);
		}
		else if(s.equals("RIGHTMARGIN"))
		{
			int i;
			s=readValue(S,W);
			i = parseIntOr(s,0);
			I.rightMargin=new Integer(i);
		}
		else {S[0]=null; return;}
	}
}

/** Parses a COMMANDS block, or a single quoted value when no block follows.
Returns null on error.
**/
public static Profile parseCommands(String[] S, int[] W)
{
	// sequence carries the block's NAME, position and command list, or, for the single-value form,
	// only the upper-cased value.
	Profile sequence=new Profile();
	Vector commands=new Vector();
	String s;
	// readBlockStart consumes a '=' even when no '{' follows, so for "= 'go'" the '=' is already
	// gone and readValueAfter with ' ' reads the quote directly; a quoted value right after the
	// keyword, with no '=', is read too.
	if(!readBlockStart(S,W))
	{
		s = readValueAfter(S,W,' ');
		if(s!=null) sequence.value = s.replace('i','I').toUpperCase();
		// The single-value form never returns null; with no quoted value, value stays null.
		return sequence;
	}
	while(true)
	{
		skipBlank(S,W);
		// Running out of text inside a block returns null without setting S[0]; callers see the
		// end on their next check.
		if(S[0]==null || S[0].length()<=W[0]) return null;
		char Z=S[0].charAt(W[0]);
		if(Z==';') {W[0]++; continue;}
		if(Z=='}')
		{
			W[0]++;
			sequence.commands=commands;
			return sequence;
		}
		s=readWord(S,W);
		if(s==null)
		{ S[0]=null;
			return null;
		}
		// A '{' or '=' where a command name belongs gives an empty word, which would add a command
		// without moving on.
		if(s.length()<=0) {S[0]=null; return null;}
		// gets one command at a time
		if(s.equals("LAYER"))
		{
			Command N=new Command();
			s=readValue(S,W);
			if(s!=null)
			{
				s=s.replace('i','I').toUpperCase();
				// '_SELF' is stored as 'SELF' and other layer names are upper-cased; a missing
				// name leaves the argument null.
				if(s.equals("_SELF")) s="SELF";
			}
			N.name="LAYER";
			N.argument=s;
			commands.addElement(N);
		}
		else if(s.equals("NAME"))
		{
			// NAME, like TOP and BOTTOM below, describes the sequence itself and adds no command.
			s=readValue(S,W);
			if (s!=null) sequence.name=s.replace('i','I').toUpperCase();
			else sequence.name=null;
		}
		else if(s.equals("TOP") || s.equals("BOTTOM")) sequence.position=s;
		else if(s.equals("PAUSE"))
		{
			Command N=new Command();
			s=readValue(S,W);
			N.name="PAUSE";
			if(s!=null)
			 {
				// PAUSE without a value adds a command with a null argument; a non-integer value
				// fails the whole block.
				if(!isInteger(s)) {S[0]=null; return null;}
				N.argument=s;
			}
			commands.addElement(N);
		}
		else if(s.equals("SPEED"))
		{
			s=readValue(S,W);
			Command N=new Command();
			// SPEED needs a non-negative integer; anything else is dropped without an error, so
			// the list simply lacks the command.
			if(parseIntOr(s,-1)>=0)
			{
				N.name="SPEED";
				N.argument=s;
				commands.addElement(N);
			}
		}
		else if(s.equals("DIRECTION"))
		{
			s=readValue(S,W);
			Command N=new Command();
			if(s!=null)
			{
				N.name="DIRECTION";
				s=s.replace('i','I').toUpperCase();
				// Only BACK or FORWARD are kept; other directions are dropped silently.
				if(!s.equals("BACK") && !s.equals("FORWARD")) ;
				else
				{
					N.argument=s;
					commands.addElement(N);
				}
			}
		}
		else if(s.equals("JUMP"))
		{
			s=readValue(S,W);
			Command N=new Command();
			if(s!=null)
			{
				N.name="JUMP";
				N.argument=s.replace('i','I').toUpperCase();
				commands.addElement(N);
			}
		}
		else if(s.equals("START"))
		{
			s=readValue(S,W);
			Command N=new Command();
			N.name="START";
			// START, STOP and LOWERSTOPPRIORITY default to '0' with no value and fail the block on
			// a negative or non-integer value: STOP='5' stores '5', STOP='-1' is an error.
			if(s==null) N.argument="0";
			else
			{
				if(parseIntOr(s,-1)<0)
				{ S[0]=null; return null; }
				N.argument=s;
			}
			commands.addElement(N);
		}
		else if(s.equals("CONTINUE"))
		{
			Command N=new Command();
			N.name="CONTINUE";
			commands.addElement(N);
		}
		else if(s.equals("STOP"))
		{
			s=readValue(S,W);
			Command N=new Command();
			N.name="STOP";
			if(s==null) N.argument="0";
			else
			{
				if(parseIntOr(s,-1)<0)
				{ S[0]=null; return null; }
				N.argument=s;
			}
			commands.addElement(N);
		}
		else if( s.equals("LOWERSTOPPRIORITY") )
		{
			s = readValue(S,W);
			Command N = new Command();
			N.name = "LOWERSTOPPRIORITY";
			if(s==null) N.argument="0";
			else
			{
				if(parseIntOr(s,-1)<0) {S[0]=null; return null;}
				N.argument=s;
			}
			commands.addElement(N);
		}
		else if( s.equals("LOADPROJECT") )
		{
			s = readValue(S,W);
			Command N = new Command();
			N.name = "LOADPROJECT";
			N.argument = s;
			commands.addElement(N);
		}
		else if( s.equals("RELOAD") )
		{
			// RELOAD reads and discards any value.
			readValue(S,W);
			Command N = new Command();
			N.name = "RELOAD";
			commands.addElement(N);
		}
		else if( s.equals("LOAD") )
		{
			s=readValue(S,W);
			Command N = new Command();
			N.name = "LOAD";
			N.argument = s;
			commands.addElement(N);
		}
		else if(s.equals("HIDE") || s.equals("SHOW")
			 || s.equals("HIDEINCREMENT") || s.equals("SHOWINCREMENT")
			 || s.equals("SWITCHSHOWHIDE") || s.equals("SETUSERCONTROL"))
		{
			// These commands take no value; the keyword itself is the command name.
			Command N=new Command();
			N.name=s;
			commands.addElement(N);
		}
		else if(s.equals("SCROLLBAR"))
		{
			boolean dragmode = true;
			s=readValue(S,W);
			Command N = new Command();
			N.name = "SCROLLBAR";
			if(s!=null)
			{
				s=s.replace('i','I').toUpperCase();
				// HIDE, LEFT and RIGHT are kept as given; other text is read as yes/no, with
				// unrecognised text treated as ON, as is a missing value.
				if(s.equals("HIDE") || s.equals("LEFT") || s.equals("RIGHT")) N.argument=s;
				else
				{
					dragmode=parseBooleanOr(s,true);
					if(dragmode) N.argument="ON";
					else N.argument="OFF";
				}
			}
			else N.argument="ON";
			commands.addElement(N);
		}
		else if(s.equals("DRAGMODE"))
		{
			s=readValue(S,W);
			Command N = new Command();
			N.name = "DRAGMODE";
			// DRAGMODE likewise becomes ON unless the value is a recognised no word.
			if(s==null) N.argument="ON";
			else if(parseBooleanOr(s,true)) N.argument="ON";
			else N.argument="OFF";
			commands.addElement(N);
		}
		else if(s.equals("SETBGCOLOR"))
		{
			s = readValue(S,W);
			Command N = new Command();
			N.name = "SETBGCOLOR";
			// SETBGCOLOR must have a value but the value is not checked as a color.
			if(s==null)
			{ S[0]=null; return null; }
			N.argument = s;
			commands.addElement(N);
		}
		else if(s.equals("SET") || s.equals("INIT")
			 || s.equals("MOUSEENTER") || s.equals("MOUSEEXIT")
			 || s.equals("MOUSEONLINK") || s.equals("MOUSEOFFLINK")
			 || s.equals("MOUSEPRESSED") || s.equals("MOUSERELEASED")
			 || s.equals("RELOADREQUEST") || s.equals("RELOADINDICATION")
			 || s.equals("SHOWLAYER") || s.equals("HIDELAYER")
			 || s.equals("LAYERRESIZED"))
			addCommand(S,W,s,commands);
		else addCommand(S,W,s,commands);
	}
}

/**
The following variables will be modified or checked:
	S[0]
	W[0]
**/
private static void addCommand(String[] S, int[] W, String title, Vector commands)
{
	// The body is read recursively, so event names and any other unrecognised word accept either a
	// quoted value or a whole '= { ... }' sub-block; an unknown word is never an error at this
	// level.
	Profile sequence = parseCommands(S,W);
	Command N = new Command();
	N.name=title;
	// If the nested parse fails the command is still added with null argument and sequence, and
	// the caller's loop stops on its next check.
	if(sequence!=null)
	{
		// A single-value body fills only the argument and a block body only the sequence, since
		// the other field of the returned profile stays null.
		N.argument=sequence.value;
		N.sequence=sequence.commands;
	}
	commands.addElement(N);
}

/** This reads a '=' and then a '{', each after optional blanks, and returns true.
S[0], W[0] will be checked/modified.
If either is missing it returns false.
**/
private static boolean readBlockStart(String[] S, int[] W)
{
	skipBlank(S,W);
	if(S[0]==null) return false;
	// On a missing '=' nothing after the blanks is consumed.
	if(S[0].length()<=W[0]  ||  S[0].charAt(W[0]) != '=') return false;
	W[0]++;

	skipBlank(S,W);
	// A missing '{' returns false after the '=' has been consumed, which is what lets
	// parseCommands then read "= 'value'" as a single value.
	if(S[0].length()<=W[0]  ||  S[0].charAt(W[0]) != '{') return false;
	W[0]++;
	return true;
}

/** Reads a keyword up to a blank, '=', ';', '{' or '}' and returns it in upper case.
S[0], W[0] will be checked/modified.
An empty string is returned at the end of the text.
**/
private static String readWord(String[] S, int[] W)
{
	String s=new String();
	int Y=0;
	boolean Continue=true;

	skipBlank(S,W);
	Y = W[0];
	while(Continue)
	{
		// At the end of the text this returns "", and it also returns "" when a delimiter comes
		// first. Callers treat that as an unknown keyword or an error, not as null.
		if(S[0].length()<=W[0]) return "";
		char Z = S[0].charAt(W[0]);
		// Stops at a blank or one of '=', ';', '{', '}' without consuming it, so in "font =
		// 'Serif'" the word is FONT and W[0] is left on '='.
		if(isWhitespace(Z)  ||  (Z=='='|| Z==';'||Z=='}'||Z=='{')) Continue=false;
		else W[0]++;
	}
	if(Y < W[0]) s=S[0].substring(Y,W[0]);
	// Trailing blanks and comments are skipped so the next reader starts on real text.
	skipBlank(S,W);
	s = s.replace('i','I').toUpperCase();
	return s;
}

/**
This basically will return the expression part of 'NAME = 'expression''
It uses '=' as default for readValueAfter.

Keep in mind that readWord and readValue are separate.
A call to readWord will not eat up the equals.
**/
private static String readValue(String[] S, int[] W)
{
	return readValueAfter(S,W,'=');
}

/**
S[0], W[0] will be checked/modified.
Upon EOF or error, a null is returned.
**/
private static String readValueAfter(String[]S, int[]W, char value)
{
	// value is the character that must come first: '=' for readValue, '+' for later font styles,
	// and ' ' for none.
	String s=new String();
	skipBlank(S,W);
	// At the end of the text there is no value.
	if(S[0].length()<=W[0]) return null;

	char Z = S[0].charAt(W[0]);
	if(Z!=value && value!=' ') return null;  //=value or = before value

	// The expected character is consumed only when one was required; a null return after this
	// point leaves W[0] past it.
	if(!(value==' ')) {W[0]++; skipBlank(S,W);}
	int l=S[0].length();
	// The value must be single-quoted with at least one character after the opening quote.
	if( l<=W[0]+1  || (S[0].charAt(W[0]))!='\'')  return null;
	// The value runs to the next quote with no escape, so it cannot contain a quote: "= 'Hello
	// world'" returns Hello world and leaves W[0] after the closing quote, and '' returns an empty
	// string.
	int u = S[0].indexOf('\'',W[0]+1);
	if(u>0 && u<l)
	{
		s = S[0].substring(W[0]+1,u);
		W[0] = u + 1;
	} else	return null;
	return s;
}

} // class PageParser
