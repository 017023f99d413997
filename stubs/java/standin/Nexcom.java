// Stand-in for the network cameras: the JSON CGI interface of the Nexcom cameras, as
// Nexcom/NexcomConfiguration uses it.
package standin;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import standin.CameraStandIn.Reply;
import standin.CameraStandIn.Request;

/**
 * Values are kept under their dotted paths (image.cam1.flip), value ranges under
 * "&lt;path&gt;.range". get.cgi and get_range.cgi answer every kept path equal to or under each
 * requested one: {"path": ["ok", value]} and {"path.range": ["ok", value, range]}.
 */
final class Nexcom
{
    private static final ObjectMapper JSON = new ObjectMapper();

    private Nexcom()
    {
    }

    static void init(CameraStandIn camera, String firmware)
    {
        Map<String, String> state = camera.state;
        state.put("system.info.fw_version", firmware);
        state.put("account.admin.initialized", "false");
        Value(state, "system.info.slave_cameras", "1", "1~1");
        Value(state, "image.cam1.mirror", "off", "on,off");
        Value(state, "image.cam1.flip", "off", "on,off");
        Value(state, "image.global.sharpness", "50", "0~100");
        state.put("image.cam1.sharpness", "50");
        Value(state, "image.global.exposure.wdr", "off", "off,low,middle,high");
        state.put("image.cam1.exposure.wdr", "off");
        Value(state, "lens.cam1.position_focus", "0", "0~1000");
        Value(state, "encode.audio.in.enable", "off", "on,off");
        for (int stream = 1; stream <= 2; stream++)
        {
            String prefix = "encode.cam1.stream" + stream + ".";
            Value(state, prefix + "codec", "h264", "h264,h265");
            Value(state, prefix + "resolution", stream == 1 ? "1920x1080" : "640x360", "1920x1080,1280x720,640x360");
            Value(state, prefix + "frame_rate", "30", "1~30");
            Value(state, prefix + "gop", "30", "1~120");
            Value(state, prefix + "bit_rate", stream == 1 ? "4096" : "1024", "64~8192");
        }
    }

    private static void Value(Map<String, String> state, String path, String value, String range)
    {
        state.put(path, value);
        state.put(path + ".range", range);
    }

    /** initpwd.cgi needs no login while the admin password has not been initialised. */
    static boolean isOpen(CameraStandIn camera, Request request)
    {
        return request.path.equals("/cgi-bin/initpwd.cgi") && camera.state.get("account.admin.initialized").equals("false");
    }

    static Reply handle(CameraStandIn camera, Request request)
    {
        Map<String, String> state = camera.state;
        Map<String, String> query = CameraStandIn.Params(request.query, true);
        ObjectNode reply = JSON.createObjectNode();
        switch (request.path)
        {
            case "/cgi-bin/get.cgi":
            case "/cgi-bin/get_range.cgi":
                boolean range = request.path.endsWith("get_range.cgi");
                for (String wanted : query.keySet())
                {
                    state.keySet().stream()
                            .filter(k -> k.endsWith(".range") == range && !k.equals("account.admin.initialized"))
                            .map(k -> range ? k.substring(0, k.length() - ".range".length()) : k)
                            .filter(path -> path.equals(wanted) || path.startsWith(wanted + "."))
                            .sorted()
                            .forEach(path ->
                            {
                                if (range)
                                {
                                    reply.putArray(path + ".range").add("ok").add(state.get(path)).add(state.get(path + ".range"));
                                }
                                else
                                {
                                    reply.putArray(path).add("ok").add(state.get(path));
                                }
                            });
                }
                return Json(reply);
            case "/cgi-bin/set.cgi":
                for (Map.Entry<String, String> entry : query.entrySet())
                {
                    if (entry.getKey().equals("account.admin.password"))
                    {
                        if (state.get("account.admin.initialized").equals("false"))
                        {
                            return new Reply(404, "text/plain", "Password not initialized");
                        }
                        state.put("password", entry.getValue());
                    }
                    else
                    {
                        state.put(entry.getKey(), entry.getValue());
                    }
                    reply.putArray(entry.getKey()).add("ok").add(entry.getValue());
                }
                return Json(reply);
            case "/cgi-bin/initpwd.cgi":
                if (state.get("account.admin.initialized").equals("true"))
                {
                    return new Reply(403, "text/plain", "Password already initialized");
                }
                state.put("password", CameraStandIn.Params(request.text(), true).get("pwd"));
                state.put("account.admin.initialized", "true");
                return new Reply(200, "text/plain", "Password has been initialized");
            case "/bin/update.cgi":
                state.put("upload " + request.path, CameraStandIn.Upload(request));
                return new Reply(200, "text/plain", "OK");
            default:
                return CameraStandIn.NotFound();
        }
    }

    private static Reply Json(ObjectNode reply)
    {
        return new Reply(200, "application/json", reply.toString());
    }
}
