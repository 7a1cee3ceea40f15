import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor panel for one text block. Edits go to a working Snapshot and to working image and font
 * lists, and reach the block and the layer only through applyChanges.
 */
public class TextBlockEditor extends JPanel implements ActionListener, ListSelectionListener, FocusListener {
	/**
	 * Hosting frame: initialize sets its title, the refill methods repack it, and it owns every
	 * dialog, color chooser and file chooser this editor opens.
	 */
	private JFrame frame = null;
	/**
	 * Application object used for node navigation, layer new/open/save, the shared block and item
	 * clipboard, preview, help and reloadTicker after an apply.
	 */
	private JetGen jetGen = null;
  
	/**
	 * Layer whose images, fonts, baseWidth and macros this editor reads; applyChanges passes the
	 * working lists to FontUtils together with layer.images and layer.fonts.
	 */
	private TickerSettings layer = null;
	/**
	 * Edited block: its parent chain drives the block alignment choices and the inherited item
	 * values, and its textBlock is both the source of properties and the target of applyChanges.
	 */
	private Context block = null;
	/**
	 * Working Snapshot for the block. It stays null when block or block.textBlock is null at
	 * construction, and the handlers that write block-level or item values require it to be
	 * non-null.
	 */
	private Snapshot properties = null;
	
	/**
	 * Working list of ImageEntry objects whose names fill bgImageCombo after a blank first entry;
	 * it is handed to ImageListDialog by the image button.
	 */
	private Vector images = new Vector();
	/**
	 * Working list of FontSpec styles whose names fill fontCombo and, after a blank entry,
	 * lineHeightFontCombo; it is handed to FontManagerDialog by the font button.
	 */
	private Vector fonts = new Vector();
  

  // GUI Components
  private JComboBox blockAlignCombo = new JComboBox();
  /**
   * Content alignment for the whole block: index 0 stores a null properties.textAlignment, the
   * other indexes store the visible label.
   */
  private JComboBox contentAlignCombo = new JComboBox();

  /**
   * Right border value in layer.baseWidth units; it is editable only while widthLock is checked,
   * which mirrors properties.width being non-null.
   */
  private JTextField widthField = new JTextField(4);
  private JCheckBox widthLock = new JCheckBox();
  
  /**
   * Content margins: focusLost stores a typed value only when it differs from the matching
   * defaultProperties value and stores null otherwise.
   */
  private JTextField contentTopField = new JTextField(2);
  private JTextField contentBottomField = new JTextField(2);
  private JTextField contentLeftField = new JTextField(2);
  private JTextField contentRightField = new JTextField(2);

  /**
   * Background margins, handled the same way as the content margins but against the bg fields of
   * properties and defaultProperties.
   */
  private JTextField backgroundTopField = new JTextField(2);
  private JTextField backgroundBottomField = new JTextField(2);
  private JTextField backgroundLeftField = new JTextField(2);
  private JTextField backgroundRightField = new JTextField(2);
  
  /**
   * Checked exactly when properties.bgColor is set; refreshBackground then paints bgColorButton
   * with that color, otherwise light gray.
   */
  private JCheckBox bgColorLock = new JCheckBox();
  private JButton bgColorButton = new JButton();
  /**
   * Background image choice; entry 0 is blank and maps to a null properties.bgImage.
   */
  private JComboBox bgImageCombo = new JComboBox();
  
  /**
   * Display names for properties.children: the text, the activeText or "FILE: <path>", shortened
   * when longer than 69 characters.
   */
  private DefaultListModel textComponentModel = new DefaultListModel();
  private JList textComponentList = new JList(textComponentModel);
  /**
   * Position in properties.children of the item being edited, or -1 when no item is selected;
   * every per-item handler reads the item through it.
   */
  private int selectedIndex = -1;
  
  /**
   * The three radios pick which one of text, activeText or file the selected item uses;
   * textTypeGroup keeps only one of them selected.
   */
  private JRadioButton normalTextRadio = new JRadioButton("Normal Text");
  private JRadioButton activeTextRadio = new JRadioButton("Active Text");
  private JRadioButton fileTextRadio   = new JRadioButton("Text File");
  private ButtonGroup textTypeGroup = new ButtonGroup();
  
  /**
   * Holds the text or activeText of the selected item; refreshTextContent disables it for file
   * items and focusLost writes it back.
   */
  private JTextArea textArea = new JTextArea();
  /**
   * Holds the file path of a file item; focusLost stores its text as the item's file and clears
   * text and activeText.
   */
  private JTextField contentFileField = new JTextField(25);
  private JButton fileChooserButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
  
  /**
   * Each lock checkbox below shows whether the selected item has its own value; unchecked means
   * the value comes from effectiveComponent and is shown in the disabled default widget beside it.
   */
  private JCheckBox textColorLock = new JCheckBox();
  private JButton textColorButton = new JButton();
  /**
   * Disabled swatch that always shows the inherited text color, next to textColorButton which
   * shows the item's own or the inherited one.
   */
  private JButton defaultTextColorButton = new JButton();

  private JCheckBox onMouseColorLock = new JCheckBox();
  private JButton onMouseColorButton = new JButton();
  private JButton defaultOnMouseColorButton = new JButton();
  
  private JCheckBox underlineLock = new JCheckBox();
  private JCheckBox underlineCheck = new JCheckBox();
  /**
   * Disabled checkbox that shows only the inherited underline flag.
   */
  private JCheckBox defaultUnderline = new JCheckBox();
  
  private JCheckBox fontLock = new JCheckBox();
  /**
   * Disabled field that shows only the inherited font style name; fontCombo beside it shows the
   * item's own style or the inherited one.
   */
  private JTextField fontField = new JTextField(7);
  private JComboBox fontCombo  = new JComboBox();

  private JCheckBox textUpDownLock = new JCheckBox();
  private JTextField raiseLowerField = new JTextField(3);
  /**
   * Disabled field that shows only the inherited vertical offset, next to raiseLowerField for the
   * item's own value.
   */
  private JTextField defaultRaiseLower = new JTextField(3);
  
  /**
   * Disabled field that shows the inherited line height, which is either a number or a font style
   * name.
   */
  private JTextField defaultLineHeight = new JTextField(7);
  private JTextField lineHeightField = new JTextField(3);
  /**
   * Blank first entry plus the font style names; choosing a name stores it as the item's
   * lineHeightFont and clears lineHeight.
   */
  private JComboBox lineHeightFontCombo = new JComboBox();
  private JCheckBox lineHeightLock = new JCheckBox();
  
  /**
   * Opens the command sequence editor for the selected item; buildEffectiveProperties disables it
   * when an ancestor block already defines a link or commands.
   */
  private JButton editCommandsButton = new JButton("Edit Commands");
  
  private JCheckBox urlLock = new JCheckBox();
  /**
   * The default fields next to the URL, target and script fields are disabled and show only the
   * inherited values from effectiveComponent.
   */
  private JTextField defaultUrl = new JTextField(7);
  private JTextField urlField = new JTextField(7);
  
  private JCheckBox targetLock = new JCheckBox();
  private JTextField defaultTarget = new JTextField(7);
  private JTextField targetField = new JTextField(7);
  
  private JCheckBox jsLock = new JCheckBox();
  private JTextField defaultJs = new JTextField(7);
  private JTextField jsField = new JTextField(7);
  
  /**
   * Checked when the selected item has its own command Profile; unchecking drops it so the item
   * inherits again.
   */
  private JCheckBox commandsLock = new JCheckBox();
  
  /**
   * Shows layer.baseWidth; the LayerSettings handler rewrites it when that value changes.
   */
  private JLabel resolutionLabel = new JLabel("");
  
  /**
   * Set false when the last focus loss on the width or a margin field saw a negative or
   * non-integer value, and true again after valid or empty input there; Apply does nothing while
   * it is false.
   */
  private boolean inputValid = true;
  
  /**
   * Snapshot with the margin and width defaults taken from a new Shape; refreshMarginFields shows
   * them when properties has no value, and focusLost compares typed margins against them.
   */
  private Snapshot defaultProperties = null;
  /**
   * Inherited values for the selected item, or for no item when selectedIndex is -1; the per-item
   * refresh methods read it without a null check, so it must be built before they run.
   */
  private Settings effectiveComponent = null;
  

  /**
   * Only stores references and prepares working data; no widget exists until initialize runs, so
   * initialize must be called once after construction.
   */
  public TextBlockEditor(JFrame frame, JetGen jetGen, Context block, TickerSettings layer) {
    super();

    this.frame = frame;
    this.jetGen = jetGen;
    this.layer = layer;

    this.block = block;
    
    // Computed for any block; with a null block the returned Snapshot keeps the fields as new
    // Snapshot() leaves them.
    defaultProperties = createDefaultProperties(block);
    // The working snapshot and the image and font lists are filled only when the block is a text
    // block. Otherwise properties stays null and the margin refreshes show empty fields.
    if (block != null && block.textBlock != null) {
      properties = new Snapshot(block.textBlock);
      // These are the same FontUtils calls that applyChanges makes, with the two list arguments in
      // the opposite order.
      FontUtils.copyMappings(layer.images, images);
      FontUtils.copyStyles(layer.fonts, fonts);
    }
  }

  
  /**
   * Sets the title and builds the whole panel. A second call would add the combo items and
   * listeners again, so the panel is built once.
   */
  public void initialize() {
    frame.setTitle("Text Block Editor");

    buildLayout(block);
  }
  
  
  /**
   * Builds the top toolbar; every button sends its action command to actionPerformed, which maps
   * it to a jetGen call, a dialog or the block clipboard.
   */
  private JPanel createToolBar() {
    JPanel barPanel = new JPanel(new BorderLayout());
    JToolBar editToolBar = new JToolBar();
    JButton button = null;
    // One zero Insets object is shared by all buttons so each icon sits flush in its button.
    Insets margins = new Insets(0, 0, 0, 0);
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/new.gif")));
    button.setMargin(margins);
    button.setToolTipText("new layer");
    button.setActionCommand("NewLayer");
    button.addActionListener(this);
    editToolBar.add(button);
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
    button.setMargin(margins);
    button.setToolTipText("load layer");
    button.setActionCommand("LoadLayer");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
    button.setMargin(margins);
    button.setToolTipText("save layer");
    button.setActionCommand("SaveLayer");
    button.addActionListener(this);
    editToolBar.add(button);

    
    // Separators split the buttons into groups: layer file actions, block navigation, block copy
    // and paste, project actions, layer settings, list editors, and info and help.
    editToolBar.addSeparator();
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/root.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit root container");
    button.setActionCommand("EditTopLevel");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit parent container");
    button.setActionCommand("EditParentContainer");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/previous.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit previous block");
    button.setActionCommand("EditPreviousElement");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/next.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit next block");
    button.setActionCommand("EditNextElement");
    button.addActionListener(this);
    editToolBar.add(button);

    
    editToolBar.addSeparator();

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/copy.gif")));
    button.setMargin(margins);
    button.setToolTipText("copy block");
    button.setActionCommand("CopyTextBlock");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/paste.gif")));
    button.setMargin(margins);
    button.setToolTipText("paste block");
    button.setActionCommand("PasteTextBlock");
    button.addActionListener(this);
    editToolBar.add(button);

    
    editToolBar.addSeparator();
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/projectsettings.gif")));
    button.setMargin(margins);
    button.setToolTipText("project settings");
    button.setActionCommand("ProjectSettings");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/view.gif")));
    button.setMargin(margins);
    button.setToolTipText("run project preview");
    button.setActionCommand("RunProject");
    button.addActionListener(this);
    editToolBar.add(button);

    
    editToolBar.addSeparator();

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/layersettings.gif")));
    button.setMargin(margins);
    button.setToolTipText("layer settings");
    button.setActionCommand("LayerSettings");
    button.addActionListener(this);
    editToolBar.add(button);

    
    editToolBar.addSeparator();
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/fontlist.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit or create font styles");
    button.setActionCommand("EditFontButton");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/imagelist.gif")));
    button.setMargin(margins);
    button.setToolTipText("edit or add images");
    button.setActionCommand("EditImageButton");
    button.addActionListener(this);
    editToolBar.add(button);

    
    editToolBar.addSeparator();
    
    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/info.gif")));
    button.setMargin(margins);
    button.setToolTipText("info");
    button.setActionCommand("InfoButton");
    button.addActionListener(this);
    editToolBar.add(button);

    button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
    button.setMargin(margins);
    button.setToolTipText("help");
    button.setActionCommand("HelpButton");
    button.addActionListener(this);
    editToolBar.add(button);

    
    barPanel.add(editToolBar, BorderLayout.CENTER);
    
    return barPanel;
  }
  
  
  /**
  * Initialize the temporary snapshot with default values taken
  * from the class Shape.
  */
  private Snapshot createDefaultProperties(Context block) {
    Snapshot defaultComp = new Snapshot();
    // The Shape is created only to read its default margin and width values.
    Shape defaultShape = new Shape();

    if (block != null) {
      // Defaults come from the fields of the same name in a new Shape. The margin refreshes read
      // these only when properties is non-null, which also requires a non-null block.
      if (defaultComp.topMargin == null)
        defaultComp.topMargin = new Integer(defaultShape.topMargin);
      if (defaultComp.bottomMargin == null)
        defaultComp.bottomMargin = new Integer(defaultShape.bottomMargin);
      if (defaultComp.leftMargin == null)
        defaultComp.leftMargin = new Integer(defaultShape.leftMargin);
      if (defaultComp.rightMargin == null)
        defaultComp.rightMargin = new Integer(defaultShape.rightMargin);
      if (defaultComp.bgTopMargin == null)
        defaultComp.bgTopMargin = new Integer(defaultShape.bgTopMargin);
      if (defaultComp.bgBottomMargin == null)
        defaultComp.bgBottomMargin = new Integer(defaultShape.bgBottomMargin);
      if (defaultComp.bgLeftMargin == null)
        defaultComp.bgLeftMargin = new Integer(defaultShape.bgLeftMargin);
      if (defaultComp.bgRightMargin == null)
        defaultComp.bgRightMargin = new Integer(defaultShape.bgRightMargin);
      // The null checks keep any value that the Snapshot constructor already set and fill only the
      // missing ones.
      if (defaultComp.width == null)
        defaultComp.width = new Integer(defaultShape.width);
    }

    // With a null block no field is filled, but refreshMarginFields reads these only while
    // properties is non-null, which cannot happen for a null block.
    return defaultComp;
  }
  

