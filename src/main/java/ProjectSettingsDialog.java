/*
 * Shows a modal dialog for editing a project's settings and its assigned window size on a private
 * working copy. The caller's objects change only when Accept runs applyChanges, and Reset rebuilds
 * the copy from them. open() builds every panel, then updateControls loads the working copy into
 * the widgets. After that, combo and button actions and focus-lost events on the text fields write
 * each edit back into the copy. The layer list mirrors settings.layers by index, and
 * selectedLayerIndex and settings.userControlIndex are kept in step with every add, move and
 * remove. The toolbar starts new settings, loads them from a .prj file, or saves the text built by
 * toProjectText.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the project settings dialog that displays the project management data.
 */
public class ProjectSettingsDialog extends JDialog implements ActionListener, FocusListener, ListSelectionListener
{
	/**
	 * Used only to append the .prj extension when saving.
	 */
	private JetGen				generator = null;
	/**
	 * Owner of this modal dialog; also the parent of the color chooser and of the layer error
	 * messages.
	 */
	private JFrame				parentFrame = null;
	/**
	 * The caller's settings object. Only applyChanges writes to it, and Reset reads it to rebuild
	 * the working copy.
	 */
	private ProjectSettings		originalSettings = null;
	/**
	 * The working copy that every control edits. Reset, New and Load replace the whole object, so
	 * no reference to it or to its layers may be kept across those commands.
	 */
	private ProjectSettings		settings = null;
	// Misc data
	private JTextField			currentFileField = new JTextField(20);
	/**
	 * Its items are "Yes" then "No", so index 0 means drag mode is active.
	 */
	private JComboBox			dragModeCombo = new JComboBox();
	/**
	 * The button's background both shows the chosen color and seeds the color chooser.
	 */
	private JButton				bgColorButton = new JButton();
	// Scrollbar settings
	private JComboBox			displayPositionCombo = new JComboBox();
	/**
	 * Its items are "Yes" then "No", so index 0 means the scrollbar is active at startup.
	 */
	private JComboBox			activeAtStartupCombo = new JComboBox();
	/**
	 * Committed to settings only when focus leaves the field, and never below 9.
	 */
	private JTextField			displayWidthField = new JTextField(5);
	/**
	 * Committed on focus loss and never below 0.
	 */
	private JTextField			leftMarginField = new JTextField(5);
	/**
	 * Committed on focus loss and never below 0.
	 */
	private JTextField			rightMarginField = new JTextField(5);

	/**
	 * Each of these buttons shows its scrollbar color as its own background, and pickColor reads
	 * it back as the chooser's start color.
	 */
	private JButton				scrollBgColorButton = new JButton();
	private JButton				marginColorButton = new JButton();
	private JButton				buttonColorButton = new JButton();
	private JButton				sliderColorButton = new JButton();
	private JButton				lineColorButton = new JButton();
	private JButton				arrowColorButton = new JButton();
	private JButton				activeArrowColorButton = new JButton();
	// Layer settings
	private DefaultListModel	layerListModel = new DefaultListModel();
	/**
	 * Single selection; the selection change drives valueChanged.
	 */
	private JList				layerList = new JList(layerListModel);
	/**
	 * Index into settings.layers of the layer being edited, or -1 when none is selected.
	 */
	private int					selectedLayerIndex = -1;
	/**
	 * These three form fields are read by AddLayer and ModifyLayer and filled by valueChanged.
	 */
	private JTextField			layerNameField = new JTextField(12);
	private JTextField			layerFileField = new JTextField(12);
	/**
	 * Checked means the selected layer is the one stored in settings.userControlIndex.
	 */
	private JCheckBox			userControlCheckBox = new JCheckBox();

	/**
	 * The caller's Dimension. Accept writes the new size into it in place.
	 */
	private Dimension			originalWindowSize = null;
	/**
	 * Working copy of the assigned size, edited through the assigned width and height fields.
	 */
	private Dimension			windowSize = null;
	/**
	 * The edit and preview sizes are only shown, never written. The preview size may be null.
	 */
	private Dimension			editWindowSize = null;
	private Dimension			previewWindowSize = null;
	// Window size data
	private JTextField			assignedHeightField = new JTextField(4);
	private JTextField			assignedWidthField = new JTextField(4);
	private JTextField			editHeightField = new JTextField(4);
	private JTextField			editWidthField = new JTextField(4);
	private JTextField			previewHeightField = new JTextField(4);
	private JTextField			previewWidthField = new JTextField(4);


	/**
	 * Stores the references and makes working copies of the settings and the assigned size. No
	 * widget is built until open() runs.
	 */
	public ProjectSettingsDialog(JFrame parentFrame, JetGen generator, ProjectSettings projectSettings, Dimension originalWindowSize, Dimension editWindowSize, Dimension previewWindowSize)
	{
		// The window is modal
		super(parentFrame, true);

		this.parentFrame = parentFrame;
		this.generator = generator;
		this.originalWindowSize = originalWindowSize;
		// Copied so that typing a size does not change the caller's Dimension before Accept.
		this.windowSize = new Dimension(originalWindowSize);
		this.editWindowSize = editWindowSize;
		this.previewWindowSize = previewWindowSize;
		originalSettings = projectSettings;
		// The dialog edits this copy, so Cancel can simply drop it.
		settings = new ProjectSettings(projectSettings);
	}


	/**
	 * The order matters. buildLayout fills the combo items that updateControls then selects by
	 * index, pack needs the finished content, and setVisible on this modal dialog blocks until
	 * Cancel, Accept or close.
	 */
	public void open()
	{
		setTitle("Project Management");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		buildLayout();
		updateControls();
		pack();
		setLocationRelativeTo(parentFrame);
		// Returns only once the dialog is hidden. By then originalSettings holds either the
		// accepted values or the untouched ones.
		setVisible(true);
	}


