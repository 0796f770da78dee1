/*
 * Mutable holder for five access point settings, filled either by the all-argument constructor or
 * field by field through setters.
 */
package zpl.model;

public class ApWifiConfig
{
    private boolean dhcpEnabled;
    private String ipAddress;
    private String ssid;
    private String password;
    private boolean open;

    /**
     * Leaves the strings null and both booleans false until the setters run.
     */
    public ApWifiConfig()
    {
    }

    /**
     * Stores each argument as given, with no check on any value.
     */
    public ApWifiConfig(boolean dhcpEnabled, String ipAddress, String ssid, String password, boolean open)
    {
        this.dhcpEnabled = dhcpEnabled;
        this.ipAddress = ipAddress;
        this.ssid = ssid;
        this.password = password;
        this.open = open;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public String getPassword()
    {
        return password;
    }

    public String getSsid()
    {
        return ssid;
    }

    public boolean isDhcpEnabled()
    {
        return dhcpEnabled;
    }

    public boolean isOpen()
    {
        return open;
    }

    public void setDhcpEnabled(boolean dhcpEnabled)
    {
        this.dhcpEnabled = dhcpEnabled;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public void setOpen(boolean open)
    {
        this.open = open;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    /**
     * Prints all five fields, password included, and labels the open flag as isOpen; strings that
     * were never set appear as null.
     */
    @Override
    public String toString()
    {
        return "ApWifiConfig{" +
                "dhcpEnabled=" + dhcpEnabled +
                ", ipAddress='" + ipAddress + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", isOpen=" + open +
                '}';
    }
}
