package de.valdalor.ehome.tools.ant.dialog;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * This is the dialog task class.
 * <p>
 * This ant task can be used to create a window based dialog for entering some
 * properties during the ant build process.
 */
public class Dialog extends MatchingTask {

   //********************************** Inner classes ***************************************/

   public class AntDialog extends Thinlet {

      /**
       * Holds 0 while the dialog is open; 1 after OK and 2 after Cancel. execute() polls this
       * field to know when the dialog has closed.
       */
      volatile int exitReason = 0;
      Object panel;
      String dialogtype;
      FrameLauncher fl;
      /**
       * Grid width of the panel. "dialog" keeps 3 columns: a label, then a widget spanning the
       * other two columns.
       */
      int columnsDialog = 3;
      int colspanMessage = 3;

      /**
       * Builds and shows the window. inputentries and dialogtype are expected non-null, since both
       * are dereferenced. The window title comes from the enclosing task's title field.
       */
      public AntDialog(Vector inputentries, String dialogtype) throws BuildException {

         //
         // message and displayfile dialogs use a single column
         //
         if (dialogtype.compareToIgnoreCase("message") == 0) {
            columnsDialog = 1;
            colspanMessage = 1;
         } else if (dialogtype.compareToIgnoreCase("displayfile") == 0) {
            columnsDialog = 1;
            colspanMessage = 1;
         }

         // Any failure while setting up the root panel becomes a BuildException with no message.
         try {

            //
            // create the container for all elements
            //
            panel = create("panel");

            //
            // setting layout attrubutes
            //
            setInteger(panel, "columns", columnsDialog);
            setInteger(panel, "top", 10);
            setInteger(panel, "left", 10);
            setInteger(panel, "bottom", 10);
            setInteger(panel, "right", 10);
            setInteger(panel, "gap", 5);

            //
            // add this panel
            //
            add(panel);

         } catch (Exception e) {
            throw new BuildException();
         }

         //
         // add each defined InputEntry
         //
         int count = 0;
         // count starts at 1 and rises for every entry, message and separator included. Widget
         // names such as "string_3" therefore encode the entry's list position, and quitOK() must
         // walk the same list in the same order to find them.
         for (Iterator iter = inputentries.iterator(); iter.hasNext();) {

            //
            // get current inputentry
            //
            InputEntry ie = (InputEntry) iter.next();

            // every entry is numbered, so widget names match the entry position
            count++;

            //
            // take object type following
            //
            if (ie.getType().compareToIgnoreCase("message") == 0) {
               addMessage(ie, count);
            } else if (ie.getType().compareToIgnoreCase("separator") == 0) {
               addSeparator(ie, count);
            } else if (ie.getType().compareToIgnoreCase("string") == 0) {
               addStringInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("integer") == 0) {
               addIntegerInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("boolean") == 0) {
               addBooleanInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("directory") == 0) {
               addDirectoryInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("choice") == 0) {
               addChoiceInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("displayfile") == 0) {
               addDisplayFile(ie, count);
            }
         }

         //
         // append dialog type dependent buttons
         //
         if (dialogtype.compareToIgnoreCase("dialog") == 0) {

            //
            // panel for ok and cancel
            //
            Object panel2 = create("panel");

            //
            // setting layout attributes
            //
            setInteger(panel2, "colspan", columnsDialog);
            setInteger(panel2, "columns", 2);

            //
            // add this panel
            //
            add(panel, panel2);

            //
            // add ok button
            //
            Object obj = create("button");
            setString(obj, "text", "OK");
            setMethod(obj, "action", "quitOK", this, this);
            setInteger(obj, "weightx", 1);
            setChoice(obj, "halign", "center");
            add(panel2, obj);

            //
            // add cancel button
            //
            obj = create("button");
            setString(obj, "text", "Cancel");
            setMethod(obj, "action", "quitCancel", this, this);
            setInteger(obj, "weightx", 1);
            setChoice(obj, "halign", "center");
            add(panel2, obj);

         } else {

            //
            // add only ok button
            //
            Object obj = create("button");
            setString(obj, "text", "OK");
            setMethod(obj, "action", "quitCancel", this, this);
            setInteger(obj, "weightx", 1);
            setChoice(obj, "halign", "center");
            add(panel, obj);
         }

         //
         // start
         //
         Dimension di = getPreferredSize();
         // The preferred size is taken only after every widget has been added, so the frame fits
         // the full content.
         fl = new FrameLauncher(title, this, di.width, di.height);
         fl.setResizable(false);
      }

