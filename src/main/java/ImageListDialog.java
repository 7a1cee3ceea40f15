/*
 * Modal dialog for editing named image files on a working copy: the constructor fills images from
 * the caller's vector through FontUtils.copyMappings, and only Accept copies it back. Selecting a
 * list row loads that entry into the Name and File fields. The Add, Modify and Remove buttons
 * change the working vector and then call refreshList, which rebuilds the list model in vector
 * order so selectedIndex indexes both. Names entered here are stored upper-cased and must be
 * unique ignoring case.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImageListDialog extends JDialog implements ActionListener, ListSelectionListener
{
	private JFrame owner = null;
	private JetGen generator = null;
	/**
	 * The caller's vector, written only when Accept copies the working list back into it.
	 */
	private Vector sourceImages = null;
	/**
	 * Working copy that the Add, Modify and Remove buttons edit.
	 */
	private Vector images = new Vector();
	private JTextField nameField = new JTextField(15);
	private JTextField fileField = new JTextField(15);
	private DefaultListModel listModel = new DefaultListModel();
	private JList imageList = new JList(listModel);
	/**
	 * Row of the current selection in both listModel and images, or -1 when nothing is selected.
	 */
	private int selectedIndex = -1;
	
	public ImageListDialog(JFrame owner, JetGen generator, Vector images)
	{
		super(owner, "Image Management", true);
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		this.generator = generator;
		this.owner = owner;
		this.sourceImages = images;
		
		// Must run before initLayout, since createListPanel calls refreshList, which reads images
		// to fill the list.
		FontUtils.copyMappings(this.sourceImages, this.images);
		
		initLayout();
		
		pack();
		
		setLocationRelativeTo(owner);
		
		// As the dialog is modal, this call returns only once the dialog is hidden or disposed.
		setVisible(true);
	}
	
	/**
	 * Stacks two rows in the content pane: first the list, fields and edit buttons, which take all
	 * extra space, then the Accept and Cancel row.
	 */
	private void initLayout()
	{
		JComponent buttonPan = null;
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 5, 2, 5);

		getContentPane().setLayout(gridBag);
		
		//show panel
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0f;
		c.weighty = 1.0f;
		
		JPanel showPan = new JPanel(new BorderLayout());
		showPan.add(createFilePanel(), BorderLayout.EAST);
		showPan.add(createListPanel(), BorderLayout.CENTER);
		
		buttonPan = createActionButtons();
		buttonPan.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		showPan.add(buttonPan, BorderLayout.SOUTH);
		
		showPan.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			
		gridBag.setConstraints(showPan, c);
		getContentPane().add(showPan);
		
		//button panel
		c.fill = GridBagConstraints.HORIZONTAL;
		// Zero weights keep the Accept and Cancel row at its preferred height when the dialog
		// grows.
		c.weighty = 0.0f;
		c.weightx = 0.0f;
		JPanel buPan = createButtonPanel();
		gridBag.setConstraints(buPan, c);
		getContentPane().add(buPan);
	}
	
	private JPanel createButtonPanel()
	{
		JPanel buPan = new JPanel(new FlowLayout());
		JButton acceptBut = new JButton("Accept");
		JButton cancelBut = new JButton("Cancel");
		
		acceptBut.setActionCommand("Accept");
		acceptBut.addActionListener(this);
		
		cancelBut.setActionCommand("Cancel");
		cancelBut.addActionListener(this);
		
		buPan.add(cancelBut);
		buPan.add(acceptBut);
		
		return buPan;
	}
	
	private JPanel createListPanel()
	{
		JScrollPane sp = null;
		JPanel li = new JPanel(new BorderLayout());
		
		sp = new JScrollPane();
		sp.getViewport().setView(this.imageList);
		sp.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		sp.setPreferredSize(new Dimension(170, 120));
		
		this.imageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.imageList.setVisibleRowCount(5);
		this.imageList.addListSelectionListener(this);
		
		li.add(sp, BorderLayout.CENTER);
		
		refreshList(0);
		
		return li;
	}
	
	/**
	 * Rebuilds the list from images and selects startSelected, falling back to row 0 when it is
	 * past the end; for example, with three entries and row 2 removed, startSelected 2 is not
	 * below size 2, so row 0 is selected. A negative startSelected passes the size check, so
	 * selectedIndex stays negative.
	 */
	private void refreshList(int startSelected)
	{
		ImageEntry image = null;
		
		this.listModel.removeAllElements();
		for (int x = 0; x < this.images.size(); x++)
		{
			image = (ImageEntry)this.images.elementAt(x);
			this.listModel.addElement(image.name);
		}
		
		if (this.images.size() > 0)
		{
			if (this.images.size() > startSelected)
			{
				this.selectedIndex = startSelected;
				this.imageList.setSelectedIndex(startSelected);
			}
			else
			{
				this.selectedIndex = 0;
				this.imageList.setSelectedIndex(0);
			}
		}
		else
			this.selectedIndex = -1;
		
		pack();
	}
	
	/**
	 * Lays out a Name row and a File row, the latter ending with the chooser button.
	 */
	private JPanel createFilePanel()
	{
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel filePan = new JPanel(grid);
		JLabel label = null;
		JButton fileChooserButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/open.gif")));
		
		fileChooserButton.setMargin(new Insets(0, 0, 0, 0));
		fileChooserButton.setToolTipText("select image");
		fileChooserButton.setActionCommand("ImageFileChooser");
		fileChooserButton.addActionListener(this);
		
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		
		label = new JLabel("Name");
		filePan.add(label);
		grid.setConstraints(label, c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		grid.setConstraints(this.nameField, c);
		filePan.add(this.nameField);
		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		label = new JLabel("File");
		grid.setConstraints(label, c);
		filePan.add(label);
		
		grid.setConstraints(this.fileField, c);
		filePan.add(this.fileField);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		grid.setConstraints(fileChooserButton, c);
		filePan.add(fileChooserButton);
		
		return filePan;
	}
	
	/**
	 * One row of three equal cells: Add, Modify, then zoomOutButton, which issues RemoveImage.
	 */
	private JPanel createActionButtons()
	{
		JPanel pan = new JPanel(new GridLayout(1, 3));
		
		JButton addButton = new JButton("Add Image");
		JButton zoomOutButton = new JButton("Remove Image");
		JButton modifyButton = new JButton("Modify Image");
		Insets buttInsets = new Insets(0, 0, 0, 0);
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		
		modifyButton.setActionCommand("ModifyImage");
		modifyButton.addActionListener(this);
		
		addButton.setActionCommand("AddImage");
		addButton.addActionListener(this);
		
		zoomOutButton.setActionCommand("RemoveImage");
		zoomOutButton.addActionListener(this);
		
		modifyButton.setMargin(buttInsets);
		modifyButton.setFont(font);
		
		addButton.setMargin(buttInsets);
		addButton.setFont(font);
		
		zoomOutButton.setMargin(buttInsets);
		zoomOutButton.setFont(font);
		
		pan.add(addButton);
		pan.add(modifyButton);
		pan.add(zoomOutButton);
		
		return pan;
	}
	
	/**
	 * Returns the first entry whose name equals the given one ignoring case, or null. Replacing
	 * 'i' with 'I' before toUpperCase keeps the match independent of a default locale in which
	 * toUpperCase maps i to a dotted capital.
	 */
	private ImageEntry findImage(String name)
	{
		ImageEntry image = null;
		String fontName = null;
		
		if (name == null)
			return null;
		
		name = name.replace('i', 'I').toUpperCase();
		for (int x = 0; x < this.images.size(); x++)
		{
			image = (ImageEntry)this.images.elementAt(x);
			fontName = image.name.replace('i', 'I').toUpperCase();
			if (name.equals(fontName))
				return image;
		}
		
		return null;
	}
	
	/** valueChanged
			action listener when an object in the list gets selected or unselected
	*/
	public void valueChanged(ListSelectionEvent e)
	{
		JList listValue = null;
		ImageEntry image = null;
		
		// Skips events while the selection is still moving, so the fields load once per final
		// choice.
		if (e.getValueIsAdjusting())
			return;
		
		listValue = (JList)e.getSource();
		
		if (listValue.isSelectionEmpty())
			this.selectedIndex = -1;
		else
		{
			this.selectedIndex = listValue.getSelectedIndex();
			// selectedIndex is valid in images because refreshList adds names in vector order.
			image = (ImageEntry)this.images.elementAt(this.selectedIndex);
			this.nameField.setText(image.name);
			this.fileField.setText(image.file);
		}
	}
	
	/**
	 * Dispatches on the command strings set in createButtonPanel, createActionButtons and
	 * createFilePanel.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ImageEntry im = null;
		ImageEntry im1 = null;
		String a = null;
		String name = null;
		String file = null;
		String path = null;
		JFileChooser fc = null;
		String extensions[] = null;
			
		a = e.getActionCommand();
		if (a.equals("Cancel"))
		{
			this.setVisible(false);
			dispose();
		}
		else if (a.equals("Accept"))
		{
			// Only Accept writes the working list back; Cancel or closing the window leaves the
			// caller's vector unchanged.
			FontUtils.copyMappings(this.images, this.sourceImages);
			
			this.setVisible(false);
			dispose();
		}
		else if (a.equals("ModifyImage"))
		{
			if (this.selectedIndex >= 0)
			{
				name = this.nameField.getText();
				file = this.fileField.getText();
				
				if (name == null || name.length() <= 0 ||
					file == null || file.length() <= 0)
				{
					JOptionPane.showMessageDialog(this.owner, "Invalid name or file", "Add Image", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Normalizes the name: upper-case, spaces to underscores, apostrophes to U+00B4;
				// for example my logo's becomes MY_LOGO´S.
				name = name.replace('i', 'I').toUpperCase().replace(' ', '_').replace('\'', '\u00b4');
				
				im = (ImageEntry)this.images.elementAt(this.selectedIndex);
				im1 = findImage(name);
				
				// findImage returns this same entry when the new name matches its current one,
				// which is allowed.
				if (im1 != null && im != im1)
				{
					JOptionPane.showMessageDialog(this.owner, "Name already exists", "Add Image", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Edits the entry in place, then rebuilds the list keeping the same row selected.
				im.name = name;
				im.file = file;
				
				refreshList(this.selectedIndex);
			}
		}
		else if (a.equals("AddImage"))
		{
			name = this.nameField.getText();
			file = this.fileField.getText();
			
			if (name == null || name.length() <= 0 ||
				file == null || file.length() <= 0)
			{
				JOptionPane.showMessageDialog(this.owner, "Invalid name or file", "Add Image", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Same normalization as ModifyImage, so duplicates are found ignoring case.
			name = name.replace('i', 'I').toUpperCase().replace(' ', '_').toUpperCase().replace('\'', '\u00b4');
			
			im = findImage(name);
			if (im != null)
			{
				JOptionPane.showMessageDialog(this.owner, "Name already exists", "Add Image", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			im = new ImageEntry();
			im.name = name;
			im.file = file;
			
			// New entries go to the end; when the list was empty selectedIndex is -1, so after the
			// refresh no row is selected.
			this.images.addElement(im);
			
			refreshList(this.selectedIndex);
		}
		else if (a.equals("RemoveImage"))
		{
			if (this.selectedIndex >= 0)
			{
				im = (ImageEntry)this.images.elementAt(this.selectedIndex);
				// ImageEntry does not override equals, so removeElement drops this exact entry.
				this.images.removeElement(im);
				
				// Reusing the index selects the entry that followed the removed one, or row 0 if
				// the last row was removed.
				refreshList(this.selectedIndex);
			}
		}
		else if (a.equals("ImageFileChooser"))
		{
			path = this.fileField.getText();
			extensions = null;
			
			// Starts browsing from the path in the field, or the current directory when it is
			// blank.
			if (path == null || path.trim().length() == 0)
				fc = new JFileChooser(".");
			else
				fc = new JFileChooser(path);
			
			// ExtensionFileFilter upper-cases these in place and matches them as suffixes, so JPEG
			// without a dot accepts any name ending in JPEG.
			extensions = new String[3];
			extensions[0] = ".GIF";
			extensions[1] = ".JPG";
			extensions[2] = "JPEG";
			
			fc.setFileFilter(new ExtensionFileFilter(extensions, "JPG and GIF Images"));
			if (fc.showOpenDialog(this.owner) == JFileChooser.APPROVE_OPTION)
			{
				path = fc.getSelectedFile().getAbsolutePath();
				// A null result is reported as the file lying outside the program's directory;
				// otherwise the field gets the relative path.
				path = FontUtils.toRelativePath(path);
				if (path == null)
				{
					JOptionPane.showMessageDialog(null, "File must be located in the directory or subdirectory of the program", "Save Layer", JOptionPane.ERROR_MESSAGE);
					return;
				}
				this.fileField.setText(path);
			}
		}
	}
}