  /**
  * Note: The effective property values must be read out every time an item
  *       in the text component list is selected and kept in a temporary
  *       settings object.
  */
  private Settings buildEffectiveProperties(Context block) {
    // The cascade runs in three steps. First come the container values of the edited block's
    // ancestors; block.parent is passed, so the block's own container is not applied. Then come the
    // items before the selected one. Last, factory defaults from BoxStyle, Block and FontSpec fill
    // whatever is still null. The result feeds the disabled "default" widgets and the inheritance
    // checks in focusLost.
    boolean useActive = false;
    // Becomes true when some ancestor block defines a usable link, script call or commands; item
    // values for those four properties are then ignored.
    boolean overrideMode = false;

    // A fresh Settings on every call, so values from an earlier selection never carry over.
    Settings effComp = new Settings();
    Settings otherComp = null;
    
    // valueChanged selects the radio that matches the item's type before calling here, so the
    // active radio reflects the selected item.
    if (activeTextRadio.isSelected()) {
      useActive = true;
    }
    
    // apply effective properties from parent items if present
    if (block != null)
      overrideMode = applyBlockProperties(useActive, effComp, block.parent);

    // disable the link and command fields if a parent block already defines them
    if (overrideMode) {
      // Disabled fields still show the inherited values, because the refresh methods fill them
      // from effectiveComponent.
      urlField.setEnabled(false);
      targetField.setEnabled(false);
      jsField.setEnabled(false);
      editCommandsButton.setEnabled(false);
    }
    
    // apply effective text component properties up to the selected item
    if (properties != null && properties.children != null && properties.children.size() > 1) {
      // Only items before the selection are read. For example with selectedIndex 2 the loop reads
      // items 0 and 1, and the selected item itself and later items never affect what it inherits;
      // with selectedIndex -1 or 0 the loop does not run.
      for (int i=0; i < selectedIndex; i++) {
        otherComp = (Settings) properties.children.elementAt(i);
        // Later items overwrite earlier ones, so the nearest item above the selection wins. For
        // example, item 0 with font A and item 1 with font B give a selected item 2 the inherited
        // font B.
        if (otherComp.font != null) {
          effComp.font = otherComp.font;
        }
        if (otherComp.color != null) {
          // A preceding item's text color is inherited only when its text type matches. Active
          // items (activeText) pass it on to active text. Normal or file items (text or file)
          // pass it on to the other types.
          if (useActive && otherComp.activeText != null) {
            effComp.color = otherComp.color;
          }
          if (!useActive && (otherComp.text != null || otherComp.file != null)) {
            effComp.color = otherComp.color;
          }
        }
        if (otherComp.onMouseColor != null) {
          effComp.onMouseColor = otherComp.onMouseColor;
        }
        if (otherComp.underline != null) {
          effComp.underline = otherComp.underline;
        }
        if (otherComp.raiseLower != null) {
          effComp.raiseLower = otherComp.raiseLower;
        }
        // lineHeight and lineHeightFont are two exclusive forms of the line height: a number or a
        // font style name. Whichever comes last in the list wins and clears the other.
        if (otherComp.lineHeight != null) {
          effComp.lineHeight = otherComp.lineHeight;
          effComp.lineHeightFont = null;
        }
        if (otherComp.lineHeightFont != null) {
          effComp.lineHeightFont = otherComp.lineHeightFont;
          effComp.lineHeight = null;
        }
        // link and command properties are skipped when a parent block defines them
        if (!overrideMode) {
          if (otherComp.url != null) {
            effComp.url = otherComp.url;
          }
          if (otherComp.target != null) {
            effComp.target = otherComp.target;
          }
          if (otherComp.jsCall != null) {
            effComp.jsCall = otherComp.jsCall;
          }
          if (otherComp.commands != null) {
            effComp.commands = otherComp.commands;
          }
        }
      }
    }

    // merge effective properties with factory defaults
    BoxStyle defaultBox= new BoxStyle();
    // Only properties still null after the ancestors and the earlier items get a factory default,
    // so any inherited value always takes precedence.
    if (effComp.color == null) {
      // The default color depends on the text type: active text takes BoxStyle.activeColor, normal
      // and file text take normalColor.
      if (useActive)
        effComp.color = FontUtils.toHexColor(defaultBox.activeColor);
      else
        effComp.color = FontUtils.toHexColor(defaultBox.normalColor);
    }
    if (effComp.onMouseColor == null) {
      effComp.onMouseColor = FontUtils.toHexColor(defaultBox.onMouseColor);
    }
    
    Block defaultBlock = new Block();
    if (effComp.underline == null) {
      // Wrapper objects are used because null means "not set" throughout Settings; after this
      // point underline, raiseLower and the color fields always hold values.
      effComp.underline = new Boolean(defaultBlock.underline);
    }
    if (effComp.raiseLower == null) {
      effComp.raiseLower = new Integer(defaultBlock.offsetY);
    }
    // An inherited lineHeightFont counts as a set line height, so the numeric Block default is
    // added only when neither form was found.
    if (effComp.lineHeight == null && effComp.lineHeightFont == null)  {
      effComp.lineHeight = new Integer(defaultBlock.lineHeight);
    }
    
    FontSpec defaultFont = new FontSpec();
    // The font default is the name of a new FontSpec, which may not be among the working styles.
    if (effComp.font == null) {
      effComp.font = defaultFont.name;
    }
    
    // Target, url, jsCall and commands get no factory default and stay null when nothing above
    // sets them.
    return effComp;
  }
    
  
  /**
  * Traverse the block hierarchy and apply overriding property values
  * by overwriting effective property values in the settings object.
  * Returns true if a block in the hierarchy already defines a target
  * with URL, a script call or commands.
  */
  private boolean applyBlockProperties(boolean useActive, Settings effComp, Context block) {
    // The recursion reaches the topmost block first and applies each level on the way back down,
    // so the nearest block overrides its ancestors. Every block in the chain must have a non-null
    // container.
    boolean overrideMode = false;
    
    // End of the recursion; a missing parent contributes nothing and sets no flag.
    if (block == null)
      return false;
      
    // The ancestors are applied first, so the nearer block overwrites their colors and font, and
    // their flag decides whether this level may set link values.
    if (block.parent != null)
      overrideMode = applyBlockProperties(useActive, effComp, block.parent);

    // For active text the container's offMouseColor is taken as the text color; for normal and
    // file text its color is used.
    if (useActive) {
      if (block.container.offMouseColor != null)
        effComp.color = block.container.offMouseColor;
    }
    else {
      if (block.container.color != null)
        effComp.color = block.container.color;
    }
      
    if (block.container.onMouseColor != null)
      effComp.onMouseColor = block.container.onMouseColor;
      
    if (block.container.font != null)
      effComp.font = block.container.font;

    // Once an ancestor returned true, the link values of this and nearer blocks are skipped. For
    // example, a grandparent with a target and a URL returns true, so a URL on the parent never
    // replaces the grandparent's URL.
    if (!overrideMode) {
      if (block.container.target != null)
        effComp.target = block.container.target;
      if (block.container.url != null)
        effComp.url = block.container.url;
      if (block.container.jsCall != null)
        effComp.jsCall = block.container.jsCall;
      if (block.container.commands != null)
        effComp.commands = block.container.commands;
    }

    // Returns false only when no flag came from above and the accumulated values hold no usable
    // link. That means the target or the URL is blank (whitespace-only counts as blank), there is
    // no script call, and there are no commands or value. A target and a URL together, a
    // script call, or commands make it return true.
    if (!overrideMode
    && ((effComp.target == null || effComp.target.trim().length() <= 0)
     ||  effComp.url == null || effComp.url.trim().length() <= 0)
    && ((effComp.jsCall == null || effComp.jsCall.trim().length() <= 0))
     && (effComp.commands == null || ((effComp.commands.commands == null || effComp.commands.commands.size() <= 0)
      && (effComp.commands.value == null || effComp.commands.value.trim().length() <= 0)))) {
      // For example, a target "_blank" with a URL of only spaces and no script call or commands
      // reaches this return; a target "_blank" with URL "page.html" makes the condition false and
      // the method returns true.
      return false;
    }
    
    // Reached when an ancestor already returned true, or when this level's accumulated values hold
    // a usable link, script call or commands.
    return true;
  }

	
  /**
   * Stacks the sections in one GridBag column, each on its own row because gridwidth is REMAINDER.
   * The shared constraints object is changed between sections, so each setConstraints call takes
   * the values set just before it.
   */
  private void buildLayout(Context block) {
    Container contentPanel = null;
    JPanel panel = null;
    JPanel hostPanel = new JPanel(new BorderLayout());
    GridBagLayout layout = null;
    GridBagConstraints constraints = null;
    
    layout = new GridBagLayout();
    constraints = new GridBagConstraints();
    
    contentPanel = new JPanel(layout);
    
		// The editor panel itself holds only hostPanel, with the toolbar above the content.
		setLayout(new BorderLayout());
    
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(0, 5, 0, 5);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panel = new JPanel(new BorderLayout());
    panel.add(createAlignmentPanel(), BorderLayout.CENTER);
    panel.add(createMarginPanel(), BorderLayout.EAST);
    layout.setConstraints(panel, constraints);
    contentPanel.add(panel);
    
    panel = new JPanel(new BorderLayout());
    panel.add(createWidthPanel(), BorderLayout.WEST);
    panel.add(createBackgroundPanel(), BorderLayout.CENTER);
    layout.setConstraints(panel, constraints);
    contentPanel.add(panel);

    // The item list and the content text area get weighty 1.0, so extra height is shared between
    // them while the other rows keep their preferred height.
    constraints.weighty = 1.0;
    // This section must be built before the color, font and commands panels: its refresh selects
    // the first item or builds effectiveComponent directly, and their refresh methods read
    // effectiveComponent.
    JPanel listPanel = createTextComponentPanel(block);
    layout.setConstraints(listPanel, constraints);
    contentPanel.add(listPanel);

    constraints.weighty = 0.0;
    JPanel radioPanel = createTextTypePanel();
    layout.setConstraints(radioPanel, constraints);
    contentPanel.add(radioPanel);

    constraints.weighty = 1.0;
    JPanel contentPanel2 = createContentPanel(block);
    layout.setConstraints(contentPanel2, constraints);
    contentPanel.add(contentPanel2);

    constraints.weighty = 0.0;
    JPanel contentFilePanel = createContentFilePanel();
    layout.setConstraints(contentFilePanel, constraints);
    contentPanel.add(contentFilePanel);
 
    panel = new JPanel(new BorderLayout());
    panel.add(createTextColorPanel(), BorderLayout.WEST);
    panel.add(createFontPanel(), BorderLayout.CENTER);
    layout.setConstraints(panel, constraints);
    contentPanel.add(panel);

   	JPanel cmdPanel = createCommandsPanel();
    layout.setConstraints(cmdPanel, constraints);
   	contentPanel.add(cmdPanel);

    JPanel buttonPanel = createButtonPanel();
    layout.setConstraints(buttonPanel, constraints);
    contentPanel.add(buttonPanel);
    
    // The toolbar is built last but placed at the top through BorderLayout.NORTH.
    hostPanel.add(createToolBar(), BorderLayout.NORTH);
    hostPanel.add(contentPanel, BorderLayout.CENTER);
    add(hostPanel, BorderLayout.CENTER);
  }
    
	
  /**
   * Builds the Alignments section; the content combo gets fixed labels here, while
   * refreshAlignmentCombos fills the block combo from the parent's layout.
   */
  private JPanel createAlignmentPanel() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    JPanel alignmentPanel = new JPanel(layout);;
    JLabel label = null;
    
    contentAlignCombo.addItem("Left");
    contentAlignCombo.addItem("Center");
    contentAlignCombo.addItem("Right");
    
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(2, 5, 2, 5);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridwidth = 1;
    label = new JLabel("Block");
    layout.setConstraints(label, constraints);
    alignmentPanel.add(label);
    
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    layout.setConstraints(blockAlignCombo, constraints);
    alignmentPanel.add(blockAlignCombo);
    
    constraints.weightx = 0.0;
    constraints.gridwidth = 1;
    label = new JLabel("Content");
    layout.setConstraints(label, constraints);
    alignmentPanel.add(label);
    
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    layout.setConstraints(contentAlignCombo, constraints);
    alignmentPanel.add(contentAlignCombo);
    
    alignmentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Alignments"));
    
    // Runs before the action listener is added, so setting the initial selection cannot write
    // properties.textAlignment.
    refreshAlignmentCombos(block);
    
    // The command is set again here; refreshAlignmentCombos also restores it after its own
    // IgnoreMe phase.
    contentAlignCombo.setActionCommand("ContentAlignment");
    contentAlignCombo.addActionListener(this);
    
