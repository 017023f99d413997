package net.rendadex.ncm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import net.rendadex.ncm.Threading.ThreadFactory;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CameraStandIn;

/**
 * The Configure menu's jobs, each started through the window's own code below its dialogs
 * (StartJob on the ticked rows, with each device group's answers) on camera stand-ins served in
 * this process on 127.0.0.1. The window scans on start, so this runs inside scripts/testnet app.
 */
class MainJFrameJobsTest
{
    /**
     * Built once for the class and shared; clear empties its table after each test so rows never
     * carry over.
     */
    static MainJFrame frame;
    /**
     * Static, so ports keep rising across the whole class and no test reuses one; its low byte
     * also becomes the last MAC byte.
     */
    static int nextPort = 18100;
    List<CameraStandIn> cameras = new ArrayList<>();
    /**
     * Device group names in the order the job asked for them; imageOrientation checks this order.
     */
    List<String> groupsAsked = new ArrayList<>();
    /**
     * Password the jobs log in with; tests that change a device's password set this to the new one
     * before the next run.
     */
    String pass = "admin";

    @BeforeAll
    static void window()
    {
        frame = new MainJFrame();
    }

    @AfterEach
    void clear() throws Exception
    {
        cameras.forEach(CameraStandIn::stop);
        SwingUtilities.invokeAndWait(() -> frame.cameraTableModel.setRowCount(0));
    }

    /** A stand-in on a port of its own, listed in a ticked row. */
    CameraStandIn camera(String type, String... options) throws Exception
    {
        // Arguments are evaluated left to right, so the port string and the MAC both use the same
        // value before the increment: port 18100 gives MAC 00:1B:4F:00:01:B4, as 18100 & 0xFF is
        // 0xB4. MACs repeat every 256 ports.
        List<String> args = new ArrayList<>(List.of("--type", type, "--port", String.valueOf(nextPort), "--mac", String.format("00:1B:4F:00:01:%02X", nextPort++ & 0xFF)));
        // Options are appended after the defaults, so the W4N fallback test passes a second
        // --port.
        args.addAll(List.of(options));
        CameraStandIn camera = CameraStandIn.start(args.toArray(new String[0]));
        cameras.add(camera);
        row(camera.mac, camera.port, type);
        return camera;
    }

    static void row(String mac, int port, String device) throws Exception
    {
        // Columns: tick, model, name at 3, IP at 4, MAC at 5, port at 8 as text, device type at
        // 10, firmware Load at 11, time of last sight at 12 set to now, and an empty status at 13.
        SwingUtilities.invokeAndWait(() -> frame.cameraTableModel.addRow(new Object[]
        {
            true, "Model", "", "Name", "127.0.0.1", mac, "", "", String.valueOf(port), "", device, "Load", System.currentTimeMillis(), "", ""
        }));
    }