      //
      // action handler for OK button
      //
      public void quitOK() {

         //
         // transfer values from inputs and widgets
         //
         int count = 0;
         // This reads the enclosing task's inputentries, not the constructor argument. Widgets are
         // looked up by the same 1-based position numbering used when they were created.
         for (Iterator iter = inputentries.iterator(); iter.hasNext();) {

            //
            // get current inputentry
            //
            InputEntry ie = (InputEntry) iter.next();

            count++;

            //
            // take object type following
            //
            if (ie.getType().compareToIgnoreCase("string") == 0) {
               getStringInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("integer") == 0) {
               getIntegerInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("boolean") == 0) {
               getBooleanInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("choice") == 0) {
               getChoiceInput(ie, count);
            } else if (ie.getType().compareToIgnoreCase("directory") == 0) {
               getDirectoryInput(ie, count);
            }
         }

         //
         // signals main loop that the return properties should be set
         //
         exitReason = 1;

         removeAll(panel);
         fl.dispose();
         fl = null;
      }

      //
      // action handler for Cancel button
      //
      public void quitCancel() {

         //
         // signals main loop that the dialog was cancelled,
         // the input values are not transferred from the widgets
         //
         exitReason = 2;
         removeAll(panel);
         fl.dispose();
         fl = null;
      }

      //
      // add message widget
      //
      private void addMessage(InputEntry entry, int count) {

         //
         // take a label to display the message
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setInteger(obj, "colspan", 3);
         setBoolean(obj, "enabled", entry.getEnabled());
         setChoice(obj, "alignment", "center");
         add(panel, obj);
      }

      //
      // add a spaceholder
      //
      private void addSeparator(InputEntry entry, int count) {

         //
         // take a separator as graphical splitter
         //
         Object obj = create("separator");
         setInteger(obj, "colspan", 3);
         add(panel, obj);
      }

      //
      // add widgets for string input
      //
      private void addStringInput(InputEntry entry, int count) {

         //
         // take a label for the description
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // take a textfield for the string value
         //
         obj = create("textfield");
         setInteger(obj, "colspan", 2);
         setInteger(obj, "columns", 10);
         setString(obj, "name", "string_" + count);
         setString(obj, "text", entry.getValue());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);
      }

