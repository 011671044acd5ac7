/*
 * Plain bean for a VDM's vendor, name and version; it has no JAXB annotations, so by default its
 * properties map to child elements named vendor, vdmName and vdmVersion.
 */
package in.gov.valberio.dm.xml;

public class VDM {

	private String vendor;
	private String vdmName;
	private String vdmVersion;

        public String getVendor () {
            return vendor;
        }
        
        public void setVendor (String value) {
            vendor = value;
        }
        
	public String getVdmName() {
		return vdmName;
	}

	public void setVdmName(String vdmName) {
		this.vdmName = vdmName;
	}

	public String getVdmVersion() {
		return vdmVersion;
	}

	public void setVdmVersion(String vdmVersion) {
		this.vdmVersion = vdmVersion;
	}
}
