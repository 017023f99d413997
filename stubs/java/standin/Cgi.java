// Stand-in for the network cameras: the CGI interface of the DC and DC-2 cameras, the DC encoder
// and the W4N cameras, as DCConfiguration, DCEncoderConfiguration and W4NConfiguration use it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import standin.CameraStandIn.Reply;
import standin.CameraStandIn.Request;

/**
 * DC parameters are kept as "root.&lt;name&gt;" (what param.cgi lists), other CGI values as
 * "&lt;script&gt;.&lt;name&gt;" (date.method, camerasetup.mirrormode1, ...), uploads as
 * "upload &lt;path&gt;".
 */
final class Cgi
{
    private Cgi()
    {
    }

    static void init(CameraStandIn camera, String firmware)
    {
        Map<String, String> state = camera.state;
        switch (camera.type)
        {
            case "DC-Encoder":
                state.put("SW_VER", firmware);
                break;
            case "W4N":
                break;
            default:
                state.put("root.Brand.ProdShortName", camera.model);
                state.put("root.Properties.Firmware.Version", firmware);
                state.put("root.Image.I0.Appearance.Resolution", "1920x1080");
                state.put("root.Image.I0.Appearance.Rotation", "0");
                state.put("root.ImageSource.I0.Sensor.Sharpness", "50");
                state.put("root.ImageSource.I0.Sensor.Wdr", "off");
                state.put("root.ImageSource.I0.Video.DetectedType", "ntsc_60");
                state.put("root.Audio.DuplexMode", "none");
                break;
        }
    }

    static Reply handle(CameraStandIn camera, Request request)
    {
        String path = request.path;
        String script = path.substring(path.lastIndexOf('/') + 1).replace(".cgi", "");
        boolean encoder = camera.type.equals("DC-Encoder");
        if (camera.type.equals("W4N"))
        {
            return path.startsWith("/cgi-bin/") ? W4N(camera, request, script) : CameraStandIn.NotFound();
        }
        // the encoder also takes the DC firmware upload, reboot and reset, which those jobs send it
        if (encoder ? !(path.startsWith("/auth/") || path.equals("/info.get")
                || path.matches("/cgi-bin/admin/((before|firmware)upgrade|restart|(hard)?factorydefault)\\.cgi"))
                : !path.startsWith("/cgi-bin/"))
        {
            return CameraStandIn.NotFound();
        }

        Map<String, String> state = camera.state;
        Map<String, String> query = CameraStandIn.Params(request.query, true);
        switch (script)
        {
            case "param":
                String action = query.remove("action");
                if ("list".equals(action) && !encoder)
                {
                    String prefix = "root." + query.getOrDefault("group", "");
                    String list = state.keySet().stream().filter(k -> k.startsWith(prefix)).sorted()
                            .map(k -> k + "=" + state.get(k)).collect(Collectors.joining("\n"));
                    return Text(list.isEmpty() ? "Error: no parameter in group " + query.get("group") : list);
                }
                if ("update".equals(action))
                {
                    query.forEach((k, v) -> state.put("root." + k, v));
                    return Text("OK");
                }
                if (encoder && ("reboot".equals(action) || "factorydefault".equals(action) || "hardfactorydefault".equals(action)))
                {
                    return Text("OK");
                }
                return Text("Error: unknown action " + action);
            case "pwdgrp":
                if (!camera.user.equals(query.get("user")))
                {
                    return Text("Error: non-existent user");
                }
                state.put("password", query.get("pwd"));
                return Text("OK");
            case "date":
            case "videoctrl":
            case "h264bitrate":
            case "ptz":
                query.forEach((k, v) -> state.put(script + "." + k, v));
                return Text("OK");
            case "restart":
            case "factorydefault":
            case "hardfactorydefault":
            case "beforeupgrade":
                return Text("OK");
            case "firmwareupgrade":
                state.put("upload " + path, CameraStandIn.Upload(request));
                return Text("OK");
            case "info.get":
                return query.containsKey("SW_VER") ? Text("SW_VER=[" + state.get("SW_VER") + "]") : CameraStandIn.NotFound();
            default:
                return CameraStandIn.NotFound();
        }
    }

    /** The W4N scripts take a form body, sent as written (the Base64 in user1 is not URL-encoded). */
    private static Reply W4N(CameraStandIn camera, Request request, String script)
    {
        Map<String, String> form = CameraStandIn.Params(request.text(), false);
        switch (script)
        {
            case "systemsetup":
                String user1 = form.remove("user1");
                if (user1 != null)
                {
                    // "user:newpass:63" for the signed-in user, the last field being its rights
                    String account = new String(Base64.getDecoder().decode(user1), StandardCharsets.UTF_8);
                    camera.state.put("password", account.substring(account.indexOf(':') + 1, account.lastIndexOf(':')));
                }
                // fall through: the date and time fields are kept like the other scripts' fields
            case "system":
            case "bootparam":
            case "camerasetup":
                form.forEach((k, v) -> camera.state.put(script + "." + k, v));
                return Text("OK");
            case "serverupgrade":
                camera.state.put("upload " + request.path, CameraStandIn.Upload(request));
                return Text("Upgrade Complete");
            default:
                return CameraStandIn.NotFound();
        }
    }

    private static Reply Text(String text)
    {
        return new Reply(200, "text/plain", text);
    }
}
