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
 * Modal dialog that edits a working copy of a layer's settings; the caller's object changes only
 * when Accept is pressed.
 */
public class LayerSettingsDialog extends JDialog 
  implements ActionListener, ListSelectionListener, FocusListener, MouseListener {
  private JFrame parentFrame = null;
  private JetGen jetGen = null;
  private TickerSettings originalLayer = null;
  private TickerSettings layer = new TickerSettings();
  private JTextField baseWidthField            = new JTextField( 5);
  private JTextField reloadIntervalField       = new JTextField( 5);
  private JTextField layerFileField            = new JTextField(20);
  private JComboBox scrollingModeBox           = new JComboBox();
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
  private DefaultListModel freeMacroModel      = new DefaultListModel();
  private JList freeMacroList                  = new JList(freeMacroModel);
  /**
   * Index into layer.queue of the selected free macro, or -1 when nothing is selected.
   */
  private int selectedMacroIndex               = -1;
  private CommandEditor freeMacroEditor        = null; 
  /**
   * The macro shown in the free macro editor. It is a copy of a list entry, so edits stay out of
   * the list until Add or Modify.
   */
  private Profile currentMacro                 = new Profile();

  public LayerSettingsDialog(JFrame parentFrame, JetGen jetGen, TickerSettings originalLayer) {
    super(parentFrame, "Layer Settings", true);
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.parentFrame = parentFrame;
    this.jetGen = jetGen;
    this.originalLayer = originalLayer;
    // The copy must exist before the panels are built, because they read their initial values from
    // layer. Cancel can then just drop it.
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
		
		// With either argument null nothing is copied and the target keeps its values.
		if ((source == null) || (target == null)) return;
		target.tickerName    = source.tickerName;
		target.speed         = source.speed;
		if (source.quoteSymbol != null)
			target.quoteSymbol  = new String(source.quoteSymbol);
		else
			target.quoteSymbol  = null;
		if (source.quoteLabel != null)
			target.quoteLabel  = new String(source.quoteLabel);
		else
			target.quoteLabel  = null;
		// These three fields are assigned by reference, so the working copy and the original share
		// the same objects.
		target.entries       = source.entries;
		target.history       = source.history;
		target.cache         = source.cache;
		// Each macro Profile goes through the copy constructor, so a macro edited in the dialog is
		// a different object from the original's.
		if (source.primary != null)
			target.primary       = new Profile(source.primary);
		else
			target.primary = null;
		if (source.secondary != null)
			target.secondary     = new Profile(source.secondary);
		else
			target.secondary = null;
		if (source.fallback != null)
			target.fallback      = new Profile(source.fallback);
		else
			target.fallback = null;
		if (source.current != null)
			target.current       = new Profile(source.current);
		else
			target.current = null;
		if (source.previous != null)
			target.previous      = new Profile(source.previous);
		else
			target.previous = null;
		if (source.last != null)
			target.last          = new Profile(source.last);
		else
			target.last = null;
		if (source.header != null)
			target.header        = new Profile(source.header);
		else
			target.header = null;
		if (source.footer != null)
			target.footer        = new Profile(source.footer);
		else
			target.footer = null;
		if (source.left != null)
			target.left          = new Profile(source.left);
		else
			target.left = null;
		if (source.right != null)
			target.right         = new Profile(source.right);
		else
			target.right = null;
		if (source.middle != null)
			target.middle        = new Profile(source.middle);
		else
			target.middle = null;
		if (source.config != null)
			target.config        = new Profile(source.config);
		else
			target.config = null;
		// The target's own queue is emptied and refilled rather than replaced. Its identity stays
		// the same, and the editors hold that reference. When either queue is null the target
		// queue is left as it was.
		if ((source.queue != null) && (target.queue != null)) {
		  target.queue.removeAllElements();
		  for (int i = 0; i < source.queue.size(); i++) {
		    Profile item = (Profile) source.queue.elementAt(i);
		    target.queue.addElement(new Profile(item));
		  }
		}
    }

  private void buildContentPane() {
    JPanel panel = null;
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    getContentPane().setLayout(gridBag);
    // REMAINDER puts each panel on its own row, stacked top to bottom.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weighty = 0.0;
    panel = buildGeneralPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    panel = buildEventMacroPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    panel = buildFreeMacroPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    // The button row is centred at its natural size instead of being stretched like the panels
    // above it.
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    panel = buildButtonPanel();
    gridBag.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
}
  private JPanel buildButtonPanel() {
    JPanel panel = new JPanel(new GridLayout(1, 2));
    JButton acceptButton = new JButton("Accept");
    JButton cancelButton = new JButton("Cancel");

    acceptButton.setActionCommand("Accept");
    acceptButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    // Cancel is added before Accept, so it shows on the left.
    panel.add(cancelButton);
    panel.add(acceptButton);
    return panel;
    }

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
    gridBagConstraints.gridwidth = 1;
    label = new JLabel("Base Width");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBag.setConstraints(baseWidthField, gridBagConstraints);
    panel.add(baseWidthField);
    // REMAINDER ends the row after "units", so Reload Interval starts a new row.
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
    // The wider left inset sets "Reload Layer" apart from the reload interval fields on the same
    // row.
    gridBagConstraints.insets = new Insets(2, 20, 2, 5);
    label = new JLabel("Reload Layer");
    gridBag.setConstraints(label, gridBagConstraints);
    panel.add(label);
    gridBagConstraints.insets = new Insets(2, 5, 2, 5);
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Only the file field takes extra width, so it grows when the dialog widens.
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
    // A non-positive base width is replaced by the default 100 before it is shown; focusLost
    // applies the same default.
    if (layer.speed <= 0) layer.speed = 100;
    baseWidthField.setText(new Integer(layer.speed).toString());
    // A reload interval that is not an integer is dropped, so the field starts empty.
    if (!PageParser.isInteger(layer.quoteSymbol))
    	layer.quoteSymbol = null;
    if (layer.quoteSymbol != null)
    	reloadIntervalField.setText(layer.quoteSymbol);
    if (layer.quoteLabel != null)
    	layerFileField.setText(layer.quoteLabel);
    // tickerName must be non-null here. Any value other than "NORMAL" selects TICKER.
    if (layer.tickerName.equals("NORMAL"))
    	scrollingModeBox.setSelectedIndex(1);
    else
    	scrollingModeBox.setSelectedIndex(0);
    // The listener is added after the initial setSelectedIndex, which fires an action event, so
    // loading the value does not count as a user change.
    scrollingModeBox.setActionCommand("ScrollingMode");
    scrollingModeBox.addActionListener(this);
    panel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), "General Settings")); 
    return panel;
  }
  
  private JPanel buildEventMacroPanel() {
    JPanel panel = null;
    JLabel label = null;
    JButton button = null;
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
    Insets smallMargin = new Insets(0, 2, 0, 2);
    
    panel = new JPanel(gridBag);
    // Without a border the check box lines up with its label and Edit button.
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
    
    // A macro counts as present when its notes are non-null or it has at least one item. The same
    // test decides the boxes after each edit.
    if ((layer.primary != null) &&
        ((layer.primary.notes != null) ||
        ((layer.primary.items != null) && (layer.primary.items.size() > 0)))) {
      initMacroBox.setSelected(true);
    }
    if ((layer.last != null) &&
        ((layer.last.notes != null) ||
        ((layer.last.items != null) && (layer.last.items.size() > 0)))) {
      mouseEnterMacroBox.setSelected(true);
    }
    if ((layer.header != null) &&
        ((layer.header.notes != null) ||
        ((layer.header.items != null) && (layer.header.items.size() > 0)))) {
      mouseExitMacroBox.setSelected(true);
    }
    if ((layer.secondary != null) &&
        ((layer.secondary.notes != null) ||
        ((layer.secondary.items != null) && (layer.secondary.items.size() > 0)))) {
      mouseOnLinkMacroBox.setSelected(true);
    }
    if ((layer.fallback != null) &&
        ((layer.fallback.notes != null) ||
        ((layer.fallback.items != null) && (layer.fallback.items.size() > 0)))) {
      mouseOffLinkMacroBox.setSelected(true);
    }
    if ((layer.current != null) &&
        ((layer.current.notes != null) ||
        ((layer.current.items != null) && (layer.current.items.size() > 0)))) {
      mousePressedMacroBox.setSelected(true);
    }
    if ((layer.previous != null) &&
        ((layer.previous.notes != null) ||
        ((layer.previous.items != null) && (layer.previous.items.size() > 0)))) {
      mouseReleasedMacroBox.setSelected(true);
    }
    if ((layer.footer != null) &&
        ((layer.footer.notes != null) ||
        ((layer.footer.items != null) && (layer.footer.items.size() > 0)))) {
      reloadRequestMacroBox.setSelected(true);
    }
    if ((layer.left != null) &&
        ((layer.left.notes != null) ||
        ((layer.left.items != null) && (layer.left.items.size() > 0)))) {
      reloadIndicationMacroBox.setSelected(true);
    }
    if ((layer.right != null) &&
        ((layer.right.notes != null) ||
        ((layer.right.items != null) && (layer.right.items.size() > 0)))) {
      showLayerMacroBox.setSelected(true);
    }
    if ((layer.middle != null) &&
        ((layer.middle.notes != null) ||
        ((layer.middle.items != null) && (layer.middle.items.size() > 0)))) {
      hideLayerMacroBox.setSelected(true);
    }
    if ((layer.config != null) &&
        ((layer.config.notes != null) ||
        ((layer.config.items != null) && (layer.config.items.size() > 0)))) {
      layerResizedMacroBox.setSelected(true);
    }
    // Each macro takes three cells: box, label and Edit button. Four macros make a row: Init,
    // Layer Resized, Reload Request, Reload Indication; then Mouse Enter, Mouse Exit, Mouse On
    // Link, Mouse Off Link; then Mouse Pressed, Mouse Released, Show Layer, Hide Layer.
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
    button = new JButton("Edit");
    button.setMargin(smallMargin);
    button.setFont(smallFont);
    button.setActionCommand("InitMacroButton");
    button.addActionListener(this);
    gridBag.setConstraints(button, gridBagConstraints);
    panel.add(button);
    // The 20-pixel left inset separates a group from the one before it on the same row.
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
    // REMAINDER on the last button closes the row; gridwidth returns to 1 for the next row.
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
    // The tiny preferred size keeps the list's own width from sizing the dialog. The CENTER slot
    // stretches the list to fill the remaining space.
    scrollPane.setPreferredSize(new Dimension(10, 10));
    scrollPane.getViewport().setView(freeMacroList);
    scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    freeMacroList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    freeMacroList.setVisibleRowCount(3);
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
    sideButtonPanel.add(addButton);
    sideButtonPanel.add(modifyButton);
    sideButtonPanel.add(clearButton);
    sideButtonPanel.add(removeButton);
    sideButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    // The editor receives the same queue object that the list shows.
    freeMacroEditor = new CommandEditor(parentFrame,30, layer.queue);
    freeMacroEditor.setup();
    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(freeMacroEditor, BorderLayout.EAST);
    panel.add(sideButtonPanel, BorderLayout.SOUTH); 
    // This must run after freeMacroEditor is created, because an empty queue is shown through the
    // editor.
    refreshFreeMacroList(0);
    // The mouse listener is added after the first fill, so building the list does not trigger
    // mouseClicked.
    freeMacroList.addMouseListener(this);
    panel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), "Free Macros")); 
    return panel;
  }
  
  /**
   * Rebuilds the list from layer.queue and selects selectIndex. If that index is past the end, the
   * first entry is selected instead. Example: with 2 entries, selectIndex 5 selects 0. An empty
   * queue shows currentMacro in the editor and sets the index to -1.
   */
  private void refreshFreeMacroList(int selectIndex) {
    Profile item = null;
    freeMacroModel.removeAllElements();
    for (int i = 0; i < layer.queue.size(); i++) {
      item = (Profile) layer.queue.elementAt(i);
      freeMacroModel.addElement(item.title);
    }
    if (layer.queue.size() > 0) {
      if (layer.queue.size() > selectIndex) {
        selectedMacroIndex = selectIndex;
        // Changing the selection triggers valueChanged, which loads a copy of the entry into the
        // editor.
        freeMacroList.setSelectedIndex(selectIndex);
      } else {
        selectedMacroIndex = 0;
        freeMacroList.setSelectedIndex(0);
      }
    } else {
      freeMacroEditor.setSequence(currentMacro, true);
      selectedMacroIndex = -1;
    }
    // The dialog is packed again so it fits the new list contents.
    pack();
  }
  
  /**
   * Opens a modal editor on a copy of macroItem, or on a new Profile when it is null. On Cancel
   * the original object comes back unchanged. Otherwise the edited copy comes back, and it may be
   * empty.
   */
  private Profile editMacro(Profile macroItem, String title) {
    JDialog dialog = new JDialog(parentFrame, "Edit Event Macro", true);
	CommandEditor editor = new CommandEditor(dialog,20,title, layer.queue);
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
	// The dialog is modal, so this call blocks until the editor closes. The check below then sees
	// the final state.
	dialog.setVisible(true);
	if (editor.isCancelled())
	  return macroItem;
	else
	  return item;
  }

  /**
   * Returns true when another queue entry already has this title. The entry at selectedIndex is
   * skipped so a macro can keep its own name; -1 checks every entry. A null queue counts as no
   * clash.
   */
  private boolean isNameTaken(String title, int selectedIndex) {
    Profile item = null;
    if (layer.queue != null) {
      for (int i = 0; i < layer.queue.size(); i++) {
        item = (Profile) layer.queue.elementAt(i);
        if (i != selectedIndex) {
          if (title.equals(item.title)) {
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
    // A click on an entry that is already selected does not change the selection, so valueChanged
    // does not fire. This reloads a fresh copy and discards unsaved changes in the editor.
    if (selectedMacroIndex >= 0) {
      int index = freeMacroList.locationToIndex(e.getPoint());
      if (index == selectedMacroIndex) {
        Profile item = (Profile) layer.queue.elementAt(selectedMacroIndex);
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
    // Only the final event of a selection change is handled, so the editor is not reloaded while
    // the selection is still changing.
    if (e.getValueIsAdjusting()) return;
    JList listBox = (JList) e.getSource();
    if (listBox.isSelectionEmpty()) {
      selectedMacroIndex = -1;
    } else {
      selectedMacroIndex = listBox.getSelectedIndex();
      Profile item = (Profile) layer.queue.elementAt(selectedMacroIndex);
      // The editor works on a copy; the stored entry changes only through Modify.
      currentMacro = new Profile(item);
      freeMacroEditor.setSequence(currentMacro, true);
      freeMacroList.ensureIndexIsVisible(selectedMacroIndex);
    }
  }

  public void focusGained(FocusEvent e) {}

  /**
   * Each field is checked when it loses focus, and a bad value is written back into the field so
   * the display matches the layer.
   */
  public void focusLost(FocusEvent e) {
    int intValue = 0;
    Object source = e.getSource();
    if (source == baseWidthField) {
      String text = baseWidthField.getText();
      // Example: "250" gives 250. "0", "-3" and "abc" all become 100.
      if (PageParser.isInteger(text)) {
        intValue = (new Integer(text)).intValue();
        if (intValue > 0)
           layer.speed = intValue;
        else {
           layer.speed = 100;
           baseWidthField.setText("100");
        }
      } else {
        layer.speed = 100;
        baseWidthField.setText("100");
      }
    } else if (source == reloadIntervalField) {
      String text = reloadIntervalField.getText();
      // An empty field clears the reload interval. The value is kept as text in quoteSymbol.
      if ((text == null) || (text.length() == 0)) {
        layer.quoteSymbol = null;
      } else if (PageParser.isInteger(text)) {
        intValue = (new Integer(text)).intValue();
        // The minimum is 5. Example: "2" becomes "5", "30" stays "30", and text that is not an
        // integer empties the field.
        if (intValue >= 5) {
           layer.quoteSymbol = text;
        } else {
           layer.quoteSymbol = "5";
           reloadIntervalField.setText("5");
        }
      } else {
        layer.quoteSymbol = null;
        reloadIntervalField.setText("");
      }
    } else if (source == layerFileField) {
      String text = layerFileField.getText();
      // An empty file field clears quoteLabel rather than storing an empty string.
      if ((text == null) || (text.length() == 0)) {
        layer.quoteLabel = null;
      } else {
        layer.quoteLabel = text;
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("Cancel")) {
      setVisible(false);
      dispose();
    } else if (actionCommand.equals("Accept")) {
      // Only Accept writes the working copy back into the caller's layer. Cancel and closing the
      // window discard it.
      copyLayer(layer, originalLayer);
      setVisible(false);
      dispose();
    } else if (actionCommand.equals("TextFileChooser")) {
      String inputFileName = layerFileField.getText();
      File selectedFile = null;
      JFileChooser chooser = null;
      String extensions[] = { ".JET" };
      // The chooser opens in the current directory when the field is blank, otherwise at the path
      // in the field.
      if ((inputFileName == null) || (inputFileName.trim().length() == 0))
        chooser = new JFileChooser(".");
      else
        chooser = new JFileChooser(inputFileName);
      chooser.setFileFilter(
        new ExtensionFileFilter(extensions, "JET layer files (*.jet)"));
      if (chooser.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
        selectedFile = chooser.getSelectedFile();
        String name = FontUtils.toRelativePath(selectedFile.getAbsolutePath());
        // A null result means the file could not be expressed relative to the program directory.
        // The field and layer stay unchanged.
        if (name == null) {
        	JOptionPane.showMessageDialog(null,
        	    "File must be located in the directory or subdirectory of the program",
        	    "Save Layer",
        	    JOptionPane.ERROR_MESSAGE);
        	return;
        }
        layerFileField.setText(name);
        layer.quoteLabel = name;
      }
    } else if (actionCommand.equals("ScrollingMode")) {
      String text = (String) scrollingModeBox.getSelectedItem();
      // tickerName becomes "TICKER" or "NORMAL", the two items added to the box.
      layer.tickerName = text;
    } else if (actionCommand.equals("InitMacroCheckBox")) {
      // The action fires after the box has toggled. A box that has just been checked is unchecked
      // again, so a macro can only be turned on through its Edit button. Unchecking deletes the
      // macro from the working copy.
      if (initMacroBox.isSelected()) {
        initMacroBox.setSelected(false);
      } else {
        layer.primary = null;
      }
    } else if (actionCommand.equals("MouseEnterMacroCheckBox")) {
      if (mouseEnterMacroBox.isSelected()) {
        mouseEnterMacroBox.setSelected(false);
      } else {
        layer.last = null;
      }
    } else if (actionCommand.equals("MouseExitMacroCheckBox")) {
      if (mouseExitMacroBox.isSelected()) {
        mouseExitMacroBox.setSelected(false);
      } else {
        layer.header = null;
      }
    } else if (actionCommand.equals("MouseOnLinkMacroCheckBox")) {
      if (mouseOnLinkMacroBox.isSelected()) {
        mouseOnLinkMacroBox.setSelected(false);
      } else {
        layer.secondary = null;
      }
    } else if (actionCommand.equals("MouseOffLinkMacroCheckBox")) {
      if (mouseOffLinkMacroBox.isSelected()) {
        mouseOffLinkMacroBox.setSelected(false);
      } else {
        layer.fallback = null;
      }
    } else if (actionCommand.equals("MousePressedMacroCheckBox")) {
      if (mousePressedMacroBox.isSelected()) {
        mousePressedMacroBox.setSelected(false);
      } else {
        layer.current = null;
      }
    } else if (actionCommand.equals("MouseReleasedMacroCheckBox")) {
      if (mouseReleasedMacroBox.isSelected()) {
        mouseReleasedMacroBox.setSelected(false);
      } else {
        layer.previous = null;
      }
    } else if (actionCommand.equals("ReloadRequestMacroCheckBox")) {
      if (reloadRequestMacroBox.isSelected()) {
        reloadRequestMacroBox.setSelected(false);
      } else {
        layer.footer = null;
      }
    } else if (actionCommand.equals("ReloadIndicationMacroCheckBox")) {
      if (reloadIndicationMacroBox.isSelected()) {
        reloadIndicationMacroBox.setSelected(false);
      } else {
        layer.left = null;
      }
    } else if (actionCommand.equals("ShowLayerMacroCheckBox")) {
      if (showLayerMacroBox.isSelected()) {
        showLayerMacroBox.setSelected(false);
      } else {
        layer.right = null;
      }
    } else if (actionCommand.equals("HideLayerMacroCheckBox")) {
      if (hideLayerMacroBox.isSelected()) {
        hideLayerMacroBox.setSelected(false);
      } else {
        layer.middle = null;
      }
    } else if (actionCommand.equals("LayerResizedMacroCheckBox")) {
      if (layerResizedMacroBox.isSelected()) {
        layerResizedMacroBox.setSelected(false);
      } else {
        layer.config = null;
      }
    } else if (actionCommand.equals("InitMacroButton")) {
      // An edit that leaves the macro with no notes and no items removes it. The box then shows
      // whether a macro is present.
      layer.primary = editMacro(layer.primary, "Init");
      if ((layer.primary != null) &&
        ((layer.primary.notes != null) || 
        ((layer.primary.items != null) && (layer.primary.items.size() > 0)))) {
        initMacroBox.setSelected(true);
      } else {
        layer.primary = null;
        initMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseEnterMacroButton")) {
      layer.last = editMacro(layer.last, "Mouse Enter");
      if ((layer.last != null) &&
        ((layer.last.notes != null) || 
        ((layer.last.items != null) && (layer.last.items.size() > 0)))) {
        mouseEnterMacroBox.setSelected(true);
      } else {
        layer.last = null;
        mouseEnterMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseExitMacroButton")) {
      layer.header = editMacro(layer.header, "Mouse Exit");
      if ((layer.header != null) &&
        ((layer.header.notes != null) || 
        ((layer.header.items != null) && (layer.header.items.size() > 0)))) {
        mouseExitMacroBox.setSelected(true);
      } else {
        layer.header = null;
        mouseExitMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseOnLinkMacroButton")) {
      layer.secondary = editMacro(layer.secondary, "Mouse On Link");
      if ((layer.secondary != null) &&
        ((layer.secondary.notes != null) || 
        ((layer.secondary.items != null) && (layer.secondary.items.size() > 0)))) {
        mouseOnLinkMacroBox.setSelected(true);
      } else {
        layer.secondary = null;
        mouseOnLinkMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseOffLinkMacroButton")) {
      layer.fallback = editMacro(layer.fallback, "Mouse Off Link");
      if ((layer.fallback != null) &&
        ((layer.fallback.notes != null) || 
        ((layer.fallback.items != null) && (layer.fallback.items.size() > 0)))) {
        mouseOffLinkMacroBox.setSelected(true);
      } else {
        layer.fallback = null;
        mouseOffLinkMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MousePressedMacroButton")) {
      layer.current = editMacro(layer.current, "Mouse Button Pressed");
      if ((layer.current != null) &&
        ((layer.current.notes != null) || 
        ((layer.current.items != null) && (layer.current.items.size() > 0)))) {
        mousePressedMacroBox.setSelected(true);
      } else {
        layer.current = null;
        mousePressedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("MouseReleasedMacroButton")) {
      layer.previous = editMacro(layer.previous, "Mouse Button Released");
      if ((layer.previous != null) &&
        ((layer.previous.notes != null) || 
        ((layer.previous.items != null) && (layer.previous.items.size() > 0)))) {
        mouseReleasedMacroBox.setSelected(true);
      } else {
        layer.previous = null;
        mouseReleasedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ReloadRequestMacroButton")) {
      layer.footer = editMacro(layer.footer, "Reload Request");
      if ((layer.footer != null) &&
        ((layer.footer.notes != null) || 
        ((layer.footer.items != null) && (layer.footer.items.size() > 0)))) {
        reloadRequestMacroBox.setSelected(true);
      } else {
        layer.footer = null;
        reloadRequestMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ReloadIndicationMacroButton")) {
      layer.left = editMacro(layer.left, "Reload Indication");
      if ((layer.left != null) &&
        ((layer.left.notes != null) || 
        ((layer.left.items != null) && (layer.left.items.size() > 0)))) {
        reloadIndicationMacroBox.setSelected(true);
      } else {
        layer.left = null;
        reloadIndicationMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ShowLayerMacroButton")) {
      layer.right = editMacro(layer.right, "Show Layer");
      if ((layer.right != null) &&
        ((layer.right.notes != null) || 
        ((layer.right.items != null) && (layer.right.items.size() > 0)))) {
        showLayerMacroBox.setSelected(true);
      } else {
        layer.right = null;
        showLayerMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("HideLayerMacroButton")) {
      layer.middle = editMacro(layer.middle, "Hide Layer");
      if ((layer.middle != null) &&
        ((layer.middle.notes != null) || 
        ((layer.middle.items != null) && (layer.middle.items.size() > 0)))) {
        hideLayerMacroBox.setSelected(true);
      } else {
        layer.middle = null;
        hideLayerMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("LayerResizedMacroButton")) {
      layer.config = editMacro(layer.config, "Layer Resized");
      if ((layer.config != null) &&
        ((layer.config.notes != null) || 
        ((layer.config.items != null) && (layer.config.items.size() > 0)))) {
        layerResizedMacroBox.setSelected(true);
      } else {
        layer.config = null;
        layerResizedMacroBox.setSelected(false);
      }
    } else if (actionCommand.equals("ClearFreeMacro")) {
      // Only the editor is reset; the list and the selected index stay as they are.
      currentMacro = new Profile();
      freeMacroEditor.setSequence(currentMacro, true);
    } else if (actionCommand.equals("AddFreeMacro")) {
      // currentMacro itself goes into the queue. The later selection change loads a copy of it for
      // further editing.
      if (currentMacro != null) {
          if ((currentMacro.title != null) && (currentMacro.title.length() > 0)) {
            // Titles are normalised before the duplicate check, so names that differ only in case
            // or spaces clash. Example: "my macro" becomes "MY_MACRO". Lowercase 'i' is uppercased
            // first, so toUpperCase under the default locale cannot turn it into another letter.
            currentMacro.title = currentMacro.title.replace('i','I').toUpperCase();
            currentMacro.title = currentMacro.title.replace(' ', '_');
            if (!isNameTaken(currentMacro.title,-1)) {
              layer.queue.addElement(currentMacro);
              selectedMacroIndex = layer.queue.size() - 1;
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
      // Modify needs a selected entry. A blank title, or a title used by another entry, leaves the
      // list unchanged.
      if ((currentMacro != null) && (selectedMacroIndex >= 0)) {
        if ((currentMacro.title != null) && (currentMacro.title.length() > 0)) {
          currentMacro.title = currentMacro.title.replace('i','I').toUpperCase();
          currentMacro.title = currentMacro.title.replace(' ', '_');
          if (!isNameTaken(currentMacro.title,selectedMacroIndex)) {
            // Replacing the entry at the same index keeps the order of the queue.
            layer.queue.removeElementAt(selectedMacroIndex);
            layer.queue.add(selectedMacroIndex, currentMacro);
            refreshFreeMacroList(selectedMacroIndex);
          }
        }
      }
    } else if (actionCommand.equals("RemoveFreeMacro")) {
      if (selectedMacroIndex >= 0) {
        layer.queue.removeElementAt(selectedMacroIndex);
        // After removal the entry before the removed one is selected, or the first entry when the
        // removed one was first. Example: removing index 2 of 3 selects 1; removing index 0
        // selects the new index 0. Removing the last remaining entry leaves -1 and an empty list.
        selectedMacroIndex--;
        if ((selectedMacroIndex < 0) && (layer.queue.size() > 0))
          selectedMacroIndex = 0;
        refreshFreeMacroList(selectedMacroIndex);
      }
    }
  }
}
