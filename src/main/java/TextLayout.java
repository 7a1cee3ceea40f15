/*
 * Wraps the text of a shape's blocks into positioned word cells and sizes the enclosing box.
 * layoutText calls layoutLines, which walks each block's characters and breaks at spaces, hyphens,
 * escaped hyphens and newlines. Each finished piece goes through addTextCell, which places one
 * TextBox and calls alignRows to line up baselines across the cells sharing that line top.
 * storeCells then copies each block's row of cells into block.lines, which applyAlignment reads to
 * move whole lines sideways through shiftCells for center or right alignment.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

/**
 * The static class implementing text
 * layout.
 */
public class TextLayout {

  /**
   * The method responsible for wrapping the text
   * within a node and writing the layout information
   * to the selected fragment.
   */
  public static void layoutText(Vector named,
				Preferences box,
				int lineStartX, int top,
				int lineWidth,
				Component view) {
    // The left and right margins come off the width, and the top and bottom margins are added to
    // the height.
    Shape shape = box.textBlock;
    // The returned height excludes the top margin, because layoutLines subtracts the top it was
    // given.
    Dimension contentSize = layoutLines(named, shape,
					shape.leftMargin, shape.topMargin,
					lineWidth - shape.leftMargin - shape.rightMargin,
					view);
    // Example: 28 pixels of wrapped lines with margins 5 and 5 give 38, so box.bottom is top + 37,
    // as bottom and right are inclusive.
    int height = contentSize.height + shape.topMargin + shape.bottomMargin;
    // A negative width fits the width to the widest line instead of the offered lineWidth.
    if(shape.width < 0)
      lineWidth = contentSize.width + shape.leftMargin + shape.rightMargin;
    box.x = lineStartX;
    box.y = top;
    box.right = lineStartX + lineWidth - 1;
    box.bottom = top + height - 1;
    // Alignment runs only after wrapping has filled block.lines; with a fitted width the inner
    // width equals the widest line, so center and right move only the narrower lines.
    applyAlignment(shape, lineWidth - shape.leftMargin - shape.rightMargin, shape.leftMargin);
  }

  /**
   * Returns the height of the line whose cells have top lineTop, after moving cells down so their
   * baselines, measured from each block's offsetY, match the largest one. Example: relative
   * baselines 10 and 13 move the first cell down 3 pixels, which can raise the line height.
   * Returns 0 when no cell has that top.
   */
  private static int alignRows(Shape shape,
			       Vector lineVector,
			       int lineTop,
			       FontMetrics metrics) {
    Vector lineRow = null;
    int lineHeight = 0;
    int baseline = -10000;
    int blockTop = 0;
    if(lineVector != null) {
      for(int i = lineVector.size() - 1; i >= 0; i--) {
	lineRow = (Vector) lineVector.elementAt(i);
	blockTop = shape.blocks[i].offsetY;
	for(int j = lineRow.size() - 1; j >= 0; j--) {
	  TextBox lineRect = (TextBox) lineRow.elementAt(j);
	  if(lineRect.top == lineTop) {
	    lineHeight = Math.max(lineHeight, lineRect.bottom - lineRect.top + 1);
	    baseline = Math.max(baseline, lineRect.baseline - blockTop);
	  }
	}
      }
      for(int i = lineVector.size() - 1; i >= 0; i--) {
	lineRow = (Vector) lineVector.elementAt(i);
	blockTop = shape.blocks[i].offsetY;
	for(int j = lineRow.size() - 1; j >= 0; j--) {
	  TextBox lineRect = (TextBox) lineRow.elementAt(j);
	  if(lineRect.top == lineTop) {
	    if(lineRect.baseline - blockTop != baseline) {
	      int diff = baseline - (lineRect.baseline - blockTop);
	      lineRect.bottom += diff;
	      lineRect.textTop += diff;
	      lineRect.textBottom += diff;
	      lineRect.baseline += diff;
	      lineHeight = Math.max(lineHeight, lineRect.bottom - lineRect.top + 1);
	    }
	  } else {
	    // The current line's cells were added last, so the first cell with another top means the
	    // rest belong to earlier lines; the first pass, by contrast, scans every cell.
	    return lineHeight;
	  }
	}
      }
      return lineHeight;
    } else {
      return lineHeight;
    }
  }