      //
      // add widgets for integer input
      //
      private void addIntegerInput(InputEntry entry, int count) {

         //
         // take a label for the description
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // take a numeric counting field
         //
         obj = create("spinbox");
         setInteger(obj, "colspan", 2);
         setString(obj, "name", "integer_" + count);
         setString(obj, "text", entry.getValue());
         setInteger(obj, "columns", 6);
         setChoice(obj, "halign", "left");
         setInteger(obj, "minimum", Integer.parseInt(entry.getMinimum()));
         setInteger(obj, "maximum", Integer.parseInt(entry.getMaximum()));
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);
      }

      //
      // add widgets for boolean input
      //
      private void addBooleanInput(InputEntry entry, int count) {

         //
         // again a label for the description
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // a checkbox as typical boolean widget
         //
         obj = create("checkbox");
         setInteger(obj, "colspan", 2);
         setString(obj, "name", "boolean_" + count);
         // Starts unchecked and is checked only for "on", "true" or "yes", in any case. For
         // example, "Yes" shows checked and is written back as "on" after OK.
         setBoolean(obj, "selected", false);
         setBoolean(obj, "enabled", entry.getEnabled());

         String value = entry.getValue();
         if ((value.compareToIgnoreCase("on") == 0)
                 || (value.compareToIgnoreCase("true") == 0)
                 || (value.compareToIgnoreCase("yes") == 0)) {
            setBoolean(obj, "selected", true);
         }
         add(panel, obj);
      }

      //
      // add widgets for choice input
      //
      private void addChoiceInput(InputEntry entry, int count) {

         //
         // again a label for the description
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // take to a combobox as typical choice widget
         //
         obj = create("combobox");
         setInteger(obj, "colspan", 2);
         setString(obj, "name", "choice_" + count);
         setBoolean(obj, "editable", false);
         setChoice(obj, "halign", "left");
         setInteger(obj, "weightx", 1);
         setBoolean(obj, "enabled", entry.getEnabled());

         //
         // read possible choices, split by ":"
         //
         StringTokenizer st = new StringTokenizer(entry.getChoice(), ":");

         //
         // append possible choices
         //
         while (st.hasMoreTokens()) {
            Object chobj = create("choice");
            String tok = st.nextToken();
            setString(chobj, "text", tok);
            // Preselects a choice that matches the entry's value ignoring case. The choice's own
            // spelling is shown, so a value "DEBUG" with choices "debug:release" selects and later
            // returns "debug".
            if (tok.compareToIgnoreCase(entry.getValue()) == 0) {
               setString(obj, "text", tok);
            }
            add(obj, chobj);
         }
         add(panel, obj);
      }

      //
      // add widgets for directory input
      //
      private void addDirectoryInput(InputEntry entry, int count) {

         //
         // label for the description
         //
         Object obj = create("label");
         setString(obj, "text", entry.getText());
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // textfield for the directory value
         //
         obj = create("textfield");
         setString(obj, "name", "directory_" + count);
         setString(obj, "text", entry.getValue());
         setInteger(obj, "columns", 20);
         setBoolean(obj, "enabled", entry.getEnabled());
         add(panel, obj);

         //
         // the "..." button opens a directory select dialog
         //
         obj = create("button");
         setString(obj, "text", "...");
         setString(obj, "name", count + "");
         setBoolean(obj, "enabled", entry.getEnabled());
         setMethod(obj, "action", "selectDirectory(this)", this, this);
         add(panel, obj);

      }

      //
      // add widgets to display a file
      //
      private void addDisplayFile(InputEntry entry, int count) {

         StringBuffer tmp = new StringBuffer();
         int w = 10;
         int lines = 0;

         //
         // read all lines of file in one buffer
         //
         try {
            // Each line is appended with "\n", and w tracks the longest line with a floor of 10.
            // For lines "ab" and "cdefghijklmn", w becomes 12.
            BufferedReader in = new BufferedReader(new FileReader(entry.getFile()));
            for (; in.ready(); lines++) {
               String str = in.readLine();
               tmp.append(str + "\n");
               w = (str.length() > w) ? str.length() : w;
            }
            in.close();
         } catch (Exception e) {
            System.err.println(e.getMessage());
            return;
         }

         //
         // take a textarea to fill this object
         //
         Object obj = create("textarea");
         setFont(obj, new Font("Courier", Font.PLAIN, 12));
         setBoolean(obj, "editable", false);
         // Drops the final appended "\n". An empty file gives an empty text.
         setString(obj, "text", (tmp.length() > 0) ? tmp.substring(0, tmp.length() - 1) : "");
         setInteger(obj, "columns", w);
         // Visible height is capped at 20 rows; longer files have to be scrolled.
         setInteger(obj, "rows", (lines > 20) ? 20 : lines);
         add(panel, obj);
      }

      //
      // retrieve the string values ( textfields)
      //
      private void getStringInput(InputEntry entry, int count) {

         Object obj = find("string_" + count);
         if (obj == null) {
            return;
         }
         entry.setValue(getString(obj, "text"));
      }

      //
      // retrieve the integer values ( spinboxes)
      //
      private void getIntegerInput(InputEntry entry, int count) {

         Object obj = find("integer_" + count);
         if (obj == null) {
            return;
         }
         entry.setValue(getString(obj, "text"));
      }

      //
      // retrieve the boolean values ( checkboxes)
      //
      private void getBooleanInput(InputEntry entry, int count) {

         Object obj = find("boolean_" + count);
         if (obj == null) {
            return;
         }
         // Booleans always come back as "on" or "off", whatever spelling the initial value used.
         entry.setValue((getBoolean(obj, "selected")) ? "on" : "off");
      }

      //
      // retrieve the choice values ( comboboxes)
      //
      private void getChoiceInput(InputEntry entry, int count) {

         Object obj = find("choice_" + count);
         if (obj == null) {
            return;
         }
         entry.setValue(getString(obj, "text"));
      }

      //
      // retrieve the directory values ( textfields)
      //
      private void getDirectoryInput(InputEntry entry, int count) {

         Object obj = find("directory_" + count);
         if (obj == null) {
            return;
         }
         // Backslashes become forward slashes, so "C:\work\src" is stored as "C:/work/src".
         entry.setValue(getString(obj, "text").replace('\\', '/'));
      }

      //
      // action handler to select a directory
      //
      public void selectDirectory(Object button) {
         // The button's name holds the entry number, e.g. "4", which selects the field
         // "directory_4". The chooser starts at that field's current path.
         Object obj = find("directory_" + getString(button, "name"));
         File fi = new File(getString(obj, "text"));
         JFileChooser filechooser = new JFileChooser(fi);
         filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         if (filechooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            setString(obj, "text", filechooser.getSelectedFile().getAbsolutePath());
         }
      }
   }

   //********************************** Attributes ***************************************/

   //
   // storage for all dialog entries
   //
   private Vector inputentries = new Vector(3);

   //
   // dumpEntries() can be activated with the verbose attribute in ant task
   //
   private boolean verbose = false;

   // set by title attribute
   private String title = "Dialog";

   //
   // dialog type
   //
   private String type = "dialog";

   //
   // only type=displayfile
   //
   private File file;

   //********************************** Methods ***************************************/

   /**
    * Set method for <code>title</code> attribute from the ant task.
    * 
    * @param title tilte of the dialog box
    */
   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Set method to set the dialog box type.
    * 
    * @param type
    */
   public void setType(String type) {
      this.type = type;
   }

   /**
    * Set method to define a filename in case of a display type
    * 
    * @param file input File
    */
   public void setFile(File file) {
      this.file = file;
   }

   /**
    * Set method for the verbose attribute. When activated, all specified entries were printed out with
    * dumpEntries() bevore the dialog will be displayed.
    * 
    * @param verb
    */
   public void setVerbose(boolean verb) {
      verbose = verb;
   }

   /**
    * The accessor method to check verbose mode
    * 
    * @return true in verbose mode
    */
   public boolean isVerbose() {
      return verbose;
   }

   /**
    * This is the createMethod for nested tags. It creates a new instance of the class InputEntry which
    * closely matches the nested metadata and then stores it in the inputentries member.
    * 
    * @return the created InputEntry
    * @see InputEntry
    */
   public InputEntry createInput() {

      InputEntry result = new InputEntry();
      inputentries.add(result);
      return result;
   }

   /**
    * Execution phase of the dialog task.
    * <ol>
    * <li>check the tasks preconditions,</li>
    * <li>dump the specified entries in verbose mode,</li>
    * <li>show the dialog box,</li>
    * <li>save the result of the dialog entries as properties.</li>
    * </ol>
    */
   public void execute() throws BuildException {

      //
      // check for ant task preconditions
      //
      if (!preconditions()) {
         // Failed preconditions end the task quietly, after the problems are printed to stderr,
         // without raising a BuildException.
         return;
      }

      //
      // dump all entries in verbose mode
      //
      if (isVerbose()) {
         dumpEntries();
      }

      //
      // show the dialog and wait until it is closed
      //
      AntDialog dialog = new AntDialog(inputentries, type);
      while (dialog.exitReason == 0) {
         try {
            Thread.sleep(100);
         } catch (Exception e) {
            // do nothing
         }
      }

      //
      // according to exit reason
      //
      switch (dialog.exitReason) {

         //
         // if ok button was pressed
         //
         case 1:
            addProperty("dialog.exitreason", "ok");
            break;

         //
         // if cancel button was pressed
         //
         case 2:
            addProperty("dialog.exitreason", "cancel");
            break;

         default:
            break;
      }

      //
      // add each input entry as property
      //
      Iterator iter = inputentries.iterator();
      while (iter.hasNext()) {

         //
         // current input entry
         //
         InputEntry ie = (InputEntry) iter.next();

         addProperty(ie.getProperty(), ie.getValue());
      }
   }

   /**
    * Check that
    * 
    * <ul>
    * <li>there is at least one entries specified</li>
    * <li>a project has been set</li>
    * <li>in case of type=displayfile a filename has been set</li>
    * </ul>
    * 
    * @return true if all conditions are met
    * @throws BuildException
    */
   private boolean preconditions() throws BuildException {

      boolean result = true;
      int count = 0;

      // All checks run before returning, so every problem is reported, not just the first.
      for (Iterator iter = inputentries.iterator(); iter.hasNext();) {

         //
         // current input entry
         //
         InputEntry ie = (InputEntry) iter.next();

         count++;

         // A "message" dialog may hold only "message" and "separator" entries.
         if ((type.compareToIgnoreCase("message") == 0)
                 && (ie.getType().compareToIgnoreCase("message") != 0)
                 && (ie.getType().compareToIgnoreCase("separator") != 0)) {
            result = false;
            System.err.println("Wrong input type for dialog type 'message'");
         }
      }

      // "displayfile" needs no declared entries because one is added below.
      if ((count == 0) && (type.compareToIgnoreCase("displayfile") != 0)) {
         System.err.println("No inputentries specified !");
         result = false;
      }

      if (getProject() == null) {
         System.err.println("No project has been set !");
         result = false;
      }

      if (type.compareToIgnoreCase("displayfile") == 0) {
         if (file == null) {
            System.err.println("No file has been set !");
            result = false;
         } else {
            // This adds an entry for the file to inputentries as a side effect. Running the check
            // a second time on the same task adds a duplicate.
            InputEntry ie = createInput();
            ie.setType("displayfile");
            ie.setFile(file);
         }
      }

      return result;
   }

   /**
    * This method dumps all specified entries to standard output.
    */
   private void dumpEntries() {

      System.out.println("Title: " + title);
      System.out.println("Entries: " + inputentries.size());

      //
      // dump for each input entry
      //
      Iterator iter = inputentries.iterator();
      while (iter.hasNext()) {

         //
         // the current input entry
         //
         InputEntry ie = (InputEntry) iter.next();

         //
         // dump for this entries following attributes
         //
         System.out.println("====================");
         System.out.println("Property....: \"" + ie.getProperty() + "\"");
         System.out.println("Description.: \"" + ie.getText() + "\"");
         System.out.println("Type........: \"" + ie.getType() + "\"");
         System.out.println("Value.......: \"" + ie.getValue() + "\"");
      }
      System.out.println("====================");
   }

   /**
    * This Method creates a new property to the current project.
    * 
    * @param name  name of the property to add
    * @param value value of this property
    */
   private void addProperty(String name, String value) {

      // New names go through setNewProperty. An existing name is overwritten with setProperty, so
      // the dialog result replaces an earlier value.
      if (getProject().getProperty(name) == null) {
         getProject().setNewProperty(name, value);
      } else {
         getProject().setProperty(name, value);
      }
   }
}
