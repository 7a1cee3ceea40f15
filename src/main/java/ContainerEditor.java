import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel that edits one container block. All edits go to container, a copy of block.container, and
 * to local copies of the layer's font and image lists; applyChanges writes them back. The editor is
 * its own listener and dispatches button and combo events by action command string in
 * actionPerformed.
 */
public class ContainerEditor extends JPanel implements ActionListener, MouseListener, ListSelectionListener, FocusListener {
	
    private JFrame frame = null;            // parent frame
    private JetGen jetGen = null;
    private TickerSettings layer = null;
    private Context block = null;           // block being edited
    /**
     * Replaced by a fresh copy on apply and reset, and by the pasted Document on paste.
     */
    private Document container = null;      // copy of the container
    /**
     * Editor-local copy of layer.images, written back by applyChanges.
     */
    private Vector images = new Vector(); // list of available background images
    /**
     * Editor-local copy of layer.fonts, written back by applyChanges.
     */
    private Vector fonts = new Vector();  // list of available fonts
    private JComboBox alignCombo = new JComboBox();                // box to select alignment for container
    private JComboBox structureCombo = new JComboBox();            // box to select structure of container
    private JTextField topMargin = new JTextField(2);              // top margin
    private JTextField bottomMargin = new JTextField(2);           // bottom margin
    private JTextField leftMargin = new JTextField(2);             // left margin
    private JTextField rightMargin = new JTextField(2);            // right margin
    private JCheckBox useBgColor = new JCheckBox();                // lock to set marker whether background gets a color
    private JButton bgColorButton = new JButton();                 // button to change background color
    private JComboBox bgImageCombo = new JComboBox();              // box to select background image
    private JCheckBox textColorLock = new JCheckBox();             // lock to set text color - if not set use preset as specified
    private JButton textColorButton = new JButton();               // button to set text color
    private JButton textColorSwatch = new JButton();               // used only as color swatch 
    private JCheckBox offMouseColorLock = new JCheckBox();         // lock to set offMouse color - if not set use preset as specified
    private JButton offMouseColorButton = new JButton();           // button to set offMouse color
    
    private JButton offMouseColorSwatch = new JButton();           // used only as color swatch  
    private JCheckBox onMouseColorLock = new JCheckBox();          // lock to set onMouse color - if not set use preset as specified
    private JButton onMouseColorButton = new JButton();            // button to set onMouse color
    private JButton onMouseColorSwatch = new JButton();            // used only as color swatch 
    private JButton editCommandsButton = new JButton("Edit Commands"); // button to edit container command list
    private JCheckBox urlLock = new JCheckBox();                   // lock to set link URL for container
    private JTextField defaultUrlField = new JTextField(7);        // text field showing global container default
    private JTextField urlField = new JTextField(7);               // text field to change local container setting
    private JCheckBox targetLock = new JCheckBox();                // lock to set link target for container
    private JTextField defaultTargetField = new JTextField(7);     // text field showing global container default
    private JTextField targetField = new JTextField(7);            // text field to change local container setting
    private JCheckBox jsCallLock = new JCheckBox();                // lock to set JavaScript function call for container
    private JTextField defaultJsField = new JTextField(7);         // text field showing global container default
    private JTextField jsField = new JTextField(7);                // text field to change local container setting
    private JCheckBox commandsLock = new JCheckBox();            // lock to show markers that command sequence is overridden
    private JCheckBox fontLock = new JCheckBox();                  // lock to set active font for texts in container
    private JTextField fontField = new JTextField(7);              // text field showing the default font
    private JComboBox fontCombo = new JComboBox();                 // box to select font for container
    /**
     * getColumnCount follows this length. describeBlock answers columns 0 and 1 and treats any
     * other column as the information column.
     */
    private String[] columnNames = {"Index", "Block Type", "Additional Information"};
    private BlockTableModel tableModel = new BlockTableModel(this);
    private JTable blockTable = new JTable(tableModel);
    /**
     * -1 means no row is selected. valueChanged keeps this in sync, and the move, add and remove
     * commands set it directly.
     */
    private int selectedRow = -1;
    /**
     * Row selected by showEditor; it is the position of newblock, or 0.
     */
    private int initialRow = 0;
    /**
     * False while a margin field holds rejected input; Apply is skipped until then.
     */
    private boolean valid = true;
    /**
     * Values inherited from ancestors with fallbacks filled in. It is never changed after
     * construction, so reset and paste keep the same defaults.
     */
    private Document defaults = null;
	
