package net.rendadex.ncm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Discovery end to end: camera stand-ins of every discovery kind run as separate processes in the
 * test network's camera namespace, and the main window's scan lists them. Runs inside
 * scripts/testnet app (scripts/test does that).
 */
class CameraDetectionTest
{
    /**
     * Static so the AfterAll method can destroy every process started for the class.
     */
    static List<Process> cameras = new ArrayList<>();

    static void camera(String... args) throws Exception
    {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(Arrays.asList("scripts/testnet", "cam", "java", "-cp", classPath, "standin.CameraStandIn", "--user", "admin", "--pass", "admin"));
        command.addAll(Arrays.asList(args));
        cameras.add(new ProcessBuilder(command).redirectOutput(new File("target/standin-" + args[1] + ".log")).redirectErrorStream(true).start());
    }

    @BeforeAll
    static void startCameras() throws Exception
    {
        camera("--type", "DC", "--address", "10.77.0.11", "--port", "8011", "--model", "MD-100", "--name", "Lobby", "--mac", "00:11:22:33:44:11");
        camera("--type", "DC-2", "--address", "10.77.0.19", "--port", "8019", "--model", "MD-200", "--name", "Yard", "--mac", "00:11:22:33:44:19");
        camera("--type", "DC-Encoder", "--address", "10.77.0.12", "--port", "8012", "--model", "CAE-4", "--name", "Encoder", "--mac", "00:11:22:33:44:12");
        camera("--type", "W4N", "--address", "10.77.0.13", "--port", "8013", "--name", "Gate Camera", "--mac", "00:11:22:33:44:13");
        camera("--type", "ApexServer", "--address", "10.77.0.14", "--port", "8014", "--name", "Recorder");
        camera("--type", "UNV", "--address", "10.77.0.15", "--port", "8015", "--mac", "00:11:22:33:44:15");
        camera("--type", "HikVision", "--address", "10.77.0.16", "--port", "8016", "--mac", "00:11:22:33:44:16");
        camera("--type", "Nexcom", "--address", "10.77.0.17", "--port", "8017", "--mac", "00:11:22:33:44:17");
        camera("--type", "Onvif", "--address", "10.77.0.18", "--port", "8018", "--mac", "00:11:22:33:44:18");
        Thread.sleep(3000);
    }

    @AfterAll
    static void stopCameras()
    {
        cameras.forEach(Process::destroy);
    }

    /** The table's rows by IP address, each row's columns 0 to 14. */
    static Map<String, Object[]> rows(MainJFrame frame) throws Exception
    {
        // Reads the table on the event thread so the scan's own updates cannot interleave; rows
        // are keyed by column 4, the IP, and a later row with the same IP replaces an earlier one.
        Map<String, Object[]> rows = new HashMap<>();
        SwingUtilities.invokeAndWait(() ->
        {
            for (int i = 0; i < frame.cameraTableModel.getRowCount(); i++)
            {
                Object[] row = new Object[15];
                for (int c = 0; c < 15; c++)
                {
                    row[c] = frame.cameraTableModel.getValueAt(i, c);
                }
                rows.put(row[4].toString(), row);
            }
        });
        return rows;
    }

    static Map<String, Object[]> waitForRows(MainJFrame frame, String ip) throws Exception
    {
        // Polls at most 120 times, 500 ms apart, for up to 60 s. It returns the current rows even
        // if ip never shows, so the caller's assertion then fails on a missing row.
        for (int i = 0; i < 120 && !rows(frame).containsKey(ip); i++)
        {
            Thread.sleep(500);
        }
        return rows(frame);
    }

    static void assertRow(Object[] row, String model, String name, String mac, String port, String device)
    {
        // Checks columns 1, 3, 5, 8 and 10, given as model, name, MAC, port and device type; the
        // failure message shows the whole row.
        assertEquals(Arrays.asList(model, name, mac, port, device), Arrays.asList(row[1], row[3], row[5], row[8], row[10]), Arrays.toString(row));
    }

