/*
 * A Swing panel that edits one image block of a layer: its alignment, margins, normal and active
 * images, width limit, link target, URL, JavaScript call and command sequence. The constructor
 * works out inherited defaults from the block's ancestors and builds a working Row from
 * block.imageBlock. showEditor then builds the panels, and each create method fills its controls
 * through the matching update method. Edits land in the working Row through actionPerformed and
 * focusLost and reach the block only on Apply, through commitBlock, while Reset rebuilds the
 * working state from the block and the layer. A null member of the working Row means the inherited
 * default applies, and the update methods show that default beside the block's own value.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Listens to its own buttons, checkboxes and combos through action commands. It also listens to
 * the margin, width, target, URL and JavaScript fields through focus loss, so text is parsed when
 * the user leaves a field rather than on each keystroke.
 */
public class ImageBlockEditor extends JPanel implements ActionListener, FocusListener {

    /**
     * Window that holds this panel. showEditor retitles it, and it is repacked whenever combo
     * contents or the resolution label change the preferred size.
     */
    private JFrame frame = null;
    /**
     * Receives navigation, layer file, preview, info, help and block copy/paste requests, and
     * reloads the ticker after each commit.
     */
    private JetGen jetGen = null;
    /**
     * Layer whose images, fonts, macros and baseWidth this editor reads; commitBlock writes the
     * working image list back into it.
     */
    private TickerSettings layer = null;
    /**
     * Block being edited. Its parent chain supplies the inherited defaults, and its imageBlock and
     * alignment receive the committed values.
     */
    private Context block = null;
    /**
     * Working settings that the controls edit; null unless the block has an imageBlock. A null
     * member means the block inherits that value instead of holding its own.
     */
    private Row blockSettings = null;
    /**
     * Working copy of the project's image list. It is written back to layer.images on Apply and
     * reloaded from it on Reset.
     */
    private Vector images = new Vector();
    /**
     * Block alignment inside the parent container. It has no listener, so its selection is read
     * only when commitBlock runs.
     */
    private JComboBox alignmentCombo = new JComboBox();
    private JComboBox contentAlignmentCombo = new JComboBox();
    private JTextField topField = new JTextField(2);
    private JTextField bottomField = new JTextField(2);
    private JTextField leftField = new JTextField(2);
    private JTextField rightField = new JTextField(2);
    private JTextField borderWidthField = new JTextField(4);
    private JCheckBox widthLockBox = new JCheckBox();
    /**
     * Both image combos list the working images. The active combo has an extra blank first entry
     * that stands for no active image.
     */
    private JComboBox imageCombo = new JComboBox();
    private JComboBox activeImageCombo = new JComboBox();
    /**
     * Kept as a field so that loadSettings, which runs inside the constructor before any panel
     * exists, can disable it together with the URL, target and JavaScript fields.
     */
    private JButton editCommandsButton = new JButton("Edit Commands");
    /**
     * Each lock box shows whether the block holds its own value. The Default field next to each
     * value field is disabled and only displays the inherited value.
     */
    private JCheckBox urlLockBox = new JCheckBox();
    private JTextField urlDefaultField = new JTextField(7);
    private JTextField urlField = new JTextField(7);
    private JCheckBox targetLockBox = new JCheckBox();
    private JTextField targetDefaultField = new JTextField(7);
    private JTextField targetField = new JTextField(7);
    private JCheckBox jsLockBox = new JCheckBox();
    private JTextField jsDefaultField = new JTextField(7);
    private JTextField jsField = new JTextField(7);
    private JCheckBox commandsLockBox = new JCheckBox();
    /**
     * Shows layer.baseWidth. It is rebuilt when the layer settings dialog changes that width.
     */
    private JLabel resolutionLabel = new JLabel("");
    /**
     * Cleared by focusLost when the width field or a margin field holds a non-integer or negative
     * number, and set again by the next accepted entry in any of those fields. While it is false,
     * Apply commits nothing.
     */
    private boolean widthValid = true;
    /**
     * Inherited target, URL, JavaScript call and commands, plus default margins and width.
     * Computed once in the constructor and never refreshed afterwards.
     */
    private Row defaults = null;

    /**
     * The block may be null. In that case only an empty defaults Row is built and blockSettings
     * stays null.
     */
    public ImageBlockEditor(JFrame frame, JetGen jetGen, Context block, TickerSettings layer) {
        this.frame = frame;
        this.jetGen = jetGen;
        this.layer = layer;
        this.block = block;
        // Defaults are loaded even for a null block. The working settings exist only when the
        // block is an image block.
        defaults = loadSettings(block);
        if (block != null && block.imageBlock != null) {
            // A separate Row object, so assigning its members leaves block.imageBlock untouched
            // until commitBlock stores it.
            blockSettings = new Row(block.imageBlock);
            // Loads the working image list from layer.images. Image edits reach the layer only
            // through commitBlock.
            FontUtils.copyMappings(this.layer.images, images);
        }
    }

    /**
     * The controls are built only here, not in the constructor. Each call adds another set of
     * panels to this component and attaches the listeners again.
     */
    public void showEditor() {
        frame.setTitle("Image Block Editor");
        buildLayout(block);
    }

