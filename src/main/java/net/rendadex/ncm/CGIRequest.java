/*
 * Sends HTTP requests to networked devices addressed by IP and returns each server reply, or an
 * error text, as a String. Requests go through one of three routes. The Send overloads funnel into
 * one private dispatcher that configures a shared HttpURLConnection and hands off to a writer
 * helper and a reply reader. The static uploadFile posts a single file part through the older
 * commons-httpclient API. Post, Get, Put and PutBasicAuth use the Apache HttpClient API, and all
 * but PutBasicAuth first probe without credentials and then retry with Basic or Digest
 * authentication chosen from the server's challenge.
 */
package net.rendadex.ncm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Almost no method here throws to its caller; failures come back as a String that starts with
 * "Error:". The Send family writes "Error:" with no space, while Post, Get, Put and PutBasicAuth
 * write "Error: " with a space. Only uploadFile lets its exceptions propagate.
 */
public class CGIRequest {
    /**
     * Shared per-instance request state. Each call to the private Send replaces url and URLcon,
     * and the writer and reader helpers below read the connection from URLcon, so each request
     * runs against whichever connection Send opened last.
     */
    private URL url = null;
    private HttpURLConnection URLcon = null;
    /**
     * Writer and reader of the current request, kept as fields and closed by the helper that
     * opened them.
     */
    private OutputStreamWriter OSW = null;
    private BufferedReader BR = null;

    //sets different types of HTTP requests
    enum HTTPMethods {
        GET,
        POST,
        PUT
    }

    /**
      Generates a HTTP GET Request.
      Will return a string of the server reply.

      @param ip IP Address of host.
      @param command Command URL or CGI command.
      @param user Username for simple password authentication.
      @param pass Password for simple password authentication.
      @param isEncoder Set true for GET request with a hand-built digest authorization header on encoders.
     */
    public String Send(String ip, String command, String user, String pass, boolean isEncoder) {
        // The empty body and null file route this to the GET branch of the dispatcher. With
        // isEncoder false it goes through SendRequest, which keeps the POST method set in the
        // dispatcher and sends an empty body.
        return Send(HTTPMethods.GET, ip, command, user, pass, "", null, isEncoder);
    }
    
    /**
     * A non-null postcommand is written as the raw request body; the URL is built from ip and
     * command as in the dispatcher.
     */
    public String Send(String ip, String command, String user, String pass, String postcommand) {
        return Send(HTTPMethods.POST, ip, command, user, pass, postcommand, null, false);
    }

    /**
     * With a file, postcommand is a body only in name. It becomes the multipart field name for the
     * single-part uploads and is ignored by the two-part upload.
     */
    public String Send(String ip, String command, String user, String pass, String postcommand, File firmware) {
        return Send(HTTPMethods.POST, ip, command, user, pass, postcommand, firmware, false);
    }

    /**
     * Uses a second connection set to PUT, with form-encoded headers, and its reply is also
     * printed to standard output.
     */
    public String SendPut(String ip, String command, String user, String pass, String postcommand) {
        return Send(HTTPMethods.PUT, ip, command, user, pass, postcommand, null, false);
    }