    /**
     * Resolves the inherited defaults first. It then copies the block's container and the
     * layer's font styles and image mappings into editor-local lists, so nothing reaches the
     * layer before Apply. container stays null when block or its container is null.
     */
    public ContainerEditor(JFrame frame, JetGen parent, Context block, TickerSettings layer, Context newblock) {
        this.frame           = frame;
        this.jetGen          = parent;
        this.layer         = layer;
        this.block           = block;
        defaults             = resolveSettings(block);
        if (block != null && block.container != null) {
            container        = new Document(block.container);
            FontUtils.copyStyles(layer.fonts,fonts);
            FontUtils.copyMappings(layer.images,images);
            if (block.container.items != null && newblock != null) {
                for (int i=0; i<block.container.items.size(); i++) {
                    Context item = (Context)block.container.items.elementAt(i);
                    // Matched by identity. When newblock is not in the list, initialRow stays 0.
                    if (item == newblock) {
                        initialRow = i;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * buildLayout must run first: it puts the table into its scroll pane, which makes
     * blockTable.getParent() the JViewport. The preselected row is scrolled to the top of the
     * view.
     */
    public void showEditor() {
        frame.setTitle("Container Editor");
        buildLayout(block);
        if (container.items != null && container.items.size() > 0) {
            // This also fires valueChanged, which sets selectedRow to the same row.
            blockTable.getSelectionModel().setSelectionInterval(initialRow,initialRow);
            selectedRow = initialRow;
            Rectangle cell = blockTable.getCellRect(initialRow,0,true);
            Point pos = new Point(0,cell.y);
            ((JViewport)blockTable.getParent()).setViewPosition(pos);
        }
    }


    /**
     * Builds the inherited defaults from block.parent upwards, never from the block itself. Every
     * value still null is then filled from BoxStyle and FontSpec. Later code calls
     * defaults.bgTopMargin.intValue() and Color.decode(defaults.color) without null checks and
     * relies on this fill. With a null block every field of the result stays null.
     */
    private Document resolveSettings(Context block) {
        Document references = new Document();
        BoxStyle boxDefault = new BoxStyle();
        if (block != null) {
			// When an ancestor already carries link or command settings, this container cannot set
			// its own URL, target, JavaScript call or command sequence, so those inputs are
			// disabled. This works from the constructor because the field initializers have
			// already created the components.
			if (inheritSettings(references,block.parent)) {
	            urlField.setEnabled(false);
	            targetField.setEnabled(false);
	            jsField.setEnabled(false);
	            editCommandsButton.setEnabled(false);
			}
            if (references.bgTopMargin == null) references.bgTopMargin = new Integer(boxDefault.topMargin);
            if (references.bgBottomMargin == null) references.bgBottomMargin = new Integer(boxDefault.bottomMargin);
            if (references.bgLeftMargin == null) references.bgLeftMargin = new Integer(boxDefault.leftMargin);
            if (references.bgRightMargin == null) references.bgRightMargin = new Integer(boxDefault.rightMargin);
            if (references.font == null) references.font = new String((new FontSpec()).name);
            if (references.color == null) references.color = new String(FontUtils.toHexColor(boxDefault.normalColor));
            if (references.offMouseColor == null) references.offMouseColor = new String(FontUtils.toHexColor(boxDefault.activeColor));
            if (references.onMouseColor == null) references.onMouseColor = new String(FontUtils.toHexColor(boxDefault.onMouseColor));
        }
        return references;
    }
	
    /**
     * Walks the ancestor chain from the root down, because the recursive call runs before this
     * block's own values are read. Nearer ancestors therefore overwrite the font and the three
     * colors set further up. Every block on the chain must have a non-null container. Returns true
     * once some ancestor, counted from the root, has non-blank target and url, a non-blank jsCall,
     * or commands with a command list or non-blank value. After that, deeper ancestors no longer
     * override target, url, jsCall or commands.
     */
    private boolean inheritSettings(Document resolution, Context block) {
    	boolean command = false;
        if (block == null) return false;
        if (block.parent != null) 
        	command = inheritSettings(resolution, block.parent);
        if (block.container.font != null) resolution.font = block.container.font;
        if (block.container.color != null) resolution.color = block.container.color;
        if (block.container.offMouseColor != null) resolution.offMouseColor = block.container.offMouseColor;
        if (block.container.onMouseColor != null) resolution.onMouseColor = block.container.onMouseColor;
        // Once a higher ancestor has returned true, its target, url, jsCall and commands stay in
        // the resolution and this level does not replace them.
        if (command == false) {
			if (block.container.target != null) resolution.target = block.container.target;
			if (block.container.url != null) resolution.url = block.container.url;
			if (block.container.jsCall != null) resolution.jsCall = block.container.jsCall;
			if (block.container.commands != null) resolution.commands = block.container.commands;
        }
	    // The && between the two commands tests binds tighter than the ||, so commands counts as
	    // empty when it is null or has neither a command list nor a non-blank value. A non-blank
	    // target alone, or a non-blank url alone, is not enough to return true; both must be set.
	    if (command == false && (resolution.target == null || resolution.target.trim().length() <= 0 || resolution.url == null || resolution.url.trim().length() <= 0) && 
			(resolution.jsCall == null || resolution.jsCall.trim().length() <= 0) && (resolution.commands == null || (resolution.commands.commands == null || resolution.commands.commands.size() <= 0) && (resolution.commands.value == null || resolution.commands.value.trim().length() <= 0))) {
			return false;
	    }
        return true;
    }
	
    /**
     * Create the tool bar panel including all icons and functions that are needed for interaction
     */
    private JPanel createToolBar() {
        // Each action command set here must match a branch in actionPerformed.
        JPanel toolbarPanel = new JPanel(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        JButton button = null;
        Insets buttonMargin = new Insets(0,0,0,0);
        // add buttons to work with layers 
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/new.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("new layer");
        button.setActionCommand("NewLayer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("load layer");
        button.setActionCommand("LoadLayer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("save layer");
        button.setActionCommand("SaveLayer");
        button.addActionListener(this);
        toolbar.add(button);
        // add buttons to navigate through container structure
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/root.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit root container");
        button.setActionCommand("EditTopLevel");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit parent container");
        button.setActionCommand("EditParentContainer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/previous.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit previous block");
        button.setActionCommand("EditPreviousElement");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/next.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit next block");
        button.setActionCommand("EditNextElement");
        button.addActionListener(this);
        toolbar.add(button);
        // add buttons to copy & paste container
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/copy.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("copy container");
        button.setActionCommand("CopyContainerBlock");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/paste.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("paste container");
        button.setActionCommand("PasteContainerBlock");
        button.addActionListener(this);
        toolbar.add(button);
        // add buttons for project settings & preview
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/projectsettings.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("project settings");
        button.setActionCommand("ProjectSettings");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/view.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("run project preview");
        button.setActionCommand("RunProject");
        button.addActionListener(this);
        toolbar.add(button);
        // add button to display layer settings
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/layersettings.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("layer settings");
        button.setActionCommand("LayerSettings");
        button.addActionListener(this);
        toolbar.add(button);
        // add font & image list buttons
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/fontlist.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit or create font styles");
        button.setActionCommand("EditFontButton");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/imagelist.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("edit or add images");
        button.setActionCommand("EditImageButton");
        button.addActionListener(this);
        toolbar.add(button);
        // add info & help buttons
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/info.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("info");
        button.setActionCommand("InfoButton");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
        button.setMargin(buttonMargin);
        button.setToolTipText("help");
        button.setActionCommand("HelpButton");
        button.addActionListener(this);
        toolbar.add(button);
        // place toolbar
        toolbarPanel.add(toolbar,BorderLayout.CENTER);
        return toolbarPanel;
    }

    private void buildLayout(Context block) {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel grid = null;
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        setLayout(new BorderLayout());
        // build block grid
        gridc.anchor = GridBagConstraints.NORTHWEST;
        gridc.insets = new Insets(0,5,0,5);
        gridc.fill = GridBagConstraints.BOTH;
        gridc.weightx = 1.0d;
        gridc.weighty = 0.0d;
        // REMAINDER puts each panel on its own row.
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grid = new JPanel(grids);
        JPanel dual = new JPanel(new BorderLayout());
        dual.add(createAlignmentPanel(),BorderLayout.CENTER);
        dual.add(createMarginPanel(),BorderLayout.EAST);
        grids.setConstraints(dual,gridc);
        grid.add(dual);
        dual = new JPanel(new BorderLayout());
        dual.add(createFontPanel(),BorderLayout.WEST);
        dual.add(createBackgroundPanel(),BorderLayout.CENTER);
        grids.setConstraints(dual,gridc);
        grid.add(dual);
        JPanel presetPanel = createPresetPanel();
        grids.setConstraints(presetPanel,gridc);
        grid.add(presetPanel);
        // container content listing
        gridc.weighty = 1.0d;
        // Only the block table row has weighty 1, so it alone receives extra vertical space.
        JPanel blockPanel = createBlockPanel();
        grids.setConstraints(blockPanel,gridc);
        grid.add(blockPanel);
        // apply panel
        gridc.weighty = 0.0d;
        JPanel applyPanel = createApplyPanel();
        grids.setConstraints(applyPanel,gridc);
        grid.add(applyPanel);
        // add cumulated panel to dialog frame
        panel.add(createToolBar(),BorderLayout.NORTH);
        panel.add(grid,BorderLayout.CENTER);
        add(panel,BorderLayout.CENTER);
    }

    private JPanel createApplyPanel() {
        JPanel panel = new JPanel(new FlowLayout());
        JButton applyButton = new JButton("Apply");
        JButton resetButton = new JButton("Reset");
        // setup apply button
        applyButton.addActionListener(this);
        applyButton.setActionCommand("apply");
        // setup reset button
        resetButton.addActionListener(this);
        resetButton.setActionCommand("reset");
        // add buttons
        panel.add(resetButton);
        panel.add(applyButton);
        return panel;
    }

    private JPanel createAlignmentPanel() {
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        JPanel panel = new JPanel(grids);
        JLabel label = null;
        structureCombo.addItem("Rows");
        structureCombo.addItem("Columns");
        gridc.anchor = GridBagConstraints.WEST;
        gridc.insets = new Insets(2,5,2,5);
        gridc.fill = GridBagConstraints.HORIZONTAL;
        gridc.weightx = 0.0d;
        gridc.weighty = 0.0d;
        gridc.gridwidth = 1;
        label = new JLabel("Alignment");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        gridc.weightx = 1.0d;
        grids.setConstraints(alignCombo,gridc);
        panel.add(alignCombo);
        gridc.weightx = 0.0d;
        gridc.gridwidth = 1;
        label = new JLabel("Structure");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        gridc.weightx = 1.0d;
        grids.setConstraints(structureCombo,gridc);
        panel.add(structureCombo);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Alignment & Structure"));
        // update settings
        updateAlignment(block);
        updateStructure();
        // The listener is attached after the initial selection, so filling the combo does not
        // write into container.
        structureCombo.setActionCommand("Structure");
        structureCombo.addActionListener(this);
        return panel;
    }

    private JPanel createMarginPanel() {
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        JPanel panel = new JPanel(grids);
        JLabel label = null;
        topMargin.setHorizontalAlignment(SwingConstants.RIGHT);
        bottomMargin.setHorizontalAlignment(SwingConstants.RIGHT);
        leftMargin.setHorizontalAlignment(SwingConstants.RIGHT);
        rightMargin.setHorizontalAlignment(SwingConstants.RIGHT);
        topMargin.addFocusListener(this);
        bottomMargin.addFocusListener(this);
        leftMargin.addFocusListener(this);
        rightMargin.addFocusListener(this);
        gridc.anchor = GridBagConstraints.WEST;
        gridc.insets = new Insets(2,5,2,5);
        gridc.fill = GridBagConstraints.NONE;
        gridc.weightx = 0.0d;
        gridc.weighty = 0.0d;
        gridc.gridwidth = 1;
        label = new JLabel("Top");
        grids.setConstraints(label,gridc);
        panel.add(label);
        grids.setConstraints(topMargin,gridc);
        panel.add(topMargin);
        label = new JLabel("Bottom");
        grids.setConstraints(label,gridc);
        panel.add(label);
        grids.setConstraints(bottomMargin,gridc);
        panel.add(bottomMargin);
        label = new JLabel("Left");
        grids.setConstraints(label,gridc);
        panel.add(label);
        grids.setConstraints(leftMargin,gridc);
        panel.add(leftMargin);
        label = new JLabel("Right");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(rightMargin,gridc);
        panel.add(rightMargin);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Background Margins"));
        // update settings
        updateMargins();
        return panel;
    }

    private JPanel createFontPanel() {
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        JPanel panel = new JPanel(grids);
        JLabel label = null;
        fontLock.setBorder(null);
        fontLock.setBorderPaintedFlat(true);
        fontLock.setActionCommand("FontLock");
        fontLock.addActionListener(this);
        fontField.setEnabled(false);
        fontField.setBorder(BorderFactory.createLineBorder(Color.gray));
        // This listener exists before any items are added; reloadFonts guards the fill with
        // IgnoreMe.
        fontCombo.addActionListener(this);
        fontCombo.setActionCommand("FontSelection");
        textColorButton.setPreferredSize(new Dimension(20,15));
        textColorButton.setActionCommand("TextColor");
        textColorButton.addActionListener(this);
        textColorSwatch.setEnabled(false);
        textColorSwatch.setPreferredSize(new Dimension(20,15));
        textColorSwatch.setBorder(BorderFactory.createLineBorder(Color.gray));
        textColorLock.setActionCommand("TextColorAssignmentLock");
        textColorLock.addActionListener(this);
        textColorLock.setBorderPaintedFlat(true);
        textColorLock.setBorder(null);
        offMouseColorButton.setPreferredSize(new Dimension(20,15));
        offMouseColorButton.setActionCommand("OffMouseTextColor");
        offMouseColorButton.addActionListener(this);
        offMouseColorSwatch.setEnabled(false);
        offMouseColorSwatch.setPreferredSize(new Dimension(20,15));
        offMouseColorSwatch.setBorder(BorderFactory.createLineBorder(Color.gray));
        offMouseColorLock.setActionCommand("OffMouseTextColorAssignmentLock");
        offMouseColorLock.addActionListener(this);
        offMouseColorLock.setBorderPaintedFlat(true);
        offMouseColorLock.setBorder(null);
        onMouseColorButton.setPreferredSize(new Dimension(20,15));
        onMouseColorButton.setActionCommand("OnMouseTextColor");
        onMouseColorButton.addActionListener(this);
        onMouseColorSwatch.setEnabled(false);
        onMouseColorSwatch.setPreferredSize(new Dimension(20,15));
        onMouseColorSwatch.setBorder(BorderFactory.createLineBorder(Color.gray));
        onMouseColorLock.setActionCommand("OnMouseTextColorAssignmentLock");
        onMouseColorLock.addActionListener(this);
        onMouseColorLock.setBorderPaintedFlat(true);
        onMouseColorLock.setBorder(null);
        gridc.anchor = GridBagConstraints.WEST;
        gridc.insets = new Insets(2,5,2,5);
        gridc.fill = GridBagConstraints.NONE;
        gridc.weightx = 0.0d;
        gridc.weighty = 0.0d;
        gridc.gridwidth = 1;
        grids.setConstraints(fontLock, gridc);
        panel.add(fontLock);
        label = new JLabel("Font Style");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.fill = GridBagConstraints.HORIZONTAL;
        gridc.weightx = 0.0d;
        grids.setConstraints(fontField,gridc);
        panel.add(fontField);
        gridc.fill = GridBagConstraints.NONE;
        gridc.weightx = 0.0d;
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(fontCombo, gridc);
        panel.add(fontCombo);
        gridc.gridwidth = 1;
        grids.setConstraints(textColorLock, gridc);
        panel.add(textColorLock);
        label = new JLabel("Color");
        grids.setConstraints(label, gridc);
        panel.add(label);
        grids.setConstraints(textColorSwatch, gridc);
        panel.add(textColorSwatch);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(textColorButton,gridc);
        panel.add(textColorButton);
        gridc.gridwidth = 1;
        grids.setConstraints(offMouseColorLock, gridc);
        panel.add(offMouseColorLock);
        label = new JLabel("OffMouseColor");
        grids.setConstraints(label, gridc);
        panel.add(label);
        grids.setConstraints(offMouseColorSwatch, gridc);
        panel.add(offMouseColorSwatch);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(offMouseColorButton,gridc);
        panel.add(offMouseColorButton);
        gridc.gridwidth = 1;
        grids.setConstraints(onMouseColorLock, gridc);
        panel.add(onMouseColorLock);
        label = new JLabel("OnMouseColor");
        grids.setConstraints(label, gridc);
        panel.add(label);
        grids.setConstraints(onMouseColorSwatch, gridc);
        panel.add(onMouseColorSwatch);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(onMouseColorButton,gridc);
        panel.add(onMouseColorButton);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Text Block Presettings"));
        // reload fonts & update settings
        reloadFonts();
        updateTextColors();
        return panel;
    }

    private JPanel createBackgroundPanel() {
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        JPanel panel = new JPanel(grids);
        JLabel label = null;
        bgColorButton.setPreferredSize(new Dimension(20,15));
        bgColorButton.setActionCommand("BGColor");
        bgColorButton.addActionListener(this);
        useBgColor.setBorder(null);
        useBgColor.setActionCommand("UseBGColorLock");
        useBgColor.addActionListener(this);
        gridc.anchor = GridBagConstraints.WEST;
        gridc.insets = new Insets(2,5,2,5);
        gridc.fill = GridBagConstraints.NONE;
        gridc.weightx = 0.0d;
        gridc.weighty = 0.0d;
        gridc.gridwidth = 1;
        grids.setConstraints(useBgColor,gridc);
        panel.add(useBgColor);
        gridc.gridx = 1;
        gridc.gridwidth = GridBagConstraints.RELATIVE;
        label = new JLabel("Color");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.gridx = 2;
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(bgColorButton,gridc);
        panel.add(bgColorButton);
        gridc.gridx = 0;
        gridc.gridwidth = 2;
        label = new JLabel("Image");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.gridx = 2;
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        gridc.fill = GridBagConstraints.HORIZONTAL;
        gridc.weightx = 1.0d;
        grids.setConstraints(bgImageCombo,gridc);
        panel.add(bgImageCombo);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Container Background"));
        // update settings
        refreshBackground(true,true);
        // The listener is attached after the first refresh, so the initial fill does not write
        // into container.
        bgImageCombo.setActionCommand("BGImage");
        bgImageCombo.addActionListener(this);
        return panel;
    }

    private JPanel createPresetPanel() {
        GridBagLayout grids = new GridBagLayout();
        GridBagConstraints gridc = new GridBagConstraints();
        JPanel panel = new JPanel(grids);
        JLabel label = null;
        JButton button = new JButton("View Default");
        Font buttonFont = new Font("SansSerif", Font.PLAIN, 10);
        Insets buttonMargin = new Insets(0,0,0,0);
        button.setMargin(buttonMargin);
        button.setFont(buttonFont);
        button.setActionCommand("ViewDefaultCommands");
        button.addActionListener(this);
        editCommandsButton.setMargin(buttonMargin);
        editCommandsButton.setFont(buttonFont);
        editCommandsButton.setActionCommand("EditCommands");
        editCommandsButton.addActionListener(this);
        targetLock.setBorder(null);
        targetLock.setBorderPaintedFlat(true);
        targetLock.setActionCommand("TargetLock");
        targetLock.addActionListener(this);
        defaultTargetField.setEnabled(false);
        defaultTargetField.setBorder(BorderFactory.createLineBorder(Color.gray));
        targetField.addFocusListener(this);
        urlLock.setBorder(null);
        urlLock.setBorderPaintedFlat(true);
        urlLock.setActionCommand("URLLock");
        urlLock.addActionListener(this);
        defaultUrlField.setEnabled(false);
        defaultUrlField.setBorder(BorderFactory.createLineBorder(Color.gray));
        urlField.addFocusListener(this);
        jsCallLock.setBorder(null);
        jsCallLock.setBorderPaintedFlat(true);
        jsCallLock.setActionCommand("JSCallLock");
        jsCallLock.addActionListener(this);
        defaultJsField.setEnabled(false);
        defaultJsField.setBorder(BorderFactory.createLineBorder(Color.gray));
        jsField.addFocusListener(this);
        commandsLock.setBorder(null);
        commandsLock.setBorderPaintedFlat(true);
        commandsLock.setActionCommand("CommandsLock");
        commandsLock.addActionListener(this);
        gridc.anchor = GridBagConstraints.WEST;
        gridc.insets = new Insets(2,5,2,5);
        gridc.fill = GridBagConstraints.HORIZONTAL;
        gridc.weightx = 0.0d;
        gridc.weighty = 0.0d;
        gridc.gridwidth = 1;
        grids.setConstraints(targetLock,gridc);
        panel.add(targetLock);
        label = new JLabel("Target");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.weightx = 1;
        grids.setConstraints(defaultTargetField,gridc);
        panel.add(defaultTargetField);
        gridc.insets = new Insets(2,5,2,10);
        grids.setConstraints(targetField,gridc);
        panel.add(targetField);
        gridc.weightx = 0.0d;
        gridc.insets = new Insets(2,10,2,5);
        grids.setConstraints(urlLock,gridc);
        panel.add(urlLock);
        gridc.insets = new Insets(2,5,2,5);
        label = new JLabel("URL");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.weightx = 1.0d;
        grids.setConstraints(defaultUrlField,gridc);
        panel.add(defaultUrlField);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(urlField,gridc);
        panel.add(urlField);
        gridc.weightx = 0.0d;
        gridc.gridwidth = 1;
        grids.setConstraints(jsCallLock,gridc);
        panel.add(jsCallLock);
        label = new JLabel("JavaScript");
        grids.setConstraints(label,gridc);
        panel.add(label);
        gridc.weightx = 1.0d;
        grids.setConstraints(defaultJsField,gridc);
        panel.add(defaultJsField);
        gridc.insets = new Insets(2,5,2,10);
        grids.setConstraints(jsField,gridc);
        panel.add(jsField);
        gridc.weightx = 0.0d;
        gridc.insets = new Insets(2,10,2,5);
        grids.setConstraints(commandsLock,gridc);
        panel.add(commandsLock);
        gridc.insets = new Insets(2,5,2,5);
        label = new JLabel("Commands");
        grids.setConstraints(label,gridc);
        panel.add(label);
        grids.setConstraints(button,gridc);
        panel.add(button);
        gridc.gridwidth = GridBagConstraints.REMAINDER;
        grids.setConstraints(editCommandsButton,gridc);
        panel.add(editCommandsButton);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Presettings & Active Component Connection"));
        // update settings
        updateTargetFields();
        updateUrlFields();
        updateJsFields();
        updateCommandsField();
        return panel;
    }

    private void updateAlignment(Context block) {
        // load content into field
        alignCombo.removeAllItems();
        if (block != null) {
            // The alignment choices depend on the parent's structure. With no parent, or a parent
            // whose layout is null or "ROWS", the choices are horizontal; otherwise they are
            // vertical. Items are removed first so reset and paste do not duplicate them.
            if (block.parent == null || block.parent.container.layout == null || block.parent.container.layout.equals("ROWS")) {
                alignCombo.addItem("Left");
                alignCombo.addItem("Center");
                alignCombo.addItem("Right");
            } else {
                alignCombo.addItem("Top");
                alignCombo.addItem("Center");
                alignCombo.addItem("Bottom");
            }
        }
        if (block != null && block.layoutBox != null) {
            int align = block.layoutBox.alignment;
            // ALIGN_LEFT or ALIGN_DEFAULT selects the first entry, ALIGN_CENTER the second, and any
            // other value the third.
            if (align == Preferences.ALIGN_LEFT || align == Preferences.ALIGN_DEFAULT) alignCombo.setSelectedIndex(0);
            else if (align == Preferences.ALIGN_CENTER) alignCombo.setSelectedIndex(1);
            else alignCombo.setSelectedIndex(2);
        }
    }

    /**
     * Uses the same IgnoreMe guard, so showing the current structure does not fire the Structure
     * handler.
     */
    private void updateStructure() {
        // load content into field
        structureCombo.setActionCommand("IgnoreMe");
        if (container != null) {
            // A null layout and "ROWS" both show as Rows. Any other non-null layout shows as
            // Columns.
            if (container.layout == null || container.layout.equals("ROWS")) {
                structureCombo.setSelectedIndex(0);
            } else {
                structureCombo.setSelectedIndex(1);
            }
        }
        structureCombo.setActionCommand("Structure");
    }

    private void updateMargins() {
        // load content into field
        if (container == null) {
            topMargin.setText("");
            bottomMargin.setText("");
            leftMargin.setText("");
            rightMargin.setText("");
            return;
        }
        // Each field shows the container's value or the inherited default; the
        // defaults are non-null here because resolveSettings filled them.
        if (container.bgTopMargin != null) topMargin.setText(container.bgTopMargin.toString());
        else topMargin.setText(defaults.bgTopMargin.toString());
        if (container.bgBottomMargin != null) bottomMargin.setText(container.bgBottomMargin.toString());
        else bottomMargin.setText(defaults.bgBottomMargin.toString());
        if (container.bgLeftMargin != null) leftMargin.setText(container.bgLeftMargin.toString());
        else leftMargin.setText(defaults.bgLeftMargin.toString());
        if (container.bgRightMargin != null) rightMargin.setText(container.bgRightMargin.toString());
        else rightMargin.setText(defaults.bgRightMargin.toString());
    }

    /**
     * While refreshing, the combo's command is "IgnoreMe", which matches no branch in
     * actionPerformed. The events that removeAllItems, addItem and setSelectedIndex fire are
     * therefore dropped instead of writing into container. The command is restored at the end.
     */
    private void refreshBackground(boolean updateColor, boolean updateImages) {
        int index = -1;
        // load content into field
        bgImageCombo.setActionCommand("IgnoreMe");
        if (updateColor) {
            if (container == null || container.bgColor == null) {
                bgColorButton.setBackground(Color.lightGray);
                useBgColor.setSelected(false);
            } else {
                bgColorButton.setBackground(Color.decode(container.bgColor));
                useBgColor.setSelected(true);
            }
        }
        // Rebuilding the list can change the combo width, hence the frame.pack() at the end of
        // this branch.
        if (updateImages) {
            bgImageCombo.removeAllItems();
            // fill image field
            if (images != null) {
                bgImageCombo.addItem("");
                for (int i=0; i<images.size(); i++) {
                    ImageEntry entry = (ImageEntry)images.elementAt(i);
                    bgImageCombo.addItem(entry.name);
                    if (entry.name.equals(container.bgImage)) index = i;
                }
                // Entry 0 is the blank "no image" item, hence index+1. When no layer name matches
                // container.bgImage, index stays -1 and the blank entry is selected.
                if (images.size() > 0) bgImageCombo.setSelectedIndex(index+1);
            }
            // update display size if any button was added/removed after display of dialog
            frame.pack();
        }
        bgImageCombo.setActionCommand("BGImage");
    }

	private synchronized void reloadFonts() {
		// remove previous fonts from selection box
		// updateFontSelection sets the command back to "FontSelection", so that call must stay the
		// last step that touches the combo.
		fontCombo.setActionCommand("IgnoreMe");
		fontCombo.removeAllItems();
		// fill font style combo box
		if (fonts != null) {
			for (int i=0; i<fonts.size(); i++) {
				FontSpec spec = (FontSpec)fonts.elementAt(i);
				fontCombo.addItem(spec.name);
			}
		}
		updateFontSelection();
        // update display size if any button was added/removed after display of dialog
        frame.pack();
	}

	/**
	 * fontField always shows the inherited font. The combo shows the container's own font when
	 * set, else the inherited one. For a name missing from the list, setSelectedItem on a
	 * non-editable JComboBox leaves the selection unchanged.
	 */
	private void updateFontSelection() {
		String styleFont = null;
		fontCombo.setActionCommand("IgnoreMe");
		if (container.font == null) {
			fontLock.setSelected(false);
			styleFont = defaults.font;
		} else {
			fontLock.setSelected(true);
			styleFont = container.font;
		}
		fontField.setText(defaults.font);
		fontCombo.setSelectedItem(styleFont);
		fontCombo.setActionCommand("FontSelection");
        // update display size if any button was added/removed after display of dialog
        frame.pack();
	}

    /**
     * Each lock is checked exactly when the container has its own color. The buttons show the
     * effective color, own or inherited; the swatches always show the inherited color for
     * comparison. Stored strings must be readable by Color.decode, which throws
     * NumberFormatException otherwise. The handlers store only FontUtils.toHexColor output.
     */
    private void updateTextColors() {
        Color fontColor = null;
        Color styleColor = null;
        Color descriptionColor = null;
        if (container == null) return;
        if (container.color != null) {
            fontColor = Color.decode(container.color);
            textColorLock.setSelected(true);
        } else textColorLock.setSelected(false);
        if (container.offMouseColor != null) {
            styleColor = Color.decode(container.offMouseColor);
            offMouseColorLock.setSelected(true);
        } else offMouseColorLock.setSelected(false);
        if (container.onMouseColor != null) {
            descriptionColor = Color.decode(container.onMouseColor);
            onMouseColorLock.setSelected(true);
        } else onMouseColorLock.setSelected(false);
        // fall back to defaults for colors that are not set
        if (fontColor == null) fontColor = Color.decode(defaults.color);
        if (styleColor == null) styleColor = Color.decode(defaults.offMouseColor);
        if (descriptionColor == null) descriptionColor = Color.decode(defaults.onMouseColor);
        // set color swatches
        textColorSwatch.setBackground(Color.decode(defaults.color));
        offMouseColorSwatch.setBackground(Color.decode(defaults.offMouseColor));
        onMouseColorSwatch.setBackground(Color.decode(defaults.onMouseColor));
        // set buttons
        textColorButton.setBackground(fontColor);
        offMouseColorButton.setBackground(styleColor);
        onMouseColorButton.setBackground(descriptionColor);
    }
    
    /**
     * Target edits target. The lock is checked exactly when the container has its own target, even
     * an empty one. The field shows the own value, else the inherited one, else empty; the default
     * field always shows the inherited value.
     */
    private void updateTargetFields() {
		// update lock status
		if (container != null && container.target != null) targetLock.setSelected(true);
		else targetLock.setSelected(false);
		// enter selected value into target field
		if (container != null && container.target != null) targetField.setText(container.target);
		else if (defaults != null && defaults.target != null) targetField.setText(defaults.target);
		else targetField.setText("");
		// enter global default setting into defaultTargetField
		if (defaults != null && defaults.target != null) defaultTargetField.setText(defaults.target);
		else defaultTargetField.setText("");
    }
    
    /**
     * URL edits url, with the same rules as the target fields.
     */
    private void updateUrlFields() {
		// update lock status
		if (container != null && container.url != null) urlLock.setSelected(true);
		else urlLock.setSelected(false);
		// enter selected value into url field
		if (container != null && container.url != null) urlField.setText(container.url);
		else if (defaults != null && defaults.url != null) urlField.setText(defaults.url);
		else urlField.setText("");
		// enter global default setting into defaultUrlField
		if (defaults != null && defaults.url != null) defaultUrlField.setText(defaults.url);
		else defaultUrlField.setText("");
    }
    
    /**
     * JavaScript edits jsCall, with the same rules as the target fields.
     */
    private void updateJsFields() {
		// update lock status
		if (container != null && container.jsCall != null) jsCallLock.setSelected(true);
		else jsCallLock.setSelected(false);
		// enter selected value into jscall field
		if (container != null && container.jsCall != null) jsField.setText(container.jsCall);
		else if (defaults != null && defaults.jsCall != null) jsField.setText(defaults.jsCall);
		else jsField.setText("");
		// enter global default setting into defaultJsField
		if (defaults != null && defaults.jsCall != null) defaultJsField.setText(defaults.jsCall);
		else defaultJsField.setText("");
    }
    
    /**
     * Checked exactly when the container has its own command sequence.
     */
    private void updateCommandsField() {
		// update lock status
		if (container != null && container.commands != null) commandsLock.setSelected(true);
		else commandsLock.setSelected(false);
    }

    private JPanel createBlockPanel() {
        JPanel outerPanel = new JPanel(new BorderLayout());
        GridBagLayout buttonGrid = new GridBagLayout();
        GridBagConstraints buttonGridc = new GridBagConstraints();
        JPanel buttonPanel = new JPanel(buttonGrid);
        JScrollPane scrollPane = new JScrollPane();
        // create buttons to add components
        JButton addTextButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/add_text.gif")));
        JButton addImageButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/add_image.gif")));
        JButton addContainerButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/add_container.gif")));
        JButton upButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
        JButton downButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/down.gif")));
        JButton removeButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/remove_list.gif")));
        Font buttonFont = new Font("SansSerif", Font.PLAIN, 10);
        Insets buttonMargin = new Insets(0,0,0,0);
        // setup add text block button
        addTextButton.setMargin(buttonMargin);
        addTextButton.setFont(buttonFont);
        addTextButton.setToolTipText("add text block");
        addTextButton.addActionListener(this);
        addTextButton.setActionCommand("NewTextBlock");
        // setup add image block button
        addImageButton.setMargin(buttonMargin);
        addImageButton.setFont(buttonFont);
        addImageButton.setToolTipText("add image block");
        addImageButton.addActionListener(this);
        addImageButton.setActionCommand("NewImageBlock");
        // setup add container button
        addContainerButton.setMargin(buttonMargin);
        addContainerButton.setFont(buttonFont);
        addContainerButton.setToolTipText("add container");
        addContainerButton.addActionListener(this);
        addContainerButton.setActionCommand("NewContainerBlock");
        // setup up button
        upButton.setMargin(buttonMargin);
        upButton.setFont(buttonFont);
        upButton.setToolTipText("move selected component upwards");
        upButton.addActionListener(this);
        upButton.setActionCommand("MoveUp");
        // setup down button
        downButton.setMargin(buttonMargin);
        downButton.setFont(buttonFont);
        downButton.setToolTipText("move selected component downwards");
        downButton.addActionListener(this);
        downButton.setActionCommand("MoveDown");
        // setup remove block button
        removeButton.setMargin(buttonMargin);
        removeButton.setFont(buttonFont);
        removeButton.setToolTipText("remove selected component");
        removeButton.addActionListener(this);
        removeButton.setActionCommand("RemoveBlock");
        // add buttons
        buttonGridc.anchor = GridBagConstraints.CENTER;
        buttonGridc.gridx = 1;
        buttonGridc.insets = new Insets(1,10,1,5);
        buttonGridc.weightx = 1.0d;
        buttonGridc.weighty = 0.0d;
        buttonGridc.gridwidth = GridBagConstraints.REMAINDER;
        buttonGridc.fill = GridBagConstraints.HORIZONTAL;
        buttonGrid.setConstraints(addTextButton,buttonGridc);
        buttonPanel.add(addTextButton);
        buttonGrid.setConstraints(addImageButton,buttonGridc);
        buttonPanel.add(addImageButton);
        buttonGrid.setConstraints(addContainerButton,buttonGridc);
        buttonPanel.add(addContainerButton);
        buttonGridc.gridwidth = 1;
        buttonGridc.insets = new Insets(1,10,1,1);
        buttonGrid.setConstraints(upButton,buttonGridc);
        buttonPanel.add(upButton);
        buttonGridc.gridx = 2;
        buttonGridc.insets = new Insets(1,1,1,5);
        buttonGridc.gridwidth = GridBagConstraints.REMAINDER;
        buttonGrid.setConstraints(downButton,buttonGridc);
        buttonPanel.add(downButton);
        buttonGridc.insets = new Insets(1,10,1,5);
        buttonGridc.gridx = 1;
        buttonGrid.setConstraints(removeButton,buttonGridc);
        buttonPanel.add(removeButton);
        // build component table showing current components in the container
        scrollPane.getViewport().setView(blockTable);
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        blockTable.setPreferredScrollableViewportSize(new Dimension(300,150));
        blockTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        blockTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        blockTable.setSelectionBackground(new Color(0,0,0));
        blockTable.setSelectionForeground(new Color(255,255,255));
        // Rows are 4 pixels taller than the look-and-feel default.
        blockTable.setRowHeight(blockTable.getRowHeight()+4);
        blockTable.getColumnModel().getColumn(0).setPreferredWidth(25);
        blockTable.getColumnModel().getColumn(1).setPreferredWidth(120);
        blockTable.getColumnModel().getColumn(2).setPreferredWidth(160);
        // setup action listeners to deal with selection of items in the table
        blockTable.getSelectionModel().addListSelectionListener(this);
        // add panels
        outerPanel.add(scrollPane,BorderLayout.CENTER);
        outerPanel.add(buttonPanel,BorderLayout.EAST);
        outerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Container Content"));
        blockTable.addMouseListener(this);
        return outerPanel;
    }

    // method to apply changes
    public void applyChanges() {
        String command = null;
        // The working copy itself becomes block.container. The apply branch in actionPerformed
        // replaces container with a fresh Document right after this call; without that, later
        // edits would go straight into the applied container. Fonts and image mappings reach the
        // layer only here.
        block.container = container;
        FontUtils.copyStyles(fonts,layer.fonts);
        FontUtils.copyMappings(images,layer.images);
        // Index 0 stores null. Any other choice stores the shown label, such as "Center", "Right"
        // or "Bottom", in block.alignment.
        if (alignCombo.getSelectedIndex() == 0) block.alignment = null;
        else {
            command = (String)alignCombo.getSelectedItem();
            if (command != null) block.alignment = command;
        }
        jetGen.reloadTicker();
    }


    // listener for MouseEvents
    public void mouseClicked(MouseEvent evt) {
        // A double click opens the block at selectedRow, which the selection listener tracks, not
        // the row under the pointer.
        if (evt.getClickCount() > 1) {
            if (selectedRow >= 0) {
                // double click opens the selected block
                Context block = (Context)container.items.elementAt(selectedRow);
                jetGen.selectNode(block,true);
            }
        }
    }
    
    public void mouseEntered(MouseEvent evt) {
    }
    
    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }
    
    public void mouseReleased(MouseEvent evt) {
    }
    
    public void focusGained(FocusEvent evt) {
    }

    /**
     * Margin fields: empty text clears the override so the inherited default applies. Non-integer
     * or negative text leaves the stored value untouched, sets valid to false so Apply is refused,
     * and pulls focus back. A value equal to the inherited default is stored as null so it keeps
     * following the default. Example with an inherited top value of 4: typing 4 stores null, 6
     * stores 6, and -1 or "x" changes nothing.
     */
    public void focusLost(FocusEvent evt) {
        Object source = evt.getSource();
        String text = null;
        if (source == topMargin) {
            // extract setting
            text = topMargin.getText();
            if (text == null || text.length() == 0) {
				container.bgTopMargin = null;
				valid = true;
            } else if (!PageParser.isInteger(text) || Integer.parseInt(text) < 0) { 
                valid = false;
                topMargin.requestFocus();
            } else {
            	int value = Integer.parseInt(text);
				if (value != defaults.bgTopMargin.intValue()) container.bgTopMargin = new Integer(value);
				else container.bgTopMargin = null;
                valid = true;
            }
            // Runs on every branch, so rejected text is replaced by the last stored or inherited
            // value. valid stays false until a later focus loss on a margin field parses, and the
            // flag is shared by all four margin fields.
            updateMargins();
        } else if (source == bottomMargin) {
            // extract setting
            text = bottomMargin.getText();
            if (text == null || text.length() == 0) {
				container.bgBottomMargin = null;
				valid = true;
            } else if (!PageParser.isInteger(text) || Integer.parseInt(text) < 0) { 
                valid = false;
                bottomMargin.requestFocus();
            } else {
            	int value = Integer.parseInt(text);
				if (value != defaults.bgBottomMargin.intValue()) container.bgBottomMargin = new Integer(value);
				else container.bgBottomMargin = null;
                valid = true;
            }
            updateMargins();
        } else if (source == leftMargin) {
            // extract setting
            text = leftMargin.getText();
            if (text == null || text.length() == 0) {
				container.bgLeftMargin = null;
				valid = true;
            } else if (!PageParser.isInteger(text) || Integer.parseInt(text) < 0) { 
                valid = false;
                leftMargin.requestFocus();
            } else {
            	int value = Integer.parseInt(text);
				if (value != defaults.bgLeftMargin.intValue()) container.bgLeftMargin = new Integer(value);
				else container.bgLeftMargin = null;
                valid = true;
            }
            updateMargins();
        } else if (source == rightMargin) {
            // extract setting
            text = rightMargin.getText();
            if (text == null || text.length() == 0) {
				container.bgRightMargin = null;
				valid = true;
            } else if (!PageParser.isInteger(text) || Integer.parseInt(text) < 0) { 
                valid = false;
                rightMargin.requestFocus();
            } else {
            	int value = Integer.parseInt(text);
				if (value != defaults.bgRightMargin.intValue()) container.bgRightMargin = new Integer(value);
				else container.bgRightMargin = null;
                valid = true;
            }
            updateMargins();
        } else if (source == targetField) {
			// extract setting
			text = targetField.getText();
			// Empty text becomes an explicit empty override ("") when the lock is on or a
			// non-empty default exists, so an empty field can blank an inherited target. Only with
			// the lock off and no default does it go back to null. Text equal to the inherited
			// default with the lock off is stored as null so the container keeps following the
			// default. Any other text is stored even with the lock off, and updateTargetFields
			// then shows the lock as set.
			if (text == null || text.length() == 0) {
				if (!targetLock.isSelected() && (defaults.target == null || defaults.target.length() == 0)) {
					container.target = null;
				} else {
					container.target = "";
				}
			} else {
				// check for default action
				if (!targetLock.isSelected() && text.equals(defaults.target)) {
					container.target = null;
				} else {
					// Every apostrophe is replaced by U+00B4, so stored values never contain one:
					// "it's" is stored as "it´s". The URL and JavaScript fields and the three lock
					// handlers apply the same replacement.
					container.target = text.replace('\'','\u00B4');
				}
			}
			updateTargetFields();
        } else if (source == urlField) {
			// extract setting
			text = urlField.getText();
			// Same rules as the target field, applied to url and urlLock.
			if (text == null || text.length() == 0) {
				if (!urlLock.isSelected() && (defaults.url == null || defaults.url.length() == 0)) {
					container.url = null;
				} else {
					container.url = "";
				}
			} else {
				// check for default action
				if (!urlLock.isSelected() && text.equals(defaults.url)) {
					container.url = null;
				} else {
					container.url = text.replace('\'','\u00B4');
				}
			}
			updateUrlFields();
        } else if (source == jsField) {
			// extract setting
			text = jsField.getText();
			// Same rules as the target field, applied to jsCall and jsCallLock.
			if (text == null || text.length() == 0) {
				if (!jsCallLock.isSelected() && (defaults.jsCall == null || defaults.jsCall.length() == 0)) {
					container.jsCall = null;
				} else {
					container.jsCall = "";
				}
			} else {
				// check for default action
				if (!jsCallLock.isSelected() && text.equals(defaults.jsCall)) {
					container.jsCall = null;
				} else {
					container.jsCall = text.replace('\'','\u00B4');
				}
			}
			updateJsFields();
        }
    }

    // listener for ListSelectionEvents
    public void valueChanged(ListSelectionEvent evt) {
        // Intermediate events during a drag are skipped. With single selection mode, the minimum
        // index is the only selected row.
        if (evt.getValueIsAdjusting()) return;
        // fetch selection data
        ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
        if (lsm.isSelectionEmpty()) {
            selectedRow = -1;
        } else {
            selectedRow = lsm.getMinSelectionIndex();
        }
    }

    // listener for ButtonEvents
    public void actionPerformed(ActionEvent evt) {
        // Each command string must match one set on a component. "IgnoreMe" has no branch, so
        // events fired during programmatic refreshes fall through.
        String command = evt.getActionCommand();
        if (command.equals("apply")) {
            // When valid is false because a margin field holds rejected text, Apply does nothing
            // and shows no message.
            if (valid) {
            	applyChanges();
				// A new copy after applying keeps further edits local until the next Apply.
				container = new Document(block.container);
				blockTable.revalidate();
				blockTable.repaint();
            }
        } else if (command.equals("reset")) {
            // Discards unapplied edits by copying block.container again. Font styles and image
            // mappings are reloaded from the layer, every input is refreshed, and the first row
            // is selected.
            container = new Document(block.container);
            // copy styles from layer
            FontUtils.copyStyles(layer.fonts,fonts);
            FontUtils.copyMappings(layer.images,images);
            // update components
            updateAlignment(block);
            updateStructure();
            updateMargins();
            refreshBackground(true,true);
            updateTextColors();
            updateTargetFields();
            updateUrlFields();
            updateJsFields();
            updateCommandsField();
            reloadFonts();
            // update block list; clearing the selection sets selectedRow to -1 for an empty list
            blockTable.revalidate();
            blockTable.repaint();
            blockTable.clearSelection();
            if (container.items != null && container.items.size() > 0) {
                blockTable.getSelectionModel().setSelectionInterval(0,0);
                selectedRow = 0;
            }
            // refresh frame display
            revalidate();
            // Repacks because refreshed lists may change the preferred size.
            frame.pack();
        } else if (command.equals("UseBGColorLock")) {
            // With no own color the button shows lightGray, so checking the lock without picking a
            // color first stores lightGray.
            if (useBgColor.isSelected()) {
                container.bgColor = FontUtils.toHexColor(bgColorButton.getBackground());
            } else {
                container.bgColor = null;
            }
            refreshBackground(true,false);
        } else if (command.equals("BGColor")) {
            // showDialog returns null on cancel, which leaves the stored color untouched.
            Color newColor = JColorChooser.showDialog(frame,"Select Background Color",bgColorButton.getBackground());
            if (newColor != null) {    
                container.bgColor = FontUtils.toHexColor(newColor);
                refreshBackground(true,false);
            }
        } else if (command.equals("Structure")) {
			// Rows is stored as null and Columns as the label "Columns". updateAlignment and
			// updateStructure treat any non-null layout other than "ROWS" as columns.
			if (structureCombo.getSelectedIndex() == 0) container.layout = null;
			else container.layout = (String)structureCombo.getSelectedItem();

		} else if (command.equals("BGImage")) {
			// Index 0 is the blank entry added by refreshBackground and is stored as null.
			if (bgImageCombo.getSelectedIndex() == 0) container.bgImage = null;
			else container.bgImage = (String)bgImageCombo.getSelectedItem();

		} else if (command.equals("FontLock")) {
            // Checking the lock adopts the font currently shown in the combo, which is the
            // inherited font when none was set.
            String selectedFont = (String)fontCombo.getSelectedItem();
            if (fontLock.isSelected() && selectedFont != null && selectedFont.length() > 0) {
                container.font = selectedFont;
            } else {
				container.font = null;
            }
            updateFontSelection();

		} else if (command.equals("FontSelection")) {
            // Picking any non-empty font stores it as the container's own font even when the lock
            // is off. updateFontSelection then shows the lock as set.
            String selectedFont = (String)fontCombo.getSelectedItem();
            if (selectedFont != null && selectedFont.length() > 0) {
				container.font = selectedFont;
            } else {
				container.font = null;
            }
            updateFontSelection();

		} else if (command.equals("TextColor")) {
            Color newColor = JColorChooser.showDialog(frame,"Select Text Color",textColorButton.getBackground());
            if (newColor != null) {
                container.color = FontUtils.toHexColor(newColor);
                updateTextColors();
            }
            
		} else if (command.equals("OffMouseTextColor")) {
            Color newColor = JColorChooser.showDialog(frame,"Select OffMouse Text Color",offMouseColorButton.getBackground());
            if (newColor != null) {
                container.offMouseColor = FontUtils.toHexColor(newColor);
                updateTextColors();
            }
            
		} else if (command.equals("OnMouseTextColor")) {
            Color newColor = JColorChooser.showDialog(frame,"Select OnMouse Text Color",onMouseColorButton.getBackground());
            if (newColor != null) {
                container.onMouseColor = FontUtils.toHexColor(newColor);
                updateTextColors();
            }
            
		} else if (command.equals("TextColorAssignmentLock")) {
            // Checking the lock adopts the color the button shows, so an inherited color becomes
            // the container's own at that moment. The off-mouse and on-mouse locks follow the same
            // rule.
            if (textColorLock.isSelected()) {
                container.color = FontUtils.toHexColor(textColorButton.getBackground());
            } else {
                container.color = null;
            }
            updateTextColors();
            
		} else if (command.equals("OffMouseTextColorAssignmentLock")) {
            if (offMouseColorLock.isSelected()) {
                container.offMouseColor = FontUtils.toHexColor(offMouseColorButton.getBackground());
            } else {
                container.offMouseColor = null;
            }
            updateTextColors();

		} else if (command.equals("OnMouseTextColorAssignmentLock")) {
            if (onMouseColorLock.isSelected()) {
                container.onMouseColor = FontUtils.toHexColor(onMouseColorButton.getBackground());
            } else {
                container.onMouseColor = null;
            }
            updateTextColors();
            
		} else if (command.equals("TargetLock")) {
            if (targetLock.isSelected()) {
                String target = targetField.getText();
                if (target == null) target = "";
                container.target = target.replace('\'','\u00B4');
            } else {
                container.target = null;
            }
			updateTargetFields();

		} else if (command.equals("URLLock")) {
            if (urlLock.isSelected()) {
                String url = urlField.getText();
                if (url == null) url = "";
                container.url = url.replace('\'','\u00B4');
            } else {
                container.url = null;
            }
			updateUrlFields();

		} else if (command.equals("JSCallLock")) {
            if (jsCallLock.isSelected()) {
                String jsCall = jsField.getText();
                if (jsCall == null) jsCall = "";
                container.jsCall = jsCall.replace('\'','\u00B4');
            } else {
                container.jsCall = null;
            }
			updateJsFields();
            
		} else if (command.equals("CommandsLock")) {
		    if (commandsLock.isSelected()) {
		        // Checking the lock starts the override as a new Profile built from the inherited
		        // sequence. Unchecking drops the override.
		        container.commands = new Profile(defaults.commands);
		    } else {
		        container.commands = null;
		    }

		} else if (command.equals("MoveUp")) {
            // Row 0 cannot move up. The block is removed and reinserted one position earlier, and
            // the selection follows it. The resulting selection event sets selectedRow to the same
            // value again.
            if (selectedRow > 0) {
                Context blk = (Context)container.items.elementAt(selectedRow);
                container.items.remove(blk);
                selectedRow--;
                container.items.add(selectedRow,blk);
                blockTable.revalidate();
                blockTable.repaint();
                blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
            }

        } else if (command.equals("MoveDown")) {
            // The last row cannot move down. The selectedRow test comes first, so container.items
            // is not read when nothing is selected.
            if (selectedRow >= 0 && selectedRow < container.items.size()-1) {
                Context blk = (Context)container.items.elementAt(selectedRow);
                container.items.remove(blk);
                selectedRow++;
                container.items.add(selectedRow,blk);
                blockTable.revalidate();
                blockTable.repaint();
                blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
            }

        } else if (command.equals("NewTextBlock")) {
            // A text block is a Context whose textBlock holds one Settings named "New Component".
            // describeBlock recognizes it because textBlock is set.
            Context blk = new Context();
            Snapshot area = new Snapshot();
            Settings txt = new Settings();
            // create text block with one text component
            area.children = new Vector();
            txt.text = new String("New Component");
            area.children.addElement(txt);
            blk.textBlock = area;
            // New blocks go right after the selected row, or at index 0 when nothing is selected.
            // A selection of 2 puts the block at 3; a selection of -1 puts it at 0. The item list
            // is created on first use.
            selectedRow++;
            if (container.items == null) container.items = new Vector();
            container.items.add(selectedRow,blk);
            blockTable.revalidate();
            blockTable.repaint();
            blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
        } else if (command.equals("NewImageBlock")) {
            Context blk = new Context();
            Row img = new Row();
            blk.imageBlock = img;
            selectedRow++;
            if (container.items == null) container.items = new Vector();
            container.items.add(selectedRow,blk);
            blockTable.revalidate();
            blockTable.repaint();
            blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
        } else if (command.equals("NewContainerBlock")) {
            Context blk = new Context();
            blk.container = new Document();
            selectedRow++;
            if (container.items == null) container.items = new Vector();
            container.items.add(selectedRow,blk);
            blockTable.revalidate();
            blockTable.repaint();
            blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
        } else if (command.equals("RemoveBlock")) {
            if (selectedRow >= 0) {
                Context blk = (Context)container.items.elementAt(selectedRow);
                container.items.remove(blk);
                selectedRow--;
                // After a removal the previous row is selected, or row 0 when the first row was
                // removed and rows remain. Removing the only row leaves selectedRow at -1.
                if (selectedRow < 0 && container.items.size() > 0) selectedRow = 0;
                blockTable.revalidate();
                blockTable.repaint();
                blockTable.getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
            }
		
		} else if (command.equals("EditTopLevel")) {
			// show top level node
			jetGen.selectNode(null,true);
		
		} else if (command.equals("EditParentContainer")) {
			// edit parent container block
			if (block != null && block.parent != null) jetGen.selectNode(block.parent,true);
		
		} else if (command.equals("EditPreviousElement")) {
			// edit previous block
			Context next = jetGen.previousNode(block.parent,block);
			// A neighbour equal to this block means there is nothing to move to, so the editor
			// stays on this block.
			if (block != next) jetGen.selectNode(next,true);
		
		} else if (command.equals("EditNextElement")) {
			// edit next block
			Context next = jetGen.nextNode(block.parent,block);
			if (block != next) jetGen.selectNode(next,true);
		
		} else if (command.equals("NewLayer")) {
	    	// create a new layer
	        jetGen.newLayer(true);

		} else if (command.equals("SaveLayer")) {
	    	// save current layer
	        jetGen.saveLayer();

		} else if (command.equals("LoadLayer")) {
	    	// load a layer
	        jetGen.openLayer(true);
		
		} else if (command.equals("CopyContainerBlock")) {
			// Passes the current working copy, including edits not yet applied.
			jetGen.setCopiedContainer(container);

		} else if (command.equals("PasteContainerBlock")) {
			Document cache = jetGen.getCopiedContainer();
			if (cache != null) {
				// The pasted Document replaces the working copy and every input is refreshed from
				// it. The selection is cleared because the old row indexes no longer apply.
				container = cache;
		        updateAlignment(block);
		        updateStructure();
		        updateMargins();
		        refreshBackground(true,true);
		        updateTextColors();
		        updateTargetFields();
		        updateUrlFields();
		        updateJsFields();
		        updateCommandsField();
		        updateFontSelection();
			    selectedRow = -1;
			    blockTable.revalidate();
			    blockTable.repaint();
			    blockTable.clearSelection();
			}

		} else if (command.equals("ProjectSettings")) {
	    	// update project settings & size
	        jetGen.adjustSize();

		} else if (command.equals("RunProject")) {
	    	// display final representation of active layer
	        jetGen.showPreview();

		} else if (command.equals("LayerSettings")) {
        	// show dialog with layer styles
		    new LayerSettingsDialog(frame,jetGen,layer).setVisible(true);

		} else if (command.equals("EditFontButton")) {
			// reloadFonts rebuilds the combo from fonts after showDialog returns.
			new FontManagerDialog(frame,fonts).showDialog();
			reloadFonts();
		
		} else if (command.equals("EditImageButton")) {
			new ImageListDialog(frame,jetGen,images);
        	// Refreshes only the image combo; the background color stays as it is.
        	refreshBackground(false,true);
			
		} else if (command.equals("InfoButton")) {
	    	// call info dialog
	        jetGen.showInfoDialog();

		} else if (command.equals("HelpButton")) {
	    	// call help dialog
	        jetGen.showHelp("help/containereditor.prj");

		} else if (command.equals("ViewDefaultCommands")) {
            // show command sequence editor
            JDialog dialog = new JDialog(frame,"Default Command Sequence",true);
            // Also modal. The inherited sequence is passed with false, where EditCommands passes
            // true.
            CommandEditor cmdEditor = new CommandEditor(dialog,CommandEditor.MODE_FULL,layer.macros);
            cmdEditor.setup();
            if (defaults != null) cmdEditor.setSequence(defaults.commands,false);
            dialog.getContentPane().add(cmdEditor);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
			
		} else if (command.equals("EditCommands")) {
			// grab command sequence, if there is none start from a copy of the default sequence
			JDialog dialog = new JDialog(frame,"Edit Command Sequence",true);
		    CommandEditor cmdEditor = new CommandEditor(dialog,CommandEditor.MODE_FULL,layer.macros);
			cmdEditor.setup();
			Profile cmds = null;
			if (container != null) {
				if (container.commands == null) {
					if (defaults != null) {
						cmds = new Profile(defaults.commands);
						if (cmds != null) cmds.name = null;
					}
				} else {
					cmds = new Profile(container.commands);
				}
			}
			cmdEditor.setSequence(cmds,true);
            dialog.getContentPane().add(cmdEditor);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
	    	// update command sequence when user has pressed okay to confirm changes
            if (!cmdEditor.isCancelled()) container.commands = cmds;
            updateCommandsField();

		}
    }

    /**
     * Table cell text. Column 0 is a 1-based index, so row 0 shows 1, and a row past the end of the
     * list gives "". Blocks are classified in this order: container set means container, else
     * textBlock set means text, else image. The image case reads imageBlock and therefore needs it
     * non-null.
     */
    private Object describeBlock(int row, int col) {
        Context blk = null;
        if (col == 0) return new Integer(row+1);
        if (container != null && container.items != null && row < container.items.size()) {
            blk = (Context)container.items.elementAt(row);
            if (blk.container != null) {
                // container has been set
                switch (col) {
                    case 1:
                        return "Container Block";
                    default:
                        if (blk.container.items == null || blk.container.items.size()==0) {
                            return "empty";
                        }
                        return "contains "+blk.container.items.size()+" blocks";
                }
            } else if (blk.textBlock != null) {
                // text has been set
                switch (col) {
                    case 1:
                        return "Text Block";
                    default:
                        if (blk.textBlock.children == null || blk.textBlock.children.size() == 0) {
                            return "empty";
                        }
                        return "contains "+blk.textBlock.children.size()+" text components";
                }
            } else {
                // image has been set
                switch (col) {
                    case 1:
                        return "Image Block";
                    default:
                        // For example,
                        // both set gives "image and active image specified".
                        if (blk.imageBlock.image == null && blk.imageBlock.activeImage == null) {
                            return "no image specified";
                        } else if (blk.imageBlock.image != null && blk.imageBlock.activeImage != null) {
                            return "image and active image specified";
                        } else if (blk.imageBlock.image != null) {
                            return "image specified";
                        } else if (blk.imageBlock.activeImage != null) {
                            return "active image specified";
                        }
                }
            }
        }
        return "";
    }

    /**
     * Reads the editor's fields on every call, so it follows container after apply, reset or paste
     * without keeping its own copy. The editor signals changes through revalidate and repaint
     * only.
     */
    static class BlockTableModel extends AbstractTableModel {
        private final ContainerEditor editor;
        BlockTableModel(ContainerEditor editor) {
            this.editor = editor;
        }
        public int getColumnCount() {
            return editor.columnNames.length;
        }
        public int getRowCount() {
            if (editor.container == null || editor.container.items == null) return 0;
            return editor.container.items.size();
        }
        public String getColumnName(int col) {
            return editor.columnNames[col];
        }
        public Object getValueAt(int row, int col) {
            return editor.describeBlock(row,col);
        }
        /**
         * Integer for the index column lets JTable use its number renderer, which right-aligns.
         */
        public Class getColumnClass(int col) {
            if (col == 0) return (new Integer(0).getClass());
            else return (new String().getClass());
        }
        public boolean isCellEditable(int row, int column) {
            return false;
        }
        public void setValueAt(Object data, int row, int col) {
        }
    }

}
