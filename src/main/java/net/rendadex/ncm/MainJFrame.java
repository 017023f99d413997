/*
 * Finds cameras through CameraDetection on the host's IPv4 cards, lists them in a table whose
 * first column is a tick box, and runs the jobs of the Configure menu on the ticked rows. A menu
 * item calls Configure, which reads the ticked rows with TickedCameras and hands them to StartJob.
 * StartJob splits them into device groups with GroupOf, asks each group's values through
 * AskValues, Fields and Ask, and builds one factory per group with Build. It then starts every
 * factory, and each camera's answer comes back through Completed, which writes the row's status
 * and advances the shared progress count. The group names GroupOf returns must match the
 * "job/group" keys that Fields and Build switch on, and the column indexes used in TickedCameras
 * and Completed must match COLUMNS.
 */
package net.rendadex.ncm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.rendadex.ncm.Dynacolor.EncoderVideoConfigModel;
import net.rendadex.ncm.Dynacolor.StreamConfigModel;
import net.rendadex.ncm.Threading.AudioThreadFactory;
import net.rendadex.ncm.Threading.AutoFocusThreadFactory;
import net.rendadex.ncm.Threading.DynacolorEncoderVideoConfigThreadFactory;
import net.rendadex.ncm.Threading.DynacolorStreamConfigThreadFactory;
import net.rendadex.ncm.Threading.FactoryDefaultThreadFactory;
import net.rendadex.ncm.Threading.FirmwareUpgradeThreadFactory;
import net.rendadex.ncm.Threading.GetFirmwareThreadFactory;
import net.rendadex.ncm.Threading.ImageOrientationThreadFactory;
import net.rendadex.ncm.Threading.PasswordThreadFactory;
import net.rendadex.ncm.Threading.RebootThreadFactory;
import net.rendadex.ncm.Threading.SharpnessThreadFactory;
import net.rendadex.ncm.Threading.SmartEncodingFactoryThread;
import net.rendadex.ncm.Threading.StreamConfigThreadFactory;
import net.rendadex.ncm.Threading.SystemDateThreadFactory;
import net.rendadex.ncm.Threading.ThreadFactory;
import net.rendadex.ncm.Threading.ThreadListener;
import net.rendadex.ncm.Threading.TvSystemFactoryThread;
import net.rendadex.ncm.Threading.UserCgiThreadFactory;
import net.rendadex.ncm.Threading.WdrThreadFactory;
import net.rendadex.ncm.model.CameraOptionsModel;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;
import net.rendadex.ncm.unv.UNVVideoCapabilities;

import org.onvif.ver10.schema.H264Configuration;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoding;
import org.onvif.ver10.schema.VideoRateControl;
import org.onvif.ver10.schema.VideoResolution;

/**
 * The program's main window: the network cards, the table of discovered devices and the
 * discovery controls.
 */
public class MainJFrame extends JFrame
{
    /**
     * One up, non-loopback network card with an IPv4 address.
     */
    public static class NetworkCard
    {
        /**
         * The IPv4 text as getHostAddress returns it; the same text is added as a networkFilter
         * choice.
         */
        public String address;
        /**
         * The interface's hardware address from getHardwareAddress, which can be null; an
         * interface with several IPv4 addresses shares it across its entries.
         */
        public byte[] bytes;
    }

    /**
     * Positions are read by index elsewhere: TickedCameras reads 1 to 14, Completed matches on 4
     * (IP) and 5 (MAC) and writes 11 (firmware) and 13 (status), and 12 is hidden from the view.
     * Column 0 has no header because it is the tick box.
     */
    static final String[] COLUMNS =
    {
        "", "Model", "Project", "Name", "IP Address", "MAC", "Subnet", "Gateway", "Port", "DNS", "Device", "Firmware", "Seen", "Status", "Serial"
    };