  /**
   * Adds one cell for word, centering the font height in lineHeight. The returned width runs to
   * the right edge, counted from shape.leftMargin.
   */
  private static Dimension addTextCell(Shape shape,
				       Vector lineVector,
				       String word,
				       int lineStartX, int lineTop,
				       FontMetrics metrics, 
				       int lineHeight) {
    Vector lineRow = (Vector) lineVector.elementAt(lineVector.size() - 1);
    TextBox textRect = new TextBox();
    Block block = shape.blocks[lineVector.size() - 1];
    int top = block.offsetY;
    int left = 0;

    int wordWidth = metrics.stringWidth(word);
    // Example: lineHeight 20 and font height 14 give an offset of 3; a font taller than the line
    // gives 0, and the bottom is stretched below.
    int descent = (lineHeight - metrics.getHeight()) / 2;
    if(descent < 0) descent = 0;

    textRect.text = word;
    textRect.top = lineTop;
    textRect.bottom = textRect.top + lineHeight - 1;
    textRect.left = lineStartX;
    // The block's offsetY moves only the text, not the cell top, so blocks on one line can sit at
    // different heights before alignRows evens their baselines.
    textRect.textTop = lineTop + top + descent;
    textRect.right = lineStartX + wordWidth - 1;
    textRect.textBottom = textRect.textTop + metrics.getHeight() - 1;
    textRect.baseline = textRect.textTop + metrics.getAscent() - 1;
    if(textRect.textTop < textRect.top) {
      int diff = textRect.top - textRect.textTop;
      textRect.bottom += diff;
      textRect.textTop += diff;
      textRect.textBottom += diff;
      textRect.baseline += diff;
    }
    if(textRect.textBottom > textRect.bottom) {
      textRect.bottom = textRect.textBottom;
    }
    // An empty word adds no cell but still returns a width and height, so callers can advance the
    // pen.
    if(word.length() > 0) lineRow.addElement(textRect);
    left = textRect.right - shape.leftMargin + 1;
    // align the baselines of all cells on this line
    lineHeight = alignRows(shape, lineVector, lineTop, metrics);
    // alignRows gives 0 when no stored cell has this top, as after an empty word, so the height
    // comes from this cell.
    if(lineHeight == 0) lineHeight = textRect.bottom - textRect.top + 1;
    return new Dimension(left, lineHeight);
  }

  /**
   * Moves the cells from (startBlock, startIndex) through (endBlock, endIndex) sideways, taking
   * the used width from the last cell's right edge measured from paddingLeft. Example: lineWidth
   * 100, paddingLeft 4 and a last right of 63 give a used width of 60, so center shifts 20 and
   * right shifts 40. Only left and right change.
   */
  private static void shiftCells(Block[] lineBlocks,
				 int alignment,
				 int startBlock,
				 int startIndex,
				 int endBlock,
				 int endIndex,
				 int lineWidth,
				 int paddingLeft) {
    int shift = 0;
    TextBox[] cellBoxes = null;
    TextBox endBox = lineBlocks[endBlock].lines[endIndex];
    int right = 0;
    int left = 0;
    if(alignment == ItemLayout.ALIGN_CENTER) {
      shift = (lineWidth - (endBox.right + 1 - paddingLeft)) / 2;
    } else {
      shift = lineWidth - (endBox.right + 1 - paddingLeft);
    }
    for(int block = startBlock; block <= endBlock; block++) {
      cellBoxes = lineBlocks[block].lines;
      left = (block == startBlock ? startIndex : 0);
      right = (block == endBlock ? endIndex : cellBoxes.length - 1);
      for(int i = left; i <= right; i++) {
	TextBox rect = cellBoxes[i];
	rect.left += shift;
	rect.right += shift;
      }
    }
  }