    return alignmentPanel;
  }
    
  
  /**
   * Builds a two-row grid with labels and fields: content margins on the first row and background
   * margins on the second.
   */
  private JPanel createMarginPanel() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    JPanel marginPanel = new JPanel(layout);
    JLabel label = null;
    
    contentTopField.setHorizontalAlignment(JTextField.RIGHT);
    contentBottomField.setHorizontalAlignment(JTextField.RIGHT);
    contentLeftField.setHorizontalAlignment(JTextField.RIGHT);
    contentRightField.setHorizontalAlignment(JTextField.RIGHT);
    
    // Each margin field commits its value only through focusLost; there is no action listener, so
    // pressing Enter stores nothing.
    contentTopField.addFocusListener(this);
    contentBottomField.addFocusListener(this);
    contentLeftField.addFocusListener(this);
    contentRightField.addFocusListener(this);
    
    backgroundTopField.setHorizontalAlignment(JTextField.RIGHT);
    backgroundBottomField.setHorizontalAlignment(JTextField.RIGHT);
    backgroundLeftField.setHorizontalAlignment(JTextField.RIGHT);
    backgroundRightField.setHorizontalAlignment(JTextField.RIGHT);
    
    backgroundTopField.addFocusListener(this);
    backgroundBottomField.addFocusListener(this);
    backgroundLeftField.addFocusListener(this);
    backgroundRightField.addFocusListener(this);
    
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(2, 5, 2, 5);
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridwidth = 1;
    label = new JLabel("Content");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    
    label = new JLabel("Top");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(contentTopField, constraints);
    marginPanel.add(contentTopField);
    
    label = new JLabel("Bottom");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(contentBottomField, constraints);
    marginPanel.add(contentBottomField);
    
    label = new JLabel("Left");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(contentLeftField, constraints);
    marginPanel.add(contentLeftField);
    
    label = new JLabel("Right");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(contentRightField, constraints);
    marginPanel.add(contentRightField);

    constraints.gridwidth = 1;
    label = new JLabel("Background");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    
    label = new JLabel("Top");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(backgroundTopField, constraints);
    marginPanel.add(backgroundTopField);
    
    label = new JLabel("Bottom");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(backgroundBottomField, constraints);
    marginPanel.add(backgroundBottomField);
    
    label = new JLabel("Left");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    layout.setConstraints(backgroundLeftField, constraints);
    marginPanel.add(backgroundLeftField);
    
    label = new JLabel("Right");
    layout.setConstraints(label, constraints);
    marginPanel.add(label);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(backgroundRightField, constraints);
    marginPanel.add(backgroundRightField);

    
    marginPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Margins"));
    
    // Shows the stored overrides or the defaults; with no text block every field stays empty.
    refreshMarginFields();
    refreshBackgroundMarginFields();
    
    return marginPanel;
  }
  
  
  /**
   * Builds the Block Width section: the lock and its caption on the first row, and the right
   * border field with the resolution label indented under the caption on the second row.
   */
  private JPanel createWidthPanel() {
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerCons = new GridBagConstraints();
    JPanel sizePanel = new JPanel(outerLayout);
    JLabel label = null;
    
    widthLock.setBorder(null);
    widthLock.setActionCommand("UseBlockWidthLock");
    widthLock.addActionListener(this);
    widthField.setHorizontalAlignment(JTextField.RIGHT);
    widthField.addFocusListener(this);

    outerCons.anchor = GridBagConstraints.WEST;
    outerCons.insets = new Insets(2, 5, 2, 5);
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerCons.weighty = 0.0;
    outerCons.gridwidth = 1;
    // gridx 0 places the lock in the first column; the second row starts at gridx 1 so it lines up
    // under the caption.
    outerCons.gridx = 0;
    outerLayout.setConstraints(widthLock, outerCons);
    sizePanel.add(widthLock);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerCons.gridx = GridBagConstraints.RELATIVE;
    label = new JLabel("Determine/Limit Block Width");
    outerLayout.setConstraints(label, outerCons);
    sizePanel.add(label);

    outerCons.gridwidth = 1;
    outerCons.gridx = 1;
    label = new JLabel("Right Border at");
    outerLayout.setConstraints(label, outerCons);
    sizePanel.add(label);

    outerCons.gridx = GridBagConstraints.RELATIVE;
    outerLayout.setConstraints(widthField, outerCons);
    sizePanel.add(widthField);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    // The width is given in layer.baseWidth units; the label is redone after the layer settings
    // change it.
    resolutionLabel.setText("(resolution: " + layer.baseWidth + " units)");
    outerLayout.setConstraints(resolutionLabel, outerCons);
    sizePanel.add(resolutionLabel);

    sizePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Block Width"));
    
    // Sets the lock, the field's enabled state and its text from properties.width.
    refreshWidthFields();
    
    return sizePanel;
  }
    
  
  /**
   * Builds the Block Background section with a lock, a color swatch button and the image combo.
   */
  private JPanel createBackgroundPanel() {
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerCons = new GridBagConstraints();
    JPanel backgroundPanel = new JPanel(outerLayout);
    JLabel label = null;
    
    bgColorButton.setPreferredSize(new Dimension(20, 15));
    bgColorButton.setActionCommand("BGColor");
    bgColorButton.addActionListener(this);
    bgColorLock.setBorder(null);
    bgColorLock.setActionCommand("UseBGColorLock");
    bgColorLock.addActionListener(this);
    
    outerCons.anchor = GridBagConstraints.WEST;
    outerCons.insets = new Insets(2, 5, 2, 5);
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerCons.weighty = 0.0;
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(bgColorLock, outerCons);
    backgroundPanel.add(bgColorLock);
    
    // The color button and the image combo both sit in column 2, so the swatch lines up with the
    // combo's left edge.
    outerCons.gridx = 1;
    outerCons.gridwidth = GridBagConstraints.RELATIVE;
    label = new JLabel("Color");
    outerLayout.setConstraints(label, outerCons);
    backgroundPanel.add(label);
    
    outerCons.gridx = 2;
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(bgColorButton, outerCons);
    backgroundPanel.add(bgColorButton);
    
    outerCons.gridx = 0;
    outerCons.gridwidth = 2;
    label = new JLabel("Image");
    outerLayout.setConstraints(label, outerCons);
    backgroundPanel.add(label);
    
    outerCons.gridx = 2;
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerCons.fill = GridBagConstraints.HORIZONTAL;
    outerCons.weightx = 1.0;
    outerLayout.setConstraints(bgImageCombo, outerCons);
    backgroundPanel.add(bgImageCombo);

    
    backgroundPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Block Background"));
    
    // The first fill paints the swatch, sets the lock, fills the image names and packs the frame.
    refreshBackground(true, true);
    
    // The listener is added after the first fill, so building the panel does not write the
    // bgImage.
    bgImageCombo.setActionCommand("BGImage");
    bgImageCombo.addActionListener(this);
    
    return backgroundPanel;
  }
  
  
  /**
   * Builds three rows of lock, label, disabled default widget and editable widget, for text color,
   * mouse-over color and underline.
   */
  private JPanel createTextColorPanel() {
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerCons = new GridBagConstraints();
    JPanel textColorPanel = new JPanel(outerLayout);
    JLabel label = null;
    
    textColorButton.setPreferredSize(new Dimension(20, 15));
    textColorButton.setActionCommand("TextColor");
    textColorButton.addActionListener(this);
    
    // The default swatches are disabled, so they only display; clicking them sends no command.
    defaultTextColorButton.setEnabled(false);
    defaultTextColorButton.setPreferredSize(new Dimension(20, 15));
    defaultTextColorButton.setBorder(BorderFactory.createLineBorder(Color.gray));
    textColorLock.setActionCommand("TextColorAssignmentLock");
    textColorLock.addActionListener(this);
    textColorLock.setBorderPaintedFlat(true);
    textColorLock.setBorder(null);

    onMouseColorButton.setPreferredSize(new Dimension(20, 15));
    onMouseColorButton.setActionCommand("OnMouseTextColor");
    onMouseColorButton.addActionListener(this);
    
    defaultOnMouseColorButton.setEnabled(false);
    defaultOnMouseColorButton.setPreferredSize(new Dimension(20, 15));
    defaultOnMouseColorButton.setBorder(BorderFactory.createLineBorder(Color.gray));
    onMouseColorLock.setActionCommand("OnMouseTextColorAssignmentLock");
    onMouseColorLock.addActionListener(this);
    onMouseColorLock.setBorderPaintedFlat(true);
    onMouseColorLock.setBorder(null);

    underlineLock.setBorder(null);
    underlineLock.setBorderPaintedFlat(true);
    underlineLock.setActionCommand("UnderlineLock");
    underlineLock.addActionListener(this);
    underlineCheck.setBorder(null);
    underlineCheck.setActionCommand("Underline");
    underlineCheck.addActionListener(this);
    defaultUnderline.setBorderPaintedFlat(true);
    defaultUnderline.setBorder(null);
    defaultUnderline.setEnabled(false);
    
    outerCons.anchor = GridBagConstraints.WEST;
    outerCons.insets = new Insets(2, 5, 2, 5);
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerCons.weighty = 0.0;
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(textColorLock, outerCons);
    textColorPanel.add(textColorLock);
    
    label = new JLabel("Color");
    outerLayout.setConstraints(label, outerCons);
    textColorPanel.add(label);
    
    outerLayout.setConstraints(defaultTextColorButton, outerCons);
    textColorPanel.add(defaultTextColorButton);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(textColorButton, outerCons);
    textColorPanel.add(textColorButton);
    
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(onMouseColorLock, outerCons);
    textColorPanel.add(onMouseColorLock);
    
    label = new JLabel("OnMouseColor");
    outerLayout.setConstraints(label, outerCons);
    textColorPanel.add(label);
    
    outerLayout.setConstraints(defaultOnMouseColorButton, outerCons);
    textColorPanel.add(defaultOnMouseColorButton);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(onMouseColorButton, outerCons);
    textColorPanel.add(onMouseColorButton);
    
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(underlineLock, outerCons);
    textColorPanel.add(underlineLock);
    
    label = new JLabel("Underline");
    outerLayout.setConstraints(label, outerCons);
    textColorPanel.add(label);
    
    outerLayout.setConstraints(defaultUnderline, outerCons);
    textColorPanel.add(defaultUnderline);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(underlineCheck, outerCons);
    textColorPanel.add(underlineCheck);

    textColorPanel.setBorder(BorderFactory.createEtchedBorder());
    
    // Both refreshes read effectiveComponent, which the text component panel built earlier has
    // already set.
    refreshTextColors();
    refreshUnderline();
    
    return textColorPanel;
  }
  
  
  /**
   * Builds rows for font style, vertical offset and line height, each following the same lock,
   * label, default, value pattern as the color panel.
   */
  private JPanel createFontPanel() {
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerCons = new GridBagConstraints();
    JPanel fontPanel = new JPanel(outerLayout);
    JLabel label = null;
    
    fontLock.setBorder(null);
    fontLock.setBorderPaintedFlat(true);
    fontLock.setActionCommand("FontLock");
    fontLock.addActionListener(this);
    fontField.setEnabled(false);
    fontField.setBorder(BorderFactory.createLineBorder(Color.gray));
    // The listener is attached before any items exist; refreshFontList switches the command to
    // IgnoreMe while it fills, so the fill writes no font into an item.
    fontCombo.addActionListener(this);
    fontCombo.setActionCommand("FontSelection");

    textUpDownLock.setBorder(null);
    textUpDownLock.setBorderPaintedFlat(true);
    textUpDownLock.setActionCommand("TextUpDownLock");
    textUpDownLock.addActionListener(this);
    defaultRaiseLower.setHorizontalAlignment(JTextField.RIGHT);
    defaultRaiseLower.setEnabled(false);
    defaultRaiseLower.setBorder(BorderFactory.createLineBorder(Color.gray));
    raiseLowerField.setHorizontalAlignment(JTextField.RIGHT);
    raiseLowerField.addFocusListener(this);

    lineHeightLock.setBorder(null);
    lineHeightLock.setBorderPaintedFlat(true);
    lineHeightLock.setActionCommand("LineHeightLock");
    lineHeightLock.addActionListener(this);
    defaultLineHeight.setHorizontalAlignment(JTextField.RIGHT);
    defaultLineHeight.setEnabled(false);
    defaultLineHeight.setBorder(BorderFactory.createLineBorder(Color.gray));
    lineHeightField.setHorizontalAlignment(JTextField.RIGHT);
    lineHeightField.addFocusListener(this);
    lineHeightFontCombo.addActionListener(this);
    lineHeightFontCombo.setActionCommand("LineHeightFontSelection");

    outerCons.anchor = GridBagConstraints.WEST;
    outerCons.insets = new Insets(2, 5, 2, 5);
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerCons.weighty = 0.0;
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(fontLock, outerCons);
    fontPanel.add(fontLock);
    
    label = new JLabel("Font Style");
    outerLayout.setConstraints(label, outerCons);
    fontPanel.add(label);
    
    outerCons.fill = GridBagConstraints.HORIZONTAL;
    outerCons.weightx = 0.0;
    outerLayout.setConstraints(fontField, outerCons);
    fontPanel.add(fontField);
    
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(fontCombo, outerCons);
    fontPanel.add(fontCombo);

    outerCons.gridwidth = 1;
    outerLayout.setConstraints(textUpDownLock, outerCons);
    fontPanel.add(textUpDownLock);
    
    label = new JLabel("Raise(-)/Lower(+)");
    outerLayout.setConstraints(label, outerCons);
    fontPanel.add(label);

    outerLayout.setConstraints(defaultRaiseLower, outerCons);
    fontPanel.add(defaultRaiseLower);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(raiseLowerField, outerCons);
    fontPanel.add(raiseLowerField);

    outerCons.gridwidth = 1;
    outerLayout.setConstraints(lineHeightLock, outerCons);
    fontPanel.add(lineHeightLock);
    
    label = new JLabel("Line Height");
    outerLayout.setConstraints(label, outerCons);
    fontPanel.add(label);
    
    outerCons.fill = GridBagConstraints.HORIZONTAL;
    outerCons.weightx = 1.0;
    outerLayout.setConstraints(defaultLineHeight, outerCons);
    fontPanel.add(defaultLineHeight);
    
    outerCons.fill = GridBagConstraints.NONE;
    outerCons.weightx = 0.0;
    outerLayout.setConstraints(lineHeightFontCombo, outerCons);
    fontPanel.add(lineHeightFontCombo);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(lineHeightField, outerCons);
    fontPanel.add(lineHeightField);

    fontPanel.setBorder(BorderFactory.createEtchedBorder());

    // Each list refresh fills its combo and then calls the selection refresh that restores the
    // combo's real action command.
    refreshFontList();
    refreshRaiseLower();
    refreshLineHeightList();
    
    return fontPanel;
  }
  
  
  /**
   * Builds two rows: target and URL, then script call and commands. Each has a lock, a label, a
   * disabled inherited field and an editable field, and the commands row has View Default and Edit
   * Commands buttons.
   */
  private JPanel createCommandsPanel() {
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerCons = new GridBagConstraints();
    JPanel cmdPanel = new JPanel(outerLayout);
    JLabel label = null;
    // View Default opens the inherited command sequence through the ViewDefaultCommands branch of
    // actionPerformed.
    JButton button = new JButton("View Default");
    
    Font font = new Font("SansSerif", Font.PLAIN, 10);
    Insets margins = new Insets(0, 0, 0, 0);
    button.setMargin(margins);
    button.setFont(font);
    button.setActionCommand("ViewDefaultCommands");
    button.addActionListener(this);
    
    editCommandsButton.setMargin(margins);
    editCommandsButton.setFont(font);
    editCommandsButton.setActionCommand("EditCommands");
    editCommandsButton.addActionListener(this);

    targetLock.setBorder(null);
    targetLock.setBorderPaintedFlat(true);
    targetLock.setActionCommand("TargetLock");
    targetLock.addActionListener(this);
    defaultTarget.setEnabled(false);
    defaultTarget.setBorder(BorderFactory.createLineBorder(Color.gray));
    targetField.addFocusListener(this);

    urlLock.setBorder(null);
    urlLock.setBorderPaintedFlat(true);
    urlLock.setActionCommand("URLLock");
    urlLock.addActionListener(this);
    defaultUrl.setEnabled(false);
    defaultUrl.setBorder(BorderFactory.createLineBorder(Color.gray));
    urlField.addFocusListener(this);

    jsLock.setBorder(null);
    jsLock.setBorderPaintedFlat(true);
    jsLock.setActionCommand("JSCallLock");
    jsLock.addActionListener(this);
    defaultJs.setEnabled(false);
    defaultJs.setBorder(BorderFactory.createLineBorder(Color.gray));
    jsField.addFocusListener(this);

    commandsLock.setBorder(null);
    commandsLock.setBorderPaintedFlat(true);
    commandsLock.setActionCommand("CommandsLock");
    commandsLock.addActionListener(this);
    
    outerCons.anchor = GridBagConstraints.WEST;
    outerCons.insets = new Insets(2, 5, 2, 5);
    outerCons.fill = GridBagConstraints.HORIZONTAL;
    outerCons.weightx = 0.0;
    outerCons.weighty = 0.0;
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(targetLock, outerCons);
    cmdPanel.add(targetLock);
    
    label = new JLabel("Target");
    outerLayout.setConstraints(label, outerCons);
    cmdPanel.add(label);

    outerCons.weightx = 1.0;
    outerLayout.setConstraints(defaultTarget, outerCons);
    cmdPanel.add(defaultTarget);
    
    // A wider right inset after the first value field, and a wider left inset before the next
    // lock, visually separates the two groups on a row.
    outerCons.insets = new Insets(2, 5, 2, 10);
    outerLayout.setConstraints(targetField, outerCons);
    cmdPanel.add(targetField);
    
    outerCons.weightx = 0.0;
    outerCons.insets = new Insets(2, 10, 2, 5);
    outerLayout.setConstraints(urlLock, outerCons);
    cmdPanel.add(urlLock);
    
    outerCons.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("URL");
    outerLayout.setConstraints(label, outerCons);
    cmdPanel.add(label);
    
    outerCons.weightx = 1.0;
    outerLayout.setConstraints(defaultUrl, outerCons);
    cmdPanel.add(defaultUrl);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(urlField, outerCons);
    cmdPanel.add(urlField);
    
    outerCons.weightx = 0.0;
    outerCons.gridwidth = 1;
    outerLayout.setConstraints(jsLock, outerCons);
    cmdPanel.add(jsLock);
    
    label = new JLabel("JavaScript");
    outerLayout.setConstraints(label, outerCons);
    cmdPanel.add(label);
    
    outerCons.weightx = 1.0;
    outerLayout.setConstraints(defaultJs, outerCons);
    cmdPanel.add(defaultJs);
    
    outerCons.insets = new Insets(2, 5, 2, 10);
    outerLayout.setConstraints(jsField, outerCons);
    cmdPanel.add(jsField);
    
    outerCons.weightx = 0.0;
    outerCons.insets = new Insets(2, 10, 2, 5);
    outerLayout.setConstraints(commandsLock, outerCons);
    cmdPanel.add(commandsLock);
    
    outerCons.insets = new Insets(2, 5, 2, 5);
    label = new JLabel("Commands");
    outerLayout.setConstraints(label, outerCons);
    cmdPanel.add(label);
    
    outerLayout.setConstraints(button, outerCons);
    cmdPanel.add(button);
    
    outerCons.gridwidth = GridBagConstraints.REMAINDER;
    outerLayout.setConstraints(editCommandsButton, outerCons);
    cmdPanel.add(editCommandsButton);

    cmdPanel.setBorder(BorderFactory.createEtchedBorder());

    // These read effectiveComponent for the inherited texts and the selected item for the locks.
    refreshTarget();
    refreshUrl();
    refreshJavaScript();
    refreshCommandsLock();
    
    return cmdPanel;
  }
  
  
  /**
   * Reset is added before Apply, so FlowLayout shows it on the left.
   */
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new FlowLayout());
    JButton applyButton = new JButton("Apply");
    JButton resetButton = new JButton("Reset");

    applyButton.addActionListener(this);
    applyButton.setActionCommand("apply");
    resetButton.addActionListener(this);
    resetButton.setActionCommand("reset");
    buttonPanel.add(resetButton);
    buttonPanel.add(applyButton);
    
    return buttonPanel;
  }

      
  /**
   * Fills the block alignment combo from the parent container's layout and selects the current
   * alignments. The content combo's command is IgnoreMe during the updates, so actionPerformed
   * matches no branch for the events they fire.
   */
  private void refreshAlignmentCombos(Context block) {
    String label = null;
    String name = null;
    
    // suppress action events while the combos are refilled
    contentAlignCombo.setActionCommand("IgnoreMe");

    blockAlignCombo.removeAllItems();
    // A null layout or "ROWS" gives horizontal choices; any other layout gives vertical ones. Both
    // lists keep the same three index positions, so a stored alignment maps to 0, 1 or 2 in either
    // case.
    if (block != null && block.parent != null && block.parent.container != null) {
      if (block.parent.container.layout == null
        || block.parent.container.layout.equals("ROWS")) {
        blockAlignCombo.addItem("Left");
        blockAlignCombo.addItem("Center");
        blockAlignCombo.addItem("Right");
      }
      else {
        blockAlignCombo.addItem("Top");
        blockAlignCombo.addItem("Center");
        blockAlignCombo.addItem("Bottom");
      }
    }
    
    if (block != null) {
      name = block.alignment;
      // Replacing 'i' with 'I' before toUpperCase keeps locale rules, such as the Turkish dotted
      // capital I, from changing the result, so "Center" reliably becomes "CENTER".
      if (name != null)
        name = name.replace('i','I').toUpperCase();
      // Null, TOP and LEFT select index 0, CENTER selects 1, and every other value selects 2; for
      // example "Bottom" or "Right" both give 2.
      if (name == null || name.equals("TOP") || name.equals("LEFT")) {
        blockAlignCombo.setSelectedIndex(0);
      }
      else if (name.equals("CENTER")) {
        blockAlignCombo.setSelectedIndex(1);
      }
      else {
        blockAlignCombo.setSelectedIndex(2);
      }
    }
    
    if (block != null) {
      // The stored textAlignment is the combo label written by ContentAlignment, such as "Right",
      // which this mapping reads back as index 2.
      label = properties.textAlignment;
      if (label != null)
        label = label.replace('i','I').toUpperCase();
      if (label == null || label.equals("TOP") || label.equals("LEFT")) {
        contentAlignCombo.setSelectedIndex(0);
      }
      else if (label.equals("CENTER")) {
        contentAlignCombo.setSelectedIndex(1);
      }
      else {
        contentAlignCombo.setSelectedIndex(2);
      }
    }
    
    // Restoring the command re-enables the ContentAlignment branch for user changes.
    contentAlignCombo.setActionCommand("ContentAlignment");
  }
    
      
  private void refreshWidthFields() {
    String widthStr = null;
    
    // With no text block nothing changes and the field keeps its initial empty text.
    if (properties != null) {
      // Without a stored width, the field is disabled but keeps its last text, or layer.baseWidth
      // when empty, so re-locking can reuse it.
      if (properties.width == null) {
        widthStr = widthField.getText();
        widthLock.setSelected(false);
        widthField.setEnabled(false);
        // For example, with baseWidth 800 and an empty field, the disabled field shows 800, which
        // UseBlockWidthLock then stores when the lock is checked.
        if (widthStr == null || widthStr.length() == 0) {
          widthField.setText(new Integer(layer.baseWidth).toString());
        }
      }
      else {
        widthLock.setSelected(true);
        widthField.setEnabled(true);
        widthField.setText(properties.width.toString());
      }
    }
  }


  private void refreshMarginFields() {
    // Without a text block the fields are blanked rather than filled with defaults.
    if (properties == null) {
	    contentTopField.setText("");
	    contentBottomField.setText("");
	    contentLeftField.setText("");
	    contentRightField.setText("");
    }
    else {
      // A null override shows the default value.
      if (properties.topMargin != null)
        contentTopField.setText(properties.topMargin.toString());
      else
        contentTopField.setText(defaultProperties.topMargin.toString());
      if (properties.bottomMargin != null)
        contentBottomField.setText(properties.bottomMargin.toString());
      else
        contentBottomField.setText(defaultProperties.bottomMargin.toString());
      if (properties.leftMargin != null)
        contentLeftField.setText(properties.leftMargin.toString());
      else
        contentLeftField.setText(defaultProperties.leftMargin.toString());
      if (properties.rightMargin != null)
        contentRightField.setText(properties.rightMargin.toString());
      else
        contentRightField.setText(defaultProperties.rightMargin.toString());
    }
  }
    
    
  /**
   * Same precedence as the content margins: the stored background override, else the default taken
   * from Shape.
   */
  private void refreshBackgroundMarginFields() {
    if (properties == null) {
	    backgroundTopField.setText("");
	    backgroundBottomField.setText("");
	    backgroundLeftField.setText("");
	    backgroundRightField.setText("");
    }
    else {
      if (properties.bgTopMargin != null)
        backgroundTopField.setText(properties.bgTopMargin.toString());
      else
        backgroundTopField.setText(defaultProperties.bgTopMargin.toString());
      if (properties.bgBottomMargin != null)
        backgroundBottomField.setText(properties.bgBottomMargin.toString());
      else
        backgroundBottomField.setText(defaultProperties.bgBottomMargin.toString());
      if (properties.bgLeftMargin != null)
        backgroundLeftField.setText(properties.bgLeftMargin.toString());
      else
        backgroundLeftField.setText(defaultProperties.bgLeftMargin.toString());
      if (properties.bgRightMargin != null)
        backgroundRightField.setText(properties.bgRightMargin.toString());
      else
        backgroundRightField.setText(defaultProperties.bgRightMargin.toString());
    }
  }

  
  /**
   * The two flags let color-only changes skip the image combo refill and the frame.pack that comes
   * with it.
   */
  private void refreshBackground(boolean refreshColors, boolean refreshImages) {
    // This local selectedIndex is an index into images, not the editor's item index field of the
    // same name.
    int selectedIndex = -1;
    ImageEntry ientry = null;
    
    // The image combo is refilled under IgnoreMe so that refilling does not write
    // properties.bgImage; the command is restored at the end.
    bgImageCombo.setActionCommand("IgnoreMe");
    
    // A set bgColor locks the swatch to it; clearing it shows light gray and unchecks the lock.
    if (refreshColors) {
      if (properties != null && properties.bgColor != null) {
        // bgColor holds a color string; Color.decode throws NumberFormatException on a malformed
        // one.
        bgColorButton.setBackground(Color.decode(properties.bgColor));
        bgColorLock.setSelected(true);
      }
      else {
        bgColorButton.setBackground(Color.lightGray);
        bgColorLock.setSelected(false);
      }
    }
    
    if (refreshImages) {
      bgImageCombo.removeAllItems();
      if (images != null) {

      	// The empty first entry stands for no background image, so combo index equals images index
      	// plus 1. A bgImage that is not found leaves -1, and -1 + 1 selects the empty entry.
      	bgImageCombo.addItem("");
        for (int i=0; i<images.size(); i++) {
          ientry = (ImageEntry) images.elementAt(i);
          bgImageCombo.addItem(ientry.name);
          // Names are compared with equals, so a null bgImage matches no entry and leaves the
          // image index at -1.
          if (ientry.name.equals(properties.bgImage)) {
            selectedIndex = i;
          }
        }
        // With an empty image list only the blank entry exists, and the combo keeps the first
        // entry selected that it added.
        if (images.size() > 0)
          bgImageCombo.setSelectedIndex(selectedIndex+1);
      }
      
      // Repacks because the combo width may change with the longest image name.
      frame.pack();
    }
    
    // Restores the command so later user choices store into properties.bgImage.
    bgImageCombo.setActionCommand("BGImage");
  }

  
  /**
   * Builds the item list with six buttons beside it, in three rows of pairs: new and remove, copy
   * and paste, up and down.
   */
  private JPanel createTextComponentPanel(Context block) {
    JPanel listPanel = new JPanel(new BorderLayout());;
    JPanel buttonPanel = new JPanel(new BorderLayout());
    // Three equal rows keep each button pair aligned next to the list.
    JPanel buttonPanel2 = new JPanel(new GridLayout(3, 1));
    JScrollPane listScrollPane = new JScrollPane();
    
    JButton btnNew = null;
    JButton btnRemove = null;
    JButton btnDown = null;
    JButton btnUp = null;
    JButton btnCopy = null;
    JButton btnPaste = null;
    
    Font font = new Font("SansSerif", Font.PLAIN, 11);
    
    listScrollPane.getViewport().setView(textComponentList);
    listScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    
    btnNew = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/new.gif")));
    btnNew.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnNew.setToolTipText("create a new text component");
    btnRemove = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/remove.gif")));
    btnRemove.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnRemove.setToolTipText("remove the selected text component");
    btnUp = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
    btnUp.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnUp.setToolTipText("move the selected text component one step up");
    btnDown = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/down.gif")));
    btnDown.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnDown.setToolTipText("move the selected text component one step down");
    btnCopy = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/copy.gif")));
    btnCopy.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnCopy.setToolTipText("copy the selected text component");
    btnPaste = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/paste.gif")));
    btnPaste.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    btnPaste.setToolTipText("paste the last copied text component");
    
    JPanel temp = new JPanel(new BorderLayout());
    temp.add(btnNew, BorderLayout.WEST);
    temp.add(btnRemove, BorderLayout.EAST);
    buttonPanel2.add(temp);
    temp = new JPanel(new BorderLayout());
    temp.add(btnCopy, BorderLayout.WEST);
    temp.add(btnPaste, BorderLayout.EAST);
    buttonPanel2.add(temp);
    temp = new JPanel(new BorderLayout());
    temp.add(btnUp, BorderLayout.WEST);
    temp.add(btnDown, BorderLayout.EAST);
    buttonPanel2.add(temp);
    
    textComponentList.setFont(font);
    // Single selection keeps exactly one item behind selectedIndex.
    textComponentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    textComponentList.setVisibleRowCount(3);
    // The listener is registered before the first refresh, so selecting the first item already
    // fires valueChanged and fills the item widgets.
    textComponentList.addListSelectionListener(this);
    
    btnNew.addActionListener(this);
    btnNew.setActionCommand("NewTextComponent");
    btnUp.addActionListener(this);
    btnUp.setActionCommand("MoveUpTextComponent");
    btnDown.addActionListener(this);
    btnDown.setActionCommand("MoveDownTextComponent");
    btnRemove.addActionListener(this);
    btnRemove.setActionCommand("RemoveTextComponent");
    btnCopy.addActionListener(this);
    btnCopy.setActionCommand("CopyTextComponent");
    btnPaste.addActionListener(this);
    btnPaste.setActionCommand("PasteTextComponent");
    
    listPanel.add(listScrollPane, BorderLayout.CENTER);
    listPanel.add(buttonPanel2, BorderLayout.EAST);
    
    buttonPanel.add(listPanel, BorderLayout.CENTER);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    
    // Requests index 0; an empty item list leaves selectedIndex at -1 instead.
    refreshTextComponentList(0);
    
    return buttonPanel;
  }


  /**
   * Rebuilds the visible names from properties.children and re-selects newSelectedIndex, or 0 when
   * that index is past the end. For example, with three items and a request for 5, item 0 is
   * selected.
   */
  private void refreshTextComponentList(int newSelectedIndex) {
    Vector comps = null;
    Settings comp = null;
    String name = null;
    
    if (properties != null) {
      comps = properties.children;
    }
    
    // The model is emptied even when properties is null, so a block without text shows an empty
    // list.
    textComponentModel.removeAllElements();
    if (comps != null) {
      for (int i=0; i<comps.size(); i++) {
        comp = (Settings) comps.elementAt(i);
        name = null;
        if (comp.text != null)
          name = comp.text;
        else if (comp.activeText != null)
          name = comp.activeText;
        else if (comp.file != null)
          name = "FILE: <".concat(comp.file).concat(">");
        // An item with none of text, activeText or file gets no list entry. List positions
        // match children positions only while every item has one of them.
        if (name != null) {
          // Names longer than 69 characters are cut to 65 characters plus "...", so an
          // 80-character text shows as 68 characters.
          if (name.length() > 69)
            name = name.substring(0, 65).concat("...");
          textComponentModel.addElement(name);
        }
      }
      
      if (comps.size() > 0) {
        // A request of -1 with items present passes this test and leaves selectedIndex at -1, so
        // the closing check builds effectiveComponent for no item.
        if (comps.size() > newSelectedIndex) {
          selectedIndex = newSelectedIndex;
          textComponentList.setSelectedIndex(selectedIndex);
        } else {
          selectedIndex = 0;
          textComponentList.setSelectedIndex(selectedIndex);
        }
        
        // Scrolls the three-row list so the selected entry is visible.
        textComponentList.ensureIndexIsVisible(selectedIndex);
      }
      else {
        // With an empty item list no selection remains, so selectedIndex is reset here instead of
        // by a list event.
        selectedIndex = -1;
      }
    }
    else {
      selectedIndex = -1;
    }
    // With no item selected no selection event fires, so the defaults that the per-item widgets
    // read are built here.
    if (selectedIndex < 0)
      effectiveComponent = buildEffectiveProperties(block);
  }
  

  /**
   * Builds the row of three type radios; each sends a command that converts the selected item to
   * that type.
   */
  private JPanel createTextTypePanel() {
    JPanel textTypePanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new FlowLayout());
    JLabel label = new JLabel("Select Text Type ");
    
    // The radios react through action events; valueChanged sets them with setSelected, which fires
    // no action event, so changing the selection does not convert an item.
    normalTextRadio.addActionListener(this);
    normalTextRadio.setActionCommand("NormalTextType");
    activeTextRadio.addActionListener(this);
    activeTextRadio.setActionCommand("ActiveTextType");
    fileTextRadio.addActionListener(this);
    fileTextRadio.setActionCommand("FileTextType");
    
    textTypeGroup.add(normalTextRadio);
    textTypeGroup.add(activeTextRadio);
    textTypeGroup.add(fileTextRadio);
    
    buttonPanel.add(normalTextRadio);
    buttonPanel.add(activeTextRadio);
    buttonPanel.add(fileTextRadio);
    
    textTypePanel.add(label, BorderLayout.WEST);
    textTypePanel.add(buttonPanel, BorderLayout.CENTER);
    
    return textTypePanel;
  }
  
	
  /**
   * Builds the labeled, scrolled text area for the selected item's text; it wraps at word
   * boundaries and starts at 50 columns by 4 rows.
   */
  private JPanel createContentPanel(Context block) {
    JPanel panel = new JPanel(new BorderLayout());
    JScrollPane textScrollPane = new JScrollPane();;
    JLabel label = new JLabel("Text Component: Content");
    Font font = new Font("SansSerif", Font.PLAIN, 11);
    
   	textScrollPane.getViewport().setView(textArea);
  	textScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setFont(font);
    textArea.setColumns(50);
    textArea.setRows(4);
    
    // The text is stored only when the area loses focus, through focusLost.
    textArea.addFocusListener(this);

    panel.add(label, BorderLayout.NORTH);
    panel.add(textScrollPane, BorderLayout.CENTER);
    
    // Fills the area from the selected item, or leaves it empty when no item is selected.
    refreshTextContent();
    
    return panel;
  }
  
	
  /**
   * Shows the selected item's content using the same precedence as the list names: text, then
   * activeText, then file. An item with none of the three leaves both widgets as they were.
   */
  private void refreshTextContent() {
    if (selectedIndex >= 0) {
      Settings comp = (Settings) properties.children.elementAt(selectedIndex);
      // Text and activeText items edit through the area and disable the file field and its chooser
      // button.
      if (comp.text != null) {
        textArea.setEnabled(true);
        contentFileField.setEnabled(false);
        fileChooserButton.setEnabled(false);
        textArea.setText(comp.text);
        contentFileField.setText("");
      }
      else if (comp.activeText != null) {
        textArea.setEnabled(true);
        contentFileField.setEnabled(false);
        fileChooserButton.setEnabled(false);
        textArea.setText(comp.activeText);
        contentFileField.setText("");
      }
      else if (comp.file != null) {
        textArea.setEnabled(false);
        contentFileField.setEnabled(true);
        fileChooserButton.setEnabled(true);
        textArea.setText("");
        contentFileField.setText(comp.file);
      }
    }
    else {
      // Without a selection both widgets are emptied but keep their enabled state.
      textArea.setText("");
      contentFileField.setText("");
    }
  }

        
  /**
   * Builds the path row: a label, the path field, and the chooser button on the right.
   */
  private JPanel createContentFilePanel() {
    JPanel fileSelectPanel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Content File ");
    Insets margins = new Insets(0, 0, 0, 0);
    
    contentFileField.addFocusListener(this);
    fileChooserButton.setMargin(margins);
    fileChooserButton.setToolTipText("select file");
    fileChooserButton.setActionCommand("TextFileChooser");
    fileChooserButton.addActionListener(this);

    fileSelectPanel.add(label, BorderLayout.WEST);
    fileSelectPanel.add(contentFileField, BorderLayout.CENTER);
    fileSelectPanel.add(fileChooserButton, BorderLayout.EAST);
    // The compound border adds a 5-pixel gap to the left of the button while keeping its normal
    // border.
    fileChooserButton.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 5, 0, 0),
      fileChooserButton.getBorder()));
    fileSelectPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    
    return fileSelectPanel;
  }

  
  /**
   * Paints the two color buttons with the item's own colors, falling back to the inherited ones,
   * and paints both default swatches with the inherited colors.
   */
  private void refreshTextColors() {
    Color urlColor = null;
    Color mouseColor = null;
    Settings entry = null;
    
    // Without a selection both locks are cleared and the buttons show the inherited colors.
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      // Both colors are held as strings for Color.decode.
      // The lock shows whether the item has its own value.
      if (entry.color != null) {
        urlColor = Color.decode(entry.color);
        textColorLock.setSelected(true);
      }
      else {
        textColorLock.setSelected(false);
      }
        
      if (entry.onMouseColor != null) {
        mouseColor = Color.decode(entry.onMouseColor);
        onMouseColorLock.setSelected(true);
      }
      else {
        onMouseColorLock.setSelected(false);
      }
    }
    else {
      textColorLock.setSelected(false);
      onMouseColorLock.setSelected(false);
    }
    
    // buildEffectiveProperties fills color and onMouseColor from BoxStyle defaults when nothing
    // above sets them, so these fallbacks have a value to decode.
    if (urlColor == null)
      urlColor = Color.decode(effectiveComponent.color);
      
    if (mouseColor == null)
      mouseColor = Color.decode(effectiveComponent.onMouseColor);
      
    // The default swatches ignore the item's own value, so they always show what unlocking would
    // return to.
    defaultTextColorButton.setBackground(Color.decode(effectiveComponent.color));
    defaultOnMouseColorButton.setBackground(Color.decode(effectiveComponent.onMouseColor));
    textColorButton.setBackground(urlColor);
    onMouseColorButton.setBackground(mouseColor);
  }
  
  
  /**
   * Sets the underline lock from the item, the underline check to the item's own flag or else the
   * inherited one, and the disabled default check to the inherited flag.
   */
  private void refreshUnderline() {
    Settings entry = null;
    boolean flag = false;
    
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.underline == null)
        underlineLock.setSelected(false);
      else
        underlineLock.setSelected(true);
    }
    else {
      underlineLock.setSelected(false);
    }
    
    // A missing or false inherited flag both count as not underlined.
    if (effectiveComponent.underline != null && effectiveComponent.underline.booleanValue())
      flag = true;
      
    // For example, an item with underline false under an inherited true shows an unchecked value
    // and a checked default.
    if (entry != null && entry.underline != null) {
      underlineCheck.setSelected(entry.underline.booleanValue());
    }
    else {
      underlineCheck.setSelected(flag);
    }
  
    defaultUnderline.setSelected(flag);
  }
  

  /**
   * Refills fontCombo from the working font styles and re-selects the current font.
   */
  private synchronized void refreshFontList() {
    FontSpec style = null;
    
    // IgnoreMe keeps the add and remove events of the refill from running the FontSelection
    // branch; refreshFontSelection restores the command.
    fontCombo.setActionCommand("IgnoreMe");
    
    fontCombo.removeAllItems();
    if (fonts != null) {
      for (int i=0; i<fonts.size(); i++) {
        style = (FontSpec) fonts.elementAt(i);
        fontCombo.addItem(style.name);
      }
    }
    
    // The combo is refilled before selecting, because the selection must match one of the new
    // names.
    refreshFontSelection();
    
    frame.pack();
  }


  /**
   * Shows the item's own font in the combo, or the inherited one, and always shows the inherited
   * one in the disabled field.
   */
  private void refreshFontSelection() {
    Settings entry = null;
    String fontName = null;
    
    fontCombo.setActionCommand("IgnoreMe");
    
    // The lock is checked only when the selected item has its own font.
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.font == null) {
        fontLock.setSelected(false);
        fontName = effectiveComponent.font;
      }
      else {
        fontLock.setSelected(true);
        fontName = entry.font;
      }
    }
    else {
      fontLock.setSelected(false);
      fontName = effectiveComponent.font;
    }
      
    fontField.setText(effectiveComponent.font);
    // On an uneditable JComboBox, setSelectedItem with a name that is not in the list leaves the
    // current selection unchanged, for example when the inherited font is the FontSpec default
    // name and no style has that name.
    fontCombo.setSelectedItem(fontName);
    
    // Restoring the command lets later user choices store the font into the item.
    fontCombo.setActionCommand("FontSelection");
    
    frame.pack();
  }
  
  
  /**
   * Shows the item's own vertical offset, or else the inherited one; negative values raise the
   * text and positive values lower it, as the panel label states.
   */
  private void refreshRaiseLower() {
    Settings entry = null;

    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.raiseLower == null)
        textUpDownLock.setSelected(false);
      else
        textUpDownLock.setSelected(true);
    }
    else {
      textUpDownLock.setSelected(false);
    }

    // The editable field falls back to the inherited value, so an unlocked item shows what it will
    // render with.
    if (entry != null && entry.raiseLower != null) {
      raiseLowerField.setText(entry.raiseLower.toString());
    }
    else {
      // effectiveComponent.raiseLower is never null, since buildEffectiveProperties fills it from
      // the Block default.
      raiseLowerField.setText(effectiveComponent.raiseLower.toString());
    }
    defaultRaiseLower.setText(effectiveComponent.raiseLower.toString());
  }
  
  
  private synchronized void refreshLineHeightList() {
    FontSpec style = null;
    
    // Refilling happens under IgnoreMe; refreshLineHeight restores the command when it finishes.
    lineHeightFontCombo.setActionCommand("IgnoreMe");
    
    lineHeightFontCombo.removeAllItems();
    // The empty first entry means "no font". Selecting it in LineHeightFontSelection clears
    // lineHeightFont.
    lineHeightFontCombo.addItem("");
    if (fonts != null) {
      for (int i=0; i<fonts.size(); i++) {
        style = (FontSpec) fonts.elementAt(i);
        lineHeightFontCombo.addItem(style.name);
      }
    }

    // Selects the current line height only after the combo holds the new names.
    refreshLineHeight();
    
    frame.pack();
  }
  
  
  /**
   * Shows the line height, which is either a number in lineHeightField or a font style name
   * selected in the combo; in the name case the field shows 0.
   */
  private void refreshLineHeight() {
    Settings entry = null;
    String fontName = null;
    String fontSize = null;

    // fontSize holds the inherited line height as text, either a number such as "12" or a style
    // name; the name of this variable does not restrict it to sizes.
    if (effectiveComponent.lineHeight != null)
      fontSize = effectiveComponent.lineHeight.toString();
    else if (effectiveComponent.lineHeightFont != null)
      fontSize = effectiveComponent.lineHeightFont;
    else
      fontSize = "";
      
    // The lock counts either form of the item's own line height as a set value.
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.lineHeight == null && entry.lineHeightFont == null)
        lineHeightLock.setSelected(false);
      else
        lineHeightLock.setSelected(true);
    }
    else {
      lineHeightLock.setSelected(false);
    }

    // Set again here because valueChanged and the handlers call this method directly, without
    // going through refreshLineHeightList.
    lineHeightFontCombo.setActionCommand("IgnoreMe");
    
    if (entry != null) {
      // An own number shows that number and resets the combo to its blank entry.
      if (entry.lineHeight != null) {
        lineHeightField.setText(entry.lineHeight.toString());
        if (lineHeightFontCombo.getItemCount() > 0)
          lineHeightFontCombo.setSelectedIndex(0);
      }
      else if (entry.lineHeightFont != null) {
        // An own font name shows 0 and selects the name after upper-casing. For example "title"
        // becomes "TITLE", which matches only a style named exactly that.
        lineHeightField.setText("0");
        fontName = entry.lineHeightFont.replace('i','I').toUpperCase();
        lineHeightFontCombo.setSelectedItem(fontName);
      }
      else if (PageParser.isInteger(fontSize)) {
        // Without an own value the inherited form is shown the same way: a number goes into the
        // field, and a name shows 0 and goes into the combo.
        lineHeightField.setText(fontSize);
        if (lineHeightFontCombo.getItemCount() > 0)
          lineHeightFontCombo.setSelectedIndex(0);
      }
      else {
        lineHeightField.setText("0");
        fontName = fontSize.replace('i','I').toUpperCase();
        lineHeightFontCombo.setSelectedItem(fontName);
      }
    }
    else {
      // Without a selected item the inherited text goes into the field as it is, even when it is a
      // style name.
      lineHeightField.setText(fontSize);
      if (lineHeightFontCombo.getItemCount() > 0)
        lineHeightFontCombo.setSelectedIndex(0);
    }
    lineHeightFontCombo.setActionCommand("LineHeightFontSelection");
      
    // Numbers are right-aligned and style names left-aligned in the disabled default field.
    if (PageParser.isInteger(fontSize))
      defaultLineHeight.setHorizontalAlignment(JTextField.RIGHT);
    else
      defaultLineHeight.setHorizontalAlignment(JTextField.LEFT);
    defaultLineHeight.setText(fontSize);
  }
  
  
  /**
   * Sets the target lock from the item and fills the editable and default target fields.
   */
  private void refreshTarget() {
    Settings entry = null;
    
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.target == null)
        targetLock.setSelected(false);
      else
        targetLock.setSelected(true);
    }
    else {
      targetLock.setSelected(false);
    }
    
    // The field shows the item's own value, else the inherited one.
    if (entry != null && entry.target != null) {
      targetField.setText(entry.target);
    }
    else if (effectiveComponent.target != null) {
      targetField.setText(effectiveComponent.target);
    }
    else {
      targetField.setText("");
    }

    // The default field shows only the inherited target, or is emptied when nothing above defines
    // one.
    if (effectiveComponent.target != null) {
      defaultTarget.setText(effectiveComponent.target);
    }
    else {
      defaultTarget.setText("");
    }
    
  }

  
  /**
   * Sets the URL lock from the item and fills the editable and default URL fields.
   */
  private void refreshUrl() {
    Settings entry = null;
    
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.url == null)
        urlLock.setSelected(false);
      else
        urlLock.setSelected(true);
    }
    else {
      urlLock.setSelected(false);
    }
    
    // The URL is shown with the same precedence as the target.
    if (entry != null && entry.url != null) {
      urlField.setText(entry.url);
    }
    else if (effectiveComponent.url != null) {
      urlField.setText(effectiveComponent.url);
    }
    else {
      urlField.setText("");
    }

    // The default field shows only the inherited URL.
    if (effectiveComponent.url != null) {
      defaultUrl.setText(effectiveComponent.url);
    }
    else {
      defaultUrl.setText("");
    }
  }

  
  /**
   * Sets the script lock from the item and fills the editable and default script fields.
   */
  private void refreshJavaScript() {
    Settings entry = null;
    
    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (entry.jsCall == null)
        jsLock.setSelected(false);
      else
        jsLock.setSelected(true);
    }
    else {
      jsLock.setSelected(false);
    }
    
    // The script call is shown with the same precedence as the target.
    if (entry != null && entry.jsCall != null) {
      jsField.setText(entry.jsCall);
    }
    else if (effectiveComponent.jsCall != null) {
      jsField.setText(effectiveComponent.jsCall);
    }
    else {
      jsField.setText("");
    }

    // The default field shows only the inherited script call.
    if (effectiveComponent.jsCall != null) {
      defaultJs.setText(effectiveComponent.jsCall);
    }
    else {
      defaultJs.setText("");
    }
  }
  
  
  /**
   * Only the lock is refreshed; the command sequence itself is viewed and edited in separate
   * dialogs.
   */
  private void refreshCommandsLock() {
    Settings entry = null;

    if (selectedIndex >= 0) {
      entry = (Settings) properties.children.elementAt(selectedIndex);
      // commands holds the item's own command Profile; the lock only reflects whether one is set.
      if (entry.commands == null)
        commandsLock.setSelected(false);
      else
        commandsLock.setSelected(true);
    }
    else {
      commandsLock.setSelected(false);
    }
  }
  
  
  /**
   * Writes the working state into the block and the layer and reloads the ticker. It requires a
   * non-null block, and the caller checks inputValid first.
   */
  public void applyChanges() {
  	String label = null;
    
    // The working snapshot object itself becomes block.textBlock. The "apply" handler builds a new
    // Snapshot right after, so later edits do not reach the block before the next apply.
    block.textBlock = properties;
    
    // These are the same FontUtils calls as in the constructor and reset, with the layer lists now
    // as the second argument.
    FontUtils.copyMappings(images, layer.images);
    FontUtils.copyStyles(fonts, layer.fonts);
    
    // Index 0 stores null, so the first choice (Left or Top) is the implied default. Other indexes
    // store the label, such as "Center", which refreshAlignmentCombos reads back after
    // upper-casing.
    if (blockAlignCombo.getSelectedIndex() == 0)
      block.alignment = null;
    else {
      label = (String) blockAlignCombo.getSelectedItem();
      if (label != null)
        block.alignment = label;
    }
    
    // Reloads only after the block and the layer have been written, so the reload sees the new
    // values.
    jetGen.reloadTicker();
  }
  

  /**
   * Only focus loss commits a value, so gaining focus needs no handling.
   */
  public void focusGained(FocusEvent e) {
  }
  
  
	/**
	 * Commits the field that lost focus. Block-level fields (width and the eight margins) write
	 * into properties; item fields write into the selected item and are skipped when nothing is
	 * selected. Each branch ends with a refresh that rewrites the widgets from the stored values.
	 */
	public void focusLost(FocusEvent e) {
    String value = null;
    Object object = e.getSource();
    Settings entry = null;
    int number = 0;
    
    // Fields are told apart by identity with the event source.
    if (object == widthField) {
      value = widthField.getText();
      // Empty input removes the stored width. A negative or non-integer value clears inputValid
      // and pulls focus back. Unlike the margins, an explicit width is kept even when it equals
      // layer.baseWidth.
      if (value == null || value.length() == 0) {
        properties.width = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value)) {
          number = Integer.parseInt(value);
          if (number >= 0) {
            properties.width = new Integer(number);
            inputValid = true;
          } else {
            inputValid = false;
            widthField.requestFocus();
          }
        } else {
          inputValid = false;
          widthField.requestFocus();
        }
      }
      // The refresh rewrites the field from the stored value, so rejected text is replaced by the
      // previous width.
      refreshWidthFields();
    }
    else if (object == contentTopField) {
      value = contentTopField.getText();
      // Empty input removes the override, so the field falls back to the default on refresh.
      if (value == null || value.length() == 0) {
        properties.topMargin = null;
        inputValid = true;
      }
      else {
        // For example, with a default top margin of 5, typing 5 stores null, typing 7 stores 7,
        // and "-3" or "x" clears inputValid, requests focus back and then shows the stored or
        // default value again.
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.topMargin.intValue())
            properties.topMargin = new Integer(number);
          else
            properties.topMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          contentTopField.requestFocus();
        }
      }
      // Each margin branch refreshes the whole margin row, rewriting all four fields from
      // properties.
      refreshMarginFields();
    }
    else if (object == contentBottomField) {
      value = contentBottomField.getText();
      if (value == null || value.length() == 0) {
        properties.bottomMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.bottomMargin.intValue())
            properties.bottomMargin = new Integer(number);
          else
            properties.bottomMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          contentBottomField.requestFocus();
        }
      }
      refreshMarginFields();
    }
    else if (object == contentLeftField) {
      value = contentLeftField.getText();
      if (value == null || value.length() == 0) {
        properties.leftMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.leftMargin.intValue())
            properties.leftMargin = new Integer(number);
          else
            properties.leftMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          contentLeftField.requestFocus();
        }
      }
      refreshMarginFields();
    }
    else if (object == contentRightField) {
      value = contentRightField.getText();
      if (value == null || value.length() == 0) {
        properties.rightMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.rightMargin.intValue())
            properties.rightMargin = new Integer(number);
          else
            properties.rightMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          contentRightField.requestFocus();
        }
      }
      refreshMarginFields();
    }
    else if (object == backgroundTopField) {
      // The background margins follow the same rules, compared against the bg defaults.
      value = backgroundTopField.getText();
      if (value == null || value.length() == 0) {
        properties.bgTopMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.bgTopMargin.intValue())
            properties.bgTopMargin = new Integer(number);
          else
            properties.bgTopMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          backgroundTopField.requestFocus();
        }
      }
      refreshBackgroundMarginFields();
    }
    else if (object == backgroundBottomField) {
      value = backgroundBottomField.getText();
      if (value == null || value.length() == 0) {
        properties.bgBottomMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.bgBottomMargin.intValue())
            properties.bgBottomMargin = new Integer(number);
          else
            properties.bgBottomMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          backgroundBottomField.requestFocus();
        }
      }
      refreshBackgroundMarginFields();
    }
    else if (object == backgroundLeftField) {
      value = backgroundLeftField.getText();
      if (value == null || value.length() == 0) {
        properties.bgLeftMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.bgLeftMargin.intValue())
            properties.bgLeftMargin = new Integer(number);
          else
            properties.bgLeftMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          backgroundLeftField.requestFocus();
        }
      }
      refreshBackgroundMarginFields();
    }
    else if (object == backgroundRightField) {
      value = backgroundRightField.getText();
      if (value == null || value.length() == 0) {
        properties.bgRightMargin = null;
        inputValid = true;
      }
      else {
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0) {
          number = Integer.parseInt(value);
          if (number != defaultProperties.bgRightMargin.intValue())
            properties.bgRightMargin = new Integer(number);
          else
            properties.bgRightMargin = null;
          inputValid = true;
        } else {
          inputValid = false;
          backgroundRightField.requestFocus();
        }
      }
      refreshBackgroundMarginFields();
    }
    else if (selectedIndex >= 0) {
      // All item fields below act on this entry in properties.children.
      entry = (Settings) properties.children.elementAt(selectedIndex);
      if (object == textArea) {
        value = textArea.getText();
        // Every text written into an item in this method, except the line height, has apostrophes
        // replaced by the acute accent character.
        value = value.replace('\'', '\u00B4');
        // Only the Active radio stores into activeText. Any other selection, Text File included,
        // stores the text as text and clears the other two.
        if (activeTextRadio.isSelected()) {
          entry.activeText = value;
          entry.text = null;
          entry.file = null;
        }
        else {
          entry.text = value;
          entry.activeText = null;
          entry.file = null;
        }
        // Rebuilding the list updates the shown name and keeps the same item selected.
        refreshTextComponentList(selectedIndex);
      }
      else if (object == contentFileField) {
        // Storing a path turns the item into a file item regardless of the selected radio.
        entry.activeText = null;
        entry.text = null;
        entry.file = contentFileField.getText().replace('\'', '\u00B4');
        refreshTextComponentList(selectedIndex);
      }
      else if (object == raiseLowerField) {
        // Empty input removes the own offset. A valid integer is stored when the lock is checked
        // or the value differs from the inherited one; an unlocked value equal to the inherited
        // one leaves the stored value unchanged. For example, with an inherited 0 and the lock
        // unchecked, typing 0 stores nothing.
        value = raiseLowerField.getText();
        if (value == null || value.length() == 0) {
          entry.raiseLower = null;
        }
        else {
          if (PageParser.isInteger(value)) {
            if (textUpDownLock.isSelected()
             || Integer.parseInt(value) != effectiveComponent.raiseLower.intValue()) {
              entry.raiseLower = new Integer(value);
            }
          }
          else {
            // Non-integer text only pulls focus back; inputValid is not changed, so Apply stays
            // possible.
            raiseLowerField.requestFocus();
          }
        }
        // The refresh rewrites the field, so rejected text is replaced by the stored or inherited
        // offset.
        refreshRaiseLower();
      }
      else if (object == lineHeightField) {
        value = lineHeightField.getText();
        // Clearing the field removes both forms of the own line height.
        if (value == null || value.length() == 0) {
          entry.lineHeight = null;
          entry.lineHeightFont = null;
        }
        else {
          if (PageParser.isInteger(value)) {
            // The same rule applies to the line height. A number is stored as lineHeight and clears
            // lineHeightFont; font style names come only from the combo.
            if (lineHeightLock.isSelected() || effectiveComponent.lineHeight == null
             || Integer.parseInt(value) != effectiveComponent.lineHeight.intValue()) {
              entry.lineHeight = new Integer(value);
              entry.lineHeightFont = null;
            }
          }
          else {
            // Non-integer text pulls focus back; line height style names are chosen through the
            // combo.
            lineHeightField.requestFocus();
          }
        }
        refreshLineHeight();
      }
      else if (object == targetField) {
        value = targetField.getText();
        if (value == null || value.length() == 0) {
          // An empty field stores "" when the lock is checked or a non-empty target is inherited,
          // so the empty value overrides the inherited one. Otherwise it stores null and the item
          // simply inherits. For example, inheriting "_top" and clearing the field stores "".
          if (targetLock.isSelected() || (effectiveComponent.target != null && effectiveComponent.target.length() > 0)) {
            entry.target = "";
          }
          else {
            entry.target = null;
          }
        }
        else {
          // A non-empty value equal to the inherited target is stored only when the lock is
          // checked; otherwise null keeps the item inheriting.
          if (targetLock.isSelected() || !value.equals(effectiveComponent.target))
            entry.target = value.replace('\'', '\u00B4');
          else
            entry.target = null;
        }
        refreshTarget();
      }
      else if (object == urlField) {
        // The URL and script fields apply the same empty, equal and locked rules as the target.
        value = urlField.getText();
        if (value == null || value.length() == 0) {
          if (urlLock.isSelected() || (effectiveComponent.url != null && effectiveComponent.url.length() > 0)) {
            entry.url = "";
          }
          else {
            entry.url = null;
          }
        }
        else {
          if (urlLock.isSelected() || !value.equals(effectiveComponent.url))
            entry.url = value.replace('\'', '\u00B4');
          else
            entry.url = null;
        }
        refreshUrl();
      }
      else if (object == jsField) {
        value = jsField.getText();
        if (value == null || value.length() == 0) {
          if (jsLock.isSelected() || (effectiveComponent.jsCall != null && effectiveComponent.jsCall.length() > 0)) {
            entry.jsCall = "";
          }
          else {
            entry.jsCall = null;
          }
        }
        else {
          if (jsLock.isSelected() || !value.equals(effectiveComponent.jsCall))
            entry.jsCall = value.replace('\'', '\u00B4');
          else
            entry.jsCall = null;
        }
        refreshJavaScript();
      }
    }
  }

  
	/**
	 * Runs when the list selection changes. It updates selectedIndex, sets the type radio,
	 * rebuilds effectiveComponent and refreshes every per-item widget in an order that needs the
	 * new values first.
	 */
	public void valueChanged(ListSelectionEvent lse) {
  	JList list = null;
    Settings comp = null;
    
    // Intermediate events during a mouse drag are skipped, so the work runs once per final
    // selection.
    if (lse.getValueIsAdjusting())
      return;

    list = (JList) lse.getSource();
    // An emptied selection still rebuilds the inherited values and refreshes the widgets for no
    // item.
    if (list.isSelectionEmpty()) {
      selectedIndex = -1;
    }
    else {
      selectedIndex = list.getSelectedIndex();
      // The radio is set before buildEffectiveProperties, which reads activeTextRadio to choose
      // how colors are inherited. An item with none of the three types keeps the previous radio.
      comp = (Settings) properties.children.elementAt(selectedIndex);
      // The radio follows the item's type: text is normal text, activeText is active text,
      // file is a text file.
      if (comp.text != null) {
        normalTextRadio.setSelected(true);
      }
      else if (comp.activeText != null) {
        activeTextRadio.setSelected(true);
      }
      else if (comp.file != null) {
        fileTextRadio.setSelected(true);
      }
    }
    
    // Must run before the refreshes below, which all read effectiveComponent.
    effectiveComponent = buildEffectiveProperties(block);
    
    refreshTextContent();
    refreshTextColors();
    refreshUnderline();
    refreshFontSelection();
    refreshRaiseLower();
    refreshLineHeight();
    refreshTarget();
    refreshUrl();
    refreshJavaScript();
    refreshCommandsLock();
  }
  
  
  /**
   * Dispatches on the action command string. "IgnoreMe", set on the combos during refills, matches
   * no branch, so those events do nothing.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    Snapshot pasted = null;
    Settings comp = null;
    JDialog dialog = null;
    CommandEditor editor = null;
    Context otherBlock = null;
    String path = null;

    if (command.equals("apply")) {
      // While inputValid is false because of a rejected width or margin, Apply is silently
      // ignored.
      if (inputValid) {
        applyChanges();
        // A fresh working copy; without it, further edits would change block.textBlock directly.
        properties = new Snapshot(block.textBlock);
      }
    }
    else if (command.equals("reset")) {
      // Reset drops the working snapshot and reloads images and fonts from the layer, then
      // refreshes every widget.
      properties = new Snapshot(block.textBlock);
      FontUtils.copyMappings(layer.images, images);
      FontUtils.copyStyles(layer.fonts, fonts);
      // The font list is refilled first so the later selection refreshes can find the reloaded
      // style names.
      refreshFontList();
      refreshAlignmentCombos(block);
      refreshMarginFields();
      refreshBackgroundMarginFields();
      refreshWidthFields();
      refreshBackground(true, true);
      // Re-selecting item 0 rebuilds effectiveComponent and the per-item widgets through the
      // selection event, or directly when the list is empty.
      refreshTextComponentList(0);
      revalidate();
      frame.pack();
    }
    else if (command.equals("ContentAlignment")) {
      // Index 0 (Left) stores null, so left is the implied default content alignment.
      if (contentAlignCombo.getSelectedIndex() == 0)
        properties.textAlignment = null;
      else
        properties.textAlignment = (String) contentAlignCombo.getSelectedItem();
    }
    else if (command.equals("BGImage")) {
      // The blank first entry clears the background image.
      if (bgImageCombo.getSelectedIndex() == 0)
        properties.bgImage = null;
      else
        properties.bgImage = (String) bgImageCombo.getSelectedItem();
    }
    else if (command.equals("UseBlockWidthLock")) {
      String value = widthField.getText();
      if (widthLock.isSelected()) {
        // Locking takes the typed width when it is a non-negative integer, else layer.baseWidth,
        // which is also written back to the field.
        if (PageParser.isInteger(value) && Integer.parseInt(value) >= 0)
          properties.width = new Integer(value);
        else {
          // For example, with baseWidth 800 and the field reading "abc", locking stores 800 and
          // writes 800 into the field.
          properties.width = new Integer(layer.baseWidth);
          widthField.setText(properties.width.toString());
        }
      }
      else {
        // Unlocking removes the width; refreshWidthFields then disables the field but keeps its
        // text for the next lock.
        properties.width = null;
      }
      refreshWidthFields();
    }
    else if (command.equals("NewTextComponent")) {
      // The new item goes right after the selected one; with no selection selectedIndex goes from
      // -1 to 0, so it becomes the first item. For example, with item 1 selected the new item is
      // inserted at 2 and selected.
      selectedIndex++;
      comp = new Settings();
      comp.text = new String("New Component");
      // Created lazily, because a Snapshot may carry no children at all.
      if (properties.children == null)
        properties.children = new Vector();
      properties.children.add(selectedIndex, comp);
      refreshTextComponentList(selectedIndex);
    }
    else if (command.equals("MoveUpTextComponent")) {
      // For example, the item at index 2 is removed and reinserted at 1 and stays selected. The
      // first item cannot move up.
      if (selectedIndex > 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        properties.children.remove(comp);
        selectedIndex--;
        properties.children.add(selectedIndex, comp);
        refreshTextComponentList(selectedIndex);
      }
    }
    else if (command.equals("MoveDownTextComponent")) {
      // The last item cannot move down, and nothing happens without a selection.
      if (selectedIndex >= 0 && selectedIndex < properties.children.size()-1) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        properties.children.remove(comp);
        selectedIndex++;
        properties.children.add(selectedIndex, comp);
        refreshTextComponentList(selectedIndex);
      }
    }
    else if (command.equals("RemoveTextComponent")) {
      // Removes the selected item and selects the one before it; when the first item is removed
      // and others remain, the new first item is selected.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        properties.children.remove(comp);
        selectedIndex--;
        if (selectedIndex < 0 && properties.children.size() > 0) {
          selectedIndex = 0;
        }
        refreshTextComponentList(selectedIndex);
        // With no item left, the list refresh already rebuilt effectiveComponent for no item, so
        // the item widgets are refreshed here directly.
        if (selectedIndex < 0) {
          refreshTextContent();
          refreshTextColors();
          refreshUnderline();
          refreshFontSelection();
          refreshRaiseLower();
          refreshLineHeight();
        }
      }
    }
    else if (command.equals("NormalTextType")) {
      // Converting to normal text keeps the active text, else takes the text area content, else
      // uses the placeholder. For example, a file item has a blank text area, so it becomes "New
      // Component".
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (comp.activeText != null)
          comp.text = comp.activeText;
        if (comp.text == null)
          comp.text = textArea.getText().replace('\'', '\u00B4');
        if (comp.text == null || comp.text.length() == 0)
          comp.text = "New Component";
        comp.activeText = null;
        comp.file = null;
      }
      refreshTextComponentList(selectedIndex);
    }
    else if (command.equals("ActiveTextType")) {
      // Converting to active text follows the same order, starting from the normal text.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (comp.text != null)
          comp.activeText = comp.text;
        if (comp.activeText == null)
          comp.activeText = textArea.getText().replace('\'', '\u00B4');
        if (comp.activeText == null || comp.activeText.length() == 0)
          comp.activeText = "New Component";
        comp.text = null;
        comp.file = null;
      }
      refreshTextComponentList(selectedIndex);
    }
    else if (command.equals("FileTextType")) {
      // An existing path is kept; otherwise the path field text is taken, and even an empty path
      // marks the item as a file item because file is then non-null.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (comp.file == null)
          comp.file = contentFileField.getText().replace('\'', '\u00B4');
        comp.text = null;
        comp.activeText = null;
      }
      refreshTextComponentList(selectedIndex);
    }
    else if (command.equals("TextFileChooser")) {
      // Lets the user pick the item's file, starting from its current path or from the working
      // directory.
      if (selectedIndex >= 0) {
        JFileChooser chooser = null;
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (comp.file != null && comp.file.trim().length() != 0)
          chooser = new JFileChooser(comp.file);
        else
          chooser = new JFileChooser(".");

        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
          // Only paths that FontUtils.toRelativePath can express relative to the program location
          // are accepted; a null result shows an error and stores nothing.
          path = FontUtils.toRelativePath(chooser.getSelectedFile().getAbsolutePath());
          if (path == null) {
            JOptionPane.showMessageDialog(null, "File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
            return;
          }

          comp.file = path;
          contentFileField.setText(path);
          refreshTextComponentList(selectedIndex);
        }
      }
    }
    else if (command.equals("TextColor")) {
      // showDialog is the static JColorChooser method reached through an instance and returns null
      // when the dialog is cancelled.
      JColorChooser colorChooser = new JColorChooser();
      Color color = colorChooser.showDialog(frame, "Select Text Color", textColorButton.getBackground());
      if (color != null) {
        // Without a selected item the chosen color is not stored anywhere, and the refresh
        // repaints the buttons with the inherited colors.
        if (selectedIndex >= 0) {
          comp = (Settings) properties.children.elementAt(selectedIndex);
          comp.color = FontUtils.toHexColor(color);
        }
        refreshTextColors();
      }
    }
    else if (command.equals("OnMouseTextColor")) {
      JColorChooser colorChooser = new JColorChooser();
      Color color = colorChooser.showDialog(frame, "Select OnMouse Text Color", onMouseColorButton.getBackground());
      if (color != null) {
        if (selectedIndex >= 0) {
          comp = (Settings) properties.children.elementAt(selectedIndex);
          comp.onMouseColor = FontUtils.toHexColor(color);
        }
        refreshTextColors();
      }
    }
    else if (command.equals("TextColorAssignmentLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        // Locking stores the color currently shown on the button, which is the inherited one while
        // unlocked, so the item keeps that color even if the inherited color changes later.
        if (textColorLock.isSelected()) {
          comp.color = FontUtils.toHexColor(textColorButton.getBackground());
        }
        else {
          comp.color = null;
        }
        refreshTextColors();
      }
    }
    else if (command.equals("OnMouseTextColorAssignmentLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (onMouseColorLock.isSelected()) {
          comp.onMouseColor = FontUtils.toHexColor(onMouseColorButton.getBackground());
        }
        else {
          comp.onMouseColor = null;
        }
        refreshTextColors();
      }
    }
    else if (command.equals("UnderlineLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        // Locking stores the current checkbox state as the item's own flag; unlocking removes it.
        if (underlineLock.isSelected()) {
          comp.underline = new Boolean(underlineCheck.isSelected());
        }
        else {
          comp.underline = null;
        }
        refreshUnderline();
      }
    }
    else if (command.equals("Underline")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        // Clicking the value checkbox always stores an own flag, so the refresh then shows the
        // lock as checked.
        if (underlineCheck.isSelected()) {
          comp.underline = new Boolean(true);
        }
        else {
          comp.underline = new Boolean(false);
        }
        refreshUnderline();
      }
    }
    else if (command.equals("TextUpDownLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (textUpDownLock.isSelected()) {
          // Locking parses the offset field with new Integer, which throws NumberFormatException
          // if the field text is not an integer.
          comp.raiseLower = new Integer(raiseLowerField.getText());
        }
        else {
          comp.raiseLower = null;
        }
        refreshRaiseLower();
      }
    }
    else if (command.equals("LineHeightLock")) {
      // Unlocking clears both forms, so the item inherits its line height again.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (lineHeightLock.isSelected()) {
          String value = lineHeightField.getText();
          // A numeric field text becomes lineHeight, anything else lineHeightFont.
          if (PageParser.isInteger(value)) {
            comp.lineHeight = new Integer(value);
          } else {
            comp.lineHeightFont = value;
          }
        }
        else {
          comp.lineHeight = null;
          comp.lineHeightFont = null;
        }
        refreshLineHeight();
      }
    }
    else if (command.equals("LineHeightFontSelection")) {
      // Choosing a style name replaces any own numeric line height; choosing the blank entry
      // clears only lineHeightFont and leaves lineHeight as it was.
      String selectedFont = null;
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        selectedFont = (String) lineHeightFontCombo.getSelectedItem();
        if (selectedFont != null && selectedFont.length() > 0) {
          comp.lineHeightFont = selectedFont;
          comp.lineHeight = null;
        }
        else {
          comp.lineHeightFont = null;
        }
        refreshLineHeight();
      }
    }
    else if (command.equals("UseBGColorLock")) {
      // Locking stores the swatch color currently shown; unlocking removes bgColor and the swatch
      // returns to light gray.
      if (bgColorLock.isSelected()) {
        properties.bgColor = FontUtils.toHexColor(bgColorButton.getBackground());
      }
      else {
        properties.bgColor = null;
      }
      // Colors only, so the image combo and the frame layout stay untouched.
      refreshBackground(true, false);
    }
    else if (command.equals("BGColor")) {
      JColorChooser colorChooser = new JColorChooser();
      Color color = colorChooser.showDialog(frame, "Select Background Color", bgColorButton.getBackground());
      if (color != null) {
        properties.bgColor = FontUtils.toHexColor(color);
        refreshBackground(true, false);
      }
    }
    else if (command.equals("FontLock")) {
      // Locking takes the style currently shown in the combo as the item's own font; unlocking, or
      // an empty combo, clears it.
      String selectedFont = null;
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        selectedFont = (String) fontCombo.getSelectedItem();
        if (fontLock.isSelected() && selectedFont != null && selectedFont.length() > 0) {
          comp.font = selectedFont;
        }
        else {
          comp.font = null;
        }
        refreshFontSelection();
      }
    }
    else if (command.equals("TargetLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        // Locking stores the field text, inherited or typed, as the item's own target, even when
        // it is empty.
        String value = targetField.getText().replace('\'', '\u00B4');
        if (targetLock.isSelected()) {
          if (value == null)
            value = "";
          comp.target = value;
        }
        else {
          comp.target = null;
        }
        refreshTarget();
      }
    }
    else if (command.equals("URLLock")) {
      // The URL lock follows the target lock: the shown text becomes the item's own value, or
      // unlocking removes it.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        String value = urlField.getText();
        if (urlLock.isSelected()) {
          if (value == null)
            value = "";
          comp.url = value.replace('\'', '\u00B4');
        }
        else {
          comp.url = null;
        }
        refreshUrl();
      }
    }
    else if (command.equals("JSCallLock")) {
      // The script lock follows the same pattern for jsCall.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        String value = jsField.getText();
        if (jsLock.isSelected()) {
          if (value == null)
            value = "";
          comp.jsCall = value.replace('\'', '\u00B4');
        }
        else {
          comp.jsCall = null;
        }
        refreshJavaScript();
      }
    }
    else if (command.equals("CommandsLock")) {
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (commandsLock.isSelected()) {
          // Locking seeds the item's own Profile from the inherited commands, which are null when
          // nothing above defines any.
          comp.commands = new Profile(effectiveComponent.commands);
        }
        else {
          comp.commands = null;
        }
      }
      refreshCommandsLock();
    }
    else if (command.equals("FontSelection")) {
      // Choosing a style stores it as the item's own font; the refresh then checks the lock.
      String selectedFont = null;
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        selectedFont = (String) fontCombo.getSelectedItem();
        if (selectedFont != null && selectedFont.length() > 0) {
          comp.font = selectedFont;
        }
        else {
          comp.font = null;
        }
        refreshFontSelection();
      }
    }
    else if (command.equals("EditFontButton")) {
      // The dialog receives the working font list; both combos are refilled afterwards, so styles
      // added or renamed there appear at once.
      new FontManagerDialog(frame, fonts).showDialog();
      refreshFontList();
      refreshLineHeightList();
    }
    else if (command.equals("EditImageButton")) {
      // Only the image combo is refilled after the dialog, since background colors do not depend
      // on the image list.
      new ImageListDialog(frame, jetGen, images);
      refreshBackground(false, true);
    }
    else if (command.equals("EditTopLevel")) {
      // Navigation is delegated to jetGen; a null node selects the root container.
      jetGen.selectNode(null, true);
    }
    else if (command.equals("EditParentContainer")) {
      if (block != null && block.parent != null) {
        jetGen.selectNode(block.parent, true);
      }
    }
    else if (command.equals("EditPreviousElement")) {
      // previousNode and nextNode are given the parent and this block; when they return this same
      // block, no new selection is made.
      otherBlock = jetGen.previousNode(block.parent, block);
      if (block != otherBlock) {
        jetGen.selectNode(otherBlock, true);
      }
    }
    else if (command.equals("EditNextElement")) {
      otherBlock = jetGen.nextNode(block.parent, block);
      if (block != otherBlock) {
        jetGen.selectNode(otherBlock, true);
      }
    }
    else if (command.equals("NewLayer")) {
      jetGen.newLayer(true);
    }
    else if (command.equals("SaveLayer")) {
      jetGen.saveLayer();
    }
    else if (command.equals("LoadLayer")) {
      jetGen.openLayer(true);
    }
    else if (command.equals("CopyTextBlock")) {
      // The working properties, including edits not yet applied, are handed to jetGen's block
      // clipboard.
      jetGen.setCopiedTextBlock(properties);
    }
    else if (command.equals("PasteTextBlock")) {
      pasted = jetGen.getCopiedTextBlock();
      if (pasted != null) {
        // The pasted Snapshot becomes the working state; it reaches the block only through a later
        // Apply.
        properties = pasted;
        refreshAlignmentCombos(block);
        refreshMarginFields();
        refreshBackgroundMarginFields();
        refreshWidthFields();
        refreshBackground(true, true);
        // Selecting item 0 also rebuilds effectiveComponent and the per-item widgets for the
        // pasted items.
        refreshTextComponentList(0);
      }
    }
    else if (command.equals("CopyTextComponent")) {
      // Copying needs a selected item; pasting inserts after the selection in the same way as a
      // new item.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        jetGen.setCopiedTextComponent(comp);
      }
    }
    else if (command.equals("PasteTextComponent")) {
      comp = jetGen.getCopiedTextComponent();
      if (comp != null) {
        // For example, with item 0 selected the pasted item is inserted at 1; with nothing
        // selected it becomes item 0.
        selectedIndex++;
        if (properties.children == null)
          properties.children = new Vector();
        properties.children.add(selectedIndex, comp);
        refreshTextComponentList(selectedIndex);
      }
    }
    else if (command.equals("ProjectSettings")) {
      jetGen.adjustSize();
    }
    else if (command.equals("RunProject")) {
      jetGen.showPreview();
    }
    else if (command.equals("LayerSettings")) {
      // baseWidth is compared before and after the dialog's setVisible call, and the label is
      // redone only when it changed.
      int oldBaseWidth = layer.baseWidth;
      new LayerSettingsDialog(frame, jetGen, layer).setVisible(true);
      if (oldBaseWidth != layer.baseWidth) {
        resolutionLabel.setText("(resolution: " + layer.baseWidth + " units)");
        revalidate();
        frame.pack();
      }
    }
    else if (command.equals("InfoButton")) {
      jetGen.showInfoDialog();
    }
    else if (command.equals("HelpButton")) {
      jetGen.showHelp("help/texteditor.prj");
    }
    else if (command.equals("ViewDefaultCommands")) {
      // The third argument makes the dialog modal, so setVisible returns only after it is closed.
      dialog = new JDialog(frame, "Default Command Sequence", true);
      // The command editor receives the layer's macros, and the inherited sequence is passed with
      // setSequence's second argument false, whereas EditCommands passes true.
      editor = new CommandEditor(dialog, CommandEditor.MODE_FULL, layer.macros);
      editor.setup();
      if (effectiveComponent != null)
        editor.setSequence(effectiveComponent.commands, false);
      dialog.getContentPane().add(editor);
      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);
    }
    else if (command.equals("EditCommands")) {
      // Opens the same editor on a new Profile: built from the item's own commands, or, when the
      // item has none, from the inherited ones with the name cleared.
      dialog = new JDialog(frame, "Edit Command Sequence", true);
      editor = new CommandEditor(dialog, CommandEditor.MODE_FULL, layer.macros);
      editor.setup();
      comp = null;
      Profile profile = null;
      // Without a selected item a null profile is passed and nothing is stored afterwards.
      if (selectedIndex >= 0) {
        comp = (Settings) properties.children.elementAt(selectedIndex);
        if (comp.commands == null) {
          if (effectiveComponent != null) {
            profile = new Profile(effectiveComponent.commands);
            if (profile != null)
              profile.name = null;
          }
        }
        else {
          profile = new Profile(comp.commands);
        }
      }
      editor.setSequence(profile, true);
      dialog.getContentPane().add(editor);
      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);
      // The modal dialog has closed at this point; unless it was cancelled, the edited profile
      // becomes the item's own commands.
      if (comp != null && !editor.isCancelled()) {
        comp.commands = profile;
      }
      // The lock is refreshed after the dialog closes, so an item that gained commands now shows
      // it checked.
      refreshCommandsLock();
    }
  }
}
