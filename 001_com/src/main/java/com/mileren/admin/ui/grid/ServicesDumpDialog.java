/*
 * Builds a non-modal Swing dialog where the user picks a zip path, an alphanumeric cause and dump
 * types, then gathers dumps from one or more providers into that zip. On Generate, the inputs are
 * validated and a background thread asks every provider to generate a dump in parallel. It keeps
 * successful results aligned with their wrappers and drops LUS entries whose pid matches a GSM
 * that failed authentication. The surviving results are queued on a single-thread executor, which
 * downloads each one into one shared ZipOutputStream while download callbacks advance a progress
 * bar measured in kilobytes. The last queued download closes the streams and re-enables Generate.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.dump.InternalDumpDownloadListener;
import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.dump.InternalDumpResult;
import com.mileren.security.AuthenticationException;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.jini.core.lookup.ServiceID;

/**
 * Displays a dialog for selecting location to save services dump to
 */

public class ServicesDumpDialog extends EscapeDialog implements ActionListener,
		InternalDumpDownloadListener {
	private JButton _executeButton;
	private JButton _closeButton;
	/**
	 * Static, so one chooser is shared by every dialog instance; it is created on the first browse
	 * click and reused afterwards.
	 */
	private static JFileChooser _fileChooser;
	protected JTextField _zipFilePathTextField = new JTextField();
	protected JTextField _causeTextField = new JTextField();
	/**
	 * Common height for labels, buttons and text fields; the browse button is a 22x22 square built
	 * from it.
	 */
	private final int _componentHeight = 22;
	private JCheckBox _threadsDumpCheckBox;
	private JCheckBox _networkDumpCheckBox;
	private JCheckBox _heapDumpCheckBox;
	private JCheckBox _logsDumpCheckBox;
	/**
	 * Unchecked and disabled in init when the single selected service lacks the MONITOR_PU
	 * permission.
	 */
	private JCheckBox _pusDumpCheckBox;

	// control components from the progress bar panel
	private JProgressBar _progressBar = new JProgressBar();
	private JLabel _explLabel = new JLabel();
	/**
	 * Set at the start of each download so that per-file messages from onDownload can name the
	 * service being downloaded.
	 */
	private String _curServiceName = "";
	/**
	 * Sum of all generated dumps' download sizes in whole kilobytes, replaced by a fresh counter
	 * on each Generate click; it becomes the progress maximum for the download phase.
	 */
	private AtomicInteger _fileSize;
	/**
	 * Counts successful generations across the parallel tasks; each task's incremented value
	 * becomes the bar value, so failed providers leave the bar short until it is forced to the
	 * provider count.
	 */
	private AtomicInteger _generateGlobalCounter;

	private static final String SERVICES_ARE_NOT_AVAILABLE_MESSAGE = "Dump cannot be generated because the required services are not available.";

	/**
	 * Running kilobyte count for the download phase, advanced by onDownload and zeroed by
	 * resetProgressBar before each run.
	 */
	private int _currentDownloadProgressValue = 0;

	// dump providers wrapper
	private DumpProviderWrapper[] _dumpProviderWrappers;

	// static size values
	private final Dimension _labelSize = new Dimension(160, _componentHeight);
	private final Dimension _buttonSize = new Dimension(90, _componentHeight);
	private final Dimension _textFieldSize = new Dimension(500,
			_componentHeight + 1);
	/**
	 * Letters and digits only; isDataValid applies it only to a non-empty cause.
	 */
	private final static Pattern causePattern = Pattern
			.compile("[0-9A-Za-z]*");
	
		
	// An Executor that provides methods to manage termination and
    // methods that can produce a Future for tracking progress of
    // one or more asynchronous tasks.
	private ExecutorService _executorService = Executors.newSingleThreadExecutor();

	
	
	private static final Logger LOGGER = Logger
	.getLogger("com.mileren.admin.ui");

	// defines dialog for generating ZIP file for services dump.
	public ServicesDumpDialog(final JFrame parentFrame,
			DumpProviderWrapper... dumpProviderWrappers) {
		// The false argument makes the dialog non-modal.
		super(parentFrame, false);
		// With one wrapper whose description is "Space", the title reads "Generate Space service
		// Dump"; with zero or several wrappers it is the generic title.
		if (dumpProviderWrappers.length == 1) {
			setTitle("Generate " + dumpProviderWrappers[0].getDescr()
					+ " service Dump");
		} else {
			setTitle("Generate Services Dump");
		}
		// Must be assigned before init, which reads the wrappers for the permission checks.
		_dumpProviderWrappers = dumpProviderWrappers;
		init();

		setLocationRelativeTo(parentFrame);
	}

	/**
	 * The options box must be built before the permission branch below, because that branch may
	 * disable _pusDumpCheckBox, which createDumpOptionsBox creates.
	 */
	private void init() {
		Container contentPane = getContentPane();
		Box buttonsBox = createButtonsBox();
		Box centralBox = new Box(BoxLayout.Y_AXIS);

		centralBox.add(Box.createVerticalStrut(3));
		centralBox.add(createZipFilePathBox());
		centralBox.add(Box.createVerticalStrut(5));
		centralBox.add(createCauseBox());
		centralBox.add(Box.createVerticalStrut(5));

		centralBox.add(createDumpOptionsBox());

		centralBox.add(Box.createVerticalStrut(15));
		_progressBarBox = createProgressBarBox();
		centralBox.add(_progressBarBox);
		// Stays hidden until processRetrievingDump shows it.
		_progressBarBox.setVisible(false);

		centralBox.add(Box.createVerticalStrut(45));
		centralBox.add(new JSeparator());

		// this command for shows security warning label
		if(hasSecuredNotAuthenticatedService()) {
			// at this point we have at least one permission missing.
			String cbText = "";
			// This branch runs only when some secured wrapper lacks a permission, so with a single
			// wrapper that wrapper is secured and its provider can be cast to SecuredService.
			if (_dumpProviderWrappers.length == 1) {
				boolean hasMonitorPUPermission = JSpaceUIUtils
						.hasPermittedPermission(
								(SecuredService) _dumpProviderWrappers[0]
										.getDumpProvider(),
								_dumpProviderWrappers[0].getServiceId(),
								MonitorAuthority.MonitorPrivilege.MONITOR_PU,
								true);
				if (!hasMonitorPUPermission) {
					// in case the processing unit permission is missing -
					// disable the "Processing Unit Dump" checkbox.
					_pusDumpCheckBox.setSelected(false);
					_pusDumpCheckBox.setEnabled(false);
				}

				cbText = "<HTML>You do not have sufficient permissions to generate a processing unit dump for the selected service. ";
			} else {
				cbText = "<HTML>You do not have sufficient permissions to generate the requested service dumps for (some of) the selected service.<BR>";
			}
			// The escaped angle brackets make the privilege names render with literal brackets
			// inside the HTML label.
			cbText += "This operation requires the <FONT color=\"blue\">&lt;"
					+ MonitorAuthority.MonitorPrivilege.MONITOR_JVM
					+ "&gt;</FONT> / <FONT color=\"blue\">&lt;"
					+ MonitorAuthority.MonitorPrivilege.MONITOR_PU
					+ "&gt;</FONT> permission(s).</HTML>";

			JLabel securityWarningLabel = new JLabel(cbText, IconsRepository
					.getInstance().getIcon(100),
					SwingConstants.LEADING);
			// show only one "title border" around the label.
			securityWarningLabel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(3, 3, 2, 3),
					BorderFactory.createTitledBorder("")));
			// Added in the north, above the central box, only when the warning applies.
			contentPane.add(securityWarningLabel, BorderLayout.NORTH);
		}

		contentPane.add(centralBox, BorderLayout.CENTER);
		contentPane.add(buttonsBox, BorderLayout.SOUTH);

		// due to an added security message
		if(hasSecuredNotAuthenticatedService()) {
			// The extra 50 pixels make room for the warning label; the permission check is
			// evaluated again here rather than reusing the earlier result.
			setSize(600, 410);
		} else { //regular size in case no authentication is required
			setSize(600, 360);
		}
	}

	/*
	 * Return whether we have at least one secured service that is not
	 * authenticated to it. User needs <I>Monitor JVM</I> and <I>Monitor
	 * PU</I> permission to generate a dump.
	 */
	private boolean hasSecuredNotAuthenticatedService() {
		// Stops at the first secured wrapper that lacks MONITOR_JVM or MONITOR_PU; unsecured
		// wrappers are skipped, so an empty or all-unsecured array yields false.
		boolean hasSecuredNotAuthenticatedService = false;
		for (DumpProviderWrapper dumpProviderWrapper : this._dumpProviderWrappers) {
			if (dumpProviderWrapper.isSecured()) {
				SecuredService securedService = (SecuredService) dumpProviderWrapper
						.getDumpProvider();
				ServiceID serviceId = dumpProviderWrapper.getServiceId();
				boolean hasMonitorJVMPermission = JSpaceUIUtils
						.hasPermittedPermission(securedService, serviceId,
								MonitorAuthority.MonitorPrivilege.MONITOR_JVM,
								true);
				boolean hasMonitorPUPermission = JSpaceUIUtils
						.hasPermittedPermission(securedService, serviceId,
								MonitorAuthority.MonitorPrivilege.MONITOR_PU,
								true);
				if (!hasMonitorJVMPermission || !hasMonitorPUPermission) {
					hasSecuredNotAuthenticatedService = true;
					break;
				}
			}
		}
		return hasSecuredNotAuthenticatedService;
	}


	/**
	 * Holds the label and bar built by createProgressBarBox; it is shown when generation starts or
	 * when there are no services.
	 */
	private Component _progressBarBox;

	/**
	 * Fixed sizes stop the label and bar from resizing as the message text changes.
	 */
	private Component createProgressBarBox() {
		Dimension labelSize = new Dimension(580, 20);
		Dimension progressBarSize = new Dimension(585, 20);

		_explLabel.setPreferredSize(labelSize);
		_explLabel.setMaximumSize(labelSize);
		_explLabel.setMinimumSize(labelSize);

		_progressBar.setPreferredSize(progressBarSize);
		_progressBar.setMaximumSize(progressBarSize);
		_progressBar.setMinimumSize(progressBarSize);

		Box vertBox = new Box(BoxLayout.Y_AXIS);

		Box labelBox = new Box(BoxLayout.X_AXIS);
		labelBox.add(Box.createHorizontalStrut(3));
		labelBox.add(_explLabel);
		labelBox.add(Box.createHorizontalGlue());

		Box progressBarBox = new Box(BoxLayout.X_AXIS);
		progressBarBox.add(Box.createHorizontalStrut(3));

		progressBarBox.add(_progressBar);
		progressBarBox.add(Box.createHorizontalStrut(3));

		vertBox.add(Box.createHorizontalStrut(2));
		vertBox.add(labelBox);
		vertBox.add(Box.createHorizontalStrut(2));
		vertBox.add(progressBarBox);
		vertBox.add(Box.createHorizontalStrut(2));

		// The minimum is set once here, while the maximum changes per phase: the provider count
		// during generation and total kilobytes during download.
		setProgressBarMinVal(0);
		return vertBox;
	}

	/**
	 * Thread, network, log and processing unit dumps are checked by default; heap is unchecked,
	 * and a note beside it warns of its cost.
	 */
	private Component createDumpOptionsBox() {
		Box logsDumpBox = new Box(BoxLayout.X_AXIS);
		Box threadsDumpBox = new Box(BoxLayout.X_AXIS);
		Box networkDumpBox = new Box(BoxLayout.X_AXIS);
		Box pusDumpBox = new Box(BoxLayout.X_AXIS);
		Box heapDumpBox = new Box(BoxLayout.X_AXIS);

		_threadsDumpCheckBox = new JCheckBox("JVM Thread Dump", true);
		_networkDumpCheckBox = new JCheckBox("Network Dump", true);
		_logsDumpCheckBox = new JCheckBox("Log Dump", true);
		_pusDumpCheckBox = new JCheckBox("Processing Unit Dump", true);
		_heapDumpCheckBox = new JCheckBox("JVM Heap Dump", false);

		JLabel heapDumpExplanationLabel = new JLabel(
				"(Note that this operation consumes a lot of resources and may take a while to complete)");
		Font curFont = heapDumpExplanationLabel.getFont();
		// The note uses the label's default font one point smaller.
		heapDumpExplanationLabel.setFont(new Font(curFont.getName(), curFont
				.getStyle(), curFont.getSize() - 1));

		logsDumpBox.add(Box.createHorizontalStrut(3));
		logsDumpBox.add(_logsDumpCheckBox);
		logsDumpBox.add(Box.createHorizontalGlue());

		threadsDumpBox.add(Box.createHorizontalStrut(3));
		threadsDumpBox.add(_threadsDumpCheckBox);
		threadsDumpBox.add(Box.createHorizontalGlue());

		networkDumpBox.add(Box.createHorizontalStrut(3));
		networkDumpBox.add(_networkDumpCheckBox);
		networkDumpBox.add(Box.createHorizontalGlue());

		pusDumpBox.add(Box.createHorizontalStrut(3));
		pusDumpBox.add(_pusDumpCheckBox);
		pusDumpBox.add(Box.createHorizontalGlue());

		heapDumpBox.add(Box.createHorizontalStrut(3));
		heapDumpBox.add(_heapDumpCheckBox);
		heapDumpBox.add(Box.createHorizontalStrut(3));
		heapDumpBox.add(heapDumpExplanationLabel);
		heapDumpBox.add(Box.createHorizontalGlue());

		Box vertBox = new Box(BoxLayout.Y_AXIS);
		vertBox.add(Box.createVerticalStrut(3));
		vertBox.add(threadsDumpBox);
		vertBox.add(Box.createVerticalStrut(3));
		vertBox.add(networkDumpBox);
		vertBox.add(Box.createVerticalStrut(3));
		vertBox.add(logsDumpBox);
		vertBox.add(Box.createVerticalStrut(3));
		vertBox.add(pusDumpBox);
		vertBox.add(Box.createVerticalStrut(3));
		vertBox.add(heapDumpBox);
		vertBox.add(Box.createVerticalStrut(3));

		vertBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(0, 3, 0, 3), BorderFactory
				.createTitledBorder("Select Dump Types")));

		return vertBox;
	}

	private Box createButtonsBox() {
		Box vertBox = new Box(BoxLayout.Y_AXIS);
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		_executeButton = new JButton("Generate");
		_closeButton = new JButton("Close");

		// Keyboard mnemonics G and C trigger the two buttons.
		_executeButton.setMnemonic('G');
		_closeButton.setMnemonic('C');

		_executeButton.setPreferredSize(_buttonSize);
		_closeButton.setPreferredSize(_buttonSize);

		_executeButton.setMinimumSize(_buttonSize);
		_closeButton.setMinimumSize(_buttonSize);

		// Both buttons report to this dialog's actionPerformed, which tells them apart by event
		// source.
		_executeButton.addActionListener(this);
		_closeButton.addActionListener(this);

		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(_executeButton);
		horizontalBox.add(Box.createHorizontalStrut(17));
		horizontalBox.add(_closeButton);
		horizontalBox.add(Box.createHorizontalGlue());
		vertBox.add(Box.createVerticalStrut(10));
		vertBox.add(horizontalBox);
		vertBox.add(Box.createVerticalStrut(10));
		return vertBox;
	}

	/*
	 * Creates a component for entering dump generation cause
	 */
	protected Box createCauseBox() {
		// Label and field share the sizes used by the zip path row, so the two rows line up.
		JLabel explLabel = new JLabel("Cause for dump retrieval:");
		explLabel.setPreferredSize(_labelSize);
		explLabel.setMaximumSize(_labelSize);
		explLabel.setMinimumSize(_labelSize);

		_causeTextField.setPreferredSize(_textFieldSize);
		_causeTextField.setMaximumSize(_textFieldSize);

		Box causeBox = new Box(BoxLayout.X_AXIS);
		causeBox.add(Box.createHorizontalStrut(3));
		causeBox.add(explLabel);
		causeBox.add(Box.createHorizontalStrut(3));
		causeBox.add(_causeTextField);
		causeBox.add(Box.createHorizontalStrut(3));

		return causeBox;
	}

	/*
	 * Creates a component for selecting zip file path
	 */
	protected Box createZipFilePathBox() {
		JLabel explLabel = new JLabel("Dump zip file location:");
		explLabel.setPreferredSize(_labelSize);
		explLabel.setMaximumSize(_labelSize);
		explLabel.setMinimumSize(_labelSize);

		// Preferred and maximum width of 500 keep the row from stretching across the dialog.
		_zipFilePathTextField.setPreferredSize(_textFieldSize);
		_zipFilePathTextField.setMaximumSize(_textFieldSize);

		JButton browseButton = new JButton("...");
		Dimension browseButtonSize = new Dimension(_componentHeight,
				_componentHeight);
		browseButton.setPreferredSize(browseButtonSize);
		browseButton.setMaximumSize(browseButtonSize);
		browseButton.setMinimumSize(browseButtonSize);
		Box zipFileBox = new Box(BoxLayout.X_AXIS);
		zipFileBox.add(Box.createHorizontalStrut(3));
		zipFileBox.add(explLabel);
		zipFileBox.add(Box.createHorizontalStrut(3));
		zipFileBox.add(_zipFilePathTextField);
		zipFileBox.add(Box.createHorizontalStrut(2));
		zipFileBox.add(browseButton);
		zipFileBox.add(Box.createHorizontalStrut(3));

		// listener for opening file chooser
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Building the chooser can be slow, so the wait cursor is shown meanwhile and the
				// finally block restores the default cursor even if construction throws.
				if (_fileChooser == null) {
					try {
						setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// The chooser starts in the environment's home directory and offers a zip
						// filter.
						_fileChooser = new JFileChooser(Environment
								.getHomeDirectory());
						FileFilterExt zipFilter = new FileFilterExt("zip",
								"Zip file");

						_fileChooser.addChoosableFileFilter(zipFilter);
					} finally {
						setCursor(Cursor
								.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}

				// Modal, so the click handler waits here until the user closes the chooser.
				int state = _fileChooser.showDialog(ServicesDumpDialog.this,
						"Select");
				File file = _fileChooser.getSelectedFile();
				// Only an approved choice with a file updates the field, and cancelling leaves it
				// unchanged; the tooltip shows long paths in full.
				if ((file != null) && (state == JFileChooser.APPROVE_OPTION)) {
					_zipFilePathTextField.setText(file.getPath());
					_zipFilePathTextField.setToolTipText(file.getPath());
				}
			}
		});

		return zipFileBox;
	}

	/**
	 * Activites performed when clicking on the "Generate" button is performed
	 * at this point.
	 */
	private void processRetrievingDump() {

		// Sizes the lists and the generation thread pool; the zero case is handled first because a
		// fixed pool of zero threads cannot be created.
		final int dumpProvidersAmount = _dumpProviderWrappers.length;
		// this mean we have no running services.
		if (dumpProvidersAmount == 0) {
			// The Generate button stays enabled in this case since nothing is started.
			_progressBarBox.setVisible(true);
			setProgressBarText(SERVICES_ARE_NOT_AVAILABLE_MESSAGE);
			return;
		}
		// Disabled until the last download task finishes, or until generation produces nothing
		// or throws.
		_executeButton.setEnabled(false);

		// reset progress bar and make it visible
		resetProgressBar();
		_progressBarBox.setVisible(true);
		setProgressBarValue(0);
		setProgressBarText("Generating dump...");

		// Fresh counters on each click keep totals from an earlier run from carrying over; the
		// generation tasks and DownloadThread both read them.
		_generateGlobalCounter = new AtomicInteger(0);
		_fileSize = new AtomicInteger(0);

		// Checkbox states are read on the event thread before the worker starts.
		final String[] dumpOptions = getDumpOptions();

		// Collects only wrappers whose generation threw AuthenticationException; other failures
		// are only logged.
		final List<DumpProviderWrapper> failedDumpsList = new ArrayList<DumpProviderWrapper>();

		// start command from a thread of its own for not blocking UI thread
		Thread processRetrieveDumpThread = new Thread(new Runnable() {
			// generates the dumps and then schedules their download
			public void run()
			{
				// The path is read again here, after validation; a missing extension is appended,
				// e.g. "/tmp/dump1" becomes "/tmp/dump1.zip", while "/tmp/d.ZIP" is kept because
				// the check ignores case.
				String zipFilePath = _zipFilePathTextField.getText();
				if (!zipFilePath.toLowerCase().endsWith(".zip")) {
					zipFilePath = zipFilePath + ".zip";
				}

				File zipFile = new File(zipFilePath);

				try {
					// Generation phase: one bar step per provider.
					setProgressBarMaxVal(dumpProvidersAmount);

					final List<InternalDumpResult> dumpResultsList = new ArrayList<InternalDumpResult>(
							dumpProvidersAmount);
					final List<DumpProviderWrapper> dumpProviderWrappersList = new ArrayList<DumpProviderWrapper>(
							dumpProvidersAmount);
					final String cause = _causeTextField.getText();
					// One thread per provider, so all dumps are generated at the same time.
					final ExecutorService threadPool = Executors
							.newFixedThreadPool(dumpProvidersAmount);
					final List<Future> futuresList = new ArrayList<Future>(
							dumpProvidersAmount);
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.log(Level.FINE, "Begining generating dump ...");
					}
					for (final DumpProviderWrapper dumpProviderWrapper : _dumpProviderWrappers) {
						Runnable generateDumpThread = new Runnable() {
							public void run() {
								InternalDumpProvider dumpProvider = dumpProviderWrapper
										.getDumpProvider();
								if (LOGGER.isLoggable(Level.FINE)) {
									LOGGER.log(Level.FINE, "Begining generating dump from " + dumpProviderWrapper.getHostName() + " " + dumpProviderWrapper.getDescr() + "...");
								}
								try {
									// Every provider receives the same cause and options, with
									// null as the second argument.
									InternalDumpResult dumpResult = dumpProvider
											.generateDump(cause, null,
													dumpOptions);
									if (LOGGER.isLoggable(Level.FINE)) {
										LOGGER.log(Level.FINE, "After generating dump from " + dumpProviderWrapper.getHostName() + " " + dumpProviderWrapper.getDescr() + "...");
									}
									// increments the counter and makes it as atomic operation
									int index = _generateGlobalCounter.incrementAndGet();
									setProgressBarValue(index);
									// both lists must stay aligned by index
									synchronized (dumpResultsList) {
										// A single lock around both adds stops concurrent tasks
										// from interleaving, so position i in each list refers to
										// the same provider.
										dumpResultsList.add(dumpResult);
										dumpProviderWrappersList
												.add(dumpProviderWrapper);
									}
									// Each result's bytes are truncated to whole kilobytes, e.g.
									// 5000 bytes adds 4 and a dump under 1024 bytes adds 0.
									_fileSize.addAndGet((int) (dumpResult.downloadSize() / 1024));
								}
								catch (AuthenticationException ae) {
									if (LOGGER.isLoggable(Level.WARNING)) {
										LOGGER.log(Level.WARNING , "Authentication fails for " + dumpProviderWrapper.getDescr() + "\n" + ae.toString(), ae);
									}
									synchronized (failedDumpsList) {
										failedDumpsList.add(dumpProviderWrapper);
									}
								} catch (Exception re) {
									// The wrapper is neither kept nor recorded as failed; it
									// simply drops out of the dump.
									if (LOGGER.isLoggable(Level.SEVERE)) {
										LOGGER.log(Level.SEVERE, re.toString(), re);
									}
								}
							}
						};
						// Each task catches Exception itself, so one provider's failure does not
						// stop the others.
						futuresList.add(threadPool.submit(generateDumpThread));
					}
					for (Future future : futuresList) {
						// Blocks until every generation task has finished, so both lists are
						// complete before filtering.
						future.get();
					}
					// The loop walks backwards so that removing an entry does not shift the
					// indexes still to visit, and both lists lose the same index; e.g. if the GSM
					// with pid 7 failed authentication, a successful LUS with pid 7 is removed.
					int listSize = dumpProviderWrappersList.size();
					// removing all failed gsm from dump list
					for (int index = listSize - 1; index >= 0; index--) {
						DumpProviderWrapper dumpProviderWrapper = dumpProviderWrappersList
								.get(index);
						if (dumpProviderWrapper.isLUS() && hasFailedGSM(failedDumpsList, dumpProviderWrapper.getPid())) {
							dumpResultsList.remove(index);
							dumpProviderWrappersList.remove(index);
						}
					}

					listSize = dumpResultsList.size();

					// no dump generated
					if (listSize == 0) {
						// No results means every provider failed or was filtered out; the button
						// is re-enabled because no download will run.
						setProgressBarText(SERVICES_ARE_NOT_AVAILABLE_MESSAGE);
						setProgressBarValue(dumpProvidersAmount);
						_executeButton.setEnabled(true);
						return;
					} else {
						setProgressBarText("Dump generation completed successfully");
						setProgressBarValue(dumpProvidersAmount);
						// The pause keeps the success message visible before the bar switches to
						// the download phase.
						Thread.sleep(1500);

						setProgressBarText("");
						setProgressBarValue(0);
						// Download phase: progress is now in kilobytes with the summed size as
						// maximum, e.g. results of 2048, 1024 and 512 KB give 3584.
						setProgressBarMaxVal(_fileSize.get());

						// Opened here but closed only by the DownloadThread flagged as last.
						FileOutputStream fileOutputStream = new FileOutputStream(
								zipFile);

						ZipOutputStream zipOutputStream = new ZipOutputStream(
								fileOutputStream);

						// download all dumps
						for (int index = 0; index < listSize; index++) {
							// Only the entry at listSize - 1 is flagged, e.g. index 2 of 3
							// results; because the executor runs tasks in order, it closes the
							// streams after all the others have written.
							final int localIndex = index;
							final InternalDumpResult dumpResult = dumpResultsList
									.get(index);
							final DumpProviderWrapper dumpProviderWrapper = dumpProviderWrappersList
									.get(localIndex);
							// will this be the last downloaded dump - change
							// "generate" button status back to enabled.
							Runnable downloadThread = new DownloadThread(dumpProviderWrapper, zipOutputStream, fileOutputStream, dumpResult, localIndex == listSize - 1);
							// submitting the downloadThread to the executor.
							_executorService.submit(downloadThread);
						}
					}
				} catch (Exception re) {
					// Reached if creating the zip file, sleeping or waiting on a Future throws;
					// re-enabling the button lets the user try again.
					setProgressBarText("Dump generation failed, please refer to the log for more details");
					_executeButton.setEnabled(true);
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.log(Level.SEVERE, re.toString(), re);
					}
				}
			}

		});

		// Generation runs off the event thread, so the click handler returns at once.
		processRetrieveDumpThread.start();
	}

	
	/**
	 * Checks whether a GSM with the given pid failed authentication. An LUS
	 * sharing that pid is then dropped from the dump.
	 */
	protected boolean hasFailedGSM(List<DumpProviderWrapper> failedDumpsList, long pid) {
	    // Only failed entries whose provider is a GSM count; a failed non-GSM wrapper with the
	    // same pid is ignored, and an empty list yields false.
	    boolean found = false;
		for (DumpProviderWrapper providerWrapper : failedDumpsList) {
	    	if(providerWrapper.getDumpProvider() instanceof GSM
	    			&& providerWrapper.getPid() == pid) {
	    		found = true;
	    		break;
	    	}
	    }	    
	    return found;
    }

	private void setProgressBarMaxVal(int maxVal) {
		_progressBar.setMaximum(maxVal);
	}

	private void setProgressBarMinVal(int minVal) {
		_progressBar.setMinimum(minVal);
	}

	private void setProgressBarText(String text) {
		_explLabel.setText(text);
		_explLabel.setToolTipText(text);
	}

	/**
	 * Stores the name for later per-file messages; unlike setProgressBarText it leaves the tooltip
	 * unchanged.
	 */
	private void setProgressBarServiceName(String serviceName) {
		_curServiceName = serviceName;
		_explLabel.setText("Downloading dump of " + _curServiceName);
	}

	/**
	 * Called from onDownload each time a chunk is reported, combining the stored service name with
	 * the current file.
	 */
	private void setProgressBarFileName(String fileName) {
		_explLabel.setText("Downloading dump from " + _curServiceName
				+ ", file: " + fileName);
	}

	private void setProgressBarValue(int curValue) {
		_progressBar.setValue(curValue);
	}

	/**
	 * Resets only the download counter; callers set the bar's own value separately.
	 */
	public void resetProgressBar() {
		_currentDownloadProgressValue = 0;
	}

	private String[] getDumpOptions() {
		// "summary" always comes first and the rest follow in a fixed order, so the defaults give
		// summary, thread, network, log, processingUnits.
		List<String> dumpOptionsList = new ArrayList<String>(5);
		// allways perform a short summary.
		dumpOptionsList.add("summary");
		if (_threadsDumpCheckBox.isSelected()) {
			dumpOptionsList.add("thread");
		}
		if (_networkDumpCheckBox.isSelected()) {
			dumpOptionsList.add("network");
		}
		if (_logsDumpCheckBox.isSelected()) {
			dumpOptionsList.add("log");
		}
		if (_pusDumpCheckBox.isSelected()) {
			dumpOptionsList.add("processingUnits");
		}
		if (_heapDumpCheckBox.isSelected()) {
			dumpOptionsList.add("heap");
		}

		// The array is sized to the list so toArray fills it in place.
		String[] dumpOptionsArray = new String[dumpOptionsList.size()];
		dumpOptionsList.toArray(dumpOptionsArray);

		return dumpOptionsArray;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Close only hides the dialog; generation or downloads already running continue.
		if (source.equals(_closeButton)) {
			setVisible(false);
		} else if (source.equals(_executeButton)) {
			// When the input is invalid, isDataValid has already shown a message.
			if (isDataValid()) {
				processRetrievingDump();
			} // else data would be displayed in a message box.
		}
	} // actionPerformed method

	/**
	 * tests the provided inputs for validity.
	 * 
	 * @return true in case that all the provided data is valid, false otherwise
	 */
	private boolean isDataValid() {
		// test zip file for vilidity
		String zipFilePath = _zipFilePathTextField.getText();
		// A blank or whitespace-only path is rejected.
		if (zipFilePath.trim().length() == 0) {
			JOptionPane
					.showMessageDialog(this,
							"Please provide a valid location for dump zip file.",
							"Genereate dump", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		File zipFile = new File(zipFilePath);
		File parentDir = zipFile.getParentFile();
		boolean parentDirExists = false;
		// The whole path is used in the message when there is no parent, e.g. a bare "dump.zip"
		// has no parent directory and is rejected as a missing directory.
		String parentDirPath = zipFilePath;
		if (parentDir != null) {
			parentDirPath = parentDir.getPath();
			parentDirExists = parentDir.exists();
		}

		if (!parentDirExists) {
			JOptionPane
					.showMessageDialog(
							this,
							"The directory \""
									+ parentDirPath
									+ "\" does not exist."
									+ "\nPlease provide a valid location for dump zip file.",
							"Genereate dump", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// test cause for vilidity - only alpha-numeric characters are allowed.
		String cause = _causeTextField.getText();
		// An empty cause is allowed; "disk full" is rejected because of the space.
		if (cause.length() > 0 && !causePattern.matcher(cause).matches()) {
			JOptionPane.showMessageDialog(this,
					"Dump cause can only contain alpha-numeric characters.",
					"Genereate dump", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// Always true at this point, since the false case has already returned.
		return parentDirExists;
	}

	/**
	 * DownloadThread performs the actual downloading of dump files from a
	 * dump-provider.
	 */
	class DownloadThread implements Runnable {
		/**
		 * Set once by the constructor; every DownloadThread of a run shares the same zip and file
		 * streams.
		 */
		private DumpProviderWrapper _dumpProviderWrapper;
		private ZipOutputStream _zipOutputStream;
		private FileOutputStream _fileOutputStream;
		private InternalDumpResult _dumpResult;
		private boolean _isLastProvider;

		DownloadThread(DumpProviderWrapper dumpProviderWrapper,
				ZipOutputStream zipOutputStream,
				FileOutputStream fileOutputStream,
				InternalDumpResult dumpResult, boolean isLastProvider) {
			_dumpProviderWrapper = dumpProviderWrapper;
			_zipOutputStream = zipOutputStream;
			_fileOutputStream = fileOutputStream;
			_dumpResult = dumpResult;
			_isLastProvider = isLastProvider;
		}

		public void run() {
			try {
				// The wrapper's private fields are read directly, which works because both classes
				// are nested in this dialog.
				String description = _dumpProviderWrapper._descr;
				InternalDumpProvider dumpProvider = _dumpProviderWrapper._dumpProvider;

				setProgressBarServiceName(description);
				// The dialog is passed as the listener, so onDownload is told about each chunk as
				// the result writes into the zip stream.
				_dumpResult.download(dumpProvider, _zipOutputStream,
						ServicesDumpDialog.this);
			} catch (Exception re) {
				// A failed download is logged and the next queued task still runs; the finally
				// block runs either way.
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.log(Level.SEVERE, re.toString(), re);
				}
			} finally {
				// The last task finishes the run even if its own download failed; the zip stream
				// is closed before the file stream it wraps.
				if (_isLastProvider) {
					try {
						// Forces the bar to full because the truncated per-chunk kilobytes can
						// fall short of the total.
						setProgressBarValue(_fileSize.get());
						_zipOutputStream.close();
						_fileOutputStream.close();
						// A short pause before the completion message.
						Thread.sleep(300);
						setProgressBarText("Download completed successfully");
						_executeButton.setEnabled(true);
					} catch (Exception re) {
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.log(Level.SEVERE, re.toString(), re);
						}
					}
				}
			}

		}
	}

	/**
	 * A wrapper class that holds the dump provider (actually, pu/service
	 * details) along with it's customized description.
	 */
	public static class DumpProviderWrapper {
		/**
		 * The constructor sets every field and only getters follow; when _isSecured is true,
		 * _dumpProvider is cast to SecuredService elsewhere.
		 */
		private InternalDumpProvider _dumpProvider;
		private ServiceID _serviceId;
		private String _descr;
		private String _hostName;
		private boolean _isSecured;
		/**
		 * Compared with GSM pids in hasFailedGSM to decide which LUS results to drop.
		 */
		private long _pid;
		private boolean _isLUS;

		public DumpProviderWrapper(InternalDumpProvider dumpProvider,
				ServiceID serviceId, boolean isSecured, String descr,
				String hostName, long pid, boolean isLUS) {
			_dumpProvider = dumpProvider;
			_serviceId = serviceId;
			_descr = descr;
			_hostName = hostName;
			_isSecured = isSecured;
			_pid = pid;
			_isLUS = isLUS;
		}

		public InternalDumpProvider getDumpProvider() {
			return _dumpProvider;
		}

		public boolean isLUS() {
			return _isLUS;
		}

		public ServiceID getServiceId() {
			return _serviceId;
		}

		public String getDescr() {
			return _descr;
		}

		public String getHostName() {
			return _hostName;
		}

		public boolean isSecured() {
			return _isSecured;
		}

		public long getPid() {
			return _pid;
		}

	}

	public void onDownload(long downloadedBytes, String name, String fileName) {
		// Each chunk adds its size in whole kilobytes, e.g. chunks of 1500 and 600 bytes add 1 and
		// 0, which is why the last DownloadThread fills the bar; the name argument is not used.
		_currentDownloadProgressValue += (int) (downloadedBytes / 1024);
		setProgressBarValue(_currentDownloadProgressValue);
		setProgressBarFileName(fileName);
	}

}
