/*
 * Bundles an integer model with one access point config and one station config, each reachable
 * through its own getter and setter.
 */
package zpl.model;

public class PrinterWifiConfig
{
    private int model;
    private ApWifiConfig apWifiConfig;
    private StaWifiConfig staWifiConfig;

    public PrinterWifiConfig()
    {
    }

    /**
     * References are stored as passed, so later changes made through the caller's objects show up
     * here too.
     */
    public PrinterWifiConfig(int model, ApWifiConfig apWifiConfig, StaWifiConfig staWifiConfig)
    {
        this.model = model;
        this.apWifiConfig = apWifiConfig;
        this.staWifiConfig = staWifiConfig;
    }

    public ApWifiConfig getApWifiConfig()
    {
        return apWifiConfig;
    }

    public int getModel()
    {
        return model;
    }

    public StaWifiConfig getStaWifiConfig()
    {
        return staWifiConfig;
    }

    public void setApWifiConfig(ApWifiConfig apWifiConfig)
    {
        this.apWifiConfig = apWifiConfig;
    }

    public void setModel(int model)
    {
        this.model = model;
    }

    public void setStaWifiConfig(StaWifiConfig staWifiConfig)
    {
        this.staWifiConfig = staWifiConfig;
    }

    @Override
    public String toString()
    {
        // Each nested config renders through its own toString, and one that is missing prints as
        // null.
        return "PrinterWifiConfig{" +
                "model=" + model +
                ", apWifiConfig=" + apWifiConfig +
                ", staWifiConfig=" + staWifiConfig +
                '}';
    }
}
