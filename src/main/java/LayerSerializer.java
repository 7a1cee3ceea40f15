import java.awt.Font;
import java.util.Vector;

/**
 * Builds one flat settings string from a TickerSettings object and its elements. The buffer is
 * never reset, so each call to buildProperties appends to the text from earlier calls.
 */
public class LayerSerializer {
	TickerSettings properties = null;
	Vector elements = null;
	StringBuffer buffer = new StringBuffer();
	
	public LayerSerializer(Vector elements, TickerSettings properties) {
		this.elements = elements;
		this.properties = properties;
	}

	/**
	 * The order of the output is fixed: base keys, event macros, Macros block, Images, Fonts, then
	 * elements. properties must be non-null.
	 */
	public String buildProperties() {
		// These two keys are always written. A null value is written as the text null.
		buffer = buffer.append("BaseWidth='").append(properties.speed).append("';");
		buffer.append("ScrollingMode='").append(properties.tickerName).append("';");
		// The reload keys are written only when their values are non-null.
		if (properties.quoteSymbol != null)
			buffer = buffer.append("RELOADINTERVAL='").append(properties.quoteSymbol).append("';");
		if (properties.quoteLabel != null)
			buffer = buffer.append("RELOADFILE='").append(properties.quoteLabel).append("';");
		
		// An event macro is written only when its profile has notes or a non-empty item list. A
		// profile with only a title or code is skipped here.
		if (properties.primary != null && (properties.primary.notes != null || (properties.primary.items != null && properties.primary.items.size() > 0)))
			writeMacro(properties.primary, "Init");
		if (properties.last != null && (properties.last.notes != null || (properties.last.items != null && properties.last.items.size() > 0)))
			writeMacro(properties.last, "MouseEnter");
		if (properties.header != null && (properties.header.notes != null || (properties.header.items != null && properties.header.items.size() > 0)))
			writeMacro(properties.header, "MouseExit");
		if (properties.secondary != null && (properties.secondary.notes != null || (properties.secondary.items != null && properties.secondary.items.size() > 0)))
			writeMacro(properties.secondary, "MouseOnLink");
		if (properties.fallback != null && (properties.fallback.notes != null || (properties.fallback.items != null && properties.fallback.items.size() > 0)))
			writeMacro(properties.fallback, "MouseOffLink");
		if (properties.current != null && (properties.current.notes != null || (properties.current.items != null && properties.current.items.size() > 0)))
			writeMacro(properties.current, "MousePressed");
		if (properties.previous != null && (properties.previous.notes != null || (properties.previous.items != null && properties.previous.items.size() > 0)))
			writeMacro(properties.previous, "MouseReleased");
		if (properties.footer != null && (properties.footer.notes != null || (properties.footer.items != null && properties.footer.items.size() > 0)))
			writeMacro(properties.footer, "ReloadRequest");
		if (properties.left != null && (properties.left.notes != null || (properties.left.items != null && properties.left.items.size() > 0)))
			writeMacro(properties.left, "ReloadIndication");
		
		if (properties.right != null && (properties.right.notes != null || (properties.right.items != null && properties.right.items.size() > 0)))
			writeMacro(properties.right, "ShowLayer");
		if (properties.middle != null && (properties.middle.notes != null || (properties.middle.items != null && properties.middle.items.size() > 0)))
			writeMacro(properties.middle, "HideLayer");
		
		if (properties.config != null && (properties.config.notes != null || (properties.config.items != null && properties.config.items.size() > 0)))
			writeMacro(properties.config, "LayerResized");
		
		// Each queued profile is keyed by its own title, so a null title is written as the key
		// null.
		if (properties.queue != null && properties.queue.size() > 0) {
			buffer = buffer.append("Macros={");
			for (int i = 0; i < properties.queue.size(); i++) {
				Profile s = (Profile)properties.queue.elementAt(i);
				writeMacro(s, s.title);
			}
			buffer = buffer.append("}");
		}
		writeImages(properties.history);
		writeFonts(properties.cache);
		
		// Every entry must be a Context, otherwise the cast fails.
		if (elements != null)
			for (int i = 0; i < elements.size(); i++)
				writeElement((Context)elements.elementAt(i));

		if (buffer.length() > 0)
			return buffer.toString();
		else return null;
	}

