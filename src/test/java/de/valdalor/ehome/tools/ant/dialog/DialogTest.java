/*
 * Drives the Ant dialog task end to end through its Thinlet window. Each test starts a target from
 * dialog.xml on a daemon thread with start, because the task blocks until its window closes. The
 * test thread then polls for the window with waitForDialog, changes widgets on the Swing event
 * thread and presses a button through Thinlet's non-public invoke method. Once the target's
 * FutureTask completes within ten seconds, the assertions read properties, output and the error
 * log from the shared BuildFileRule, which setUp reconfigures before every test.
 */
package de.valdalor.ehome.tools.ant.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.apache.tools.ant.BuildFileRule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * Runs the dialog task as Ant loads it from src/test/resources/dialog.xml, works its window through
 * Thinlet and reads the resulting properties and output.
 */
public class DialogTest {

   @Rule
   public BuildFileRule rule = new BuildFileRule();

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() {
      rule.configureProject("src/test/resources/dialog.xml");
   }

   //********************************** Jobs ***************************************/

   @Test
   public void okSetsEachPropertyFromItsWidget() throws Exception {
      // Index 0 is OK, so every property takes the value its widget holds when the dialog closes,
      // including the edited name.
      editNameAndPress(0);

      assertEquals("ok", property("dialog.exitreason"));
      assertEquals("edited", property("name"));
      assertEquals("7", property("count"));
      assertEquals("on", property("debug"));
      assertEquals("debug", property("mode"));
      // After OK the directory comes back with forward slashes, while cancel keeps the initial
      // backslashed value, as the next test checks.
      assertEquals("C:/work/src", property("dir"));
      assertEquals("kept", property("fixed"));
   }

   @Test
   public void cancelKeepsTheInitialValues() throws Exception {
      // Index 1 is Cancel: the name field is edited before the press, yet the initial values stay.
      editNameAndPress(1);

      assertEquals("cancel", property("dialog.exitreason"));
      assertEquals("demo", property("name"));
      assertEquals("Yes", property("debug"));
      assertEquals("DEBUG", property("mode"));
      assertEquals("C:\\work\\src", property("dir"));
   }

