/*
 * Moves a service instance to another compute container while a modal progress dialog is shown,
 * and listens remotely for the outcome. The constructor exports this object so that its proxy can
 * be handed to the operational string manager's relocate call. That call brings back succeeded or
 * failed, and both close the dialog. relocate shows the dialog and runs doRelocate on a worker
 * thread. It stays blocked until the dialog is disposed, then refreshes repository data for both
 * hosts. The fields dialog and relocated are shared by the caller, the worker thread and the
 * remote callbacks.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.EmptyConfiguration;
import net.jini.core.lookup.ServiceID;
import net.jini.export.Exporter;
import net.jini.id.Uuid;

import org.jini.rio.config.ExporterConfig;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.Cybernode;

public class ServiceRelocationHelper 
	implements ServiceProvisionListener 
{
	Exporter exporter;
	
	/**
	 * Remote reference to this listener, given to the manager so provisioning results reach
	 * succeeded or failed.
	 */
	ServiceProvisionListener proxy;
	
	private JDialog dialog;
	
	/**
	 * Written by both doRelocate and the worker thread in relocate, and read by relocate after the
	 * dialog closes.
	 */
	boolean relocated;
	
	ImageIcon relocationIcon;
	
	private JFrame _parentFrame;
	
	static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	
	public ServiceRelocationHelper( JFrame parentFrame, Configuration config ) 
	{
		// A null configuration is replaced so the exporter lookup still runs against an empty
		// configuration.
		Configuration c = config == null ? EmptyConfiguration.INSTANCE : config;
		
		_parentFrame = parentFrame;
		
		try 
		{
			exporter = 
				ExporterConfig.getExporter(
				c, "com.mileren.admin.ui", "serviceProvisionListenerExporter");
		} 
		catch ( ConfigurationException e ) 
		{
			if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
		}
		try 
		{
			proxy = (ServiceProvisionListener) exporter.export( this );
		} 
		catch ( ExportException e ) 
		{
			if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, e.toString(), e);
		}
		
		relocationIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/relocate.gif");
	}
	
	
	/**
	 * Finds the running instance whose bean ID equals the record's service ID and asks the manager
	 * to move it to the target cybernode's instantiator. True means the request was issued; the
	 * final result arrives through the listener callbacks.
	 */
	boolean doRelocate(	ServiceRecord record, ServiceTreeTableModel.GSCHolder target ) 
	{
		ServiceElement sElem = record.getServiceElement();
		
		OperationalStringManager opMgr = 
			Repository.getInstance().getOperationalStringManager( sElem );
		
		if( opMgr != null ) 
		{
			relocated = false;
			
			try 
			{
				ServiceBeanInstance instance = null;
				ServiceBeanInstance[] instances = 
					opMgr.getServiceBeanInstances( sElem );
				
				for (int i = 0; i < instances.length; i++) 
				{
					if( instances[i].getServiceBeanID( ).equals( record.getServiceID( ) ) ) 
					{
						instance = instances[i];
						break;
					}
				}
				
				// Every failure path disposes the dialog, because relocate stays blocked in the
				// modal setVisible until it is gone.
				if( instance == null ) 
				{
					JOptionPane.showMessageDialog(
							dialog, 
							"<HTML>Relocation of service <B><font color=blue>" + 
								record.getPresentationName( ) +
							"</font></B> " + "failed, unknown instance</HTML>", 
							"Service Relocation Failure", 
							JOptionPane.ERROR_MESSAGE);
					
					relocated = false;
					
					if (dialog != null)
						dialog.dispose();
					
					return false;
				}
				
				Cybernode cybernode = target.cybernode;
				
				// The cast needs the target cybernode proxy to be a ServiceBeanInstantiator; a
				// ClassCastException lands in the catch below and is shown as an error.
				Uuid uuid = 
					((ServiceBeanInstantiator)cybernode).getInstantiatorUuid();
				
				// relocate
				opMgr.relocate( instance, proxy, uuid );
				
				relocated = true;
			} 
			catch ( Exception e ) 
			{
				// relocated keeps the false it was given at the start of this block.
				UIHelper.showError(e, "Relocating service to another GSC");
				if (dialog != null)
					dialog.dispose();
			}
		} 
		else 
		{
			JOptionPane.showMessageDialog(
					dialog, 
					"<HTML>Relocation of service <B><font color=blue>" + 
						record.getPresentationName( ) +
					"</font></B> " + "failed, unknown GSM</HTML>", "Service Relocation Failure", JOptionPane.ERROR_MESSAGE);
			if (dialog != null)
				dialog.dispose();
			
			relocated = false;
		}

		return relocated;
	}

	/**
	 * @see org.jini.rio.core.ServiceProvisionListener#succeeded(ServiceBeanInstance)
	 */
	public void succeeded(ServiceBeanInstance instance) throws RemoteException 
	{
		// Disposing the dialog ends the modal wait in relocate; a null check covers callbacks that
		// arrive after relocate has cleared the field.
		if (dialog != null)
			dialog.dispose();
	}

	/**
	 * @see org.jini.rio.core.ServiceProvisionListener#failed(ServiceElement, boolean)
	 */
	public void failed( ServiceElement sElem, boolean resubmitted) throws RemoteException 
	{
		// Shown even when dialog is already null, in which case the message has no parent window.
		JOptionPane.showMessageDialog(
			dialog, 
			"<HTML>Relocation of service <B><font color=blue>" + 
				sElem.getName( ) +
			"</font></B> " + "failed</HTML>", 
			"Service Relocation Failure", 
			JOptionPane.ERROR_MESSAGE);

		if (dialog != null)
			dialog.dispose();
	}
	
	boolean relocate( 
			final JFrame parentFrame, 
			final ServiceRecord record, 
			String sourceGSCPresentationName,
			final ServiceTreeTableModel.GSCHolder targetGSCHolder ) 
	{
		// Modal, so setVisible(true) below does not return until the dialog is disposed.
		dialog = new JDialog( parentFrame, "Service Relocation", true );
		final JPanel relocatePanel = new JPanel( new BorderLayout( 8, 8 ) );
		
		relocatePanel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout( new BoxLayout( labelPanel, BoxLayout.Y_AXIS ) );
		
		String from = record.getServiceElement().getName();
		String fromHostName = record.getHostName(); 
		
		String to = 
			targetGSCHolder.getPresentationName( false ); 
		
		String toHostName = targetGSCHolder.hostName; 
		
		String text = 
			"<html>Relocating service <B><font color=blue>" + from + "</font></B><br>" + 
					"From compute resource <font color=blue>" + sourceGSCPresentationName + "</font> " +
					"on host <font color=green>" + fromHostName + "</font><br>" + 
					"to compute resource <font color=blue>" + to + "</font> " +
					"on host <font color=green>" + toHostName + "</font></html>";
			
		JLabel label = new JLabel(text);			
		
		JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		progressBar.setIndeterminate(true);
		
		labelPanel.add(label);
		labelPanel.add(Box.createVerticalStrut(12));
		labelPanel.add(progressBar);

		JButton close = new JButton( "Close" );
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				dialog.getSize();
				dialog.dispose();
			}
		});

		JPanel bPanel = new JPanel();
		bPanel.add(close);

		JLabel imageLabel = new JLabel(relocationIcon);
		
		relocatePanel.add( labelPanel, BorderLayout.CENTER	);
		relocatePanel.add( imageLabel, BorderLayout.WEST 	);		

		dialog.getContentPane().add( relocatePanel );
		int width = 470;
		int height = 165;
		
		dialog.pack();
		// Fixed size after pack, centred by hand: on a 1920x1080 screen x = 960 - 235 = 725 and y
		// = 540 - 82 = 458, since 165/2 truncates to 82.
		dialog.setSize( width, height );
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthLoc = screenSize.width / 2 - width/2; 
		int heightLoc = screenSize.height / 2 - height/2;
		dialog.setLocation(widthLoc, heightLoc);

		// The relocation call runs on a separate thread because this thread is about to block
		// inside the modal dialog.
		Thread t = new Thread( new Runnable() 
		{
			public void run()
			{
				relocated = doRelocate( record, targetGSCHolder );
			}
		});

		t.start();
		
		// Blocks until the dialog is disposed by a callback, an error path in doRelocate or the
		// Close button.
		dialog.setVisible(true);
		
		try 
		{
			// Pauses one second before the repository refresh; an interrupt only shortens the
			// pause.
			Thread.sleep(1000);
		} 
		catch ( InterruptedException ignore ) 
		{
			// intentional ignore exception
		}
		
		// Rebuilds the record's service ID as a Jini ServiceID with the same 128 bits.
		ServiceID serviceID = new ServiceID(record.getServiceID().getMostSignificantBits(), 
				record.getServiceID().getLeastSignificantBits());
		
		String fromHostAddress = record.getHostAddress();
		
		// The source host's container data is refreshed with the moved service's ID, and the
		// target host's is refreshed with no ID.
		Repository.getInstance().updateGSC( fromHostAddress, serviceID );
		
		String targetHostAddress = targetGSCHolder.hostAddress;
		
		//add service to cybernode
		Repository.getInstance().updateGSC(targetHostAddress, null);		
		
		// Cleared so later callbacks skip dispose, and the next relocate builds a fresh dialog.
		dialog = null;
		
		// Returns whatever the worker had stored when the dialog closed, which is still false if
		// Close was pressed before doRelocate finished.
		return relocated;
	}
}