	/**
	 * Each image is written as name='file';. A null or empty vector writes nothing.
	 */
	private void writeImages(Vector images) {
		Object sub = null;
		if (images != null && images.size() > 0) {
			buffer = buffer.append("Images={");
			for (int i = 0; i < images.size(); i++) {
				ImageEntry im = (ImageEntry)images.elementAt(i);
				buffer = buffer.append(im.name).append("='").append(im.file).append("';");
			}
			buffer = buffer.append("}");
		}
	}

	/**
	 * Fonts are written only when the cache holds at least two entries. Every spec.name must be
	 * non-null.
	 */
	private void writeFonts(Vector cache) {
		FontSpec nil = new FontSpec();
		Object sub = null;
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
				// A plain style writes no Style key.
				if ((spec.style & Font.PLAIN) != 0 || spec.style == 0) 
					string = null;
				// For example, ITALIC|BOLD writes Style='ITALIC'+'BOLD', with italic always first.
				if ((spec.style & Font.ITALIC) != 0)
					if (string != null)
						string = new StringBuffer().append(string).append("+'ITALIC'").toString();
					else string = "'ITALIC'";
				if ((spec.style & Font.BOLD) != 0)
					if (string != null)
						string = new StringBuffer().append(string).append("+'BOLD'").toString();
					else string = "'BOLD'";
				// The Style value has no trailing semicolon.
				if (string != null)
					buffer = buffer.append("Style=").append(string);
				if (i + 1 < cache.size())
					buffer = buffer.append(" | ");
			}
			buffer = buffer.append("}");
		}
	}

	/**
	 * Only the first non-null of view, model, handler and data is written. Each helper opens a
	 * brace that is closed here, except for the Commands macro.
	 */
	private void writeElement(Context context) {
		if (context.view != null) {
			writeTextBlock(context);
			if (context.view.children != null)
				for (int j = 0; j < context.view.children.size(); j++)
					writeFontStyle((Settings)context.view.children.elementAt(j));
			buffer = buffer.append("}");
		} else if (context.model != null) {
			writeImageBlock(context);
			buffer = buffer.append("}");
		} else if (context.handler != null) {
			writeBackground(context);
			if (context.handler.items != null)
				for (int i = 0; i < context.handler.items.size(); i++)
					writeElement((Context)context.handler.items.elementAt(i));
			// Nested child elements stay inside this background's braces.
			buffer = buffer.append("}");
		} else if (context.data != null)
			writeMacro(context.data, "Commands");
	}

	/**
	 * Produces name='value' or name={...}, recursing into nested params, with ';' between entries.
	 * A command that has neither value nor params writes only its bare name.
	 */
	private void writeParams(Vector params) {
		Object sub = null;
		if (params == null) return;
		for (int i = 0; i < params.size(); i++) {
			Command command = (Command)params.elementAt(i);
			buffer = buffer.append(command.name);
			if (command.argument != null)
				buffer = buffer.append("='").append(command.argument).append("'");
			else if (command.sequence != null) {
				buffer = buffer.append("={");
				writeParams(command.sequence);
				buffer = buffer.append("}");
			}
			if (i + 1 < params.size())
				buffer = buffer.append(";");
		}
	}

	/**
	 * A null subtitle writes name= followed by 'notes';, by '';, or by
	 * {Name='title';code;params};. For example, title A with the command x=1 gives
	 * name={Name='A';x='1'};.
	 */
	private void writeMacro(Profile profile, String name) {
		if (profile.subtitle == null) {
			Vector command = profile.items;
			Object sub = null;
			buffer = buffer.append(name).append("=");
			if (profile.notes != null)
				buffer = buffer.append("'").append(profile.notes).append("';");
			else if (command == null && profile.title == null && profile.code == null)
				buffer = buffer.append("'';");
			else {
				buffer = buffer.append("{");
				if (profile.title != null)
					buffer = buffer.append("Name='").append(profile.title).append("';");
				if (profile.code != null)
					buffer = buffer.append(profile.code).append(";");
				writeParams(command);
				buffer = buffer.append("};");
			}
		} else if (profile.subtitle.equals("LABEL") || profile.subtitle.equals("SB")) {
			buffer = buffer.append(profile.subtitle).append("='");
			if (profile.notes != null)
				buffer = buffer.append(profile.notes);
			buffer = buffer.append("';");
		}
	}

	/**
	 * Opens a bare brace with no key prefix and leaves it open for the caller. The key mapping is:
	 * width→BGTopMargin, height→BGBottomMargin, margin→BGLeftMargin, spacing→BGRightMargin.
	 */
	private void writeBackground(Context context) {
		Document background = context.handler;
		this.buffer = this.buffer.append("{");
		// The context name is written as raw text, with no key and no quotes.
		if (context.name != null)
			this.buffer = this.buffer.append(context.name).append("; ");
		if (background.title != null)
			this.buffer = this.buffer.append(background.title).append("; ");
		if (background.width != null)
			this.buffer = this.buffer.append("BGTopMargin='").append(background.width).append("'; ");
		if (background.height != null)
			this.buffer = this.buffer.append("BGBottomMargin='").append(background.height).append("'; ");
		if (background.margin != null)
			this.buffer = this.buffer.append("BGLeftMargin='").append(background.margin).append("'; ");
		if (background.spacing != null)
			this.buffer = this.buffer.append("BGRightMargin='").append(background.spacing).append("'; ");
		if (background.subtitle != null)
			this.buffer = this.buffer.append("BGColor='").append(background.subtitle).append("'; ");
		if (background.author != null)
			this.buffer = this.buffer.append("BGImage='").append(background.author).append("'; ");
		if (background.font != null)
			this.buffer = this.buffer.append("Font='").append(background.font).append("'; ");
		if (background.color != null)
			this.buffer = this.buffer.append("Color='").append(background.color).append("'; ");
		if (background.style != null)
			this.buffer = this.buffer.append("OffMouseColor='").append(background.style).append("'; ");
		if (background.description != null)
			this.buffer = this.buffer.append("OnMouseColor='").append(background.description).append("'; ");
		if (background.summary != null)
			this.buffer = this.buffer.append("JSCall='").append(background.summary).append("'; ");
		if (background.notes != null)
			this.buffer = this.buffer.append("Target='").append(background.notes).append("'; ");
		if (background.name != null)
			this.buffer = this.buffer.append("URL='").append(background.name).append("'; ");
		if (background.settings != null)
			writeMacro(background.settings, "Commands");
	}

	/**
	 * Leaves TB={ open so that font-style entries can follow, and writeElement adds the closing
	 * brace.
	 */
	private void writeTextBlock(Context context) {
		Snapshot render = context.view;
		buffer = buffer.append("TB={");
		if (context.name != null)
			buffer = buffer.append(context.name).append("; ");
		if (render.label != null)
			buffer = buffer.append("TextAlignment='").append(render.label).append("'; ");
		if (render.index != null)
			buffer = buffer.append("Width='").append(render.index).append("'; ");
		if (render.count != null)
			buffer = buffer.append("TopMargin='").append(render.count).append("'; ");
		if (render.offset != null)
			buffer = buffer.append("BottomMargin='").append(render.offset).append("'; ");
		if (render.start != null)
			buffer = buffer.append("LeftMargin='").append(render.start).append("'; ");
		if (render.end != null)
			buffer = buffer.append("RightMargin='").append(render.end).append("'; ");
		if (render.priority != null)
			buffer = buffer.append("BGTopMargin='").append(render.priority).append("'; ");
		if (render.weight != null)
			buffer = buffer.append("BGBottomMargin='").append(render.weight).append("'; ");
		if (render.depth != null)
			buffer = buffer.append("BGLeftMargin='").append(render.depth).append("'; ");
		if (render.order != null)
			buffer = buffer.append("BGRightMargin='").append(render.order).append("'; ");
		if (render.tag != null)
			buffer = buffer.append("BGColor='").append(render.tag).append("'; ");
		if (render.caption != null)
			buffer = buffer.append("BGImage='").append(render.caption).append("'; ");
	}

	/**
	 * Writes into an open TB block, and every entry ends with "; ".
	 */
	private void writeFontStyle(Settings style) {		
		if (style.author != null)
			buffer = buffer.append("Font='").append(style.author).append("'; ");
		// When active text is set, url is written as OffMouseColor, otherwise as Color.
		if (style.url != null)
			if (style.description != null)
				buffer = buffer.append("OffMouseColor='").append(style.url).append("'; ");
			else buffer = buffer.append("Color='").append(style.url).append("'; ");
		if (style.license != null)
			buffer = buffer.append("OnMouseColor='").append(style.license).append("'; ");
		
		// UnderLine is written only when enabled is non-null.
		if (style.enabled != null)
			if (style.enabled.booleanValue() == true)
				buffer = buffer.append("UnderLine='Yes'; ");
			else buffer = buffer.append("UnderLine='No'; ");
			
		// negative values shift up, positive values shift down
		if (style.priority != null)
			if (style.priority.intValue() < 0)
				buffer = buffer.append("Up='").append(Math.abs(style.priority.intValue())).append("'; ");
			else if (style.priority.intValue() > 0)
				buffer = buffer.append("Down='").append(style.priority).append("'; ");
			else buffer = buffer.append("Up; ");
		if (style.timeout != null)
			buffer = buffer.append("LineHeight='").append(style.timeout).append("'; ");
		if (style.host != null)
				buffer = buffer.append("LineHeight='").append(style.host).append("'; ");
		if (style.path != null)
			buffer = buffer.append("JSCall='").append(style.path).append("'; ");
		if (style.password != null)
			buffer = buffer.append("Target='").append(style.password).append("'; ");
		if (style.user != null)
				buffer = buffer.append("URL='").append(style.user).append("'; ");
		// The Commands macro comes before the text entry.
		if (style.style != null)
			writeMacro(style.style, "Commands");
		// Only one of ActiveText, Text and File is written, in that order of priority.
		if (style.description != null)
			buffer = buffer.append("ActiveText='").append(style.description).append("'; ");
		else if (style.name != null)
			buffer = buffer.append("Text='").append(style.name).append("'; ");
		else if (style.version != null)
			buffer = buffer.append("File='").append(style.version).append("'; ");
	}
	
	/**
	 * Leaves IB={ open, and writeElement adds the closing brace.
	 */
	private void writeImageBlock(Context context) {
		Row render = context.model;
		buffer = buffer.append("IB={");
		if (context.name != null)
			buffer = buffer.append(context.name).append("; ");
		if (render.summary != null)
			buffer = buffer.append("ImageAlignment='").append(render.summary).append("'; ");
		if (render.rows != null)
			buffer = buffer.append("Width='").append(render.rows).append("'; ");
		if (render.columns != null)
			buffer = buffer.append("TopMargin='").append(render.columns).append("'; ");
		if (render.minWidth != null)
			buffer = buffer.append("BottomMargin='").append(render.minWidth).append("'; ");
		if (render.maxWidth != null)
			buffer = buffer.append("LeftMargin='").append(render.maxWidth).append("'; ");
		if (render.priority != null)
			buffer = buffer.append("RightMargin='").append(render.priority).append("'; ");
		if (render.name != null)
			buffer = buffer.append("Image='").append(render.name).append("'; ");
		if (render.label != null)
			buffer = buffer.append("ActiveImage='").append(render.label).append("'; ");
		if (render.code != null)
			buffer = buffer.append("JSCall='").append(render.code).append("'; ");
		if (render.note != null)
			buffer = buffer.append("Target='").append(render.note).append("'; ");
		if (render.value != null)
			buffer = buffer.append("URL='").append(render.value).append("'; ");
		if (render.settings != null)
			writeMacro(render.settings, "Commands");
	}
}
