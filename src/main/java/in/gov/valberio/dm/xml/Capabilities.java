/*
 * Records which features a device offers as boolean XML attributes, and, as nested elements, the
 * video and sample formats it supports.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Capabilities {

    /**
     * Primitive booleans default to false and are always written by JAXB, so an unset flag appears
     * as false rather than being left out.
     */
    private boolean detection;
    private boolean video;
    private boolean autoCapture;
    private boolean disableAutoCapture;
    private boolean userFeedback;
    private boolean graphicalFeedback;
    /**
     * These two may be null, in which case the VideoFormats or SampleFormats element is left out.
     */
    private VideoFormats videoFormats;
    private SampleFormats sampleFormats;

    @XmlAttribute(name = "detection")
    public boolean isDetection() {
        return detection;
    }

    public void setDetection(boolean value) {
        detection = value;
    }

    @XmlAttribute(name = "video")
    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean value) {
        video = value;
    }

    @XmlAttribute(name = "autoCapture")
    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean value) {
        autoCapture = value;
    }

    @XmlAttribute(name = "disableAutoCapture")
    public boolean isDisableAutoCapture() {
        return disableAutoCapture;
    }

    public void setDisableAutoCapture(boolean value) {
        disableAutoCapture = value;
    }

    @XmlAttribute(name = "userFeedback")
    public boolean isUserFeedback() {
        return userFeedback;
    }

    public void setUserFeedback(boolean value) {
        userFeedback = value;
    }

    @XmlAttribute(name = "graphicalFeedback")
    public boolean isGraphicalFeedback() {
        return graphicalFeedback;
    }

    public void setGraphicalFeedback(boolean value) {
        graphicalFeedback = value;
    }

    @XmlElement(name = "VideoFormats")
    public VideoFormats getVideoFormats() {
        return videoFormats;
    }

    public void setVideoFormats(VideoFormats value) {
        videoFormats = value;
    }

    @XmlElement(name = "SampleFormats")
    public SampleFormats getSampleFormats() {
        return sampleFormats;
    }

    public void setSampleFormats(SampleFormats value) {
        sampleFormats = value;
    }
}
