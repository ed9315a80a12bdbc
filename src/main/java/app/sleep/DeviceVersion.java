/*
 * A plain holder for a device's version details: model, subcode, version number, an object id and
 * an md5 string, filled by setters and read by getters. It is not Parcelable, has no JSON form,
 * and toString is its only formatting.
 */
package app.sleep;

/**
 升级
 */
public class DeviceVersion {

    public String model; //型号
    public int subcode;  //子代码
    public int version;  //版本号
    public int objectId; //指标码
    public String md5;




    public DeviceVersion() {
    }

    public String getMd5() {
        return md5;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getModel() {
        return model;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSubcode() {
        return subcode;
    }

    public int getVersion() {
        return version;
    }



    @Override
    public String toString() {
        return "DeviceVersionBean{" +
                "model='" + model + '\'' +
                ", subcode=" + subcode +
                ", ver=" + version +
                ", object=" + objectId +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