	/** Update the dialog's controls by using the current project config data. */
	private void updateControls()
	{
		// Selecting a combo index here also fires that combo's action event. The action handlers
		// then write the selected item back into settings.
		String		value;

		// Current project file
		if (settings.projectFile != null)
			currentFileField.setText(settings.projectFile);
		else
			currentFileField.setText("");
		// The bgColor setting becomes the button's background, which pickColor later uses as the
		// chooser's start color.
		bgColorButton.setBackground(settings.bgColor);
		// Update drag mode combo
		if (settings.dragModeActive)
			dragModeCombo.setSelectedIndex(0);
		else
			dragModeCombo.setSelectedIndex(1);
		// Scrollbar position
		value = settings.scrollbarPosition.replace('i','I').toUpperCase();
		// Replacing 'i' with 'I' before upper-casing keeps the comparison independent of locale
		// rules for the letter i.
		if (value.equals("HIDE"))
			displayPositionCombo.setSelectedIndex(0);
		else if (value.equals("LEFT"))
			displayPositionCombo.setSelectedIndex(1);
		else
			displayPositionCombo.setSelectedIndex(2);
		// Activate at startup
		if (settings.scrollbarActive)
			activeAtStartupCombo.setSelectedIndex(0);
		else
			activeAtStartupCombo.setSelectedIndex(1);
		// Numbers are shown as decimal text, and focusLost parses them back.
		displayWidthField.setText(new Integer(settings.scrollbarWidth).toString());
		leftMarginField.setText(new Integer(settings.scrollbarLeftMargin).toString());
		rightMarginField.setText(new Integer(settings.scrollbarRightMargin).toString());
		scrollBgColorButton.setBackground(settings.scrollbarBgColor);
		marginColorButton.setBackground(settings.scrollbarMarginColor);
		buttonColorButton.setBackground(settings.scrollbarButtonColor);
		sliderColorButton.setBackground(settings.scrollbarSliderColor);
		lineColorButton.setBackground(settings.scrollbarLineColor);
		arrowColorButton.setBackground(settings.scrollbarArrowColor);
		activeArrowColorButton.setBackground(settings.scrollbarActiveArrowColor);
		// Window size
		assignedWidthField.setText(new Integer(windowSize.width).toString());
		assignedHeightField.setText(new Integer(windowSize.height).toString());
		editWidthField.setText(new Integer(editWindowSize.width).toString());
		editHeightField.setText(new Integer(editWindowSize.height).toString());
		// Without a preview size both preview fields are left blank.
		if (previewWindowSize != null)
		{
			previewWidthField.setText(new Integer(previewWindowSize.width).toString());
			previewHeightField.setText(new Integer(previewWindowSize.height).toString());
		}
		else
		{
			previewWidthField.setText("");
			previewHeightField.setText("");
		}
		// Selects the first layer when any exist, which also fills the layer form through
		// valueChanged.
		refreshLayerList(0);
	}


	/**
	 * Rebuilds the name list from settings.layers. It selects selectIndex if it is in range and
	 * the first entry otherwise; an empty list leaves -1. With 3 layers and selectIndex 5, entry 0
	 * is selected. With no layers the form fields keep their old text.
	 */
	private void refreshLayerList(int selectIndex)
	{
		String[]	pair = null;

		layerListModel.removeAllElements();
		for (int i=0;i<settings.layers.size();i++)
		{
			// Each layer is a two-element String array: {name, file}.
			pair = ((String[])settings.layers.elementAt(i));
			layerListModel.addElement(pair[0]);
		}
		if (settings.layers.size() > 0)
		{
			if (settings.layers.size() > selectIndex)
			{
				selectedLayerIndex = selectIndex;
				// selectedLayerIndex is set first. setSelectedIndex then triggers valueChanged,
				// which sets the same index and loads the name, file and checkbox.
				layerList.setSelectedIndex(selectIndex);
			}
			else
			{
				selectedLayerIndex = 0;
				layerList.setSelectedIndex(0);
			}
		}
		else
			selectedLayerIndex = -1;
		// Re-packs so the dialog fits the rebuilt list.
		pack();
	}