    /**
     * Read once in the constructor and never refreshed while the window is open.
     */
    List<NetworkCard> networkCards;
    DefaultTableModel cameraTableModel;
    JTable cameraTable;
    TableRowSorter<TableModel> sorter;
    /**
     * Handed to CameraDetection; whatever text is selected goes to SetModelFilter unchanged,
     * including this first item.
     */
    JComboBox<String> modelFilter = new JComboBox<>(new String[] { "Model Filter (All)" });
    /**
     * One item per network card follows this one, and the selected text goes to SetNicFilter.
     */
    JComboBox<String> networkFilter = new JComboBox<>(new String[] { "All Networks" });
    JCheckBox detectOnvif = new JCheckBox("Detect ONVIF");
    JTextField userName = new JTextField(10);
    JPasswordField password = new JPasswordField(10);
    ProgressDisplay progressDisplay = new ProgressDisplay();
    /**
     * Shares the table model, sorter, model filter and progress display with this window.
     */
    CameraDetection cameraDetection;

    /**
     * The items of the Configure menu, one per job.
     */
    static final String[] JOBS =
    {
        "Reboot", "Factory Default", "Firmware Upgrade", "Firmware Version", "Password", "Date and Time", "Image Orientation", "Sharpness",
        "WDR", "Auto Focus", "Audio Input", "Video Stream", "Encoder Video", "TV System", "CGI Command", "Smart Encoding"
    };
    /**
     * Used both as a dialog choice in Fields and as the value Build compares against, so the two
     * stay equal.
     */
    static final String SYNC_TO_PC = "Sync to this PC";
    /**
     * Build checks the selected text against "On"; any other choice counts as off.
     */
    static final String[] ON_OFF = { "On", "Off" };
    static final String[] ZERO_ONE = { "0", "1" };

    /**
     * The window uses the NCM title; everything a listener touches is created before
     * cameraDetection starts.
     */
    public MainJFrame()
    {
        super("NCM");
        networkCards = GetNetworkCards();

        cameraTableModel = new DefaultTableModel(COLUMNS, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                // Only the tick box can be edited; every other column is filled by code.
                return column == 0;
            }

            @Override
            public Class<?> getColumnClass(int column)
            {
                // Declaring Boolean makes JTable draw column 0 as a check box.
                return column == 0 ? Boolean.class : Object.class;
            }
        };
        cameraTable = new JTable(cameraTableModel);
        // Once sorting or filtering is active, view rows differ from model rows, so TickedCameras
        // and Completed walk the model's rows rather than the table's.
        sorter = new TableRowSorter<TableModel>(cameraTableModel);
        cameraTable.setRowSorter(sorter);
        // Column 12 holds the time a row was last seen: kept in the model, not shown.
        cameraTable.removeColumn(cameraTable.getColumnModel().getColumn(12));
        // Caps the tick-box column at 30 pixels so the data columns get the width.
        cameraTable.getColumnModel().getColumn(0).setMaxWidth(30);

        // Cards are added in the order GetNetworkCards found them.
        networkCards.forEach(nic -> networkFilter.addItem(nic.address));
        JButton scan = new JButton("Scan");

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(modelFilter);
        controls.add(networkFilter);
        controls.add(scan);
        controls.add(detectOnvif);
        controls.add(new JLabel("User name"));
        controls.add(userName);
        controls.add(new JLabel("Password"));
        controls.add(password);

        getContentPane().add(controls, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(cameraTable), BorderLayout.CENTER);
        getContentPane().add(progressDisplay, BorderLayout.SOUTH);
        JMenu configure = new JMenu("Configure");
        for (String job : JOBS)
        {
            JMenuItem item = new JMenuItem(job);
            // Each item's lambda captures its own job string, which later selects the cases in
            // GroupOf, Fields and Build.
            item.addActionListener(e -> Configure(job));
            configure.add(item);
        }
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(configure);
        setJMenuBar(menuBar);
        // Closing the window ends the whole program, including any jobs still running.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1200, 600);