    /** Runs a job on the ticked rows as admin/pass with the answers (group, values, ...), until every camera has answered. */
    void run(String job, Object... answers) throws Exception
    {
        // Answers come as flat pairs of a group name and a String array. A group with no pair gets
        // an empty array, and the empty group name covers dialogs that are not split by device.
        List<ThreadFactory> factories = frame.StartJob(job, frame.TickedCameras(), "admin", pass, (group, options) ->
        {
            groupsAsked.add(group);
            for (int i = 0; i < answers.length; i += 2)
            {
                if (answers[i].equals(group))
                {
                    return (String[]) answers[i + 1];
                }
            }
            return new String[0];
        });
        // Polls every 100 ms up to 900 times, about 90 s, until each factory's completed count
        // reaches its camera count.
        for (int i = 0; i < 900 && factories.stream().anyMatch(f -> f.getCamerasCompleted() < f.getCameraCount()); i++)
        {
            Thread.sleep(100);
        }
        // An empty task on the event thread returns only after every table update queued before it
        // has run, so the cells read next are final.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** A column of the camera's row (13 status, 11 firmware). */
    static String cell(CameraStandIn camera, int column) throws Exception
    {
        // Rows are matched on the MAC in column 5; if several rows match, the last wins, and the
        // result is null when none matches.
        String[] value = new String[1];
        SwingUtilities.invokeAndWait(() ->
        {
            for (int row = 0; row < frame.cameraTableModel.getRowCount(); row++)
            {
                if (frame.cameraTableModel.getValueAt(row, 5).equals(camera.mac))
                {
                    value[0] = String.valueOf(frame.cameraTableModel.getValueAt(row, column));
                }
            }
        });
        return value[0];
    }

    static void assertOk(CameraStandIn... cameras) throws Exception
    {
        for (CameraStandIn camera : cameras)
        {
            // The device type is the failure message, so a failing device is named.
            assertEquals("OK", cell(camera, 13), camera.type);
        }
    }

    /** A UNV document as kept, lower case without spaces. */
    static String lapi(CameraStandIn unv, String path)
    {
        // Removing spaces and lowering case lets checks match JSON regardless of layout or key
        // case: { "Sharpness": 60 } becomes {"sharpness":60}.
        return unv.state().get("/LAPI/V1.0/" + path).replace(" ", "").toLowerCase();
    }

    static File firmware() throws Exception
    {
        File file = new File("target", "fw.bin");
        // 1000 zero bytes; the upload checks below expect the name fw.bin with this size.
        Files.write(file.toPath(), new byte[1000]);
        return file;
    }

    /**
     * Each device kind records the reboot differently: a state key for W4N and Nexcom, a CGI
     * request line for the encoder.
     */
    @Test
    void reboot() throws Exception
    {
        CameraStandIn w4n = camera("W4N");
        CameraStandIn nexcom = camera("Nexcom");
        CameraStandIn encoder = camera("DC-Encoder");
        run("Reboot");
        assertOk(w4n, nexcom, encoder);
        assertEquals("true", w4n.state().get("system.reboot"));
        assertEquals("on", nexcom.state().get("system.action.reboot"));
        assertTrue(encoder.received().stream().anyMatch(line -> line.contains("GET /cgi-bin/admin/restart.cgi")));
    }

    /**
     * The single undivided dialog is answered Hard, and each device must turn that into its own
     * full reset.
     */
    @Test
    void factoryDefault() throws Exception
    {
        CameraStandIn hik = camera("HikVision");
        CameraStandIn onvif = camera("Onvif");
        CameraStandIn encoder = camera("DC-Encoder");
        run("Factory Default", "", new String[] { "Hard" });
        assertOk(hik, onvif, encoder);
        assertEquals("mode=full", hik.state().get("/ISAPI/System/factoryReset"));
        assertEquals("Hard", onvif.state().get("FactoryDefault"));
        assertTrue(encoder.received().stream().anyMatch(line -> line.contains("GET /cgi-bin/admin/hardfactorydefault.cgi")));
    }

    /**
     * The dialog gets the file path, None and an empty third answer; each kind must record an
     * upload at its own endpoint with the file name and size, except ONVIF, which records only the
     * size.
     */
    @Test
    void firmwareUpgrade() throws Exception
    {
        CameraStandIn dc = camera("DC");
        CameraStandIn hik = camera("HikVision");
        CameraStandIn encoder = camera("DC-Encoder");
        CameraStandIn onvif = camera("Onvif");
        run("Firmware Upgrade", "", new String[] { firmware().getPath(), "None", "" });
        assertOk(dc, hik, encoder, onvif);
        assertEquals("1000 bytes", onvif.state().get("upload /onvif/firmware"));
        assertEquals("fw.bin 1000 bytes", dc.state().get("upload /cgi-bin/admin/firmwareupgrade.cgi"));
        assertEquals("fw.bin 1000 bytes", encoder.state().get("upload /cgi-bin/admin/firmwareupgrade.cgi"));
        assertEquals("fw.bin 1000 bytes", hik.state().get("upload /ISAPI/System/updateFirmware"));
    }

    @Test
    void firmwareReachesDevicesThatAskNoLoginAndAnErrorStatusFails() throws Exception
    {
        List<String> uploads = Collections.synchronizedList(new ArrayList<>());
        HttpServer open = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        open.createContext("/", exchange ->
        {
            // Read as ISO-8859-1 so each body byte maps to one character; only requests whose body
            // carries the file part named fw.bin are recorded.
            if (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).contains("filename=\"fw.bin\""))
            {
                uploads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            // The length 2 matches the two bytes written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange ->
        {
            // Answers every request with 500 and no body (-1).
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        open.start();
        failing.start();
        try
        {
            // The DC and first HikVision rows share the open server, while the third row points at
            // the failing one; the rows stay in this order for the status read below.
            row("00:1B:4F:00:03:01", open.getAddress().getPort(), "DC");
            row("00:1B:4F:00:03:02", open.getAddress().getPort(), "HikVision");
            row("00:1B:4F:00:03:03", failing.getAddress().getPort(), "HikVision");
            run("Firmware Upgrade", "", new String[] { firmware().getPath(), "None", "" });
            List<Object> statuses = new ArrayList<>();
            SwingUtilities.invokeAndWait(() ->
            {
                for (int row = 0; row < 3; row++)
                {
                    statuses.add(frame.cameraTableModel.getValueAt(row, 13));
                }
            });
            // Devices that never ask for a login still take the upload, while the 500 row shows
            // the failure status.
            assertEquals(List.of("OK", "OK", "Failed to set configuration."), statuses);
            // DC uploads by POST and HikVision by PUT.
            assertTrue(uploads.containsAll(List.of("POST /cgi-bin/admin/firmwareupgrade.cgi", "PUT /ISAPI/System/updateFirmware")), uploads.toString());
        }
        finally
        {
            open.stop(0);
            failing.stop(0);
        }
    }

    @Test
    void firmwareVersion() throws Exception
    {
        CameraStandIn dc = camera("DC", "--firmware", "D1.2");
        CameraStandIn encoder = camera("DC-Encoder", "--firmware", "E3.4");
        CameraStandIn unv = camera("UNV", "--firmware", "U5.6");
        CameraStandIn nexcom = camera("Nexcom", "--firmware", "N7.8");
        run("Firmware Version");
        assertOk(dc, encoder, unv, nexcom);
        assertEquals("D1.2", cell(dc, 11));
        assertEquals("E3.4", cell(encoder, 11));
        assertEquals("U5.6", cell(unv, 11));
        assertEquals("N7.8", cell(nexcom, 11));
    }

    /**
     * Every device kind must store the new password.
     */
    @Test
    void password() throws Exception
    {
        CameraStandIn encoder = camera("DC-Encoder");
        CameraStandIn w4n = camera("W4N");
        CameraStandIn onvif = camera("Onvif");
        CameraStandIn dc = camera("DC");
        run("Password", "", new String[] { "n3w" });
        assertOk(encoder, w4n, onvif, dc);
        for (CameraStandIn camera : cameras)
        {
            assertEquals("n3w", camera.state().get("password"), camera.type);
        }
        // Characters a query reserves reach the device as typed.
        pass = "n3w";
        // &, +, space and # would change meaning if put raw into a query; each device must store
        // them exactly as typed.
        run("Password", "", new String[] { "a&b+c #d" });
        assertOk(encoder, w4n, onvif, dc);
        for (CameraStandIn camera : cameras)
        {
            assertEquals("a&b+c #d", camera.state().get("password"), camera.type);
        }
    }

    @Test
    void dateAndTime() throws Exception
    {
        CameraStandIn nexcom = camera("Nexcom");
        CameraStandIn hik = camera("HikVision");
        CameraStandIn w4n = camera("W4N");
        // NTP mode with one server address, checked under each device's own keys.
        run("Date and Time", "", new String[] { "NTP server", "10.77.0.1" });
        assertOk(nexcom, hik, w4n);
        assertEquals("1", w4n.state().get("systemsetup.ntp_mode"));
        assertEquals("10.77.0.1", w4n.state().get("systemsetup.ntp_server"));
        assertEquals("10.77.0.1", nexcom.state().get("system.datetime.ntp.manual.address"));
        assertTrue(hik.state().get("/ISAPI/System/time/ntpServers/1").contains("<ipAddress>10.77.0.1</ipAddress>"));

        // The UNV's alternate time URLs enable the one server they send.
        CameraStandIn unv = camera("UNV");
        assertTrue(new UNVConfiguration().SetDateTimeV2("127.0.0.1:" + unv.port, "admin", "admin", "10.77.0.1"));
        assertTrue(lapi(unv, "System/Time/NTP").contains("{\"enabled\":1,"));

        // A half-hour zone keeps its half hour, and the encoder's clock is sent as h:m:s.
        CameraStandIn dc = camera("DC");
        CameraStandIn encoder = camera("DC-Encoder");
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30; the finally block restores the default so other tests keep the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try
        {
            run("Date and Time", "", new String[] { MainJFrame.SYNC_TO_PC, "" });
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
        assertOk(w4n, dc, encoder);
        assertEquals("47", w4n.state().get("systemsetup.tzID"));
        assertEquals("GMT+5,5", dc.state().get("date.timezone"));
        assertEquals("GMT+5,5", encoder.state().get("date.timezone"));
        // Only the pattern of digits separated by colons is checked, since the clock value depends
        // on when the run happens.
        assertTrue(encoder.state().get("date.pctime").matches("\\d+:\\d+:\\d+"), encoder.state().get("date.pctime"));
    }

    @Test
    void imageOrientationAsksEachDeviceGroupInItsOwnTerms() throws Exception
    {
        CameraStandIn w4n = camera("W4N");
        CameraStandIn hik = camera("HikVision");
        CameraStandIn onvif = camera("Onvif");
        CameraStandIn dc = camera("DC");
        CameraStandIn nexcom = camera("Nexcom");
        // A slave-camera range is set before the run, and the Nexcom settings are then expected
        // under cam2 keys.
        nexcom.state().put("system.info.slave_cameras.range", "1~2");
        run("Image Orientation", "W4N", new String[] { "1", "0" }, "HikVision", new String[] { "1" }, "Onvif", new String[] { "180" },
            "DC", new String[] { "90" }, "Nexcom", new String[] { "Flip" });
        assertOk(w4n, hik, onvif, dc, nexcom);
        // Each group is asked once, in the order its row was added.
        assertEquals(List.of("W4N", "HikVision", "Onvif", "DC", "Nexcom"), groupsAsked);
        assertEquals("1", w4n.state().get("camerasetup.mirrormode1"));
        assertEquals("0", w4n.state().get("camerasetup.flipmode1"));
        assertTrue(hik.state().get("/ISAPI/Image/channels/1/imageFlip").contains("<enabled>true</enabled>"));
        assertEquals("180", onvif.state().get("VideoSource_1.RotateDegree"));
        assertEquals("90", dc.state().get("root.Image.I0.Appearance.Rotation"));
        assertEquals("on", nexcom.state().get("image.cam2.flip"));
        assertEquals("off", nexcom.state().get("image.cam2.mirror"));
    }

    @Test
    void sharpness() throws Exception
    {
        CameraStandIn nexcom = camera("Nexcom");
        CameraStandIn unv = camera("UNV");
        CameraStandIn dc = camera("DC");
        // Each device group gets its own value, and each must store it under its own key.
        run("Sharpness", "Nexcom", new String[] { "70" }, "UNV", new String[] { "60" }, "DC", new String[] { "40" });
        assertOk(nexcom, unv, dc);
        assertEquals("70", nexcom.state().get("image.cam1.sharpness"));
        assertTrue(lapi(unv, "Channels/0/Image/Enhance").contains("\"sharpness\":60"));
        assertEquals("40", dc.state().get("root.ImageSource.I0.Sensor.Sharpness"));
    }

    @Test
    void wdr() throws Exception
    {
        CameraStandIn hik = camera("HikVision");
        CameraStandIn onvif = camera("Onvif");
        CameraStandIn nexcom = camera("Nexcom");
        // HikVision gets a level and a mode, ONVIF a level and On, and Nexcom a single mode.
        run("WDR", "HikVision", new String[] { "7", "open" }, "Onvif", new String[] { "30", "On" }, "Nexcom", new String[] { "high" });
        assertOk(hik, onvif, nexcom);
        assertTrue(hik.state().get("/ISAPI/Image/channels/1/WDR").contains("<mode>open</mode><WDRLevel>7</WDRLevel>"));
        assertEquals("ON", onvif.state().get("ImagingSettings.WideDynamicRange.Mode"));
        assertEquals("high", nexcom.state().get("image.global.exposure.wdr"));
    }

    /**
     * No answers are given, so the job must choose auto focus for each kind by itself.
     */
    @Test
    void autoFocus() throws Exception
    {
        CameraStandIn unv = camera("UNV");
        CameraStandIn hik = camera("HikVision");
        CameraStandIn dc = camera("DC");
        run("Auto Focus");
        assertOk(unv, hik, dc);
        assertTrue(lapi(unv, "Channels/0/Image/FocusInfo").contains("\"mode\":4"));
        assertEquals("AUTO", hik.state().get("ImagingSettings.Focus.AutoFocusMode"));
        assertEquals("pushaf", dc.state().get("ptz.autofocus"));
    }

    @Test
    void audioInput() throws Exception
    {
        CameraStandIn unv = camera("UNV");
        CameraStandIn nexcom = camera("Nexcom");
        CameraStandIn dc = camera("DC");
        // DC gets no answer pair, so any question it raises is answered with an empty array; it
        // still must report OK.
        run("Audio Input", "UNV", new String[] { "1", "On" }, "Nexcom", new String[] { "On" });
        assertOk(unv, nexcom, dc);
        assertTrue(lapi(unv, "Media/Audio/Input").contains("{\"id\":1,\"enabled\":1"));
        assertEquals("on", nexcom.state().get("encode.audio.in.enable"));
        assertEquals("get", dc.state().get("root.Audio.DuplexMode"));
    }

    @Test
    void videoStream() throws Exception
    {
        CameraStandIn onvif = camera("Onvif");
        CameraStandIn nexcom = camera("Nexcom");
        CameraStandIn encoder = camera("DC-Encoder");
        CameraStandIn dc = camera("DC");
        nexcom.state().put("system.info.slave_cameras.range", "1~2");
        // One answer array shared by the ONVIF and Nexcom groups: codec, resolution, frame rate,
        // bitrate and the value checked as GovLength.
        String[] stream = { "H_264", "1280x720", "25", "2048", "50" };
        // The encoder gets two streams of four values each plus a ninth, and DC gets its answers
        // as ready-made parameter strings.
        run("Video Stream", "Onvif", stream, "Nexcom", stream, "DC-Encoder", new String[] { "1920x1080", "30", "25", "4096", "640x360", "60", "15", "512", "1" },
            "DC", new String[] { "1280x720", "gop=50", "Image.I0.Stream.FPS=25", "bitrate=2048" });
        assertOk(onvif, nexcom, encoder, dc);
        assertEquals("1280", onvif.state().get("VideoEncoder_1.Width"));
        assertEquals("50", onvif.state().get("VideoEncoder_1.GovLength"));
        assertEquals("2048", onvif.state().get("VideoEncoder_1.BitrateLimit"));
        assertEquals("1280x720", nexcom.state().get("encode.cam2.stream1.resolution"));
        assertEquals("25", nexcom.state().get("encode.cam2.stream1.frame_rate"));
        // The encoder stores both stream resolutions in one comma-separated value.
        assertEquals("1920x1080,640x360", encoder.state().get("root.Image.I0.Appearance.Resolution"));
        assertEquals("15,1", encoder.state().get("root.Framerate.H264_2"));
        assertEquals("1280x720", dc.state().get("root.Image.I0.Appearance.Resolution"));
        assertEquals("50", dc.state().get("videoctrl.gop"));
        assertEquals("25", dc.state().get("root.Image.I0.Stream.FPS"));
        assertEquals("2048", dc.state().get("h264bitrate.bitrate"));
    }

    @Test
    void encoderVideo() throws Exception
    {
        CameraStandIn encoder = camera("DC-Encoder");
        // Five values in one dialog; the encoder stores each adjusted value with a ,0x4 suffix, as
        // checked for brightness and hue.
        run("Encoder Video", "", new String[] { "3", "60", "55", "45", "10" });
        assertOk(encoder);
        assertEquals("60,0x4", encoder.state().get("root.VideoAdjust.Brightness"));
        assertEquals("10,0x4", encoder.state().get("root.VideoAdjust.Hue"));
    }

    @Test
    void tvSystem() throws Exception
    {
        CameraStandIn dc = camera("DC-2");
        run("TV System", "", new String[] { "WDR" });
        assertOk(dc);
        assertEquals("ntsc_wdr_2shutter", dc.state().get("root.ImageSource.I0.Video.DetectedType"));
    }

    @Test
    void cgiCommand() throws Exception
    {
        CameraStandIn dc = camera("DC");
        run("CGI Command", "", new String[] { "cgi-bin/admin/param.cgi?action=update&Image.I0.Appearance.Rotation=270" });
        assertOk(dc);
        assertEquals("270", dc.state().get("root.Image.I0.Appearance.Rotation"));
    }

    @Test
    void smartEncoding() throws Exception
    {
        CameraStandIn unv = camera("UNV");
        CameraStandIn dc = camera("DC");
        // Both rows are ticked, but only UNV must store the change; the DC row must show the
        // failure status.
        run("Smart Encoding", "", new String[] { "On" });
        assertOk(unv);
        assertEquals("Failed to set configuration.", cell(dc, 13));
        assertTrue(lapi(unv, "Channel/0/Media/VideoEncode").contains("\"ucodecfg\":{\"mode\":1}"));
    }

    @Test
    void wrongPasswordFailsInEveryDeviceClass() throws Exception
    {
        for (String type : new String[] { "DC", "DC-2", "DC-Encoder", "W4N", "Onvif", "UNV", "HikVision", "Nexcom" })
        {
            camera(type);
        }
        pass = "wrong";
        run("Reboot");
        for (CameraStandIn camera : cameras)
        {
            assertEquals("Failed to set configuration.", cell(camera, 13), camera.type);
        }
    }

    @Test
    void w4nFallsBackToPort80OnError500() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            // Stands in for a W4N that answers 500 on the row's port.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try
        {
            CameraStandIn w4n = camera("W4N", "--port", "80");
            SwingUtilities.invokeAndWait(() -> frame.cameraTableModel.setValueAt(String.valueOf(server.getAddress().getPort()), 0, 8));
            run("Reboot");
            assertOk(w4n);
            assertEquals("true", w4n.state().get("system.reboot"));
            run("Image Orientation", "W4N", new String[] { "0", "1" });
            assertOk(w4n);
            assertEquals("1", w4n.state().get("camerasetup.flipmode1"));
            run("Date and Time", "", new String[] { "NTP server", "10.77.0.1" });
            assertOk(w4n);
            assertEquals("10.77.0.1", w4n.state().get("systemsetup.ntp_server"));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void unvFallsBackFromLapiToOnvif() throws Exception
    {
        CameraStandIn unv = camera("UNV");
        unv.state().remove("/LAPI/V1.0/Channels/0/Image/Enhance");
        unv.state().remove("/LAPI/V1.0/Channels/0/Image/FocusInfo");
        run("Sharpness", "UNV", new String[] { "65" });
        run("Auto Focus");
        assertOk(unv);
        // Parsed as a number, since the stored text may carry a decimal part.
        assertEquals(65.0, Double.parseDouble(unv.state().get("ImagingSettings.Sharpness")));
        assertEquals("AUTO", unv.state().get("ImagingSettings.Focus.AutoFocusMode"));
    }

    @Test
    void unvVideoStreamSetsTheModeWithTheCapabilitiesFrameRateThenOnvif() throws Exception
    {
        CameraStandIn unv = camera("UNV");
        // For 1920x1080 at 20 no video-mode PUT may be sent, while the ONVIF encoder still takes
        // the frame rate.
        run("Video Stream", "UNV", new String[] { "H_264", "1920x1080", "20", "1024", "40" });
        assertOk(unv);
        assertFalse(unv.received().stream().anyMatch(line -> line.contains("PUT /LAPI/V1.0/Channels/0/Media/Video/Mode")));
        assertEquals("20", unv.state().get("VideoEncoder_1.FrameRateLimit"));
        run("Video Stream", "UNV", new String[] { "H_264", "1280x720", "25", "2048", "50" });
        assertOk(unv);
        // A change to 1280x720 writes the mode with frame rate 60 and then sets the ONVIF encoder.
        assertTrue(lapi(unv, "Channels/0/Media/Video/Mode").contains("{\"width\":1280,\"height\":720},\"framerate\":60"));
        assertEquals("1280", unv.state().get("VideoEncoder_1.Width"));
        // Without the capabilities document the mode is still written, with frame rate 30.
        unv.state().remove("/LAPI/V1.0/Channels/0/Media/Video/capabilities");
        run("Video Stream", "UNV", new String[] { "H_264", "1920x1080", "25", "2048", "50" });
        assertOk(unv);
        assertTrue(lapi(unv, "Channels/0/Media/Video/Mode").contains("{\"width\":1920,\"height\":1080},\"framerate\":30"));
    }

    @Test
    void nexcomPasswordIsInitialisedOn404ThenSet() throws Exception
    {
        CameraStandIn nexcom = camera("Nexcom");
        // The first run must initialise the admin account before it can set the password.
        run("Password", "", new String[] { "first" });
        assertOk(nexcom);
        assertEquals("true", nexcom.state().get("account.admin.initialized"));
        assertEquals("first", nexcom.state().get("password"));
        pass = "first";
        run("Password", "", new String[] { "second" });
        assertOk(nexcom);
        assertEquals("second", nexcom.state().get("password"));
    }

    @Test
    void firmwareRunsInBatchesOf30() throws Exception
    {
        CameraStandIn dc = camera("DC");
        for (int i = 1; i <= 30; i++)
        {
            row(String.format("00:1B:4F:00:02:%02X", i), dc.port, "DC");
        }
        run("Firmware Upgrade", "", new String[] { firmware().getPath(), "None", "" });
        SwingUtilities.invokeAndWait(() ->
        {
            for (int row = 0; row < 31; row++)
            {
                assertEquals("OK", frame.cameraTableModel.getValueAt(row, 13));
            }
        });
    }

    @Test
    void firmwareFullRestoreWaitsForTheRebootThenHardResets() throws Exception
    {
        CameraStandIn nexcom = camera("Nexcom");
        long start = System.currentTimeMillis();
        run("Firmware Upgrade", "", new String[] { firmware().getPath(), "Full Restore", "" });
        assertOk(nexcom);
        // At least 5 s must pass, since the job waits for the device to come back before the hard
        // reset.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals("fw.bin 1000 bytes", nexcom.state().get("upload /bin/update.cgi"));
        assertEquals("on", nexcom.state().get("system.action.hw_default"));
        String received = String.join("\n", nexcom.received());
        // Request order must be the upload, then the version query, then the hardware default.
        assertTrue(received.indexOf("/bin/update.cgi") < received.indexOf("fw_version"));
        assertTrue(received.indexOf("fw_version") < received.indexOf("hw_default"));
    }

    @Test
    void dcPasswordRetriesTheUserNameCaseAndAcceptsAPasswordAlreadySet() throws Exception
    {
        CameraStandIn dc = camera("DC", "--user", "Admin");
        run("Password", "", new String[] { "n3w" });
        assertOk(dc);
        assertEquals("n3w", dc.state().get("password"));
        assertTrue(dc.received().stream().anyMatch(line -> line.contains("user=Admin&pwd=n3w")));
        // Clears the status of row 0, the only row, so the OK read after the second run comes from
        // that run, which sets the same password again.
        SwingUtilities.invokeAndWait(() -> frame.cameraTableModel.setValueAt("", 0, 13));
        run("Password", "", new String[] { "n3w" });
        assertOk(dc);
    }
}
