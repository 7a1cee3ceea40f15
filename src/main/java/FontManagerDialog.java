/*
 * A modal Swing dialog for editing a list of named font styles. The constructor copies the
 * caller's Vector of FontSpec entries into a working list, and every edit goes to that copy.
 * Accept copies the working list back over the caller's Vector, and Cancel throws it away.
 * Choosing a list row fills the form through valueChanged and shows that font in the sample label.
 * Add, Modify and Remove read the form through readForm, check the name, change the working list
 * and then rebuild the list view with refreshList.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every button, the combo, the size field and the radio and check boxes use this object as their
 * action listener. The list uses it for selection events and the size field uses it for focus
 * events, so all user input goes through the three callbacks below.
 */
public class FontManagerDialog extends JDialog
  implements ActionListener, ListSelectionListener, FocusListener {

  private JFrame owner = null;
  /**
   * The caller's Vector. It is written only when Accept is pressed.
   */
  private Vector sourceFonts = null;
  /**
   * The working copy. Row f of the list view always shows entry f of this Vector.
   */
  private Vector fontList = new Vector();
  /**
   * The entry loaded into the form by the last non-empty selection. Modify changes this object in
   * place.
   */
  private FontSpec selectedFont = null;
  private JTextField nameField = new JTextField(15);
  private JTextField sizeField = new JTextField(3);
  private JComboBox fontCombo = new JComboBox();
  private JRadioButton plainButton = new JRadioButton("Plain");
  private JRadioButton italicButton = new JRadioButton("Italic");
  private ButtonGroup styleGroup = new ButtonGroup();
  private JCheckBox boldCheck = new JCheckBox("Bold");
  private JLabel sampleLabel = new JLabel("selected font sample");
  private DefaultListModel listModel = new DefaultListModel();
  private JList fontListView = new JList(listModel);
  /**
   * Index of the selected row, or -1 when nothing is selected.
   */
  private int selectedIndex = -1;

  /**
   * Constructor
   */
  public FontManagerDialog(JFrame parent, Vector result) {
    // The dialog is modal, so setVisible(true) in showDialog blocks until the dialog is hidden.
    super(parent, true);
    this.owner = parent;
    this.sourceFonts = result;

    // make local font list
    FontUtils.copyStyles(this.sourceFonts, this.fontList);
  }

  /**
   * Show dialog
   */
  public void showDialog() {

    // initialize dialog
    setTitle("Font Management");
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // build layout
    buildLayout();

    // display dialog
    validate();
    pack();
    setLocationRelativeTo(owner);
    // Returns only after Accept, Cancel or the window is closed; by then sourceFonts holds the
    // result.
    this.setVisible(true);
  }

  /**
   * Build dialog layout
   */
  private void buildLayout() {

    // layout constraints
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 5, 2, 5);

    // dialog layout
    getContentPane().setLayout(layout);

    // font panel
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;

    JPanel fontPanel = new JPanel(new BorderLayout());

    // The form is built before the list panel. createListPanel calls refreshList(0), which selects
    // the first row and so runs valueChanged. That sets the combo index and fills the fields, so
    // the combo items must already be there.
    JPanel formPanel = createFormPanel();
    fontPanel.add(formPanel, BorderLayout.EAST);

    JPanel listPanel = createListPanel();
    fontPanel.add(listPanel, BorderLayout.CENTER);

    JPanel buttonPanel = createActionPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    fontPanel.add(buttonPanel, BorderLayout.SOUTH);

    fontPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(),
      BorderFactory.createEmptyBorder(5, 5, 5, 5)
    ));

    // The font panel and the preview panel both have weighty 1.0, so they share any extra height.
    // The Accept/Cancel row below gets weight 0 and keeps its own height.
    layout.setConstraints(fontPanel, constraints);
    getContentPane().add(fontPanel);

    // preview panel
    JPanel previewPanel = createPreviewPanel();
    layout.setConstraints(previewPanel, constraints);
    getContentPane().add(previewPanel);

    // button panel
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Weights go back to 0 so the button row does not grow when the dialog is resized.
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    JPanel acceptPanel = createButtonPanel();
    layout.setConstraints(acceptPanel, constraints);
    getContentPane().add(acceptPanel);
  }

  /**
   * Create accept/cancel button panel
   */
  private JPanel createButtonPanel() {

    // create and initialize components
    JPanel buttonPanel = new JPanel(new FlowLayout());
    JButton acceptButton = new JButton("Accept");
    JButton cancelButton = new JButton("Cancel");
    acceptButton.setActionCommand("Accept");
    acceptButton.addActionListener(this);
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);

    // add components to panel
    buttonPanel.add(cancelButton);
    buttonPanel.add(acceptButton);

    return buttonPanel;
  }

  /**
   * Create font list panel
   */
  private JPanel createListPanel() {

    // create and initialize components
    JPanel listPanel = new JPanel(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane();
    // A fixed width of 170 holds the list column steady beside the form. The height of 10 is only
    // a floor, because BorderLayout's center stretches it.
    scrollPane.setPreferredSize(new Dimension(170, 10));
    scrollPane.setMinimumSize(new Dimension(170, 10));
    scrollPane.getViewport().setView(fontListView);
    scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

    fontListView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fontListView.setVisibleRowCount(3);
    // Selections made later by refreshList come in here too, and each one reloads the form.
    fontListView.addListSelectionListener(this);

    // compose panel
    listPanel.add(scrollPane, BorderLayout.CENTER);

    // fill in list
    refreshList(0);

    return listPanel;
  }

  /**
   * Fill font list and select the given entry
   */
  private void refreshList(int i) {

    // local variables
    FontSpec spec = null;

    // empty list
    listModel.removeAllElements();

    // fill in list
    for(int f=0; f<fontList.size(); f++) {
      // Rows are added in fontList order, so a list index can be used straight away as a fontList
      // index.
      spec = (FontSpec)fontList.elementAt(f);
      listModel.addElement(spec.name);
    }

    // set default
    if(fontList.size() > 0) {
      // If i is past the end, the first row is chosen instead. For example, with 3 entries and i =
      // 5, selectedIndex becomes 0.
      if(fontList.size() > i) {
        selectedIndex = i;
        // This fires valueChanged, which copies the chosen entry into the form and the preview.
        fontListView.setSelectedIndex(i);
      }
      else {
        selectedIndex = 0;
        fontListView.setSelectedIndex(0);
      }
    }
    else {
      selectedIndex = -1;
    }

    // Resizes the dialog to fit the new list contents.
    this.pack();
  }

  /**
   * Create font settings form
   */
  private JPanel createFormPanel() {

    // layout constraints
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    // layout manager
    JPanel formPanel = new JPanel(layout);

    // create and initialize components
    JLabel label = null;
    Dimension size = null;

    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(2, 5, 2, 5);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.NONE;

    size = sizeField.getPreferredSize();
    // The name field is given the same 40-pixel width as the size field, using the size field's
    // height. GridBagLayout sizes both from these preferred sizes.
    nameField.setPreferredSize(new Dimension(40, size.height));
    sizeField.setPreferredSize(new Dimension(40, size.height));
    sizeField.setHorizontalAlignment(SwingConstants.RIGHT);
    // A size is checked both when the field loses focus (focusLost) and when Enter is pressed
    // ("FontSize").
    sizeField.addFocusListener(this);
    sizeField.setActionCommand("FontSize");
    sizeField.addActionListener(this);

    plainButton.setActionCommand("Style");
    plainButton.addActionListener(this);

    italicButton.setActionCommand("Style");
    italicButton.addActionListener(this);

    boldCheck.setActionCommand("Style");
    boldCheck.addActionListener(this);

    // Item order must match rows 0-4 that valueChanged maps family names to.
    fontCombo.addItem("TimesRoman");
    fontCombo.addItem("Helvetica");
    fontCombo.addItem("Courier");
    fontCombo.addItem("Dialog");
    fontCombo.addItem("DialogInput");
    fontCombo.setActionCommand("Font");
    fontCombo.addActionListener(this);

    // add components to panel
    constraints.gridwidth = 1;
    label = new JLabel("Name");
    formPanel.add(label);
    layout.setConstraints(label, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(nameField, constraints);
    formPanel.add(nameField);

    // add components to panel
    constraints.gridwidth = 1;
    label = new JLabel("Font");
    formPanel.add(label);
    layout.setConstraints(label, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(fontCombo, constraints);
    formPanel.add(fontCombo);

    // add components to panel
    constraints.gridwidth = 1;
    label = new JLabel("Size");
    formPanel.add(label);
    layout.setConstraints(label, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(sizeField, constraints);
    formPanel.add(sizeField);

    // add components to panel
    constraints.gridwidth = 1;
    label = new JLabel("Style");
    layout.setConstraints(label, constraints);
    formPanel.add(label);

    // The style row holds four cells: the label, Plain and Italic at one cell each, and then Bold,
    // which ends the row.
    layout.setConstraints(plainButton, constraints);
    formPanel.add(plainButton);
    // Only Plain and Italic are grouped, so they exclude each other while Bold can be on with
    // either.
    styleGroup.add(plainButton);
    layout.setConstraints(italicButton, constraints);
    formPanel.add(italicButton);
    styleGroup.add(italicButton);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(boldCheck, constraints);
    formPanel.add(boldCheck);

    return formPanel;
  }

  /**
   * Create modify/add/remove button panel
   */
  private JPanel createActionPanel() {

    JPanel toolPanel = new JPanel(new GridLayout(1, 3));
    JButton modifyButton = new JButton("Modify Font");
    JButton addButton = new JButton("Add Font");
    JButton removeButton = new JButton("Remove Font");
    Font font = new Font("SansSerif", Font.PLAIN, 10);
    Insets insets = new Insets(0,0,0,0);

    modifyButton.setActionCommand("ModifyFont");
    modifyButton.addActionListener(this);
    addButton.setActionCommand("AddFont");
    addButton.addActionListener(this);
    removeButton.setActionCommand("RemoveFont");
    removeButton.addActionListener(this);

    modifyButton.setMargin(insets);
    modifyButton.setFont(font);
    addButton.setMargin(insets);
    addButton.setFont(font);
    removeButton.setMargin(insets);
    removeButton.setFont(font);

    toolPanel.add(addButton);
    toolPanel.add(modifyButton);
    toolPanel.add(removeButton);

    return toolPanel;
  }

  /**
   * Create font sample panel
   */
  private JPanel createPreviewPanel() {

    // create and initialize components
    JPanel previewPanel = new JPanel(new BorderLayout());
    sampleLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
    sampleLabel.setPreferredSize(new Dimension(400, 55));
    sampleLabel.setMinimumSize(new Dimension(400, 55));
    sampleLabel.setForeground(Color.blue);
    sampleLabel.setVerticalAlignment(SwingConstants.CENTER);
    sampleLabel.setHorizontalAlignment(SwingConstants.CENTER);

    previewPanel.add(sampleLabel, BorderLayout.CENTER);

    return previewPanel;
  }

  /**
   * Find font by name, ignoring case
   */
  private FontSpec findFont(String name) {

    // local variables
    String given = null;
    String compare = null;
    FontSpec result = null;

    // null check
    if(name == null) return null;

    // normalize name
    given = name.replace('i', 'I').toUpperCase();

    // search list
    for(int i=0; i<fontList.size(); i++) {
      result = (FontSpec)fontList.elementAt(i);
      // Each 'i' becomes 'I' before upper-casing, so the result does not depend on how the default
      // locale upper-cases 'i'. Names such as "Title" and "TITLE" count as the same.
      compare = result.name.replace('i', 'I').toUpperCase();
      // Returns the first match. A null result means the name is not in the working list.
      if(given.equals(compare)) return result;
    }

    return null;
  }

  /**
   * Show font in sample label
   */
  private void updatePreview(FontSpec spec) {

    // create font
    Font font = new Font(spec.family, spec.style, spec.size);

    // set font
    sampleLabel.setFont(font);
  }

  /**
   * Read font settings from form fields
   */
  private FontSpec readForm() {

    // local variables
    FontSpec result = new FontSpec();
    String txt = "";
    // If neither radio button is selected, the style stays PLAIN.
    int style = Font.PLAIN;

    // name
    result.name = nameField.getText();
    if(result.name != null) {
      // Names are stored upper-cased with the same locale-independent rule as findFont, so the
      // list shows upper-case names.
      result.name = result.name.replace('i', 'I').toUpperCase();
      // Each apostrophe is stored as the acute accent character U+00B4.
      result.name = result.name.replace('\'', '\u00B4');  // change single quote
    }

    // size
    txt = sizeField.getText();
    // If the text is not an integer, size keeps whatever default a new FontSpec has.
    if(PageParser.isInteger(txt)) {
      result.size = new Integer(txt).intValue();
    }

    // style
    if(plainButton.isSelected()) style = Font.PLAIN;
    else if(italicButton.isSelected()) style = Font.ITALIC;
    // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so Italic with Bold gives 2 + 1 = 3.
    if(boldCheck.isSelected()) style += Font.BOLD;
    result.style = style;

    // font
    result.family = (String)fontCombo.getSelectedItem();

    return result;
  }

  /**
   * List selection callback
   */
  public void valueChanged(ListSelectionEvent evt) {
    // local variables
    String name = null;

    // ignore while selection is still adjusting
    if (evt.getValueIsAdjusting()) return;

    // list model
    JList select = (JList)evt.getSource();

    // sync font list
    if (select.isSelectionEmpty()) {
      // selectedFont keeps the entry from the last non-empty selection.
      selectedIndex = -1;
    }
    else {
      selectedIndex = select.getSelectedIndex();
      // This works because list rows and fontList entries share indices (see refreshList).
      selectedFont = (FontSpec)fontList.elementAt(selectedIndex);
      nameField.setText(selectedFont.name);
      name = selectedFont.family;
      int selection = 0;
      name = name.replace('i', 'I').toUpperCase();
      // Family names are compared upper-cased, and logical names map to the same item as the older
      // names. For example, "Monospaced" becomes MONOSPACED, which selects item 2 (Courier). A
      // family that is not recognised falls back to item 0.
      if(name.equals("TIMESROMAN") || name.equals("SERIF")) selection = 0;
      else if(name.equals("HELVETICA") || name.equals("SANSSERIF")) selection = 1;
      else if(name.equals("COURIER") || name.equals("MONOSPACED")) selection = 2;
      else if(name.equals("DIALOG")) selection = 3;
      else if(name.equals("DIALOGINPUT")) selection = 4;
      // Changing the combo selection can fire the "Font" action, which previews the form while the
      // size and style fields still hold old values. The updatePreview call at the end then shows
      // the stored entry.
      fontCombo.setSelectedIndex(selection);
      sizeField.setText(new Integer(selectedFont.size).toString());
      // Style bits are tested separately. For example, style 3 selects Italic and ticks Bold, and
      // style 1 selects Plain and ticks Bold.
      if((selectedFont.style & Font.ITALIC) != 0) italicButton.setSelected(true);
      else plainButton.setSelected(true);
      if((selectedFont.style & Font.BOLD) != 0) boldCheck.setSelected(true);
      else boldCheck.setSelected(false);
      updatePreview(selectedFont);
    }
  }

  /**
   * Listener API
   */
  public void focusGained(FocusEvent evt) {
  }

  /**
   * Listener API
   */
  public void focusLost(FocusEvent evt) {

    // size field
    if(evt.getSource() == sizeField) {
      String value = sizeField.getText();
      // A non-integer value pulls focus back, so the user cannot leave the field until it holds an
      // integer.
      if(PageParser.isInteger(value)) {
        updatePreview(readForm());
      }
      else {
        sizeField.requestFocus();
      }
    }
  }

  /**
   * Action listener callback
   */
  public void actionPerformed(ActionEvent evt) {

    // local variables
    FontSpec candidate = null;
    FontSpec check = null;
    FontSpec modelFont = null;

    // handle event
    String cmd = evt.getActionCommand();

    // The caller's Vector is left untouched.
    if(cmd.equals("Cancel")) {
      setVisible(false);
      dispose();  // delete frame and all attached objects
    }
    else if(cmd.equals("Accept")) {
      // Replaces the caller's Vector contents with a new FontSpec built from each working entry.
      FontUtils.copyStyles(fontList, sourceFonts);
      setVisible(false);
      dispose();  // delete frame and all attached objects
    }
    else if(cmd.equals("Style")) {
      // Style and Font changes only update the preview. Entries change only through Modify or Add.
      updatePreview(readForm());
    }
    else if(cmd.equals("Font")) {
      updatePreview(readForm());
    }
    else if(cmd.equals("FontSize")) {
      String value = sizeField.getText();
      if(PageParser.isInteger(value)) {
        updatePreview(readForm());
      }
      else {
        sizeField.requestFocus();
      }
    }
    else if(cmd.equals("ModifyFont")) {
      // validate entry
      candidate = readForm();
      modelFont = new FontSpec();
      // The default style is the entry whose name equals that of a newly constructed FontSpec. It
      // cannot be modified or removed.
      if(selectedFont.name.equals(modelFont.name)) {
        JOptionPane.showMessageDialog(this.owner, "Default Font Style cannot be modified", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if((candidate.name == null) || (candidate.name.length() == 0)) {
        JOptionPane.showMessageDialog(this.owner, "Invalid name", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      check = findFont(candidate.name);
      // A match that is the selected entry itself is allowed, so an entry can keep its own name.
      if((check != null) && (check != selectedFont)) {
        JOptionPane.showMessageDialog(this.owner, "Name already exists", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // apply entry
      selectedFont.name = candidate.name;
      selectedFont.family = candidate.family;
      selectedFont.size = candidate.size;
      selectedFont.style = candidate.style;
      // Rebuilds the list so the new name shows, and reselects the same row.
      refreshList(selectedIndex);
    }
    else if(cmd.equals("AddFont")) {
      // validate entry
      candidate = readForm();
      if((candidate.name == null) || (candidate.name.length() == 0)) {
        JOptionPane.showMessageDialog(this.owner, "Invalid name", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      check = findFont(candidate.name);
      if(check != null) {
        JOptionPane.showMessageDialog(this.owner, "Name already exists", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // apply entry
      fontList.addElement(candidate);
      // Selects the entry just added, which is always the last row.
      refreshList(fontList.size()-1);
    }
    else if(cmd.equals("RemoveFont")) {
      modelFont = new FontSpec();
      if(selectedFont.name.equals(modelFont.name)) {
        JOptionPane.showMessageDialog(this.owner, "Default Font Style cannot be removed", "Font Style Management", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Takes out the first element that equals selectedFont.
      fontList.removeElement(selectedFont);
      // Selects the row above the removed one. For example, removing row 2 selects row 1.
      refreshList(selectedIndex-1);
    }
  }

}
