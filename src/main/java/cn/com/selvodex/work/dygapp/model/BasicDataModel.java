/*
 * Pairs an item id with a display name and builds instances from DefaultBaseEnum. The no-argument
 * factory uses the dgBase entry, and the other factory looks up an entry by base name. toString
 * yields the name alone.
 */
package cn.com.selvodex.work.dygapp.model;

import cn.com.selvodex.work.dygapp.enums.DefaultBaseEnum;

public class BasicDataModel {
    /**
     * Overwritten by every factory call; each call still returns a fresh object.
     */
    private static BasicDataModel model;
    private String ITEMPK;// 项目数据真实ID
    private String NAME;// 项目数据名称

    public String getITEMPK() {
        return ITEMPK;
    }

    public void setITEMPK(String ITEMPK) {
        this.ITEMPK = ITEMPK;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
    @Override
    public String toString() {
        return NAME;
    }
    public static BasicDataModel getInstance() {
        model = new BasicDataModel();
        model.setNAME(DefaultBaseEnum.dgBase.getBaseName());
        model.setITEMPK(DefaultBaseEnum.dgBase.getPk_base());
        return model;
    }

    public static BasicDataModel getInstance(String baseName) {
        model = new BasicDataModel();
        // NAME and ITEMPK are both taken from the matched entry, not from the argument.
        DefaultBaseEnum defaultBaseEnum = DefaultBaseEnum.getDefaultBaseEnumByBaseName(baseName);
        model.setNAME(defaultBaseEnum.getBaseName());
        model.setITEMPK(defaultBaseEnum.getPk_base());
        return model;
    }
}
