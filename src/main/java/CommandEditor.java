/*
 * Swing panel that edits a Profile: its name, its perform position, its ordered list of Command
 * entries, and whether it uses that list or a free macro named in its value. setup() registers the
 * listeners and lays out the panels, and setSequence() then loads a Profile into workingSequence
 * and the controls. The left list mirrors workingSequence.commands row for row through
 * toDisplayName, and AddCommand turns a name picked on the right into a code via toCommandCode
 * with default arguments from createCommand. Selecting a row rebuilds detailPanel through
 * createParameterPanel, which places shared input controls for that command's code, and focus-lost
 * and action events write edits back to the selected Command. Combos are refilled under the action
 * command "IgnoreMe", which actionPerformed matches to no branch, so refills are not taken as
 * edits. The edit button opens a nested modal editor on a temporary Profile, and Accept or Cancel
 * closes the owner window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing a Profile as an ordered list of Command entries, with a name, a perform
 * position and an assignment to either that list or a free macro named in value. The mode chooses
 * which rows appear and whether edits go to a copy.
 */
public class CommandEditor extends JPanel implements
	ActionListener, ListSelectionListener, FocusListener {

	/**
	 * Layout modes, compared only by equality. POSITION and BARE edit the given Profile in place
	 * and have no Accept/Cancel row, while FULL, NAMED and DIALOG edit a copy. NAMED shows
	 * sequenceName as a fixed label, DIALOG has no name row, POSITION adds the Perform Position
	 * row and a bevel border, and BARE drops the Assign row.
	 */
	public static final int MODE_FULL			= 0;
	public static final int MODE_POSITION		= 10;
	public static final int MODE_NAMED			= 20;
	public static final int MODE_BARE			= 30;
	public static final int MODE_DIALOG			= 40;
	
	/**
	 * Display names shown in both lists. toCommandCode and toDisplayName translate each one to and
	 * from the code stored in Command.name, so an entry added here needs a matching case in both,
	 * or AddCommand ignores it.
	 */
	public static final String referenceLayerName		= "Reference Layer";
	public static final String scrollingSpeedName   	= "Scrolling Speed";
	public static final String scrollingDirectionName 	= "Scrolling Direction";
	public static final String jumpToLabelName      	= "Jump To Label";
	public static final String startScrollingName   	= "Start Automatic Scrolling";
	public static final String stopScrollingName 		= "Stop Automatic Scrolling";
	public static final String pauseScrollingName   	= "Pause Automatic Scrolling";
	public static final String continueScrollingName 	= "Continue Automatic Scrolling";
	public static final String lowerStopPriorityName	= "Lower Stop Priority";
	public static final String reloadLayerName      	= "Reload Layer";
	public static final String loadLayerName        	= "Load Layer";
	public static final String loadProjectName      	= "Load Project";
	public static final String hideLayerName        	= "Hide Layer";
	public static final String showLayerName        	= "Show Layer";
	public static final String hideIncrementName    	= "Hide Increment";
	public static final String showIncrementName    	= "Show Increment";
	public static final String switchShowHideName   	= "Switch Show/Hide Status";
	public static final String setUserControlledLayerName = "Set User Controlled Layer";
	public static final String scrollbarStatusName  	= "Scrollbar Status";
	public static final String dragModeStatusName   	= "Drag Mode Status";
	public static final String backgroundColorName  	= "Background Color";
	/**
	 * These three stand for groups of codes: Reassign Command is SET, Reassign Event Macro covers
	 * every name isEventName accepts and is added as INIT, and Reassign Named Command covers any
	 * other unknown code and is added as UNNAMED.
	 */
	public static final String reassignCommandName		= "Reassign Command";
	public static final String reassignEventMacroName	= "Reassign Event Macro";
	public static final String reassignNamedCommandName	= "Reassign Named Command";

	/**
	 * Window holding this panel. It is packed after the detail panel changes, closed by Accept and
	 * Cancel, and cast to JFrame or else JDialog when a nested editor is opened.
	 */
	private Window owner = null;
	/**
	 * Profile given to setSequence; Accept copies the working state into it.
	 */
	private Profile originalSequence = null;
	/**
	 * Target of every edit: the same object as originalSequence in POSITION and BARE modes, and a
	 * copy in the others.
	 */
	private Profile workingSequence = null;

	/**
	 * Holds the display name of each Command in workingSequence.commands, in the same order.
	 */
	private DefaultListModel commandListModel = new DefaultListModel();
	private JList commandList = new JList(commandListModel);
	/**
	 * -1 means no selection. Otherwise it indexes both commandListModel and
	 * workingSequence.commands, so the two must stay row-for-row aligned.
	 */
	private int selectedCommandIndex = -1;
	
	/**
	 * Fixed catalogue of display names, filled once by createAvailableCommandsPanel.
	 */
	private DefaultListModel availableCommandsModel = new DefaultListModel();
	private JList availableCommandList = new JList(availableCommandsModel);
	/**
	 * Row picked in the available list, or -1 when none; AddCommand does nothing at -1.
	 */
	private int selectedAvailableIndex = -1;

	private JTextField nameField = new JTextField(10);
	private JComboBox positionCombo = new JComboBox();
	
	/**
	 * Makes the two assignment radios mutually exclusive.
	 */
	private ButtonGroup assignGroup = new ButtonGroup();
	private JRadioButton sequenceRadio = new JRadioButton("Command Sequence");
	private JRadioButton freeMacroRadio = new JRadioButton("Free Macro");
	/**
	 * While free macro assignment is chosen, its selected item is stored as workingSequence.value.
	 */
	private JComboBox freeMacroCombo = new JComboBox();
	
	/**
	 * Icons are looked up on the system class path when the panel is constructed.
	 */
	private JButton addButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/add_list.gif")));
	private JButton removeButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/remove_list.gif")));
	private JButton moveUpButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
	private JButton moveDownButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/down.gif")));
	
	private JPanel detailPanel = new JPanel(new BorderLayout());

	/**
	 * These input controls and the open, edit and colour buttons are single instances reused by
	 * every parameter panel. Adding a component to a new parent takes it out of the old one, so
	 * only the panel last built holds them, and their handlers act on the command at
	 * selectedCommandIndex.
	 */
	private JTextField valueField = new JTextField(5);
	private JTextField argumentField = new JTextField(20);
	private JComboBox optionCombo = new JComboBox();
	private JButton colorButton = new JButton();
	private JButton openButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
	private JButton editButton = new JButton("Edit");

	/**
	 * Profiles offered as free macros; each element is cast to Profile and its name listed. Null
	 * leaves only the blank entry.
	 */
	private Vector sequenceChoices = null;
	
	private int mode = MODE_FULL;
	/**
	 * Displayed only in MODE_NAMED; the shorter constructor leaves it empty.
	 */
	private String sequenceName = "";
	
	/**
	 * Set to true by Cancel and false by Accept; it stays false when the window is closed any
	 * other way.
	 */
	private boolean cancelled = false;
	
	/**
	 * Only stores its arguments; no component is laid out until setup() runs. A null sequenceName
	 * keeps the empty default.
	 */
	public CommandEditor(Window ownerFrame, int mode, String sequenceName, Vector choices) {
		owner = ownerFrame;
		this.mode = mode;
		sequenceChoices = choices;
		if (sequenceName != null)
			this.sequenceName = sequenceName;
	}
	
	/**
	 * Same as the other constructor but leaves sequenceName empty, which suits every mode except
	 * NAMED.
	 */
	public CommandEditor(Window ownerFrame, int mode, Vector choices) {
		owner = ownerFrame;
		this.mode = mode;
		sequenceChoices = choices;
	}

	/**
	 * Controls start disabled until setSequence enables them. configureFields wires the shared
	 * detail controls before buildLayout creates the first parameter panel, which is the blank one
	 * because selectedCommandIndex is still -1.
	 */
	public void setup() {
		setControlsEnabled(false);
		configureFields();
		buildLayout();
	}

	/**
	 * A null sequence forces the controls off. The name, position and free macro combos are loaded
	 * before refreshCommandList, which selects row 0 when there are commands and so triggers
	 * valueChanged to build that command's detail panel.
	 */
	public void setSequence(Profile sequence, boolean enabled) {
		if (sequence == null)
			enabled = false;
		// workingSequence is assigned before setControlsEnabled, which reads its value to pick
		// between sequence and free macro mode.
		originalSequence = sequence;
		// In POSITION and BARE modes the caller's Profile changes with every edit; the other modes
		// change a copy that only Accept writes back.
		if ((mode == MODE_POSITION) || (mode == MODE_BARE))
			workingSequence = sequence;
		else
			workingSequence = new Profile(sequence);
		setControlsEnabled(enabled);
		updateNameField();
		updatePositionCombo();
		populateFreeMacroCombo();
		refreshCommandList(0);
	}

	/**
	 * Turns every input on or off at once; the parameter named mode hides the mode field inside
	 * this method. When enabling with a Profile loaded, the stored assignment then narrows this,
	 * so a free macro leaves the list controls off while the radios, the edit button and
	 * freeMacroCombo stay on.
	 */
	public void setControlsEnabled(boolean mode) {
		nameField.setEnabled(mode);
		positionCombo.setEnabled(mode);
		addButton.setEnabled(mode);
		removeButton.setEnabled(mode);
		moveUpButton.setEnabled(mode);
		moveDownButton.setEnabled(mode);
		valueField.setEnabled(mode);
		argumentField.setEnabled(mode);
		optionCombo.setEnabled(mode);
		colorButton.setEnabled(mode);
		openButton.setEnabled(mode);
		editButton.setEnabled(mode);
		availableCommandList.setEnabled(mode);
		commandList.setEnabled(mode);
		sequenceRadio.setEnabled(mode);
		freeMacroRadio.setEnabled(mode);
		freeMacroCombo.setEnabled(mode);

		// A non-null value field marks the Profile as assigned to a free macro, and null marks it
		// as assigned to its own command list. Any value, even "", counts as a free macro.
		if (mode && (workingSequence != null)) {
			if (workingSequence.value != null) {
				setFreeMacroEnabled(true);
				setSequenceEnabled(false);
				freeMacroRadio.setSelected(true);
			} else {
				setFreeMacroEnabled(false);
				setSequenceEnabled(true);
				sequenceRadio.setSelected(true);
			}
		}
	}
	
	/**
	 * Touches only the free macro combo; the radios keep their state.
	 */
	public void setFreeMacroEnabled(boolean mode) {
		freeMacroCombo.setEnabled(mode);
	}

	/**
	 * Turns the name, position, list and detail controls on or off together. The radios,
	 * freeMacroCombo and editButton are left as they are.
	 */
	public void setSequenceEnabled(boolean mode) {
		nameField.setEnabled(mode);
		positionCombo.setEnabled(mode);
		addButton.setEnabled(mode);
		removeButton.setEnabled(mode);
		moveUpButton.setEnabled(mode);
		moveDownButton.setEnabled(mode);
		valueField.setEnabled(mode);
		argumentField.setEnabled(mode);
		optionCombo.setEnabled(mode);
		openButton.setEnabled(mode);
		colorButton.setEnabled(mode);
		availableCommandList.setEnabled(mode);
		commandList.setEnabled(mode);
	}
	
	/**
	 * Meant to be read after the modal owner has closed; true only when Cancel was pressed.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Wires the shared detail controls once per setup. The two text fields have no action
	 * listener, so Enter does not commit them; they commit in focusLost, and optionCombo commits
	 * through its MiscCombo action.
	 */
	private void configureFields() {
		Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
		Insets buttonMargin = new Insets(0, 0, 0, 0);

		valueField.setHorizontalAlignment(JTextField.RIGHT);
		valueField.addFocusListener(this);

		argumentField.setHorizontalAlignment(JTextField.LEFT);
		argumentField.addFocusListener(this);

		optionCombo.setActionCommand("MiscCombo");
		optionCombo.addActionListener(this);

		colorButton.setPreferredSize(new Dimension(20, 15));
		colorButton.setActionCommand("ColorButton");
		colorButton.addActionListener(this);

		openButton.setMargin(buttonMargin);
		openButton.setToolTipText("select file");
		openButton.setActionCommand("FileChooser");
		openButton.addActionListener(this);

		editButton.setMargin(buttonMargin);
		editButton.setFont(smallFont);
		editButton.setActionCommand("ReassignmentButton");
		editButton.addActionListener(this);
	}
	
	/**
	 * True when source, ignoring case, is one of the twelve event names; null gives false.
	 * Example: "mouseEnter" becomes "MOUSEENTER" and matches.
	 */
	private boolean isEventName(String source) {
		String name = null;

		if (source == null)
			return false;
		// Replacing lowercase i before uppercasing keeps a locale's special casing of i from
		// changing the result, so "init" still becomes "INIT".
		name = source.replace('i', 'I').toUpperCase();
		if (
				name.equals("INIT") ||
				name.equals("MOUSEENTER") ||
				name.equals("MOUSEEXIT") ||
				name.equals("MOUSEONLINK") ||
				name.equals("MOUSEOFFLINK") ||
				name.equals("MOUSEPRESSED") ||
				name.equals("MOUSERELEASED") ||
				name.equals("RELOADREQUEST") ||
				name.equals("RELOADINDICATION") ||
				name.equals("SHOWLAYER") ||
				name.equals("HIDELAYER") ||
				name.equals("LAYERRESIZED")
			) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stacks the parts vertically, each spanning the full width. Only the commands panel has
	 * vertical weight, so it alone takes extra height when the window grows.
	 */
	private void buildLayout() {
		GridBagLayout layout = null;
		GridBagConstraints constraints = null;

		JPanel content = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		setLayout(layout);
		
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		content = createGlobalSettingsPanel();
		layout.setConstraints(content, constraints);
		add(content);

		constraints.weighty = 1.0f;
		content = createCommandsPanel();
		layout.setConstraints(content, constraints);
		add(content);
		
		constraints.weighty = 0.0f;
		// detailPanel stays in the layout for the panel's lifetime; only its centre child is
		// swapped when the selection changes.
		detailPanel.add(createParameterPanel(), BorderLayout.CENTER);
		layout.setConstraints(detailPanel, constraints);
		add(detailPanel);

		// POSITION and BARE modes get no Accept/Cancel row because their edits already land in the
		// caller's Profile.
		if (mode == MODE_POSITION) {
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 0, 5, 0),
					BorderFactory.createRaisedBevelBorder()));
		} else if (mode != MODE_BARE) {
			content = createButtonPanel();
			layout.setConstraints(content, constraints);
			add(content);
		}
	}

	/**
	 * Cancel is added first, so FlowLayout places it to the left of Accept.
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout());
		JButton button = null;

		button = new JButton("Accept");
		JButton cancel = new JButton("Cancel");
		button.addActionListener(this);
		button.setActionCommand("Accept");
		cancel.addActionListener(this);
		cancel.setActionCommand("Cancel");

		panel.add(cancel);
		panel.add(button);

		return panel;
	}
	
	/**
	 * Rebuilds the free macro choices: a blank entry at index 0, then the name of each Profile in
	 * sequenceChoices in order.
	 */
	private void populateFreeMacroCombo() {
		Profile sequence = null;
		
		// Repopulating fires action events; "IgnoreMe" keeps them from being taken as a free macro
		// assignment that would overwrite value.
		freeMacroCombo.setActionCommand("IgnoreMe");
		freeMacroCombo.removeAllItems();
		freeMacroCombo.addItem("");
		if (sequenceChoices != null) {
			for (int index = 0; index < sequenceChoices.size(); ++index) {
				sequence = (Profile)sequenceChoices.elementAt(index);
				freeMacroCombo.addItem(sequence.name);
			}
		}
		// Adding the first item to the emptied combo already selects the blank entry, and an
		// uneditable combo ignores a name not in its list, so an unknown stored macro name shows
		// as blank.
		if ((workingSequence != null) && (workingSequence.value != null))
			freeMacroCombo.setSelectedItem(workingSequence.value);
		else
			freeMacroCombo.setSelectedIndex(0);
		freeMacroCombo.setActionCommand("FreeMacroAssignment");
		// This method runs during setup and again on each setSequence; removing before adding
		// keeps the panel registered once, so one user pick gives one event.
		freeMacroCombo.removeActionListener(this);
		freeMacroCombo.addActionListener(this);
	}

	/**
	 * Builds the Global Settings box, whose rows depend on mode. It also wires the radios and the
	 * position combo, and runs once per setup.
	 */
	private JPanel createGlobalSettingsPanel() {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		String strValue = null;

		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
	
		assignGroup.add(sequenceRadio);
		assignGroup.add(freeMacroRadio);
		sequenceRadio.setActionCommand("UseCommandSequenceAssignment");
		sequenceRadio.addActionListener(this);
		freeMacroRadio.setActionCommand("UseFreeMacroAssignment");
		freeMacroRadio.addActionListener(this);
		// Fills the combo before it is laid out; setSequence refills it for each loaded Profile.
		populateFreeMacroCombo();

		// Index 0 is Bottom and index 1 is Top; updatePositionCombo and the PerformPosition action
		// rely on this order.
		positionCombo.addItem("Bottom");
		positionCombo.addItem("Top");
		positionCombo.setActionCommand("PerformPosition");
		positionCombo.addActionListener(this);

		// The name is committed in focusLost, not on each keystroke.
		nameField.addFocusListener(this);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.gridwidth = 1;

		// NAMED shows a fixed label, DIALOG shows no name at all, and every other mode has an
		// editable name field.
		if (mode == MODE_NAMED) {
			strValue = "Name: " + sequenceName;
			label = new JLabel(strValue);
			constraints.weightx = 1.0f;
			layout.setConstraints(label, constraints);
			panel.add(label);
		} else if (mode != MODE_DIALOG) {
			label = new JLabel("Name");
			layout.setConstraints(label, constraints);
			panel.add(label);
			constraints.weightx = 1.0f;
			layout.setConstraints(nameField, constraints);
			panel.add(nameField);
		}

		// Only POSITION mode offers the perform position, and its REMAINDER width ends the first
		// row.
		if (mode == MODE_POSITION) {
			constraints.weightx = 0.0f;
			constraints.gridwidth = 1;
			
			label = new JLabel("Perform Position");
			layout.setConstraints(label, constraints);
			panel.add(label);
			constraints.weightx = 1.0f;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(positionCombo, constraints);
			panel.add(positionCombo);
		}
		
		if (mode != MODE_BARE) {
			// gridy 1 starts a second row even when the first row was left open with gridwidth 1.
			constraints.gridy = 1;
			constraints.weightx = 0.0f;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 1;
	
			label = new JLabel("Assign");
			layout.setConstraints(label, constraints);
			panel.add(label);
			
			layout.setConstraints(sequenceRadio, constraints);
			panel.add(sequenceRadio);
		
			layout.setConstraints(freeMacroRadio, constraints);
			panel.add(freeMacroRadio);
			
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.weightx = 1.0f;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints(freeMacroCombo, constraints);
			panel.add(freeMacroCombo);
		}

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Global Settings"));
		return panel;
	}

	/**
	 * Lays out three columns: the command list, a narrow column of add, remove and move buttons,
	 * and the available list.
	 */
	private JPanel createCommandsPanel() {
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		JPanel addPanel = null;
		JPanel movePanel = null;
		JComponent component = null;
		JComponent listComponent = null;
		Insets margin = null;
		Insets smallMargin = null;
		Font smallFont = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		component = null;

		// Three cells: add, remove, and a third cell holding the up and down buttons side by side.
		addPanel = new JPanel(new GridLayout(3, 1));
		movePanel = new JPanel(new GridLayout(1, 2));

		smallFont = new Font("SansSerif", Font.PLAIN, 10);
		margin = new Insets(0, 0, 0, 0);
		addButton.setMargin(margin);
		addButton.setFont(smallFont);
		addButton.setToolTipText("add command to list");
		addButton.setActionCommand("AddCommand");
		addButton.addActionListener(this);

		removeButton.setMargin(margin);
		removeButton.setFont(smallFont);
		removeButton.setToolTipText("remove command from list");
		removeButton.setActionCommand("RemoveCommand");
		removeButton.addActionListener(this);

		moveUpButton.setMargin(margin);
		moveUpButton.setToolTipText("move selected command upwards");
		moveUpButton.setActionCommand("MoveUpCommand");
		moveUpButton.addActionListener(this);

		smallMargin = new Insets(1, 1, 1, 1);
		moveDownButton.setMargin(smallMargin);
		moveDownButton.setToolTipText("move selected command downwards");
		moveDownButton.setActionCommand("MoveDownCommand");
		moveDownButton.addActionListener(this);
		
		addPanel.add(addButton);
		addPanel.add(removeButton);
		movePanel.add(moveUpButton);
		movePanel.add(moveDownButton);
		addPanel.add(movePanel);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 2, 0, 10);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0f;
		constraints.gridwidth = 1;
		constraints.weighty = 1.0f;		
		listComponent = createCommandListPanel();
		layout.setConstraints(listComponent, constraints);
		panel.add(listComponent);

		constraints.weighty = 0.0f;		
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0f;
		layout.setConstraints(addPanel, constraints);
		panel.add(addPanel);

		constraints.weighty = 1.0f;		
		constraints.insets = new Insets(0, 0, 0, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0f;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		component = createAvailableCommandsPanel();
		layout.setConstraints(component, constraints);
		panel.add(component);
		
		// Done after both lists exist, so the command list takes the available list's preferred
		// size and the two columns start equal.
		listComponent.setPreferredSize(component.getPreferredSize());

		return panel;
	}

	/**
	 * Single selection keeps selectedCommandIndex to one row; five rows are visible before
	 * scrolling.
	 */
	private JPanel createCommandListPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane pane = new JScrollPane();
		
		pane.getViewport().setView(commandList);
		pane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		commandList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		commandList.setVisibleRowCount(5);
		commandList.addListSelectionListener(this);

		panel.add(pane, BorderLayout.CENTER);
			return panel;
	}

	private JPanel createAvailableCommandsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane pane = new JScrollPane();
		
		pane.getViewport().setView(availableCommandList);
		pane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		availableCommandList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		availableCommandList.setVisibleRowCount(5);
		availableCommandList.addListSelectionListener(this);

		// Entries appear in this order; each one must map in toCommandCode or AddCommand ignores
		// it.
		availableCommandsModel.addElement(referenceLayerName);
		availableCommandsModel.addElement(scrollingSpeedName);
		availableCommandsModel.addElement(scrollingDirectionName);
		availableCommandsModel.addElement(jumpToLabelName);
		availableCommandsModel.addElement(startScrollingName);
		availableCommandsModel.addElement(stopScrollingName);
		availableCommandsModel.addElement(pauseScrollingName);
		availableCommandsModel.addElement(continueScrollingName);
		availableCommandsModel.addElement(lowerStopPriorityName);
		availableCommandsModel.addElement(reloadLayerName);
		availableCommandsModel.addElement(loadLayerName);
		availableCommandsModel.addElement(loadProjectName);
		availableCommandsModel.addElement(hideLayerName);
		availableCommandsModel.addElement(showLayerName);
		availableCommandsModel.addElement(hideIncrementName);
		availableCommandsModel.addElement(showIncrementName);
		availableCommandsModel.addElement(switchShowHideName);
		availableCommandsModel.addElement(setUserControlledLayerName);
		availableCommandsModel.addElement(scrollbarStatusName);
		availableCommandsModel.addElement(dragModeStatusName);
		availableCommandsModel.addElement(backgroundColorName);
		availableCommandsModel.addElement(reassignCommandName);
		availableCommandsModel.addElement(reassignEventMacroName);
		availableCommandsModel.addElement(reassignNamedCommandName);

		panel.add(pane, BorderLayout.CENTER);
			return panel;
	}

	/**
	 * A Profile without a name shows an empty field.
	 */
	private void updateNameField() {
		if ((workingSequence != null) && (workingSequence.name != null))
			nameField.setText(workingSequence.name);
		else
			nameField.setText("");
	}

	private void updatePositionCombo() {
		// Setting the selection fires an action event, so "IgnoreMe" keeps it from writing the
		// position back.
		positionCombo.setActionCommand("IgnoreMe");
		// A null position or "BOTTOM" in any case selects Bottom (index 0); any other position
		// selects Top.
		if ((workingSequence == null) ||
				(workingSequence.position == null) ||
				workingSequence.position.toUpperCase().equals("BOTTOM"))
			positionCombo.setSelectedIndex(0);
		else
			positionCombo.setSelectedIndex(1);
		positionCombo.setActionCommand("PerformPosition");
	}

	/**
	 * Rebuilds the command list and selects row selected, or row 0 when selected is past the end.
	 * Selecting a row fires valueChanged, which sets selectedCommandIndex and rebuilds the detail
	 * panel; with nothing to select, this method shows the blank panel itself. Example: three
	 * commands and selected 5 select row 0, while selected 1 selects the second row.
	 */
	private void refreshCommandList(int selected) {
		Command command = null;
		String name = null;
		
		// Emptying the model can also empty the list selection, and valueChanged then resets
		// selectedCommandIndex to -1; the assignments below set it again.
		commandListModel.removeAllElements();
		// With no command list the editor shows the blank detail panel and refits the owner.
		if ((workingSequence == null) || (workingSequence.commands == null)) {
			selectedCommandIndex = -1 ;
			JPanel content = null;
			content = createParameterPanel();
			detailPanel.removeAll();
			if (content != null)
				detailPanel.add(content, BorderLayout.CENTER);
			detailPanel.validate();
			owner.pack();
			return;
		}
		for (int index = 0; index < workingSequence.commands.size(); ++index) {
			command = (Command)workingSequence.commands.elementAt(index);
			name = toDisplayName(command.name);
			if (name != null)
				commandListModel.addElement(name);
		}
		// Setting selectedCommandIndex before setSelectedIndex keeps it right even if the list
		// reports no change.
		if (workingSequence.commands.size() > 0) {
			if (workingSequence.commands.size() > selected) {
				selectedCommandIndex = selected;
				commandList.setSelectedIndex(selected);
			}
			else {
				selectedCommandIndex = 0;
				commandList.setSelectedIndex(0);				
			}
		} else {
			selectedCommandIndex = -1 ;
			JPanel content = null;
			content = createParameterPanel();
			detailPanel.removeAll();
			if (content != null)
				detailPanel.add(content, BorderLayout.CENTER);
			detailPanel.validate();
			owner.pack();
		}
			
	}

	/**
	 * Maps a display name to the code stored in Command.name by exact, case-sensitive match; null
	 * and unknown names give null, which AddCommand treats as nothing to add. INIT and UNNAMED are
	 * the starting codes for the event and named command families.
	 */
	private String toCommandCode(String name) {
		if (name == null)
			return null;
		if (name.equals(referenceLayerName))
			return "LAYER";
		if (name.equals(scrollingSpeedName))
			return "SPEED";
		if (name.equals(scrollingDirectionName))
			return "DIRECTION";
		if (name.equals(jumpToLabelName))
			return "JUMP";
		if (name.equals(pauseScrollingName))
			return "PAUSE";
		if (name.equals(continueScrollingName))
			return "CONTINUE";
		if (name.equals(startScrollingName))
			return "START";
		if (name.equals(stopScrollingName))
			return "STOP";
		if (name.equals(lowerStopPriorityName))
			return "LOWERSTOPPRIORITY";
		if (name.equals(reloadLayerName))
			return "RELOAD";
		if (name.equals(loadLayerName))
			return "LOAD";
		if (name.equals(loadProjectName))
			return "LOADPROJECT";
		if (name.equals(hideLayerName))
			return "HIDE";
		if (name.equals(showLayerName))
			return "SHOW";
		if (name.equals(hideIncrementName))
			return "HIDEINCREMENT";
		if (name.equals(showIncrementName))
			return "SHOWINCREMENT";
		if (name.equals(switchShowHideName))
			return "SWITCHSHOWHIDE";
		if (name.equals(setUserControlledLayerName))
			return "SETUSERCONTROL";
		if (name.equals(scrollbarStatusName))
			return "SCROLLBAR";
		if (name.equals(dragModeStatusName))
			return "DRAGMODE";
		if (name.equals(backgroundColorName))
			return "SETBGCOLOR";
		if (name.equals(reassignCommandName))
			return "SET";
		if (name.equals(reassignEventMacroName))
			return "INIT";
		if (name.equals(reassignNamedCommandName))
			return "UNNAMED";
		return null;
	}

	/**
	 * Inverse of toCommandCode, but case-insensitive and with a result for any non-null code.
	 * Example: "mousepressed" becomes "MOUSEPRESSED", passes isEventName and shows as Reassign
	 * Event Macro, while "MENU" falls through to Reassign Named Command.
	 */
	private String toDisplayName(String name) {
		String command = null;

		if (name == null)
			return null;		
		command = name.replace('i', 'I').toUpperCase();
		if (command.equals("LAYER"))
			return referenceLayerName;
		if (command.equals("SPEED"))
			return scrollingSpeedName;
		if (command.equals("DIRECTION"))
			return scrollingDirectionName;
		if (command.equals("JUMP"))
			return jumpToLabelName;
		if (command.equals("PAUSE"))
			return pauseScrollingName;
		if (command.equals("CONTINUE"))
			return continueScrollingName;
		if (command.equals("START"))
			return startScrollingName;
		if (command.equals("STOP"))
			return stopScrollingName;
		if (command.equals("LOWERSTOPPRIORITY"))
			return lowerStopPriorityName;
		if (command.equals("RELOAD"))
			return reloadLayerName;
		if (command.equals("LOAD"))
			return loadLayerName;
		if (command.equals("LOADPROJECT"))
			return loadProjectName;
		if (command.equals("HIDE"))
			return hideLayerName;
		if (command.equals("SHOW"))
			return showLayerName;
		if (command.equals("HIDEINCREMENT"))
			return hideIncrementName;
		if (command.equals("SHOWINCREMENT"))
			return showIncrementName;
		if (command.equals("SWITCHSHOWHIDE"))
			return switchShowHideName;
		if (command.equals("SETUSERCONTROL"))
			return setUserControlledLayerName;
		if (command.equals("SCROLLBAR"))
			return scrollbarStatusName;
		if (command.equals("DRAGMODE"))
			return dragModeStatusName;
		if (command.equals("SETBGCOLOR"))
			return backgroundColorName;
		if (command.equals("SET"))
			return reassignCommandName;
		if (isEventName(command))
			return reassignEventMacroName;
		return reassignNamedCommandName;
	}

	/**
	 * Null shows as an empty field.
	 */
	private void setValueText(String value) {
		if (value == null)
			valueField.setText("");
		else
			valueField.setText(value);
	}

	/**
	 * Checks valueField against the selected command and stores the text in command.argument. On
	 * rejection it restores the field to the stored argument and returns false. Examples: PAUSE
	 * with "" stores null; PAUSE with "-1" is rejected; SPEED with "" is rejected because index
	 * stays -1; SPEED with "55" stores "55".
	 */
	private boolean applyValueField() {
		int index = -1;
		Command command = null;
		String value = null;
		String name = null;
		
		value = valueField.getText();
		index = -1;

		// With no command selected the field belongs to none, so leaving it changes nothing.
		if (selectedCommandIndex < 0)
			return true;
		command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
		name = command.name.replace('i', 'I').toUpperCase();
		// Text too large for an int fails parseInt and is rejected like any non-number. The text
		// is stored as typed, so "007" stays "007".
		if ((value != null) && (value.length() > 0)) {
			try {
				index = Integer.parseInt(value);
			} catch (Exception exc) {
				setValueText(command.argument);
				return false;
			}
		} else {
			value = null;
		}
		// PAUSE, START and STOP accept an empty field as no argument, but a number must not be
		// negative.
		if (name.equals("PAUSE") || name.equals("START") || name.equals("STOP")) {
			if ((value != null) && (index < 0)) {
				setValueText(command.argument);
				return false;
			}
			command.argument = value;
			return true;
		}
		// SPEED and LOWERSTOPPRIORITY need a number of zero or more; an empty field is rejected.
		if (name.equals("SPEED") || name.equals("LOWERSTOPPRIORITY")) {
			if (index < 0) {
				setValueText(command.argument);
				return false;
			}
			command.argument = value;
			return true;
		}
		// Commands that take no number reject any edit and keep their stored argument.
		setValueText(command.argument);
		return false;
	}
	
	/**
	 * Loads the current argument into the shared valueField, showing null as empty, and pairs it
	 * with the label.
	 */
	private JPanel createValuePanel(String description, String value) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		label = new JLabel(description);
		
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		if (value != null)
			valueField.setText(value);
		else
			valueField.setText("");

		layout.setConstraints(label, constraints);
		panel.add(label);
	
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(valueField, constraints);
		panel.add(valueField);

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}

	/**
	 * Commits argumentField for the selected command. For LAYER, JUMP, LOAD and LOADPROJECT the
	 * text becomes the argument; for any other command it becomes the command's name, uppercased.
	 * Straight quotes turn into ´ and an empty field becomes UNNAMED. Example: "menu" renames a
	 * named command to "MENU".
	 */
	private void applyArgumentField() {
		Command command = null;
		String value = null;
		String name = null;

		value = argumentField.getText();
		if (selectedCommandIndex < 0)
			return;
		command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
		name = command.name.replace('i', 'I').toUpperCase();

		if (value != null)
			value = value.replace('\'', '´');
		if ((value != null) && (value.length() == 0))
			value = "UNNAMED";
		if (name.equals("LAYER") || name.equals("JUMP") || name.equals("LOAD") || name.equals("LOADPROJECT")) {
			command.argument = value;
		} else {
			// LABEL, SB, SPACEBLOCK and the four argument codes are not allowed as a new name and
			// become UNNAMED; "jump" typed here gives UNNAMED.
			name = value.replace('i', 'I').toUpperCase();
			if (name.equals("LAYER") || name.equals("JUMP") || name.equals("LOAD") || name.equals("LOADPROJECT") ||
				name.equals("LABEL") || name.equals("SB") || name.equals("SPACEBLOCK")) 					
				name = "UNNAMED";
			command.name = name;
		}
	}
	
	/**
	 * Loads the current argument into the shared argumentField, showing null as empty, under the
	 * given label.
	 */
	private JPanel createTextPanel(String description, String value) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		label = new JLabel(description);
	
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		if (value != null)
			argumentField.setText(value);
		else
			argumentField.setText("");

		layout.setConstraints(label, constraints);
		panel.add(label);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(argumentField, constraints);
		panel.add(argumentField);
	
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}
	
	/**
	 * Like createTextPanel, but the field stretches with weightx 1 and the open button ends the
	 * row to pick a file.
	 */
	private JPanel createFilePanel(String description, String value) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		label = new JLabel(description);
	
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		if (value != null)
			argumentField.setText(value);
		else
			argumentField.setText("");

		layout.setConstraints(label, constraints);
		panel.add(label);
		
		constraints.weightx = 1.0f;
		layout.setConstraints(argumentField, constraints);
		panel.add(argumentField);

		constraints.weightx = 0.0f;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(openButton, constraints);
		panel.add(openButton);
		
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}

	/**
	 * Commits optionCombo. For DIRECTION, SCROLLBAR and DRAGMODE the item becomes the argument;
	 * for an event command it becomes the command's name, so choosing MouseExit turns an INIT
	 * command into MouseExit. Other commands are not changed.
	 */
	private void applyOptionSelection() {
		String value = null;
		Command command = null;
		String name = null;

		value = (String)optionCombo.getSelectedItem();
		command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
		name = command.name.replace('i', 'I').toUpperCase();
		
		if (name.equals("DIRECTION") ||	name.equals("SCROLLBAR") || name.equals("DRAGMODE")) {
			command.argument = value;
			return;
		}
		if (isEventName(name))
			command.name = value;
	}

	/**
	 * Fills the shared optionCombo with options and selects the stored argument after case
	 * folding, mapping YES or TRUE to ON and NO or FALSE to OFF. Example: "yes" becomes "YES" and
	 * then "ON".
	 */
	private JPanel createComboPanel(String description, String[] options, String value) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		label = new JLabel(description);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		if (value != null) {
			value = value.replace('i', 'I').toUpperCase();
			if (value.equals("YES") || value.equals("TRUE"))
				value = "ON";
			else if (value.equals("NO") || value.equals("FALSE"))
				value = "OFF";
		}
	
		// Clearing, filling and selecting all fire action events; under IgnoreMe none of them
		// reaches applyOptionSelection.
		optionCombo.setActionCommand("IgnoreMe");
		optionCombo.removeAllItems();
		for (int index = 0; index < options.length; ++index) {
			optionCombo.addItem(options[index]);
		}
		// The first item added is already selected, and an uneditable combo ignores a value not in
		// its list, so an unknown argument shows the first option while the command keeps its
		// stored text until the user picks one.
		optionCombo.setSelectedItem(value);

		layout.setConstraints(label, constraints);
		panel.add(label);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(optionCombo, constraints);
		panel.add(optionCombo);

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));

		optionCombo.setActionCommand("MiscCombo");
		return panel;
	}

	/**
	 * Opens a colour chooser starting at the stored colour, which Color.decode reads, as with the
	 * default "0x000000". A cancelled chooser returns null and changes nothing; otherwise the
	 * button is repainted and a SETBGCOLOR command stores the colour through FontUtils.toHexColor.
	 */
	private void chooseBackgroundColor() {
		Color color = null;
		Command command = null;
		String name = null;

		command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
		name = command.name.replace('i', 'I').toUpperCase();
		
		color = JColorChooser.showDialog(owner,
			"Select Background Color", Color.decode(command.argument));
		if (color != null) {
			colorButton.setBackground(color);
			if (name.equals("SETBGCOLOR"))
				command.argument = FontUtils.toHexColor(color);
		}
	}
	
	/**
	 * Paints the shared colour button with the stored colour, which must be text Color.decode
	 * accepts.
	 */
	private JPanel createColorPanel(String description, String color) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		
		label = new JLabel(description);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		colorButton.setBackground(Color.decode(color));

		layout.setConstraints(label, constraints);
		panel.add(label);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(colorButton, constraints);
		panel.add(colorButton);

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}
	
	/**
	 * SET has no inline field; its free macro and command list are edited through editButton in a
	 * nested editor.
	 */
	private JPanel createSequenceButtonPanel(String description) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);
		label = new JLabel(description);

		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		layout.setConstraints(label, constraints);
		panel.add(label);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(editButton, constraints);
		panel.add(editButton);

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}

	/**
	 * Shows the event as a combo of the twelve event names plus editButton. command arrives
	 * uppercased from createParameterPanel and is turned into the mixed-case item text so
	 * setSelectedItem finds it. Example: "MOUSEENTER" selects "MouseEnter".
	 */
	private JPanel createEventPanel(String command) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
	
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);

		label = new JLabel("Event Macro");

		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		if (command.equals("INIT"))
			command = "Init";
		else if (command.equals("MOUSEENTER"))
			command = "MouseEnter";
		else if (command.equals("MOUSEEXIT"))
			command = "MouseExit";
		else if (command.equals("MOUSEONLINK"))
			command = "MouseOnLink";
		else if (command.equals("MOUSEOFFLINK"))
			command = "MouseOffLink";
		else if (command.equals("MOUSEPRESSED"))
			command = "MousePressed";
		else if (command.equals("MOUSERELEASED"))
			command = "MouseReleased";
		else if (command.equals("RELOADREQUEST"))
			command = "ReloadRequest";
		else if (command.equals("RELOADINDICATION"))
			command = "ReloadIndication";
		else if (command.equals("SHOWLAYER"))
			command = "ShowLayer";
		else if (command.equals("HIDELAYER"))
			command = "HideLayer";
		else if (command.equals("LAYERRESIZED"))
			command = "LayerResized";

		// Refilling under IgnoreMe keeps these events from renaming the command; MiscCombo is
		// restored after the selection is set.
		optionCombo.setActionCommand("IgnoreMe");
		optionCombo.removeAllItems();
		optionCombo.addItem("Init");
		optionCombo.addItem("MouseEnter");
		optionCombo.addItem("MouseExit");
		optionCombo.addItem("MouseOnLink");
		optionCombo.addItem("MouseOffLink");
		optionCombo.addItem("MousePressed");
		optionCombo.addItem("MouseReleased");
		optionCombo.addItem("ReloadRequest");
		optionCombo.addItem("ReloadIndication");
		optionCombo.addItem("ShowLayer");
		optionCombo.addItem("HideLayer");
		optionCombo.addItem("LayerResized");
		optionCombo.setSelectedItem(command);

		layout.setConstraints(label, constraints);
		panel.add(label);
		layout.setConstraints(optionCombo, constraints);
		panel.add(optionCombo);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(editButton, constraints);
		panel.add(editButton);
		
		optionCombo.setActionCommand("MiscCombo");

		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}
	
	/**
	 * The command's own name, uppercased by createParameterPanel, fills argumentField; editing it
	 * renames the command through applyArgumentField, and editButton edits what it runs.
	 */
	private JPanel createNamedCommandPanel(String command) {
		JLabel label = null;
		GridBagConstraints constraints = null;
		GridBagLayout layout = null;
		JPanel panel = null;
	
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel = new JPanel(layout);

		label = new JLabel("Named Command");
		argumentField.setText(command);
		
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;

		layout.setConstraints(label, constraints);
		panel.add(label);
		layout.setConstraints(argumentField, constraints);
		panel.add(argumentField);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(editButton, constraints);
		panel.add(editButton);
		
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}

	/**
	 * Serves both as the blank panel when nothing is selected and as the note for commands without
	 * parameters.
	 */
	private JPanel createMessagePanel(String message) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(message), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Command Settings"));
		return panel;
	}
	
	/**
	 * Chooses a detail panel for the selected command's code, case-insensitively; the first
	 * matching branch wins, so SET is checked before the event names and any code not matched
	 * falls to the named command panel. With no selection it returns the blank panel.
	 */
	private JPanel createParameterPanel() {
		Command command = null;
		JPanel panel = null;
		String name = null;

		if (selectedCommandIndex < 0) {
			panel = createMessagePanel(" ");
		} else {
			command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
			name = command.name.replace('i', 'I').toUpperCase();
			if (name.equals("PAUSE"))
				panel = createValuePanel("Pause Duration (ms)", command.argument);
			else if (name.equals("START") || name.equals("STOP"))
				panel = createValuePanel("Command Priority", command.argument);
			else if (name.equals("SPEED"))
				panel = createValuePanel("Automatic Scrolling Speed", command.argument);
			else if (name.equals("LOWERSTOPPRIORITY"))
				panel = createValuePanel("Lower Stop Priority to", command.argument);
			else if (name.equals("LAYER"))
				panel = createTextPanel("Set New Reference Layer", command.argument);
			else if (name.equals("JUMP"))
				panel = createTextPanel("Jump to Label", command.argument);
			else if (name.equals("LOAD"))
				panel = createFilePanel("Load Layer File", command.argument);
			else if (name.equals("LOADPROJECT"))
				panel = createFilePanel("Load Project File", command.argument);
			else if (name.equals("DIRECTION"))
				panel = createComboPanel("Scrolling Direction", new String[] { "FORWARD", "BACK" }, command.argument);
			else if (name.equals("SCROLLBAR"))
				panel = createComboPanel("Adjust Scrollbar Status", new String[] { "ON", "OFF", "HIDE", "LEFT", "RIGHT" }, command.argument);
			else if (name.equals("DRAGMODE"))
				panel = createComboPanel("Drag User Controlled Layer", new String[] { "ON", "OFF" }, command.argument);
			else if (name.equals("SETBGCOLOR"))		
				panel = createColorPanel("Background Color", command.argument);
			else if (name.equals("SET"))
				panel = createSequenceButtonPanel("Reassign Command Sequence");
			else if (isEventName(name))
				panel = createEventPanel(name);
			else if (name.equals("CONTINUE") || name.equals("RELOAD") || name.equals("HIDE") || name.equals("SHOW") || 
					name.equals("HIDEINCREMENT") || name.equals("SHOWINCREMENT") || name.equals("SWITCHSHOWHIDE") ||
					name.equals("SETUSERCONTROL"))
				panel = createMessagePanel("This command has no parameters");
			else
				panel = createNamedCommandPanel(name);
		}
		// Every kind of panel gets the same preferred size, so owner.pack() after a swap does not
		// size the window to the panel's contents.
		panel.setPreferredSize(new Dimension(10,50));	
		return panel;
	}
	
	/**
	 * Builds a Command for a code with its default argument: 40 for SPEED, FORWARD, 0 for
	 * LOWERSTOPPRIORITY, ON for SCROLLBAR and DRAGMODE, and black for SETBGCOLOR. Other codes keep
	 * a null argument, which the detail panels show as empty.
	 */
	private Command createCommand(String name) {
		Command command = new Command();

		command.name = name;
		if (name == null)
			return command;
		if (name.equals("SPEED")) {
			command.argument = "40";
		} else if (name.equals("DIRECTION")) {
			command.argument = "FORWARD";
		} else if (name.equals("LOWERSTOPPRIORITY")) {
			command.argument = "0";
		} else if (name.equals("SCROLLBAR")) {
			command.argument = "ON";
		} else if (name.equals("DRAGMODE")) {
			command.argument = "ON";
		} else if (name.equals("SETBGCOLOR")) {
			command.argument = "0x000000";
		}
		return command;
	}

	public void focusGained(FocusEvent event) {
		// do nothing
	}

	/**
	 * Commits whichever text field lost focus into workingSequence; nothing happens before a
	 * Profile is loaded.
	 */
	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		String name = null;
		
		if (workingSequence == null)
			return;

		// An empty name is stored as a null name, and quotes are replaced as in
		// applyArgumentField.
		if (source == nameField) {
			name = nameField.getText();
			if ((name == null) || (name.length() == 0))
				workingSequence.name = null;
			else {
				name = name.replace('\'', '´');
				workingSequence.name = name.replace('\'', '´');
			}
		} else if (source == valueField) {
			// A rejected value has already been put back to the stored one; focus returns to the
			// field so the user sees it.
			if (!applyValueField())
				valueField.requestFocus();
		} else if (source == argumentField) {
			applyArgumentField();
		}
	}

	/**
	 * Ignores events while the selection is still adjusting. A change in the command list rebuilds
	 * the detail panel for the new row; a change in the available list only records the row for
	 * AddCommand.
	 */
	public void valueChanged(ListSelectionEvent event) {
		JList list = null;
		JPanel content = null;

		list = (JList)event.getSource();
		if (event.getValueIsAdjusting())
			return;
		if (list == commandList) {
			// An emptied command selection resets the index and shows the blank panel, so no
			// control is left to edit a command that is not selected.
			if (list.isSelectionEmpty()) {
				selectedCommandIndex = -1;
				detailPanel.removeAll();
				detailPanel.add(createParameterPanel(), BorderLayout.CENTER);
				detailPanel.validate();
				detailPanel.repaint();
			} else {
				// The list row equals the index into workingSequence.commands because
				// refreshCommandList fills the two in the same order.
				selectedCommandIndex = list.getSelectedIndex();
				content = createParameterPanel();
				detailPanel.removeAll();
				if (content != null)
					detailPanel.add(content, BorderLayout.CENTER);
				commandList.ensureIndexIsVisible(selectedCommandIndex);
				detailPanel.validate();
				owner.pack();
			}
		}
		else if (list == availableCommandList) {
			if (list.isSelectionEmpty()) {
				selectedAvailableIndex = -1;
			} else {
				selectedAvailableIndex = list.getSelectedIndex();
			}
		}
	}

	/**
	 * Dispatches each button, radio and combo by its action command string; a command no branch
	 * matches, such as IgnoreMe, does nothing.
	 */
	public void actionPerformed(ActionEvent event) {
		String action = null;
		JDialog commandDialog = null;
		Profile sequence = null;
		String commandCode = null;
		Command command = null;
		String name = null;

		action = event.getActionCommand();
		// Only the owner is closed; the working copy is dropped and the original is not touched.
		if (action.equals("Cancel")) {
			cancelled = true;
			owner.setVisible(false);
			owner.dispose();
		} else if (action.equals("Accept")) {
			cancelled = false;
			// Only FULL, NAMED and DIALOG modes have this button, and in each of them
			// workingSequence is a copy. Without an original there is nothing to write back.
			if (originalSequence != null)
				originalSequence.copyFrom(workingSequence);
			owner.setVisible(false);
			owner.dispose();
		} else if (action.equals("PerformPosition")) {
			// Bottom is stored as a null position, and Top as "TOP".
			if (positionCombo.getSelectedIndex() == 0)
				workingSequence.position = null;
			else
				workingSequence.position = "TOP";
		} else if (action.equals("UseCommandSequenceAssignment")) {
			setSequenceEnabled(true);
			setFreeMacroEnabled(false);
			// Clearing value is what switches the Profile back to using its command list.
			workingSequence.value = null;
		} else if (action.equals("UseFreeMacroAssignment")) {
			// The combo's current item is taken at once; with the blank entry selected value
			// becomes "", which still counts as a free macro.
			String strMacro = (String)freeMacroCombo.getSelectedItem();
			setSequenceEnabled(false);
			setFreeMacroEnabled(true);			
			if (strMacro != null)
				workingSequence.value = strMacro;
			else
				workingSequence.value = "";
		} else if (action.equals("FreeMacroAssignment")) {
			// Fired when the user picks an item; refills run under IgnoreMe and do not reach here.
			String strMacro = (String)freeMacroCombo.getSelectedItem();
			if (strMacro != null)
				workingSequence.value = strMacro;
			else
				workingSequence.value = "";
		} else if (action.equals("AddCommand")) {
			// Inserts after the selected row, or at the top when nothing is selected, since -1
			// plus 1 is 0. Example: with row 2 selected the new command goes to index 3 and
			// becomes the selection. A Profile without a command list gets an empty one and its
			// value is cleared.
			if ((selectedAvailableIndex >= 0) && (workingSequence != null)) {
				name = (String)availableCommandsModel.elementAt(selectedAvailableIndex);
				commandCode = toCommandCode(name);
				if (commandCode != null) {
					if (workingSequence.commands == null) {
						workingSequence.commands = new Vector();
						workingSequence.value = null;
					}
					selectedCommandIndex++;
					workingSequence.commands.add(selectedCommandIndex, createCommand(commandCode));
					refreshCommandList(selectedCommandIndex);
				}
			}
		} else if (action.equals("RemoveCommand")) {
			// The selection moves to the row above. Example: with rows 0 to 2, removing row 0
			// gives -1, which is raised back to 0; removing the only command leaves -1, and
			// refreshCommandList then shows the blank panel.
			if (selectedCommandIndex >= 0) {
				command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
				workingSequence.commands.remove(command);
				selectedCommandIndex--;
				if ((selectedCommandIndex < 0) && (workingSequence.commands.size() > 0))
					selectedCommandIndex = 0;
				refreshCommandList(selectedCommandIndex);
			}
		} else if (action.equals("MoveUpCommand")) {
			// Removing the command and inserting it one place higher swaps it with its upper
			// neighbour; row 0 cannot move up. Example: the command at index 2 moves to 1 and the
			// one at 1 moves to 2.
			if (selectedCommandIndex > 0) {
				command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
				workingSequence.commands.remove(command);
				selectedCommandIndex--;
				workingSequence.commands.add(selectedCommandIndex, command);
				refreshCommandList(selectedCommandIndex);
			}
		} else if (action.equals("MoveDownCommand")) {
			// The last row cannot move down; otherwise this mirrors MoveUpCommand one place lower.
			if ((selectedCommandIndex >= 0) && (selectedCommandIndex < (workingSequence.commands.size() -1))) {
				command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
				workingSequence.commands.remove(command);
				selectedCommandIndex++;
				workingSequence.commands.add(selectedCommandIndex, command);
				refreshCommandList(selectedCommandIndex);
			}
		} else if (action.equals("MiscCombo")) {
			applyOptionSelection();
		} else if (action.equals("FileChooser")) {
			// Starts the chooser at the path typed in argumentField, or at the working directory
			// when the field is blank. Only LOAD and LOADPROJECT get a chooser, filtered to .JET
			// or .PRJ; the name check here is exact and case-sensitive.
			String fileName = null;
			String extensions[] = null;
			
			fileName = argumentField.getText();
			
			JFileChooser fileChooser = null;
			
			command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
			if ((fileName == null) || (fileName.trim().length() == 0))
				fileChooser = new JFileChooser(".");
			else
				fileChooser = new JFileChooser(fileName);
			if (command.name == null)
				return;
			if (command.name.equals("LOAD")) {
				extensions = new String[] {".JET"};
				fileChooser.setFileFilter(new ExtensionFileFilter(extensions, "JET layer files (*.jet)"));
			} else if (command.name.equals("LOADPROJECT")) {
				extensions = new String[] {".PRJ"};
				fileChooser.setFileFilter(new ExtensionFileFilter(extensions, "JET project files (*.prj)"));				
			} else {
				return;
			}
			
			// The chosen path goes through FontUtils.toRelativePath; a null result shows the error
			// and stores nothing, and otherwise the path is put in the field and committed like
			// typed text.
			if (fileChooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
				fileName = fileChooser.getSelectedFile().getAbsolutePath();
				fileName = FontUtils.toRelativePath(fileName);
				if (fileName == null) 
					JOptionPane.showMessageDialog(null,"File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
		        else {
			        argumentField.setText(fileName);
		        	applyArgumentField();
		        }
			}
		} else if (action.equals("ColorButton")) {
			chooseBackgroundColor();
		} else if (action.equals("ReassignmentButton")) {
			// Edits the selected command's reassignment in a nested editor built on a temporary
			// Profile.
			CommandEditor commandEditor = null;

			// A reassigning command (SET, an event or a named command) maps onto a Profile: its
			// argument becomes value, which names a free macro, and its sequence becomes commands.
			sequence = new Profile();
			command = (Command)workingSequence.commands.elementAt(selectedCommandIndex);
			if (command.argument != null)
				sequence.value = command.argument;
			if (command.sequence != null)
				sequence.commands = command.sequence;
			// The nested dialog is modal to the owner, which is either a frame or another editor's
			// dialog.
			if (owner instanceof JFrame)
				commandDialog = new JDialog((JFrame)owner, "Edit Command Sequence", true);
			else
				commandDialog = new JDialog((JDialog)owner, "Edit Command Sequence", true);
			// The nested editor's own dialog is its owner, so its Accept and Cancel close only
			// that dialog; it shares sequenceChoices, so the same free macros are offered.
			commandEditor = new CommandEditor(commandDialog, CommandEditor.MODE_DIALOG, sequenceChoices);
			commandEditor.setup();
			commandEditor.setSequence(sequence, true);
			commandDialog.getContentPane().add(commandEditor);
			commandDialog.pack();
			commandDialog.setLocationRelativeTo(owner);
			// setVisible on a modal dialog blocks until the dialog closes, so the lines below see
			// the nested editor's result.
			commandDialog.setVisible(true);
			// The nested editor's Accept copies its working copy into this temporary sequence.
			// Choosing "Command Sequence" there sets value to null, so the command's argument
			// becomes null and only its sequence is kept.
			if (!commandEditor.isCancelled() && (command.name != null)) {
				command.argument = sequence.value;
				command.sequence = sequence.commands;
			}
		}
	}
}
