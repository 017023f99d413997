package net.rendadex.ncm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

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
        public String address;
        public byte[] bytes;
    }

    static final String[] COLUMNS =
    {
        "", "Model", "Project", "Name", "IP Address", "MAC", "Subnet", "Gateway", "Port", "DNS", "Device", "Firmware", "Seen", "Status", "Serial"
    };

    List<NetworkCard> networkCards;
    DefaultTableModel cameraTableModel;
    JTable cameraTable;
    TableRowSorter<TableModel> sorter;
    JComboBox<String> modelFilter = new JComboBox<>(new String[] { "Model Filter (All)" });
    JComboBox<String> networkFilter = new JComboBox<>(new String[] { "All Networks" });
    JCheckBox detectOnvif = new JCheckBox("Detect ONVIF");
    JTextField userName = new JTextField(10);
    JPasswordField password = new JPasswordField(10);
    ProgressDisplay progressDisplay = new ProgressDisplay();
    CameraDetection cameraDetection;

    public MainJFrame()
    {
        super("NCM");
        networkCards = GetNetworkCards();

        cameraTableModel = new DefaultTableModel(COLUMNS, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return column == 0;
            }

            @Override
            public Class<?> getColumnClass(int column)
            {
                return column == 0 ? Boolean.class : Object.class;
            }
        };
        cameraTable = new JTable(cameraTableModel);
        sorter = new TableRowSorter<TableModel>(cameraTableModel);
        cameraTable.setRowSorter(sorter);
        // Column 12 holds the time a row was last seen: kept in the model, not shown.
        cameraTable.removeColumn(cameraTable.getColumnModel().getColumn(12));
        cameraTable.getColumnModel().getColumn(0).setMaxWidth(30);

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
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1200, 600);

        cameraDetection = new CameraDetection(networkCards, cameraTableModel, modelFilter, progressDisplay, sorter, cameraTable);
        modelFilter.addActionListener(e -> cameraDetection.SetModelFilter((String) modelFilter.getSelectedItem()));
        networkFilter.addActionListener(e -> cameraDetection.SetNicFilter((String) networkFilter.getSelectedItem()));
        scan.addActionListener(e -> cameraDetection.ScanNow());
        detectOnvif.addActionListener(e ->
        {
            cameraDetection.SetOnvifDetection(detectOnvif.isSelected());
            cameraDetection.ScanNow();
        });
        cameraDetection.start();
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
                if (!ni.isUp() || ni.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                {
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
            System.out.println("Network cards: " + ex.getMessage());
        }
        return cards;
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() -> new MainJFrame().setVisible(true));
    }
}