	/**
	 * Stacks each section in a single GridBag column, one row per component. Only the layer
	 * section gets weight, so any extra height goes there, and the toolbar sits above everything
	 * in the NORTH slot.
	 */
	private void buildLayout()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel1 = new JPanel(gbl);
		JPanel				subPanel;
		JComponent			component;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2,5,2,5);

		getContentPane().setLayout(new BorderLayout());

		// With REMAINDER every component added below ends its own row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0;
		// Current File panel
		subPanel = createFilePanel();
		subPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		gbl.setConstraints(subPanel,gbc);
		panel1.add(subPanel);
		// Window Size panel
		subPanel = new JPanel(new BorderLayout());
		subPanel.add(createWindowSizePanel(), BorderLayout.WEST);
		subPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Window Size Information"));
		gbl.setConstraints(subPanel, gbc);
		panel1.add(subPanel);
		// General panel
		subPanel = new JPanel(new BorderLayout());
		subPanel.add(createGeneralPanel(), BorderLayout.WEST);
		subPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"General Project Settings"));
		gbl.setConstraints(subPanel, gbc);
		panel1.add(subPanel);
		// Scrollbar panel
		subPanel = new JPanel(new BorderLayout());
		subPanel.add(createScrollbarPanel(), BorderLayout.WEST);
		subPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"General Scrollbar Settings"));
		gbl.setConstraints(subPanel, gbc);
		panel1.add(subPanel);
		// Scrollbar color panel
		subPanel = new JPanel(new BorderLayout());
		subPanel.add(createScrollbarColorPanel(), BorderLayout.WEST);
		subPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Scrollbar Color Settings"));
		gbl.setConstraints(subPanel, gbc);
		panel1.add(subPanel);
		// The layer panel is the only component with weights and BOTH fill, so it takes all the
		// resize space.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		component = createLayerPanel();
		component.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Layers"));
		gbl.setConstraints(component, gbc);
		panel1.add(component);
		// Weights are reset so the button row keeps its preferred height below the layer panel.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		component = createButtonPanel();
		gbl.setConstraints(component, gbc);
		panel1.add(component);

		getContentPane().add(createToolBar(), BorderLayout.NORTH);
		getContentPane().add(panel1, BorderLayout.CENTER);
	}


	/**
	 * Builds New, Load and Save icon buttons whose action commands reach actionPerformed. The
	 * icons are loaded through the system class loader from the icons folder on the classpath.
	 */
	private JPanel createToolBar()
	{
		JPanel		toolBarPanel = new JPanel(new BorderLayout());
		JToolBar	toolBar = new JToolBar();
		JButton		button;
		Insets		marginInsets = new Insets(0,0,0,0);

		// Fixed in place so it cannot be dragged out of the dialog.
		toolBar.setFloatable(false);
		button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/new.gif")));
		button.setMargin(marginInsets);
		button.setToolTipText("new project");
		button.setActionCommand("New");
		button.addActionListener(this);
		toolBar.add(button);
		button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
		button.setMargin(marginInsets);
		button.setToolTipText("load project");
		button.setActionCommand("Load");
		button.addActionListener(this);
		toolBar.add(button);
		button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
		button.setMargin(marginInsets);
		button.setToolTipText("save project");
		button.setActionCommand("Save");
		button.addActionListener(this);
		toolBar.add(button);

		// Add the toolbar to the panel
		toolBarPanel.add(toolBar, BorderLayout.CENTER);
		return toolBarPanel;
	}


	/**
	 * Cancel, Reset and Accept are added in that order, so in the FlowLayout Accept sits at the
	 * right.
	 */
	private JPanel createButtonPanel()
	{
		JPanel	panel = new JPanel(new FlowLayout());
		JButton	button0 = new JButton("Accept");
		JButton	button1 = new JButton("Reset");
		JButton	button2 = new JButton("Cancel");

		button0.setActionCommand("Accept");
		button0.addActionListener(this);
		button1.setActionCommand("Reset");
		button1.addActionListener(this);
		button2.setActionCommand("Cancel");
		button2.addActionListener(this);
		panel.add(button2);
		panel.add(button1);
		panel.add(button0);
		return panel;
	}


	/**
	 * The file field is disabled and read-only. Only updateControls sets its text.
	 */
	private JPanel createFilePanel()
	{
		JPanel			panel = new JPanel(new BorderLayout());

		currentFileField.setEnabled(false);
		currentFileField.setBorder(BorderFactory.createLineBorder(Color.gray));
		panel.add(new JLabel("Current Project File "),BorderLayout.WEST);
		panel.add(currentFileField, BorderLayout.CENTER);
		return panel;
	}


	/**
	 * Lays out three rows of label, width, "x" and height; the edit row ends with an extra note
	 * label. Only the assigned fields are editable, and their focus listeners commit typed values
	 * into windowSize.
	 */
	private JPanel createWindowSizePanel()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel = new JPanel(gbl);
		JLabel				label;

		assignedWidthField.setHorizontalAlignment(JTextField.RIGHT);
		assignedHeightField.setHorizontalAlignment(JTextField.RIGHT);

		editWidthField.setEnabled(false);
		editHeightField.setEnabled(false);
		editWidthField.setBorder(BorderFactory.createLineBorder(Color.gray));
		editHeightField.setBorder(BorderFactory.createLineBorder(Color.gray));
		editWidthField.setHorizontalAlignment(JTextField.RIGHT);
		editHeightField.setHorizontalAlignment(JTextField.RIGHT);

		previewWidthField.setEnabled(false);
		previewHeightField.setEnabled(false);
		previewWidthField.setBorder(BorderFactory.createLineBorder(Color.gray));
		previewHeightField.setBorder(BorderFactory.createLineBorder(Color.gray));
		previewWidthField.setHorizontalAlignment(JTextField.RIGHT);
		previewHeightField.setHorizontalAlignment(JTextField.RIGHT);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2,5,2,5);
		// Assigned size
		label = new JLabel("Assigned Window Size");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		// The wider left inset separates the number fields from their label.
		gbc.insets = new Insets(2,15,2,5);
		gbl.setConstraints(assignedWidthField, gbc);
		panel.add(assignedWidthField);
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("x");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		// REMAINDER on the height field ends the row; gridwidth goes back to 1 for the next row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(assignedHeightField, gbc);
		panel.add(assignedHeightField);
		gbc.gridwidth = 1;

		// Edit window size
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Current Edit Window Size");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.insets = new Insets(2,15,2,5);
		gbl.setConstraints(editWidthField, gbc);
		panel.add(editWidthField);
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("x");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbl.setConstraints(editHeightField, gbc);
		panel.add(editHeightField);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// In the edit row the note label, not the height field, takes REMAINDER and ends the row.
		label = new JLabel("(scrollbar width: 13 pixel)");
		gbl.setConstraints(label, gbc);
		panel.add(label);

		// Preview window size
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Current Preview Window Size");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.insets = new Insets(2,15,2,5);
		gbl.setConstraints(previewWidthField, gbc);
		panel.add(previewWidthField);
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("x");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(previewHeightField, gbc);
		panel.add(previewHeightField);
		// Need to update the configuration window size if the
		// text fields change
		assignedWidthField.addFocusListener(this);
		assignedHeightField.addFocusListener(this);

		return panel;
	}


	/**
	 * Puts the background color swatch and the drag mode combo on one row. The items are added
	 * before the action listener is registered, so adding them never reaches actionPerformed.
	 */
	private JPanel createGeneralPanel()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel = new JPanel(gbl);
		JLabel				label;
		// Buttons use to display color
		Dimension			colorButtonSize = new Dimension(20,15);

		dragModeCombo.addItem("Yes");
		dragModeCombo.addItem("No");

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2,5,2,5);
		// Current color
		label = new JLabel("Background Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		bgColorButton.setPreferredSize(colorButtonSize);
		// A white placeholder until updateControls sets the real color.
		bgColorButton.setBackground(Color.white);
		gbl.setConstraints(bgColorButton, gbc);
		panel.add(bgColorButton);
		// Drag mode
		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Drag Mode Active");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(dragModeCombo, gbc);
		panel.add(dragModeCombo);

		// Listeners are attached last, after the items exist.
		bgColorButton.setActionCommand("BGColor");
		bgColorButton.addActionListener(this);
		dragModeCombo.setActionCommand("DragModeActive");
		dragModeCombo.addActionListener(this);
		return panel;
	}


	/**
	 * Builds rows for position and startup state, width, and the left and right margins. The combo
	 * items must keep the index order used by updateControls.
	 */
	private JPanel createScrollbarPanel()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel = new JPanel(gbl);
		JLabel				label;

		// Hide, Left, Right map to indices 0, 1, 2 in updateControls.
		displayPositionCombo.addItem("Hide");
		displayPositionCombo.addItem("Left");
		displayPositionCombo.addItem("Right");
		activeAtStartupCombo.addItem("Yes");
		activeAtStartupCombo.addItem("No");

		displayWidthField.setHorizontalAlignment(JTextField.RIGHT);
		leftMarginField.setHorizontalAlignment(JTextField.RIGHT);
		rightMarginField.setHorizontalAlignment(JTextField.RIGHT);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2,5,2,5);
		// Position
		label = new JLabel("Display Position");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbl.setConstraints(displayPositionCombo, gbc);
		panel.add(displayPositionCombo);
		// Active at startup
		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Active at Startup");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(activeAtStartupCombo, gbc);
		panel.add(activeAtStartupCombo);

		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Display Width");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		// Display width
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(displayWidthField, gbc);
		panel.add(displayWidthField);

		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Left Margin");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbl.setConstraints(leftMarginField, gbc);
		panel.add(leftMarginField);
		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Right Margin");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		gbc.insets = new Insets(2,5,2,5);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(rightMarginField, gbc);
		panel.add(rightMarginField);

		// Registered after addItem so filling the combos does not overwrite settings.
		displayPositionCombo.setActionCommand("ScrollbarPosition");
		displayPositionCombo.addActionListener(this);
		activeAtStartupCombo.setActionCommand("ScrollbarActive");
		activeAtStartupCombo.addActionListener(this);
		// Need to update the scrollbar if the text fields change
		displayWidthField.addFocusListener(this);
		leftMarginField.addFocusListener(this);
		rightMarginField.addFocusListener(this);
		return panel;
	}


	/**
	 * Lays out seven color swatches in rows of 2, 3 and 2. Each swatch has its own action command,
	 * which actionPerformed maps to one scrollbar color setting.
	 */
	private JPanel createScrollbarColorPanel()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel = new JPanel(gbl);
		JLabel				label;
		// Buttons use to display color
		Dimension			colorButtonSize = new Dimension(20,15);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2,5,2,5);

		// Background colors
		label = new JLabel("Background Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		scrollBgColorButton.setPreferredSize(colorButtonSize);
		scrollBgColorButton.setBackground(Color.white);
		gbl.setConstraints(scrollBgColorButton, gbc);
		panel.add(scrollBgColorButton);

		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Margin Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		marginColorButton.setPreferredSize(colorButtonSize);
		marginColorButton.setBackground(Color.white);
		// REMAINDER on the margin swatch ends the first row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(marginColorButton, gbc);
		panel.add(marginColorButton);

		// Colors
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Button Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		buttonColorButton.setPreferredSize(colorButtonSize);
		buttonColorButton.setBackground(Color.white);
		gbl.setConstraints(buttonColorButton, gbc);
		panel.add(buttonColorButton);

		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Slider Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		sliderColorButton.setPreferredSize(colorButtonSize);
		sliderColorButton.setBackground(Color.white);
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(sliderColorButton, gbc);
		panel.add(sliderColorButton);

		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Line Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		lineColorButton.setPreferredSize(colorButtonSize);
		lineColorButton.setBackground(Color.white);
		// The line swatch ends the middle row of three pairs.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(lineColorButton, gbc);
		panel.add(lineColorButton);

		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,5,2,5);
		label = new JLabel("Arrow Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		arrowColorButton.setPreferredSize(colorButtonSize);
		arrowColorButton.setBackground(Color.white);
		gbl.setConstraints(arrowColorButton, gbc);
		panel.add(arrowColorButton);

		gbc.insets = new Insets(2,15,2,5);
		label = new JLabel("Active Arrow Color");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		activeArrowColorButton.setPreferredSize(colorButtonSize);
		activeArrowColorButton.setBackground(Color.white);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2,5,2,5);
		gbl.setConstraints(activeArrowColorButton, gbc);
		panel.add(activeArrowColorButton);

		scrollBgColorButton.setActionCommand("SBBGColor");
		scrollBgColorButton.addActionListener(this);
		marginColorButton.setActionCommand("SBMarginColor");
		marginColorButton.addActionListener(this);
		buttonColorButton.setActionCommand("SBButtonColor");
		buttonColorButton.addActionListener(this);
		sliderColorButton.setActionCommand("SBSliderColor");
		sliderColorButton.addActionListener(this);
		lineColorButton.setActionCommand("SBLineColor");
		lineColorButton.addActionListener(this);
		arrowColorButton.setActionCommand("SBArrowColor");
		arrowColorButton.addActionListener(this);
		activeArrowColorButton.setActionCommand("SBActiveArrowColor");
		activeArrowColorButton.addActionListener(this);

		return panel;
	}


	/**
	 * Builds the layer form: name, file with a browse button, and the user-controlled checkbox.
	 * Nothing here changes settings until Add or Modify is pressed.
	 */
	private JPanel createLayerFilePanel()
	{
		GridBagLayout		gbl = new GridBagLayout();
		GridBagConstraints	gbc = new GridBagConstraints();
		JPanel				panel = new JPanel(gbl);
		JLabel				label;
		// The browse button reuses the toolbar's open icon. Its command, SelectLayerFileButton,
		// only fills layerFileField.
		JButton				selectFileButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
		Dimension			size;

		// Both fields take the name field's preferred size as their minimum, so GridBagLayout
		// cannot shrink them to slivers when space is short.
		size = layerNameField.getPreferredSize();
		layerNameField.setMinimumSize(size);
		layerFileField.setMinimumSize(size);

		selectFileButton.setMargin(new Insets(0,0,0,0));
		selectFileButton.setToolTipText("select layer file");
		selectFileButton.setActionCommand("SelectLayerFileButton");
		selectFileButton.addActionListener(this);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2,4,2,4);
		// NONE fill keeps the fields at their own width instead of stretching.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		// Layer name
		label = new JLabel("Layer Name");
		gbl.setConstraints(label, gbc);
		panel.add(label);
		// Name field
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(layerNameField, gbc);
		panel.add(layerNameField);

		// Layer filename
		label = new JLabel("Layer File");
		gbc.gridwidth = 1;
		gbl.setConstraints(label, gbc);
		panel.add(label);
		// File field
		gbl.setConstraints(layerFileField, gbc);
		panel.add(layerFileField);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(selectFileButton, gbc);
		panel.add(selectFileButton);

		// User controlled layer
		label = new JLabel("User Controlled");
		gbc.gridwidth = 1;
		gbl.setConstraints(label, gbc);
		panel.add(label);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(userControlCheckBox, gbc);
		panel.add(userControlCheckBox);
		return panel;
	}


	/**
	 * Places the layer list in a scroll pane in the center, the layer form to the east, and one
	 * row of five layer command buttons below.
	 */
	private JPanel createLayerPanel()
	{
		JPanel			panel0 = new JPanel(new BorderLayout());
		JScrollPane		scrollPane = new JScrollPane();
		// Zero rows with five columns gives one row of equal-width buttons.
		JPanel			panel = new JPanel(new GridLayout(0,5));
		JButton			addButton = new JButton("Add");
		JButton			modifyButton = new JButton("Modify");
		JButton			moveUpButton = new JButton("Move Up");
		JButton			moveDownButton = new JButton("Move Down");
		JButton			removeButton = new JButton("Remove");
		Font			buttonFont = new Font("SansSerif",Font.PLAIN,10);
		Insets			marginInsets = new Insets(0,0,0,0);

		// Small preferred height. The real height comes from the weights buildLayout gives this
		// panel.
		scrollPane.setPreferredSize(new Dimension(170,10));
		scrollPane.setMinimumSize(new Dimension(150,10));
		scrollPane.getViewport().setView(layerList);
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		// Single selection keeps the edited layer down to one index.
		layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layerList.setVisibleRowCount(3);
		layerList.addListSelectionListener(this);

		addButton.setMargin(marginInsets);
		addButton.setFont(buttonFont);
		addButton.setActionCommand("AddLayer");
		addButton.addActionListener(this);
		modifyButton.setMargin(marginInsets);
		modifyButton.setFont(buttonFont);
		modifyButton.setActionCommand("ModifyLayer");
		modifyButton.addActionListener(this);
		moveUpButton.setMargin(marginInsets);
		moveUpButton.setFont(buttonFont);
		moveUpButton.setActionCommand("MoveUpLayer");
		moveUpButton.addActionListener(this);
		moveDownButton.setMargin(marginInsets);
		moveDownButton.setFont(buttonFont);
		moveDownButton.setActionCommand("MoveDownLayer");
		moveDownButton.addActionListener(this);
		removeButton.setMargin(marginInsets);
		removeButton.setFont(buttonFont);
		removeButton.setActionCommand("RemoveLayer");
		removeButton.addActionListener(this);

		panel.add(addButton);
		panel.add(modifyButton);
		panel.add(moveUpButton);
		panel.add(moveDownButton);
		panel.add(removeButton);
		panel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));

		panel0.add(scrollPane,BorderLayout.CENTER);
		panel0.add(createLayerFilePanel(),BorderLayout.EAST);
		panel0.add(panel,BorderLayout.SOUTH);
		return panel0;
	}


	/**
	 * Looks up a layer by name, case-insensitively, and returns the very array stored in
	 * settings.layers, or null. ModifyLayer relies on that identity to tell the layer itself apart
	 * from a different one. For example, "sky" finds a stored "SKY".
	 */
	private String[] findLayer(String name)
	{
		String[]	layer = null;
		String		name2 = null;

		// A null name never matches.
		if (name == null)
			return null;

		// Both sides are normalised the same way, so "Sky", "sky" and "SKY" compare equal.
		name2 = name.replace('i','I').toUpperCase();
		for (int i=0;i<settings.layers.size();i++)
		{
			layer = ((String[])settings.layers.elementAt(i));
			if (name2.equals(layer[0].replace('i','I').toUpperCase()))
				return layer;
		}
		return null;
	}


	/**
	 * Shows a color chooser that starts from the button's current background. If a color is picked
	 * it repaints the button and returns it; on cancel (a null result) it returns the unchanged
	 * background. Callers can therefore always assign the result.
	 */
	private Color pickColor(JButton button)
	{
		Color		color;

		// showDialog is static, so this instance only serves as the call's receiver.
		JColorChooser	colorChooser = new JColorChooser();

		// Show dialog
		color = colorChooser.showDialog(parentFrame,"Select Color", button.getBackground());
		if (color != null)
		{
			// Update button
			button.setBackground(color);
			return color;
		}
		return button.getBackground();
	}


	/**
	 * Copies the working values into the caller's objects field by field. The layers list is
	 * handed over as the same Vector object, and the assigned size is written into the caller's
	 * Dimension in place. The edit and preview sizes are never written back.
	 */
	private void applyChanges()
	{
		// Includes the project file, so a path chosen through Load or Save carries over on Accept.
		originalSettings.projectFile = settings.projectFile;

		// The user-control index must travel with the same layers list it indexes.
		originalSettings.userControlIndex = settings.userControlIndex;
		originalSettings.bgColor = settings.bgColor;
		originalSettings.dragModeActive = settings.dragModeActive;
		originalSettings.scrollbarActive = settings.scrollbarActive;
		originalSettings.scrollbarPosition = settings.scrollbarPosition;
		originalSettings.scrollbarWidth = settings.scrollbarWidth;
		originalSettings.scrollbarMarginColor = settings.scrollbarMarginColor;
		originalSettings.scrollbarBgColor = settings.scrollbarBgColor;
		originalSettings.scrollbarButtonColor = settings.scrollbarButtonColor;
		originalSettings.scrollbarSliderColor = settings.scrollbarSliderColor;
		originalSettings.scrollbarLineColor = settings.scrollbarLineColor;
		originalSettings.scrollbarArrowColor = settings.scrollbarArrowColor;
		originalSettings.scrollbarActiveArrowColor = settings.scrollbarActiveArrowColor;
		originalSettings.scrollbarLeftMargin = settings.scrollbarLeftMargin;
		originalSettings.scrollbarRightMargin = settings.scrollbarRightMargin;
		// Assigned, not copied: the caller's settings now share this Vector.
		originalSettings.layers = settings.layers;

		// The caller's Dimension is mutated in place so that any other holder of it sees the new
		// size.
		originalWindowSize.width = windowSize.width;
		originalWindowSize.height = windowSize.height;
	}


	/** ListSelectionListener interface method */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips events fired while the selection is still changing, so the form is filled once per
		// final selection.
		String[]	pair = null;

		if (e.getValueIsAdjusting() == true)
			return;

		// The layer list is the only component this listener is registered on.
		JList		list = (JList)e.getSource();

		// An empty selection leaves the form fields as they are.
		if (list.isSelectionEmpty() == true)
			selectedLayerIndex = -1;
		else
		{
			// Keep track of selected object
			selectedLayerIndex = list.getSelectedIndex();
			// The list index can be used directly because refreshLayerList builds the model in
			// settings.layers order.
			pair = (String[])settings.layers.elementAt(selectedLayerIndex);
			layerNameField.setText(pair[0]);
			if (pair[0] != null)
				layerFileField.setText(pair[1]);
			else
				layerFileField.setText("");

			// The checkbox shows whether this layer is the user-controlled one.
			if (selectedLayerIndex == settings.userControlIndex)
				userControlCheckBox.setSelected(true);
			else
				userControlCheckBox.setSelected(false);

			// Make this item visible
			layerList.ensureIndexIsVisible(selectedLayerIndex);
		}
	}


	/** FocusListener interface method */
	public void focusGained(FocusEvent e)
	{
	}


	/** FocusListener interface method */
	public void focusLost(FocusEvent e)
	{
		// Validates the field that lost focus and commits it. The width falls back to 9 when it is
		// empty, not an integer, or below 9, and each margin falls back to 0. An invalid assigned
		// size instead restores the previous windowSize value.
		Object	source = e.getSource();
		String value = null;
		int newValue;

		if (source == displayWidthField)
		{
			value = displayWidthField.getText();
			if (value != null && value.length() != 0)
			{
				// Only text accepted by PageParser.isInteger reaches parseInt.
				if (PageParser.isInteger(value) == true)
				{
					newValue = Integer.parseInt(value);
					// For example, typing "5" stores 9 and rewrites the field to show "9".
					if (newValue >= 9)
						settings.scrollbarWidth = newValue;
					else
					{
						// The field is rewritten so it shows the value actually stored.
						settings.scrollbarWidth = 9;
						displayWidthField.setText(new Integer(settings.scrollbarWidth).toString());
					}
				}
				else
				{
					settings.scrollbarWidth = 9;
					displayWidthField.setText(new Integer(settings.scrollbarWidth).toString());
				}
			}
			else
			{
				settings.scrollbarWidth = 9;
				displayWidthField.setText(new Integer(settings.scrollbarWidth).toString());
			}
		}
		else if (source == leftMarginField)
		{
			value = leftMarginField.getText();
			if (value != null && value.length() != 0)
			{
				if (PageParser.isInteger(value) == true)
				{
					newValue = Integer.parseInt(value);
					// For example, "-3" becomes 0 in both settings and the field.
					if (newValue >= 0)
						settings.scrollbarLeftMargin = newValue;
					else
					{
						settings.scrollbarLeftMargin = 0;
						leftMarginField.setText(new Integer(settings.scrollbarLeftMargin).toString());
					}
				}
				else
				{
					settings.scrollbarLeftMargin = 0;
					leftMarginField.setText(new Integer(settings.scrollbarLeftMargin).toString());
				}
			}
			else
			{
				settings.scrollbarLeftMargin = 0;
				leftMarginField.setText(new Integer(settings.scrollbarLeftMargin).toString());
			}
		}
		else if (source == rightMarginField)
		{
			value = rightMarginField.getText();
			if (value != null && value.length() != 0)
			{
				if (PageParser.isInteger(value) == true)
				{
					newValue = Integer.parseInt(value);
					if (newValue >= 0)
						settings.scrollbarRightMargin = newValue;
					else
					{
						settings.scrollbarRightMargin = 0;
						rightMarginField.setText(new Integer(settings.scrollbarRightMargin).toString());
					}
				}
				else
				{
					settings.scrollbarRightMargin = 0;
					rightMarginField.setText(new Integer(settings.scrollbarRightMargin).toString());
				}
			}
			else
			{
				settings.scrollbarRightMargin = 0;
				rightMarginField.setText(new Integer(settings.scrollbarRightMargin).toString());
			}
		}
		else if (source == assignedWidthField)
		{
			// Unlike the scrollbar fields, a bad assigned size keeps the prior value. If the width
			// was 800, typing "abc" puts "800" back.
			value = assignedWidthField.getText();
			if (value != null && value.length() != 0)
			{
				if (PageParser.isInteger(value) == true)
				{
					newValue = Integer.parseInt(value);
					// Zero is accepted; only negative numbers are refused.
					if (newValue >= 0)
						windowSize.width = newValue;
					else
						assignedWidthField.setText(new Integer(windowSize.width).toString());
				}
				else
					assignedWidthField.setText(new Integer(windowSize.width).toString());
			}
			else
				assignedWidthField.setText(new Integer(windowSize.width).toString());
		}
		else if (source == assignedHeightField)
		{
			value = assignedHeightField.getText();
			if (value != null && value.length() != 0)
			{
				if (PageParser.isInteger(value) == true)
				{
					newValue = Integer.parseInt(value);
					// Same rule as the width: negatives and non-integers restore the old height.
					if (newValue >= 0)
						windowSize.height = newValue;
					else
						assignedHeightField.setText(new Integer(windowSize.height).toString());
				}
				else
					assignedHeightField.setText(new Integer(windowSize.height).toString());
			}
			else
				assignedHeightField.setText(new Integer(windowSize.height).toString());
		}
	}


	/** ActionListener interface method used to handle button and combobox selections */
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the action command set when each button and combo was built. A command not
		// listed below does nothing.
		String			text, command = e.getActionCommand();
		String			name = null;
		String[]		pair = null;
		String			value = null;	// Get textfield value

		// If the Cancel button was pressed, then terminate
		if (command.equals("Cancel"))
		{
			// Closes without applyChanges, so the caller's settings and window size keep the
			// values they had before the dialog opened.
			setVisible(false);
			dispose();
		}
		else if (command.equals("Reset"))
		{
			// Starts a fresh working copy from the caller's settings and size, clears the layer
			// form, then reloads every control.
			settings = new ProjectSettings(originalSettings);
			selectedLayerIndex = -1;
			layerNameField.setText("");
			layerFileField.setText("");
			userControlCheckBox.setSelected(false);

			// The working size is copied again, so later edits still do not touch the caller's
			// Dimension.
			windowSize = new Dimension(originalWindowSize);
			updateControls();
		}
		else if (command.equals("Accept"))
		{
			// Update the original settings
			applyChanges();
			// Hiding the dialog lets the modal open() call return to the caller.
			setVisible(false);
			dispose();
		}
		else if (command.equals("New"))
		{
			// Replaces the working copy with the no-argument ProjectSettings. The assigned window
			// size is left as it is.
			settings = new ProjectSettings();
			selectedLayerIndex = -1;
			layerNameField.setText("");
			layerFileField.setText("");
			userControlCheckBox.setSelected(false);
			updateControls();
		}
		else if (command.equals("Load"))
		{
			String			filename = null;
			JFileChooser 	fileChooser = null;
			// The filter takes the extension list plus a description.
			String[]		jetFileFilter = {".PRJ"};

			// Open file choose dialog
			if (settings.projectFile == null)
				fileChooser = new JFileChooser(".");
			else
				fileChooser = new JFileChooser(settings.projectFile);
			// The file chooser starts at the current project file when there is one, otherwise at
			// the working directory.
			fileChooser.setFileFilter(new ExtensionFileFilter(jetFileFilter,"JET project files (*.prj)"));
			fileChooser.setDialogTitle("Load Project");

			// Display dialog box
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// Check for valid filename
				if (fileChooser.getSelectedFile().exists() == false || fileChooser.getSelectedFile().isFile() == false)
				{
					// Rejects a path that is missing or is not a regular file, such as a
					// directory.
					JOptionPane.showMessageDialog(null,"File does not exist", "Load Project", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A null result from toRelativePath is treated as a file outside the program's
				// directory, and the load stops.
				filename = FontUtils.toRelativePath(fileChooser.getSelectedFile().getAbsolutePath());
				if (filename == null)
				{
					JOptionPane.showMessageDialog(null,"File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
					// Do not continue if there's an error
					return;
				}

				// Set before reading because readFile is given settings.projectFile.
				settings.projectFile = filename;
				String[]	configString = new String[1];
				// parseLayers takes an array of text, so the file's content is wrapped as its only
				// element.
				configString[0] = PageParser.readFile(null,settings.projectFile);

				// parseLayers returns a whole new settings object, which replaces the working
				// copy.
				settings = PageParser.parseLayers(configString);
				// Set again because the new object does not come from the earlier assignment.
				settings.projectFile = filename;
				layerNameField.setText("");
				layerFileField.setText("");
				userControlCheckBox.setSelected(false);
				selectedLayerIndex = -1;

				// Reloads every control, including the layer list, from the loaded settings.
				updateControls();
			}
		}
		else if (command.equals("Save"))
		{
			// The text to write is built from the working settings before the chooser opens.
			String	config = toProjectText(settings);
			String			filename = null;
			JFileChooser 	fileChooser = null;
			String[]		jetFileFilter = {".PRJ"};

			// Open file choose dialog
			if (settings.projectFile == null)
				fileChooser = new JFileChooser(".");
			else
				fileChooser = new JFileChooser(settings.projectFile);
			fileChooser.setFileFilter(new ExtensionFileFilter(jetFileFilter,"JET project files (*.prj)"));
			fileChooser.setDialogTitle("Save Project");
			fileChooser.setApproveButtonText("Save");
			// Preselects the current project file so saving it again needs one click.
			if (settings.projectFile != null)
				fileChooser.setSelectedFile(new File(settings.projectFile));

			// Display dialog box
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// Check for valid filename
				filename = FontUtils.toRelativePath(fileChooser.getSelectedFile().getAbsolutePath());
				// Adds the .prj extension to the relative path; the result is checked for null
				// just below.
				filename = generator.appendExtension(filename,".prj");
				if (filename == null)
				{
					JOptionPane.showMessageDialog(null,"File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					File file = new File(filename);

					// Writes over an existing file only when the user answers Yes; any other
					// answer leaves it untouched.
					if (file.exists() == true)
					{
						if (JOptionPane.showConfirmDialog(null,"Overwrite File?", "Save Layer", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
							return;
					}
					// Save the project
					settings.projectFile = filename;
					// The new path is stored only in the working copy. It reaches the caller on
					// Accept, and the current-file field is not refreshed here.
					PageParser.writeFile(config,null,settings.projectFile);
				}
			}
		}
		else if (command.equals("BGColor"))
		{
			// pickColor returns the old color on cancel, so this assignment is harmless then.
			Color	color = pickColor(bgColorButton);
			settings.bgColor = color;
		}
		else if (command.equals("DragModeActive"))
		{
			text = (String)dragModeCombo.getSelectedItem();
			// The combo's "Yes" or "No" text is parsed, with the current value passed as the
			// fallback.
			settings.dragModeActive = PageParser.parseBooleanOr(text,settings.dragModeActive);
		}
		else if (command.equals("ScrollbarPosition"))
		{
			text = (String)displayPositionCombo.getSelectedItem();
			// Stores the item text as shown ("Hide", "Left" or "Right"); updateControls compares
			// it case-insensitively.
			settings.scrollbarPosition = text;
		}
		else if (command.equals("ScrollbarActive"))
		{
			text = (String)activeAtStartupCombo.getSelectedItem();
			settings.scrollbarActive = PageParser.parseBooleanOr(text,settings.scrollbarActive);
		}
		else if (command.equals("SBBGColor"))
		{
			// Each scrollbar swatch command below updates exactly one color field in the same way.
			Color	color = pickColor(scrollBgColorButton);
			settings.scrollbarBgColor = color;
		}
		else if (command.equals("SBMarginColor"))
		{
			Color	color = pickColor(marginColorButton);
			settings.scrollbarMarginColor = color;
		}
		else if (command.equals("SBButtonColor"))
		{
			Color	color = pickColor(buttonColorButton);
			settings.scrollbarButtonColor = color;
		}
		else if (command.equals("SBSliderColor"))
		{
			Color	color = pickColor(sliderColorButton);
			settings.scrollbarSliderColor = color;
		}
		else if (command.equals("SBLineColor"))
		{
			Color	color = pickColor(lineColorButton);
			settings.scrollbarLineColor = color;
		}
		else if (command.equals("SBArrowColor"))
		{
			Color	color = pickColor(arrowColorButton);
			settings.scrollbarArrowColor = color;
		}
		else if (command.equals("SBActiveArrowColor"))
		{
			Color	color = pickColor(activeArrowColorButton);
			settings.scrollbarActiveArrowColor = color;
		}
		else if (command.equals("AddLayer"))
		{
			name = layerNameField.getText();
			// Single quotes become an acute accent because toProjectText wraps every Name value in
			// single quotes.
			if (name != null)
				name = name.replace('\'','´');
			if (name == null || name.length() == 0)
			{
				JOptionPane.showMessageDialog(parentFrame,"Invalid name", "Add Layer", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Duplicate check is case-insensitive, so "sky" is refused if "SKY" exists.
			if (findLayer(name) != null)
			{
				JOptionPane.showMessageDialog(parentFrame,"Name already exists", "Add Layer", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Create a new argument
			pair = new String[2];
			value = layerFileField.getText();
			// An empty file field is stored as null, and toProjectText then writes no File line.
			if (value == null || value.length() == 0)
				value = null;
			// A new name is stored normalised to upper case: "sky" becomes "SKY".
			pair[0] = name.replace('i','I').toUpperCase();
			pair[1] = value;
			// Add a new node to the list
			settings.layers.addElement(pair);
			// The new layer is appended at the end and becomes the selection.
			selectedLayerIndex = settings.layers.size()-1;
			// A checked box moves the single user-control mark to the new layer, replacing any
			// earlier one.
			if (userControlCheckBox.isSelected())
				settings.userControlIndex = selectedLayerIndex;
			refreshLayerList(selectedLayerIndex);
		}
		else if (command.equals("ModifyLayer"))
		{
			String[]	layer;

			// Does nothing when no layer is selected.
			if (selectedLayerIndex < 0)
				return;

			// This is the array stored in the Vector, so the writes below change the layer in
			// place.
			layer = (String[])settings.layers.elementAt(selectedLayerIndex);

			text = layerNameField.getText();
			if (text == null || text.length() == 0)
			{
				JOptionPane.showMessageDialog(parentFrame,"Invalid name", "Add Layer", JOptionPane.ERROR_MESSAGE);
				return;
			}
			name = text.replace('\'','´');
			pair = findLayer(name);
			// Finding the layer being edited is allowed; only a different layer with the same name
			// blocks the change.
			if (pair != null && pair != layer)
			{
				JOptionPane.showMessageDialog(parentFrame,"Name already exists", "Modify Layer", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Update the layer
			value = layerFileField.getText();
			if (value == null || value.length() == 0)
				value = null;
			layer[0] = name;
			layer[1] = value;
			// Unchecking clears the mark only if it was on this layer, so a mark on another layer
			// survives.
			if (userControlCheckBox.isSelected())
				settings.userControlIndex = selectedLayerIndex;
			else if (settings.userControlIndex == selectedLayerIndex)
				settings.userControlIndex = -1;
			refreshLayerList(selectedLayerIndex);
		}
		else if (command.equals("MoveUpLayer"))
		{
			// Swaps the selected layer with the one above it, and the user-control mark follows
			// whichever layer it was on. With layers A, B, C, C selected and the mark on B, the
			// result is A, C, B, the mark at 2, and index 1 selected.
			if (selectedLayerIndex > 0)
			{
				// removeElement compares arrays by identity, so exactly this layer array is
				// removed.
				pair = (String[])settings.layers.elementAt(selectedLayerIndex);
				// Remove old position
				settings.layers.removeElement(pair);

				// Update user controlled index
				if (settings.userControlIndex == selectedLayerIndex)
					settings.userControlIndex--;
				else if (settings.userControlIndex == selectedLayerIndex-1)
					settings.userControlIndex++;
				selectedLayerIndex--;
				// Insert new position
				settings.layers.add(selectedLayerIndex,pair);
				refreshLayerList(selectedLayerIndex);
			}
		}
		else if (command.equals("MoveDownLayer"))
		{
			// Mirror of Move Up: only a selected layer that is not last can move. With A, B, C, A
			// selected and the mark on A, the result is B, A, C with the mark and the selection at
			// 1.
			if (selectedLayerIndex >= 0 && selectedLayerIndex < settings.layers.size()-1)
			{
				pair = (String[])settings.layers.elementAt(selectedLayerIndex);
				// Remove old position
				settings.layers.removeElement(pair);

				// Update user controlled index
				if (settings.userControlIndex == selectedLayerIndex)
					settings.userControlIndex++;
				else if (settings.userControlIndex == selectedLayerIndex+1)
					settings.userControlIndex--;
				selectedLayerIndex++;
				// Insert new position
				settings.layers.add(selectedLayerIndex,pair);
				refreshLayerList(selectedLayerIndex);
			}
		}
		else if (command.equals("RemoveLayer"))
		{
			// Removes the selected layer. A mark on it is cleared, and a mark on a later layer
			// shifts down by one. The selection moves to the previous layer, but never below 0, so
			// removing index 0 of three selects the layer that was at index 1.
			if (selectedLayerIndex >= 0)
			{
				// Remove the layer with the selected index
				pair = (String[])settings.layers.elementAt(selectedLayerIndex);
				settings.layers.removeElement(pair);
				// Update user controlled index
				if (settings.userControlIndex == selectedLayerIndex)
					settings.userControlIndex = -1;
				else if (settings.userControlIndex > selectedLayerIndex)
					settings.userControlIndex--;
				selectedLayerIndex--;
				if (selectedLayerIndex < 0)
					selectedLayerIndex = 0;
				// With the last layer gone, refreshLayerList sets selectedLayerIndex to -1.
				refreshLayerList(selectedLayerIndex);
			}
		}
		else if (command.equals("SelectLayerFileButton"))
		{
			// Only fills the file field with a path relative to the program. The layer changes
			// when Add or Modify is pressed.
			String		filename = null;
			JFileChooser fileDialog = null;
			// Create a dialog box to select the filename with
			filename = layerFileField.getText();
			String[]		jetFileFilter = {".JET"};
			// Open file choose dialog
			if (filename == null || filename.trim().length() == 0)
				fileDialog = new JFileChooser(".");
			else
				fileDialog = new JFileChooser(filename);
			fileDialog.setFileFilter(new ExtensionFileFilter(jetFileFilter,"JET layer files (*.jet)"));
			fileDialog.setApproveButtonText("Select");
			// Display dialog box
			if (fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// A file outside the program's directory gives null here and leaves the field
				// unchanged.
				filename = FontUtils.toRelativePath(fileDialog.getSelectedFile().getAbsolutePath());
				if (filename == null)
				{
					JOptionPane.showMessageDialog(null,"File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
					// Do not continue if there's an error
					return;
				}
				layerFileField.setText(filename);
			}
		}
	}


	/**
	 * Serialises the settings as key='value' lines, each ending in a newline; colors go through
	 * FontUtils.toHexColor. Each layer follows as a block introduced by a blank line, for example
	 * Layer={ then Name='SKY', File='sky.jet' and UserControl on their own lines, closed by a
	 * brace with no newline after it.
	 */
	public static String toProjectText(ProjectSettings settings)
	{
		StringBuffer	buffer = new StringBuffer();

		buffer.append("BGColor='").append(FontUtils.toHexColor(settings.bgColor)).append("'").append('\n');
		// Write drag mode active
		if (settings.dragModeActive)
			buffer.append("DragMode='ON'").append('\n');
		else
			buffer.append("DragMode='OFF'").append('\n');
		// Scrollbar active at startup
		if (settings.scrollbarActive)
			buffer.append("ScrollbarActive='YES'").append('\n');
		else
			buffer.append("ScrollbarActive='NO'").append('\n');
		// scrollbar position
		buffer.append("ScrollbarPosition='").append(settings.scrollbarPosition).append("'").append('\n');
		// Scrollbar bounds
		buffer.append("ScrollbarWidth='").append(settings.scrollbarWidth).append("'").append('\n');
		// Integer settings are appended as decimal text.
		buffer.append("ScrollbarLeftMargin='").append(settings.scrollbarLeftMargin).append("'").append('\n');
		buffer.append("ScrollbarRightMargin='").append(settings.scrollbarRightMargin).append("'").append('\n');
		// Colors
		buffer.append("ScrollbarMarginColor='").append(FontUtils.toHexColor(settings.scrollbarMarginColor)).append("'").append('\n');
		buffer.append("ScrollbarBGColor='").append(FontUtils.toHexColor(settings.scrollbarBgColor)).append("'").append('\n');
		buffer.append("ScrollbarButtonColor='").append(FontUtils.toHexColor(settings.scrollbarButtonColor)).append("'").append('\n');
		buffer.append("ScrollbarSliderColor='").append(FontUtils.toHexColor(settings.scrollbarSliderColor)).append("'").append('\n');
		buffer.append("ScrollbarLineColor='").append(FontUtils.toHexColor(settings.scrollbarLineColor)).append("'").append('\n');
		buffer.append("ScrollbarArrowColor='").append(FontUtils.toHexColor(settings.scrollbarArrowColor)).append("'").append('\n');
		buffer.append("ScrollbarActiveArrowColor='").append(FontUtils.toHexColor(settings.scrollbarActiveArrowColor)).append("'").append('\n');

		// Write the layers
		if (settings.layers != null && settings.layers.size() > 0)
		{
			// Null or empty layers write no blocks at all.
			int			i;
			String[]	layer = null;

			// Each layer is a subgroup
			for (i=0;i<settings.layers.size();i++)
			{
				layer = (String[])settings.layers.elementAt(i);
				buffer.append('\n').append("Layer={").append('\n');
				buffer.append("Name='").append(layer[0]).append("'").append('\n');
				// A null or blank file leaves out the File line for that layer.
				if (layer[1] != null && layer[1].trim().length() > 0)
					buffer.append("File='").append(layer[1]).append("'").append('\n');
				// At most one layer gets the UserControl flag; an index of -1 or past the end
				// flags none.
				if (i == settings.userControlIndex)
					buffer.append("UserControl").append('\n');
				buffer.append("}");
			}
		}
		// Does not write the assigned window size or the project file path.
		return buffer.toString();
 	}
}
