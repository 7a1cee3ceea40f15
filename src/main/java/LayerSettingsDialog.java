/*
 * Modal dialog that edits one layer's TickerSettings: base width, reload interval and file,
 * scrolling mode, twelve event macros and a list of named free macros. The constructor copies the
 * caller's settings into the working object layer, and the panels and handlers read and write that
 * copy. Accept copies it back into originalLayer through copyLayer, while Cancel or closing the
 * window only disposes the dialog. Text fields are checked and stored when they lose focus. Event
 * macros are edited in a nested modal CommandEditor dialog. Free macros move between layer.macros,
 * the name list and an embedded editor through refreshFreeMacroList and valueChanged, with
 * selectedMacroIndex and currentMacro as the shared state behind the Add, Modify, Clear and Remove
 * buttons.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is the listener for all of its own controls. actionPerformed tells them apart only by
 * the action command string set on each button, box and combo box, so a new control needs its own
 * command and a matching branch there.
 */
public class LayerSettingsDialog extends JDialog 
  implements ActionListener, ListSelectionListener, FocusListener, MouseListener {
  /**
   * Owner of this dialog, of the nested macro dialog and of the file chooser; dialogs are centred
   * on it.
   */
  private JFrame parentFrame = null;
  private JetGen jetGen = null;
  /**
   * The caller's settings object. It is written only by Accept, through copyLayer.
   */
  private TickerSettings originalLayer = null;
  /**
   * Working copy that every field, box and editor in the dialog reads and changes. The free macro
   * list and editor index into layer.macros, so that list must be non-null when the panels are
   * built.
   */
  private TickerSettings layer = new TickerSettings();
  private JTextField baseWidthField            = new JTextField( 5);
  private JTextField reloadIntervalField       = new JTextField( 5);
  private JTextField layerFileField            = new JTextField(20);
  private JComboBox scrollingModeBox           = new JComboBox();
  /**
   * Each box is ticked only when the matching event macro in layer has a value or at least one
   * command. Clicking a box can only clear a macro; macros are created through the Edit buttons.
   */
  JCheckBox initMacroBox                       = new JCheckBox();
  JCheckBox mouseEnterMacroBox                 = new JCheckBox();
  JCheckBox mouseExitMacroBox                  = new JCheckBox();
  JCheckBox mouseOnLinkMacroBox                = new JCheckBox();
  JCheckBox mouseOffLinkMacroBox               = new JCheckBox();
  JCheckBox mousePressedMacroBox               = new JCheckBox();
  JCheckBox mouseReleasedMacroBox              = new JCheckBox();
  JCheckBox reloadRequestMacroBox              = new JCheckBox();
  JCheckBox reloadIndicationMacroBox           = new JCheckBox();
  JCheckBox showLayerMacroBox                  = new JCheckBox();
  JCheckBox hideLayerMacroBox                  = new JCheckBox();
  JCheckBox layerResizedMacroBox               = new JCheckBox();
  /**
   * Holds only the macro names, in the same order as layer.macros, so a list row number is also an
   * index into layer.macros.
   */
  private DefaultListModel freeMacroModel      = new DefaultListModel();
  private JList freeMacroList                  = new JList(freeMacroModel);
  /**
   * Index into layer.macros of the selected free macro, or -1 when nothing is selected.
   */
  private int selectedMacroIndex               = -1;
  /**
   * Embedded editor for free macros. It is created in buildFreeMacroPanel and stays null until
   * then, so refreshFreeMacroList can run only after that point.
   */
  private CommandEditor freeMacroEditor        = null; 
  /**
   * The Profile shown in the free macro editor: a copy of the selected entry, or a blank one after
   * Clear. Add inserts this object itself into layer.macros.
   */
  private Profile currentMacro                 = new Profile();

  /**
   * Order matters here. The working copy must be filled before buildContentPane, because the panel
   * builders read layer to set the initial fields and boxes and hand layer.macros to the editor.
   * The constructor only builds, packs and centres the dialog; it does not make it visible.
   */
  public LayerSettingsDialog(JFrame parentFrame, JetGen jetGen, TickerSettings originalLayer) {
    super(parentFrame, "Layer Settings", true);
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.parentFrame = parentFrame;
    this.jetGen = jetGen;
    this.originalLayer = originalLayer;
    copyLayer(originalLayer, layer);
    buildContentPane();
    pack();
	setLocationRelativeTo(parentFrame);
    
  }
  
  	/**
	 * Copies TickerSettings object
	 * 
	 * @param	source	source layer object
	 * @param	target	target layer object
	 */
	private void copyLayer(TickerSettings source, TickerSettings target) {
		
		// If either side is null, the whole copy does nothing.
		if ((source == null) || (target == null)) return;
		target.scrollingMode    = source.scrollingMode;
		target.baseWidth         = source.baseWidth;
		// Strings and event macros are given new objects. Afterwards, setting or nulling a field
		// on one settings object leaves the other's field unchanged.
		if (source.reloadInterval != null)
			target.reloadInterval  = new String(source.reloadInterval);
		else
			target.reloadInterval  = null;
		if (source.reloadFile != null)
			target.reloadFile  = new String(source.reloadFile);
		else
			target.reloadFile  = null;
		// blocks, images and fonts are assigned by reference, so both settings objects point to
		// the same objects afterwards. This dialog never changes them.
		target.blocks       = source.blocks;
		target.images       = source.images;
		target.fonts         = source.fonts;
		if (source.init != null)
			target.init       = new Profile(source.init);
		else
			target.init = null;
		if (source.mouseOnLink != null)
			target.mouseOnLink     = new Profile(source.mouseOnLink);
		else
			target.mouseOnLink = null;
		if (source.mouseOffLink != null)
			target.mouseOffLink      = new Profile(source.mouseOffLink);
		else
			target.mouseOffLink = null;
		if (source.mousePressed != null)
			target.mousePressed       = new Profile(source.mousePressed);
		else
			target.mousePressed = null;
		if (source.mouseReleased != null)
			target.mouseReleased      = new Profile(source.mouseReleased);
		else
			target.mouseReleased = null;
		if (source.mouseEnter != null)
			target.mouseEnter          = new Profile(source.mouseEnter);
		else
			target.mouseEnter = null;
		if (source.mouseExit != null)
			target.mouseExit        = new Profile(source.mouseExit);
		else
			target.mouseExit = null;
		if (source.reloadRequest != null)
			target.reloadRequest        = new Profile(source.reloadRequest);
		else
			target.reloadRequest = null;
		if (source.reloadIndication != null)
			target.reloadIndication          = new Profile(source.reloadIndication);
		else
			target.reloadIndication = null;
		if (source.showLayer != null)
			target.showLayer         = new Profile(source.showLayer);
		else
			target.showLayer = null;
		if (source.hideLayer != null)
			target.hideLayer        = new Profile(source.hideLayer);
		else
			target.hideLayer = null;
		if (source.layerResized != null)
			target.layerResized        = new Profile(source.layerResized);
		else
			target.layerResized = null;
		// The target's own macro list is emptied and refilled rather than replaced. Its identity
		// stays the same, and the editors hold that reference. When either list is null the target
		// list is left as it was.
		if ((source.macros != null) && (target.macros != null)) {
		  target.macros.removeAllElements();
		  for (int i = 0; i < source.macros.size(); i++) {
		    Profile item = (Profile) source.macros.elementAt(i);
		    target.macros.addElement(new Profile(item));
		  }
		}
    }

  /**
   * The four panels stack in a single column. REMAINDER ends the row after each one, so General,
   * Event Macros, Free Macros and the buttons each take a full row.
   */
  private void buildContentPane() {
    JPanel panel = null;
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    getContentPane().setLayout(gridBag);
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weighty = 0.0;
    // The first three panels fill horizontally to a common width.
    panel = buildGeneralPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    panel = buildEventMacroPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    panel = buildFreeMacroPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    // The button panel switches to CENTER with no fill, so it keeps its preferred size and sits in
    // the middle.
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    panel = buildButtonPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
}
  /**
   * Cancel is added first, so it sits to the left of Accept in the one-row grid. Both buttons
   * report to actionPerformed.
   */
  private JPanel buildButtonPanel() {
    JPanel panel = new JPanel(new GridLayout(1, 2));
    JButton acceptButton = new JButton("Accept");
    JButton cancelButton = new JButton("Cancel");

    acceptButton.setActionCommand("Accept");
    acceptButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    panel.add(cancelButton);
    panel.add(acceptButton);
    return panel;
    }

  /**
   * Builds three rows: base width with its unit, then reload interval with its unit, the reload
   * file and the chooser button, then the scrolling mode box. The values typed here reach layer
   * through focusLost, and the chooser button reaches it through actionPerformed.
   */
  private JPanel buildGeneralPanel() {
    JPanel panel = null;
    JLabel label = null;
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    ImageIcon openIcon = new ImageIcon(ClassLoader.getSystemResource("icons/open.gif"));
    JButton openButton = null;
    
    panel = new JPanel(gridBag);
    openButton = new JButton(openIcon);
    openButton.setMargin(new Insets(0, 0, 0, 0));
    openButton.setToolTipText("select layer file");
    openButton.setActionCommand("TextFileChooser");
    openButton.addActionListener(this);
    baseWidthField.setHorizontalAlignment(SwingConstants.RIGHT);
    baseWidthField.addFocusListener(this);
    reloadIntervalField.setHorizontalAlignment(SwingConstants.RIGHT);
    reloadIntervalField.addFocusListener(this);
    layerFileField.addFocusListener(this);
    scrollingModeBox.addItem("TICKER");
    scrollingModeBox.addItem("NORMAL");
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Within a row, gridwidth 1 places cells side by side, and REMAINDER on a cell makes it the
    // last in its row.
    gridBagConstraints.gridwidth = 1;
    label = new JLabel("Base Width");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBag.setConstraints(baseWidthField, gridBagConstraints);
    panel.add(baseWidthField);
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    label = new JLabel("units");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBagConstraints.gridwidth = 1;
    label = new JLabel("Reload Interval");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBag.setConstraints(reloadIntervalField, gridBagConstraints);
    panel.add(reloadIntervalField);
    label = new JLabel("seconds");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    // The wider left inset separates the reload file group from the interval on the same row.
    gridBagConstraints.insets = new Insets(2, 20, 2, 5);
    label = new JLabel("Reload Layer");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Only the file field has a horizontal weight, so it takes all extra width when the dialog
    // grows.
    gridBagConstraints.weightx = 1.0;
    gridBag.setConstraints(layerFileField, gridBagConstraints);
    panel.add(layerFileField);
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(openButton, gridBagConstraints);
    panel.add(openButton);
    gridBagConstraints.gridwidth = 1;
    label = new JLabel("Scrolling Mode");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBag.setConstraints(scrollingModeBox, gridBagConstraints);
    panel.add(scrollingModeBox);
    // Initial values are repaired in layer itself, not only in the fields. A base width of 0 or
    // less becomes 100. A reload interval that PageParser.isInteger rejects becomes null, and the
    // field is left empty. The lower bound of 5 is applied only in focusLost.
    if (layer.baseWidth <= 0) layer.baseWidth = 100;
    baseWidthField.setText(new Integer(layer.baseWidth).toString());
    if (!PageParser.isInteger(layer.reloadInterval))
    	layer.reloadInterval = null;
    if (layer.reloadInterval != null)
    	reloadIntervalField.setText(layer.reloadInterval);
    if (layer.reloadFile != null)
    	layerFileField.setText(layer.reloadFile);
    // scrollingMode must be non-null here. Any value other than "NORMAL" selects TICKER.
    if (layer.scrollingMode.equals("NORMAL"))
    	scrollingModeBox.setSelectedIndex(1);
    else
    	scrollingModeBox.setSelectedIndex(0);
    // The listener is attached after the initial selection is set. Because setSelectedIndex on a
    // JComboBox sends an action event, this order keeps the setup from sending a "ScrollingMode"
    // command.
    scrollingModeBox.setActionCommand("ScrollingMode");
    scrollingModeBox.addActionListener(this);
    panel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), "General Settings")); 
    return panel;
  }
  
  /**
   * Builds twelve entries, each made of a check box, a label and an Edit button, four entries to a
   * row. The boxes start ticked when layer already holds the macro, and the buttons open editMacro
   * through actionPerformed.
   */
  private JPanel buildEventMacroPanel() {
    JPanel panel = null;
    JLabel label = null;
    JButton button = null;
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
    Insets smallMargin = new Insets(0, 2, 0, 2);
    
    panel = new JPanel(gridBag);
    // Every box gets the same three settings: no border, its own action command, and this dialog
    // as listener. A later setSelected call does not send an action event, so the handlers can set
    // the boxes without calling themselves again.
    initMacroBox.setBorder(null);
    initMacroBox.setActionCommand("InitMacroCheckBox");
    initMacroBox.addActionListener(this);
    mouseEnterMacroBox.setBorder(null);
    mouseEnterMacroBox.setActionCommand("MouseEnterMacroCheckBox");
    mouseEnterMacroBox.addActionListener(this);
    mouseExitMacroBox.setBorder(null);
    mouseExitMacroBox.setActionCommand("MouseExitMacroCheckBox");
    mouseExitMacroBox.addActionListener(this);
    mouseOnLinkMacroBox.setBorder(null);
    mouseOnLinkMacroBox.setActionCommand("MouseOnLinkMacroCheckBox");
    mouseOnLinkMacroBox.addActionListener(this);
    mouseOffLinkMacroBox.setBorder(null);
    mouseOffLinkMacroBox.setActionCommand("MouseOffLinkMacroCheckBox");
    mouseOffLinkMacroBox.addActionListener(this);
    mousePressedMacroBox.setBorder(null);
    mousePressedMacroBox.setActionCommand("MousePressedMacroCheckBox");
    mousePressedMacroBox.addActionListener(this);
    mouseReleasedMacroBox.setBorder(null);
    mouseReleasedMacroBox.setActionCommand("MouseReleasedMacroCheckBox");
    mouseReleasedMacroBox.addActionListener(this);
    reloadRequestMacroBox.setBorder(null);
    reloadRequestMacroBox.setActionCommand("ReloadRequestMacroCheckBox");
    reloadRequestMacroBox.addActionListener(this);
    reloadIndicationMacroBox.setBorder(null);
    reloadIndicationMacroBox.setActionCommand("ReloadIndicationMacroCheckBox");
    reloadIndicationMacroBox.addActionListener(this);
    showLayerMacroBox.setBorder(null);
    showLayerMacroBox.setActionCommand("ShowLayerMacroCheckBox");
    showLayerMacroBox.addActionListener(this);
    hideLayerMacroBox.setBorder(null);
    hideLayerMacroBox.setActionCommand("HideLayerMacroCheckBox");
    hideLayerMacroBox.addActionListener(this);
    layerResizedMacroBox.setBorder(null);
    layerResizedMacroBox.setActionCommand("LayerResizedMacroCheckBox");
    layerResizedMacroBox.addActionListener(this);
    
    // A macro counts as present when its value is non-null or it has at least one command. The same
    // test decides the boxes after each edit.
    if ((layer.init != null) &&
        ((layer.init.value != null) ||
        ((layer.init.commands != null) && (layer.init.commands.size() > 0)))) {
      initMacroBox.setSelected(true);
    }
    if ((layer.mouseEnter != null) &&
        ((layer.mouseEnter.value != null) ||
        ((layer.mouseEnter.commands != null) && (layer.mouseEnter.commands.size() > 0)))) {
      mouseEnterMacroBox.setSelected(true);
    }
    if ((layer.mouseExit != null) &&
        ((layer.mouseExit.value != null) ||
        ((layer.mouseExit.commands != null) && (layer.mouseExit.commands.size() > 0)))) {
      mouseExitMacroBox.setSelected(true);
    }
    if ((layer.mouseOnLink != null) &&
        ((layer.mouseOnLink.value != null) ||
        ((layer.mouseOnLink.commands != null) && (layer.mouseOnLink.commands.size() > 0)))) {
      mouseOnLinkMacroBox.setSelected(true);
    }
    if ((layer.mouseOffLink != null) &&
        ((layer.mouseOffLink.value != null) ||
        ((layer.mouseOffLink.commands != null) && (layer.mouseOffLink.commands.size() > 0)))) {
      mouseOffLinkMacroBox.setSelected(true);
    }
    if ((layer.mousePressed != null) &&
        ((layer.mousePressed.value != null) ||
        ((layer.mousePressed.commands != null) && (layer.mousePressed.commands.size() > 0)))) {
      mousePressedMacroBox.setSelected(true);
    }
    if ((layer.mouseReleased != null) &&
        ((layer.mouseReleased.value != null) ||
        ((layer.mouseReleased.commands != null) && (layer.mouseReleased.commands.size() > 0)))) {
      mouseReleasedMacroBox.setSelected(true);
    }
    if ((layer.reloadRequest != null) &&
        ((layer.reloadRequest.value != null) ||
        ((layer.reloadRequest.commands != null) && (layer.reloadRequest.commands.size() > 0)))) {
      reloadRequestMacroBox.setSelected(true);
    }
    if ((layer.reloadIndication != null) &&
        ((layer.reloadIndication.value != null) ||
        ((layer.reloadIndication.commands != null) && (layer.reloadIndication.commands.size() > 0)))) {
      reloadIndicationMacroBox.setSelected(true);
    }
    if ((layer.showLayer != null) &&
        ((layer.showLayer.value != null) ||
        ((layer.showLayer.commands != null) && (layer.showLayer.commands.size() > 0)))) {
      showLayerMacroBox.setSelected(true);
    }
    if ((layer.hideLayer != null) &&
        ((layer.hideLayer.value != null) ||
        ((layer.hideLayer.commands != null) && (layer.hideLayer.commands.size() > 0)))) {
      hideLayerMacroBox.setSelected(true);
    }
    if ((layer.layerResized != null) &&
        ((layer.layerResized.value != null) ||
        ((layer.layerResized.commands != null) && (layer.layerResized.commands.size() > 0)))) {
      layerResizedMacroBox.setSelected(true);
    }
    // Row layout: Init, Layer Resized, Reload Request and Reload Indication; then Mouse Enter,
    // Mouse Exit, Mouse On Link and Mouse Off Link; then Mouse Pressed, Mouse Released, Show Layer
    // and Hide Layer. REMAINDER on each fourth Edit button ends the row.
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = new Insets(2, 5, 2, 0);
    gridBagConstraints.gridwidth = 1;
    gridBag.setConstraints(initMacroBox, gridBagConstraints);
    panel.add(initMacroBox);
    label = new JLabel("Init");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    // The "...MacroButton" commands go to the branches in actionPerformed that call editMacro and
    // then update the matching box.
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("InitMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    // A left inset of 20 on a box that does not start a row separates its entry from the one
    // before it.
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(layerResizedMacroBox, gridBagConstraints);
    panel.add(layerResizedMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Layer Resized");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("LayerResizedMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(reloadRequestMacroBox, gridBagConstraints);
    panel.add(reloadRequestMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Reload Request");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("ReloadRequestMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(reloadIndicationMacroBox, gridBagConstraints);
    panel.add(reloadIndicationMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Reload Indication");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("ReloadIndicationMacroButton");
    button.addActionListener(this);
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 5, 2, 0);
    gridBagConstraints.gridwidth = 1;
    gridBag.setConstraints(mouseEnterMacroBox, gridBagConstraints);
    panel.add(mouseEnterMacroBox);
    label = new JLabel("Mouse Enter");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MouseEnterMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(mouseExitMacroBox, gridBagConstraints);
    panel.add(mouseExitMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Mouse Exit");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MouseExitMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(mouseOnLinkMacroBox, gridBagConstraints);
    panel.add(mouseOnLinkMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Mouse On Link");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MouseOnLinkMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(mouseOffLinkMacroBox, gridBagConstraints);
    panel.add(mouseOffLinkMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Mouse Off Link");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MouseOffLinkMacroButton");
    button.addActionListener(this);
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 5, 2, 0);
    gridBagConstraints.gridwidth = 1;
    gridBag.setConstraints(mousePressedMacroBox, gridBagConstraints);
    panel.add(mousePressedMacroBox);
    label = new JLabel("Mouse Pressed");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MousePressedMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(mouseReleasedMacroBox, gridBagConstraints);
    panel.add(mouseReleasedMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Mouse Released");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("MouseReleasedMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(showLayerMacroBox, gridBagConstraints);
    panel.add(showLayerMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Show Layer");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("ShowLayerMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    gridBagConstraints.insets = new Insets(2, 20, 2, 0);
    gridBag.setConstraints(hideLayerMacroBox, gridBagConstraints);
    panel.add(hideLayerMacroBox);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Hide Layer");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("HideLayerMacroButton");
    button.addActionListener(this);
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    panel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), "Event Macros")); 
    return panel;
  }

  /**
   * Lays out the name list in the centre, the embedded editor on the east side and the four
   * buttons below. The editor works on currentMacro, and the list and buttons work on
   * layer.macros.
   */
  private JPanel buildFreeMacroPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane();
    JPanel sideButtonPanel = new JPanel(new GridLayout(0, 4));
    JButton clearButton = new JButton("Clear");
    JButton addButton = new JButton("Add");
    JButton modifyButton = new JButton("Modify");
    JButton removeButton = new JButton("Remove");
    Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
    Insets smallMargin = new Insets(0, 0, 0, 0);
    // The small preferred size keeps the list from setting the panel's size. BorderLayout gives
    // the centre whatever room the editor and the button row leave.
    scrollPane.setPreferredSize(new Dimension(10, 10));
    scrollPane.getViewport().setView(freeMacroList);
    scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    // Single selection lets selectedMacroIndex describe the whole selection as one index.
    freeMacroList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    freeMacroList.setVisibleRowCount(3);
    // The listener is attached before the refresh below, so the first selection made there already
    // loads a copy of that macro into the editor through valueChanged.
    freeMacroList.addListSelectionListener(this);
    clearButton.setMargin(smallMargin);
    clearButton.setFont(smallFont);
    clearButton.setActionCommand("ClearFreeMacro");
    clearButton.addActionListener(this);
    addButton.setMargin(smallMargin);
    addButton.setFont(smallFont);
    addButton.setActionCommand("AddFreeMacro");
    addButton.addActionListener(this);
    modifyButton.setMargin(smallMargin);
    modifyButton.setFont(smallFont);
    modifyButton.setActionCommand("ModifyFreeMacro");
    modifyButton.addActionListener(this);
    removeButton.setMargin(smallMargin);
    removeButton.setFont(smallFont);
    removeButton.setActionCommand("RemoveFreeMacro");
    removeButton.addActionListener(this);
    // GridLayout(0, 4) places the four buttons in one row in the order Add, Modify, Clear, Remove.
    sideButtonPanel.add(addButton);
    sideButtonPanel.add(modifyButton);
    sideButtonPanel.add(clearButton);
    sideButtonPanel.add(removeButton);
    sideButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    // The editor receives the same macro list that the list shows.
    freeMacroEditor = new CommandEditor(parentFrame,CommandEditor.MODE_BARE, layer.macros);
    freeMacroEditor.setup();
    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(freeMacroEditor, BorderLayout.EAST);
    panel.add(sideButtonPanel, BorderLayout.SOUTH); 
    // This must run after freeMacroEditor is created, because an empty list is shown through the
    // editor.
    refreshFreeMacroList(0);
    // This catches clicks on the row that is already selected; such clicks do not change the
    // selection, so valueChanged never reports them.
    freeMacroList.addMouseListener(this);
    panel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), "Free Macros")); 
    return panel;
  }
  
  /**
   * Rebuilds the list from layer.macros and selects selectIndex. If that index is past the end, the
   * first entry is selected instead. Example: with 2 entries, selectIndex 5 selects 0. An empty
   * list shows currentMacro in the editor and sets the index to -1.
   */
  private void refreshFreeMacroList(int selectIndex) {
    Profile item = null;
    // Rows are rebuilt in layer.macros order, so row i shows the name of layer.macros entry i.
    freeMacroModel.removeAllElements();
    for (int i = 0; i < layer.macros.size(); i++) {
      item = (Profile) layer.macros.elementAt(i);
      freeMacroModel.addElement(item.name);
    }
    if (layer.macros.size() > 0) {
      if (layer.macros.size() > selectIndex) {
        selectedMacroIndex = selectIndex;
        // Changing the selection makes valueChanged set currentMacro to a copy of that entry and
        // show it in the editor.
        freeMacroList.setSelectedIndex(selectIndex);
      } else {
        selectedMacroIndex = 0;
        freeMacroList.setSelectedIndex(0);
      }
    } else {
      // With no entries there is nothing to select, so the editor is given currentMacro directly.
      freeMacroEditor.setSequence(currentMacro, true);
      selectedMacroIndex = -1;
    }
    // Resizes the dialog to fit, because the list and editor contents may have changed size.
    pack();
  }
  
  /**
   * Opens a modal dialog over parentFrame with a named-mode CommandEditor, and waits at setVisible
   * until that dialog closes. The editor works on a copy of the macro, or on a new blank Profile
   * when there is none yet. A cancel returns the argument unchanged, which may be null. Any other
   * close returns the edited copy, and the caller then decides whether that copy counts as
   * present.
   */
  private Profile editMacro(Profile macroItem, String title) {
    JDialog dialog = new JDialog(parentFrame, "Edit Event Macro", true);
	CommandEditor editor = new CommandEditor(dialog,CommandEditor.MODE_NAMED,title, layer.macros);
    editor.setup();
    Profile item = null;
    if (macroItem == null)
      item = new Profile();
    else
      item = new Profile(macroItem) ;
    editor.setSequence(item, true);
    dialog.getContentPane().add(editor);
    dialog.pack();
	dialog.setLocationRelativeTo(parentFrame);
	dialog.setVisible(true);
	if (editor.isCancelled())
	  return macroItem;
	else
	  return item;
  }

  /**
   * Returns true when another macro already has this name. The entry at selectedIndex is
   * skipped so a macro can keep its own name; -1 checks every entry. A null list counts as no
   * clash.
   */
  private boolean isNameTaken(String title, int selectedIndex) {
    Profile item = null;
    if (layer.macros != null) {
      for (int i = 0; i < layer.macros.size(); i++) {
        item = (Profile) layer.macros.elementAt(i);
        if (i != selectedIndex) {
          // The comparison is exact and case-sensitive. Add and Modify make names upper case
          // before calling, so names entered there are compared in that form. Names copied from
          // the original layer are compared as stored.
          if (title.equals(item.name)) {
            return true;
          }
        }
      }
      return false;
    } else return false;
  }

  /**
   * Invoked when the mouse has been clicked on a component.
   */
  public void mouseClicked(MouseEvent e) {
    // A click on the row that is already selected reloads a fresh copy of that entry, which drops
    // any unsaved changes in the editor. locationToIndex returns the closest row, so a click below
    // the last row counts as a click on the last row.
    if (selectedMacroIndex >= 0) {
      int index = freeMacroList.locationToIndex(e.getPoint());
      if (index == selectedMacroIndex) {
        Profile item = (Profile) layer.macros.elementAt(selectedMacroIndex);
        currentMacro = new Profile(item);
        freeMacroEditor.setSequence(currentMacro, true);
      }
    }
  }

  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent e) {}

  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent e) {}

  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent e) {}

  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent e) {} 


  public void valueChanged(ListSelectionEvent e) {
    // Events sent while the selection is still changing are skipped, so dragging across rows loads
    // only the row where the drag ends.
    if (e.getValueIsAdjusting()) return;
    JList listBox = (JList) e.getSource();
    // An empty selection resets only the index and leaves currentMacro and the editor as they
    // were.
    if (listBox.isSelectionEmpty()) {
      selectedMacroIndex = -1;
    } else {
      selectedMacroIndex = listBox.getSelectedIndex();
      Profile item = (Profile) layer.macros.elementAt(selectedMacroIndex);
      // The editor gets a copy, so edits do not reach the list entry until Modify puts them back.
      currentMacro = new Profile(item);
      freeMacroEditor.setSequence(currentMacro, true);
      freeMacroList.ensureIndexIsVisible(selectedMacroIndex);
    }
  }

  public void focusGained(FocusEvent e) {}

  public void focusLost(FocusEvent e) {
    int intValue = 0;
    Object source = e.getSource();
    // Base width must be a positive integer. Otherwise both layer and the field are reset to 100.
    // Examples: "250" stores 250, while "0" or "abc" both become 100.
    if (source == baseWidthField) {
      String text = baseWidthField.getText();
      if (PageParser.isInteger(text)) {
        intValue = (new Integer(text)).intValue();
        if (intValue > 0)
           layer.baseWidth = intValue;
        else {
           layer.baseWidth = 100;
           baseWidthField.setText("100");
        }
      } else {
        layer.baseWidth = 100;
        baseWidthField.setText("100");
      }
    } else if (source == reloadIntervalField) {
      String text = reloadIntervalField.getText();
      // An empty field clears the reload interval. The value is kept as text in reloadInterval.
      if ((text == null) || (text.length() == 0)) {
        layer.reloadInterval = null;
      } else if (PageParser.isInteger(text)) {
        intValue = (new Integer(text)).intValue();
        // Five seconds is the lower bound, and the value is stored as the typed text. Examples:
        // "12" stores "12", "3" is raised to "5" in both layer and the field, and "x" clears both.
        if (intValue >= 5) {
           layer.reloadInterval = text;
        } else {
           layer.reloadInterval = "5";
           reloadIntervalField.setText("5");
        }
      } else {
        layer.reloadInterval = null;
        reloadIntervalField.setText("");
      }
    } else if (source == layerFileField) {
      String text = layerFileField.getText();
      // An empty file field clears reloadFile rather than storing an empty string.
      if ((text == null) || (text.length() == 0)) {
        layer.reloadFile = null;
      } else {
        // The path is stored exactly as typed. Only the chooser button turns a chosen file into a
        // relative path.
        layer.reloadFile = text;
      }
    }
  }

  /**
   * The twelve event macros each have one box branch and one Edit branch. The free macros have
   * four button branches. Each branch is picked by the command string set when its control was
   * built.
   */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    // The working copy is thrown away, so originalLayer keeps every value it had before the dialog
    // opened.
    if (actionCommand.equals("Cancel")) {
      setVisible(false);
      dispose();
    } else if (actionCommand.equals("Accept")) {
      // Writes the whole working copy back into the caller's object. Event macros are given new
      // Profile objects again, and the original's free macro list is emptied and refilled in
      // place.
      copyLayer(layer, originalLayer);
      setVisible(false);
      dispose();
    } else if (actionCommand.equals("TextFileChooser")) {
      String inputFileName = layerFileField.getText();
      File selectedFile = null;
      JFileChooser chooser = null;
      String extensions[] = { ".JET" };
      // With an empty field the chooser starts in the current directory. Otherwise it starts from
      // the path in the field.
      if ((inputFileName == null) || (inputFileName.trim().length() == 0))
        chooser = new JFileChooser(".");
      else
        chooser = new JFileChooser(inputFileName);
      chooser.setFileFilter(
        new ExtensionFileFilter(extensions, "JET layer files (*.jet)"));
      // Only an approved choice changes anything. A cancelled chooser leaves the field and layer
      // as they were.
      if (chooser.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
        selectedFile = chooser.getSelectedFile();
        String name = FontUtils.toRelativePath(selectedFile.getAbsolutePath());
        // A null result from toRelativePath makes this branch show the error and return before the
        // field or layer is changed.
        if (name == null) {
        	JOptionPane.showMessageDialog(null,
        	    "File must be located in the directory or subdirectory of the program",
        	    "Save Layer",
        	    JOptionPane.ERROR_MESSAGE);
        	return;
        }
        layerFileField.setText(name);
        layer.reloadFile = name;
      }
    } else if (actionCommand.equals("ScrollingMode")) {
      String text = (String) scrollingModeBox.getSelectedItem();
      // scrollingMode becomes "TICKER" or "NORMAL", the two items added to the box.
      layer.scrollingMode = text;
    } else if (actionCommand.equals("InitMacroCheckBox")) {
      // Swing has already toggled the box by the time this runs. If the macro was absent, the
      // click ticks the box, and this branch unticks it again, so a tick can come only from the
      // Edit button. If the macro was present, the click unticks the box, and the macro in layer
      // is dropped. All twelve box branches below follow this pattern.
      if (initMacroBox.isSelected()) {
        initMacroBox.setSelected(false);
      } else {
        layer.init = null;
      }
    } else if (actionCommand.equals("MouseEnterMacroCheckBox")) {
      if (mouseEnterMacroBox.isSelected()) {
        mouseEnterMacroBox.setSelected(false);
      } else {
        layer.mouseEnter = null;
      }
    } else if (actionCommand.equals("MouseExitMacroCheckBox")) {
      if (mouseExitMacroBox.isSelected()) {
        mouseExitMacroBox.setSelected(false);
      } else {
        layer.mouseExit = null;
      }
    } else if (actionCommand.equals("MouseOnLinkMacroCheckBox")) {
      if (mouseOnLinkMacroBox.isSelected()) {
        mouseOnLinkMacroBox.setSelected(false);
      } else {
        layer.mouseOnLink = null;
      }
    } else if (actionCommand.equals("MouseOffLinkMacroCheckBox")) {
      if (mouseOffLinkMacroBox.isSelected()) {
        mouseOffLinkMacroBox.setSelected(false);
      } else {
        layer.mouseOffLink = null;
      }
    } else if (actionCommand.equals("MousePressedMacroCheckBox")) {
      if (mousePressedMacroBox.isSelected()) {
        mousePressedMacroBox.setSelected(false);
      } else {
        layer.mousePressed = null;
      }
    } else if (actionCommand.equals("MouseReleasedMacroCheckBox")) {
      if (mouseReleasedMacroBox.isSelected()) {
        mouseReleasedMacroBox.setSelected(false);
      } else {
        layer.mouseReleased = null;
      }
    } else if (actionCommand.equals("ReloadRequestMacroCheckBox")) {
      if (reloadRequestMacroBox.isSelected()) {
        reloadRequestMacroBox.setSelected(false);
      } else {
        layer.reloadRequest = null;
      }
    } else if (actionCommand.equals("ReloadIndicationMacroCheckBox")) {
      if (reloadIndicationMacroBox.isSelected()) {
        reloadIndicationMacroBox.setSelected(false);
      } else {
        layer.reloadIndication = null;
      }
    } else if (actionCommand.equals("ShowLayerMacroCheckBox")) {
      if (showLayerMacroBox.isSelected()) {
        showLayerMacroBox.setSelected(false);
      } else {
        layer.showLayer = null;
      }
    } else if (actionCommand.equals("HideLayerMacroCheckBox")) {
      if (hideLayerMacroBox.isSelected()) {
        hideLayerMacroBox.setSelected(false);
      } else {
        layer.hideLayer = null;
      }
    } else if (actionCommand.equals("LayerResizedMacroCheckBox")) {
      if (layerResizedMacroBox.isSelected()) {
        layerResizedMacroBox.setSelected(false);
      } else {
        layer.layerResized = null;
      }
    } else if (actionCommand.equals("InitMacroButton")) {
      // An edit that leaves the macro with no value and no commands removes it. The box then shows
      // whether a macro is present.
      layer.init = editMacro(layer.init, "Init");
      // The result is tested with the same rule used when the panel is built. Examples: an edit
      // that leaves value null and no commands sets the field to null and clears the box, and a
      // cancel on a macro that never existed returns null, which also leaves the box clear.
      if ((layer.init != null) &&
        ((layer.init.value != null) || 
        ((layer.init.commands != null) && (layer.init.commands.size() > 0)))) {
        initMacroBox.setSelected(true);
      } else {
        layer.init = null;
        initMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseEnterMacroButton")) {
      layer.mouseEnter = editMacro(layer.mouseEnter, "Mouse Enter");
      if ((layer.mouseEnter != null) &&
        ((layer.mouseEnter.value != null) || 
        ((layer.mouseEnter.commands != null) && (layer.mouseEnter.commands.size() > 0)))) {
        mouseEnterMacroBox.setSelected(true);
      } else {
        layer.mouseEnter = null;
        mouseEnterMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseExitMacroButton")) {
      layer.mouseExit = editMacro(layer.mouseExit, "Mouse Exit");
      if ((layer.mouseExit != null) &&
        ((layer.mouseExit.value != null) || 
        ((layer.mouseExit.commands != null) && (layer.mouseExit.commands.size() > 0)))) {
        mouseExitMacroBox.setSelected(true);
      } else {
        layer.mouseExit = null;
        mouseExitMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseOnLinkMacroButton")) {
      layer.mouseOnLink = editMacro(layer.mouseOnLink, "Mouse On Link");
      if ((layer.mouseOnLink != null) &&
        ((layer.mouseOnLink.value != null) || 
        ((layer.mouseOnLink.commands != null) && (layer.mouseOnLink.commands.size() > 0)))) {
        mouseOnLinkMacroBox.setSelected(true);
      } else {
        layer.mouseOnLink = null;
        mouseOnLinkMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseOffLinkMacroButton")) {
      layer.mouseOffLink = editMacro(layer.mouseOffLink, "Mouse Off Link");
      if ((layer.mouseOffLink != null) &&
        ((layer.mouseOffLink.value != null) || 
        ((layer.mouseOffLink.commands != null) && (layer.mouseOffLink.commands.size() > 0)))) {
        mouseOffLinkMacroBox.setSelected(true);
      } else {
        layer.mouseOffLink = null;
        mouseOffLinkMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MousePressedMacroButton")) {
      // The editor title given here differs from the panel label, which reads "Mouse Pressed"; the
      // same is true for the released macro below.
      layer.mousePressed = editMacro(layer.mousePressed, "Mouse Button Pressed");
      if ((layer.mousePressed != null) &&
        ((layer.mousePressed.value != null) || 
        ((layer.mousePressed.commands != null) && (layer.mousePressed.commands.size() > 0)))) {
        mousePressedMacroBox.setSelected(true);
      } else {
        layer.mousePressed = null;
        mousePressedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseReleasedMacroButton")) {
      layer.mouseReleased = editMacro(layer.mouseReleased, "Mouse Button Released");
      if ((layer.mouseReleased != null) &&
        ((layer.mouseReleased.value != null) || 
        ((layer.mouseReleased.commands != null) && (layer.mouseReleased.commands.size() > 0)))) {
        mouseReleasedMacroBox.setSelected(true);
      } else {
        layer.mouseReleased = null;
        mouseReleasedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ReloadRequestMacroButton")) {
      layer.reloadRequest = editMacro(layer.reloadRequest, "Reload Request");
      if ((layer.reloadRequest != null) &&
        ((layer.reloadRequest.value != null) || 
        ((layer.reloadRequest.commands != null) && (layer.reloadRequest.commands.size() > 0)))) {
        reloadRequestMacroBox.setSelected(true);
      } else {
        layer.reloadRequest = null;
        reloadRequestMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ReloadIndicationMacroButton")) {
      layer.reloadIndication = editMacro(layer.reloadIndication, "Reload Indication");
      if ((layer.reloadIndication != null) &&
        ((layer.reloadIndication.value != null) || 
        ((layer.reloadIndication.commands != null) && (layer.reloadIndication.commands.size() > 0)))) {
        reloadIndicationMacroBox.setSelected(true);
      } else {
        layer.reloadIndication = null;
        reloadIndicationMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ShowLayerMacroButton")) {
      layer.showLayer = editMacro(layer.showLayer, "Show Layer");
      if ((layer.showLayer != null) &&
        ((layer.showLayer.value != null) || 
        ((layer.showLayer.commands != null) && (layer.showLayer.commands.size() > 0)))) {
        showLayerMacroBox.setSelected(true);
      } else {
        layer.showLayer = null;
        showLayerMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("HideLayerMacroButton")) {
      layer.hideLayer = editMacro(layer.hideLayer, "Hide Layer");
      if ((layer.hideLayer != null) &&
        ((layer.hideLayer.value != null) || 
        ((layer.hideLayer.commands != null) && (layer.hideLayer.commands.size() > 0)))) {
        hideLayerMacroBox.setSelected(true);
      } else {
        layer.hideLayer = null;
        hideLayerMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("LayerResizedMacroButton")) {
      layer.layerResized = editMacro(layer.layerResized, "Layer Resized");
      if ((layer.layerResized != null) &&
        ((layer.layerResized.value != null) || 
        ((layer.layerResized.commands != null) && (layer.layerResized.commands.size() > 0)))) {
        layerResizedMacroBox.setSelected(true);
      } else {
        layer.layerResized = null;
        layerResizedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ClearFreeMacro")) {
      // Only the editor is reset. The list and selectedMacroIndex stay as they were, so a
      // following Add inserts a new macro while Modify would still target the selected entry.
      currentMacro = new Profile();
      freeMacroEditor.setSequence(currentMacro, true);
    } else if (actionCommand.equals("AddFreeMacro")) {
      // currentMacro itself goes into the macro list. The later selection change loads a copy of it
      // for further editing.
      if (currentMacro != null) {
          if ((currentMacro.name != null) && (currentMacro.name.length() > 0)) {
            // Names are made upper case and spaces become underscores before the clash check.
            // Example: "fade in" becomes "FADE IN" and then "FADE_IN". The name in currentMacro
            // stays changed even when the add is then rejected.
            currentMacro.name = currentMacro.name.replace('i','I').toUpperCase();
            currentMacro.name = currentMacro.name.replace(' ', '_');
            if (!isNameTaken(currentMacro.name,-1)) {
              layer.macros.addElement(currentMacro);
              // The new entry is last in the list, so the refresh selects it and a copy replaces
              // currentMacro in the editor.
              selectedMacroIndex = layer.macros.size() - 1;
              refreshFreeMacroList(selectedMacroIndex);
            } else {
              JOptionPane.showMessageDialog(null,
                "Name already exists",
                "Add Free Macro",
                JOptionPane.ERROR_MESSAGE);
            }
          } else {
            JOptionPane.showMessageDialog(null,
              "Name required",
              "Add Free Macro",
              JOptionPane.ERROR_MESSAGE);
          }
      }
    } else if (actionCommand.equals("ModifyFreeMacro")) {
      // Modify needs a selected entry. An empty name or a clash is ignored here without any
      // message, unlike Add.
      if ((currentMacro != null) && (selectedMacroIndex >= 0)) {
        if ((currentMacro.name != null) && (currentMacro.name.length() > 0)) {
          currentMacro.name = currentMacro.name.replace('i','I').toUpperCase();
          currentMacro.name = currentMacro.name.replace(' ', '_');
          // Passing the selected index lets an entry keep its own name while still blocking a
          // rename to another entry's name.
          if (!isNameTaken(currentMacro.name,selectedMacroIndex)) {
            // Replacing the entry at the same index keeps the order of the list.
            layer.macros.removeElementAt(selectedMacroIndex);
            layer.macros.add(selectedMacroIndex, currentMacro);
            // As with Add, the list now holds currentMacro itself, and the reselection gives the
            // editor a fresh copy.
            refreshFreeMacroList(selectedMacroIndex);
          }
        }
      }
    } else if (actionCommand.equals("RemoveFreeMacro")) {
      // The selection moves to the entry before the removed one, or to the new first entry.
      // Examples with three entries: removing index 2 selects 1, and removing index 0 selects the
      // new 0. Removing the only entry leaves -1, and the refresh then shows currentMacro, which
      // still holds the copy of the removed macro.
      if (selectedMacroIndex >= 0) {
        layer.macros.removeElementAt(selectedMacroIndex);
        selectedMacroIndex--;
        if ((selectedMacroIndex < 0) && (layer.macros.size() > 0))
          selectedMacroIndex = 0;
        refreshFreeMacroList(selectedMacroIndex);
      }
    }
  }
}
