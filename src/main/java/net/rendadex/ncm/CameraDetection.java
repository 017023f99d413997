/*
 * Runs repeated camera scans in the background and keeps a Swing table model and a model filter
 * combo box in step with the results. Each pass clears one shared set, then for every selected
 * network card starts the DC, W4N, Apex and ONVIF discovery threads, which all add to that set. It
 * waits until they finish or about 120 seconds pass, then merges the set into the table by IP and
 * MAC, drops rows not seen for two minutes, and rebuilds the filter list. After a pass the thread
 * waits until ScanNow or SetNicFilter raises the scan flag. SetModelFilter rebuilds the table from
 * the set as it currently stands.
 */
package net.rendadex.ncm;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CameraDetection extends Thread
{
    private DCDiscoveryReceive dcDiscoveryReceiveThread;
    private W4NDiscoveryReceive w4nDiscoveryReceiveThread;
    private ApexDiscoveryReceive apexDiscoveryReceiveThread;
    private OnvifDiscoveryReceive onvifDiscoveryReceiveThread;
    
    private List<MainJFrame.NetworkCard> networkCards;
    
    private DefaultTableModel cameraTableModel;
    
    TableRowSorter<TableModel> sorter;
    
    private JComboBox ModelFilter;
    
    /**
     * Volatile because ScanNow and SetNicFilter may set it from another thread while run polls it.
     */
    private volatile boolean ScanNow = false;
    private String selectedFilter = "Model Filter (All)";
    /**
     * Sorted names of every model seen since this object was made. run adds to it and never
     * removes, so the filter list keeps models from earlier passes.
     */
    private Set<String> Models = new TreeSet<String>();

    private Set<Camera> detectedCameras;
    
    /**
     * Either "All Networks" or one card address; run scans only the matching card.
     */
    private String selectedNIC = "All Networks";
    
    /**
     * Taken from W4NPort in ./Config.ini. It stays 1000 when that file cannot be opened or has no
     * number under that key.
     */
    private Integer w4nPort = 1000;
    
    private ProgressDisplay progressdisplay;
    /**
     * Tells run to stop the progress display after the next card or pass. It is set at the start
     * of run and by ScanNow.
     */
    private boolean stopProgressBar;
    
    /**
     * Passed to each new ONVIF discovery thread, so a change applies from the next card scanned.
     */
    private boolean detectOnvif = false;
    
    private JTable cameraTable;
    
    public CameraDetection(List<MainJFrame.NetworkCard> nics, DefaultTableModel cameratablemodel, JComboBox modelfilter, ProgressDisplay prog, TableRowSorter<TableModel> sorter,JTable cameraTable)
    {
        this.networkCards = nics;
        this.cameraTableModel = cameratablemodel;
        this.ModelFilter = modelfilter;
        this.progressdisplay = prog;
        this.sorter = sorter;
        
        this.cameraTable = cameraTable;
        
        Properties W4NPortIni = new Properties();
        try (FileInputStream config = new FileInputStream("./Config.ini"))
        {
            W4NPortIni.load(config);
            w4nPort = Integer.parseInt(W4NPortIni.getProperty("W4NPort"));
        }
        catch (IOException | NumberFormatException e)
        {
            
        }
    }
    
    /**
     * Requests another pass. A pass already running finishes first, then run starts the next one
     * straight away because the flag stays set.
     */
    public void ScanNow()
    {
        stopProgressBar = true;
        ScanNow = true;
    }
    
    public void SetModelFilter(String filter)
    {
        try
        {
            // A null filter, or the one already selected, changes nothing.
            if(selectedFilter.equals(filter) || filter == null)
            {
                return;
            }
            selectedFilter = filter;
            final long timestamp = System.currentTimeMillis();
            // The table is emptied and refilled from the detected set, so rows for cameras no
            // longer in the set disappear; every re-added row gets the same timestamp.
            cameraTableModel.setRowCount(0);
            detectedCameras.stream().forEach((cam) ->
            {
                if (cam.Model.equals(selectedFilter) || selectedFilter.equals("Model Filter (All)"))
                {
                    int index = FindIndex(cam.IPAddress, cam.MAC);
                    try
                    {
                        if (index == -1)
                        {
                            // Row layout used throughout: 0 selection checkbox, 1 model, 2
                            // project, 3 name, 4 IP, 5 MAC, 6 subnet, 7 gateway, 8 port, 9 DNS, 10
                            // device, 11 "Load", 12 time last seen in milliseconds, 13 empty, 14
                            // serial.
                            cameraTableModel.addRow(new Object[] {false, cam.Model, cam.Project, cam.Name, cam.IPAddress, cam.MAC, cam.Subnet, cam.Gateway, cam.Port, cam.DNS, cam.Device, "Load", timestamp, "",cam.SerialNumber});
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(null, ex);
        }
    }

    public void SetNicFilter(String IP)
    {
        // Changing the selected card also requests a new scan.
        selectedNIC = IP;
        ScanNow();
    }

    /**
     * Two cameras match when IP and MAC are equal, ignoring case and outer spaces. Any other pair
     * is ordered by IP, then by MAC, the same way.
     */
    private int CamComparer(Camera cam1, Camera cam2)
    {
        int byIP = cam1.IPAddress.trim().compareToIgnoreCase(cam2.IPAddress.trim());
        return byIP != 0 ? byIP : cam1.MAC.trim().compareToIgnoreCase(cam2.MAC.trim());
    }

    public void run()
    {
        // A new set for every run, shared with the discovery threads, which add to it while the
        // scanner and the model filter read it.
        detectedCameras = new ConcurrentSkipListSet<Camera>((cam1, cam2) -> { return CamComparer(cam1, cam2); });
        try
        {
            Thread.sleep(250);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(CameraDetection.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Makes the first pass stop the progress display started just below.
        stopProgressBar = true;
        
        progressdisplay.setText("Scanning for IP Devices.");
        progressdisplay.Start("DefaultProgress", true);
        
        while (true)
        {
            try
            {
                // Stops threads left from the previous pass before the set they write to is
                // cleared.
                StopDetectionThreads();
                detectedCameras.clear();
                // Cleared before scanning, so a request made during this pass starts another one,
                // and a pass in which no card is scanned still waits for the next request.
                ScanNow = false;
                for (MainJFrame.NetworkCard nic : networkCards)
                {
                    System.out.println("Starting scan on " + nic.address);
                    // Cards other than the selected one are skipped unless all networks are
                    // chosen.
                    if(!nic.address.equals(this.selectedNIC) && !this.selectedNIC.equals("All Networks"))
                    {
                        continue;
                    }
                    
                    // DC Data
                    Thread.sleep(500);
                    dcDiscoveryReceiveThread = new DCDiscoveryReceive(detectedCameras, nic);
                    dcDiscoveryReceiveThread.start();
                    
                    // W4N Data
                    w4nDiscoveryReceiveThread = new W4NDiscoveryReceive(detectedCameras, nic, w4nPort);
                    w4nDiscoveryReceiveThread.start();
                    
                    // Apex Data
                    apexDiscoveryReceiveThread = new ApexDiscoveryReceive(detectedCameras, nic);
                    apexDiscoveryReceiveThread.start();
                    
                    Thread.sleep(250);
                    // Onvif Devices
                    onvifDiscoveryReceiveThread = new OnvifDiscoveryReceive(detectedCameras, nic.address, detectOnvif);
                    onvifDiscoveryReceiveThread.start();
                    
                    // Cycle until complete, = max of how_many_millisecond * cCounterTimeoutMax
                    final int cCounterTimeoutMax = 480;
                    // 480 checks, 250 ms apart, cap the wait at about 120 seconds per card; the
                    // loop ends early once all four threads report completion.
                    for(int cCounter = 0; cCounter < cCounterTimeoutMax; cCounter++)
                    {
                        if(w4nDiscoveryReceiveThread.IsComplete() && dcDiscoveryReceiveThread.IsComplete() && apexDiscoveryReceiveThread.IsComplete() && onvifDiscoveryReceiveThread.IsComplete())
                        {
                            break;
                        }
                        Thread.sleep(250);
                    }

                    // Stop the discovery threads, then add the cameras to the table
                    StopDetectionThreads();

                    // We need to store the current sort settings
                    java.util.List <? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
                    
                    final long timestamp = System.currentTimeMillis();
                    detectedCameras.stream().forEach((cam) ->
                    {
                        // Addresses containing ':' are left out of both the table and the model
                        // list.
                        if(!cam.IPAddress.contains(":"))
                        {
                            int index = FindIndex(cam.IPAddress, cam.MAC);
                            try
                            {
                                // A known IP and MAC pair updates its row in place, whatever the
                                // model filter, and renews its timestamp; the MAC and device
                                // columns keep their values.
                                if(index > -1)
                                {
                                    cameraTableModel.setValueAt(cam.Model, index, 1);
                                    cameraTableModel.setValueAt(cam.Project, index, 2);
                                    cameraTableModel.setValueAt(cam.Name, index, 3);
                                    cameraTableModel.setValueAt(cam.IPAddress, index, 4);
                                    cameraTableModel.setValueAt(cam.Subnet, index, 6);
                                    cameraTableModel.setValueAt(cam.Gateway, index, 7);
                                    cameraTableModel.setValueAt(cam.Port, index, 8);
                                    cameraTableModel.setValueAt(cam.DNS, index, 9);
                                    cameraTableModel.setValueAt(timestamp, index, 12);
                                    
                                    cameraTableModel.setValueAt(cam.SerialNumber, index, 14);
                                }
                                else if(cam.Model.equals(selectedFilter) || selectedFilter.equals("Model Filter (All)"))
                                {
                                    // A new device gets a row only when it passes the current
                                    // model filter.
                                    cameraTableModel.addRow(new Object[]
                                    {
                                        false,  cam.Model, cam.Project, cam.Name, cam.IPAddress, cam.MAC, cam.Subnet, cam.Gateway, cam.Port, cam.DNS, cam.Device, "Load", timestamp, "", cam.SerialNumber
                                    });
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            // Every model seen is recorded, even when its row is filtered out.
                            Models.add(cam.Model);
                        }
                    });
                    
                    // Clear out entries that are over the retention limit
                    List<Integer> removeIndexes = new ArrayList<Integer>();
                    for (int i = 0; i < cameraTableModel.getRowCount(); i++)
                    {
                        if (i >= cameraTableModel.getRowCount())
                        {
                            break;
                        }

                        // Rows last seen more than 120000 ms before this card's timestamp expire.
                        // For example, with timestamp 1,000,000 a row stamped 870,000 is below
                        // 880,000 and goes, while one stamped 900,000 stays. Rows updated above
                        // carry the new timestamp and are kept.
                        if ((long) cameraTableModel.getValueAt(i, 12) < timestamp - 120000)
                        {
                            removeIndexes.add(i);
                        }
                    }
                    
                    try
                    {
                        removeIndexes.sort(null);
                        // Removing from the highest index down keeps lower indexes valid: for
                        // indexes [1, 3], row 3 goes first, then row 1.
                        Collections.reverse(removeIndexes);
                        removeIndexes.stream().forEach(row -> { cameraTableModel.removeRow(row); });
                    }
                    catch (Exception e)
                    {

                    }
                    
                    // The selection is read before the list is cleared and selected again after
                    // the rebuild, so the rebuild keeps the user's choice.
                    String lastSelectedFilter = this.ModelFilter.getSelectedItem().toString();
                    this.ModelFilter.removeAllItems();
                    // Then sort the models
                    List<String> sortedModels = new ArrayList<>();
                    sortedModels.addAll(Models);
                    Collections.sort(sortedModels, null);

                    // The "all" entry always heads the list, ahead of the sorted models.
                    ModelFilter.addItem("Model Filter (All)");
                    
                    sortedModels.stream().forEach((model) ->
                    {
                        ModelFilter.addItem(model);
                    });
                    
                    ModelFilter.setSelectedItem(lastSelectedFilter);
                    
                    // Restore sort order
                    sorter.setSortKeys(sortKeys);
                    
                    // When a stop was requested, the progress display stops as soon as the first
                    // scanned card is done.
                    if (stopProgressBar)
                    {
                        stopProgressBar = false;
                        progressdisplay.Stop();
                    }

                }
            }
            catch(InterruptedException e)
            {
                
            }
            catch(Exception e)
            {
                // Any other failure ends this pass early; the thread still goes on to wait for the
                // next request.
                System.out.println("Scan Exception : " + e);
            }
            
            // Also stops the display when no card was scanned or the pass ended on an exception.
            if (stopProgressBar)
            {
                stopProgressBar = false;
                progressdisplay.Stop();
            }

            // Cycle until we're told to go, then we'll scan again
            while (!ScanNow)
            {
                try
                {
                    // Polls the flag once a second; interrupts are ignored, so only ScanNow or
                    // SetNicFilter ends the wait.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
    
    /**
     * Calls Stop on the DC, W4N and ONVIF threads of the last card started. Each call has its own
     * try, so a null field before the first scan, or a failure in one call, does not skip the
     * rest.
     */
    private void StopDetectionThreads()
    {
        try 
        {
            dcDiscoveryReceiveThread.Stop();
        } 
        catch (Exception e) 
        {
        }
        
        try
        {
            w4nDiscoveryReceiveThread.Stop();
        } 
        catch (Exception e)
        {
            
        }
        
        try
        {
            onvifDiscoveryReceiveThread.Stop();
        }
        catch(Exception e)
        {}
    }

    /**
     * Linear search for the first row whose IP (column 4) and MAC (column 5) equal the arguments,
     * ignoring case; returns -1 if no row matches.
     */
    private int FindIndex(String ipaddress, String mac)
    {
        int Index = -1;
        for (int i = 0; i < cameraTableModel.getRowCount(); i++)
        {
            if (cameraTableModel.getValueAt(i, 4).toString().equalsIgnoreCase(ipaddress) && cameraTableModel.getValueAt(i, 5).toString().equalsIgnoreCase(mac))
            {
                Index = i;
                break;
            }
        }

        if (Index >= cameraTableModel.getRowCount())
        {
            return -1;
        }
        
        return Index;
    }
    
    /**
     * Read only when the next ONVIF discovery thread is created, so it affects later cards, not a
     * thread already running.
     */
    void SetOnvifDetection(boolean enableOnvifDetection)
    {
        detectOnvif = enableOnvifDetection;
    }
}
