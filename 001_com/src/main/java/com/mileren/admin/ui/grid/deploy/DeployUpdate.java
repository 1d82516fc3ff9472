/*
 * Lets the user replace a deployed operational string with a freshly parsed descriptor file and
 * sends it to the manager. If the opstring was loaded from an existing local file, the user is
 * asked whether to reload that file; Cancel aborts, while any other answer but Yes falls through
 * to a file chooser opened at path. The file is parsed with the configured lookup groups and a
 * default export jar. The update is sent only when the first parsed opstring keeps the same name;
 * otherwise an error dialog is shown.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.util.FilteredFileChooser;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.start.GSJiniSettings;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.opstring.OpStringLoader;

public class DeployUpdate {
    
    public static void exec(Component comp,
                            String path,
                            OperationalString opstring,
                            OperationalStringManager mgr) throws Exception {
        // Both arguments are checked before any dialog appears.
        if(opstring==null)
            throw new NullPointerException("deployment is null");
        if(mgr==null)
            throw new NullPointerException("mgr is null");
        // Check if deployment descriptor was deployed from 
        // a local file, and if so, offer to reload it
        URL url = opstring.loadedFrom();
        boolean useLoadedFrom=false;
        File f=null;
        if(url!=null) {
            try {
                String jvmVersion = System.getProperty("java.version");
                // On a version string containing "1.4", the URL's external form is used as the
                // path; otherwise it goes through URI. That conversion throws for bad syntax or
                // non-file URLs, and both cases are swallowed so that the chooser is used instead.
                if(jvmVersion.indexOf("1.4")!=-1) {
                    f = new File(url.toExternalForm());
                } else {
                    f = new File(new URI(url.toString()));
                }
                if(f.exists()) {
                    int answer = JOptionPane.showConfirmDialog(null, 
                      new StringBuilder()
                      .append("<html>Load the Deployment Descriptor from <br>[<font color=blue>")
                      .append(f.getAbsolutePath()).append("</font>")
                      .append("]?</html>").toString(), 
                      "Update Deployment Descriptor",
                      JOptionPane.YES_NO_CANCEL_OPTION);

                    // Closing the dialog returns neither Cancel nor Yes, so it behaves like No.
                    if(answer == JOptionPane.CANCEL_OPTION)
                      return;
                    if(answer == JOptionPane.YES_OPTION)
                      useLoadedFrom = true;
                }
            } catch (URISyntaxException swallow) {
            } catch (IllegalArgumentException swallow) {
            }
        }

        OpStringLoader opLoader = 
            new OpStringLoader(DeployUpdate.class.getClassLoader());
        String groups[] = GSJiniSettings.getGroups();
        if(groups!=null)
          opLoader.setDefaultGroups(groups);

        opLoader.setDefaultExportJars(new String[] {"gs-dl.jar"});

        if(!useLoadedFrom) {
          FilteredFileChooser xmlChooser =
        		new FilteredFileChooser(comp, new File(path), 
                  "Choose Deployment Descriptor", "OK", 
          			  ".xml");
          // When this yields null, nothing is parsed or updated.
          f = xmlChooser.getFile();
        }
        if(f!=null) {
          String name = opstring.getName();
          // Only the first opstring in the file is used.
          opstring = opLoader.parseOperationalString(f)[0];
          // Verify if new descriptor is for same opstring
          if(opstring.getName().equals(name)) {
              Map m = mgr.updateOperationalString(opstring);
              // A non-empty result map holds the manager's errors, which are shown to the user.
              if (!m.isEmpty()) {
            		UIHelper.showError(m, 
            					         "Updating Deployment Descriptor", 
            					         comp);
            	}
          } else {
            String message =
              new StringBuilder().append("<html>The deployment descriptor chosen [<font color=blue>")
              .append(opstring.getName()).append("</font>],<br>")
              .append("is a ").append("different name then the ")
              .append("deployment descriptor<br>")
              .append("you are trying to ").append("update [<font color=green>")
              .append(name).append("</font>].<br>")
              .append("Please select the correct deployment<br>")
              .append("descriptor document to update</html>").toString();
                String title = "Deployment Descriptor Selection Error";
                JOptionPane.showMessageDialog(comp, message, title, JOptionPane.ERROR_MESSAGE);

          }
        }
    }
}
