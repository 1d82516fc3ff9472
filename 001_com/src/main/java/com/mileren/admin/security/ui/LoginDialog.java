/*
 * Collects a user name and password in a modal dialog and logs in with them before the dialog
 * closes. OK, or Enter in either field, runs isDataValid, which copies the field contents into
 * _loginName and _password and rejects blank input. performLogin then wraps them in a
 * DefaultCredentialsProvider and logs in through SecurityServicesRepository. When a ServiceItem
 * was supplied, it also logs in to that service. Only a successful login sets isOkPressed and
 * hides the dialog, while Cancel or closing the window clears the flag. After setVisible(true)
 * returns, callers check isOKPressed and read getLoginName and getPassword.
 */
package com.mileren.admin.security.ui;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.jini.core.lookup.ServiceItem;

public class LoginDialog extends EscapeDialog implements ActionListener {

    private JTextField _loginNameField;

    private JPasswordField _passwordFiled;

    private JButton _okButton;

    private JButton _cancelButton;

    /**
     * Also used as the fields' maximum size, so the horizontal BoxLayout rows keep the fields 23
     * pixels high.
     */
    private Dimension _componentSize = new Dimension( 450, 23 );

    /**
     * The fixed label width keeps the two input fields lined up.
     */
    private Dimension _labelSize = new Dimension( 76, 22 );

    /**
     * One listener instance is shared by both text fields.
     */
    private MyKeyListsner _keyListener = new MyKeyListsner();

    /**
     * Holds the text from the last OK attempt. The name starts as "", but the password stays null
     * until OK is first pressed.
     */
    private String _loginName = "";

    private String _password;

    private ServiceItem _serviceItem;

    private Component _parentComponent;

    /**
     * Becomes true only after performLogin succeeds. It is read by the windowClosed handler and by
     * isOKPressed.
     */
    private boolean isOkPressed = false;


    final static Logger LOGGER = Logger.getLogger( "com.mileren.admin.ui" );


    private static String TITLE = "Login";

    public LoginDialog( JFrame parentFrame ) {
        // A null ServiceItem means only the repository-wide login is performed.
        this( parentFrame, null );
    }

    public LoginDialog( JFrame parentFrame, ServiceItem serviceItem ) {
        super( parentFrame, TITLE, true );
        // The parent is kept only so the dialog can be centered on it.
        _parentComponent = parentFrame;
        _serviceItem = serviceItem;
        init();
    }

    public LoginDialog( JDialog parentDialog ) {
        this( parentDialog, null );
    }

    public LoginDialog( JDialog parentDialog, ServiceItem serviceItem ) {
        super( parentDialog, TITLE, true );
        _serviceItem = serviceItem;
        _parentComponent = parentDialog;
        init();
    }

    private void init() {
        _loginNameField = new JTextField();
        _passwordFiled = new JPasswordField();
        Container contentContainer = getContentPane();
        final Box loginNameBox = createLoginNameBox();
        final Box passwordBox = createPasswordBox();
        final Box buttonsBox = createButtonsBox();
        final Box centerBox = new Box( BoxLayout.Y_AXIS );
        centerBox.add( loginNameBox );
        centerBox.add( passwordBox );
        centerBox.add( new JSeparator( SwingConstants.HORIZONTAL ) );
        centerBox.setBorder( BorderFactory.createEmptyBorder( 3, 3, 0, 3 ) );
        buttonsBox.setBorder( BorderFactory.createEmptyBorder( 0, 3, 5, 3 ) );
        contentContainer.add( centerBox, BorderLayout.CENTER );
        contentContainer.add( buttonsBox, BorderLayout.SOUTH );
        // Closing the window any way other than OK counts as a cancel. windowClosed also fires
        // after a successful OK, but isOkPressed is set before the dialog is hidden, so this path
        // cancels only when OK was not pressed.
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent windowEvent ) {
                performCancel();
            }

