/*
 * Mutable holder for seven station settings, a DHCP flag plus six strings for encryption, SSID,
 * password, IP address, gateway and netmask, filled by the full constructor or by setters.
 */
package zpl.model;

public class StaWifiConfig
{
    /**
     * Every string is kept as raw text; nothing parses the addresses or checks the encryption type
     * against a list.
     */
    private boolean dhcpEnabled;
    private String encryptionType;
    private String ssid;
    private String password;
    private String ipAddress;
    private String gateway;
    private String netmask;

    /**
     * Starts with every string null and DHCP off.
     */
    public StaWifiConfig()
    {
    }

    /**
     * The six string parameters follow the boolean in a fixed order, and swapping two of them
     * still compiles, so check the argument order at each call.
     */
    public StaWifiConfig(boolean dhcpEnabled, String encryptionType, String ssid, String password, String ipAddress, String gateway, String netmask)
    {
        this.dhcpEnabled = dhcpEnabled;
        this.encryptionType = encryptionType;
        this.ssid = ssid;
        this.password = password;
        this.ipAddress = ipAddress;
        this.gateway = gateway;
        this.netmask = netmask;
    }

    public String getEncryptionType()
    {
        return encryptionType;
    }

    public String getGateway()
    {
        return gateway;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public String getNetmask()
    {
        return netmask;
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

    public void setDhcpEnabled(boolean dhcpEnabled)
    {
        this.dhcpEnabled = dhcpEnabled;
    }

    public void setEncryptionType(String encryptionType)
    {
        this.encryptionType = encryptionType;
    }

    public void setGateway(String gateway)
    {
        this.gateway = gateway;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public void setNetmask(String netmask)
    {
        this.netmask = netmask;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    @Override
    public String toString()
    {
        // Prints every field, password included, and wraps each string in single quotes, so an
        // unset one shows as 'null'.
        return "StaWifiConfig{" +
                "dhcpEnabled=" + dhcpEnabled +
                ", encryptionType='" + encryptionType + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", gateway='" + gateway + '\'' +
                ", netmask='" + netmask + '\'' +
                '}';
    }
}