  /**
   * Groups cells into lines by their top, relying on tops that only grow in block order, and
   * shifts each line once a cell with a larger top appears; the last line is shifted after the
   * loop.
   */
  private static void applyAlignment(Shape shape, int lineWidth, int paddingLeft) {
    Block[] lineBlocks = null;
    int alignment = -1;
    int startBlock = -1;
    int endBlock = -1;
    int startIndex = -1;
    int endIndex = -1;
    int lastLineTop = -1000;
    TextBox cell = null;
    if((shape != null) && (shape.blocks != null)) {
      lineBlocks = shape.blocks;
      alignment = shape.alignment;
      if((alignment != ItemLayout.ALIGN_CENTER) &&
	 (alignment != ItemLayout.ALIGN_RIGHT))
	return;
      for(int i = 0; i < lineBlocks.length; i++) {
	TextBox[] cells = lineBlocks[i].lines;
	if(cells != null) {
	  for(int j = 0; j < cells.length; j++) {
	    cell = cells[j];
	    if(cell.top > lastLineTop) {
	      if(lastLineTop >= 0)
		shiftCells(lineBlocks, alignment, startBlock, startIndex,
			   endBlock, endIndex, lineWidth, paddingLeft);
	      lastLineTop = cell.top;
	      startBlock = i;
	      startIndex = j;
	    }
	    endBlock = i;
	    endIndex = j;
	  }
	}
      }
      if(lastLineTop >= 0)
	shiftCells(lineBlocks, alignment, startBlock, startIndex, endBlock, endIndex,
		   lineWidth, paddingLeft);
    }
  }

  /**
   * Removes trailing ' ' only, so a word of spaces becomes ""; other whitespace stays, and null
   * passes through.
   */
  private static String trimTrailing(String word) {
    if(word != null) {
      int len = word.length() - 1;
      while((len >= 0) && (word.charAt(len) == ' ')) len--;
      word = word.substring(0, len + 1);
    }
    return word;
  }

  /**
   * Row i belongs to shape.blocks[i]; a row with no cells leaves that block's lines as they were.
   */
  private static void storeCells(Shape shape, Vector lineVector) {
    Vector lineRow = null;
    Block block = null;
    TextBox textRect = null;
    for(int i = 0; i < lineVector.size(); i++) {
      lineRow = (Vector) lineVector.elementAt(i);
      block = shape.blocks[i];
      if(lineRow.size() > 0) {
	block.lines = new TextBox[lineRow.size()];
	for(int j = 0; j < lineRow.size(); j++) {
	  textRect = (TextBox) lineRow.elementAt(j);
	  block.lines[j] = textRect;
	}
      }
    }
  }

  /**
   * Uses the line-height font's height if set, else block.lineHeight. At a line start it stands
   * alone; mid-line it is the maximum with prevHeight, so a line grows to its tallest block.
   * Example: 12 after 16 gives 16 mid-line, 12 at a line start.
   */
  private static int lineHeight(Block block, int prevHeight, int lineLeft,
				Component view) {
        FontMetrics metrics = null;
    int height = 0;
    if(block.lineHeightFont != null) {
      metrics = view.getFontMetrics(block.lineHeightFont);
      if(lineLeft == 0) {
	height = metrics.getHeight();
      } else {
	height = Math.max(prevHeight, metrics.getHeight());
      }
    } else {
      if(lineLeft == 0) {
	height = block.lineHeight;
      } else {
	height = Math.max(prevHeight, block.lineHeight);
      }
    }
    return height;
  }