    /**
     * actionPerformed dispatches on the action command of each icon button. The icons are loaded
     * from the icons folder through the system class loader.
     */
    private JPanel createToolBar() {
        JPanel pane = new JPanel(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        JButton button = null;
        Insets iconInsets = new Insets(0, 0, 0, 0);

        // Separators split the buttons into groups: layer files, navigation, block clipboard,
        // project, layer settings, font and image lists, and info and help.
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/new.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("new layer");
        button.setActionCommand("NewLayer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("load layer");
        button.setActionCommand("LoadLayer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/save.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("save layer");
        button.setActionCommand("SaveLayer");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/root.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit root container");
        button.setActionCommand("EditTopLevel");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/up.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit parent container");
        button.setActionCommand("EditParentContainer");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/previous.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit previous block");
        button.setActionCommand("EditPreviousElement");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/next.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit next block");
        button.setActionCommand("EditNextElement");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/copy.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("copy block");
        button.setActionCommand("CopyImageBlock");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/paste.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("paste block");
        button.setActionCommand("PasteImageBlock");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/projectsettings.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("project settings");
        button.setActionCommand("ProjectSettings");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/view.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("run project preview");
        button.setActionCommand("RunProject");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/layersettings.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("layer settings");
        button.setActionCommand("LayerSettings");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/fontlist.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit or create font styles");
        button.setActionCommand("EditFontButton");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/imagelist.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("edit or add images");
        button.setActionCommand("EditImageButton");
        button.addActionListener(this);
        toolbar.add(button);
        toolbar.addSeparator();
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/info.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("info");
        button.setActionCommand("InfoButton");
        button.addActionListener(this);
        toolbar.add(button);
        button = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
        button.setMargin(iconInsets);
        button.setToolTipText("help");
        button.setActionCommand("HelpButton");
        button.addActionListener(this);
        toolbar.add(button);
        pane.add(toolbar, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Places four rows under the toolbar: alignment beside margins, images beside width, the link
     * and command settings, and finally Reset and Apply. Each create method fills its controls
     * from the working settings while it builds them.
     */
    private void buildLayout(Context block) {
        JPanel toolPanel = new JPanel(new BorderLayout());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(layout);

        setLayout(new BorderLayout());
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 5, 0, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.weighty = 0;
        // REMAINDER ends the row after every added panel, so each panel gets a line of its own.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JPanel tempPanel = new JPanel(new BorderLayout());
        tempPanel.add(createAlignmentPanel(), BorderLayout.CENTER);
        tempPanel.add(createMarginPanel(), BorderLayout.EAST);
        layout.setConstraints(tempPanel, constraints);
        pane.add(tempPanel);
        tempPanel = new JPanel(new BorderLayout());
        tempPanel.add(createImagePanel(), BorderLayout.CENTER);
        tempPanel.add(createWidthPanel(), BorderLayout.EAST);
        layout.setConstraints(tempPanel, constraints);
        pane.add(tempPanel);
        JPanel tempPanel2 = createCommandPanel();
        layout.setConstraints(tempPanel2, constraints);
        pane.add(tempPanel2);
        constraints.weightx = 0;
        tempPanel2 = createButtonPanel();
        layout.setConstraints(tempPanel2, constraints);
        pane.add(tempPanel2);
        toolPanel.add(createToolBar(), BorderLayout.NORTH);
        toolPanel.add(pane, BorderLayout.CENTER);
        add(toolPanel, BorderLayout.CENTER);
    }

    /**
     * Collects the inherited target, URL, JavaScript call and commands from the ancestors,
     * starting at the parent. Missing margins and width are filled from a fresh ItemLayout. For a
     * null block it returns an empty Row with every member null.
     */
    private Row loadSettings(Context block) {
        Row entries = new Row();
        ItemLayout defaultItem = new ItemLayout();

        if (block != null) {
            // When hasOverride returns true for the parent chain, the block's own URL, target and
            // JavaScript fields and the Edit Commands button are disabled. The lock boxes and View
            // Default stay usable.
            if (hasOverride(entries, block.parent)) {
                urlField.setEnabled(false);
                targetField.setEnabled(false);
                jsField.setEnabled(false);
                editCommandsButton.setEnabled(false);
            }
            // After these steps the margins and width are non-null for any non-null block, so
            // updateMargins and focusLost can unbox the defaults without checking them.
            if (entries.topMargin == null) {
                entries.topMargin = new Integer(defaultItem.topMargin);
            }
            if (entries.bottomMargin == null) {
                entries.bottomMargin = new Integer(defaultItem.bottomMargin);
            }
            if (entries.leftMargin == null) {
                entries.leftMargin = new Integer(defaultItem.leftMargin);
            }
            if (entries.rightMargin == null) {
                entries.rightMargin = new Integer(defaultItem.rightMargin);
            }
            if (entries.width == null) {
                entries.width = new Integer(defaultItem.width);
            }
        }
        return entries;
    }

    /**
     * Walks up to the root first and only then looks at this level. Once an ancestor has returned
     * true, lower levels copy nothing, so the outermost ancestor with an override wins. Otherwise
     * this level's non-null container values are written over whatever the ancestors above it
     * copied into entries. Blank or whitespace-only strings count as unset in the test below.
     * Returns false for a null block.
     */
    private boolean hasOverride(Row entries, Context block) {
        boolean parent = false;

        if (block == null) {
            return false;
        }
        if (block.parent != null) {
            parent = hasOverride(entries, block.parent);
        }
        if (!parent) {
            if (block.container.target != null) {
                entries.target = block.container.target;
            }
            if (block.container.url != null) {
                entries.url = block.container.url;
            }
            if (block.container.jsCall != null) {
                entries.jsCall = block.container.jsCall;
            }
            if (block.container.commands != null) {
                entries.commands = block.container.commands;
            }
        }
        if (!parent) {
            // No override is reported when the target or the URL is blank, the JavaScript call is
            // blank, and the commands are absent or have neither entries nor a value. Example:
            // target "_blank" with a blank URL and nothing else gives false. Target and URL both
            // set gives true, and so does a non-blank JavaScript call on its own.
            if ((entries.target == null || entries.target.trim().length() <= 0 ||
                    (entries.url == null || entries.url.trim().length() <= 0)) && (entries.jsCall == null ||
                    entries.jsCall.trim().length() <= 0) &&
                    ((entries.commands == null || (entries.commands.commands == null || entries.commands.commands.size() <= 0) &&
                            (entries.commands.value == null || entries.commands.value.trim().length() <= 0)))) {
                return false;
            }
        }
        // Reached when an ancestor has already returned true or when this level's accumulated
        // values passed the test above.
        return true;
    }

    /**
     * Reset is added before Apply, so it sits on the left. Both buttons go through
     * actionPerformed.
     */
    private JPanel createButtonPanel() {
        JPanel pane = new JPanel(new FlowLayout());
        JButton button1 = null;
        JButton button2 = null;

        button1 = new JButton("Apply");
        button2 = new JButton("Reset");
        button1.addActionListener(this);
        button1.setActionCommand("apply");
        button2.addActionListener(this);
        button2.setActionCommand("reset");
        pane.add(button2);
        pane.add(button1);
        return pane;
    }

    private JPanel createAlignmentPanel() {
        JLabel label = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(layout);

        // Content alignment always offers horizontal choices. The block alignment choices depend
        // on the parent's layout and are filled in by updateAlignment.
        contentAlignmentCombo.addItem("Left");
        contentAlignmentCombo.addItem("Center");
        contentAlignmentCombo.addItem("Right");
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        label = new JLabel("Block");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        layout.setConstraints(alignmentCombo, constraints);
        pane.add(alignmentCombo);
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        label = new JLabel("Content");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        layout.setConstraints(contentAlignmentCombo, constraints);
        pane.add(contentAlignmentCombo);
        pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Alignments"));
        // The selections are set before the listener is attached at the end, so building the panel
        // stores nothing into the working settings.
        updateAlignment(block);
        contentAlignmentCombo.setActionCommand("ContentAlignment");
        contentAlignmentCombo.addActionListener(this);
        return pane;
    }

    private JPanel createMarginPanel() {
        JLabel label = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(layout);

        topField.setHorizontalAlignment(JTextField.RIGHT);
        bottomField.setHorizontalAlignment(JTextField.RIGHT);
        leftField.setHorizontalAlignment(JTextField.RIGHT);
        rightField.setHorizontalAlignment(JTextField.RIGHT);
        // The margins are parsed and validated in focusLost rather than on every keystroke.
        topField.addFocusListener(this);
        bottomField.addFocusListener(this);
        leftField.addFocusListener(this);
        rightField.addFocusListener(this);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        label = new JLabel("Top");
        layout.setConstraints(label, constraints);
        pane.add(label);
        layout.setConstraints(topField, constraints);
        pane.add(topField);
        label = new JLabel("Bottom");
        layout.setConstraints(label, constraints);
        pane.add(label);
        layout.setConstraints(bottomField, constraints);
        pane.add(bottomField);
        label = new JLabel("Left");
        layout.setConstraints(label, constraints);
        pane.add(label);
        layout.setConstraints(leftField, constraints);
        pane.add(leftField);
        label = new JLabel("Right");
        layout.setConstraints(label, constraints);
        pane.add(label);
        // Only the right field ends the row, which keeps all four label and field pairs on one
        // line.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(rightField, constraints);
        pane.add(rightField);
        pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Margins"));
        updateMargins();
        return pane;
    }

    private JPanel createImagePanel() {
        JLabel label = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(layout);

        // The listeners are attached before updateImageChoices runs. That method switches both
        // commands to IgnoreMe while it refills the combos, then restores them before selecting,
        // so the final selections do reach actionPerformed.
        imageCombo.setActionCommand("ImageAssignment");
        imageCombo.addActionListener(this);
        activeImageCombo.setActionCommand("ActiveImageAssignment");
        activeImageCombo.addActionListener(this);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        label = new JLabel("Normal");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        layout.setConstraints(imageCombo, constraints);
        pane.add(imageCombo);
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        label = new JLabel("Active");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        layout.setConstraints(activeImageCombo, constraints);
        pane.add(activeImageCombo);
        pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Image Specifications"));
        updateImageChoices();
        return pane;
    }

    private JPanel createWidthPanel() {
        JPanel pane = null;
        JLabel label = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        pane = new JPanel(layout);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        widthLockBox.setBorder(null);
        widthLockBox.setActionCommand("UseBlockWidthLock");
        widthLockBox.addActionListener(this);
        // The checkbox sits in column 0 and its label spans the rest of the first row. The second
        // row starts at column 1, so the border field lines up under that label.
        constraints.gridx = 0;
        layout.setConstraints(widthLockBox, constraints);
        pane.add(widthLockBox);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridx = GridBagConstraints.RELATIVE;
        label = new JLabel("Determine/Limit Block Width");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        label = new JLabel("Right Border at");
        layout.setConstraints(label, constraints);
        pane.add(label);
        borderWidthField.setHorizontalAlignment(JTextField.RIGHT);
        constraints.gridx = GridBagConstraints.RELATIVE;
        layout.setConstraints(borderWidthField, constraints);
        borderWidthField.addFocusListener(this);
        pane.add(borderWidthField);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Shows layer.baseWidth, which is the width the field displays and falls back to when the
        // lock is off.
        resolutionLabel.setText(new StringBuffer().append("(resolution: ").append(layer.baseWidth)
                .append(" units)").toString());
        layout.setConstraints(resolutionLabel, constraints);
        pane.add(resolutionLabel);
        pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Block Width"));
        updateWidth();
        return pane;
    }

    /**
     * Target and URL share one row, and JavaScript and commands share the next. Each is a lock
     * box, a label, a disabled default field and an editable field, except that commands use the
     * View Default and Edit Commands buttons in place of the two fields.
     */
    private JPanel createCommandPanel() {
        JPanel pane = null;
        JLabel label = null;
        JButton extra1 = new JButton("View Default");
        JButton extra2 = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        Font font = new Font("SansSerif", Font.PLAIN, 10);
        Insets insets = new Insets(0, 0, 0, 0);

        pane = new JPanel(layout);
        extra1.setMargin(insets);
        extra1.setFont(font);
        extra1.setActionCommand("ViewDefaultCommands");
        extra1.addActionListener(this);
        // Reuses the editCommandsButton field, so any disabling done in loadSettings applies to
        // the button shown here.
        extra2 = editCommandsButton;
        extra2.setMargin(insets);
        extra2.setFont(font);
        extra2.setActionCommand("EditCommands");
        extra2.addActionListener(this);
        targetLockBox.setBorder(null);
        targetLockBox.setBorderPaintedFlat(true);
        targetLockBox.setActionCommand("TargetLock");
        targetLockBox.addActionListener(this);
        targetDefaultField.setEnabled(false);
        targetDefaultField.setBorder(BorderFactory.createLineBorder(Color.gray));
        targetField.addFocusListener(this);
        urlLockBox.setBorder(null);
        urlLockBox.setBorderPaintedFlat(true);
        urlLockBox.setActionCommand("URLLock");
        urlLockBox.addActionListener(this);
        urlDefaultField.setEnabled(false);
        urlDefaultField.setBorder(BorderFactory.createLineBorder(Color.gray));
        urlField.addFocusListener(this);
        jsLockBox.setBorder(null);
        jsLockBox.setBorderPaintedFlat(true);
        jsLockBox.setActionCommand("JSCallLock");
        jsLockBox.addActionListener(this);
        jsDefaultField.setEnabled(false);
        jsDefaultField.setBorder(BorderFactory.createLineBorder(Color.gray));
        jsField.addFocusListener(this);
        commandsLockBox.setBorder(null);
        commandsLockBox.setBorderPaintedFlat(true);
        commandsLockBox.setActionCommand("CommandsLock");
        commandsLockBox.addActionListener(this);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        layout.setConstraints(targetLockBox, constraints);
        pane.add(targetLockBox);
        label = new JLabel("Target");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.weightx = 1;
        layout.setConstraints(targetDefaultField, constraints);
        pane.add(targetDefaultField);
        // The larger right inset after the target field and left inset before the URL lock box
        // separate the two groups that share a row.
        constraints.insets = new Insets(2, 5, 2, 10);
        layout.setConstraints(targetField, constraints);
        pane.add(targetField);
        constraints.weightx = 0;
        constraints.insets = new Insets(2, 10, 2, 5);
        layout.setConstraints(urlLockBox, constraints);
        pane.add(urlLockBox);
        constraints.insets = new Insets(2, 5, 2, 5);
        label = new JLabel("URL");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.weightx = 1;
        layout.setConstraints(urlDefaultField, constraints);
        pane.add(urlDefaultField);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(urlField, constraints);
        pane.add(urlField);
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        layout.setConstraints(jsLockBox, constraints);
        pane.add(jsLockBox);
        label = new JLabel("JavaScript");
        layout.setConstraints(label, constraints);
        pane.add(label);
        constraints.weightx = 1;
        layout.setConstraints(jsDefaultField, constraints);
        pane.add(jsDefaultField);
        constraints.insets = new Insets(2, 5, 2, 10);
        layout.setConstraints(jsField, constraints);
        pane.add(jsField);
        constraints.weightx = 0;
        constraints.insets = new Insets(2, 10, 2, 5);
        layout.setConstraints(commandsLockBox, constraints);
        pane.add(commandsLockBox);
        constraints.insets = new Insets(2, 5, 2, 5);
        label = new JLabel("Commands");
        layout.setConstraints(label, constraints);
        pane.add(label);
        layout.setConstraints(extra1, constraints);
        pane.add(extra1);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(extra2, constraints);
        pane.add(extra2);
        pane.setBorder(BorderFactory.createEtchedBorder());
        // Fills the lock boxes and fields from the working settings and defaults before the panel
        // is shown.
        updateTargetFields();
        updateUrlFields();
        updateJsFields();
        updateCommandsLock();
        return pane;
    }

    private void updateAlignment(Context block) {
        // The IgnoreMe command makes actionPerformed skip the events fired while the selection is
        // reset, so a refresh does not rewrite the working settings. alignmentCombo needs no such
        // switch because it has no listener.
        contentAlignmentCombo.setActionCommand("IgnoreMe");
        alignmentCombo.removeAllItems();
        if (block != null && block.parent != null && block.parent.container != null) {
            // A null layout or "ROWS" gets horizontal alignments. Any other layout gets vertical
            // ones. The middle entry is "Center" in both lists.
            if (block.parent.container.layout == null || block.parent.container.layout.equals("ROWS")) {
                alignmentCombo.addItem("Left");
                alignmentCombo.addItem("Center");
                alignmentCombo.addItem("Right");
            } else {
                alignmentCombo.addItem("Top");
                alignmentCombo.addItem("Center");
                alignmentCombo.addItem("Bottom");
            }
        }
        if (block != null) {
            String name = block.alignment;
            if (name != null) {
                // Replacing 'i' before uppercasing keeps the comparisons below independent of
                // locales in which toUpperCase maps a lowercase i to a different capital letter.
                name = name.replace('i', 'I').toUpperCase();
            }
            // null, TOP or LEFT selects index 0, CENTER selects 1, and any other value selects 2.
            // For example, a stored "Bottom" or "right" selects the third entry.
            if (name == null || name.equals("TOP") || name.equals("LEFT")) {
                alignmentCombo.setSelectedIndex(0);
            } else if (name.equals("CENTER")) {
                alignmentCombo.setSelectedIndex(1);
            } else {
                alignmentCombo.setSelectedIndex(2);
            }
        }
        if (block != null) {
            // Content alignment uses the same mapping but reads from the working settings rather
            // than from the block.
            String name = blockSettings.imageAlignment;
            if (name != null) {
                name = name.replace('i', 'I').toUpperCase();
            }
            if (name == null || name.equals("TOP") || name.equals("LEFT")) {
                contentAlignmentCombo.setSelectedIndex(0);
            } else if (name.equals("CENTER")) {
                contentAlignmentCombo.setSelectedIndex(1);
            } else {
                contentAlignmentCombo.setSelectedIndex(2);
            }
        }
        contentAlignmentCombo.setActionCommand("ContentAlignment");
    }

    /**
     * Shows the block's own margin or, when that is null, the inherited default, so each field
     * displays the effective value. With no working settings, all four fields are cleared.
     */
    private void updateMargins() {
        if (blockSettings == null) {
            topField.setText("");
            bottomField.setText("");
            leftField.setText("");
            rightField.setText("");
        } else {
            if (blockSettings.topMargin != null) {
                topField.setText(blockSettings.topMargin.toString());
            } else {
                topField.setText(defaults.topMargin.toString());
            }
            if (blockSettings.bottomMargin != null) {
                bottomField.setText(blockSettings.bottomMargin.toString());
            } else {
                bottomField.setText(defaults.bottomMargin.toString());
            }
            if (blockSettings.leftMargin != null) {
                leftField.setText(blockSettings.leftMargin.toString());
            } else {
                leftField.setText(defaults.leftMargin.toString());
            }
            if (blockSettings.rightMargin != null) {
                rightField.setText(blockSettings.rightMargin.toString());
            } else {
                rightField.setText(defaults.rightMargin.toString());
            }
        }
    }

    private void updateImageChoices() {
        ImageEntry font = null;
        int selection = 0;
        int j = -1;

        imageCombo.setActionCommand("IgnoreMe");
        activeImageCombo.setActionCommand("IgnoreMe");
        imageCombo.removeAllItems();
        activeImageCombo.removeAllItems();
        if (images != null) {
            // The blank first entry of the active combo stands for no active image.
            activeImageCombo.addItem("");
            for (int i = 0; i < images.size(); i++) {
                font = (ImageEntry) images.elementAt(i);
                imageCombo.addItem(font.name);
                // A name equal to the stored image sets the selection, and with duplicate names
                // the last match wins. With no match the selection stays 0, so the first image is
                // chosen, and the restored ImageAssignment command then writes that name into the
                // working settings.
                if (font.name.equals(blockSettings.image)) {
                    selection = i;
                }
                activeImageCombo.addItem(font.name);
                if (font.name.equals(blockSettings.activeImage)) {
                    j = i;
                }
            }
            imageCombo.setActionCommand("ImageAssignment");
            activeImageCombo.setActionCommand("ActiveImageAssignment");
            if (images.size() > 0) {
                if (selection >= 0) {
                    imageCombo.setSelectedIndex(selection);
                } else {
                    imageCombo.setSelectedIndex(0);
                }
                // The active combo starts with a blank entry, so image i sits at index i + 1. With
                // no match j stays -1 and index 0 (blank) is chosen, which ActiveImageAssignment
                // stores as a null activeImage.
                activeImageCombo.setSelectedIndex(j + 1);
            }
        }
        // Repacks because the combos size themselves to their longest entry.
        frame.pack();
    }

    /**
     * Unlocked, the field is disabled and is filled with layer.baseWidth only when empty, so
     * earlier text stays visible. Locked, it always shows the stored width.
     */
    private void updateWidth() {
        if (blockSettings != null) {
            if (blockSettings.width == null) {
                String test = borderWidthField.getText();

                widthLockBox.setSelected(false);
                borderWidthField.setEnabled(false);
                if (test == null || test.length() == 0) {
                    borderWidthField.setText(new Integer(layer.baseWidth).toString());
                }
            } else {
                widthLockBox.setSelected(true);
                borderWidthField.setEnabled(true);
                borderWidthField.setText(blockSettings.width.toString());
            }
        }
    }

    /**
     * The lock box is ticked whenever the block holds its own target, even an empty string.
     * Example: with an inherited "_top" and no own value, both fields show "_top" and the box is
     * clear. An own "" ticks the box and blanks the editable field.
     */
    private void updateTargetFields() {
        if (blockSettings != null && blockSettings.target != null) {
            targetLockBox.setSelected(true);
        } else {
            targetLockBox.setSelected(false);
        }
        if (blockSettings != null && blockSettings.target != null) {
            targetField.setText(blockSettings.target);
        } else if (defaults != null && defaults.target != null) {
            targetField.setText(defaults.target);
        } else {
            targetField.setText("");
        }
        if (defaults != null && defaults.target != null) {
            targetDefaultField.setText(defaults.target);
        } else {
            targetDefaultField.setText("");
        }
    }

    /**
     * Applies the same display rules as updateTargetFields to the URL.
     */
    private void updateUrlFields() {
        if (blockSettings != null && blockSettings.url != null) {
            urlLockBox.setSelected(true);
        } else {
            urlLockBox.setSelected(false);
        }
        if (blockSettings != null && blockSettings.url != null) {
            urlField.setText(blockSettings.url);
        } else if (defaults != null && defaults.url != null) {
            urlField.setText(defaults.url);
        } else {
            urlField.setText("");
        }
        if (defaults != null && defaults.url != null) {
            urlDefaultField.setText(defaults.url);
        } else {
            urlDefaultField.setText("");
        }
    }

    /**
     * Applies the same display rules as updateTargetFields to the JavaScript call.
     */
    private void updateJsFields() {
        if (blockSettings != null && blockSettings.jsCall != null) {
            jsLockBox.setSelected(true);
        } else {
            jsLockBox.setSelected(false);
        }
        if (blockSettings != null && blockSettings.jsCall != null) {
            jsField.setText(blockSettings.jsCall);
        } else if (defaults != null && defaults.jsCall != null) {
            jsField.setText(defaults.jsCall);
        } else {
            jsField.setText("");
        }
        if (defaults != null && defaults.jsCall != null) {
            jsDefaultField.setText(defaults.jsCall);
        } else {
            jsDefaultField.setText("");
        }
    }

    /**
     * Only the checkbox reflects the commands here; the sequence itself is viewed and edited in
     * dialogs.
     */
    private void updateCommandsLock() {
        if (blockSettings != null && blockSettings.commands != null) {
            commandsLockBox.setSelected(true);
        } else {
            commandsLockBox.setSelected(false);
        }
    }

    /**
     * Writes the working state into the block: the settings Row, the image list back into
     * layer.images, and the block alignment. The layer is then refreshed.
     */
    public void commitBlock() {
        block.imageBlock = blockSettings;
        FontUtils.copyMappings(images, layer.images);
        // The first entry, Left or Top, is stored as a null alignment. Any other entry stores its
        // displayed text, such as "Center" or "Bottom".
        if (alignmentCombo.getSelectedIndex() == 0) {
            block.alignment = null;
        } else {
            String alignment = (String) alignmentCombo.getSelectedItem();
            if (alignment != null) {
                block.alignment = alignment;
            }
        }
        // Runs after the block and layer have been updated, so the reloaded ticker sees the
        // committed values.
        jetGen.reloadTicker();
    }

    public void focusGained(FocusEvent evt) {
    }

    /**
     * Validates and stores the field that lost focus, then refreshes that field's group from the
     * working settings, so an accepted value is shown again in its stored form.
     */
    public void focusLost(FocusEvent evt) {
        Object field = evt.getSource();
        String stringValue = null;
        int value = 0;

        // Empty text turns the width lock off. Example: with layer.baseWidth 50, clearing the field
        // sets width to null, and updateWidth clears the checkbox, disables the field and shows 50.
        // Zero is accepted and negatives are rejected.
        if (field == borderWidthField) {
            stringValue = borderWidthField.getText();
            if (stringValue != null && stringValue.length() != 0) {
                if (PageParser.isInteger(stringValue)) {
                    value = Integer.parseInt(stringValue);
                    if (value >= 0) {
                        blockSettings.width = new Integer(value);
                        widthValid = true;
                    } else {
                        widthValid = false;
                        borderWidthField.requestFocus();
                    }
                } else {
                    widthValid = false;
                    borderWidthField.requestFocus();
                }
            } else {
                blockSettings.width = null;
                widthValid = true;
            }
            // Runs after every outcome. With the lock on, an invalid entry is replaced here by the
            // stored width, while requestFocus sends the cursor back to the field.
            updateWidth();
        } else if (field == topField) {
            stringValue = topField.getText();
            // Blank text clears the block's own margin, so the inherited default applies again.
            if (stringValue == null || stringValue.length() == 0) {
                blockSettings.topMargin = null;
                widthValid = true;
            } else if (PageParser.isInteger(stringValue) && Integer.parseInt(stringValue) >= 0) {
                value = Integer.parseInt(stringValue);
                // A value equal to the default is stored as null, so the block keeps following the
                // default. Example: with a default top margin of 2, typing 2 stores null and
                // typing 5 stores 5.
                if (value != defaults.topMargin.intValue()) {
                    blockSettings.topMargin = new Integer(value);
                } else {
                    blockSettings.topMargin = null;
                }
                widthValid = true;
            } else {
                // Rejected text leaves the stored margin unchanged. updateMargins then shows the
                // previous value again, and widthValid stays false until an entry is accepted.
                widthValid = false;
                topField.requestFocus();
            }
            updateMargins();
        } else if (field == bottomField) {
            stringValue = bottomField.getText();
            if (stringValue == null || stringValue.length() == 0) {
                blockSettings.bottomMargin = null;
                widthValid = true;
            } else if (PageParser.isInteger(stringValue) && Integer.parseInt(stringValue) >= 0) {
                value = Integer.parseInt(stringValue);
                if (value != defaults.bottomMargin.intValue()) {
                    blockSettings.bottomMargin = new Integer(value);
                } else {
                    blockSettings.bottomMargin = null;
                }
                widthValid = true;
            } else {
                widthValid = false;
                bottomField.requestFocus();
            }
            updateMargins();
        } else if (field == leftField) {
            stringValue = leftField.getText();
            if (stringValue == null || stringValue.length() == 0) {
                blockSettings.leftMargin = null;
                widthValid = true;
            } else if (PageParser.isInteger(stringValue) && Integer.parseInt(stringValue) >= 0) {
                value = Integer.parseInt(stringValue);
                if (value != defaults.leftMargin.intValue()) {
                    blockSettings.leftMargin = new Integer(value);
                } else {
                    blockSettings.leftMargin = null;
                }
                widthValid = true;
            } else {
                widthValid = false;
                leftField.requestFocus();
            }
            updateMargins();
        } else if (field == rightField) {
            stringValue = rightField.getText();
            if (stringValue == null || stringValue.length() == 0) {
                blockSettings.rightMargin = null;
                widthValid = true;
            } else if (PageParser.isInteger(stringValue) && Integer.parseInt(stringValue) >= 0) {
                value = Integer.parseInt(stringValue);
                if (value != defaults.rightMargin.intValue()) {
                    blockSettings.rightMargin = new Integer(value);
                } else {
                    blockSettings.rightMargin = null;
                }
                widthValid = true;
            } else {
                widthValid = false;
                rightField.requestFocus();
            }
            updateMargins();
        } else if (field == targetField) {
            stringValue = targetField.getText();
            // Blank text becomes null only when the box is unlocked and there is no inherited
            // target. Otherwise "" is stored, which replaces the inherited value with an empty
            // one.
            if (stringValue == null || stringValue.length() == 0) {
                if (!targetLockBox.isSelected() && (defaults.target == null || defaults.target.length() == 0)) {
                    blockSettings.target = null;
                } else {
                    blockSettings.target = "";
                }
            } else if (targetLockBox.isSelected() || !stringValue.equals(defaults.target)) {
                blockSettings.target = stringValue.replace('\'', '\u00b4');
            } else {
                blockSettings.target = null;
            }
            updateTargetFields();
        } else if (field == urlField) {
            stringValue = urlField.getText();
            if (stringValue == null || stringValue.length() == 0) {
                if (!urlLockBox.isSelected() && (defaults.url == null || defaults.url.length() == 0)) {
                    blockSettings.url = null;
                } else {
                    blockSettings.url = "";
                }
            } else if (urlLockBox.isSelected() || !stringValue.equals(defaults.url)) {
                blockSettings.url = stringValue.replace('\'', '\u00b4');
            } else {
                blockSettings.url = null;
            }
            updateUrlFields();
        } else if (field == jsField) {
            stringValue = jsField.getText();
            // The JavaScript call keeps the target's rules with the branches in a different order.
            // Non-blank text equal to the default while unlocked becomes null, and blank text
            // becomes "" when locked or when a default exists.
            if (stringValue != null && stringValue.length() != 0) {
                if (!jsLockBox.isSelected() && stringValue.equals(defaults.jsCall)) {
                    blockSettings.jsCall = null;
                } else {
                    blockSettings.jsCall = stringValue.replace('\'', '\u00b4');
                }
            } else if (jsLockBox.isSelected() || (defaults.jsCall != null && defaults.jsCall.length() > 0)) {
                blockSettings.jsCall = "";
            } else {
                blockSettings.jsCall = null;
            }
            updateJsFields();
        }
    }

    /**
     * Dispatches on the action command string. A command with no branch, such as IgnoreMe, does
     * nothing.
     */
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        JDialog selector = null;
        Row pasted = null;
        Profile formats = null;

        if (command.equals("apply")) {
            // While a width or margin entry is invalid, Apply is ignored and no message is shown.
            if (widthValid) {
                commitBlock();
                // After committing, further edits go to a new Row object built from the block, not
                // to the one just stored in block.imageBlock.
                blockSettings = new Row(block.imageBlock);
            }
        } else if (command.equals("reset")) {
            // Discards uncommitted edits by rebuilding the settings from block.imageBlock and the
            // images from layer.images, then refreshes every control and resizes the frame.
            blockSettings = new Row(block.imageBlock);
            FontUtils.copyMappings(layer.images, images);
            updateAlignment(block);
            updateMargins();
            updateImageChoices();
            updateWidth();
            updateTargetFields();
            updateUrlFields();
            updateJsFields();
            updateCommandsLock();
            revalidate();
            frame.pack();
        } else if (command.equals("ContentAlignment")) {
            // Index 0 (Left) is stored as null, the same as an unset content alignment.
            if (contentAlignmentCombo.getSelectedIndex() == 0) {
                blockSettings.imageAlignment = null;
            } else {
                blockSettings.imageAlignment = (String) contentAlignmentCombo.getSelectedItem();
            }
        } else if (command.equals("UseBlockWidthLock")) {
            String text = borderWidthField.getText();

            // Ticking the lock keeps the field's number when it is a non-negative integer.
            // Otherwise it falls back to layer.baseWidth and shows that value.
            if (widthLockBox.isSelected()) {
                if (PageParser.isInteger(text) && Integer.parseInt(text) >= 0) {
                    blockSettings.width = new Integer(text);
                } else {
                    blockSettings.width = new Integer(layer.baseWidth);
                    borderWidthField.setText(blockSettings.width.toString());
                }
            } else {
                blockSettings.width = null;
            }
            updateWidth();
        } else if (command.equals("ImageAssignment")) {
            // Skips events from an empty combo, which has no selected item.
            if (imageCombo.getItemCount() > 0 && imageCombo.getSelectedIndex() >= 0) {
                blockSettings.image = (String) imageCombo.getSelectedItem();
            }
        } else if (command.equals("ActiveImageAssignment")) {
            if (activeImageCombo.getSelectedIndex() == 0) {
                blockSettings.activeImage = null;
            } else {
                blockSettings.activeImage = (String) activeImageCombo.getSelectedItem();
            }
        } else if (command.equals("TargetLock")) {
            // Ticking copies whatever the field currently shows, often the inherited target, into
            // the block as its own value. Unticking sets null, so the field goes back to showing
            // the default.
            if (targetLockBox.isSelected()) {
                String text = targetField.getText();

                if (text == null) {
                    text = "";
                }
                blockSettings.target = text.replace('\'', '\u00b4');
            } else {
                blockSettings.target = null;
            }
            updateTargetFields();
        } else if (command.equals("URLLock")) {
            // The URL and JavaScript locks work the same way as the target lock.
            if (urlLockBox.isSelected()) {
                String text = urlField.getText();

                if (text == null) {
                    text = "";
                }
                blockSettings.url = text.replace('\'', '\u00b4');
            } else {
                blockSettings.url = null;
            }
            updateUrlFields();
        } else if (command.equals("JSCallLock")) {
            if (jsLockBox.isSelected()) {
                String text = jsField.getText();

                if (text == null) {
                    text = "";
                }
                blockSettings.jsCall = text.replace('\'', '\u00b4');
            } else {
                blockSettings.jsCall = null;
            }
            updateJsFields();
        } else if (command.equals("CommandsLock")) {
            if (commandsLockBox.isSelected()) {
                // Ticking gives the block its own sequence built from the inherited one, and
                // unticking drops it. No refresh is needed because only the checkbox shows this
                // state.
                blockSettings.commands = new Profile(defaults.commands);
            } else {
                blockSettings.commands = null;
            }
        } else if (command.equals("EditTopLevel")) {
            jetGen.selectNode(null, true);
        } else if (command.equals("EditParentContainer")) {
            if (block != null && block.parent != null) {
                jetGen.selectNode(block.parent, true);
            }
        } else if (command.equals("EditPreviousElement")) {
            // The neighbours are looked up under the parent. The editor switches only when the
            // returned node is not this block.
            Context temp = jetGen.previousNode(block.parent, block);

            if (block != temp) {
                jetGen.selectNode(temp, true);
            }
        } else if (command.equals("EditNextElement")) {
            Context temp = jetGen.nextNode(block.parent, block);

            if (block != temp) {
                jetGen.selectNode(temp, true);
            }
        } else if (command.equals("NewLayer")) {
            jetGen.newLayer(true);
        } else if (command.equals("SaveLayer")) {
            jetGen.saveLayer();
        } else if (command.equals("LoadLayer")) {
            jetGen.openLayer(true);
        } else if (command.equals("CopyImageBlock")) {
            // Copy hands over the working settings, including edits that have not been applied.
            jetGen.setCopiedImageBlock(blockSettings);
        } else if (command.equals("PasteImageBlock")) {
            pasted = jetGen.getCopiedImageBlock();
            if (pasted != null) {
                // A pasted Row replaces the working settings and every control is refreshed.
                // Nothing reaches the block until Apply.
                blockSettings = pasted;
                updateAlignment(block);
                updateMargins();
                updateImageChoices();
                updateWidth();
                updateTargetFields();
                updateUrlFields();
                updateJsFields();
                updateCommandsLock();
            }
        } else if (command.equals("ProjectSettings")) {
            jetGen.adjustSize();
        } else if (command.equals("RunProject")) {
            jetGen.showPreview();
        } else if (command.equals("LayerSettings")) {
            int existingResolution = layer.baseWidth;

            LayerSettingsDialog lsDialog = new LayerSettingsDialog(frame, jetGen, layer);
            lsDialog.setVisible(true);
            // The resolution label is rebuilt only if layer.baseWidth differs once the dialog call
            // returns.
            if (existingResolution != layer.baseWidth) {
                resolutionLabel.setText(new StringBuffer().append("(resolution: ")
                        .append(layer.baseWidth).append(" units)").toString());
                revalidate();
                frame.pack();
            }
        } else if (command.equals("EditFontButton")) {
            // The dialog is given layer.fonts itself rather than a working copy, and neither Reset
            // nor Apply touches the fonts.
            FontManagerDialog colorman = new FontManagerDialog(frame, layer.fonts);

            colorman.showDialog();
        } else if (command.equals("EditImageButton")) {
            // The image dialog works on the working list, and the combos are refilled from it
            // afterwards. These changes reach layer.images only on Apply.
            new ImageListDialog(frame, jetGen, images);

            updateImageChoices();
        } else if (command.equals("InfoButton")) {
            jetGen.showInfoDialog();
        } else if (command.equals("HelpButton")) {
            jetGen.showHelp("help/imageeditor.prj");
        } else if (command.equals("ViewDefaultCommands")) {
            // The modal dialog blocks in setVisible until it is closed. It shows the inherited
            // sequence, and nothing from it is stored.
            selector = new JDialog(frame, "Default Command Sequence", true);
            CommandEditor commandManager = new CommandEditor(selector, CommandEditor.MODE_FULL, layer.macros);

            commandManager.setup();
            if (defaults != null) {
                commandManager.setSequence(defaults.commands, false);
            }
            selector.getContentPane().add(commandManager);
            selector.pack();
            selector.setLocationRelativeTo(frame);
            selector.setVisible(true);
        } else if (command.equals("EditCommands")) {
            selector = new JDialog(frame, "Edit Command Sequence", true);
            CommandEditor commandManager = new CommandEditor(selector, CommandEditor.MODE_FULL, layer.macros);

            commandManager.setup();
            // The editor starts from the block's own sequence or, when there is none, from a
            // Profile built from the inherited sequence with its name cleared. With no defaults it
            // receives null.
            formats = null;
            if (blockSettings != null) {
                if (blockSettings.commands == null) {
                    if (defaults != null) {
                        formats = new Profile(defaults.commands);
                        if (formats != null) {
                            formats.name = null;
                        }
                    }
                } else {
                    formats = new Profile(blockSettings.commands);
                }
            }
            commandManager.setSequence(formats, true);
            selector.getContentPane().add(commandManager);
            selector.pack();
            selector.setLocationRelativeTo(frame);
            selector.setVisible(true);
            // setVisible on a modal dialog returns only after it closes, so the cancel state is
            // final here. Unless cancelled, the Profile handed to the editor becomes the block's
            // own sequence, and updateCommandsLock then ticks the box if that Profile is non-null.
            if (!commandManager.isCancelled()) {
                blockSettings.commands = formats;
            }
            updateCommandsLock();
        }
    }
}
