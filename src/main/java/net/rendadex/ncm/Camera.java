/*
 * Holds the fields of one discovered device as public strings. Discovery threads fill them, and
 * CameraDetection copies them into table rows. The ten-argument constructor sets SerialNumber to
 * an empty string, while the eleven-argument one takes it as the last argument.
 */
package net.rendadex.ncm;

public class Camera {
    /**
     * Sums the hash codes of IPAddress and MAC; an int overflow wraps around, and a null in either
     * field throws.
     */
    static int hashCode(Camera cam)
    {
        return cam.IPAddress.hashCode() + cam.MAC.hashCode();
    }

    /**
     * Leaves every field null.
     */
    public Camera()
    {

    }

    public Camera(String model, String project, String name, String ipaddress, String mac, String subnet, String gateway, String port, String dns, String device)
    {
        this.Model = model;
        this.Project = project;
        this.Name = name;
        this.IPAddress = ipaddress;
        this.MAC = mac;
        this.Subnet = subnet;
        this.Gateway = gateway;
        this.Port = port;
        this.DNS = dns;
        this.Device = device;
        this.SerialNumber = "";
    }

    public Camera(String model, String project, String name, String ipaddress, String mac, String subnet, String gateway, String port, String dns, String device,String serial)
    {
        this.Model = model;
        this.Project = project;
        this.Name = name;
        this.IPAddress = ipaddress;
        this.MAC = mac;
        this.Subnet = subnet;
        this.Gateway = gateway;
        this.Port = port;
        this.DNS = dns;
        this.Device = device;
        this.SerialNumber = serial;
    }

    public String Model;
    public String Project;
    public String Name;
    public String IPAddress;
    public String MAC;
    public String Subnet;
    public String Gateway;
    public String Port;
    public String DNS;
    public String Device;
    public String SerialNumber;
}