    /**
      Generates a complex HTTP Request.

      @param httpMethod Type of HTTP method (get, post, put).
      @param ip IP Address of host.
      @param command Command URL or CGI command.
      @param postcommand Body of HTTP message, or the form field name for some firmware uploads.
      @param firmware File to be uploaded to host.
      @param isEncoder Set true for GET request with a hand-built digest authorization header on encoders.
     */
    private String Send(HTTPMethods httpMethod, String ip, String command, String user, String pass, String postcommand, File firmware, boolean isEncoder) {

        try {
            url = new URL(String.format("http://%s/%s", ip, command));
            URLcon = (HttpURLConnection) url.openConnection();
            URLcon.setDoInput(true);
            // Output is enabled on every request. Opening the output stream, which SendRequest
            // does even for an empty body, makes the connection send a request body.
            URLcon.setDoOutput(true);
            URLcon.setReadTimeout(20000);
            URLcon.setUseCaches(false);
            String userCredentials = user + ":" + pass;
            // Preemptive Basic credentials: "u:p" encodes to "dTpw", giving "Basic dTpw". getBytes
            // uses the platform default charset, so non-ASCII names depend on the JVM's locale.
            String basicAuth = "Basic " + new String(new Base64().encode(userCredentials.getBytes()));
            URLcon.setRequestProperty("Authorization", basicAuth);
            // POST is the default method for all branches on URLcon. Only the encoder GET branch
            // changes it; the PUT branch uses its own connection.
            URLcon.setRequestMethod("POST");

            if (httpMethod == HTTPMethods.POST) {

                if (firmware == null) {

                    // Exact string match, so "/cgi-bin/system.cgi" or a query-suffixed command
                    // does not receive these form headers.
                    if (command.equals("cgi-bin/system.cgi")) {
                        URLcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        URLcon.setRequestProperty("Accept-Encoding", "gzip, deflate");
                        URLcon.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                        URLcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.157 Safari/537.36");
                        URLcon.setRequestProperty("Accept", "/");

                    }

                    // No firmware, so postcommand is written verbatim and the reply is read back
                    // from URLcon.
                    return SendPostRequest(postcommand);

                } else if (command.contains("StartFirmwareUpgrade")) {
                    // The multipart boundary is the Base64 text of the current millisecond count.
                    // A 13-digit count is 13 bytes, which encodes to a 20-character suffix ending
                    // in "==".
                    Long ms = new Date().getTime();
                    String boundary = new String(new Base64().encode(String.valueOf(ms).getBytes()));

                    // Uploads get a 120000 ms (two minute) read timeout instead of the 20000 ms
                    // set above, since the device may take long to answer after receiving a
                    // firmware image.
                    URLcon.setReadTimeout(120000);
                    URLcon.setUseCaches(true);
                    URLcon.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
                    URLcon.setRequestProperty("Origin", "http://" + ip);
                    URLcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");
                    URLcon.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary" + boundary);
                    URLcon.setRequestProperty("Referer", "http://" + ip + "/config_manage.htm");
                    URLcon.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    URLcon.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    URLcon.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                    // A single-part body whose form field name is postcommand.
                    return SendPostRequestUNV(postcommand, firmware, boundary);

                } else if (command.contains("CustomizePackage")) {


                    // Same single-part upload as the StartFirmwareUpgrade branch; only the request
                    // headers differ.
                    Long ms = new Date().getTime();
                    String boundary = new String(new Base64().encode(String.valueOf(ms).getBytes()));

                    URLcon.setReadTimeout(120000);
                    URLcon.setUseCaches(true);
                    URLcon.setRequestProperty("Cache-Control", "max-age=0");
                    URLcon.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                    URLcon.setRequestProperty("Origin", "http://" + ip);
                    URLcon.setRequestProperty("Upgrade-Insecure-Requests", "1");
                    URLcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2470.0 Safari/537.36");
                    URLcon.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary" + boundary);
                    URLcon.setRequestProperty("Referer", "http://" + ip + "/config_manage.htm");
                    URLcon.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    URLcon.setRequestProperty("Accept-Language", "en-US,en;q=0.8");

                    return SendPostRequestUNV(postcommand, firmware, boundary);

                } else {

                    // Any other firmware upload falls here and gets the two-part body built by
                    // SendPostRequest(String, File, String), which ignores postcommand.
                    Long ms = new Date().getTime();


                    String boundary = new String(new Base64().encode(String.valueOf(ms).getBytes()));

                    URLcon.setReadTimeout(120000);
                    URLcon.setUseCaches(true);
                    URLcon.setRequestProperty("Cache-Control", "max-age=0");
                    URLcon.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                    URLcon.setRequestProperty("Origin", "http://" + ip);
                    URLcon.setRequestProperty("Upgrade-Insecure-Requests", "1");
                    URLcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2470.0 Safari/537.36");
                    URLcon.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary" + boundary);
                    URLcon.setRequestProperty("Referer", "http://" + ip + "/pco/software_a.html?lang=en");
                    URLcon.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    URLcon.setRequestProperty("Accept-Language", "en-US,en;q=0.8");

                    return SendPostRequest(postcommand, firmware, boundary);
                }
            } else if (httpMethod == HTTPMethods.PUT) {
                // PUT opens a fresh connection on the same URL and repeats the timeout,
                // credentials and form headers on it rather than reusing URLcon.
                HttpURLConnection httpURLcon = (HttpURLConnection) url.openConnection();
                httpURLcon.setDoInput(true);
                httpURLcon.setDoOutput(true);
                httpURLcon.setReadTimeout(20000);
                httpURLcon.setUseCaches(false);
                httpURLcon.setRequestProperty("Authorization", basicAuth);
                httpURLcon.setRequestMethod("PUT");
                httpURLcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLcon.setRequestProperty("Accept-Encoding", "gzip, deflate");
                httpURLcon.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                httpURLcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.157 Safari/537.36");
                httpURLcon.setRequestProperty("Accept", "/");

                // Written and read through the overloads that take this connection, so the shared
                // URLcon is not used for the exchange.
                return SendPostRequest(httpURLcon, postcommand);
            } else {

                // Encoder GETs carry a hand-built Digest header instead of relying on the Basic
                // header set above. The header replaces Authorization, and the method is switched
                // to GET.
                if (isEncoder) {

                    //Build the digest authorization header by hand
                    URLcon.setRequestMethod("GET");
                    // HA1 in the usual Digest form: MD5 of user, fixed realm and password joined
                    // with colons.
                    String authHash = GetMd5Hash(user + ":OpenEye:" + pass);
                    // The nonce is made locally from the current date text rather than read from a
                    // server challenge, so the request is sent once with no prior 401 round trip.
                    String nonce = GetMd5Hash(new Date().toString());
                    String cnonce = GetMd5Hash("HELLO");
                    // HA2 covers only the path without any query string, with a leading slash:
                    // "cgi-bin/a.cgi?x=1" hashes "GET:/cgi-bin/a.cgi". The uri field below uses
                    // the same path so both agree.
                    String methodHash = GetMd5Hash("GET:" + "/" + command.split("\\?")[0]);
                    String nc = "00000001";
                    String qop = "auth";
                    // Response hash = MD5(HA1:nonce:nc:cnonce:qop:HA2), with nc fixed at 00000001
                    // and qop "auth".
                    String sresponse = GetMd5Hash(authHash + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + methodHash);
                    String encoded = "Digest username=" + user;
                    encoded += ", realm=\"OpenEye\"";
                    encoded += ", nonce=\"" + nonce + "\"";
                    encoded += ", uri=\"/" + command.split("\\?")[0] + "\"";
                    encoded += ", algorithm=\"MD5\"";
                    encoded += ", qop=\"" + qop + "\"";
                    encoded += ", nc=" + nc;
                    encoded += ", cnonce=\"" + cnonce + "\"";
                    encoded += ", opaque=";
                    encoded += ", response=\"" + sresponse + "\"";

                    URLcon.setRequestProperty("Authorization", encoded);

                    // Reads the reply without writing a body, so the connection stays a GET.
                    return SendGETRequest();
                }

                // Plain GET overload without encoder mode: sends with the POST method and an empty
                // body.
                return SendRequest();
            }

        } catch (MalformedURLException e) {
            // Each failure is printed with a distinct number (1 bad URL, 2 I/O including HTTP
            // error statuses, 3 cast failure) and returned as "Error:" plus the exception message.
            System.out.println("Error 1:" + e.getMessage());
            return "Error:" + e.getMessage();
        } catch (IOException e) {
            System.out.println("Error 2:" + e.getMessage());
            return "Error:" + e.getMessage();
        } catch (ClassCastException e) {
            System.out.println("Error 3:" + e.getMessage());
            return "Error:" + e.getMessage();
        }
    }


    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of text, always 32 characters. It returns
     * null only if the JVM has no MD5 provider.
     */
    public String GetMd5Hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, and substring(1,3) keeps the last two,
                // which keeps the leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when MD5 is unavailable; callers building the Digest header would then
        // concatenate the text "null".
        return null;
    }


    /**
     * getResponseCode sends the request. The code is not checked here, but getInputStream in
     * GetReply throws IOException for 4xx and 5xx statuses, which the dispatcher turns into an
     * "Error:" string.
     */
    private String SendGETRequest() throws IOException {

        Integer responseCode = URLcon.getResponseCode();
        return GetReply();

    }

    //Send a basic HTTP message and wait for reply.
    private String SendRequest() throws IOException {
        // Opening and closing the output stream with nothing written sends an empty request body
        // before the reply is read.
        OSW = new OutputStreamWriter(URLcon.getOutputStream());
        OSW.flush();
        OSW.close();
        return GetReply();
    }

    /**
     * The body is written with the platform default charset, and closing the writer completes the
     * request before GetReply reads the reply.
     */
    private String SendPostRequest(String command) throws IOException {
        OSW = new OutputStreamWriter(URLcon.getOutputStream());
        OSW.write(command);
        OSW.flush();
        OSW.close();
        return GetReply();
    }

    /**
     * Same as the single-argument form, but both writing and reading use the given connection
     * instead of the shared URLcon.
     */
    private String SendPostRequest(HttpURLConnection httpURLCon, String command) throws IOException {
        OSW = new OutputStreamWriter(httpURLCon.getOutputStream());
        OSW.write(command);
        OSW.flush();
        OSW.close();
        return GetReply(httpURLCon);
    }

    //Send a HTTP message with a binary file attached and wait for reply.
    private String SendPostRequest(String command, File firmware, String boundary) throws IOException {

        // The whole file is read into memory before anything is sent, so its size is bounded by
        // available heap.
        byte[] firmwareData = Files.readAllBytes(firmware.toPath());

        OutputStream OS = URLcon.getOutputStream();
        // Delimiters in the body carry two more dashes than the boundary value in the Content-Type
        // header, as multipart requires. The first part is a text field Q_UPLOAD_ID with value
        // "server".
        OS.write(("------WebKitFormBoundary" + boundary + "\r\nContent-Disposition: form-data; name=\"Q_UPLOAD_ID\"\r\n\r\nserver").getBytes());
        // The second part carries the file as octet-stream under the field name server_file, with
        // the local file name as filename.
        OS.write(("\r\n------WebKitFormBoundary" + boundary + "\r\nContent-Disposition: form-data; name=\"server_file\"; filename=\"" + firmware.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
        OS.write(firmwareData);
        // The closing delimiter appends "--"; the stream is closed before the reply is read.
        OS.write(("\r\n------WebKitFormBoundary" + boundary + "--\r\n").getBytes());
        OS.flush();
        OS.close();

        return GetReply();
    }

    /**
     * Builds a single-part body whose field name is formDataName, with the file name as filename.
     * The whole body is assembled into one array and written in a single call.
     */
    private String SendPostRequestUNV(String formDataName, File firmware, String boundary) throws IOException {

        byte[] firmwareData = Files.readAllBytes(firmware.toPath());

        OutputStream OS = URLcon.getOutputStream();

        byte start[] = ("------WebKitFormBoundary" + boundary + "\r\nContent-Disposition: form-data; name=\"" + formDataName + "\"; filename=\"" + firmware.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes();
        byte end[] = ("\r\n------WebKitFormBoundary" + boundary + "--\r\n").getBytes();

        // messageData is laid out as start, file bytes, end. For example, a 100-byte header, a
        // 1000-byte file and a 40-byte trailer give 1140 bytes, with the file at offset 100 and
        // the trailer at offset 1100.
        byte[] messageData = new byte[start.length + firmwareData.length + end.length];
        System.arraycopy(start, 0, messageData, 0, start.length);
        System.arraycopy(firmwareData, 0, messageData, start.length, firmwareData.length);
        System.arraycopy(end, 0, messageData, start.length + firmwareData.length, end.length);
        OS.write(messageData);


        OS.flush();
        OS.close();

        return GetReply();
    }


    //Read server reply
    private String GetReply() throws IOException {
        // Reads the body of URLcon with the platform charset. Lines are joined with "\n" and the
        // final line terminator is dropped; an empty body returns "".
        BR = new BufferedReader(new InputStreamReader(URLcon.getInputStream()));
        String reply = "";
        String line;
        while (null != (line = BR.readLine())) {
            // The separator is added only once reply is non-empty, so blank lines before the first
            // text line leave no trace: lines "", "a", "b" give "a\nb".
            if (!reply.equals("")) {
                reply = reply.concat("\n");
            }
            reply = reply.concat(line);
        }
        BR.close();
        return reply;
    }

    /**
     * Same line joining as GetReply, but reads from the given connection and also prints the reply
     * to standard output.
     */
    private String GetReply(HttpURLConnection httpURLCon) throws IOException {
        BR = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream()));
        String reply = "";
        String line;
        while (null != (line = BR.readLine())) {
            if (!reply.equals("")) {
                reply = reply.concat("\n");
            }
            reply = reply.concat(line);
        }
        System.out.println(reply);
        BR.close();
        return reply;
    }


    /**
     * Posts the file through the commons-httpclient 3 API with a preemptive Basic header and
     * browser-like headers. It returns the body on status 200 and "Error: Status code returned
     * error: N" otherwise. Network errors propagate as declared.
     */
    public static String uploadFile(String ip, String command, String user, String pass, File firmware)
            throws HttpException, IOException {
        PostMethod filePost = new PostMethod(String.format("http://%s/%s", ip, command));

        String userCredentials = user + ":" + pass;
        String basicAuth = "Basic " + new String(new Base64().encode(userCredentials.getBytes()));
        filePost.setRequestHeader("Authorization", basicAuth);
        filePost.setRequestHeader("Accept-Encoding", "gzip, deflate");
        filePost.setRequestHeader("Cache-Control", "no-cache");
        filePost.setRequestHeader("Accept", "application/x-ms-application, image/jpeg, application/xaml+xml,image/gif, image/pjpeg, application/x-ms-xbap, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        filePost.setRequestHeader("Referer", "http://" + ip + "/lang1/server_upgrade.html");
        filePost.setRequestHeader("Accept-Language", "en-US");
        filePost.setRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729;Media Center PC 6.0; .NET4.0C; PC Open)");


        // A single part whose field name and file name are both the local file name.
        Part[] parts = {new FilePart(firmware.getName(), firmware)};
        filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
        HttpClient client = new HttpClient();
        int status = client.executeMethod(filePost);
        // The body is read before releaseConnection, since releasing returns the connection and
        // the body would no longer be readable.
        String result = status == 200 ? filePost.getResponseBodyAsString() : "Error: Status code returned error: " + status;
        filePost.releaseConnection();
        return result;
    }

    /**
     * Overloads pass null for the file and the extra headers, which the full Post treats as
     * absent.
     */
    public String Post(String ipAddress, String command, String username, String password, String msgBody) {
        return Post(ipAddress, command, username, password, msgBody, null, null);
    }

    public String Post(String ipAddress, String command, String username, String password, String msgBody, File uploadFile) {
        return Post(ipAddress, command, username, password, msgBody, uploadFile, null);
    }

    /**
     * Probes the URL once without credentials on the first client, then, if needed, sends the same
     * request object again with an Authorization header on a second client. Returns the response
     * body or an "Error: " string. Both clients are shut down before return.
     */
    public String Post(String ipAddress, String command, String username, String password, String msgBody, File uploadFile, Map<String, String> headers) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        DefaultHttpClient httpclient2 = new DefaultHttpClient();
        // Adds a leading slash when missing, so "cgi-bin/a.cgi" and "/cgi-bin/a.cgi" build the
        // same URL.
        command = command.startsWith("/") ? command : "/" + command;
        HttpPost httpPost = new HttpPost("http://" + ipAddress + command);
        String responseBody = "";

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces a header already present under that name; otherwise addHeader
                // appends it.
                if (httpPost.containsHeader(header.getKey()))
                    httpPost.setHeader(header.getKey(), header.getValue());
                else
                    httpPost.addHeader(header.getKey(), header.getValue());
            }
        }

        System.out.println("Requesting : " + httpPost.getURI());

        try {

            // An empty msgBody sends no entity. A null msgBody throws here, which the generic
            // catch turns into an error string.
            if (!msgBody.isEmpty()) {
                HttpEntity entity = new ByteArrayEntity(msgBody.getBytes("UTF-8"));
                httpPost.setEntity(entity);
            }

            // The unauthenticated probe; its status decides whether a second, signed request is
            // sent.
            HttpResponse response = httpclient.execute(httpPost);

            // A file goes with the second, signed request, also when the device asked for no login.
            if (response.getStatusLine().getStatusCode() == 401 || (uploadFile != null && response.getStatusLine().getStatusCode() == 200)) {
                Header authHeader = response.getFirstHeader("WWW-Authenticate");
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
                // Any challenge that does not begin with "basic", in any case, is treated as
                // Digest and processed from the header. A missing header, as on a 200 upload
                // probe, falls back to Basic.
                if (authHeader != null && !(authHeader.getValue().toLowerCase().startsWith("basic"))) {

                    DigestScheme digestScheme = new DigestScheme();
                    digestScheme.processChallenge(authHeader);
                    httpPost.addHeader(digestScheme.authenticate(creds, httpPost));
                } else {
                    BasicScheme basicScheme = new BasicScheme();
                    httpPost.addHeader(basicScheme.authenticate(creds, httpPost));
                }

                // The multipart entity replaces any msgBody entity, so with a file only the field
                // "file" is sent, carrying the file name as filename.
                if (uploadFile != null) {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.addBinaryBody("file", uploadFile, ContentType.APPLICATION_OCTET_STREAM, uploadFile.getName());
                    HttpEntity multipart = builder.build();
                    httpPost.setEntity(multipart);
                }

                // The retry reuses httpPost with the added Authorization header on a separate
                // client, so the probe's connection is not reused.
                HttpResponse response2 = httpclient2.execute(httpPost);

                // Only 200 counts as success on the retry; any other status becomes the "Error:
                // Status code returned error: N" text through the generic catch.
                if (response2.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("Status code returned error: " + response2.getStatusLine().getStatusCode());
                }

                HttpEntity entity = response2.getEntity();
                responseBody = EntityUtils.toString(entity);
            } else if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity);
            } else {
                throw new Exception("Status code returned error: " + response.getStatusLine().getStatusCode());
            }

        } catch (MalformedChallengeException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (AuthenticationException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            // When the exception has no message, the cause's message is used, or the exception's
            // own text if there is no cause. A message-less NullPointerException gives "Error:
            // java.lang.NullPointerException".
            if (e.getMessage() == null) responseBody = "Error: " + (e.getCause() == null ? e : e.getCause().getMessage());
            else responseBody = "Error: " + e.getMessage();
        } finally {
            // Runs on every path, including errors, releasing both clients' connections.
            httpclient.getConnectionManager().shutdown();
            httpclient2.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    /**
     * Same probe and retry as Post, but only a 401 triggers the signed retry, and no body or file
     * is sent.
     */
    public String Get(String ipAddress, String command, String username, String password) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        DefaultHttpClient httpclient2 = new DefaultHttpClient();
        command = command.startsWith("/") ? command : "/" + command;
        HttpGet httpget = new HttpGet("http://" + ipAddress + command);
        String responseBody = "";

        System.out.println("Requesting : " + httpget.getURI());

        try {

            HttpResponse response = httpclient.execute(httpget);

            // A 200 is returned directly, and any status other than 200 or 401 is reported as an
            // error.
            if (response.getStatusLine().getStatusCode() == 401) {
                Header authHeader = response.getFirstHeader("WWW-Authenticate");
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
                if (authHeader != null && !(authHeader.getValue().toLowerCase().startsWith("basic"))) {

                    DigestScheme digestScheme = new DigestScheme();
                    digestScheme.processChallenge(authHeader);
                    httpget.addHeader(digestScheme.authenticate(creds, httpget));
                } else {
                    BasicScheme basicScheme = new BasicScheme();
                    httpget.addHeader(basicScheme.authenticate(creds, httpget));
                }
                HttpResponse response2 = httpclient2.execute(httpget);

                if (response2.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("Status code returned error: " + response2.getStatusLine().getStatusCode());
                }

                HttpEntity entity = response2.getEntity();

                responseBody = EntityUtils.toString(entity);
            } else if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity);
            } else {
                throw new Exception("Status code returned error: " + response.getStatusLine().getStatusCode());
            }

        } catch (MalformedChallengeException e) {
            e.printStackTrace();
            responseBody += "Error: " + e.getMessage();
        } catch (AuthenticationException e) {
            e.printStackTrace();
            responseBody += "Error: " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike Post and Put, the message is used directly, so an exception without a message
            // yields "Error: null".
            responseBody = "Error: " + e.getMessage();
        } finally {

            httpclient.getConnectionManager().shutdown();
            httpclient2.getConnectionManager().shutdown();
        }

        return responseBody;
    }


    /**
     * Passes a null file, so the signed retry happens only on a 401.
     */
    public String Put(String ipAddress, String command, String username, String password, String msgBody) {
        return Put(ipAddress, command, username, password, msgBody, null);
    }

    /**
     * PUT version of Post without the extra header map. It uses the same probe, the same Basic or
     * Digest choice, and the same rule that a file forces a signed second request even after a
     * 200.
     */
    public String Put(String ipAddress, String command, String username, String password, String msgBody, File uploadFile) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        DefaultHttpClient httpclient2 = new DefaultHttpClient();
        command = command.startsWith("/") ? command : "/" + command;
        HttpPut httpPut = new HttpPut("http://" + ipAddress + command);
        String responseBody = "";

        System.out.println("Requesting : " + httpPut.getURI());

        try {

            if (!msgBody.isEmpty()) {
                HttpEntity entity = new ByteArrayEntity(msgBody.getBytes("UTF-8"));
                httpPut.setEntity(entity);
            }

            HttpResponse response = httpclient.execute(httpPut);

            // A file goes with the second, signed request, also when the device asked for no login.
            if (response.getStatusLine().getStatusCode() == 401 || (uploadFile != null && response.getStatusLine().getStatusCode() == 200)) {

                // On a 200 upload probe there is usually no challenge, so authHeader is null and
                // Basic is used.
                Header authHeader = response.getFirstHeader("WWW-Authenticate");

                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
                if (authHeader != null && !(authHeader.getValue().toLowerCase().startsWith("basic"))) {

                    DigestScheme digestScheme = new DigestScheme();
                    digestScheme.processChallenge(authHeader);
                    httpPut.addHeader(digestScheme.authenticate(creds, httpPut));
                } else {
                    BasicScheme basicScheme = new BasicScheme();
                    httpPut.addHeader(basicScheme.authenticate(creds, httpPut));

                }

                // As in Post, the file entity replaces the msgBody entity for the second request.
                if (uploadFile != null) {

                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.addBinaryBody("file", uploadFile, ContentType.APPLICATION_OCTET_STREAM, uploadFile.getName());
                    HttpEntity multipart = builder.build();
                    httpPut.setEntity(multipart);
                }

                HttpResponse response2 = httpclient2.execute(httpPut);

                if (response2.getStatusLine().getStatusCode() != 200) {
                    throw new Exception("Status code returned error: " + response2.getStatusLine().getStatusCode());
                }

                HttpEntity entity = response2.getEntity();
                responseBody = EntityUtils.toString(entity);

            } else if (response.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity);
            } else {
                throw new Exception("Status code returned error: " + response.getStatusLine().getStatusCode());
            }

        } catch (MalformedChallengeException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (AuthenticationException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() == null) responseBody = "Error: " + (e.getCause() == null ? e : e.getCause().getMessage());
            else responseBody = "Error: " + e.getMessage();
        } finally {

            httpclient.getConnectionManager().shutdown();
            httpclient2.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    public String PutBasicAuth(String ipAddress, String command, String username, String password, String msgBody) {
        return PutBasicAuth(ipAddress, command, username, password, msgBody, null);
    }

    /**
     * Skips the probe: a Basic header is always added and exactly one request is sent, on the
     * second client. Only a 200 is accepted.
     */
    public String PutBasicAuth(String ipAddress, String command, String username, String password, String msgBody, File uploadFile) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        DefaultHttpClient httpclient2 = new DefaultHttpClient();
        command = command.startsWith("/") ? command : "/" + command;
        HttpPut httpPut = new HttpPut("http://" + ipAddress + command);
        String responseBody = "";

        System.out.println("Requesting : " + httpPut.getURI());

        try {

            if (!msgBody.isEmpty()) {
                HttpEntity entity = new ByteArrayEntity(msgBody.getBytes("UTF-8"));
                httpPut.setEntity(entity);
            }

            // Authentication
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
            BasicScheme basicScheme = new BasicScheme();
            // Basic authentication needs no challenge, so the header is built before any exchange
            // with the server.
            httpPut.addHeader(basicScheme.authenticate(creds, httpPut));

            if (uploadFile != null) {

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addBinaryBody("file", uploadFile, ContentType.APPLICATION_OCTET_STREAM, uploadFile.getName());
                HttpEntity multipart = builder.build();
                httpPut.setEntity(multipart);
            }

            // Execute request
            HttpResponse response2 = httpclient2.execute(httpPut);

            // Any status other than 200 becomes "Error: Status code returned error: N" via the
            // generic catch.
            if (response2.getStatusLine().getStatusCode() != 200) {
                throw new Exception("Status code returned error: " + response2.getStatusLine().getStatusCode());
            }

            HttpEntity entity = response2.getEntity();
            responseBody = EntityUtils.toString(entity);

        } catch (MalformedChallengeException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (AuthenticationException e) {
            e.printStackTrace();
            responseBody = "Error: " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            // Same message fallback as in Post: the cause's message, or the exception text when
            // there is no cause.
            if (e.getMessage() == null) responseBody = "Error: " + (e.getCause() == null ? e : e.getCause().getMessage());
            else responseBody = "Error: " + e.getMessage();
        } finally {

            // Both clients are shut down even though only the second sent a request.
            httpclient.getConnectionManager().shutdown();
            httpclient2.getConnectionManager().shutdown();
        }

        return responseBody;
    }

}
