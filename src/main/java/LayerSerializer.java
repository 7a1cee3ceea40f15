/*
 * Turns a TickerSettings object and a list of Context blocks into one text made of key='value'
 * pairs and brace-delimited groups. serialize drives the work and calls private helpers, which
 * append to the shared buffer field instead of returning strings. writeBlock sends each Context to
 * the text, image or container writer and recurses through container items. It also closes the
 * brace that each of those writers leaves open. writeMacro and writeCommands write the profiles
 * and command lists that the layer, containers, text components and image blocks may carry.
 */
import java.awt.Font;
import java.util.Vector;

/**
 * Builds the layer text from a TickerSettings object and its blocks. The buffer is
 * never reset, so each call to serialize appends to the text from earlier calls.
 */
public class LayerSerializer {
	/**
	 * Layer settings read by serialize, which dereferences them with no null check.
	 */
	TickerSettings layer = null;
	/**
	 * serialize casts each element to Context; a null Vector means no blocks are written.
	 */
	Vector blocks = null;
	/**
	 * Every helper writes to this one buffer. StringBuffer.append returns the same object, so the
	 * reassignments throughout never swap in a new buffer.
	 */
	StringBuffer buffer = new StringBuffer();
	
	public LayerSerializer(Vector blocks, TickerSettings layer) {
		this.blocks = blocks;
		this.layer = layer;
	}

	/**
	 * The order of the output is fixed: base keys, event macros, Macros block, Images, Fonts, then
	 * blocks. layer must be non-null.
	 */
	public String serialize() {
		// BaseWidth and ScrollingMode are written every time, while the two reload keys appear
		// only when they are set.
		buffer = buffer.append("BaseWidth='").append(layer.baseWidth).append("';");
		buffer.append("ScrollingMode='").append(layer.scrollingMode).append("';");
		if (layer.reloadInterval != null)
			buffer = buffer.append("RELOADINTERVAL='").append(layer.reloadInterval).append("';");
		if (layer.reloadFile != null)
			buffer = buffer.append("RELOADFILE='").append(layer.reloadFile).append("';");
		
		// An event macro is written only when its profile has a value or a non-empty command list.
		// A profile with only a name or position is skipped here.
		if (layer.init != null && (layer.init.value != null || (layer.init.commands != null && layer.init.commands.size() > 0)))
			writeMacro(layer.init, "Init");
		if (layer.mouseEnter != null && (layer.mouseEnter.value != null || (layer.mouseEnter.commands != null && layer.mouseEnter.commands.size() > 0)))
			writeMacro(layer.mouseEnter, "MouseEnter");
		if (layer.mouseExit != null && (layer.mouseExit.value != null || (layer.mouseExit.commands != null && layer.mouseExit.commands.size() > 0)))
			writeMacro(layer.mouseExit, "MouseExit");
		if (layer.mouseOnLink != null && (layer.mouseOnLink.value != null || (layer.mouseOnLink.commands != null && layer.mouseOnLink.commands.size() > 0)))
			writeMacro(layer.mouseOnLink, "MouseOnLink");
		if (layer.mouseOffLink != null && (layer.mouseOffLink.value != null || (layer.mouseOffLink.commands != null && layer.mouseOffLink.commands.size() > 0)))
			writeMacro(layer.mouseOffLink, "MouseOffLink");
		if (layer.mousePressed != null && (layer.mousePressed.value != null || (layer.mousePressed.commands != null && layer.mousePressed.commands.size() > 0)))
			writeMacro(layer.mousePressed, "MousePressed");
		if (layer.mouseReleased != null && (layer.mouseReleased.value != null || (layer.mouseReleased.commands != null && layer.mouseReleased.commands.size() > 0)))
			writeMacro(layer.mouseReleased, "MouseReleased");
		if (layer.reloadRequest != null && (layer.reloadRequest.value != null || (layer.reloadRequest.commands != null && layer.reloadRequest.commands.size() > 0)))
			writeMacro(layer.reloadRequest, "ReloadRequest");
		if (layer.reloadIndication != null && (layer.reloadIndication.value != null || (layer.reloadIndication.commands != null && layer.reloadIndication.commands.size() > 0)))
			writeMacro(layer.reloadIndication, "ReloadIndication");
		
		// The key is the fixed event name, so the profile's own name appears only as Name='...'
		// inside braces, when writeMacro takes its brace branch.
		if (layer.showLayer != null && (layer.showLayer.value != null || (layer.showLayer.commands != null && layer.showLayer.commands.size() > 0)))
			writeMacro(layer.showLayer, "ShowLayer");
		if (layer.hideLayer != null && (layer.hideLayer.value != null || (layer.hideLayer.commands != null && layer.hideLayer.commands.size() > 0)))
			writeMacro(layer.hideLayer, "HideLayer");
		
		if (layer.layerResized != null && (layer.layerResized.value != null || (layer.layerResized.commands != null && layer.layerResized.commands.size() > 0)))
			writeMacro(layer.layerResized, "LayerResized");
		
		// Each macro is keyed by its own name, so a null name is written as the key
		// null.
		if (layer.macros != null && layer.macros.size() > 0) {
			// Entries inside Macros={...} have no separator beyond the ';' that each writeMacro
			// call ends with. A macro whose blockType is LABEL or SB uses that type as its key,
			// and any other non-null blockType writes nothing.
			buffer = buffer.append("Macros={");
			for (int i = 0; i < layer.macros.size(); i++) {
				Profile s = (Profile)layer.macros.elementAt(i);
				writeMacro(s, s.name);
			}
			buffer = buffer.append("}");
		}
		// Images and Fonts follow all macros and come before the blocks, and each is written only
		// if its list qualifies.
		writeImages(layer.images);
		writeFonts(layer.fonts);
		
		// Top-level blocks are written in Vector order, and each element must be a Context.
		if (blocks != null)
			for (int i = 0; i < blocks.size(); i++)
				writeBlock((Context)blocks.elementAt(i));

		if (buffer.length() > 0)
			return buffer.toString();
		else return null;
	}