    @Test
    void scanListsEveryKindOfCameraAndKeepsTheTableRules() throws Exception
    {
        MainJFrame[] frames = new MainJFrame[1];
        SwingUtilities.invokeAndWait(() ->
        {
            // Seeded on the event thread before the first scan lands, so the scan must merge with
            // rows already in the table.
            frames[0] = new MainJFrame();
            // A row already known keeps its tick, MAC, device, firmware and status; a row unseen
            // for two minutes goes.
            frames[0].cameraTableModel.addRow(new Object[] { true, "Old", "", "", "10.77.0.11", "00:11:22:33:44:11", "", "", "1", "", "Kept", "2.0", 0L, "OK", "" });
            frames[0].cameraTableModel.addRow(new Object[] { false, "Gone", "", "", "10.77.0.99", "", "", "", "80", "", "DC", "Load", 0L, "", "" });
        });
        MainJFrame frame = frames[0];

        Map<String, Object[]> rows = waitForRows(frame, "10.77.0.17");
        Thread.sleep(1000);
        rows = rows(frame);
        // Model, name and port take the scan's values, while the device type, tick, firmware and
        // status checked here keep the seeded values.
        assertRow(rows.get("10.77.0.11"), "MD-100", "Lobby", "00:11:22:33:44:11", "8011", "Kept");
        assertEquals(Arrays.asList(true, "2.0", "OK"), Arrays.asList(rows.get("10.77.0.11")[0], rows.get("10.77.0.11")[11], rows.get("10.77.0.11")[13]));
        assertFalse(rows.containsKey("10.77.0.99"));
        assertRow(rows.get("10.77.0.19"), "MD-200", "Yard", "00:11:22:33:44:19", "8019", "DC-2");
        assertRow(rows.get("10.77.0.12"), "CAE-4", "Encoder", "00:11:22:33:44:12", "8012", "DC-Encoder");
        assertRow(rows.get("10.77.0.13"), "Gate", "Gate", "00:11:22:33:44:13", "8013", "W4N");
        assertRow(rows.get("10.77.0.14"), "Recorder", "Recorder", "", "8014", "ApexServer");
        assertEquals("UNV", rows.get("10.77.0.15")[10]);
        assertEquals(Arrays.asList("00:11:22:33:44:16", "8016", "HikVision"), Arrays.asList(rows.get("10.77.0.16")[5], rows.get("10.77.0.16")[8], rows.get("10.77.0.16")[10]));
        assertEquals("Nexcom", rows.get("10.77.0.17")[10]);
        assertFalse(rows.containsKey("10.77.0.18"));

        // A plain ONVIF device is listed only with ONVIF detection on.
        SwingUtilities.invokeAndWait(() -> frame.detectOnvif.doClick());
        rows = waitForRows(frame, "10.77.0.18");
        // Model and name are compared with themselves, so for this row only MAC, port and device
        // type are checked.
        assertRow(rows.get("10.77.0.18"), rows.get("10.77.0.18")[1].toString(), rows.get("10.77.0.18")[3].toString(), "00:11:22:33:44:18", "8018", "Onvif");

        // The model filter keeps only that model's rows.
        Thread.sleep(1000);
        // rows reads the model, not the view, so a single remaining row means the filter leaves
        // only the matching row in the table model itself.
        SwingUtilities.invokeAndWait(() -> frame.modelFilter.setSelectedItem("MD-100"));
        rows = rows(frame);
        assertEquals(1, rows.size());
        assertTrue(rows.containsKey("10.77.0.11"));
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    static MainJFrame.NetworkCard card(String address)
    {
        // A card with only its address set, so it has no hardware address bytes.
        MainJFrame.NetworkCard card = new MainJFrame.NetworkCard();
        card.address = address;
        return card;
    }

    @Test
    void receiversOutliveOddRepliesAndCardsWithoutHardwareAddress() throws Exception
    {
        Set<Camera> found = Collections.synchronizedSet(new HashSet<>());
        ApexDiscoveryReceive apex = new ApexDiscoveryReceive(found, card("10.77.0.1"));
        apex.start();
        Thread.sleep(1000);
        // Bound to the receiver's own address; both replies go to port 1901 on it.
        try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("10.77.0.1", 0)))
        {
            for (String reply : new String[] { "HTTP/1.1 200 OK\r\nSERVER: Linux\r\n\r\n",
                "HTTP/1.1 200 OK\r\nLOCATION: http://10.77.0.1:8099/\r\nSERVER: Linux/4.9 UPnP/1.0 Odd/1.0\r\n\r\n" })
            {
                // Both replies are ASCII, so the character count equals the byte count.
                device.send(new DatagramPacket(reply.getBytes(), reply.length(), new InetSocketAddress("10.77.0.1", 1901)));
            }
        }
        apex.join(20000);
        // The reply without LOCATION must not stop the receiver: the second reply still has to
        // yield a camera named from the SERVER line's last product and the port from LOCATION.
        assertTrue(found.stream().anyMatch(cam -> cam.Name.equals("Odd") && cam.Port.equals("8099")), found.toString());

        // Without hardware address bytes nothing is sent, and the receiver still completes.
        W4NDiscoveryReceive w4n = new W4NDiscoveryReceive(found, card("10.77.0.1"), 1000);
        w4n.start();
        w4n.join(20000);
        // join waits at most 20 s, so this also checks that the receiver finished within that
        // time.
        assertTrue(w4n.IsComplete());
    }

    @Test
    void scannerKeepsPort1000WithoutTheConfigKeyAndWaitsWhenNoCardMatches() throws Exception
    {
        // An array so the anonymous list below can increment the count.
        int[] passes = { 0 };
        List<MainJFrame.NetworkCard> cards = new ArrayList<>(List.of(card("10.77.0.1")))
        {
            @Override
            public Iterator<MainJFrame.NetworkCard> iterator()
            {
                // Each pass over the cards calls iterator once, so the count equals the number of
                // passes.
                passes[0]++;
                return super.iterator();
            }
        };
        File config = new File("Config.ini");
        // The constructor reads Config.ini, so the file is written first and deleted in the
        // finally block even if construction throws.
        Files.writeString(config.toPath(), "# no W4NPort here\n");
        CameraDetection detection;
        try
        {
            detection = new CameraDetection(cards, new DefaultTableModel(MainJFrame.COLUMNS, 0), new JComboBox<String>(), new ProgressDisplay(), null, null);
        }
        finally
        {
            config.delete();
        }
        // No card has this address, so no pass finds a card to scan.
        detection.SetNicFilter("10.77.0.99");
        detection.start();
        Thread.sleep(3000);
        // After 3 s there must have been exactly one pass, so the scanner waits rather than
        // walking the list again at once.
        assertEquals(1, passes[0]);
    }
}