   @Test
   public void directoryChooserFillsItsField() throws Exception {
      File folder = tmp.newFolder("chosen");
      FutureTask<Void> run = start("inputs");
      Dialog.AntDialog dialog = waitForDialog();
      // Pressing this widget opens a JFileChooser in a separate JDialog. The probe searches the
      // first showing JDialog and returns null until the chooser is found, so polling continues.
      press(dialog, dialog.find("7"));
      JFileChooser chooser = waitFor(() -> {
         for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
               return findChooser(w);
            }
         }
         return null;
      });
      // The chooser is a Swing component, so selecting and approving run on the event thread.
      EventQueue.invokeAndWait(() -> {
         chooser.setSelectedFile(folder);
         chooser.approveSelection();
      });
      Object field = dialog.find("directory_7");
      // The field is filled after approval rather than at once, so OK is pressed only when its
      // text equals the chosen path; pressing sooner could store the old directory.
      waitFor(() -> folder.getPath().equals(dialog.getString(field, "text")) ? field : null);
      press(dialog, dialogButton(dialog, 0));
      run.get(10, TimeUnit.SECONDS);

      assertEquals(folder.getPath(), property("dir"));
   }

   @Test
   public void messageBoxClosesWithCancelAndRefusesInputs() throws Exception {
      FutureTask<Void> run = start("message");
      Dialog.AntDialog dialog = waitForDialog();
      // In a message box the last panel item is the OK button, yet closing with it still sets the
      // exit reason to cancel.
      Object[] items = dialog.getItems(dialog.panel);
      assertEquals("OK", dialog.getString(items[items.length - 1], "text"));
      press(dialog, items[items.length - 1]);
      run.get(10, TimeUnit.SECONDS);
      assertEquals("cancel", property("dialog.exitreason"));

      // This target is expected to write an error instead of opening a window, so its FutureTask
      // is awaited directly.
      start("message-with-string").get(10, TimeUnit.SECONDS);
      assertTrue(rule.getError().contains("Wrong input type for dialog type 'message'"));
   }

   @Test
   public void fileViewerShowsTheFile() throws Exception {
      File notes = tmp.newFile("notes.txt");
      Files.write(notes.toPath(), "first line\nsecond line\n".getBytes());
      // The displayfile target takes the path of the file to show from the file property.
      rule.getProject().setProperty("file", notes.getPath());
      FutureTask<Void> run = start("displayfile");
      Dialog.AntDialog dialog = waitForDialog();
      // The trailing newline written to the file is absent from the text area's text.
      assertEquals("first line\nsecond line", dialog.getString(dialog.getItem(dialog.panel, 0), "text"));
      press(dialog, dialog.getItem(dialog.panel, 1));
      run.get(10, TimeUnit.SECONDS);

      start("displayfile-without-file").get(10, TimeUnit.SECONDS);
      assertTrue(rule.getError().contains("No file has been set !"));
   }

   @Test
   public void verboseDumpsEachEntry() throws Exception {
      editNameAndPress(1);

      String out = rule.getOutput();
      assertTrue(out, out.contains("Title: Inputs"));
      // Eight entries are dumped; for each one the property, description, type and value are
      // printed on padded lines.
      assertTrue(out, out.contains("Entries: 8"));
      assertTrue(out, out.contains("Property....: \"dir\"\nDescription.: \"Folder\"\n"
              + "Type........: \"directory\"\nValue.......: \"C:\\work\\src\"\n"));
   }

   @Test
   public void noInputIsReportedWithoutWindow() throws Exception {
      start("no-input").get(10, TimeUnit.SECONDS);
      assertTrue(rule.getError().contains("No inputentries specified !"));
      // No window was shown, so no exit reason was ever set.
      assertNull(property("dialog.exitreason"));
   }

   //********************************** Helpers ***************************************/

   // runs the target on its own thread, since the task waits until its window closes
   private FutureTask<Void> start(String target) {
      // Any exception from executeTarget is kept by the FutureTask and rethrown by get, wrapped in
      // an ExecutionException. The daemon flag keeps a dialog that never closes from holding the
      // JVM open.
      FutureTask<Void> run = new FutureTask<>(() -> rule.executeTarget(target), null);
      Thread thread = new Thread(run);
      thread.setDaemon(true);
      thread.start();
      return run;
   }

   // runs the "inputs" target, edits its string field and presses OK (0) or Cancel (1)
   private void editNameAndPress(int button) throws Exception {
      FutureTask<Void> run = start("inputs");
      Dialog.AntDialog dialog = waitForDialog();
      // The text is set on the event thread and completes before the press is queued.
      EventQueue.invokeAndWait(() -> dialog.setString(dialog.find("string_3"), "text", "edited"));
      press(dialog, dialogButton(dialog, button));
      run.get(10, TimeUnit.SECONDS);
   }

   private String property(String name) {
      return rule.getProject().getProperty(name);
   }

   // polls for at most 10 seconds until probe gives a value
   private static <T> T waitFor(Callable<T> probe) throws Exception {
      // 100 tries with 100 ms sleeps give the 10 second limit. fail throws, so the final return
      // null is never reached.
      for (int i = 0; i < 100; i++) {
         T result = probe.call();
         if (result != null) {
            return result;
         }
         Thread.sleep(100);
      }
      fail("nothing appeared within 10 seconds");
      return null;
   }

   private static Dialog.AntDialog waitForDialog() throws Exception {
      return waitFor(() -> {
         for (Frame frame : Frame.getFrames()) {
            if (frame instanceof FrameLauncher && frame.isShowing()) {
               // The AntDialog is the first component added to the FrameLauncher frame.
               return (Dialog.AntDialog) frame.getComponent(0);
            }
         }
         return null;
      });
   }

   // OK (0) or Cancel (1) of an input dialog: the last panel holds both
   private static Object dialogButton(Dialog.AntDialog dialog, int index) {
      Object[] items = dialog.getItems(dialog.panel);
      return dialog.getItem(items[items.length - 1], index);
   }

   // presses the button on the event thread through the action that Thinlet has bound to it
   private static void press(Thinlet thinlet, Object button) throws Exception {
      // invoke is not public, so reflection with setAccessible is used to run the widget's action
      // handler.
      Method invoke = Thinlet.class.getDeclaredMethod("invoke", Object.class, Object.class, String.class);
      invoke.setAccessible(true);
      // The press is queued without waiting for it. An exception inside it surfaces on the event
      // thread, not in the test, which notices only through its later waits and assertions.
      EventQueue.invokeLater(() -> {
         try {
            invoke.invoke(thinlet, button, null, "action");
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      });
   }

   /**
    * Searches the component tree depth first and returns the first JFileChooser found, or null.
    */
   private static JFileChooser findChooser(Container container) {
      for (Component c : container.getComponents()) {
         if (c instanceof JFileChooser) {
            return (JFileChooser) c;
         }
         if (c instanceof Container) {
            JFileChooser found = findChooser((Container) c);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }
}
