/*
 * Describes one supported sample format: a numeric formatId, a text sampleFormatId, a views count,
 * and size and pixel resolution strings.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class SampleFormat {

    /**
     * formatId and views default to 0 and are always written, so unset ones appear as 0; the
     * string fields are left out when null.
     */
    private int formatId;
    private String sampleFormatId;
    private int views;
    private String size;
    private String pixelResolution;

    @XmlAttribute(name = "formatId")
    public int getFormatId() {
	return formatId;
    }

    public void setFormatId(int value) {
	formatId = value;
    }

    @XmlAttribute(name = "sampleFormatId")
    public String getSampleFormatId() {
	return sampleFormatId;
    }

    public void setSampleFormatId(String value) {
	sampleFormatId = value;
    }

    @XmlAttribute(name = "views")
    public int getViews() {
	return views;
    }

    public void setViews(int value) {
	views = value;
    }

    @XmlAttribute(name = "size")
    public String getSize() {
	return size;
    }

    public void setSize(String value) {
	size = value;
    }

    @XmlAttribute(name = "pixelResolution")
    public String getPixelResolution() {
	return pixelResolution;
    }

    public void setPixelResolution(String value) {
	pixelResolution = value;
    }
}