	private void writeImages(Vector images) {
		// A null or empty list writes nothing, not even an empty Images={}.
		if (images != null && images.size() > 0) {
			buffer = buffer.append("Images={");
			for (int i = 0; i < images.size(); i++) {
				ImageEntry im = (ImageEntry)images.elementAt(i);
				// Each image becomes name='file'; so images a and b with files x and y give
				// Images={a='x';b='y';}.
				buffer = buffer.append(im.name).append("='").append(im.file).append("';");
			}
			buffer = buffer.append("}");
		}
	}

	/**
	 * Fonts are written only when the font list holds at least two entries. Every spec.name must be
	 * non-null.
	 */
	private void writeFonts(Vector cache) {
		// A fresh FontSpec supplies the default name that marks which entries to skip.
		FontSpec nil = new FontSpec();
		if (cache != null && cache.size() > 1) {
			buffer = buffer.append("Fonts={");
			for (int i = 0; i < cache.size(); i++) {
				FontSpec spec = (FontSpec)cache.elementAt(i);
				// fonts named like a default FontSpec are not written
				if (spec.name.equals(nil.name)) continue;
				buffer = buffer.append("Name='").append(spec.name).append("';");
				buffer = buffer.append("Size='").append(spec.size).append("';");
				buffer = buffer.append("Font='").append(spec.family).append("';");

				String string = null;
				// Styles are tested as bit flags. With Font.BOLD as 1 and Font.ITALIC as 2, a
				// style of 3 gives Style='ITALIC'+'BOLD', and a style of 0 adds no Style key.
				if ((spec.style & Font.PLAIN) != 0 || spec.style == 0) 
					string = null;
				if ((spec.style & Font.ITALIC) != 0)
					if (string != null)
						string = new StringBuffer().append(string).append("+'ITALIC'").toString();
					else string = "'ITALIC'";
				if ((spec.style & Font.BOLD) != 0)
					if (string != null)
						string = new StringBuffer().append(string).append("+'BOLD'").toString();
					else string = "'BOLD'";
				if (string != null)
					buffer = buffer.append("Style=").append(string);
				// A ' | ' follows each written entry except the one at the last index. The Style
				// value carries no ';' of its own.
				if (i + 1 < cache.size())
					buffer = buffer.append(" | ");
			}
			buffer = buffer.append("}");
		}
	}

