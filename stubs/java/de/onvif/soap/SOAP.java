// Stand-in for the ONVIF client library (de.onvif.soap), written from the project's calls and the
// ONVIF, SOAP 1.2 and WS-Security UsernameToken specifications.
package de.onvif.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import javax.xml.soap.SOAPException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlAnnotationIntrospector;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

/**
 * Sends one request object in a SOAP 1.2 envelope over HTTP POST and reads the reply's body
 * element back into the response object. A SOAP fault or an HTTP error status gives null.
 */
public class SOAP {

    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String PASSWORD_DIGEST = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest";
    private static final String BASE64_BINARY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";

    static final int TIMEOUT = 5000;

    private static final RequestConfig HTTP_CONFIG = RequestConfig.custom()
            .setConnectTimeout(TIMEOUT).setSocketTimeout(2 * TIMEOUT).build();

    private static final SecureRandom RANDOM = new SecureRandom();

    // Only annotated fields are bound; null fields are left out; empty requests are allowed.
    private static final XmlMapper XML = XmlMapper.builder()
            .annotationIntrospector(new NamespaceByPackage())
            .visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .build();

    private final OnvifDevice device;

    SOAP(OnvifDevice device) {
        this.device = device;
    }

    public Object createSOAPDeviceRequest(Object request, Object response, boolean needsAuth) throws ConnectException, SOAPException {
        return createSOAPRequest(request, response, device.deviceUri, needsAuth);
    }

    public Object createSOAPMediaRequest(Object request, Object response, boolean needsAuth) throws ConnectException, SOAPException {
        return createSOAPRequest(request, response, device.mediaUri, needsAuth);
    }

    public Object createSOAPImagingRequest(Object request, Object response, boolean needsAuth) throws ConnectException, SOAPException {
        return createSOAPRequest(request, response, device.imagingUri, needsAuth);
    }

    private Object createSOAPRequest(Object request, Object response, String uri, boolean needsAuth) throws ConnectException, SOAPException {
        if (uri == null) {
            throw new SOAPException("The device gave no address for " + request.getClass().getSimpleName());
        }
        HttpPost post = new HttpPost(uri);
        post.setHeader("Content-Type", "application/soap+xml; charset=utf-8");
        post.setEntity(new ByteArrayEntity(envelope(request, needsAuth)));

        int status;
        byte[] reply;
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(HTTP_CONFIG).build();
                CloseableHttpResponse httpResponse = client.execute(post)) {
            status = httpResponse.getStatusLine().getStatusCode();
            reply = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
        } catch (ConnectException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectException(uri + ": " + e);
        }
        if (status < 200 || status > 299) {
            return null;
        }
        return readBody(reply, response);
    }

    private byte[] envelope(Object request, boolean needsAuth) throws SOAPException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLStreamWriter w = XML.getFactory().getXMLOutputFactory().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("s", "Envelope", ENV);
            w.writeNamespace("s", ENV);
            w.writeNamespace("tds", "http://www.onvif.org/ver10/device/wsdl");
            w.writeNamespace("trt", "http://www.onvif.org/ver10/media/wsdl");
            w.writeNamespace("timg", "http://www.onvif.org/ver20/imaging/wsdl");
            w.writeNamespace("tt", "http://www.onvif.org/ver10/schema");
            if (needsAuth) {
                // PasswordDigest = Base64(SHA-1(nonce + created + password))
                byte[] nonce = new byte[16];
                RANDOM.nextBytes(nonce);
                String created = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(nonce);
                sha1.update(created.getBytes(StandardCharsets.UTF_8));
                sha1.update(device.password.getBytes(StandardCharsets.UTF_8));

                w.writeStartElement("s", "Header", ENV);
                w.writeStartElement("wsse", "Security", WSSE);
                w.writeNamespace("wsse", WSSE);
                w.writeNamespace("wsu", WSU);
                w.writeStartElement("wsse", "UsernameToken", WSSE);
                w.writeStartElement("wsse", "Username", WSSE);
                w.writeCharacters(device.username);
                w.writeEndElement();
                w.writeStartElement("wsse", "Password", WSSE);
                w.writeAttribute("Type", PASSWORD_DIGEST);
                w.writeCharacters(Base64.getEncoder().encodeToString(sha1.digest()));
                w.writeEndElement();
                w.writeStartElement("wsse", "Nonce", WSSE);
                w.writeAttribute("EncodingType", BASE64_BINARY);
                w.writeCharacters(Base64.getEncoder().encodeToString(nonce));
                w.writeEndElement();
                w.writeStartElement("wsu", "Created", WSU);
                w.writeCharacters(created);
                w.writeEndElement();
                w.writeEndElement();
                w.writeEndElement();
                w.writeEndElement();
            }
            w.writeStartElement("s", "Body", ENV);
            ToXmlGenerator body = XML.getFactory().createGenerator(w);
            XML.writeValue(body, request);
            body.flush();
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
            return out.toByteArray();
        } catch (XMLStreamException | IOException | NoSuchAlgorithmException e) {
            throw new SOAPException(e);
        }
    }

    private Object readBody(byte[] reply, Object response) throws SOAPException {
        try {
            XMLStreamReader r = XML.getFactory().getXMLInputFactory().createXMLStreamReader(new ByteArrayInputStream(reply));
            while (r.hasNext()) {
                if (r.next() == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("Body")) {
                    if (r.nextTag() != XMLStreamConstants.START_ELEMENT) {
                        break;
                    }
                    if (r.getLocalName().equals("Fault")) {
                        return null;
                    }
                    return XML.readerForUpdating(response).readValue(XML.getFactory().createParser(r));
                }
            }
        } catch (XMLStreamException | IOException e) {
            throw new SOAPException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        throw new SOAPException("SOAP reply without a body element");
    }

    /**
     * Puts each element in the namespace of the ONVIF package that declares it (for example
     * org.onvif.ver10.schema is http://www.onvif.org/ver10/schema), the request element under its
     * class name; attributes stay unqualified.
     */
    private static class NamespaceByPackage extends JacksonXmlAnnotationIntrospector {

        @Override
        public PropertyName findRootName(AnnotatedClass ac) {
            String ns = namespaceOf(ac.getRawType());
            return ns == null ? super.findRootName(ac) : PropertyName.construct(ac.getRawType().getSimpleName(), ns);
        }

        @Override
        public String findNamespace(MapperConfig<?> config, Annotated ann) {
            Class<?> owner = ann instanceof AnnotatedMember ? ((AnnotatedMember) ann).getDeclaringClass() : ann.getRawType();
            String ns = namespaceOf(owner);
            if (ns == null || Boolean.TRUE.equals(isOutputAsAttribute(config, ann))) {
                return super.findNamespace(config, ann);
            }
            return ns;
        }

        private static String namespaceOf(Class<?> type) {
            String pkg = type.getPackageName();
            return pkg.startsWith("org.onvif.") ? "http://www.onvif.org/" + pkg.substring("org.onvif.".length()).replace('.', '/') : null;
        }
    }
}