  /**
   * Returns the widest right edge and the height below shape.topMargin, which layoutText passes
   * as top.
   */
  static private Dimension layoutLines(Vector named,
				       Shape shape,
				       int paddingLeft, int top,
				       int lineWidth,
				       Component view) {
    Block block = null;
    Font blockFont = null;
    FontMetrics metrics = null;
    String blockText = null;
    Dimension blockSize = new Dimension(-1, -1);

    int b = 0;
    int contentWidth = -1;

    int c = 0;

    int blockHeight = 0;
    Vector lineVector = new Vector();
    int lineHeight = 0;
    int prevHeight = 0;

    // lineLeft is the pen offset from paddingLeft on the current line and lineTop that line's top;
    // they change only when text is placed or a line closes.
    int lineLeft = 0;
    int lineTop = top;

    String lineText = "";
    // word holds unplaced text up to the last break point, symbol the run since it, and isWord
    // marks that this break point was an escaped hyphen, so breaking there appends '-'.
    String word = "";
    boolean isWord = false;
    boolean escaped = false;
    char c1 = 0;
    char c2 = 0;
    String symbol = "";

    if((shape.blocks != null) && (lineWidth > 0)) {
      for(b = 0; b < shape.blocks.length; b++) {
	block = shape.blocks[b];
	if((block.fragment != null) && (block.fragment.commands != null))
	  named.addElement(block.fragment);
	lineVector.addElement(new Vector());
	blockText = block.text;
	// Fonts are compared by reference, so metrics are fetched again only for a different Font
	// object.
	if(blockFont != block.font) {
	  blockFont = block.font;
	  metrics = view.getFontMetrics(blockFont);
	  // if the line has not content, the line is newly started
	  // in this case we initialize the height of the line to 
	  // that of the next block font
	  if(lineLeft == 0) blockHeight = lineHeight(block, blockHeight, lineLeft, view);
	}
	for(c = 0; c < blockText.length(); c++) {
	  c1 = blockText.charAt(c);
	  // The character after a backslash: an escaped hyphen is handled here, while an escaped
	  // backslash falls through and joins symbol as a plain character.
	  if(escaped) {
	    escaped = false;
	    // an escaped hyphen marks a break point inside a word
	    if(c1 == '-') {
	      // If the run plus a hyphen still fits, the run joins word without the hyphen, leaving a
	      // soft break point; otherwise the line closes at the previous break point and the run
	      // starts the next line.
	      if(lineLeft + metrics.stringWidth(word + symbol + "-") <= lineWidth) {
		word = word + symbol;
	      } else {
		lineText = (isWord ? word + "-" : trimTrailing(word));
		lineHeight = lineHeight(block, blockHeight, lineLeft, view);
		blockSize = addTextCell(shape, lineVector, lineText,
					paddingLeft + lineLeft, lineTop,
					metrics, lineHeight);
		prevHeight = blockSize.height;
		contentWidth = Math.max(contentWidth, blockSize.width);
		// lineTop advances only when the closed line held something, so a break at a line start
		// adds no blank line.
		if((lineText.length() > 0) || (lineLeft > 0))
		  lineTop += prevHeight;
		lineLeft = 0;
		blockHeight = lineHeight(block, lineHeight, lineLeft, view);
		word = symbol;
	      }
	      symbol = "";
	      isWord = true;
	      continue;
	    }
	  } else if((c1 == '\\') && (c + 1 < blockText.length())) {
	    c2 = blockText.charAt(c + 1);
	    // Only backslash-backslash and backslash-hyphen are escapes; a backslash before anything
	    // else, or at the end, stays literal.
	    if((c2 == '\\') || (c2 == '-')) {
	      escaped = true;
	      continue;
	    }
	  }
	  if(c1 == '\n') {
	    // A newline forces a break: the pending text is placed whole if it fits without trailing
	    // spaces; otherwise the text before the last run closes one line and the run gets its own
	    // line.
	    lineText = trimTrailing(word + symbol);
	    if(lineLeft + metrics.stringWidth(lineText) <= lineWidth) {
	      lineHeight = lineHeight(block, blockHeight, lineLeft, view);
	      blockSize = addTextCell(shape, lineVector, lineText,
				      paddingLeft + lineLeft, lineTop,
				      metrics, lineHeight);
	      prevHeight = blockSize.height;
	      contentWidth = Math.max(contentWidth, blockSize.width);
	      lineTop += prevHeight;
	    } else {
	      lineText = (isWord ? word + "-" : trimTrailing(word));
	      lineHeight = lineHeight(block, blockHeight, lineLeft, view);
	      blockSize = addTextCell(shape, lineVector, lineText,
				      paddingLeft + lineLeft, lineTop,
				      metrics, lineHeight);
	      blockHeight = blockSize.height;
	      contentWidth = Math.max(contentWidth, blockSize.width);
	      if((lineText.length() > 0) || (lineLeft > 0))
		lineTop += blockHeight;

	      lineLeft = 0;
	      lineHeight = lineHeight(block, lineHeight, lineLeft, view);
	      lineText = symbol;
	      lineText = trimTrailing(lineText);
	      blockSize = addTextCell(shape, lineVector, lineText,
				      paddingLeft + lineLeft, lineTop,
				      metrics, lineHeight);
	      prevHeight = blockSize.height;
	      contentWidth = Math.max(contentWidth, blockSize.width);
	      if(lineText.length() > 0) lineTop += prevHeight;
	    }
	    lineLeft = 0;
	    blockHeight = lineHeight(block, lineHeight, lineLeft, view);
	    word = "";
	    symbol = word;
	    isWord = false;
	    continue;
	  }
	  if((c1 == ' ') || (c1 == '-')) {
	    // Trailing spaces are trimmed before measuring, so a space alone never forces a wrap,
	    // while a hyphen counts.
	    if(lineLeft + metrics.stringWidth(trimTrailing(word + symbol + c1)) > lineWidth) {
	      lineText = (isWord ? word + "-" : trimTrailing(word));
	      lineHeight = lineHeight(block, blockHeight, lineLeft, view);
	      blockSize = addTextCell(shape, lineVector, lineText,
				      paddingLeft + lineLeft, lineTop,
				      metrics, lineHeight);
	      prevHeight = blockSize.height;
	      contentWidth = Math.max(contentWidth, blockSize.width);
	      if(lineText.length() > 0 || (lineLeft > 0)) lineTop += prevHeight;
	      lineLeft = 0;
	      blockHeight = lineHeight(block, lineHeight, lineLeft, view);
	      word = "";
	    }
	    // The separator joins word, so a later break lands after it and a hyphen stays at the end
	    // of the upper line.
	    word = word + symbol + c1;
	    symbol = "";
	    isWord = false;
	  } else if((c1 == '\t') || (c1 == '\f') || (c1 == '\r')) {
	    // tabs, form feeds and carriage returns are dropped
	  } else {
	    symbol = symbol + c1;
	  }
	}
	// At block end the line stays open where it fits, and lineLeft keeps any trailing spaces as
	// the gap before the next block's text.
	lineText = word + symbol;
	if(lineLeft + metrics.stringWidth(lineText) <= lineWidth) {
	  blockHeight = lineHeight(block, blockHeight, lineLeft, view);
	  blockSize = addTextCell(shape, lineVector, lineText,
				  paddingLeft + lineLeft, lineTop,
				  metrics, blockHeight);
	  prevHeight = blockSize.height;
	  contentWidth = Math.max(contentWidth, blockSize.width);
	  lineLeft += metrics.stringWidth(lineText);
	  word = "";
	  symbol = word;
	  isWord = false;
	} else {
	  // The text fits only without its trailing spaces, so it is placed and the line closed.
	  lineText = trimTrailing(word + symbol);
	  if(lineLeft + metrics.stringWidth(lineText) <= lineWidth) {
	    lineHeight = lineHeight(block, blockHeight, lineLeft, view);
	    blockSize = addTextCell(shape, lineVector, lineText,
				    paddingLeft + lineLeft, lineTop,
				    metrics, lineHeight);
	    prevHeight = blockSize.height;
	    contentWidth = Math.max(contentWidth, blockSize.width);
	    lineLeft += metrics.stringWidth(lineText);
	    lineTop += prevHeight;
	    lineLeft = 0;
	    blockHeight = lineHeight(block, lineHeight, lineLeft, view);
	    word = "";
	    symbol = word;
	  } else {
	    // Neither fits: text up to the last break point closes the line, and the last run starts a
	    // new line left open for the next block.
	    lineText = (isWord ? word + "-" : trimTrailing(word));
	    lineHeight = lineHeight(block, blockHeight, lineLeft, view);
	    if(lineText.length() > 0) {
	      blockSize = addTextCell(shape, lineVector, lineText,
				      paddingLeft + lineLeft, lineTop,
				      metrics, lineHeight);
	      prevHeight = blockSize.height;
	      contentWidth = Math.max(contentWidth, blockSize.width);
	    }
	    if((lineText.length() > 0) || (lineLeft > 0)) lineTop += prevHeight;
	    lineLeft = 0;
	    blockHeight = lineHeight(block, lineHeight, lineLeft, view);
            word = "";
	    lineText = symbol;
	    blockSize = addTextCell(shape, lineVector, lineText,
				    paddingLeft + lineLeft, lineTop,
				    metrics, blockHeight);
	    prevHeight = blockSize.height;
	    contentWidth = Math.max(contentWidth, blockSize.width);
	    lineLeft += metrics.stringWidth(lineText);
	    symbol = "";
	  }
	  isWord = false;
	}
      }
      // A nonzero lineLeft means the last line is still open, so its height is added here.
      if(lineLeft != 0) lineTop += prevHeight;
      storeCells(shape, lineVector);
      // layoutText passes shape.topMargin as top, so this is the text height alone; example:
      // topMargin 5 and two 14-pixel lines leave lineTop 33, giving 28.
      return new Dimension(contentWidth, lineTop - shape.topMargin);
    } else {
      // With no blocks or no positive width, no block is touched and the height is 0 when called
      // from layoutText.
      return new Dimension(0, top - shape.topMargin);
    }
  }

}