	/**
	 * Only the first non-null of textBlock, imageBlock, container and profile is written. Each
	 * helper opens a brace that is closed here, except for the Commands macro.
	 */
	private void writeBlock(Context context) {
		if (context.textBlock != null) {
			writeTextBlock(context);
			// Text components are cast to Settings and written in Vector order inside the
			// still-open TB brace, before the brace is closed below.
			if (context.textBlock.children != null)
				for (int j = 0; j < context.textBlock.children.size(); j++)
					writeTextComponent((Settings)context.textBlock.children.elementAt(j));
			buffer = buffer.append("}");
		} else if (context.imageBlock != null) {
			writeImageBlock(context);
			buffer = buffer.append("}");
		} else if (context.container != null) {
			writeContainer(context);
			// Each item must be a Context and may itself be a container, so braces nest as deep as
			// the items do.
			if (context.container.items != null)
				for (int i = 0; i < context.container.items.size(); i++)
					writeBlock((Context)context.container.items.elementAt(i));
			// Nested child elements stay inside this container's braces.
			buffer = buffer.append("}");
		} else if (context.profile != null)
			writeMacro(context.profile, "Commands");
	}

	/**
	 * Produces name='value' or name={...}, recursing into nested sequences, with ';' between
	 * entries. A command that has neither argument nor sequence writes only its bare name.
	 */
	private void writeCommands(Vector commands) {
		// A null list and an empty list both write nothing.
		if (commands == null) return;
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command)commands.elementAt(i);
			buffer = buffer.append(command.name);
			// An argument takes precedence over a sequence. For a command a whose sequence holds b
			// with argument 1 and then c with neither, the output is a={b='1';c}.
			if (command.argument != null)
				buffer = buffer.append("='").append(command.argument).append("'");
			else if (command.sequence != null) {
				buffer = buffer.append("={");
				writeCommands(command.sequence);
				buffer = buffer.append("}");
			}
			// A ';' goes only between entries, so callers add any closing punctuation themselves.
			if (i + 1 < commands.size())
				buffer = buffer.append(";");
		}
	}

	/**
	 * A null blockType writes name= followed by 'value';, by '';, or by
	 * {Name='name';position;commands};. For example, name A with the command x=1 gives
	 * name={Name='A';x='1'};.
	 */
	private void writeMacro(Profile profile, String name) {
		// With a null blockType, a non-null value wins over commands, name and position. A profile
		// with none of these four writes name='';.
		if (profile.blockType == null) {
			Vector commands = profile.commands;
			buffer = buffer.append(name).append("=");
			if (profile.value != null)
				buffer = buffer.append("'").append(profile.value).append("';");
			else if (commands == null && profile.name == null && profile.position == null)
				buffer = buffer.append("'';");
			else {
				buffer = buffer.append("{");
				if (profile.name != null)
					buffer = buffer.append("Name='").append(profile.name).append("';");
				// The position is appended as it is, with no key and no quotes.
				if (profile.position != null)
					buffer = buffer.append(profile.position).append(";");
				// The group closes with '};', so a macro always ends in ';' after its brace.
				writeCommands(commands);
				buffer = buffer.append("};");
			}
		} else if (profile.blockType.equals("LABEL") || profile.blockType.equals("SB")) {
			// LABEL and SB use the block type as the key and ignore the name passed in, commands
			// and position, so a null value gives LABEL='';. Any other non-null blockType writes
			// nothing at all.
			buffer = buffer.append(profile.blockType).append("='");
			if (profile.value != null)
				buffer = buffer.append(profile.value);
			buffer = buffer.append("';");
		}
	}

	/**
	 * Opens a bare brace with no key prefix and leaves it open for the caller.
	 */
	private void writeContainer(Context context) {
		Document container = context.container;
		// No key comes before this brace, unlike TB={ and IB={. writeBlock closes it after the
		// nested items.
		this.buffer = this.buffer.append("{");
		if (context.alignment != null)
			this.buffer = this.buffer.append(context.alignment).append("; ");
		if (container.layout != null)
			this.buffer = this.buffer.append(container.layout).append("; ");
		if (container.bgTopMargin != null)
			this.buffer = this.buffer.append("BGTopMargin='").append(container.bgTopMargin).append("'; ");
		if (container.bgBottomMargin != null)
			this.buffer = this.buffer.append("BGBottomMargin='").append(container.bgBottomMargin).append("'; ");
		if (container.bgLeftMargin != null)
			this.buffer = this.buffer.append("BGLeftMargin='").append(container.bgLeftMargin).append("'; ");
		if (container.bgRightMargin != null)
			this.buffer = this.buffer.append("BGRightMargin='").append(container.bgRightMargin).append("'; ");
		if (container.bgColor != null)
			this.buffer = this.buffer.append("BGColor='").append(container.bgColor).append("'; ");
		if (container.bgImage != null)
			this.buffer = this.buffer.append("BGImage='").append(container.bgImage).append("'; ");
		if (container.font != null)
			this.buffer = this.buffer.append("Font='").append(container.font).append("'; ");
		if (container.color != null)
			this.buffer = this.buffer.append("Color='").append(container.color).append("'; ");
		if (container.offMouseColor != null)
			this.buffer = this.buffer.append("OffMouseColor='").append(container.offMouseColor).append("'; ");
		if (container.onMouseColor != null)
			this.buffer = this.buffer.append("OnMouseColor='").append(container.onMouseColor).append("'; ");
		if (container.jsCall != null)
			this.buffer = this.buffer.append("JSCall='").append(container.jsCall).append("'; ");
		if (container.target != null)
			this.buffer = this.buffer.append("Target='").append(container.target).append("'; ");
		if (container.url != null)
			this.buffer = this.buffer.append("URL='").append(container.url).append("'; ");
		// The Commands macro comes last in the container header, before any nested items.
		if (container.commands != null)
			writeMacro(container.commands, "Commands");
	}

	/**
	 * Leaves TB={ open so that text component entries can follow, and writeElement adds the closing
	 * brace.
	 */
	private void writeTextBlock(Context context) {
		Snapshot textBlock = context.textBlock;
		// Nothing here closes the brace; writeBlock appends it after the text components.
		buffer = buffer.append("TB={");
		if (context.alignment != null)
			buffer = buffer.append(context.alignment).append("; ");
		if (textBlock.textAlignment != null)
			buffer = buffer.append("TextAlignment='").append(textBlock.textAlignment).append("'; ");
		if (textBlock.width != null)
			buffer = buffer.append("Width='").append(textBlock.width).append("'; ");
		if (textBlock.topMargin != null)
			buffer = buffer.append("TopMargin='").append(textBlock.topMargin).append("'; ");
		if (textBlock.bottomMargin != null)
			buffer = buffer.append("BottomMargin='").append(textBlock.bottomMargin).append("'; ");
		if (textBlock.leftMargin != null)
			buffer = buffer.append("LeftMargin='").append(textBlock.leftMargin).append("'; ");
		if (textBlock.rightMargin != null)
			buffer = buffer.append("RightMargin='").append(textBlock.rightMargin).append("'; ");
		if (textBlock.bgTopMargin != null)
			buffer = buffer.append("BGTopMargin='").append(textBlock.bgTopMargin).append("'; ");
		if (textBlock.bgBottomMargin != null)
			buffer = buffer.append("BGBottomMargin='").append(textBlock.bgBottomMargin).append("'; ");
		if (textBlock.bgLeftMargin != null)
			buffer = buffer.append("BGLeftMargin='").append(textBlock.bgLeftMargin).append("'; ");
		if (textBlock.bgRightMargin != null)
			buffer = buffer.append("BGRightMargin='").append(textBlock.bgRightMargin).append("'; ");
		if (textBlock.bgColor != null)
			buffer = buffer.append("BGColor='").append(textBlock.bgColor).append("'; ");
		if (textBlock.bgImage != null)
			buffer = buffer.append("BGImage='").append(textBlock.bgImage).append("'; ");
	}

	private void writeTextComponent(Settings component) {		
		// A component writes no braces or delimiter of its own, so its keys run straight on from
		// the previous component's keys inside the TB group.
		if (component.font != null)
			buffer = buffer.append("Font='").append(component.font).append("'; ");
		// When active text is set, color is written as OffMouseColor, otherwise as Color.
		if (component.color != null)
			if (component.activeText != null)
				buffer = buffer.append("OffMouseColor='").append(component.color).append("'; ");
			else buffer = buffer.append("Color='").append(component.color).append("'; ");
		if (component.onMouseColor != null)
			buffer = buffer.append("OnMouseColor='").append(component.onMouseColor).append("'; ");
		
		// UnderLine is written only when underline is non-null.
		if (component.underline != null)
			if (component.underline.booleanValue() == true)
				buffer = buffer.append("UnderLine='Yes'; ");
			else buffer = buffer.append("UnderLine='No'; ");
			
		// negative values shift up, positive values shift down
		if (component.raiseLower != null)
			if (component.raiseLower.intValue() < 0)
				buffer = buffer.append("Up='").append(Math.abs(component.raiseLower.intValue())).append("'; ");
			else if (component.raiseLower.intValue() > 0)
				buffer = buffer.append("Down='").append(component.raiseLower).append("'; ");
			else buffer = buffer.append("Up; ");
		// If lineHeight and lineHeightFont are both set, two LineHeight keys are written, with
		// lineHeight first.
		if (component.lineHeight != null)
			buffer = buffer.append("LineHeight='").append(component.lineHeight).append("'; ");
		if (component.lineHeightFont != null)
				buffer = buffer.append("LineHeight='").append(component.lineHeightFont).append("'; ");
		if (component.jsCall != null)
			buffer = buffer.append("JSCall='").append(component.jsCall).append("'; ");
		if (component.target != null)
			buffer = buffer.append("Target='").append(component.target).append("'; ");
		if (component.url != null)
				buffer = buffer.append("URL='").append(component.url).append("'; ");
		// The Commands macro is written before the text key, so the text entry always ends the
		// component.
		if (component.commands != null)
			writeMacro(component.commands, "Commands");
		// At most one text key is written, with ActiveText taking precedence over Text and Text
		// over File. None is written when all three are null.
		if (component.activeText != null)
			buffer = buffer.append("ActiveText='").append(component.activeText).append("'; ");
		else if (component.text != null)
			buffer = buffer.append("Text='").append(component.text).append("'; ");
		else if (component.file != null)
			buffer = buffer.append("File='").append(component.file).append("'; ");
	}
	
	private void writeImageBlock(Context context) {
		Row imageBlock = context.imageBlock;
		// The IB={ brace stays open and writeBlock closes it. Image blocks have no children, so
		// nothing else is written inside it.
		buffer = buffer.append("IB={");
		if (context.alignment != null)
			buffer = buffer.append(context.alignment).append("; ");
		if (imageBlock.imageAlignment != null)
			buffer = buffer.append("ImageAlignment='").append(imageBlock.imageAlignment).append("'; ");
		if (imageBlock.width != null)
			buffer = buffer.append("Width='").append(imageBlock.width).append("'; ");
		if (imageBlock.topMargin != null)
			buffer = buffer.append("TopMargin='").append(imageBlock.topMargin).append("'; ");
		if (imageBlock.bottomMargin != null)
			buffer = buffer.append("BottomMargin='").append(imageBlock.bottomMargin).append("'; ");
		if (imageBlock.leftMargin != null)
			buffer = buffer.append("LeftMargin='").append(imageBlock.leftMargin).append("'; ");
		if (imageBlock.rightMargin != null)
			buffer = buffer.append("RightMargin='").append(imageBlock.rightMargin).append("'; ");
		// Image and ActiveImage are independent, so both may be written.
		if (imageBlock.image != null)
			buffer = buffer.append("Image='").append(imageBlock.image).append("'; ");
		if (imageBlock.activeImage != null)
			buffer = buffer.append("ActiveImage='").append(imageBlock.activeImage).append("'; ");
		if (imageBlock.jsCall != null)
			buffer = buffer.append("JSCall='").append(imageBlock.jsCall).append("'; ");
		if (imageBlock.target != null)
			buffer = buffer.append("Target='").append(imageBlock.target).append("'; ");
		if (imageBlock.url != null)
			buffer = buffer.append("URL='").append(imageBlock.url).append("'; ");
		// The Commands macro is the last entry inside the IB group.
		if (imageBlock.commands != null)
			writeMacro(imageBlock.commands, "Commands");
	}
}
