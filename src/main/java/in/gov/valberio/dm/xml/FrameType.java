/*
 * Describes a video frame by its biometric position, size, pixel format and pixel resolution, each
 * held as an unparsed string attribute.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class FrameType {

    private String biometricPosition;
    /**
     * Size and resolution stay strings, so no format or range is checked here; null values are
     * left out when written.
     */
    private String size;
    private String pixelFormat;
    private String pixelResolution;

    @XmlAttribute(name = "biometricPosition")
    public String getBiometricPosition() {
	return biometricPosition;
    }

    public void setBiometricPosition(String value) {
	biometricPosition = value;
    }

    @XmlAttribute(name = "size")
    public String getSize() {
	return size;
    }

    public void setSize(String value) {
	size = value;
    }

    @XmlAttribute(name = "pixelFormat")
    public String getPixelFormat() {
	return pixelFormat;
    }

    public void setPixelFormat(String value) {
	pixelFormat = value;
    }

    @XmlAttribute(name = "pixelResolution")
    public String getPixelResolution() {
	return pixelResolution;
    }

    public void setPixelResolution(String value) {
	pixelResolution = value;
    }
}