            public void windowClosed( WindowEvent windowEvent ) {
                if ( !isOkPressed ) {
                    performCancel();
                }
            }
        } );
        // pack() lays out the components, then setSize fixes the dialog at 295 by 160 regardless
        // of preferred sizes. The dialog is centered on the parent only after that, so the
        // centering uses the final size.
        pack();
        this.setResizable( false );
        this.setSize( 295, 160 );
        this.setLocationRelativeTo( _parentComponent );
    }

    private Box createLoginNameBox() {
        final JLabel loginNameLabel = new JLabel( "User Name:" );
        _loginNameField = new JTextField();
        final Box horizontalBox = new Box( BoxLayout.X_AXIS );
        loginNameLabel.setPreferredSize( _labelSize );
        loginNameLabel.setMinimumSize( _labelSize );
        _loginNameField.setPreferredSize( _componentSize );
        _loginNameField.setMaximumSize( _componentSize );
        _loginNameField.addKeyListener( _keyListener );
        horizontalBox.add( loginNameLabel );
        horizontalBox.add( Box.createHorizontalStrut( 20 ) );
        horizontalBox.add( _loginNameField );
        return horizontalBox;
    }

    private Box createPasswordBox() {
        final JLabel passwordLabel = new JLabel( "Password:" );
        passwordLabel.setPreferredSize( _labelSize );
        passwordLabel.setMinimumSize( _labelSize );
        _passwordFiled = new JPasswordField();
        _passwordFiled.setPreferredSize( _componentSize );
        _passwordFiled.setMaximumSize( _componentSize );
        _passwordFiled.addKeyListener( _keyListener );
        final Box horizontalBox = new Box( BoxLayout.X_AXIS );
        horizontalBox.add( passwordLabel );
        horizontalBox.add( Box.createHorizontalStrut( 20 ) );
        horizontalBox.add( _passwordFiled );
        return horizontalBox;
    }

    private Box createButtonsBox() {
        final Box horizontalBox = new Box( BoxLayout.X_AXIS );
        _okButton = new JButton( "OK" );
        _cancelButton = new JButton( "Cancel" );
        _okButton.setMnemonic( 'O' );
        _cancelButton.setMnemonic( 'C' );
        final Dimension buttonSize = new Dimension( 60, 22 );
        _okButton.setPreferredSize( buttonSize );
        _cancelButton.setPreferredSize( buttonSize );
        _okButton.setMinimumSize( buttonSize );
        _cancelButton.setMinimumSize( buttonSize );
        _okButton.addActionListener( this );
        _cancelButton.addActionListener( this );
        // Glue on both sides centers the two buttons, with 15 pixels between them.
        horizontalBox.add( Box.createHorizontalGlue() );
        horizontalBox.add( _okButton );
        horizontalBox.add( Box.createHorizontalStrut( 15 ) );
        horizontalBox.add( _cancelButton );
        horizontalBox.add( Box.createHorizontalGlue() );
        return horizontalBox;
    }


    /**
     * Events come only from the two buttons, which are matched by identity.
     */
    public void actionPerformed( ActionEvent e ) {
        if ( e.getSource() == _okButton ) {
            performOk();
        } else if ( e.getSource() == _cancelButton ) {
            performCancel();
        }
    }

    /**
     * Clears the OK flag and hides the modal dialog, which returns control to the code that showed
     * it.
     */
    private void performCancel() {
        isOkPressed = false;
        setVisible( false );
    }

    public boolean isOKPressed() {
        return isOkPressed;
    }

    /**
     * Shows a wait cursor while the login blocks, and the finally block restores the normal cursor
     * even if the login throws. Rejected input or a failed login leaves the dialog open and
     * isOkPressed unchanged.
     */
    private void performOk() {
        if ( isDataValid() ) {
            try {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                if ( performLogin() ) {
                    isOkPressed = true;
                    setVisible( false );
                }
            } finally {
                setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
            }
        }
    }

    private boolean performLogin() {
        // Both logins use this same credentials object, built from the values captured by
        // isDataValid.
        CredentialsProvider credentialsProvider = new DefaultCredentialsProvider( _loginName, _password );
        try {
            SecurityServicesRepository.getInstance().login( credentialsProvider );
        } catch ( Exception e ) {
            // A failure is logged at SEVERE and shown to the user with the exception text in red,
            // using Swing's HTML rendering in the label. Returning false keeps the dialog open for
            // another try.
            if ( LOGGER.isLoggable( Level.SEVERE ) )
                LOGGER.log( Level.SEVERE, e.toString(), e );
            JOptionPane.showMessageDialog( this,
                                           "<HTML>Failed to login due to <FONT color=\"red\">" + e.toString() + "</FONT></HTML>",
                                           "Login",
                                           JOptionPane.WARNING_MESSAGE );
            return false;
        }
        // The per-service login runs only after the general login has succeeded.
        if ( _serviceItem != null ) {
            SecurityServicesRepository.getInstance().login( _serviceItem, credentialsProvider );
        }
        return true;
    }

    private boolean isDataValid() {

        // The values are stored before validation, so the getters reflect the latest attempt even
        // when it is rejected.
        _loginName = _loginNameField.getText();
        _password = String.valueOf( _passwordFiled.getPassword() );
        // The message names whichever of the two values JSpaceUtilities.isEmpty reports as empty,
        // or names both.
        if ( JSpaceUtilities.isEmpty( _loginName, true ) || JSpaceUtilities.isEmpty( _password, true ) ) {

            String messagePrefix = "Unable to continue. ";
            String message = null;
            if ( JSpaceUtilities.isEmpty( _loginName, true ) && JSpaceUtilities.isEmpty( _password, true ) ) {
                message = "Unable to continue. Please provide both user name and password.";
            } else if ( JSpaceUtilities.isEmpty( _loginName, true ) ) {
                message = "Unable to continue. Please provide user name.";
            } else {
                message = "Unable to continue. Please provide password.";
            }
            JOptionPane.showMessageDialog( this, message, TITLE, JOptionPane.INFORMATION_MESSAGE );
            return false;
        } else {

            return true;
        }
    }

    /**
     * The Specific key Listener
     */
    private class MyKeyListsner extends KeyAdapter {

        /**
         * Behavior when Enter Key is pressed
         */
        public void keyPressed( KeyEvent keyEvent ) {
            // Enter in either field acts as the OK button, including validation and login.
            if ( keyEvent.getKeyCode() == KeyEvent.VK_ENTER ) {
                performOk();
            }
        }
    }

    public String getLoginName() {
        return _loginName;
    }

    public String getPassword() {
        return _password;
    }
}
