/*
 * Describes one supported video format: a numeric videoFormatId, a modality string and a nested
 * FrameType element.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class VideoFormat {

    /**
     * Defaults to 0 and is always written; modality and frameType are left out when null.
     */
    private int videoFormatId;
    private String modality;
    private FrameType frameType;

    @XmlAttribute(name = "videoFormatId")
    public int getVideoFormatId() {
	return videoFormatId;
    }

    public void setVideoFormatId(int value) {
	videoFormatId = value;
    }

    @XmlAttribute(name = "modality")
    public String getModality() {
	return modality;
    }

    public void setModality(String value) {
	modality = value;
    }

    @XmlElement(name = "FrameType")
    public FrameType getFrameType() {
	return frameType;
    }

    public void setFrameType(FrameType value) {
	frameType = value;
    }
}
