// Stand-in for the network cameras: the LAPI (JSON over HTTP) interface of the UNV cameras, as
// unv/UNVConfiguration and the unv/* mappings use it.
package standin;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.core.util.Separators;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import standin.CameraStandIn.Reply;
import standin.CameraStandIn.Request;

/**
 * Each LAPI document is kept as JSON text under its path (/LAPI/V1.0/Channels/0/Image/Enhance):
 * a GET answers the kept document as the reply's Data, a PUT keeps its body as the new document,
 * a POST upload is kept as "upload &lt;path&gt;".
 */
final class Lapi
{
    private static final ObjectMapper JSON = new ObjectMapper();

    // "key": value, one space after each colon, as the client looks for "StatusString": "Succeed"
    private static final ObjectWriter WRITER = JSON.writer(new DefaultPrettyPrinter(
            Separators.createDefaultInstance().withObjectFieldValueSpacing(Separators.Spacing.AFTER)));

    private Lapi()
    {
    }

    static void init(CameraStandIn camera)
    {
        Map<String, String> state = camera.state;
        state.put("/LAPI/V1.0/Channels/0/Media/Video/Mode",
                "{\"VideoMode\": 3, \"Resolution\": {\"Width\": 1920, \"Height\": 1080}, \"FrameRate\": 30}");
        state.put("/LAPI/V1.0/Channels/0/Media/Video/capabilities",
                "{\"VideoModeInfoList\": [{\"Resolution\": {\"Width\": 1920, \"Height\": 1080}, \"FrameRate\": 30},"
                + " {\"Resolution\": {\"Width\": 1280, \"Height\": 720}, \"FrameRate\": 60}]}");
        state.put("/LAPI/V1.0/Channels/0/Image/Enhance",
                "{\"Brightness\": 50, \"Contrast\": 50, \"Saturation\": 50, \"Sharpness\": 50, \"MirrorMode\": 0}");
        state.put("/LAPI/V1.0/Channels/0/Image/FocusInfo", "{\"Mode\": 0, \"NearLimit\": 100, \"FocusSpeed\": 2}");
        state.put("/LAPI/V1.0/Channels/0/Image/Advanced/Exposure",
                "{\"Mode\": 0, \"CompensationLevel\": 50, \"HLCSensitivity\": 0,"
                + " \"IrisInfo\": {\"Iris\": 0, \"MinIris\": 0, \"MaxIris\": 100},"
                + " \"ShutterInfo\": {\"Shutter\": 40, \"MinShutter\": 1, \"MaxShutter\": 100000, \"IsEnableSlowShutter\": 0, \"SlowestShutter\": 25},"
                + " \"GainInfo\": {\"Gain\": 0, \"MinGain\": 0, \"MaxGain\": 100},"
                + " \"WideDynamic\": {\"Mode\": 0, \"Level\": 5, \"OpenSensitivity\": 5, \"CloseSensitivity\": 5, \"AntiFlicker\": 0},"
                + " \"Metering\": {\"Mode\": 0, \"RefBrightness\": 50, \"HoldTime\": 0},"
                + " \"DayNight\": {\"Mode\": 0, \"Sensitivity\": 3, \"Time\": 5}}");
        state.put("/LAPI/V1.0/Media/Audio/Input",
                "{\"IsMute\": 1, \"Type\": 0, \"EncodeFormat\": 0, \"SampleRate\": 8000, \"InputGain\": 50,"
                + " \"AudioInputNum\": 2, \"SerialInputNum\": 0, \"SerialIInputList\": [],"
                + " \"NoiseReduction\": {\"Strength\": 1, \"Enabled\": 0, \"Mode\": 0},"
                + " \"AudioInputList\": [{\"ID\": 0, \"Enabled\": 1, \"Mode\": 0}, {\"ID\": 1, \"Enabled\": 0, \"Mode\": 1}]}");
        state.put("/LAPI/V1.0/Channel/0/Media/VideoEncode",
                "{\"StreamNum\": 1, \"VideoEncoderCfg\": [{\"StreamID\": 0, \"VideoStreamCfg\": {"
                + "\"IsEnable\": 1, \"EncodeFmt\": 1, \"Resolution\": {\"Width\": 1920, \"Height\": 1080},"
                + " \"BitRate\": 4096, \"FrameRate\": 25, \"GopType\": 0, \"IInterval\": 50, \"Quality\": 5,"
                + " \"EncMode\": 0, \"SmoothValue\": 5, \"VideoSvcCfg\": {\"Mode\": 0, \"DrawFrameMode\": 0, \"ScaleType\": 0},"
                + " \"UCodeCfg\": {\"Mode\": 0}}}]}");
    }

    static Reply handle(CameraStandIn camera, Request request)
    {
        String path = request.path;
        if (!path.startsWith("/LAPI/"))
        {
            return CameraStandIn.NotFound();
        }
        try
        {
            switch (request.method)
            {
                case "GET":
                    String document = camera.state.get(path);
                    return document == null ? CameraStandIn.NotFound() : Succeed(path, JSON.readTree(document));
                case "PUT":
                    camera.state.put(path, JSON.readTree(request.body).toString());
                    return Succeed(path, NullNode.getInstance());
                case "POST":
                    if (!path.startsWith("/LAPI/V1.0/System/ConfigurationInfo/") && !path.equals("/LAPI/V1.0/System/CustomizePackage"))
                    {
                        return CameraStandIn.NotFound();
                    }
                    camera.state.put("upload " + path, CameraStandIn.Upload(request));
                    return Succeed(path, NullNode.getInstance());
                default:
                    return CameraStandIn.NotFound();
            }
        }
        catch (IOException e)
        {
            return new Reply(400, "text/plain", "Bad JSON: " + e.getMessage());
        }
    }

    private static Reply Succeed(String path, JsonNode data) throws IOException
    {
        ObjectNode root = JSON.createObjectNode();
        ObjectNode response = root.putObject("Response");
        response.put("ResponseURL", path);
        response.put("CreatedID", -1);
        response.put("ResponseCode", 0);
        response.put("SubResponseCode", 0);
        response.put("ResponseString", "Succeed");
        response.put("StatusCode", 0);
        response.put("StatusString", "Succeed");
        response.set("Data", data);
        return new Reply(200, "application/json", WRITER.writeValueAsString(root));
    }
}