        cameraDetection = new CameraDetection(networkCards, cameraTableModel, modelFilter, progressDisplay, sorter, cameraTable);
        modelFilter.addActionListener(e -> cameraDetection.SetModelFilter((String) modelFilter.getSelectedItem()));
        networkFilter.addActionListener(e -> cameraDetection.SetNicFilter((String) networkFilter.getSelectedItem()));
        scan.addActionListener(e -> cameraDetection.ScanNow());
        detectOnvif.addActionListener(e ->
        {
            // Changing ONVIF detection also forces an immediate scan, so the table reflects the
            // new setting without waiting.
            cameraDetection.SetOnvifDetection(detectOnvif.isSelected());
            cameraDetection.ScanNow();
        });
        // Started last, after the table, filters and listeners it works with are in place.
        cameraDetection.start();
    }

    /**
     * A Configure menu item: the ticked rows with the window's user name and password, the values
     * asked once per device group, then the job started.
     */
    void Configure(String job)
    {
        List<Camera> cameras = TickedCameras();
        String user = userName.getText();
        // getPassword returns a char array, so it is turned into a String before being passed to
        // the job.
        String pass = new String(password.getPassword());
        // When both checks fail, the missing-tick message is the one shown.
        if (cameras.isEmpty() || user.isEmpty() || pass.isEmpty())
        {
            JOptionPane.showMessageDialog(this, cameras.isEmpty() ? "No device is ticked." : "Enter the user name and password.", job, JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The ask function carries the job name, so StartJob itself needs no dialog code.
        StartJob(job, cameras, user, pass, (group, options) -> AskValues(job, group, options));
    }

    /**
     * The ticked rows of the table model as cameras.
     */
    List<Camera> TickedCameras()
    {
        List<Camera> cameras = new ArrayList<>();
        for (int row = 0; row < cameraTableModel.getRowCount(); row++)
        {
            // Boolean.TRUE.equals also handles a tick cell that holds null, treating it as
            // unticked.
            if (Boolean.TRUE.equals(cameraTableModel.getValueAt(row, 0)))
            {
                // Sized 15 so that each index matches COLUMNS; cell[0] stays null and the Seen
                // value in cell[12] is read but not passed on.
                String[] cell = new String[15];
                for (int column = 1; column < 15; column++)
                {
                    // String.valueOf turns a null cell into the text "null" rather than throwing.
                    cell[column] = String.valueOf(cameraTableModel.getValueAt(row, column));
                }
                // Takes columns 1 to 10 and the serial in column 14.
                cameras.add(new Camera(cell[1], cell[2], cell[3], cell[4], cell[5], cell[6], cell[7], cell[8], cell[9], cell[10], cell[14]));
            }
        }
        return cameras;
    }

    /**
     * Groups the cameras as the job's factory branches on their device, asks each group's values
     * (with the options of the group's first camera for a Nexcom group; null means cancelled, and
     * then nothing starts), builds one factory per group and starts them all. Returns the factories
     * started.
     */
    List<ThreadFactory> StartJob(String job, List<Camera> cameras, String user, String pass, BiFunction<String, CameraOptionsModel, String[]> ask)
    {
        // A LinkedHashMap keeps groups in the order their first camera appears, so the dialogs
        // follow table order.
        Map<String, List<Camera>> groups = new LinkedHashMap<>();
        // For example, Image Orientation over devices UNV, HikVision, UNV gives two groups: UNV
        // holding cameras 1 and 3, then HikVision holding camera 2. Jobs that GroupOf does not
        // branch on put every camera in group "".
        cameras.forEach(cam -> groups.computeIfAbsent(GroupOf(job, cam.Device), group -> new ArrayList<>()).add(cam));
        Map<ThreadFactory, List<Camera>> factories = new LinkedHashMap<>();
        for (Map.Entry<String, List<Camera>> group : groups.entrySet())
        {
            Camera first = group.getValue().get(0);
            // The options come from the group's first camera only, addressed as IP:port, and are
            // read before that group's dialog opens.
            CameraOptionsModel options = group.getKey().equals("Nexcom") && !job.equals("Audio Input")
                ? CameraType.Nexcom.getCameraConfiguration().getCameraOptions(first.IPAddress + ":" + first.Port, user, pass) : null;
            String[] values = ask.apply(group.getKey(), options);
            // One cancelled group cancels the whole job: any factories already built for earlier
            // groups are dropped without being started.
            if (values == null)
            {
                return new ArrayList<>();
            }
            factories.put(Build(job, group.getKey(), values, first, options, user, pass), group.getValue());
        }
        // The progress is set to the first factory's text; this needs at least one camera, which
        // Configure guarantees, or next() throws NoSuchElementException.
        progressDisplay.Start(job, true);
        progressDisplay.setText(factories.keySet().iterator().next().getProgressMessage() + " (0 of " + cameras.size() + ")");
        // A one-element array lets the listener lambdas share a single counter across every
        // factory, so the progress counts all cameras of the job, not one group's.
        int[] done = { 0 };
        // Each factory receives only its own group's cameras, while the total passed to Completed
        // is the size of the whole job.
        factories.forEach((factory, members) -> factory.start(members, user, pass, new ThreadListener()
        {
            @Override
            public void onThreadComplete(Camera cam, boolean complete)
            {
                // The boolean form passes no firmware text, so column 11 is left as it is.
                Completed(factory, cam, complete, null, done, cameras.size());
            }

            @Override
            public void onThreadComplete(Camera cam, String message)
            {
                // A non-empty message counts as success and becomes the firmware text, while an
                // empty one is a failure; for example, a message "V2.1" gives OK with V2.1 in
                // column 11, and "" gives "Failed to ...".
                Completed(factory, cam, !message.isEmpty(), message, done, cameras.size());
            }
        }));
        return new ArrayList<>(factories.keySet());
    }

    /**
     * One camera's answer: its row (found by IP and MAC) shows the status and a firmware text,
     * the progress the count, on the event thread; then the factory counts it.
     */
    void Completed(ThreadFactory factory, Camera cam, boolean ok, String firmware, int[] done, int started)
    {
        // The table and progress are changed only on the Swing event thread, in the order the
        // answers are queued.
        SwingUtilities.invokeLater(() ->
        {
            for (int row = 0; row < cameraTableModel.getRowCount(); row++)
            {
                // There is no break, so every row with this IP and MAC gets the status; if no row
                // matches, nothing is written but the answer is still counted.
                if (cam.IPAddress.equals(cameraTableModel.getValueAt(row, 4)) && cam.MAC.equals(cameraTableModel.getValueAt(row, 5)))
                {
                    cameraTableModel.setValueAt(ok ? "OK" : "Failed to " + factory.getErrorMessage(), row, 13);
                    if (ok && firmware != null)
                    {
                        cameraTableModel.setValueAt(firmware, row, 11);
                    }
                }
            }
            done[0]++;
            // With 3 cameras, the first two answers show the reporting factory's progress text
            // with "(1 of 3)" and then "(2 of 3)", and the third shows that factory's final
            // message.
            progressDisplay.setText(done[0] < started ? factory.getProgressMessage() + " (" + done[0] + " of " + started + ")" : factory.getMessage());
            // The progress stops only once every started camera has answered.
            if (done[0] == started)
            {
                progressDisplay.Stop();
            }
        });
        // Runs at once on the caller's thread, usually before the queued table update above.
        factory.cameraCompleted();
    }

    /**
     * The device group a job's factory sends a device to, in the order of its own branches ("" when
     * every device reads the same constructor).
     */
    static String GroupOf(String job, String device)
    {
        // The Nexcom check comes first, so in every job except Video Stream a device whose type
        // has a configuration goes to Nexcom whatever its name.
        boolean nexcom = CameraType.getCameraType(device).getCameraConfiguration() != null;
        // Only the HikVision match ignores case; every other device name must match exactly.
        boolean hik = device.equalsIgnoreCase("HikVision");
        switch (job)
        {
            case "Image Orientation":
                // Any name not matched here falls into DC.
                return nexcom ? "Nexcom" : device.equals("Onvif") ? "Onvif" : hik ? "HikVision" : device.equals("UNV") ? "UNV" : device.equals("W4N") ? "W4N" : "DC";
            case "Sharpness":
            case "WDR":
                return nexcom ? "Nexcom" : device.equals("Onvif") ? "Onvif" : device.equals("UNV") ? "UNV" : hik ? "HikVision" : "DC";
            case "Auto Focus":
                // HikVision devices share the Onvif group for auto focus.
                return nexcom ? "Nexcom" : device.equals("Onvif") || hik ? "Onvif" : device.equals("UNV") ? "UNV" : "DC";
            case "Audio Input":
                return nexcom ? "Nexcom" : device.equals("UNV") ? "UNV" : "DC";
            case "Video Stream":
                // The three DC names are checked before Nexcom and each keeps its own name as its
                // group.
                return device.matches("DC|DC-2|DC-Encoder") ? device : nexcom ? "Nexcom" : device.equals("UNV") ? "UNV" : "Onvif";
            default:
                return "";
        }
    }

    /**
     * The dialogs of one group: the firmware job's own, or the group's fields in one dialog (Nexcom
     * choices from the camera's options).
     */
    String[] AskValues(String job, String group, CameraOptionsModel options)
    {
        // Group "" gives just the job name as the title, otherwise for example "WDR: UNV".
        String title = group.isEmpty() ? job : job + ": " + group;
        if (job.equals("Firmware Upgrade"))
        {
            // Cancelling the file chooser gives "" and skips the firmware; only cancelling the
            // reset dialog aborts the job.
            String firmware = ChooseFile("Firmware file (Cancel to skip)");
            String[] reset = Ask(title, "Reset", Arrays.stream(ResetOptions.values()).map(ResetOptions::getLabel).toArray(String[]::new));
            if (reset == null)
            {
                return null;
            }
            // The order here (firmware, reset label, configuration) is the order Build reads v[0],
            // v[1] and v[2]; the configuration file is asked only when the chosen reset allows an
            // upload.
            return new String[] { firmware, reset[0], ResetOption(reset[0]).isConfigUploadAllowed() ? ChooseFile("Configuration file (Cancel to skip)") : "" };
        }
        // Returns null so that StartJob starts nothing; the Nexcom cases in Fields read from the
        // options.
        if (group.equals("Nexcom") && !job.equals("Audio Input") && options == null)
        {
            JOptionPane.showMessageDialog(this, "The Nexcom camera's options cannot be read.", title, JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return Ask(title, Fields(job, group, options));
    }

    /**
     * The fields one group is asked: a label, then a default text or the choices.
     */
    static Object[] Fields(String job, String group, CameraOptionsModel options)
    {
        // The key is job and group joined by a slash, so group "" gives keys such as "Password/".
        switch (job + "/" + group)
        {
            case "Factory Default/":
                // Build compares the choice against "Hard", and anything else is soft.
                return new Object[] { "Reset", new String[] { "Soft", "Hard" } };
            case "Password/":
                return new Object[] { "New password", "" };
            case "Date and Time/":
                // Both values go to Build: v[0] is the choice, v[1] the server text, which is
                // passed in either case.
                return new Object[] { "Time", new String[] { SYNC_TO_PC, "NTP server" }, "NTP server", "pool.ntp.org" };
            case "Image Orientation/Onvif":
            case "Image Orientation/UNV":
                // Build parses the degrees with Integer.valueOf.
                return new Object[] { "Degrees", new String[] { "0", "90", "180", "270" } };
            case "Image Orientation/W4N":
                // Mirror becomes v[0] and flip becomes v[1].
                return new Object[] { "Mirror", ZERO_ONE, "Flip", ZERO_ONE };
            case "Image Orientation/HikVision":
                // Only the flip is asked; Build passes "0" for the mirror.
                return new Object[] { "Flip", ZERO_ONE };
            case "Image Orientation/Nexcom":
                return new Object[] { "Orientation", options.getImageOrientations().toArray(new String[0]) };
            case "Image Orientation/DC":
                return new Object[] { "Rotation", "0" };
            case "Sharpness/Nexcom":
                // For a range of 0 to 100 the label reads "Level (0 to 100)" with "0" as the
                // default; Build parses the typed text with parseInt as it stands.
                return new Object[] { "Level (" + options.getSharpnessRange().getLow() + " to " + options.getSharpnessRange().getHigh() + ")", String.valueOf(options.getSharpnessRange().getLow()) };
            case "Sharpness/DC":
                return new Object[] { "Sharpness", "" };
            case "Sharpness/Onvif":
            case "Sharpness/UNV":
            case "Sharpness/HikVision":
                return new Object[] { "Level", "50" };
            case "WDR/Nexcom":
                return new Object[] { "WDR", options.getWdrOptions().toArray(new String[0]) };
            case "WDR/Onvif":
            case "WDR/UNV":
                // Level comes first, then On/Off, matching v[0] and v[1] in Build.
                return new Object[] { "Level", "50", "WDR", ON_OFF };
            case "WDR/HikVision":
                // The chosen mode text is sent on unchanged.
                return new Object[] { "Level", "50", "Mode", new String[] { "open", "close", "auto" } };
            case "WDR/DC":
                return new Object[] { "Mode", "" };
            case "Audio Input/Nexcom":
                return new Object[] { "Audio", ON_OFF };
            case "Audio Input/UNV":
                return new Object[] { "Input (-1 for the channel)", "-1", "Audio", ON_OFF };
            case "Video Stream/Onvif":
            case "Video Stream/UNV":
            case "Video Stream/Nexcom":
                // The choices are the exact enum names, so VideoEncoding.valueOf in Encoder always
                // finds the chosen one; the resolution must be written as WxH.
                return new Object[] { "Encoding", Arrays.stream(VideoEncoding.values()).map(Enum::name).toArray(String[]::new), "Resolution (WxH)", "1920x1080",
                    "Frame rate", "30", "Bit rate", "4096", "GOP", "30" };
            case "Video Stream/DC":
                // The four texts are given to StreamConfigModel in this order: resolution, GOP,
                // frame rate, bit rate.
                return new Object[] { "Resolution", "", "GOP (videoctrl.cgi query)", "", "Frame rate (param=value)", "", "Bit rate (h264bitrate.cgi query)", "" };
            case "Video Stream/DC-2":
                return new Object[] { "Resolution (param=value)", "", "GOP (param=value)", "", "Frame rate (param=value)", "", "Bit rate (param=value)", "" };
            case "Video Stream/DC-Encoder":
                // v[0] to v[3] make stream 1, v[4] to v[7] make stream 2, and v[8] is stream 2's
                // channel.
                return new Object[] { "Stream 1 resolution", "", "Stream 1 GOP", "", "Stream 1 frame rate", "", "Stream 1 bit rate", "",
                    "Stream 2 resolution", "", "Stream 2 GOP", "", "Stream 2 frame rate", "", "Stream 2 bit rate", "", "Channel", "" };
            case "Encoder Video/":
                // The channel is v[0]; the four values are v[1] to v[4].
                return new Object[] { "Channel", "1", "Brightness", "50", "Contrast", "50", "Saturation", "50", "Hue", "50" };
            case "TV System/":
                return new Object[] { "TV system", new String[] { "NTSC", "WDR" } };
            case "CGI Command/":
                return new Object[] { "Command", "" };
            case "Smart Encoding/":
                return new Object[] { "Smart encoding", ON_OFF };
            default:
                // An empty array makes Ask return an empty result without opening a dialog;
                // Reboot, Firmware Version, every Auto Focus group and Audio Input/DC take this
                // path.
                return new Object[0];
        }
    }

    /**
     * One group's factory, built with the constructor its branch reads, from the values asked (and
     * the sensor count of a Nexcom group's options).
     */
    static ThreadFactory Build(String job, String group, String[] v, Camera first, CameraOptionsModel options, String user, String pass)
    {
        // 0 when the group has no options, which is every non-Nexcom group.
        int sensors = options == null ? 0 : options.getSensorCount();
        switch (job + "/" + group)
        {
            case "Reboot/":
                return new RebootThreadFactory();
            case "Factory Default/":
                return new FactoryDefaultThreadFactory(v[0].equals("Hard"));
            case "Firmware Upgrade/":
                // An empty path, meaning the chooser was skipped, becomes a null File.
                return new FirmwareUpgradeThreadFactory(v[0].isEmpty() ? null : new File(v[0]), v[2].isEmpty() ? null : new File(v[2]), ResetOption(v[1]));
            case "Firmware Version/":
                return new GetFirmwareThreadFactory();
            case "Password/":
                return new PasswordThreadFactory(v[0]);
            case "Date and Time/":
                return new SystemDateThreadFactory(v[0].equals(SYNC_TO_PC), v[1]);
            case "Image Orientation/Onvif":
            case "Image Orientation/UNV":
                return new ImageOrientationThreadFactory(Integer.valueOf(v[0]));
            case "Image Orientation/W4N":
                return new ImageOrientationThreadFactory(v[0], v[1]);
            case "Image Orientation/HikVision":
                // The mirror is fixed to "0" and the asked flip goes second.
                return new ImageOrientationThreadFactory("0", v[0]);
            case "Image Orientation/Nexcom":
                return new ImageOrientationThreadFactory(Value(v[0], 0, false, sensors));
            case "Image Orientation/DC":
                return new ImageOrientationThreadFactory(v[0]);
            case "Sharpness/Nexcom":
                // A non-numeric level makes parseInt throw, and because Build runs inside
                // StartJob's loop, the job ends before any factory starts.
                return new SharpnessThreadFactory(Value(null, Integer.parseInt(v[0]), false, sensors));
            case "Sharpness/DC":
                return new SharpnessThreadFactory(v[0]);
            case "Sharpness/Onvif":
            case "Sharpness/UNV":
            case "Sharpness/HikVision":
                return new SharpnessThreadFactory(Integer.parseInt(v[0]));
            case "WDR/Nexcom":
                return new WdrThreadFactory(Value(v[0], 0, false, sensors));
            case "WDR/Onvif":
            case "WDR/UNV":
                // The mode is fixed to "off", and only the On/Off choice sets the enabled flag.
                return new WdrThreadFactory(Integer.parseInt(v[0]), "off", v[1].equals("On"));
            case "WDR/HikVision":
                return new WdrThreadFactory(Integer.parseInt(v[0]), v[1], true);
            case "WDR/DC":
                // DC gets a fixed level of 5 with the typed mode text.
                return new WdrThreadFactory(5, v[0], true);
            case "Auto Focus/Nexcom":
                return new AutoFocusThreadFactory(Value(null, 0, false, sensors));
            case "Auto Focus/Onvif":
            case "Auto Focus/UNV":
            case "Auto Focus/DC":
                return new AutoFocusThreadFactory();
            case "Audio Input/Nexcom":
                return new AudioThreadFactory(Value(null, 0, v[0].equals("On"), sensors));
            case "Audio Input/UNV":
                return new AudioThreadFactory(Integer.parseInt(v[0]), v[1].equals("On"));
            case "Audio Input/DC":
                // DC is asked nothing and always gets -1 and enabled.
                return new AudioThreadFactory(-1, true);
            case "Video Stream/Onvif":
            case "Video Stream/Nexcom":
                // The second argument is 0 here; only the UNV case below derives one.
                return new StreamConfigThreadFactory(List.of(Encoder(v, sensors)), 0);
            case "Video Stream/UNV":
                // Reads the first camera's capabilities over the network while the factory is
                // being built.
                UNVVideoCapabilities capabilities = new UNVConfiguration().GetVideoCapabilities(first.IPAddress + ":" + first.Port, user, pass);
                // Without capabilities the frame rate falls back to 30; otherwise it is looked up
                // for the resolution text, for example "1920x1080".
                return new StreamConfigThreadFactory(List.of(Encoder(v, sensors)), capabilities == null ? 30 : capabilities.getFpsForResolution(v[1]));
            case "Video Stream/DC":
            case "Video Stream/DC-2":
                return new DynacolorStreamConfigThreadFactory(new StreamConfigModel(v[0], v[1], v[2], v[3]));
            case "Video Stream/DC-Encoder":
                StreamConfigModel stream2 = new StreamConfigModel(v[4], v[5], v[6], v[7]);
                stream2.setDecEncChannel(v[8]);
                return new DynacolorStreamConfigThreadFactory(new StreamConfigModel(v[0], v[1], v[2], v[3]), stream2);
            case "Encoder Video/":
                // Each value must be an integer, or parseInt throws before anything starts.
                EncoderVideoConfigModel video = new EncoderVideoConfigModel(Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4]));
                video.setChannel(Integer.parseInt(v[0]));
                return new DynacolorEncoderVideoConfigThreadFactory(video);
            case "TV System/":
                return new TvSystemFactoryThread(v[0]);
            case "CGI Command/":
                return new UserCgiThreadFactory(v[0]);
            // Every job/group pair GroupOf can return has its own case above, so only Smart
            // Encoding reaches this default.
            default: // "Smart Encoding/"
                return new SmartEncodingFactoryThread(v[0].equals("On"));
        }
    }

    static ResetOptions ResetOption(String label)
    {
        // The labels come from this same enum in AskValues, so a match exists; with no match,
        // get() would throw NoSuchElementException.
        return Arrays.stream(ResetOptions.values()).filter(option -> option.getLabel().equals(label)).findFirst().get();
    }

    /**
     * Bundles the text, number, flag and sensor count into one model; jobs that need only a number
     * pass null text.
     */
    static CameraValueModel Value(String text, int number, boolean enabled, int sensors)
    {
        CameraValueModel value = new CameraValueModel();
        value.setStringValue(text);
        value.setIntValue(number);
        value.setEnabled(enabled);
        value.setSensorCount(sensors);
        return value;
    }

    /**
     * One encoder configuration from the stream fields (encoding, WxH, frame rate, bit rate, GOP),
     * its use count the sensor count (read by Nexcom only).
     */
    static VideoEncoderConfiguration Encoder(String[] v, int useCount)
    {
        VideoResolution resolution = new VideoResolution();
        // "1280x720" gives a width of 1280 and a height of 720; text without an "x" makes index 1
        // throw ArrayIndexOutOfBoundsException.
        resolution.setWidth(Integer.parseInt(v[1].split("x")[0]));
        resolution.setHeight(Integer.parseInt(v[1].split("x")[1]));
        VideoRateControl rateControl = new VideoRateControl();
        rateControl.setFrameRateLimit(Integer.parseInt(v[2]));
        rateControl.setBitrateLimit(Integer.parseInt(v[3]));
        H264Configuration h264 = new H264Configuration();
        h264.setGovLength(Integer.parseInt(v[4]));
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration();
        configuration.setEncoding(VideoEncoding.valueOf(v[0]));
        configuration.setResolution(resolution);
        configuration.setRateControl(rateControl);
        configuration.setH264(h264);
        // The sensor count is 0 for the Onvif and UNV groups because they have no options.
        configuration.setUseCount(useCount);
        return configuration;
    }

    /**
     * Asks several fields in one dialog: label, then a default text or a String[] of choices. Null
     * when cancelled; no dialog when there are no fields.
     */
    String[] Ask(String title, Object... fields)
    {
        // Returns an empty array, not null, so that "nothing to ask" is never taken as a cancel.
        if (fields.length == 0)
        {
            return new String[0];
        }
        // Two columns, a label and its input, with as many rows as there are pairs.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        List<JComponent> inputs = new ArrayList<>();
        // Fields come in pairs, so an odd count would throw when fields[i + 1] is read.
        for (int i = 0; i < fields.length; i += 2)
        {
            // A String[] becomes a combo box, and any other value becomes a text field holding
            // that default text.
            JComponent input = fields[i + 1] instanceof String[] ? new JComboBox<>((String[]) fields[i + 1]) : new JTextField((String) fields[i + 1], 16);
            panel.add(new JLabel((String) fields[i]));
            panel.add(input);
            inputs.add(input);
        }
        // Closing the dialog also counts as a cancel.
        if (JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return null;
        }
        // The values keep field order, which is the index order Build reads.
        return inputs.stream().map(input -> input instanceof JTextField ? ((JTextField) input).getText() : String.valueOf(((JComboBox<?>) input).getSelectedItem())).toArray(String[]::new);
    }

    /**
     * A file's path, or "" when skipped.
     */
    String ChooseFile(String title)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        // Cancelling or closing the chooser returns "".
        return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : "";
    }

    /**
     * The up, non-loopback cards that have an IPv4 address, one entry per address.
     */
    static List<NetworkCard> GetNetworkCards()
    {
        List<NetworkCard> cards = new ArrayList<>();
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                // Interfaces that are down or loopback are skipped.
                if (!ni.isUp() || ni.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                {
                    // Each IPv4 address of an interface makes its own entry, and other address
                    // types are ignored.
                    if (address instanceof Inet4Address)
                    {
                        NetworkCard card = new NetworkCard();
                        card.address = address.getHostAddress();
                        card.bytes = ni.getHardwareAddress();
                        cards.add(card);
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            // A failure keeps the cards already found and prints the reason.
            System.out.println("Network cards: " + ex.getMessage());
        }
        return cards;
    }

    public static void main(String[] args)
    {
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> new MainJFrame().setVisible(true));
    }
}
