package de.valdalor.ehome.tools.ant.dialog;

import java.io.File;

/**
 * This object keeps in one instance all metadata and the value for each input widget.
 */
public class InputEntry {

   //********************************** Attributes ***************************************/

   // define data type
   private String type;

   // this will be the resulting property name
   private String property;

   // this is the description for this entry
   private String text;

   // for input type='choice', this lists the possible entries
   private String choice;

   // for input type='displayfile', this is the filename
   private File file;

   // this contains the input value
   private String value;

   // for type='integer' this is the minimum value allowed
   private String minimum = "0";

   // for type='integer' this is the maximum value allowed
   private String maximum = "100";

   // if false, all elements of this entry are disabled
   private boolean enabled = true;

   //********************************** Methods ***************************************/

   /**
    * Creates an entry with empty property, text and value
    */
   public InputEntry() {
      // Empty strings keep getValue() non-null by default. An empty boolean value shows as
      // unchecked.
      property = "";
      text = "";
      value = "";
   }

   /**
    * Set method for data type
    * 
    * @param newtype date type as text
    */
   public void setType(String newtype) {
      type = newtype;
   }

   /**
    * Accessor method for data type
    * 
    * @return the data type
    */
   public String getType() {
      return type;
   }

   /**
    * Set method for the given property name
    * 
    * @param newprop the name of the property
    */
   public void setProperty(String newprop) {
      property = newprop;
   }

   /**
    * Accessor method for the given property name
    * 
    * @return the name of the property
    */
   public String getProperty() {
      return property;
   }

   /**
    * Set method for descriptive text
    * 
    * @param newtext the description
    */
   public void setText(String newtext) {
      text = newtext;
   }

   /**
    * Accessor method for descriptive text
    * 
    * @return descriptive text
    */
   public String getText() {
      return text;
   }

   /**
    * Set method for possible choices. Its only used by the type=choice
    * 
    * @param newChoice the possible choices separated by a colon
    */
   public void setChoice(String newChoice) {
      choice = newChoice;
   }

   /**
    * Accessor method for the possible choices. Its only used by the type=choice
    * 
    * @return the possible choices as string
    */
   public String getChoice() {
      return choice;
   }

   /**
    * Set method for file name. Its only used by the type=displayfile
    * 
    * @param newfile the filename
    */
   public void setFile(File newfile) {
      file = newfile;
   }

   /**
    * Accessor method for the file name
    * 
    * @return the file name
    */
   public File getFile() {
      return file;
   }

   /**
    * Set method for the value of the property
    * 
    * @param newval property value
    */
   public void setValue(String newval) {
      value = newval;
   }

   /**
    * Accessor method for the value of the property
    * 
    * @return property value
    */
   public String getValue() {
      return value;
   }

   /**
    * Set method for minimum value. Its only used by the type=integer
    * 
    * @param newval the minimum allowed value as text
    */
   public void setMinimum(String newval) {
      minimum = newval;
   }

   /**
    * Accessor method for the minimum value. Its only used by the type=integer
    * 
    * @return the minimum allowed value
    */
   public String getMinimum() {
      return minimum;
   }

   /**
    * Set method for maximum value. Its only used by the type=integer
    * 
    * @param newval the maxiumum allowed value as text
    */
   public void setMaximum(String newval) {
      maximum = newval;
   }

   /**
    * Accessor method for the maximum value. Its only used by the type=integer
    * 
    * @return the maxiumum allowed value
    */
   public String getMaximum() {
      return maximum;
   }

   /**
    * Set method to enables or disables all elements belonging to this property
    * 
    * @param newval true for enabled
    */
   public void setEnabled(boolean newval) {
      enabled = newval;
   }

   /**
    * Accessor method to read the enabled attribute
    * 
    * @return true if the object should be active
    */
   public boolean getEnabled() {
      return enabled;
   }
}
