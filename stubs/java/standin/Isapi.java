// Stand-in for the network cameras: the ISAPI (XML over HTTP) interface of the HikVision cameras,
// as HikConfiguration uses it.
package standin;

import standin.CameraStandIn.Reply;
import standin.CameraStandIn.Request;

/**
 * Each PUT is kept under its path (/ISAPI/Image/channels/1/sharpness): the XML document sent, or
 * the query when there is no body (/ISAPI/System/factoryReset: "mode=full"); a firmware upload as
 * "upload &lt;path&gt;". A GET answers the kept document.
 */
final class Isapi
{
    private Isapi()
    {
    }

    static Reply handle(CameraStandIn camera, Request request)
    {
        String path = request.path;
        if (!path.startsWith("/ISAPI/"))
        {
            return CameraStandIn.NotFound();
        }
        if (request.method.equals("GET"))
        {
            String document = camera.state.get(path);
            return document == null ? CameraStandIn.NotFound() : new Reply(200, "application/xml", document);
        }
        if (!request.method.equals("PUT"))
        {
            return CameraStandIn.NotFound();
        }
        if (path.equals("/ISAPI/System/updateFirmware"))
        {
            camera.state.put("upload " + path, CameraStandIn.Upload(request));
        }
        else
        {
            camera.state.put(path, request.body.length > 0 ? request.text() : request.query == null ? "" : request.query);
        }
        return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ResponseStatus version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\">"
                + "<requestURL>" + path + "</requestURL><statusCode>1</statusCode><statusString>OK</statusString>"
                + "<subStatusCode>ok</subStatusCode></ResponseStatus>");
    }
}
