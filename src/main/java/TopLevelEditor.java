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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class TopLevelEditor extends JPanel implements ActionListener, MouseListener, ListSelectionListener, FocusListener
{
  private JFrame frame=null;
  private JetGen jetGen=null;
  private ProjectSettings project=null;
  private TickerSettings layer=null;
  private Vector blocks=new Vector();

  private String columnNames[]={
                                "Index",
                                "Block Type",
                                "Additional Information" };

  /**
   * The model keeps the editor and reads blocks on every call, so Apply and Reset can replace
   * blocks without creating a new model.
   */
  private BlockTableModel tableModel=new BlockTableModel(this);

  /**
   * JTable asks the model for its columns while being constructed, and the model reads columnNames
   * and blocks. Both fields must stay declared above this line, or construction meets a null
   * array.
   */
  private JTable blockTable=new JTable(tableModel);
  private int selectedIndex=-1;
  private int initialIndex=0;

  // block information
  private JTextField nameField=new JTextField(20);
  private JTextField sizeField=new JTextField(5);

  private JComboBox spaceCombo=new JComboBox();

  // sequence editor instance
  private CommandEditor blockEditor=null;

  // constructors --------------------------------------------------------------
  public TopLevelEditor(JFrame frame, JetGen jetGen, TickerSettings layer, ProjectSettings project, Context block)
  {
    this.frame=frame;
    this.jetGen=jetGen;
    // A missing list is replaced by an empty one, so copying and saving can always use it.
    if (layer.blocks==null)
      layer.blocks=new Vector();
    this.project=project;
    this.layer=layer;

    // create working copy
    blocks=copyBlocks(layer.blocks);

    // create command sequence editor
    blockEditor=new CommandEditor(frame, CommandEditor.MODE_POSITION, layer.macros);

    // force window to correct block if possible
    if (block != null) {
      // The working copy keeps the order of layer.blocks, so the index found here by identity is
      // the matching table row. If the block is absent, row 0 is used.
      for (int n=0; n < layer.blocks.size(); n++) {
        if ((Context)layer.blocks.elementAt(n)==block) {
          initialIndex=n;
          break;
        }
      }
    }
  } // TopLevelEditor

  // refresh -------------------------------------------------------------------
  public void refresh()
  {
    Point pos=null;
    Rectangle bounds=null;

    // All fields start disabled. valueChanged enables only those that the selected block type
    // uses.
    nameField.setEnabled(false);
    sizeField.setEnabled(false);
    spaceCombo.setEnabled(false);
    frame.setTitle("Top Level Editor");
    blockEditor.setup();
    buildLayout();

    // something in list ?
    if (blocks.size() > 0) {
      // pre-select block
      blockTable.getSelectionModel().setSelectionInterval(initialIndex, initialIndex);
      selectedIndex=initialIndex;

      // make sure we see the right rectangle...
      bounds=blockTable.getCellRect(initialIndex, 0, true);
      // The cast holds because createBlockListPanel made the table the view of a scroll pane, so
      // buildLayout must run first. The view is scrolled so the preselected row sits at the top.
      pos=new Point(0, bounds.y);
      ((JViewport)blockTable.getParent()).setViewPosition(pos);
    }
  } // refresh


  // copyBlocks ----------------------------------------------------------------
  private Vector copyBlocks(Vector org)
  {
    int     n=0;
    Context block=null;
    Context newblock=null;
    Vector  ret=new Vector();

    // anything to copy ?
    if (org==null)
      return(ret);

    // start copying
    for (n=0; n < org.size(); n++) {
      // create new block
      block=(Context)org.elementAt(n);
      newblock=new Context();

      // transfer all information
      newblock.layoutBox=block.layoutBox;
      newblock.parent=block.parent;
      if (block.alignment != null)
        newblock.alignment=new String(block.alignment);
      // Only the first non-null of profile, container, textBlock and imageBlock is carried over.
      // profile gets a new Profile built from the old one. container, textBlock, imageBlock,
      // layoutBox and parent stay shared with the layer block, so changes made through them reach
      // the layer without Apply.
      if (block.profile != null)
        newblock.profile=new Profile(block.profile);
      else if (block.container != null)
        newblock.container=block.container;
      else if (block.textBlock != null)
        newblock.textBlock=block.textBlock;
      else if (block.imageBlock != null)
        newblock.imageBlock=block.imageBlock;

      // insert into new list
      ret.addElement(newblock);
    }

    // done
    return(ret);
  } // copyBlocks

  // buildLayout ---------------------------------------------------------------
  private void buildLayout()
  {
    BorderLayout   buttonLayout=new BorderLayout();
    JPanel         buttons=null;

    GridBagLayout         layout=new GridBagLayout();
    GridBagConstraints    constraints=new GridBagConstraints();
    JPanel                panel=new JPanel(layout);
    JPanel                subPanel=null;

    // create main panel
    setLayout(new BorderLayout());
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.insets=new Insets(0, 5, 0, 5);
    constraints.fill=GridBagConstraints.BOTH;
    constraints.weightx=1.0;
    // REMAINDER puts each panel on a row of its own.
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    // Only the block list gets vertical weight, so it takes all extra height. The reset below
    // keeps the other rows at their preferred height.
    constraints.weighty=1.0;

    // build layout structure
    subPanel=createBlockListPanel();
    layout.setConstraints(subPanel, constraints);
    panel.add(subPanel);

    constraints.weighty=0.0;
    subPanel=createNamePanel();
    layout.setConstraints(subPanel, constraints);
    panel.add(subPanel);

    subPanel=createSpaceBlockPanel();
    layout.setConstraints(subPanel, constraints);
    panel.add(subPanel);

    layout.setConstraints(blockEditor, constraints);
    panel.add(blockEditor);

    buttons=createActionPanel();
    layout.setConstraints(buttons, constraints);
    panel.add(buttons);

    // register main panel
    buttonLayout=new BorderLayout();
    buttons=new JPanel(buttonLayout);
    buttons.add(createToolBar(), BorderLayout.NORTH);
    buttons.add(panel, BorderLayout.CENTER);
    add(buttons, BorderLayout.CENTER);
  } // buildLayout

  // createToolBar -------------------------------------------------------------
  private JPanel createToolBar()
  {
    Insets    inset=null;
    ImageIcon newIcon=null;
    JPanel    panel=new JPanel(new BorderLayout());
    JToolBar  bar=new JToolBar();
    JButton   button=null;

    // create new layer button
    inset=new Insets(0, 0, 0, 0);
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/new.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("new layer");
    button.setActionCommand("NewLayer");
    button.addActionListener(this);
    bar.add(button);

    // load layer button
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/open.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("load layer");
    button.setActionCommand("LoadLayer");
    button.addActionListener(this);
    bar.add(button);

    // save layer button
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/save.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("save layer");
    button.setActionCommand("SaveLayer");
    button.addActionListener(this);
    bar.add(button);

    // create separator
    bar.addSeparator();

    // create project buttons
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/projectsettings.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("project settings");
    button.setActionCommand("ProjectSettings");
    button.addActionListener(this);
    bar.add(button);

    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/view.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("run project preview");
    button.setActionCommand("RunProject");
    button.addActionListener(this);
    bar.add(button);

    // create separator
    bar.addSeparator();

    // create layer buttons
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/layersettings.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("layer settings");
    button.setActionCommand("LayerSettings");
    button.addActionListener(this);
    bar.add(button);

    // create separator
    bar.addSeparator();

    // create font button
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/fontlist.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("edit or create font styles");
    button.setActionCommand("EditFontButton");
    button.addActionListener(this);
    bar.add(button);

    // create image list button
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/imagelist.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("edit or add images");
    button.setActionCommand("EditImageButton");
    button.addActionListener(this);
    bar.add(button);

    // create separator
    bar.addSeparator();

    // create info and help button
    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/info.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("info");
    button.setActionCommand("InfoButton");
    button.addActionListener(this);
    bar.add(button);

    newIcon=new ImageIcon(ClassLoader.getSystemResource("icons/help.gif"));
    button=new JButton(newIcon);
    button.setMargin(inset);
    button.setToolTipText("help");
    button.setActionCommand("HelpButton");
    button.addActionListener(this);
    bar.add(button);

    // done
    panel.add(bar, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createEtchedBorder());
    return(panel);
  } // createToolBar

  // createActionPanel ---------------------------------------------------------
  private JPanel createActionPanel()
  {
    JPanel  panel=new JPanel(new FlowLayout());
    JButton apply=null;
    JButton reset=null;

    // build panel
    apply=new JButton("Apply");
    reset=new JButton("Reset");
    apply.addActionListener(this);
    apply.setActionCommand("Apply");
    reset.addActionListener(this);
    reset.setActionCommand("Reset");
    panel.add(reset);
    panel.add(apply);
    return(panel);
  } // createActionPanel

  // createBlockListPanel ------------------------------------------------------
  private JPanel createBlockListPanel()
  {
    GridBagLayout     layout=new GridBagLayout();
    GridBagConstraints constraints=new GridBagConstraints();

    JPanel       panel=new JPanel(new BorderLayout());
    JPanel       buttons=new JPanel(layout);
    JScrollPane  scrollPane=new JScrollPane();
    TableColumn  column=null;
    JButton      block=null;
    JButton      label=null;
    JButton      space=null;
    JButton      command=null;
    JButton      remove=null;
    JButton      up=null;
    JButton      down=null;
    ImageIcon    icon=null;
    Font         font=new Font("SansSerif", Font.PLAIN, 10);
    Insets       inset=new Insets(0, 0, 0, 0);

    // setup block buttons
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/add_container.gif"));
    block=new JButton(icon);
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/add_label.gif"));
    label=new JButton(icon);
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/add_space.gif"));
    space=new JButton(icon);
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/add_command.gif"));
    command=new JButton(icon);

    icon=new ImageIcon(ClassLoader.getSystemResource("icons/remove_list.gif"));
    remove=new JButton(icon);
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/up.gif"));
    up=new JButton(icon);
    icon=new ImageIcon(ClassLoader.getSystemResource("icons/down.gif"));
    down=new JButton(icon);

    block.setMargin(inset);
    block.setFont(font);
    block.setToolTipText("add container");
    block.addActionListener(this);
    block.setActionCommand("NewContainerBlock");

    label.setMargin(inset);
    label.setFont(font);
    label.setToolTipText("add label");
    label.addActionListener(this);
    label.setActionCommand("NewLabel");

    space.setMargin(inset);
    space.setFont(font);
    space.setToolTipText("add space block");
    space.addActionListener(this);
    space.setActionCommand("NewSpaceBlock");

    command.setMargin(inset);
    command.setFont(font);
    command.setToolTipText("add command sequence");
    command.addActionListener(this);
    command.setActionCommand("NewCommandBlock");

    // remove & move buttons
    remove.setMargin(inset);
    remove.setFont(font);
    remove.setToolTipText("remove selected component");
    remove.addActionListener(this);
    remove.setActionCommand("RemoveBlock");

    up.setMargin(inset);
    up.setFont(font);
    up.setToolTipText("move selected component upwards");
    up.addActionListener(this);
    up.setActionCommand("MoveUpBlock");

    down.setMargin(inset);
    down.setFont(font);
    down.setToolTipText("move selected component downwards");
    down.addActionListener(this);
    down.setActionCommand("MoveDownBlock");

    // add all components
    constraints.anchor=GridBagConstraints.CENTER;
    constraints.gridx=1;
    constraints.insets=new Insets(1, 10, 1, 5);
    constraints.weightx=1.0;
    constraints.weighty=0.0;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.fill=GridBagConstraints.HORIZONTAL;

    layout.setConstraints(block, constraints);
    buttons.add(block);

    layout.setConstraints(label, constraints);
    buttons.add(label);

    layout.setConstraints(space, constraints);
    buttons.add(space);

    layout.setConstraints(command, constraints);
    buttons.add(command);

    // up and down share one row: up fills a single cell in column 1, and down ends the row from
    // column 2.
    constraints.gridwidth=1;
    constraints.insets=new Insets(1, 10, 1, 1);
    layout.setConstraints(up, constraints);
    buttons.add(up);

    constraints.gridx=2;
    constraints.insets=new Insets(1, 1, 1, 5);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    layout.setConstraints(down, constraints);
    buttons.add(down);

    // remove goes back to column 1 and takes a row of its own.
    constraints.insets=new Insets(1, 10, 1, 5);
    constraints.gridx=1;
    layout.setConstraints(remove, constraints);
    buttons.add(remove);

    // setup up scroll pane
    scrollPane.getViewport().setView(blockTable);
    scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

    // create table
    blockTable.setPreferredScrollableViewportSize(new Dimension(300,150));
    blockTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    blockTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    blockTable.setSelectionBackground(new Color(0x000000));
    blockTable.setSelectionForeground(new Color(0xffffff));
    // Rows are 4 pixels taller than the look-and-feel default.
    blockTable.setRowHeight(blockTable.getRowHeight()+4);

    column=blockTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(30);
    column=blockTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(120);
    column=blockTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(160);

    // build dynamic list panel
    blockTable.getSelectionModel().addListSelectionListener(this);
    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(buttons, BorderLayout.EAST);
    panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    "Top Level Content"));
    blockTable.addMouseListener(this);

    // done
    return(panel);
  } // createBlockListPanel

  // createNamePanel -----------------------------------------------------------
  private JPanel createNamePanel()
  {
    JPanel  panel=new JPanel(new BorderLayout());

    // create component
    nameField.addFocusListener(this);
    panel.add(new JLabel("  Label   "), BorderLayout.WEST);
    panel.add(nameField, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 0, 5, 0),
                    BorderFactory.createRaisedBevelBorder()));
    return(panel);
  } // createNamePanel

  // createSpaceBlockPanel -----------------------------------------------------
  private JPanel createSpaceBlockPanel()
  {
    JPanel    panel=new JPanel(new BorderLayout());
    JPanel    fixed=new JPanel(new BorderLayout());

    // build size field
    sizeField.setHorizontalAlignment(JLabel.RIGHT);
    sizeField.addFocusListener(this);

    // build combo list
    spaceCombo.setActionCommand("SpaceBlockCombo");
    spaceCombo.addActionListener(this);
    spaceCombo.addItem("FIX SIZE");
    spaceCombo.addItem("TOP");
    spaceCombo.addItem("CENTER");
    spaceCombo.addItem("BOTTOM");
    spaceCombo.addItem("FIXCENTER");
    spaceCombo.addItem("FIXBOTTOM");
    spaceCombo.addItem("CLEARSCREEN");
    spaceCombo.addItem("FULLSCREEN");

    // build panel
    panel.add(new JLabel("  Space Block   "), BorderLayout.WEST);
    panel.add(spaceCombo, BorderLayout.CENTER);
    fixed.add(new JLabel("    Fix Size Value  "), BorderLayout.WEST);
    fixed.add(sizeField, BorderLayout.CENTER);
    panel.add(fixed, BorderLayout.EAST);
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0),
                    BorderFactory.createRaisedBevelBorder()));
    return(panel);
  } // createSpaceBlockPanel

  // saveBlocks ----------------------------------------------------------------
  public synchronized void saveBlocks()
  {
    int n=0;
    Context block=null;

    // kill old blocks
    layer.blocks.removeAllElements();
    block=null;

    // add blocks to layer
    for (n=0; n < blocks.size(); n++) {
      // The working objects themselves go into the layer, in table order.
      block=(Context)blocks.elementAt(n);
      layer.blocks.addElement(block);
    }

    // refresh layer
    jetGen.reloadTicker();
  } // saveBlocks

  // events --------------------------------------------------------------------
  public void valueChanged(ListSelectionEvent ev)
  {
    Context     block=null;
    ListSelectionModel model=null;

    // Intermediate events during a selection change are skipped; only the final one updates the
    // fields.
    if (ev.getValueIsAdjusting())
      return;

    model=(ListSelectionModel)ev.getSource();
    if (model.isSelectionEmpty()==true) {
      selectedIndex=-1;
    } else {
      selectedIndex=model.getMinSelectionIndex();
      // A container marks a container block and a profile with no blockType a command sequence.
      // blockType "LABEL" marks a label, and any other blockType is treated as a space block here.
      block=(Context)blocks.elementAt(selectedIndex);

      // change optional commands
      if (block.profile != null) {
        // command sequence block ?
        if (block.profile.blockType==null) {
          nameField.setEnabled(false);
          nameField.setText("");
          spaceCombo.setEnabled(false);
          sizeField.setEnabled(false);
          blockEditor.setSequence(block.profile, true);
        } else if (block.profile.blockType.equals("LABEL")) {
          // label block
          nameField.setEnabled(true);
          spaceCombo.setEnabled(false);
          sizeField.setEnabled(false);
          if (block.profile.value != null)
            nameField.setText(block.profile.value);
          else
            nameField.setText("");
          blockEditor.setSequence(null, false);
        } else {
          // space block
          nameField.setEnabled(false);
          blockEditor.setSequence(null, false);
          // For a space block, value holds either an integer size or the text of one of the combo
          // entries after FIX SIZE. A null value counts as fixed size.
          if (block.profile.value == null ||
              PageParser.isInteger(block.profile.value) == true) {
            if (block.profile.value != null)
              sizeField.setText(block.profile.value);
            else
              sizeField.setText("");
            // Selecting a combo entry fires this class's SpaceBlockCombo action, which works on
            // selectedIndex. selectedIndex must already name this block, as set above, before the
            // combo is touched.
            spaceCombo.setSelectedIndex(0);
            sizeField.setEnabled(true);
          } else {
            // bound mode
            spaceCombo.setSelectedItem(block.profile.value);
            sizeField.setEnabled(false);
            nameField.setText("");
          }
          spaceCombo.setEnabled(true);
        }

        // no settings to show for this block
        if (jetGen!=null && jetGen.canvas!=null)
          jetGen.canvas.setHighlightTarget(null);
      } else {
        // show container settings
        if (jetGen.canvas!=null && block.layoutBox!=null)
          jetGen.canvas.setHighlightTarget(block.layoutBox);

        // container block
        nameField.setEnabled(false);
        nameField.setText("");
        spaceCombo.setEnabled(false);
        sizeField.setEnabled(false);
        blockEditor.setSequence(null, false);
      }
    }
  } // valueChanged

  public void mouseClicked(MouseEvent ev)
  {
    Context block=null;

    // A double-click acts on selectedIndex, already set by valueChanged on the first click, not on
    // the row under the pointer. Only container blocks are passed to the layer editor.
    if (ev.getClickCount() > 1) {
      // anything selected ?
      if (selectedIndex >= 0) {
        block=(Context)blocks.elementAt(selectedIndex);
        if (block.container != null) {
          // select container block
          jetGen.selectNode(block, true);
        }
      }
    }
  } // mouseClicked

  public void mouseEntered(MouseEvent ev)
  {
    // ignore
  } // mouseEntered

  public void mouseExited(MouseEvent ev)
  {
    // ignore
  } // mouseExited

  public void mousePressed(MouseEvent ev)
  {
    // ignore
  } // mousePressed

  public void mouseReleased(MouseEvent ev)
  {
    // ignore
  } // mouseReleased

  public void focusGained(FocusEvent ev)
  {
    // ignore
  } // focusGained

  public void focusLost(FocusEvent ev)
  {
    Object  source=ev.getSource();
    Context block=null;
    String  name=null;

    if (selectedIndex >= 0) {
      // what is selected ?
      if (blocks==null)
        return;
      // block.profile is used below without a null check. This relies on the two fields being
      // enabled only for label and space blocks, and both kinds have a profile.
      block=(Context)blocks.elementAt(selectedIndex);

      // updated ?
      if (source==nameField) {
        name=nameField.getText();
        if (name==null || name.length()==0)
          block.profile.value=null;
        else
          block.profile.value=name.replace('i', 'I').toUpperCase().replace('\'', '\u00b4');
      } else if (source==sizeField) {
        name=sizeField.getText();
        // Empty or non-integer input is never stored. An old integer value is put back into the
        // field; otherwise value and field both become "0". Example: old "12", typed "abc" gives
        // "12" again.
        if (name==null || name.length()==0 ||
            PageParser.isInteger(name)==false) {
          // no valid value, check for old one
          if (block.profile.value!=null && PageParser.isInteger(block.profile.value)==true)
            sizeField.setText(block.profile.value);
          else {
            block.profile.value="0";
            sizeField.setText("0");
          }
        } else {
          // this is o.k.
          block.profile.value=name;
        }
      }
    }
  } // focusLost

  public void actionPerformed(ActionEvent ev)
  {
    String ac=ev.getActionCommand();
    Context block=null;
    int index=-1;

    if (ac.equals("Apply")) {
      // saveBlocks puts the working Context objects themselves into layer.blocks, so a fresh copy
      // is taken right after. Without it, later edits in this editor would change the saved
      // blocks before the next Apply.
      saveBlocks();

      // create working copy
      blocks=copyBlocks(layer.blocks);
      blockTable.revalidate();
      blockTable.repaint();
      // Selecting the row again hands its block in the new copy to the fields and the command
      // editor through valueChanged.
      index=selectedIndex;
      blockTable.clearSelection();
      if (index >= 0)
        blockTable.getSelectionModel().setSelectionInterval(index, index);
    } else if (ac.equals("Reset")) {
      // create working copy
      blocks=copyBlocks(layer.blocks);
      blockTable.revalidate();
      blockTable.repaint();
      // The selection is cleared first, so valueChanged runs even when row 0 was selected, and
      // an empty layer is left with no selected row.
      blockTable.clearSelection();
      if (blocks.size() > 0) {
        // Reset always selects the first row, not the one selected before.
        blockTable.getSelectionModel().setSelectionInterval(0, 0);
        selectedIndex=0;
      }
    } else if (ac.equals("NewLayer")) {
      // switch to new layer
      jetGen.newLayer(true);
    } else if (ac.equals("SaveLayer")) {
      jetGen.saveLayer();
    } else if (ac.equals("LoadLayer")) {
      jetGen.openLayer(true);
    } else if (ac.equals("ProjectSettings")) {
      jetGen.adjustSize();
    } else if (ac.equals("RunProject")) {
      jetGen.showPreview();
    } else if (ac.equals("LayerSettings")) {
      new LayerSettingsDialog(frame, jetGen, layer).setVisible(true);
    } else if (ac.equals("EditFontButton")) {
      new FontManagerDialog(frame, layer.fonts).showDialog();
    } else if (ac.equals("EditImageButton")) {
      new ImageListDialog(frame, jetGen, layer.images);
    } else if (ac.equals("InfoButton")) {
      jetGen.showInfoDialog();
    } else if (ac.equals("HelpButton")) {
      jetGen.showHelp("help/topleveleditor.prj");
    } else if (ac.equals("SpaceBlockCombo")) {
      if (selectedIndex >= 0) {
        block=(Context)blocks.elementAt(selectedIndex);
        // Entry 0, "FIX SIZE", means value is an integer size. An existing integer is kept and
        // shown; otherwise the size field's text is used if it is an integer, else "0". Any other
        // entry stores its own text in value, e.g. "CENTER".
        if (spaceCombo.getSelectedIndex()==0) {
          // fix size field
          if (block.profile.value != null &&
              PageParser.isInteger(block.profile.value)==true) {
            sizeField.setText(block.profile.value);
          } else {
            ac=sizeField.getText();
            if (PageParser.isInteger(ac)==true)
              block.profile.value=ac;
            else {
              block.profile.value="0";
              sizeField.setText("0");
            }
          }
          sizeField.setEnabled(true);
        } else {
          ac=(String)spaceCombo.getSelectedItem();
          block.profile.value=ac;
          sizeField.setEnabled(false);
        }
      }
    } else if (ac.equals("NewContainerBlock")) {
      // create new block
      block=new Context();
      // A Document in container is what marks a container block.
      block.container=new Document();

      // insert block and refresh display
      selectedIndex++;
      // The new block goes right below the selection, or at row 0 when nothing is selected (-1
      // becomes 0). Example: selection at row 2 puts it at row 3. Setting the selection then runs
      // valueChanged for it.
      blocks.add(selectedIndex, block);
      blockTable.revalidate();
      blockTable.repaint();
      blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
    } else if (ac.equals("NewLabel")) {
      // create new label block
      block=new Context();
      block.profile=new Profile();
      block.profile.blockType="LABEL";

      // insert block and refresh display
      selectedIndex++;
      // Same insertion rule as for a container block.
      blocks.add(selectedIndex, block);
      blockTable.revalidate();
      blockTable.repaint();
      blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
    } else if (ac.equals("NewSpaceBlock")) {
      // create new block
      block=new Context();
      block.profile=new Profile();
      // blockType "SB" marks a space block for the table text. value "0" starts it as fixed size 0.
      block.profile.blockType="SB";
      block.profile.value="0";

      // insert block and refresh display
      selectedIndex++;
      // Same insertion rule as for a container block.
      blocks.add(selectedIndex, block);
      blockTable.revalidate();
      blockTable.repaint();
      blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
    } else if (ac.equals("NewCommandBlock")) {
      // create new sequence block
      block=new Context();
      // A Profile without blockType marks a command sequence.
      block.profile=new Profile();

      // insert block and refresh display
      selectedIndex++;
      // Same insertion rule as for a container block.
      blocks.add(selectedIndex, block);
      blockTable.revalidate();
      blockTable.repaint();
      blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
    } else if (ac.equals("RemoveBlock")) {
      if (selectedIndex >= 0) {
        // remove from list
        blocks.removeElementAt(selectedIndex);
        // After removal the selection moves to the previous row, or to row 0 when the first row
        // was removed. With the list empty it stays -1. Example: removing row 0 of 3 selects the
        // new row 0.
        selectedIndex--;
        if (selectedIndex < 0 && blocks.size() > 0)
          selectedIndex=0;

        // refresh display
        blockTable.revalidate();
        blockTable.repaint();
        // The selection is cleared first, so valueChanged runs even when the same row number is
        // selected again and hands the block now standing there to the fields.
        index=selectedIndex;
        blockTable.clearSelection();
        if (index >= 0)
          blockTable.getSelectionModel().setSelectionInterval(index, index);
      }
    } else if (ac.equals("MoveUpBlock")) {
      // The top row cannot move up. The block is taken out and reinserted one index lower.
      if (selectedIndex > 0) {
        // remove from list
        block=(Context)blocks.elementAt(selectedIndex);
        blocks.remove(block);
        selectedIndex--;
        blocks.add(selectedIndex, block);

        // refresh display
        blockTable.revalidate();
        blockTable.repaint();
        blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
      }
    } else if (ac.equals("MoveDownBlock")) {
      // The last row cannot move down. Example: with 4 rows only rows 0 to 2 qualify.
      if (selectedIndex >= 0 && selectedIndex < blocks.size()-1) {
        // remove from list
        block=(Context)blocks.elementAt(selectedIndex);
        blocks.remove(block);
        selectedIndex++;
        blocks.add(selectedIndex, block);

        // refresh display
        blockTable.revalidate();
        blockTable.repaint();
        blockTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
      }
    }
  } // actionPerformed

  // BlockTableModel -------------------------------------------------------------
  static class BlockTableModel extends AbstractTableModel
  {
    private final TopLevelEditor owner;

    BlockTableModel(TopLevelEditor o)
    {
      owner=o;
    } // BlockTableModel

    public int getColumnCount()
    {
      return(owner.columnNames.length);
    } // getColumnCount

    public int getRowCount()
    {
      // A null list counts as no rows.
      if (owner.blocks==null)
        return(0);
      return(owner.blocks.size());
    } // getRowCount

    public String getColumnName(int col)
    {
      return(owner.columnNames[col]);
    } // getColumnName

    public Object getValueAt(int row, int col)
    {
      return(owner.getDisplayValue(row, col));
    } // getValueAt

    public Class getColumnClass(int c)
    {
      // Reporting Integer for the index column lets JTable use its number renderer, which
      // right-aligns.
      if (c==0)
        return(new Integer(0).getClass());
      return(new String().getClass());
    }  // getColumnClass

    public boolean isCellEditable(int row, int col)
    {
      // Cells are read-only. Changes are made through the fields and buttons around the table.
      return(false);
    } // isCellEditable

    public void setValueAt(Object value, int row, int col)
    {
      // ignore
    } // setValueAt
  } // BlockTableModel

  // getDisplayValue -----------------------------------------------------------
  private Object getDisplayValue(int row, int col)
  {
    Context block=null;

    // Column 0 shows a 1-based position, e.g. row 0 shows 1. Rows past the end of blocks show an
    // empty string.
    if (col==0)
      return(new Integer(row+1));
    else if (row < blocks.size()) {
      block=(Context)blocks.elementAt(row);
      if (block.container != null) {
        // container block
        if (col==1)
          return("Container Block");
        if (block.container.items==null || block.container.items.size()==0)
          return("empty");
        return("contains "+block.container.items.size()+" blocks");
      } else if (block.profile != null) {
        if (block.profile.blockType==null) {
          // command block
          if (col==1)
            return("Command Sequence");
          if (block.profile.name==null)
            return("unnamed");
          return("Name: "+block.profile.name);
        } else if (block.profile.blockType.equals("LABEL")) {
          // label block
          if (col==1)
            return("Label");
          if (block.profile.value!=null)
            return(block.profile.value);
          return("unnamed");
        } else if (block.profile.blockType.equals("SB")) {
          // space block
          if (col==1)
            return("Space Block");
          if (block.profile.value!=null) {
            if (PageParser.isInteger(block.profile.value)==true)
              return("Size: "+block.profile.value);
            return(block.profile.value);
          }
          return("not specified");
        }
      }
    }
    return("");
  } // getDisplayValue
}
