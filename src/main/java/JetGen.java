import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Jetgen main application class:
 * stores all editor components
 * manages settings - project file - layer file - widget attachement
 * main engine - main frame handler - dynamic graphics
 */
public class JetGen extends JFrame 
					implements ActionListener,
							   Runnable {
									   
	JFrame mainFrame = null;
 	JFrame previewFrame = null;
 	JFrame helpFrame = null;
 
 	Background settings = null;
 	Viewer canvas = null;
 	
 	PreviewPanel previewPanel = null;
 	PreviewPanel helpPanel = null;
 	
	TopLevelEditor layerEditor = null;
   	ContainerEditor containerEditor = null;
   	TextBlockEditor textBlockEditor = null;
   	ImageBlockEditor imageBlockEditor = null;
   
	JCheckBox 	editModeBox = new JCheckBox("Edit Mode");

	JButton 	resizeButton = new JButton(new ImageIcon(
										ClassLoader.getSystemResource("icons/resize.gif")));
	JButton 	bgColorButton = new JButton();
	JButton 	selectionColorButton = new JButton();

 	ProjectSettings project = new ProjectSettings();
	TickerSettings layer = null;
	
	JPanel contentPanel = new JPanel(new BorderLayout());
	
	boolean editMode = true;
	
	Context selectedNode = null;
	Row copiedImageBlock = null;
	Snapshot copiedTextBlock = null;
	Document copiedContainer = null;
	
	Settings copiedTextComponent = null;
	
	public JetGen() 
	{
		super();
		
		/* use the system look and feel */
		try {
			// Failure keeps the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex) {}
	}

	/**
	 * Load the applet settings & main frame initialization
	 */
	public void initialize()
	{
 	  	String[] content = new String[1];
		
 	  	/* disable for loading time */
		editModeBox.setEnabled(false);
		// These stay disabled until run() has loaded a layer and re-enables them.
		resizeButton.setEnabled(false);
		bgColorButton.setEnabled(false);
		selectionColorButton.setEnabled(false);
		
		/* load session log */
 	  	content[0] = PageParser.readFile(null, "jetsession.log");
 	  	settings = PageParser.parseSettings(content);
		// An unreadable or missing session log falls back to default settings.
		if (settings == null) settings = new Background();
		
		/* load previous session project file */
 	  	if (settings.projectFile != null) {   		
   	  		content[0] = PageParser.readFile(null, settings.projectFile);
   	  		ProjectSettings ps = PageParser.parseLayers(content);
   	  		// The default project is replaced only if the file parsed. projectFile is kept so the
   	  		// exit handler can write it back to the session log.
   	  		if (ps != null) {
   	  			project = ps;
   	  			project.projectFile = settings.projectFile;
   	  		}
		}
		
		/* add window exit listener */
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e) {
								/* check if user really wants to quit the application */
								if (JOptionPane.showConfirmDialog(null, 
										"Really Quit?", "Exit Application", 
										JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
									
									// keep project file for session
									if (project.projectFile != null)
										settings.projectFile = project.projectFile.toString();
										
									// write session file
									PageParser.writeFile(buildSettingsText(settings), null, "jetsession.log");
									
									// write html file
									String[] pages = buildHtmlPages(settings);
									// Both HTML files are written only when a project file name
									// exists.
									if (pages != null) {
										PageParser.writeFile(pages[0], null, "jetindex.html");
										PageParser.writeFile(pages[1], null, "jetjsindex.html");
									}
									System.exit(0);
								}
							}
		    	   	   });
		
		/* create the main frame */
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);		
		
		try {
			// run() builds the frames on the event thread while the main thread waits. A failed
			// build leaves no window, so its cause is printed and the program ends.
			SwingUtilities.invokeAndWait(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Dynamic engine creates main frame, 
	 * includes the control panel and viewer canvas
	 */
	public void run() 
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();      
		Dimension dimension = new Dimension(settings.width, settings.height);
		
		/* create and add main components */
		mainFrame = buildControlPanel();
		// canvas is created inside buildControlPanel, so this must come after that call.
		canvas.setPreferredSize(dimension);
		mainFrame.pack();
	  	
	  	/* open last layer of last session */
   	  	if (settings.layerFile != null && new File(settings.layerFile).exists())
   	  		openLayer(false);
   		else loadTemplate();

		// The size is read after the layer editor has been packed into this frame, so centering
		// uses the final size.
		dimension = getSize();
	  	setLocation((screenSize.width - dimension.width)/2, 
	  				(screenSize.height - dimension.height)/2);

		/* enable controls */   
		editModeBox.setEnabled(true);
		resizeButton.setEnabled(true);
		bgColorButton.setEnabled(true);
		selectionColorButton.setEnabled(true);
		
		/* launch the main frame */
		mainFrame.setVisible(true);
		setVisible(true);
	}
	
	/**
	 * Creates the control panel: 
	 * menu and toolbar handlers
	 */	
	private JFrame buildControlPanel()
	{
	  	JFrame frame = new JFrame();
	  	JPanel panel = new JPanel(new FlowLayout());
	  	JLabel labeled = null;
	   	JPanel wpanel = null;
	   	
	  	Font bfont = new Font("SansSerif", Font.PLAIN, 10);
		Insets inset = new Insets(0, 0, 0, 0);
	
		// This frame uses the same confirm-and-save exit path as the main frame, so closing either
		// one quits.
		frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setResizable(true);
		
	  	/* create buttons */
	  	editModeBox.updateUI();
	  	editModeBox.setMargin(inset);
	  	editModeBox.setFont(bfont);
	  	editModeBox.setActionCommand("TickerViewModeButton");
    	editModeBox.addActionListener(this);
	  	// Must match the initial value of editMode, which actionPerformed toggles blindly.
	  	editModeBox.setSelected(true);
	  	panel.add(editModeBox);
	    
	  	bgColorButton.updateUI();
	  	bgColorButton.setPreferredSize(new Dimension(15, 10));
	  	bgColorButton.setBackground(settings.bgColor);
	  	bgColorButton.setActionCommand("TickerBGColor");
    	bgColorButton.addActionListener(this);
	  	labeled = new JLabel(" Background");
	  	labeled.updateUI();
	  	labeled.setFont(bfont);
	  	wpanel = new JPanel(new BorderLayout());
	  	wpanel.add(bgColorButton, BorderLayout.WEST);
	  	wpanel.add(labeled, BorderLayout.EAST);
	  	panel.add(wpanel);
	   
	  	selectionColorButton.updateUI();
	  	selectionColorButton.setPreferredSize(new Dimension(15, 10));
	  	selectionColorButton.setBackground(settings.selectionColor);
	  	selectionColorButton.setActionCommand("TickerSelectionColor");
    	selectionColorButton.addActionListener(this);
    	labeled = new JLabel(" Selection");
    	labeled.updateUI();
	  	labeled.setFont(bfont);
    	wpanel = new JPanel(new BorderLayout());
    	wpanel.add(selectionColorButton, BorderLayout.WEST);
    	wpanel.add(labeled, BorderLayout.EAST);
	  	panel.add(wpanel);
	  	panel.setBorder(BorderFactory.createEtchedBorder());
	   
	  	resizeButton.updateUI();
	  	resizeButton.setFont(bfont);
	  	resizeButton.setMargin(inset);
	  	resizeButton.setActionCommand("ResizeTicker");
    	resizeButton.addActionListener(this);
    	panel.add(resizeButton);
	   
		/* build ticker viewer */
   	  	canvas = new Viewer(this);
	   	canvas.setHighlightMode(editMode);
	   	canvas.setHighlightColor(settings.selectionColor);
	   	canvas.setBackgroundColor(settings.bgColor);

		frame.getContentPane().add(panel, BorderLayout.NORTH);
	   	frame.getContentPane().add(canvas, BorderLayout.CENTER);
		frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
									public void windowClosing(WindowEvent e) {
										if (JOptionPane.showConfirmDialog(null, 
												"Really Quit?", "Exit Application", 
												JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
											
											if (project.projectFile != null)
												settings.projectFile = project.projectFile.toString();
											
											PageParser.writeFile(buildSettingsText(settings), null, "jetsession.log");									
											String[] content = buildHtmlPages(settings);
											if (content != null) {
												PageParser.writeFile(content[0], null, "jetindex.html");
												PageParser.writeFile(content[1], null, "jetjsindex.html");
											}
											System.exit(0);
										}
									}
							 	});
		return(frame);
	}

	/**
	 * Creates a preview frame and present the viewer 
	 * loaded the complete project
	 */
	public void showPreview()
	{
		Dimension dimension = new Dimension(settings.width, settings.height);
		
		String content = null;
		
		// A preview needs at least one layer in the project.
		if (project == null || project.layers == null || project.layers.size() == 0) {
			JOptionPane.showMessageDialog(null, 
						"No layer added to the project settings", 
							"Project Preview", JOptionPane.WARNING_MESSAGE);
			return;
		}

		/* make sure that new project settings are included in the project preview */
		if (JOptionPane.showConfirmDialog(null, 
						"Save Layer File?", "Project Preview", 
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			saveLayer();

		if (previewFrame != null) {
			/* set the preview engine invisible to give it time to destroy properly */
			previewFrame.setVisible(false);
			previewFrame.getContentPane().removeAll();
		}
		else {
		 	previewFrame = new JFrame();
			previewFrame.setTitle("Project Preview");
		 	previewFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		 	previewFrame.addWindowListener(new WindowAdapter() {
	    									public void windowClosing(WindowEvent e) {
	     										previewPanel.close();
	     										previewPanel = null;
	    										previewFrame.setVisible(false);
	    									}
		   							   });
		  	previewFrame.getContentPane().setLayout(new BorderLayout());
		  	previewFrame.setResizable(true);
		 }
		 /* create parsing engine and project content */
		if (previewPanel != null) {
			previewPanel.close();
			previewPanel = null;
		}

	  	content = ProjectSettingsDialog.toProjectText(project);
		previewPanel = new PreviewPanel();
		
		previewFrame.getContentPane().add(previewPanel, BorderLayout.CENTER);
		previewPanel.setPreferredSize(dimension);
		
		/* launch the preview */
		previewFrame.pack();
		previewFrame.setVisible(true);

		/* send project content to engine */
		previewPanel.setContent(dimension, null, content);
	}
	
	/**
     * Creates and shows JetGen info dialog
     */  
	public void showInfoDialog()
	{
	 	JDialog frame = new JDialog(this, "JetGen info", true);
	 	JLabel comp = new JLabel(new ImageIcon(
									ClassLoader.getSystemResource("icons/infotxt.gif")));
	  	
	  	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		frame.setResizable(false);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(comp, BorderLayout.CENTER);
		frame.pack();
		
	  	frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}
	   
	/**
	 * Create a window viewer to present an HTML page
	 * mainly used for HELP text
	 */
	public void showHelp(String text)
	{
		Dimension screenSize = 
				Toolkit.getDefaultToolkit().getScreenSize();      
 
		Dimension dimension = null;
		Dimension size = null;
	  
	  	// The panel is 550 by 450 pixels, and the frame is then centered on its packed size.
	  	dimension = new Dimension(500+50, 400+50);
	
		if (helpFrame != null) {
			/* set the help engine invisible to give it time to destroy properly */
			helpFrame.setVisible(false);
			helpFrame.getContentPane().removeAll();
		}
		else {
	  		helpFrame = new JFrame();
	  		helpFrame.setTitle("JETGen Help");
	  		helpFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	  		helpFrame.addWindowListener(new WindowAdapter() {
	      									public void windowClosing(WindowEvent e) {
	       										helpPanel.close();
	       										helpPanel = null;
	      										helpFrame.setVisible(false);
	      									}
						 			   });
	  		helpFrame.getContentPane().setLayout(new BorderLayout());
	  		helpFrame.setResizable(true);
		 }
		 /* create parsing engine */
		if (helpPanel != null) {
			helpPanel.close();
			helpPanel = null;
		}
	  	
	  	helpPanel = new PreviewPanel();
	  	helpFrame.getContentPane().add(helpPanel, BorderLayout.CENTER);
	  	
		helpPanel.setPreferredSize(dimension);
	  	helpFrame.pack();
	  	
	  	/* center the frame to the screen */
	   	size = helpFrame.getSize();
	  	helpFrame.setLocation((screenSize.width - size.width)/2, 
	  				(screenSize.height - size.height)/2);
	  	helpFrame.setVisible(true);
	
		helpPanel.setContent(dimension, text, null);	  	
	}

	/** 
	 * Show a sub panel containing the size labels to resize the view window
	 * can be used both for project frame and project layer frame
	 */
	public void adjustSize()
	{
		Dimension dimension = new Dimension(settings.width, settings.height);
		Dimension preview = canvas.getSize();
		Dimension restored = null;
		
		/* if preview open -> send actual-size information */
		if (previewFrame != null && previewPanel != null) 
			restored = previewPanel.getSize();
			
		// The settings take whatever the Dimension holds once open() returns. If the dialog leaves
		// it untouched, width and height stay as before. The current preview size is passed only
		// while a preview panel exists.
		ProjectSettingsDialog dlog = new ProjectSettingsDialog(this, this, project, 
															dimension, preview, restored);
		dlog.open();
		
		settings.width = dimension.width;
		settings.height = dimension.height;
	}
	
   	/**
     * Updates the main viewer and the layout boxes 
	 * call back interface for sub editors
	 */	
   	public synchronized void refreshTicker()
   	{
	   	/* relink the viewer boxes to the layer tree */
		Preferences[] boxes = canvas.getLayoutBoxes();
	   	// Boxes are relinked on every refresh because the viewer may hand out new box objects.
	   	if (boxes != null) linkItems(boxes, layer.blocks);

		if (selectedNode != null)
		  	canvas.setHighlightTarget(selectedNode.layoutBox);
   	}
   	
   	private int findNextContainerNode(Vector list, int index)
   	{
   		Context selected = null;
   		
   		/* look for next layer item */
   		if (list != null) {
   			// Returns the first index after the given one whose entry is a container, or -1 when
   			// there is none or the list is null.
   			for (int i = index+1; i < list.size(); i++) {
   				selected = (Context)list.elementAt(i);
	   	   		if (selected.container != null) return(i);
	   	   	}
	   	   	return(-1);
		}
		return(-1);
   	}
   	private int findNextContainerBox(Preferences[] list, int index)
   	{
   		Preferences selected = null;
   		
   		/* look for next layer item */
   		if (list != null) {
   			// Returns the first index after the given one whose box is a container, or -1 when
   			// there is none or the array is null.
   			for (int i = index+1; i < list.length; i++) {
   				selected = list[i];
	   	   		if (selected.container != null) return(i);
	   	   	}
	   	   	return(-1);
		}
		return(-1);
   	}
   	
   	private void linkItems(Preferences[] boxes, Vector nodes)
   	{
  	 	if (boxes != null && nodes != null) {
  			// Both cursors start at -1 so the first search begins at index 0. The n-th box that
  			// is a container is paired with the n-th layer node that is one. Pairing stops
  			// as soon as either list runs out, and leftovers on the other side stay unlinked.
  			int index = -1;
  			int count = -1;
  			
  			while(true) {  			
  				/* pair the next box with the next layer node */
  				index = findNextContainerBox(boxes, index);
  				count = findNextContainerNode(nodes, count);
  				if (index < 0 || count < 0) break;
  				
   				linkItem(boxes[index], (Context)nodes.elementAt(count), null);
  			}
	   	}
  	}
	
	private void linkItem(Preferences box, Context node, Context parent)
	{
		Preferences[] content = null;
		Vector children = null;
		
		node.layoutBox = box;
		node.parent = parent;
		
		// A container box expects node.container to be non-null. Its items must hold at
		// least as many entries as the box's child array, because children are paired by
		// position.
		if (box.container != null) {
			content = box.container.children;
			children = node.container.items;

			if (content != null) {
				
				/* link the child items */
				for (int count = 0; count < content.length; count++) 
					linkItem(content[count], 
						(Context)children.elementAt(count), node); 
			}
		}
	}
	
   	/** 
   	 * Reads the layer file at the given path and parses it into a layer
   	 */
   	private TickerSettings readLayer(String path)
   	{
		TickerSettings block = new TickerSettings();
		String[] text = new String[1];
		
		/* read layer file and parse entire layer */
		settings.layerFile = path;
		text[0] = PageParser.readFile(null, path);
		
	   	PageParser.parsePage(text, block);
	   	return(block);
   	}
   	
   	/** 
   	* Returns the tree as layer text content
   	*/
	private String serializeLayer(Vector content)
	{
		LayerSerializer parser = new LayerSerializer(content, layer);
		return(parser.serialize());
	}
   	/**
     * Creates a new template
     */  
   	public void newLayer(boolean ask)
	{
	  	String layerFile = null;
	  	String layerText = null;
	  	
	  	layerFile = "unnamed";
	  
	  	if (ask) {
		   	if (JOptionPane.showConfirmDialog(null, 
		   			"Create new layer?", "New Layer", 
			   			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		   		return;
	  	}
		selectedNode = null;
	  	
	  	/* load the layer file and send it to engine */
	  	settings.layerFile = layerFile;
		layer = new TickerSettings();
		layer.fonts.addElement(new FontSpec());	
		layerText = serializeLayer(layer.blocks);
	  	canvas.showLoading(layerText);
	   	mainFrame.setTitle(layerFile);

	   	layerEditor = new TopLevelEditor(this, this, layer, project, null);
	   	layerEditor.refresh();
   
		contentPanel.removeAll();
	   	contentPanel.add(layerEditor, BorderLayout.CENTER);		
		pack();
	}

	/**
	 * Adds a file extension to file path name.
	 */
	public String appendExtension(String path, String suffix) 
	{
		if (path == null || suffix == null) return(path);
		
		// Both sides get 'i' turned into 'I' before upper-casing, so the comparison does not
		// depend on the locale's rule for 'i'. For example, "layer.jet" with ".jet" is returned
		// unchanged, while "layer" becomes "layer.jet". A null path is returned as null, and
		// saveLayer treats that as "outside the program directory".
		if (path.replace('i', 'I').toUpperCase().endsWith(suffix.replace('i', 'I').toUpperCase()))
			return(path);

		return(new StringBuffer().append(path).append(suffix).toString());
	}

	/**
	* Saves the layer to a layer file object
	 */	
	public void saveLayer()
	{
		String layerFile = null;
		String layerText = null;
		
		/* commit last changes to layer */
		commitEditor(selectedNode);
		// Edits in the open editor are committed first; otherwise the serialized text would miss
		// them. The text is taken before the chooser opens.
		layerText = serializeLayer(layer.blocks);
		
	  	JFileChooser fc = null;
	  	String[] filter = { ".JET" };					
		
		if (settings.layerFile == null) fc = new JFileChooser(".");
		else fc = new JFileChooser(settings.layerFile);

		fc.setFileFilter(new ExtensionFileFilter(filter, "JET layer files (*.jet)"));
		fc.setApproveButtonText("Save");
		fc.setDialogTitle("Save Layer");
		
		if (settings.layerFile != null)
			fc.setSelectedFile(new File(settings.layerFile));
			
		// An open dialog is used with its button relabelled "Save". Declining the overwrite prompt
		// returns without changing settings.path.
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {			
			layerFile = appendExtension(FontUtils.toRelativePath(
											fc.getSelectedFile().getAbsolutePath()), ".jet");
				  	
		  	if (layerFile == null)
		  		JOptionPane.showMessageDialog(null, 
		  				"File must be located in the directory or subdirectory of the program", 
		  					"Save Layer", JOptionPane.ERROR_MESSAGE);
		  	else {
				if (new File(layerFile).exists())
					if (JOptionPane.showConfirmDialog(null, 
							"Overwrite File?", "Save Layer", 
								JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		    			return;
				
				settings.layerFile = layerFile;
	
				PageParser.writeFile(layerText, null, settings.layerFile);
				mainFrame.setTitle(settings.layerFile);

		  	}
	   }
	}

	/**
	 * Load a sample of the layer language to the current layer
	 * which show marquee and component attachement.
	 */
	public void loadTemplate()
	{
		TickerSettings block = new TickerSettings();
		String layerFile = null;
		String layerText = null;
		String[] info = new String[1];
			
		layerFile = "unnamed";
		
		info[0] =  "BaseWidth='100';ScrollingMode='TICKER';Init={DIRECTION='FORWARD';SPEED='40';START='0'};";
		info[0] += "MouseOnLink={PAUSE};MouseOffLink={CONTINUE;PAUSE='1200'};";
		info[0] += "Fonts={Name='TITLE';Size='24';Font='TimesRoman';Style='ITALIC'+'BOLD' | " + 
						  "Name='TEXT';Size='12';Font='TimesRoman';" + " | " + 
						  "Name='TEXTBOLD';Size='12';Font='Helvetica';Style='BOLD' | " + 
						  "Name='TOPIC';Size='16';Font='TimesRoman';Style='ITALIC'+'BOLD'}";
							
		info[0] += "LABEL='HOME';";
		info[0] += "{";
		info[0] += "TB={TextAlignment='Center'; Width='100'; BottomMargin='10'; " +
					"Font='TITLE'; Color='0x66ff33'; UnderLine='Yes'; Text='Template'; }";
		info[0] += "TB={Center; TextAlignment='center'; Width='80'; TopMargin='10'; " +
					"Font='TEXTBOLD'; Text='JET - Java Extended Ticker - provides the web designer with a " +
					"powerful tool to display information in an automatically vertical scrolling window.";
		info[0] += "\n";
		info[0] += "The multitude of possibilities to present the information and the options the " +
					"user gets to navigate through them will enable the author to layout the information " +
					"in an appealing manner that also fits to its content.'; }";
		info[0] += "TB={Center; TextAlignment='Center'; TopMargin='20'; LeftMargin='5'; RightMargin='5'; " +
					"BGTopMargin='20'; BGColor='0xffff66'; Font='TEXT'; Color='0xff3333'; " +
					"Text='This is a template with some components and some predefined font styles'; }";
		info[0] += "}SB='CENTER';Commands={PAUSE='4000'};";
		info[0] += "{";
		info[0] += "TB={TextAlignment='Center'; Width='100'; Font='TEXTBOLD'; Text='Press this '; " +
					"Font='TOPIC'; OffMouseColor='0x00ffff'; UnderLine='Yes'; Commands={JUMP='home'};" +
					"ActiveText='Active Component'; Font='TEXTBOLD'; UnderLine='No'; Text='  to jump to the top of this layer.'; }";
		info[0] += "}SB='CENTER';Commands={PAUSE='2000'};";
	
	  	selectedNode = null;

		/* parse the template text into the layer */
		settings.layerFile = layerFile;
		PageParser.parsePage(info, block);
		layer = block;
		layerText = serializeLayer(layer.blocks);
		
		canvas.showLoading(layerText);	  	
	  	canvas.setHighlightTarget(null);
	   	mainFrame.setTitle(settings.layerFile);
	   	
	   	layerEditor = new TopLevelEditor(this, this, layer, project, null);
	   	layerEditor.refresh();
	
		contentPanel.removeAll();
	   	contentPanel.add(layerEditor, BorderLayout.CENTER);		
		pack();
	}

	/**
	* Shows a file browser to get a layer file
	* parses the file and send it to main engine
	 */	
	public void openLayer(boolean ask)
	{
	  	String layerFile = null;
	  	String layerText = null;
	  	JFileChooser fc = null;
 	  	String[] filter = { ".JET" };					
	  	
	  	if (ask) {
			if (settings.layerFile == null) fc = new JFileChooser(".");
			else fc = new JFileChooser(new File(settings.layerFile));
			
	  		fc.setFileFilter(new ExtensionFileFilter(filter, "JET layer files (*.jet)"));
			fc.setDialogTitle("Load Layer");
			
	 		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				if (fc.getSelectedFile().exists() && fc.getSelectedFile().isFile()) {			
					layerFile = FontUtils.toRelativePath(fc.getSelectedFile().getAbsolutePath());
				  	
				  	if (layerFile == null) {
				  		JOptionPane.showMessageDialog(null, 
				  				"File must be located in the directory or subdirectory of the program", 
				  					"Save Layer", JOptionPane.ERROR_MESSAGE);
				  		return;
				  	}
				  	else settings.layerFile = layerFile;
				  }
				  else {
					JOptionPane.showMessageDialog(null, 
						"File does not exist", "Load Layer", JOptionPane.ERROR_MESSAGE);
						return;
				  }			  
		  	}
		  	else return;
		}
	  	selectedNode = null;

		/* read and parse the layer file */
	  	layer = readLayer(settings.layerFile);
	  	layerText = serializeLayer(layer.blocks);
	  	
	  	/* send layer to engine */
	  	canvas.showLoading(layerText);
	  	
	  	canvas.setHighlightTarget(null);
	   	mainFrame.setTitle(settings.layerFile);
	   	
	   	layerEditor = new TopLevelEditor(this, this, layer, project, null);
	   	layerEditor.refresh();
	
		contentPanel.removeAll();
	   	contentPanel.add(layerEditor, BorderLayout.CENTER);		
		pack();
	}
		
	public void setCopiedTextBlock(Snapshot textBlock)
	{
		// A null argument is ignored and the previous value is kept. The getter hands out a new
		// copy each time, or null while nothing has been copied.
		if (textBlock != null)
			copiedTextBlock = new Snapshot(textBlock);
	}
	public Snapshot getCopiedTextBlock()
	{
		return(copiedTextBlock == null ? null : new Snapshot(copiedTextBlock));
	}

	public void setCopiedImageBlock(Row imageBlock)
	{
		if (imageBlock != null)
			copiedImageBlock = new Row(imageBlock);
	}
	public Row getCopiedImageBlock()
	{
		return(copiedImageBlock == null ? null : new Row(copiedImageBlock));
	}	
	
	public void setCopiedContainer(Document container)
	{
		/* avoid reference-sharing */
		if (container != null) {
			Context layerCopyTree = null;
			Context layerTree = new Context();
			
			layerTree.container = container;
			layerCopyTree = new Context();
			// The tree is copied on the way in, and getCopiedContainer copies it again on the way
			// out, so callers and the stored tree never share nodes. A null container leaves the
			// stored tree as it was.
			copyLayerTree(layerTree, layerCopyTree);
			layerTree = layerCopyTree;
			
			this.copiedContainer = layerTree.container;					
		}
	}
	private void copyLayerTree(Context layerTree, Context layerCopyTree)
	{
		Context container = null;
		Context context = null;
		
		if (layerTree.container != null) {
			layerCopyTree.container = new Document(layerTree.container);
			// The item list is cleared and rebuilt from fresh Contexts, so the copy never keeps
			// the source's list. Only one of container, textBlock or imageBlock is copied per
			// node, in that priority. Each copied child gets its alignment, and its parent is set
			// to the copy.
			layerCopyTree.container.items = null;
			
			if (layerTree.container.items != null) {
				layerCopyTree.container.items = new Vector();
			
				for (int i = 0; i < layerTree.container.items.size(); i++) {
					container = (Context)layerTree.container.items.elementAt(i);
					context = new Context();
					context.parent = layerCopyTree;
					context.alignment = container.alignment;
					layerCopyTree.container.items.addElement(context);
					copyLayerTree(container, context);
				}
			}
		}
		else if (layerTree.textBlock != null)
			layerCopyTree.textBlock = new Snapshot(layerTree.textBlock);
		else if (layerTree.imageBlock != null)
			layerCopyTree.imageBlock = new Row(layerTree.imageBlock);
	}	
	public Document getCopiedContainer()
	{
		Context layerCopyTree = null;
		Context layerTree = null;
		Document copy = null;
		
		if (this.copiedContainer != null) {				
			layerTree = new Context();
			layerTree.container = this.copiedContainer;
			layerCopyTree = new Context();
			copyLayerTree(layerTree, layerCopyTree);
			layerTree = layerCopyTree;
			copy = layerTree.container;
		}
		return(copy);
	}
	
	public void setCopiedTextComponent(Settings component)
	{
		if (component != null)
			this.copiedTextComponent = new Settings(component);
	}
	public Settings getCopiedTextComponent()
	{
		return(this.copiedTextComponent == null ? null : new Settings(this.copiedTextComponent));
	}
   	
	/**
	 * Find in the tree the deepest node
	 * whose area contains the given point
	 */
   	private Context findNodeInTree(Context tree, int x, int y)
   	{
   		Context context = null;
   		Preferences node = tree.layoutBox;
   		Document document = null;
   		Vector content = null;
   		
   		// width and height are compared as right and bottom coordinates, not as extents, and both
   		// bounds are inclusive. Children are searched depth first in list order and the first hit
   		// wins. A container with no matching child returns itself.
   		if (node != null && 
   			x >= node.x && x <= node.right &&
   			y >= node.y && y <= node.bottom) {
   			
   			/* look in content for correct node */
   			if (tree.container != null) {
   				document = tree.container;
   				content = document.items;
   				if (content != null) {
   					for (int i = 0; i < content.size(); i++) {
   						context = (Context)content.elementAt(i);
						context = findNodeInTree(context, x, y);
						if (context != null) return(context);
					}
   				}
				return(tree);
   			}
   			else if (tree.imageBlock != null) return(tree);
   			else if (tree.textBlock != null) return(tree);
   		}
   		return(null);
   	}
   	
   	/**
   	 * find in the layer tree the node located at
   	 * the given point
   	 */   	
   	private Context findNodeAt(Vector list, int x, int y)
   	{   	
	   	Context selected = null;

	   	/* look for next layer item */
   		for (int i = 0; i < list.size(); i++) {
  			selected = findNodeInTree((Context)list.elementAt(i), x, y);
 		    if (selected != null) return(selected);
 		}
	   	return(null);
   	}
   	
   	/** 
   	 * fired by ticker to notify a click, 
   	 * commits the current editor and looks for the node
   	 * under the click to open its editor
   	 */
   	public void handleClick(int x, int y)
	{   
	  	Context selected = null;
	  	int length = canvas.getLength();
	  	Dimension size = canvas.getCurrentSize();
	  	
		// Clicks only count once a layer is loaded and the viewer reports a positive length and a
		// current size. When the layer is longer than the view, a y at or past the layer length is
		// wrapped back by one length. For example, with length 500, view height 200 and y 520, the
		// click maps to y 20.
		if (!(layer == null || size == null || length <= 0)) {

		  	/* map positions beyond the layer length back into the layer */
		  	if (y >= length && length > size.height) y -= length;			

		   	/* commit last changed values */
			commitEditor(selectedNode);
			
			/* find the node under the click */ 
			selected = findNodeAt(layer.blocks, x, y);
			if (selected == null) { 
				selectedNode = selected;
				canvas.setHighlightTarget(null);
			}
		
		    /* open the corresponding editor window for this item */
		  	else selectNode(selected, false);	
		 }
   	}
    
   	/**
   	 * walks up from the given node to the ancestor whose
   	 * parent is the specified node, or to the root
   	 */
   	private Context findParentNode(Context tree, Context node)
   	{
   		Context parent = null;
   		// Stops at the ancestor whose parent is the given node, or at the topmost ancestor. When
   		// node is null the second and third tests coincide, so this always yields the root. A null
   		// start returns null.
   		for (parent = tree;
   			 parent != null && 
   			  parent.parent != null &&
   			  parent.parent != node;
   			 parent = parent.parent) continue;
   		
   		return(parent);
   	}
   	
   	/**
   	 * returns the previous item node
   	 */
	public Context previousNode(Context tree, Context node)
   	{
   		Context parent = null;
   		Context candidate = null;
   		Vector subItems = null;
   		// Only direct children of tree are searched, by identity, and the search wraps around. For
   		// example, with three items the previous of the first is the third. A node that is not
   		// found, or a tree without a container, is returned unchanged.
   		int index = 0;
   		
   		if (tree != null && 
	   		tree.container != null && node != null) {
	   		parent = tree;
   			subItems = parent.container.items;
	   		if (subItems != null) {
   				for (int i = 0; i < subItems.size(); i++) {
   					candidate = (Context)subItems.elementAt(i);
   					if (candidate == node) {
   						index = i;
				   		if (index > 0)
				   			node = (Context)subItems.elementAt(index-1);
				   		else
				   			node = (Context)subItems.elementAt(subItems.size()-1);
				   		break;
				   	}
				}
			}
		}
   		return(node);
   	}
	   	
	/**
   	 * returns the next item node
   	 */
   	public Context nextNode(Context tree, Context node)
   	{
   		Context parent = null;
   		Context candidate = null;
   		Vector subItems = null;
   		// Wraps the same way: the next of the last of three items is the first. A node that is not
   		// found is returned unchanged.
   		int index = 0;
   		
   		if (tree != null && 
	   		tree.container != null && node != null) {
	   		parent = tree;
   			subItems = parent.container.items;
	   		if (subItems != null) {
   				for (int i = 0; i < subItems.size(); i++) {
   					candidate = (Context)subItems.elementAt(i);
   					if (candidate == node) {
   						index = i;
				   		if (index + 1 < subItems.size())
				   			node = (Context)subItems.elementAt(index+1);
				   		else
				   			node = (Context)subItems.elementAt(0);
				   		break;
				   	}
				}
			}
		}
   		return(node);
   	}

   	/**
   	 * Reloads the current layer into the viewer
   	 * and restores the selection highlight
   	 */
   	public void reloadTicker()
   	{
   		String layerText = serializeLayer(layer.blocks);
   		// The text is rebuilt from the current tree on every reload.
   		canvas.loadText(layerText, true);
   		
   		if (selectedNode != null)
   			canvas.setHighlightTarget(selectedNode.layoutBox);
   	}

   	/**
   	 * Save all modifications of the current editor
   	 */
	private void commitEditor(Context context)
   	{
   		// Commits go to the editor last created for that kind of node. A null context commits the
   		// layer editor instead. The test order here is textBlock, imageBlock, container, while
   		// selectNode checks container first.
   		if (context != null) {
   			if (context.textBlock != null)
   				textBlockEditor.applyChanges();
   			else if (context.imageBlock != null)
   				imageBlockEditor.commitBlock();
   			else if (context.container != null)
   				containerEditor.applyChanges();
   		}
   		else if (layerEditor != null)
   			layerEditor.saveBlocks();
   	}
   	/**
   	 * selects a node of the layer tree and opens
   	 * the corresponding editor, or the layer editor
   	 * if no node is given
   	 */
   	public synchronized void selectNode(Context selected, boolean refreshOnly)
	{	
		Context parent = null;
		
		/* store changes before refreshing */
		if (refreshOnly) commitEditor(selectedNode);

		/* look for parents of some specified parent node */
		parent = findParentNode(selectedNode, selected);
	  	selectedNode = selected;			
			
		if (selected != null) {
			canvas.setHighlightTarget(selectedNode.layoutBox);

		   	if (selected.container != null) {
   				containerEditor = new ContainerEditor(this, this, selected, layer, parent);
   				containerEditor.showEditor();
   			
   				contentPanel.removeAll();
				contentPanel.add(containerEditor, BorderLayout.CENTER);
				pack();	
	   		}
	   		else if (selected.imageBlock != null) {
	   			imageBlockEditor = new ImageBlockEditor(this, this, selected, layer);
	   			imageBlockEditor.showEditor();

				contentPanel.removeAll();
	   			contentPanel.add(imageBlockEditor, BorderLayout.CENTER);	   			
				pack();		   			
	   		}
	   		/* display component into subframe */
	   		else if (selected.textBlock != null) {				
		   		textBlockEditor = new TextBlockEditor(this, this, selected, layer);
		   		textBlockEditor.initialize();
		   		
		   		contentPanel.removeAll();
				contentPanel.add(textBlockEditor, BorderLayout.CENTER);
				pack();
		   	}
		}
		else {
			canvas.setHighlightTarget(null);
			
			layerEditor = new TopLevelEditor(this, this, layer, project, parent);
	   		layerEditor.refresh();
	   
			contentPanel.removeAll();
	   		contentPanel.add(layerEditor, BorderLayout.CENTER);		
			pack();
		}
   	}
	
   	/**
   	 * Fired by selection buttons and listener
   	 */
   	public void actionPerformed(ActionEvent e) 
   	{
   		String actionCmd = e.getActionCommand();
   		Color  color  = null;
   		
   		if (actionCmd.equals("TickerViewModeButton")) {
	   		// editMode is toggled instead of being read from the checkbox. It only stays in step
	   		// because the box starts selected, matching editMode's initial true.
	   		editMode = (editMode ? false : true);
			canvas.setHighlightMode(editMode);
   		}
   		else if (actionCmd.equals("TickerBGColor")) {
    		// A cancelled chooser returns null, and the current color is kept.
    		color = JColorChooser.showDialog(null, 
    						"Select Background Color", 
    							bgColorButton.getBackground());
    		if (color != null) {
    			bgColorButton.setBackground(color);
	   			canvas.setBackgroundColor(color);
	   			settings.bgColor = color;
    		}
   		}
   		else if (actionCmd.equals("TickerSelectionColor")) {
    		color = JColorChooser.showDialog(null, 
    						"Select Selection Color", 
    							selectionColorButton.getBackground());
			if (color != null) {
    			selectionColorButton.setBackground(color);
	   			canvas.setHighlightColor(color);
	   			settings.selectionColor = color;
	   		}
   	   	}
   	   	else if (actionCmd.equals("ResizeTicker")) {
  			// This reapplies the size last stored in settings, for example after adjustSize.
  			canvas.setPreferredSize(new Dimension(settings.width, settings.height));
			mainFrame.pack();
   	   	}
   	}
   	
   	/**
   	 * Translate the settings object to list of properties
   	 */
	final String buildSettingsText(Background settings)
	{
		StringBuffer text = new StringBuffer();
		
		// Null fields are left out. Width and Height are always written, for example
		// "Width='400'". The last entry has no trailing newline.
		if (settings == null) return(null);

		if (settings.projectFile != null)
			text.append("ProjectFile='").append(settings.projectFile).append("'").append('\n');
		if (settings.layerFile != null)
			text.append("LayerFile='").append(settings.layerFile).append("'").append('\n');
		text.append("Width='").append(new Integer(settings.width).toString()).append("'").append('\n');
		text.append("Height='").append(new Integer(settings.height).toString()).append("'").append('\n');
		if (settings.bgColor != null)
			text.append("BGColor='").append(FontUtils.toHexColor(settings.bgColor)).append("'").append('\n');
		if (settings.selectionColor != null)
			text.append("SelectionColor='").append(FontUtils.toHexColor(settings.selectionColor)).append("'");
	 	
		return(text.toString());
	}

	/**
	 * Returns the two HTML index pages, plain and script-enabled,
	 * that embed the ticker applet for the project file
	 */
	private String[] buildHtmlPages(Background settings)
	{
		String[] outString = new String[2];
		StringBuffer buf = new StringBuffer();
		StringBuffer buf1 = null;
		StringBuffer jsBuffer = new StringBuffer();
		
		// Without a project file name no pages are built, and the exit handlers then skip writing
		// both HTML files.
		if (settings == null || settings.projectFile == null) return(null);
		
		buf.append("<HTML>").append('\n');
		buf.append("<HEAD></HEAD>").append('\n');
		buf.append("<BODY>").append('\n');
		buf.append('\n');
		buf.append("<APPLET CODE=\"Ticker.class\""
				+ " WIDTH=\"" + settings.width  +  "\"" 
				+ " HEIGHT=\"" + settings.height + "\"" 
				+ " ARCHIVE=\"jet.jar\"" 
				+ " NAME=\"jet_applet\"");
		
		// The script page is copied before ">" is added, so its tag ends in " MAYSCRIPT>".
		// Everything else is shared, which makes the two pages differ only in that attribute.
		jsBuffer.append(buf.toString()).append(" MAYSCRIPT>").append('\n');
		buf.append(">").append('\n');
			
		buf1 = new StringBuffer();
		buf1.append("<PARAM NAME=Author VALUE=\"JET - Java Extended Ticker - (c) Acme Studio - www.acme-studio.example\">").append('\n');
		buf1.append('\n');
		buf1.append("<PARAM NAME=ProjectFile VALUE=\"").append(settings.projectFile).append("\">").append('\n');
		buf1.append('\n');
		buf1.append("<PARAM NAME=LoadingMessage VALUE=\"Loading...\">").append('\n');
		buf1.append("<PARAM NAME=LoadingBGColor VALUE=\"0xFFFFFF\">").append('\n');
		buf1.append("<PARAM NAME=LoadingTextColor VALUE=\"0x000000\">").append('\n');
		buf1.append("</APPLET>").append('\n');
		buf1.append('\n');
		buf1.append("</BODY>").append('\n');
		buf1.append("</HTML>").append('\n');
		
		buf.append(buf1.toString());
		jsBuffer.append(buf1.toString());
		
		outString[0] = buf.toString();
		outString[1] = jsBuffer.toString();
		
		return(outString);
	}

  	public static void main(String[] argv) 
  	{  
		JetGen appFrame = new JetGen();
		appFrame.initialize();
   	}
}
